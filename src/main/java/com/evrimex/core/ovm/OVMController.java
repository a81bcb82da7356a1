/*
 * Coordinates ads, login, analytics and lifecycle calls for a game through one shared instance.
 * applicationInit runs only in the process named like the package. It sets up the ad manager,
 * server ad config and city lookup, and registers a receiver for the foreground and background
 * actions. gameInit stores the game activity and initialises the ad, reward and network logic. It
 * then schedules the first banner 30 seconds later and starts login. Banners repeat through a
 * main-thread Handler, which schedules each new banner 30 seconds after the previous one closes.
 * Interstitial requests are refused while the cooldown since the last video ad is still running.
 */
package com.evrimex.core.ovm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.Constants;
import com.evrimex.base.data.UMengSDK;
import com.evrimex.base.interf.SingleClickListener;
import com.evrimex.base.interf.listener.IUnlockRewardListener;
import com.evrimex.base.interf.normal.IExitListener;
import com.evrimex.base.interf.normal.IInitListener;
import com.evrimex.base.interf.normal.ILoginListener;
import com.evrimex.base.util.common.AppUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.data.CityUtil;
import com.evrimex.base.view.dialog.ZyCommonDialog;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.logic.BannerStrategy;
import com.evrimex.core.ovm.logic.ForceInterAdLogic;
import com.evrimex.core.ovm.logic.ForceRewardAdLogic;
import com.evrimex.core.ovm.logic.HotLaunchLogic;
import com.evrimex.core.ovm.logic.HotSplashLaunchLogic;
import com.evrimex.core.ovm.logic.InterAdStrategy;
import com.evrimex.core.ovm.logic.NativeRefreshAdLogic;
import com.evrimex.core.ovm.logic.NetLogic;
import com.evrimex.core.ovm.logic.RewardAdStrategy;
import com.evrimex.core.ovm.logic.UnlockRewardLogic;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * ZY OVM Controller
 */

public final class OVMController {

    /**
     * Holder class: the controller is created once, on the first call to get.
     */
    public static final class SingleTon {
        private static final OVMController controller = new OVMController();

        private SingleTon() {
        }
    }

    public static OVMController get() {
        return SingleTon.controller;
    }

    /**
     * Set by every gameInit, so a recreated game activity replaces the destroyed one. login, the
     * dialog, onPause, onResume, submitEvent, userExit and the unregister calls all call get() on
     * it, so they require gameInit to have run and the activity to still be alive.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Both receivers are created on first registration and then reused, so registering again
     * reuses the same object.
     */
    private HotLaunchLogic hotLaunchLogic;
    private HotSplashLaunchLogic hotSplashLaunchLogic;

    /**
     * Bound to the main looper, so showBanner runs on the UI thread whichever thread sends the
     * message; message 1 is the only one handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showBanner();
            }
        }
    };

    /**
     * Shared by every banner start from showBanner and showBannerWithConfig.
     */
    private final IOVMADListener bannerCallback = new IOVMADListener() {

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClose() {
            // 关闭后延时重新拉起Banner
            mHandler.sendEmptyMessageDelayed(1, 30 * 1000);
        }

        @Override
        public void onAdFail(int errorCode, String msg) {
            ZyLog.showError("OVMController#bannerCallback onAdFail code：" + errorCode + ";msg:" + msg);
        }
    };

    /**
     * Example: with a limit of 60 and the last video shown 45000 ms ago, the interval is 45 s,
     * which is under 60, so the ad is limited. A limit of 20 seconds or less turns the check off.
     * The millisecond difference is truncated to whole seconds.
     */
    private boolean isInterAdLimited() {
        long limitTime = OVMManager.get().getLimitPlayTimeSeconds();
        if (limitTime <= 20) {
            return false;
        }
        long now = AppUtil.now();
        long lastPlayADTime = OVMManager.get().getLastVideoDisplayTime();
        long interval = now - lastPlayADTime;
        interval /= 1000;
        return interval < limitTime;
    }

