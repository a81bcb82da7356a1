/*
 * Base class for native express ads. It declares display only and no readiness check. It reports
 * through AdEventReport under the interstitial event names, so these ads are counted with
 * interstitials in the reported events. On show it also fires the shared one-time first-ad event
 * keyed by adfirst.
 */
package com.evrimex.core.ovm.proxy;

import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.proxy.ABasicAD;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;

public abstract class AOvmNExpress extends ABasicAD {

    /**
     * Set by the constructor for subclasses to load with.
     */
    protected String placementId;

    public AOvmNExpress(String placementId) {
        this.placementId = placementId;
    }

    /**
     * 展示广告
     */
    public abstract void showNativeExpressAd(IOVMADListener listener);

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
     * Same sequence as the interstitial base: the first-ad event when adfirst allows it, then
     * inter show, then eCPM.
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
