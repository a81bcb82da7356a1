/*
 * Base class for splash ads. Subclasses load and show into a given FrameLayout and release
 * resources in onDestroy. Unlike the other ad bases it does not extend ABasicAD, so each event
 * method takes the Activity explicitly instead of reading a stored one. On show it fires the
 * shared one-time first-ad event keyed by adfirst, then the splash show and eCPM events.
 */
package com.evrimex.core.ovm.proxy;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;

public abstract class AOvmSplash {

    /**
     * Set by the constructor for subclasses to load with.
     */
    protected String placementId;

    public AOvmSplash(String placementId) {
        this.placementId = placementId;
    }

    /**
     * 加载并展示开屏广告
     */
    public abstract void loadAndShowSplash(Activity activity, FrameLayout adLayout, IOVMADListener listener);

    public abstract void onDestroy(Activity activity);

    /**
     * Does nothing by default; subclasses that react to focus changes override it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void splashEventAdLoad(Activity activity) {
        AdEventReport.get().eventReportRequest(activity, "event_splash_ad_request", "");
    }

    public void splashEventAdSuccess(Activity activity) {
        AdEventReport.get().eventReportRequest(activity, "event_splash_ad_request_success", "");
    }

    /**
     * The first-ad event when adfirst allows it, then splash show, then eCPM with the value
     * unchanged.
     */
    public void splashEventShow(String ecpm, Activity activity) {
        if (SpUtil.getAdFirst("adfirst")) {
            SpUtil.putAdFirst("adfirst");
            AdEventReport.get().eventReportRequest(activity, "event_first_ad_show", "");
        }
        AdEventReport.get().eventReportRequest(activity, "event_splash_ad_show", "");
        AdEventReport.get().eventReportRequest(activity, "event_ad_ecpm", ecpm);
    }

    public void splashEventAdClick(Activity activity) {
        AdEventReport.get().eventReportRequest(activity, "event_splash_ad_click", "");
    }
}
