/*
 * Adapts a VivoAd to the AOvmInterAD proxy for full-screen interstitials. The kind is fixed at
 * construction: the public constructor gives the picture kind, and the package-private one takes
 * any kind. load, readiness and show use the game activity. The ad's callbacks report interstitial
 * events to the base class and hand show, fail and close to the listener saved by showInterAd.
 */
package com.evrimex.dev.ads;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmInterAD;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 插屏图片广告：全屏展示。插屏视频广告沿用本类，只换广告种类。
 */
public class VivoOvmInterPictureAD extends AOvmInterAD implements VivoAd.Listener {

    private final VivoAd ad;
    private IOVMADListener listener;

    public VivoOvmInterPictureAD(String posId) {
        this(posId, VivoAd.Kind.INTER_PICTURE);
    }

    /**
     * Package-private, so only classes in this package, such as VivoOvmInterVideoAD, can choose
     * another kind.
     */
    VivoOvmInterPictureAD(String posId, VivoAd.Kind kind) {
        super(posId);
        ad = new VivoAd(kind, posId, this);
    }

    @Override
    public void load() {
        ad.load(wGameActivity.get());
    }

    @Override
    public boolean isInterAdReady() {
        return ad.isLoaded();
    }

    @Override
    public void showInterAd(IOVMADListener listener) {
        this.listener = listener;
        ad.show(wGameActivity.get());
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }

    @Override
    public void onAdRequest() {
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
        // The base-class show event, carrying the ecpm string, is recorded before the listener
        // hears about the show.
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        interEventAdClick();
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        listener.onAdClose();
    }
}
