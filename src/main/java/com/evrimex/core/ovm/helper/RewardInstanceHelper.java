/*
 * Registers every reward placement with the channel's IRewardInstance: entries from all server
 * reward plans in list order, then the pos_reward channel default when present.
 */
package com.evrimex.core.ovm.helper;

import com.evrimex.base.util.common.StringUtil;
import com.evrimex.core.ovm.interf.IRewardInstance;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanRewardBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

/**
 * Registers a reward instance for every entry of every server plan, then the channel default
 * (pos_reward).
 */
public final class RewardInstanceHelper {

    public static void generate(IRewardInstance instance) {
        for (OvmPlanRewardBean plan : ServerAdConfig.getConfig().getOvmPlanReward()) {
            for (OvmAdInfo info : plan.getOvmAdInfoList()) {
                // Entry type is ignored here; every entry becomes a reward instance.
                instance.addRewardInstance(info.getPlacementId());
            }
        }
        // Missing or empty defaults are skipped.
        String defaultPos = ChannelArgs.get("pos_reward");
        if (StringUtil.notEmpty(defaultPos)) {
            instance.addRewardInstance(defaultPos);
        }
    }
}
