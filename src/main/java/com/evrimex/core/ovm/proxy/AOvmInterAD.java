/*
 * Base class for interstitial ads. Subclasses provide the readiness check and display. This class
 * reports request, success, show and click events under interstitial event names through
 * AdEventReport, using the activity in wGameActivity. On show it also fires the shared one-time
 * first-ad event keyed by adfirst.
 */
package com.evrimex.core.ovm.proxy;

import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.proxy.ABasicAD;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;

public abstract class AOvmInterAD  extends ABasicAD {

    /**
     * Set by the constructor for subclasses to load with.
     */
    protected String placementId;

    public AOvmInterAD(String placementId) {
        this.placementId = placementId;
    }

    /**
     * 是否有可用的广告
     */
    public abstract boolean isInterAdReady();

    /**
     * 展示广告
     */
    public abstract void showInterAd(IOVMADListener listener);

    public void interEventAdClick() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_inter_ad_click", "");
    }

    public void interEventAdLoad() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_inter_ad_request", "");
    }

    public void interEventAdSuccess() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_inter_ad_request_success", "");
    }

    /**
     * Order of reports: the first-ad event if the adfirst flag allows it, then interstitial show,
     * then eCPM with the value unchanged.
     */
    public void interEventShow(String ecpm) {
        if (SpUtil.getAdFirst("adfirst")) {
            SpUtil.putAdFirst("adfirst");
            AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_first_ad_show", "");
        }
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_inter_ad_show", "");
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_ad_ecpm", ecpm);
    }
}