    /**
     * 登陆，由游戏发起的登陆请求
     */
    private void login() {
        if (OVMManager.get().getUserProxy() != null) {
            // mActivity must already be set by gameInit, or get() is called on null.
            OVMManager.get().getUserProxy().login(mActivity.get(), new ILoginListener() {

                @Override
                public void onLoginSuccess() {

                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    ZyLog.showLog("OVMController#login failed code:" + code + ";msg:" + msg);
                    // The dialog is posted with runOnUiThread so it is built on the UI thread
                    // whichever thread delivers the failure.
                    mActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoginFailedDialog();
                        }
                    });
                }
            });
        } else {
            ZyLog.showLog("OVMController#login proxy is null.");
        }
    }

    private void registerHotLaunch(Application app) {
        if (hotLaunchLogic == null) {
            hotLaunchLogic = new HotLaunchLogic();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrimex.core.foreground");
        intentFilter.addAction("com.evrimex.core.background");
        // The receiver-export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.getApplicationContext().registerReceiver(hotLaunchLogic, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.getApplicationContext().registerReceiver(hotLaunchLogic, intentFilter);
        }
    }

    private void registerHotSplashLaunch(Application app) {
        if (hotSplashLaunchLogic == null) {
            hotSplashLaunchLogic = new HotSplashLaunchLogic();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrimex.core.foreground");
        intentFilter.addAction("com.evrimex.core.background");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.getApplicationContext().registerReceiver(hotSplashLaunchLogic, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.getApplicationContext().registerReceiver(hotSplashLaunchLogic, intentFilter);
        }
    }

    /**
     * Retry calls login again, and each further failure shows the dialog again. The loop ends only
     * on a successful login or when the player chooses exit.
     */
    private void showLoginFailedDialog() {
        ZyCommonDialog.Builder builder = new ZyCommonDialog.Builder(mActivity.get());
        builder.setCancelButton("退出游戏", new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mActivity.get().finish();
                // finish alone would leave the process alive; exit(0) ends it right after.
                System.exit(0);
            }
        });
        builder.setOkButton("重新登录", new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                OVMController.this.login();
            }
        });
        builder.setText("您的游戏账号登录失败，无法继续游玩，请检查网络后重试。");
        builder.setTitle("温馨提示");
        builder.create().show();
    }

    /**
     * First banner comes 30 seconds after gameInit; later ones are driven by
     * bannerCallback.onAdClose.
     */
    private void startBannerLogic() {
        mHandler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    private void unregisterHotLaunch() {
        if (hotLaunchLogic != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered. That is ignored, so onDestroy can run more than once. The receivers
                // were registered on the application context, so they are unregistered there.
                mActivity.get().getApplicationContext().unregisterReceiver(hotLaunchLogic);
            } catch (Exception ignore) {
            }
        }
    }

    private void unregisterHotSplashLaunch() {
        if (hotSplashLaunchLogic != null) {
            try {
                mActivity.get().getApplicationContext().unregisterReceiver(hotSplashLaunchLogic);
            } catch (Exception ignore) {
            }
        }
    }

    public void activityInit(Activity activity, IInitListener iInitListener) {
        if (OVMManager.get().getInitProxy() != null) {
            OVMManager.get().getInitProxy().activityInit(activity, iInitListener);
        }
    }

    public void applicationInit(Application app) {
        String packageName = app.getPackageName();
        String processName = AppUtil.getCurrentProcessName(app.getApplicationContext());
        // Other processes of the app skip all of this, so the ad manager and the receiver are set
        // up only once, in the main process.
        if (processName.equals(packageName)) {
            OVMManager.get().initApplication(app);
            ServerAdConfig.request(app.getApplicationContext());
            CityUtil.getInstance().getPlayerCity(app.getApplicationContext());
            registerHotSplashLaunch(app);
        }
    }

    public void gameInit(Activity activity) {
        // Must come first: initAndLoadAd, login and all the later activity calls read the activity
        // through mActivity.
        mActivity = new WeakReference<>(activity);
        if (OVMManager.get().getInitProxy() != null) {
            // 不接入 activity init 回调。
            OVMManager.get().getInitProxy().gameActivityInit(activity, null);
        }
        OVMManager.get().initAndLoadAd(mActivity.get());
        startBannerLogic();
        UnlockRewardLogic.getInstance().init(activity);
        ForceInterAdLogic.getInstance().init();
        ForceRewardAdLogic.getInstance().init();
        NetLogic.get().init(activity);
        // Login runs last, after the ads and the reward and network logic are initialised.
        login();
    }

    public void hideBanner() {
        OVMManager.get().hideCurrentDisplayBanner();
    }

    public boolean isGameRewardADReady() {
        return OVMManager.get().isGameRewardADReady();
    }

    public boolean isGameVideoADReady() {
        return OVMManager.get().isGameVideoADReady();
    }

    public void onDestroy() {
        // Pending banner starts would show banners in the destroyed activity; gameInit starts
        // them again.
        mHandler.removeMessages(1);
        BannerStrategy.strategy().onDestroy();
        OVMManager.get().onDestroy();
        unregisterHotSplashLaunch();
        NetLogic.get().onDestroy();
    }

    public void onPause() {
        // Like onResume, submitEvent and userExit, this needs gameInit to have run.
        UMengSDK.sdk().onPause(mActivity.get());
    }

    public void onResume() {
        UMengSDK.sdk().onResume(mActivity.get());
    }

    public void playADAndUnlockReward(String adID, int unlockRewardType, IUnlockRewardListener iUnlockRewardListener) {
        UnlockRewardLogic.getInstance().startUnlockRewardLogic(adID, unlockRewardType, iUnlockRewardListener);
    }

    public void saveBannerConfig(BannerConfig bannerConfig) {
        OVMManager.get().saveBannerConfig(bannerConfig);
    }

    public void saveNativeRefreshAdConfig(BannerConfig bannerConfig) {
        // A fresh instance per call; nothing is kept on the controller.
        NativeRefreshAdLogic nativeRefreshAdLogic = new NativeRefreshAdLogic();
        nativeRefreshAdLogic.saveSmallAdConfig(bannerConfig);
    }

    /**
     * 直接播放广告，不判断CD
     *
     * @param adId     广告ID
     * @param listener 广告回调
     */
    public void showAdReward(String adId, IOVMADListener listener) {
        // Marks this play as not forced before the reward strategy starts; showInterAD does the
        // same.
        OVMManager.get().setPlayForceAD(false);
        RewardAdStrategy.get().start(adId, listener);
    }

    /**
     * 间隔时间拉起广告条
     */
    public void showBanner() {
        BannerStrategy.strategy().start(bannerCallback);
    }

    public void showBannerWithConfig(BannerConfig bannerConfig) {
        OVMManager.get().saveBannerConfig(bannerConfig);
        BannerStrategy.strategy().start(bannerCallback);
    }

    /**
     * 根据策略播放插屏广告
     */
    public void showInterAD(String adId, IOVMADListener listener) {
        if (isInterAdLimited()) {
            // During the cooldown the listener gets the failure at once and no strategy is
            // started; listener must not be null.
            listener.onAdFail(Constants.ERR_CODE, "InterAd is cooling");
            return;
        }
        OVMManager.get().setPlayForceAD(false);
        InterAdStrategy.get().startInterAdStrategy(adId, listener);
    }

    /**
     * UM 上传用户自定义事件
     *
     * @param eventId      埋点ID
     * @param customParams 透传给服务端的参数
     */
    public void submitEvent(String eventId, Map<String, Object> customParams) {
        UMengSDK.sdk().customEvent(mActivity.get(), eventId, customParams);
    }

    /**
     * 游戏退出，如需弹窗，可在此接口实现。
     */
    public void userExit(IExitListener iExitListener) {
        if (OVMManager.get().getUserProxy() != null) {
            OVMManager.get().getUserProxy().exit(mActivity.get(), iExitListener);
        } else {
            ZyLog.showLog("OVMController#exit proxy is null.");
            // Without a proxy the exit is reported as cancelled, so the caller still gets a
            // callback; iExitListener must not be null.
            iExitListener.onExitCancel();
        }
    }

}
