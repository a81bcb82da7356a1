/*
 * Adapts a native-template VivoAd to the AOvmNTemplate proxy by the same path as the interstitial
 * picture class. load and show use the game activity, and readiness is the ad's loaded flag.
 * Callbacks log inter events to the base class before forwarding to the listener saved by
 * showNativeTemplateAd.
 */
package com.evrimex.dev.ads;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmNTemplate;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 原生模板插屏广告：全屏展示。
 */
public final class VivoOvmNTemplateAD extends AOvmNTemplate implements VivoAd.Listener {

    private final VivoAd ad;
    private IOVMADListener listener;

    public VivoOvmNTemplateAD(String posId) {
        super(posId);
        ad = new VivoAd(VivoAd.Kind.NATIVE_TEMPLATE, posId, this);
    }

    @Override
    public void load() {
        ad.load(wGameActivity.get());
    }

    @Override
    public boolean isNativeTemplateAdReady() {
        return ad.isLoaded();
    }

    @Override
    public void showNativeTemplateAd(IOVMADListener listener) {
        this.listener = listener;
        ad.show(wGameActivity.get());
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }

    @Override
    public void onAdRequest() {
        // Counted under the interstitial events of the base class, as there is no
        // template-specific set here.
        interEventAdLoad();
    }

    @Override
    public void onAdLoaded() {
        interEventAdSuccess();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        listener.onAdFail(code, msg);
    }

    @Override
    public void onAdShow(String ecpm) {
        interEventShow(ecpm);
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        interEventAdClick();
        // The click is also flagged on the shared AdActivity singleton.
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        listener.onAdClose();
    }
}
