/*
 * Receives the foreground broadcast and, each time it arrives, forces one interstitial from the
 * first enabled server plan with inter_hot set. Unlike the force loops, its callback only logs, so
 * nothing is rescheduled after the ad closes or fails.
 */
package com.evrimex.core.ovm.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmPlanInterBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.util.List;

/**
 * 游戏回到前台时强制播放热启动插屏（第一个开启且 inter_hot 为 1 的插屏策略）。
 */
public class HotLaunchLogic extends BroadcastReceiver {

    private final IOVMADListener interAdCallback = new IOVMADListener() {
        @Override
        public void onAdClose() {
            ZyLog.showLog("hot inter onAdClose..");
        }

        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showError("hot inter#onAdFail:" + msg);
        }

        @Override
        public void onAdShow() {
            ZyLog.showLog("hot inter onAdShow..");
        }
    };

    /**
     * Returns the first qualifying plan in server list order, or null when none has both
     * plan_state and inter_hot equal to 1.
     */
    private OvmPlanInterBean checkInterAdAvailable() {
        final List<OvmPlanInterBean> configs = ServerAdConfig.getConfig().getOvmPlanInter();
        for (final OvmPlanInterBean config : configs) {
            if (config.getPlan_state() == 1 && config.getInter_hot() == 1) {
                return config;
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (TextUtils.equals(intent.getAction(), "com.evrimex.core.foreground")) {
            final OvmPlanInterBean target = checkInterAdAvailable();
            if (target != null) {
                ZyLog.showInfoLogDebug("HotLaunchLogic : " + target);
                // Flags the play as forced before starting it; the strategy receives the plan
                // name, not the bean.
                OVMManager.get().setPlayForceAD(true);
                InterAdStrategy.get().startInterAdStrategy(target.getPlan_name(), interAdCallback);
            } else {
                ZyLog.showLog("no hot inter插屏..");
            }
        }
    }
}
