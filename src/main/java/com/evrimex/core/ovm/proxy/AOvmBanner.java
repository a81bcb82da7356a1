/*
 * Base class for banner ads. Subclasses supply the readiness check and the display. This class
 * reports request, success, show and click events through AdEventReport against the activity in
 * wGameActivity, and turns a BannerConfig into FrameLayout placement. bannerEventShow also handles
 * the one-time first-ad event under the adfirst key, which every ad base class here shares.
 */
package com.evrimex.core.ovm.proxy;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.proxy.ABasicAD;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;

public abstract class AOvmBanner extends ABasicAD {

    /**
     * Set once by the constructor and left for subclasses to use when loading.
     */
    protected String placementId;

    public AOvmBanner(String placementId) {
        this.placementId = placementId;
    }

    public void bannerEventAdClick() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_banner_ad_click", "");
    }

    public void bannerEventAdLoad() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_banner_ad_request", "");
    }

    public void bannerEventAdSuccess() {
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_banner_ad_request_success", "");
    }

    public void bannerEventShow(String ecpm) {
        // Checked and written under the key adfirst, the same key the other ad base classes use,
        // so first-show reporting is shared across ad types.
        if (SpUtil.getAdFirst("adfirst")) {
            SpUtil.putAdFirst("adfirst");
            AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_first_ad_show", "");
        }
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_banner_ad_show", "");
        // ecpm is passed through unchanged as the event's value.
        AdEventReport.get().eventReportRequest(wGameActivity.get(), "event_ad_ecpm", ecpm);
    }

    /**
     * Width and height come straight from the config. The position chooses the vertical gravity,
     * then horizontal centring is OR-ed in when the left and right margins match; for example,
     * BOTTOM with margins 20 and 20 gives BOTTOM | CENTER.
     */
    public FrameLayout.LayoutParams buildBannerLayoutParams(BannerConfig bannerConfig) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerConfig.getWidth(), bannerConfig.getHeight());
        switch (bannerConfig.getPosition()) {
            case TOP: //顶部
                params.gravity = Gravity.TOP;
                break;
            case CENTER: //中部
                params.gravity = Gravity.CENTER_VERTICAL;
                break;
            case BOTTOM://底部
                params.gravity = Gravity.BOTTOM;
                break;
            // Any other position leaves gravity at its default value.
            default:
                break;
        }

        if (bannerConfig.getMarginLeft() == bannerConfig.getMarginRight()) {//横向居中 gravity添加居中属性
            params.gravity |= Gravity.CENTER;
        }
        params.setMargins(bannerConfig.getMarginLeft(), bannerConfig.getMarginTop(), bannerConfig.getMarginRight(), bannerConfig.getMarginBottom());
        return params;
    }

    public abstract boolean isBannerAdReady();

    public abstract void showBanner(BannerConfig bannerConfig, IOVMADListener listener);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void hideBanner() {

    }
}
