/*
 * Base class for rewarded game ads. Subclasses implement the readiness check, display with a
 * listener and fastShowAd. This class sends reward-specific request, success, show and click
 * events through AdEventReport, using the activity from wGameActivity. On show it first fires the
 * shared one-time first-ad event under the adfirst key, then the show and eCPM events.
 */
package com.evrimex.core.ovm.proxy;

import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.proxy.AGameRewardAD;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;

public abstract class AOvmGameReward extends AGameRewardAD {

    /**
     * Set by the constructor for subclasses to load with.
     */
    protected String placementId;

    public AOvmGameReward(String placementId) {
        this.placementId = placementId;
    }

    /**
     * 是否有可用的广告
     */
    public abstract boolean isGameRewardAdReady();

    /**
     * 展示广告
     */
    public abstract void showGameRewardAD(IOVMADListener listener);

    /**
     * 快速展示广告
     */
    public abstract void fastShowAd();

    public void rewardEventAdClick() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_reward_ad_click", "");
    }

    public void rewardEventAdLoad() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_reward_ad_request", "");
    }

    public void rewardEventAdSuccess() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_reward_ad_request_success", "");
    }

    /**
     * Order of reports: the first-ad event if the adfirst flag allows it, then reward show, then
     * eCPM with the given value unchanged.
     */
    public void rewardEventShow(String ecpm) {
        if (SpUtil.getAdFirst("adfirst")) {
            SpUtil.putAdFirst("adfirst");
            AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_first_ad_show", "");
        }
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_reward_ad_show", "");
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_ad_ecpm", ecpm);
    }
}
