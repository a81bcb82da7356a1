package com.evrimex.core.ovm.proxy;

import com.evrimex.base.proxy.ANatiVeRefreshAD;
import com.evrimex.core.ovm.interf.IOVMADListener;

/**
 * Self-refreshing native ad base. Holds the placement id; shows into the saved BannerConfig.
 */
public abstract class AOvmNativeRefreshAD extends ANatiVeRefreshAD {

    protected String placementId;

    public AOvmNativeRefreshAD(String placementId) {
        this.placementId = placementId;
    }

    /**
     * 展示广告
     */
    public abstract void show(IOVMADListener listener);
}
