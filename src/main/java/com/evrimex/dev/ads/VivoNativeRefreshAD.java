/*
 * Shows a native-refresh VivoAd inside the container held by the inherited bannerConfig, while
 * load alone preloads with the game activity. show stores the listener and builds layout params
 * from the config's size and four margins. It then asks the ad to load and show in one call. The
 * fail, show and close callbacks all go to the listener stored by the most recent show.
 */
package com.evrimex.dev.ads;

import android.widget.FrameLayout;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmNativeRefreshAD;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 自刷新原生广告：画在保存的 BannerConfig 的容器里，每次展示换上一条新广告。
 */
public final class VivoNativeRefreshAD extends AOvmNativeRefreshAD implements VivoAd.Listener {

    private final VivoAd ad;
    private IOVMADListener listener;

    public VivoNativeRefreshAD(String posId) {
        super(posId);
        ad = new VivoAd(VivoAd.Kind.NATIVE_REFRESH, posId, this);
    }

    @Override
    public void load() {
        ad.load(wGameActivity.get());
    }

    @Override
    public void show(IOVMADListener listener) {
        this.listener = listener;
        // Width and height are taken straight from the config, so its values decide the ad's size.
        // These can be pixels or the MATCH_PARENT/WRAP_CONTENT constants.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerConfig.getWidth(), bannerConfig.getHeight());
        params.setMargins(bannerConfig.getMarginLeft(), bannerConfig.getMarginTop(),
                bannerConfig.getMarginRight(), bannerConfig.getMarginBottom());
        // The activity comes from bannerConfig here, not from wGameActivity as in load.
        ad.loadAndShow(bannerConfig.getActivity(), bannerConfig.getContainer(), params);
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        listener.onAdFail(code, msg);
    }

    @Override
    public void onAdShow(String ecpm) {
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        listener.onAdClose();
    }
}
