package com.evrimex.core.ovm.helper;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.Constants;
import com.evrimex.base.proxy.ABasicAD;
import com.evrimex.base.util.common.AdActivity;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmBanner;
import com.evrimex.core.ovm.proxy.AOvmInterAD;
import com.evrimex.core.ovm.proxy.AOvmSplash;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the splash flow: an optional bottom banner, the splash ad, then an optional inter ad whose
 * result is forwarded to the game.
 */
public final class SplashDisplayHelper {

    // 展示开屏广告的 Activity
    // Activity that displays the splash ads
    private WeakReference<Activity> activityWeakReference;

    // 开屏后展示的插屏广告，以及开屏时的横幅广告
    // Inter ad shown after the splash, and the banner shown with the splash
    private AOvmInterAD secInter;
    private AOvmBanner banner;

    // 游戏对开屏流程的回调
    // Game callback for the splash flow
    private IOVMADListener gameCallback;
    // 开屏广告外层容器（容器即是一个布局，开屏广告在这个布局里面）。
    // Container as a layout, the outer layer of the splash ad (the splash ad is in this layout).
    private FrameLayout container;

    // SplashKey 是位置的 id
    // Splashkey is the location ID
    private final Map<String, AOvmSplash> splashInstanceMap = new HashMap<>();

    // 把插屏广告的结果转给游戏
    // Forwards the inter ad result to the game
    private final IOVMADListener interCallback = new IOVMADListener() {
        // The game hears only close or failure of the inter ad, never its show event.
        @Override
        public void onAdShow() { }

        @Override
        public void onAdClose() {
            if (gameCallback != null) {
                gameCallback.onAdClose();
            }
        }

        @Override
        public void onAdFail(int errCode, String errMessage) {
            if (gameCallback != null) {
                gameCallback.onAdFail(errCode, errMessage);
            }
        }
    };

    /**
     * Splash close and splash failure both lead to the inter ad, so the game's result comes from
     * the inter ad, not from the splash.
     */
    private final IOVMADListener normalSplashCallback = new IOVMADListener() {
        @Override
        public void onAdShow() { }

        @Override
        public void onAdClose() {
            showSecondSplashAd();
        }

        @Override
        public void onAdFail(int errCode, String errMessage) {
            showSecondSplashAd();
        }
    };

    public static SplashDisplayHelper get() {
        return HelperHolder.helper;
    }

    private final IOVMADListener bannerListener = new IOVMADListener() {
        @Override
        public void onAdShow() { }

        @Override
        public void onAdClose() { }

        @Override
        public void onAdFail(int errCode, String errMessage) { }
    };

    public static final class HelperHolder {
        private static final SplashDisplayHelper helper = new SplashDisplayHelper();

        private HelperHolder() { }
    }

