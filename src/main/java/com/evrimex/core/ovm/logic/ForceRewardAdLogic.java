/*
 * Forced reward loop: picks the first enabled server reward plan with reward_force 1 and plays it
 * through RewardAdStrategy, 120 s after init(), then 180 s after each close or failure.
 */
package com.evrimex.core.ovm.logic;

import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmPlanRewardBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

/**
 * 强制激励视频。第一个开启且 reward_force 为 1 的激励策略，在 init 后 FIRST_SHOW 强制播放，
 * 此后每次关闭或失败后 RE_SHOW 再播。
 */
public final class ForceRewardAdLogic extends ForceAdLogic {
    //首次播放间隔
    private static final long FIRST_SHOW = 120_000L;
    //关闭或失败后再次播放的间隔
    private static final long RE_SHOW = 180_000L;

    /**
     * Holder class: the singleton is created when getInstance() first touches Single.
     */
    public static final class Single {
        private static final ForceRewardAdLogic logic = new ForceRewardAdLogic();

        private Single() {
        }
    }

    public static ForceRewardAdLogic getInstance() {
        return Single.logic;
    }

    private ForceRewardAdLogic() {
        super(FIRST_SHOW, RE_SHOW);
    }

    @Override
    String findForcePlan() {
        // Server list order decides which plan wins when several qualify.
        for (OvmPlanRewardBean config : ServerAdConfig.getConfig().getOvmPlanReward()) {
            if (config.getPlan_state() == 1 && config.getReward_force() == 1) {
                return config.getPlan_name();
            }
        }
        return null;
    }

    @Override
    void play(String planName, IOVMADListener listener) {
        RewardAdStrategy.get().start(planName, listener);
    }
}
