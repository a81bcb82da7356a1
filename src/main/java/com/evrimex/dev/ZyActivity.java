/*
 * Launcher screen that registers splash-related ad instances, starts the splash strategy, and
 * moves to the game activity once the splash closes or fails. onCreate gathers placements from the
 * first server splash plan and from the channel args into SplashDisplayHelper, then initialises
 * the helper with a full-screen container before starting SplashStrategy. Window focus and destroy
 * events are forwarded to the same helper.
 */
package com.evrimex.dev;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.evrimex.base.util.common.ManifestUtil;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.core.ovm.helper.ChannelArgs;
import com.evrimex.core.ovm.helper.SplashDisplayHelper;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.logic.SplashStrategy;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanSplashBean;
import com.evrimex.core.ovm.model.ServerAdConfig;
import com.evrimex.dev.ads.VivoBannerAD;
import com.evrimex.dev.ads.VivoOvmInterPictureAD;
import com.evrimex.dev.ads.VivoSplashAD;

import java.util.List;

/**
 * 启动页：展示开屏广告（含开屏横幅与开屏后插屏），结束后进入游戏 Activity。
 */
public class ZyActivity extends Activity {
    private static final String DEFAULT_GAME_ACTIVITY = "com.gghelper.boot.GgActivity";

    /**
     * Close and failure both lead to enterGame, so a splash error never blocks entry to the game.
     */
    private final IOVMADListener splashListener = new IOVMADListener() {
        @Override
        public void onAdShow() { }

        @Override
        public void onAdClose() {
            enterGame();
        }

        @Override
        public void onAdFail(int errCode, String errMessage) {
            enterGame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        SplashDisplayHelper helper = SplashDisplayHelper.get();
        // 只用服务器第一项开屏策略，与 SplashStrategy 一致
        List<OvmPlanSplashBean> plans = ServerAdConfig.getConfig().getOvmPlanSplash();
        // With no server plan, only the channel-args placements below are registered.
        if (!plans.isEmpty()) {
            OvmPlanSplashBean plan = plans.get(0);
            for (OvmAdInfo info : plan.getOvmAdInfoList()) {
                helper.addSplashInstance(info.getPlacementId(), new VivoSplashAD(info.getPlacementId()));
            }
            // The post-splash interstitial needs both state 1 and a non-empty id.
            if (plan.getSec_splash_state() == 1 && StringUtil.notEmpty(plan.getSec_splash_id())) {
                helper.addSplashSecondInterInstance(new VivoOvmInterPictureAD(plan.getSec_splash_id()));
            }
        }
        // The channel default splash is added after the server entries.
        String posSplash = ChannelArgs.get("pos_splash");
        if (StringUtil.notEmpty(posSplash)) {
            helper.addSplashInstance(posSplash, new VivoSplashAD(posSplash));
        }
        String posBanner = ChannelArgs.get("pos_banner");
        if (StringUtil.notEmpty(posBanner)) {
            helper.addSplashBannerInstance(new VivoBannerAD(posBanner));
        }

        // Every instance is added before the helper is initialised and the strategy is started.
        helper.init(this, container);
        SplashStrategy.get().start(splashListener);
    }

    private void enterGame() {
        // The manifest may name the game activity; otherwise the fixed default class is launched.
        String gameActivity = ManifestUtil.getGameActivity(this);
        if (StringUtil.isEmpty(gameActivity)) {
            gameActivity = DEFAULT_GAME_ACTIVITY;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), gameActivity));
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back from the game does not
        // return here.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SplashDisplayHelper.get().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashDisplayHelper.get().onDestroy();
    }
}
