/*
 * Wraps one reward-kind VivoAd for the AOvmGameReward proxy. load, readiness and show are
 * forwarded to the ad, using the activity from wGameActivity. The ad's callbacks report reward
 * events to the base class. They also pass show, fail and close on to whichever listener the
 * latest show call stored.
 */
package com.evrimex.dev.ads;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmGameReward;
import com.vivo.mobilead.VivoAd;

/**
 * Vivo 激励视频广告：全屏展示；fastShowAd 直接展示，不回调任何人。
 */
public final class VivoGameReward extends AOvmGameReward implements VivoAd.Listener {

    private final VivoAd ad;
    /**
     * Set on each show. It is null after fastShowAd, which is why every callback that uses it
     * checks it first.
     */
    private IOVMADListener listener;

    public VivoGameReward(String posId) {
        super(posId);
        ad = new VivoAd(VivoAd.Kind.REWARD, posId, this);
    }

    @Override
    public void load() {
        ad.load(wGameActivity.get());
    }

    @Override
    public boolean isGameRewardAdReady() {
        return ad.isLoaded();
    }

    @Override
    public void showGameRewardAD(IOVMADListener listener) {
        this.listener = listener;
        ad.show(wGameActivity.get());
    }

    @Override
    public void fastShowAd() {
        // Goes through the normal show path with a null listener, so only the base-class reward
        // events record what happens.
        showGameRewardAD(null);
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }

    @Override
    public void onAdRequest() {
        rewardEventAdLoad();
    }

    @Override
    public void onAdLoaded() {
        rewardEventAdSuccess();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        if (listener != null) {
            listener.onAdFail(code, msg);
        }
    }

    @Override
    public void onAdShow(String ecpm) {
        rewardEventShow(ecpm);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdClick() {
        rewardEventAdClick();
        // Besides the reward click event, the click is flagged on the shared AdActivity singleton.
        AdActivity.get().setClickAd(true);
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
