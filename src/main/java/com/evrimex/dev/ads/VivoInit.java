/*
 * Connects the vivo union SDK to the ad proxy layer. gameInit records privacy consent with the
 * SDK, reports success, then hands this object to the interstitial, reward and banner helpers
 * through the instance interfaces it implements. Each add method pairs a position id with a vivo
 * ad object of a matching kind in AProxyCollection. activityInit only reports success, and appInit
 * does nothing.
 */
package com.evrimex.dev.ads;

import android.app.Activity;
import android.app.Application;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.evrimex.base.interf.normal.IInitListener;
import com.evrimex.base.proxy.AInit;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.core.ovm.helper.BannerInstanceHelper;
import com.evrimex.core.ovm.helper.InterInstanceHelper;
import com.evrimex.core.ovm.helper.RewardInstanceHelper;
import com.evrimex.core.ovm.interf.IBannerInstance;
import com.evrimex.core.ovm.interf.IInterInstance;
import com.evrimex.core.ovm.interf.IRewardInstance;

public final class VivoInit extends AInit implements IInterInstance,
        IRewardInstance, IBannerInstance {

    @Override
    public void appInit(Application application) {
    }

    @Override
    public void activityInit(Activity activity,
                                IInitListener initListener) {
        // A null listener is allowed; success is then simply not reported.
        if (initListener != null) {
            initListener.onInitSuccess();
        }
    }

    @Override
    public void gameInit(Activity activity, IInitListener initListener) {
        // Consent is recorded first, so it comes before any ad object the helpers below create.
        VivoUnionSDK.onPrivacyAgreed(activity);
        // The listener is notified before the helpers run, so success is already reported even if
        // ad registration afterwards throws.
        if (initListener != null) {
            initListener.onInitSuccess();
        }
        InterInstanceHelper.generate(this);
        RewardInstanceHelper.generate(this);
        BannerInstanceHelper.generate(this);
    }


    @Override
    public void addInterNormalInstance(String posId) {
        // The same position id is given both as the registration key and to the ad object; normal
        // interstitials get the picture type, while full ones below get the video type.
        AProxyCollection.addAdImpl(posId,new VivoOvmInterPictureAD(posId));
    }

    @Override
    public void addInterFullInstance(String posId) {
        AProxyCollection.addAdImpl(posId,new VivoOvmInterVideoAD(posId));
    }

    @Override
    public void addInterNativeTemplateInstance(String posId) {
        AProxyCollection.addAdImpl(posId,new VivoOvmNTemplateAD(posId));
    }

    @Override
    public void addInterNativeExpressInstance(String posId) {
        
    }

    @Override
    public void addRewardInstance(String posId) {
                AProxyCollection.addAdImpl(posId,new VivoGameReward(posId));
    }

    @Override
    public void addBannerNormalInstance(String posId) {
        AProxyCollection.addAdImpl(posId,new VivoBannerAD(posId));
    }

    @Override
    public void addBannerNativeInstance(String posId) {
        AProxyCollection.addAdImpl(posId,new VivoBannerNTemplateAD(posId));
    }

    @Override
    public void addNativeRefreshInstance(String posId) {
        AProxyCollection.addAdImpl(posId,new VivoNativeRefreshAD(posId));
    }
}
