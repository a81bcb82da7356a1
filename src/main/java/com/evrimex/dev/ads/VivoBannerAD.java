/*
 * Adapts a Vivo SDK ad to the AOvmBanner contract: load and show calls go to the VivoAd, and the
 * SDK's callbacks become banner tracking events and IOVMADListener calls. The listener passed to
 * showBanner is kept and used by later failure, show and close callbacks.
 */
package com.evrimex.dev.ads;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.Constants;
import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmBanner;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 横幅广告：加载完成后画在 BannerConfig 的容器里。原生模板横幅沿用本类，只换广告种类。
 */
public class VivoBannerAD extends AOvmBanner implements VivoAd.Listener {

    private final VivoAd ad;
    private IOVMADListener listener;

    public VivoBannerAD(String posId) {
        this(posId, VivoAd.Kind.BANNER);
    }

    /**
     * Package-private so a subclass can reuse this flow with another ad kind.
     */
    VivoBannerAD(String posId, VivoAd.Kind kind) {
        super(posId);
        ad = new VivoAd(kind, posId, this);
    }

    @Override
    public void load() {
        ad.load(wGameActivity.get());
    }

    @Override
    public boolean isBannerAdReady() {
        return ad.isLoaded();
    }

    @Override
    public void showBanner(BannerConfig bannerConfig, IOVMADListener listener) {
        this.listener = listener;
        // 游戏未调用 saveBannerConfig 时没有可画的容器
        if (bannerConfig == null) {
            listener.onAdFail(Constants.ERR_CODE, "VivoBannerAD#showBanner bannerConfig is null");
            return;
        }
        // The SDK loads and shows into the game's container, using layout params built from the
        // same config.
        ad.loadAndShow(bannerConfig.getActivity(), bannerConfig.getContainer(), buildBannerLayoutParams(bannerConfig));
    }

    @Override
    public void hideBanner() {
        // Hiding destroys the SDK ad rather than only hiding its view.
        ad.destroy();
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }

    @Override
    public void onAdRequest() {
        bannerEventAdLoad();
    }

    @Override
    public void onAdLoaded() {
        bannerEventAdSuccess();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        listener.onAdFail(code, msg);
    }

    @Override
    public void onAdShow(String ecpm) {
        bannerEventShow(ecpm);
        listener.onAdShow();
    }

    @Override
    public void onAdClick() {
        bannerEventAdClick();
        // Records in the shared AdActivity state that an ad was clicked.
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        listener.onAdClose();
    }
}
