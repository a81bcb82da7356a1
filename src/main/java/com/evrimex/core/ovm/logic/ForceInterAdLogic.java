/*
 * Forced interstitial loop: picks the first enabled server interstitial plan with inter_force 1
 * and plays it through InterAdStrategy, 60 s after init(), then 90 s after each close or failure.
 */
package com.evrimex.core.ovm.logic;

import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmPlanInterBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

/**
 * 强制插屏。第一个开启且 inter_force 为 1 的插屏策略，在 init 后 FIRST_SHOW 强制播放，
 * 此后每次关闭或失败后 RE_SHOW 再播。
 */
public final class ForceInterAdLogic extends ForceAdLogic {
    //首次播放间隔
    private static final long FIRST_SHOW = 60_000L;
    //关闭或失败后再次播放的间隔
    private static final long RE_SHOW = 90_000L;

    /**
     * Holder class: the singleton is created when getInstance() first touches Single.
     */
    public static final class Single {
        private static final ForceInterAdLogic logic = new ForceInterAdLogic();

        private Single() {
        }
    }

    public static ForceInterAdLogic getInstance() {
        return Single.logic;
    }

    private ForceInterAdLogic() {
        super(FIRST_SHOW, RE_SHOW);
    }

    @Override
    String findForcePlan() {
        // Server list order decides which plan wins when several qualify.
        for (OvmPlanInterBean config : ServerAdConfig.getConfig().getOvmPlanInter()) {
            if (config.getPlan_state() == 1 && config.getInter_force() == 1) {
                return config.getPlan_name();
            }
        }
        return null;
    }

    @Override
    void play(String planName, IOVMADListener listener) {
        InterAdStrategy.get().startInterAdStrategy(planName, listener);
    }
}
