/*
 * Registers banner placements with a channel's IBannerInstance: first every entry of every server
 * banner plan, in list order, then the channel-args defaults.
 */
package com.evrimex.core.ovm.helper;

import com.evrimex.base.util.common.StringUtil;
import com.evrimex.core.ovm.interf.IBannerInstance;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanBannerBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

/**
 * Registers a banner instance for every entry of every server plan, the channel default banner
 * (pos_banner) and the self-refreshing native ad (pos_refresh).
 */
public final class BannerInstanceHelper {

    public static void generate(IBannerInstance instance) {
        for (OvmPlanBannerBean plan : ServerAdConfig.getConfig().getOvmPlanBanner()) {
            for (OvmAdInfo info : plan.getOvmAdInfoList()) {
                // Only Banner_Normal becomes a normal banner; every other entry type is registered
                // as a native banner.
                if (info.getType() == OvmAdInfo.AdType.Banner_Normal) {
                    instance.addBannerNormalInstance(info.getPlacementId());
                } else {
                    instance.addBannerNativeInstance(info.getPlacementId());
                }
            }
        }
        // The defaults are added after the server entries and skipped when missing or empty; the
        // helper does not check for ids already registered, so a repeated id is passed again.
        String defaultPos = ChannelArgs.get("pos_banner");
        if (StringUtil.notEmpty(defaultPos)) {
            instance.addBannerNormalInstance(defaultPos);
        }
        String refreshPos = ChannelArgs.get("pos_refresh");
        if (StringUtil.notEmpty(refreshPos)) {
            instance.addNativeRefreshInstance(refreshPos);
        }
    }
}
