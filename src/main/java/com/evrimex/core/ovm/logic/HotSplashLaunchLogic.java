/*
 * Receives the broadcast sent when the game returns to the foreground, and may then show a
 * hot-start splash followed by an interstitial. On the foreground action it sets the hot-splash
 * flag on AdActivity. If any splash plan has state 1, it forces ad play and starts SplashStrategy
 * with hotSplashAdCallback. When that splash closes, the first inter plan with state 1 and
 * inter_hot 1, if there is one, is started by plan name through InterAdStrategy, again with ad
 * play forced. Splash failures and all interstitial results are only logged, so a failed splash
 * never leads to the interstitial.
 */
package com.evrimex.core.ovm.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrimex.base.util.common.AdActivity;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmPlanInterBean;
import com.evrimex.core.ovm.model.OvmPlanSplashBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.util.List;

/**
 * 游戏回到前台时的启动逻辑（热启动）
 */
public class HotSplashLaunchLogic extends BroadcastReceiver {


    /**
     * Only onAdClose leads on to the interstitial; onAdFail and onAdShow just log.
     */
    private final IOVMADListener hotSplashAdCallback = new IOVMADListener() {

        @Override
        public void onAdClose() {
            ZyLog.showLog("hot splash onAdClose..");
            final OvmPlanInterBean target = checkInterAdAvailable();
            if (target != null) {
                ZyLog.showInfoLogDebug("HotLaunchLogic : " + target);
                // The force flag is set again before the interstitial, as it was before the
                // splash.
                OVMManager.get().setPlayForceAD(true);
                InterAdStrategy.get().startInterAdStrategy(target.getPlan_name(), interAdCallback);
            } else {
                ZyLog.showLog("no hot inter插屏..");
            }
        }

        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showError("HotLaunchLogic#onAdFail:" + msg);
        }

        @Override
        public void onAdShow() {
            ZyLog.showLog("hot splash onAdShow..");
        }
    };

    /**
     * The found plan is only checked against null; SplashStrategy.start is not given it.
     */
    private OvmPlanSplashBean checkHotSplashLaunchAdAvailable() {
        final List<OvmPlanSplashBean> configs = ServerAdConfig.getConfig().getOvmPlanSplash();
        if (configs.isEmpty()) return null;
        for (final OvmPlanSplashBean config : configs) {
            if (config.getPlan_state() == 1) return config;
        }
        return null;
    }

    /**
     * A plan needs both state 1 and inter_hot 1; the first match in list order wins.
     */
    private OvmPlanInterBean checkInterAdAvailable() {
        final List<OvmPlanInterBean> configs = ServerAdConfig.getConfig().getOvmPlanInter();
        if (configs.isEmpty()) return null;
        for (final OvmPlanInterBean config : configs) {
            if (config.getPlan_state() == 1 && config.getInter_hot() == 1)
                return config;
        }
        return null;
    }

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

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored; a null action never equals the string, so it is ignored too.
        if (TextUtils.equals(intent.getAction(), "com.evrimex.core.foreground")) {

            ZyLog.showLogInfo("HotSplashLaunchLogic", "hot splash");
            // The flag is set before the plan check, so it is set even when no splash plan is
            // active.
            AdActivity.get().setHotSplashAd(true);
            final OvmPlanSplashBean configSplash = checkHotSplashLaunchAdAvailable();
            if (configSplash != null) {
                OVMManager.get().setPlayForceAD(true);
                SplashStrategy.get().start(hotSplashAdCallback);
            } else {
                ZyLog.showLog("no hot splash..");
            }

        }
    }

}
