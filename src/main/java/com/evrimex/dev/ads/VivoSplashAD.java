/*
 * Loads and shows a splash VivoAd in one step, filling the given layout with MATCH_PARENT params.
 * It keeps the activity and listener from that call. The callbacks then log splash events against
 * that activity and forward show, fail and close to that listener.
 */
package com.evrimex.dev.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmSplash;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 开屏广告：加载后铺满给定的布局（热启动时全屏盖在当前 Activity 上），几秒后或点关闭时结束。
 */
public final class VivoSplashAD extends AOvmSplash implements VivoAd.Listener {

    private final VivoAd ad;
    /**
     * Kept from loadAndShowSplash because the base-class splash event helpers take the activity.
     */
    private Activity activity;
    private IOVMADListener listener;

    public VivoSplashAD(String posId) {
        super(posId);
        ad = new VivoAd(VivoAd.Kind.SPLASH, posId, this);
    }

    @Override
    public void loadAndShowSplash(Activity activity, FrameLayout adLayout, IOVMADListener listener) {
        this.activity = activity;
        this.listener = listener;
        // 热启动时传入的布局属于已关闭的启动页，此时开屏全屏盖在当前 Activity 上
        ViewGroup container = adLayout.getContext() == activity ? adLayout : null;
        ad.loadAndShow(activity, container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy(Activity activity) {
        ad.destroy();
    }

    @Override
    public void onAdRequest() {
        splashEventAdLoad(activity);
    }

    @Override
    public void onAdLoaded() {
        splashEventAdSuccess(activity);
    }

    @Override
    public void onAdFailed(int code, String msg) {
        listener.onAdFail(code, msg);
    }

    @Override
    public void onAdShow(String ecpm) {
        // The show event carries the ecpm string reported by the ad along with the saved activity.
        splashEventShow(ecpm, activity);
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        splashEventAdClick(activity);
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        listener.onAdClose();
    }
}
