/*
 * Native ad base that keeps the last BannerConfig passed to saveNativeBannerConfig; the field is
 * null until then.
 */
package com.evrimex.base.proxy;

import com.evrimex.base.data.BannerConfig;

/**
 * 自刷新原生广告：展示在保存的 BannerConfig 里。
 */
public abstract class ANatiVeRefreshAD extends ABasicAD {

    protected BannerConfig bannerConfig;

    public void saveNativeBannerConfig(BannerConfig bannerConfig) {
        this.bannerConfig = bannerConfig;
    }
}