    /**
     * 开屏结束后在主线程展示插屏广告。
     * <p>
     * Show the inter ad on the main thread after the splash ends.
     */
    private void showSecondSplashAd() {
        // Posts to the UI thread of the stored activity, or of AdActivity's activity when the
        // stored one is gone, as loadAndShow does. After onDestroy there is no inter ad left, so
        // the game hears a failure.
        Activity act = activityWeakReference == null ? null : activityWeakReference.get();
        if (act == null) {
            act = AdActivity.get().getActivity();
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (secInter == null) {
                    interCallback.onAdFail(Constants.ERR_CODE, "SplashDisplayHelper#showSecondSplashAd secInter is null.");
                    return;
                }
                secInter.showInterAd(interCallback);
            }
        });
    }

    /**
     * 保存开屏时展示的横幅广告。
     * <p>
     * Store the banner shown with the splash.
     */
    public void addSplashBannerInstance(AOvmBanner banner) {
        this.banner = banner;
    }

    /**
     * 按位置 id 保存开屏广告，已存在则忽略。
     * <p>
     * Store a splash ad by placement id, ignored if one already exists.
     */
    public void addSplashInstance(String splashKey, AOvmSplash splash) {
        // The first splash registered under a key wins; later ones for the same key are ignored.
        if (splashInstanceMap.containsKey(splashKey)) {
            return;
        }
        splashInstanceMap.put(splashKey, splash);
    }

    /**
     * 保存开屏后展示的插屏广告。
     * <p>
     * Store the inter ad shown after the splash.
     */
    public void addSplashSecondInterInstance(AOvmInterAD inter) {
        this.secInter = inter;
    }

    public void init(Activity act, FrameLayout container) {
        // 传入并保持当前页面上下文 Activity
        // Pass in and maintain the current page context activity
        if (activityWeakReference == null) {
            // Only the first activity is kept until onDestroy clears it.
            activityWeakReference = new WeakReference<>(act);
        }
        this.container = container;

        // Loaded now so the inter ad can be ready when the splash ends.
        if (secInter != null) {
            secInter.init(act);
            secInter.load();
        }
        if (banner != null) {
            banner.init(act);
        }
    }

    public void loadAndShow(String placementId, final IOVMADListener listener) {
        if (listener == null) {
            ZyLog.showError("SplashDisplayHelper#loadAndShow listener is null");
            return;
        }

        // Requires an earlier addSplashInstance call for this placement id.
        AOvmSplash aSplash = splashInstanceMap.get(placementId);
        if (aSplash == null) {
            listener.onAdFail(Constants.ERR_CODE, "SplashDisplayHelper#loadAndShow splash is null.");
            return;
        }

        if (banner != null) {
            // The splash banner always goes at the bottom of the splash container at 310x50,
            // independent of any saved BannerConfig.
            BannerConfig config = new BannerConfig(activityWeakReference.get(), container);
            config.setBannerPosition(BannerConfig.BannerPosition.BOTTOM);
            config.setBannerSize(310, 50);
            banner.showBanner(config, bannerListener);
        }

        // With an inter ad set, the splash reports to normalSplashCallback and the game listener
        // hears only from the inter ad. Without one, the game listener gets the splash result
        // directly.
        if (secInter != null) {
            gameCallback = listener;

            // 展示开屏广告
            // Show splash ads
            if (activityWeakReference.get() != null) {
                aSplash.loadAndShowSplash(activityWeakReference.get(), container, normalSplashCallback);
            } else {
                // Falls back to AdActivity's activity when the stored one has been collected.
                aSplash.loadAndShowSplash(AdActivity.get().getActivity(), container, normalSplashCallback);
            }
        } else {
            // A hot splash uses AdActivity's activity instead of the stored one.
            boolean isHotCallback = AdActivity.get().isHotSplashAd();
            if (!isHotCallback) {
                aSplash.loadAndShowSplash(activityWeakReference.get(), container, listener);
            } else {
                aSplash.loadAndShowSplash(AdActivity.get().getActivity(), container, listener);
            }
        }
    }

    public void onDestroy() {
        if (secInter != null) {
            secInter.onDestroy();
            secInter = null;
        }
        if (banner != null) {
            banner.onDestroy();
            banner = null;
        }

        // The inter ad and banner are destroyed even if init never ran; splash ads are destroyed
        // only when an activity was stored.
        if (activityWeakReference == null) {
            return;
        }

        // 开屏广告销毁处理
        // Destroy the splash ads
        if (!splashInstanceMap.isEmpty()) {
            for (Map.Entry<String, AOvmSplash> entry : splashInstanceMap.entrySet()) {
                // Entries stay in the map after being destroyed, so addSplashInstance keeps
                // ignoring their keys.
                entry.getValue().onDestroy(activityWeakReference.get());
            }
        }
        // 避免重复回收
        // Avoid duplicate recycling
        activityWeakReference = null;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (!splashInstanceMap.isEmpty()) {
            for (Map.Entry<String, AOvmSplash> entry : splashInstanceMap.entrySet()) {
                entry.getValue().onWindowFocusChanged(hasFocus);
            }
        }
    }
}
