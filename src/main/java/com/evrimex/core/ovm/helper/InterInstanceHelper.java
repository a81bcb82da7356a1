/*
 * Hands each interstitial placement to the channel's IInterInstance, choosing the registration
 * method by entry type: all server plan entries first, in list order, then the pos_inter channel
 * default.
 */
package com.evrimex.core.ovm.helper;

import com.evrimex.base.util.common.StringUtil;
import com.evrimex.core.ovm.interf.IInterInstance;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanInterBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

/**
 * Registers an interstitial instance for every entry of every server plan, then the channel
 * default (pos_inter) as a normal interstitial.
 */
public final class InterInstanceHelper {

    public static void generate(IInterInstance instance) {
        for (OvmPlanInterBean plan : ServerAdConfig.getConfig().getOvmPlanInter()) {
            for (OvmAdInfo info : plan.getOvmAdInfoList()) {
                // Entry types other than the four interstitial kinds are silently skipped, so such
                // a placement gets no instance.
                switch (info.getType()) {
                    case Inter_Normal:
                        instance.addInterNormalInstance(info.getPlacementId());
                        break;
                    case Inter_Full:
                        instance.addInterFullInstance(info.getPlacementId());
                        break;
                    case Inter_NativeTemplate:
                        instance.addInterNativeTemplateInstance(info.getPlacementId());
                        break;
                    case Inter_NativeExpress:
                        instance.addInterNativeExpressInstance(info.getPlacementId());
                        break;
                    default:
                        break;
                }
            }
        }
        // Skipped when the channel args lack pos_inter or hold an empty value; the default always
        // registers as a normal interstitial, and an id already seen in a plan is passed again.
        String defaultPos = ChannelArgs.get("pos_inter");
        if (StringUtil.notEmpty(defaultPos)) {
            instance.addInterNormalInstance(defaultPos);
        }
    }
}
