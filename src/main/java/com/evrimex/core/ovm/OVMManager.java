package com.evrimex.core.ovm;

import android.app.Activity;
import android.app.Application;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.Constants;
import com.evrimex.base.proxy.ABasicAD;
import com.evrimex.base.proxy.AGameRewardAD;
import com.evrimex.base.proxy.AGameVideoAD;
import com.evrimex.base.proxy.AInit;
import com.evrimex.base.proxy.ALockCity;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.proxy.AUser;
import com.evrimex.base.util.common.AppUtil;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.data.CityUtil;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmBanner;
import com.evrimex.core.ovm.proxy.AOvmGameReward;
import com.evrimex.core.ovm.proxy.AOvmInterAD;
import com.evrimex.core.ovm.proxy.AOvmNExpress;
import com.evrimex.core.ovm.proxy.AOvmNTemplate;
import com.evrimex.core.ovm.proxy.AOvmNativeRefreshAD;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Process-wide holder of ad proxies and ad display state, reached through get(); it keeps the
 * latest game activity and the currently shown banner placement.
 */
public final class OVMManager {

    /**
     * Set by every initAndLoadAd call, so it names the latest game activity; every foreground
     * check in the show methods reads this reference.
     */
    private WeakReference<Activity> mAct;
    private ALockCity mCityProxy;
    private AInit mInit;
    private AUser mUser;

    private boolean isPlayForceAD;

    /**
     * Starts at construction time, so it measures from manager creation until
     * updateLastVideoDisplayTime is first called.
     */
    private long lastVideoDisplayTime;
    /**
     * Only stored and returned here; stays 0 until setLimitPlayTimeSeconds is called.
     */
    private long limitPlayTimeSeconds;
    // 全屏幕广告(插屏广告、原生广告等等)是否正在播放(正在显示中)
    // Is a full screen ad (inter ad, native ad, etc.) playing (showing)
    private boolean isFullScreenADPlaying;

    /**
     * False until setAdInitResult reports; a later failed result sets it back to false.
     */
    private boolean isAdInitialized;
    /**
     * Written by showBanner only after the banner lookup succeeds, so it always names a placement
     * that resolved to an AOvmBanner.
     */
    private String displayBannerPlacementId;
    private BannerConfig mBannerConfig;

    /**
     * Holder idiom: the JVM creates the instance when ManagerHolder is first loaded, once and
     * thread-safely.
     */
    public static OVMManager get() {
        return ManagerHolder.manager;
    }

    public OVMManager() {
        lastVideoDisplayTime = AppUtil.now();
        isFullScreenADPlaying = false;
    }

    public static final class ManagerHolder {
        private static final OVMManager manager = new OVMManager();

        private ManagerHolder() {}
    }

    /**
     * 从广告集合对象获取需要的对象。
     * <p>
     * Get the required objects from the ad collection object.
     */
    private void getEveryADImplementObj() {
        // These stay null until initApplication runs, so the getters return null and isHitCity
        // returns false before then.
        mInit = (AInit) AProxyCollection.getFuncImpl(AInit.class);
        mUser = (AUser) AProxyCollection.getFuncImpl(AUser.class);
        mCityProxy = (ALockCity) AProxyCollection.getFuncImpl(ALockCity.class);
    }

    public boolean getAdInitialized() {
        return isAdInitialized;
    }

    public AInit getInitProxy() {
        return mInit;
    }

    public long getLastVideoDisplayTime() {
        return lastVideoDisplayTime;
    }

    public long getLimitPlayTimeSeconds() {
        return limitPlayTimeSeconds;
    }

    public AUser getUserProxy() {
        return mUser;
    }

    /**
     * 隐藏当前显示着的 Banner。
     * Hide the currently displayed banner.
     */
    public void hideCurrentDisplayBanner() {
        // Nothing has been shown yet, so there is nothing to hide.
        if (StringUtil.isEmpty(displayBannerPlacementId)) {
            return;
        }

        AOvmBanner banner = (AOvmBanner) AProxyCollection.getAdImpl(displayBannerPlacementId);
        if (banner == null) {
            return;
        }
        banner.hideBanner();
    }

    /**
     * 初始化广告集合中的所有广告。
     * <p>
     * Initialize every ad in the ad collection.
     */
    public void initAndLoadAd(Activity act) {
        // The latest activity replaces an earlier one, which may be finished and collected.
        mAct = new WeakReference<>(act);

        Map<Object, Object> allAppAd = AProxyCollection.allAds();
        for (Map.Entry<Object, Object> entry : allAppAd.entrySet()) {
            // Only ABasicAD values are initialized; other entries in the collection are skipped.
            if (entry.getValue() instanceof ABasicAD) {
                ABasicAD ad = (ABasicAD) entry.getValue();
                if (ad != null) {
                    ad.init(act);
                }
            }
        }
    }

    /**
     * Application初始化操作。
     * <p>
     * Initialization of application.
     */
    public void initApplication(Application app) {
        // When the collection cannot be obtained, no proxy is fetched and applicationInit never
        // runs.
        if (AProxyCollection.reflect() == null) {
            ZyLog.showLog("广告集合对象获取失败");
            return;
        }

        // 获取各个功能的实现对象
        // Get the implementation object of each function
        getEveryADImplementObj();
        // mInit is null when the collection registers no AInit; application init is then skipped
        // and only logged.
        if (mInit != null) {
            mInit.applicationInit(app);
        } else {
            ZyLog.showLog("OVMManager#initApplication mInit is null");
        }
    }

    public boolean isGameRewardADReady() {
        AGameRewardAD gameReward = (AGameRewardAD) AProxyCollection.getAdImpl(AGameRewardAD.class);
        if (gameReward == null) {
            return false;
        }
        return gameReward.isGameRewardAdReady();
    }

    /**
     * 视频广告是否准备就绪。
     * 没有 AGameVideoAD 实现类时返回 false，即不可以播放广告。
     * <p>
     * Is the video ad ready.
     * Returns false when there is no AGameVideoAD implementation, that is, you cannot play the ad.
     */
    public boolean isGameVideoADReady() {
        AGameVideoAD gameVideoAD = (AGameVideoAD) AProxyCollection.getAdImpl(AGameVideoAD.class);
        if (gameVideoAD == null) {
            return false;
        }
        return gameVideoAD.isGameAdReady();
    }

    /**
     * 用户所在城市是否命中免广告的城市。
     * 没有 ALockCity 实现类时返回 false，即哪里都不命中。
     * <p>
     * Is the city where the user is located hit by the ad free city.
     * Returns false when there is no ALockCity implementation, that is, nowhere is hit.
     */
    public boolean isHitCity() {
        if (mCityProxy == null) {
            return false;
        }
        // 根据用户当前城市判断是否命中免广告城市
        // Judge whether to hit the free ad city according to the user's current city
        return CityUtil.getInstance().isHitCity(mCityProxy.lockCities());
    }

    /**
     * 是否是免广告广告的 IP 段
     * <p>
     * Ip segment of no advertising
     */
    public boolean isHitIp() {
        return CityUtil.getInstance().isHitIp();
    }

    public boolean isPlayForceAD() {
        return isPlayForceAD;
    }

    public boolean isSimCard() {
        // Negates hasSimCard, so true means no SIM card was detected.
        return !CityUtil.getInstance().hasSimCard();
    }

    public void onDestroy() {
        Map<Object, Object> all = AProxyCollection.allAds();
        for (Map.Entry<Object, Object> entry : all.entrySet()) {
            if (entry.getValue() instanceof ABasicAD) {
                ABasicAD ad = (ABasicAD) entry.getValue();
                if (ad != null) {
                    ad.onDestroy();
                }
            }
        }
    }

    /**
     * Banner 的样式配置
     * <p>
     * Style configuration of banner
     */
    public void saveBannerConfig(final BannerConfig bannerConfig) {
        // Kept by reference: every later showBanner uses it and updateBannerPosition changes it in
        // place. Null until saved.
        this.mBannerConfig = bannerConfig;
    }

    /**
     * 广告初始化返回。
     *
     * @param isSuccess 初始化的结果。true：初始化成功；false：初始化失败。
     */
    public void setAdInitResult(boolean isSuccess) {
        isAdInitialized = isSuccess;
    }

    /**
     * 设置是否正在展示全屏广告。
     * <p>
     * Set whether a full screen ad is currently displayed.
     */
    public void setFullScreenADPlaying(boolean isFullScreenADPlaying) {
        // While true, every full-screen show is refused with ERR_CODE_REPEAT; nothing in this
        // class clears it, so whoever sets it must reset it.
        this.isFullScreenADPlaying = isFullScreenADPlaying;
    }

    /**
     * 限制播放广告的时间，单位：秒。
     * <p>
     * Limit the time to play ads, unit: seconds.
     */
    public void setLimitPlayTimeSeconds(long second) {
        limitPlayTimeSeconds = second;
    }

    /**
     * 这次玩是否播放强制性全屏广告
     *
     * @param isPlayForceAD 是否强制播放全屏广告，true 是，false 否。
     */
    public void setPlayForceAD(boolean isPlayForceAD) {
        this.isPlayForceAD = isPlayForceAD;
    }

    /**
     * 播放横幅广告。
     * 本方法作用在于确保横幅广告结果的正确返回。
     *
     * @param placementId  广告在平台的位置 id。
     * @param listener 正确返回广告的展示情况给调用者。
     */
    public void showBanner(String placementId, final IOVMADListener listener) {
        // With no listener there is nowhere to report the result, so the request is dropped after
        // logging.
        if (listener == null) {
            ZyLog.showError("OVMManager#showInterAD iGameVideoListener is null.");
            return;
        }

        // The cast expects this placement id to map to an AOvmBanner; any other ad type under the
        // same id throws ClassCastException.
        AOvmBanner banner = (AOvmBanner) AProxyCollection.getAdImpl(placementId);
        if (banner == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showBanner banner is null.");
            return;
        }
        // Recorded before showing, so hideCurrentDisplayBanner targets this placement even if the
        // show later fails.
        displayBannerPlacementId = placementId;
        banner.showBanner(mBannerConfig, listener);
    }

    /**
     * 播放激励视频广告。
     * 本方法作用在于确保激励视频结果的正确返回。
     *
     * @param placementId  位置 id。
     * @param listener 正确返回广告的展示情况给调用者。
     */
    public void showGameRewardAD(String placementId, final IOVMADListener listener) {
        if (listener == null) {
            ZyLog.showError("OVMManager#showGameRewardAD listener is null.");
            return;
        }

        // Needs initAndLoadAd to have run first so mAct is set. Checks run in order: foreground,
        // then no other full-screen ad, then lookup; each failure goes to the listener and nothing
        // is shown.
        if (!AppUtil.isRunningForeground(mAct.get())) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showGameRewardAD 应用不在前台.");
            return;
        }

        // Full-screen ads are exclusive; a second request is rejected, not queued.
        if (isFullScreenADPlaying) {
            listener.onAdFail(Constants.ERR_CODE_REPEAT, "OVMManager#showGameRewardAD,Another ad is showing.");
            return;
        }

        AOvmGameReward gameReward = (AOvmGameReward) AProxyCollection.getAdImpl(placementId);
        if (gameReward == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showGameRewardAD,gameReward is null.");
            return;
        }

        gameReward.showGameRewardAD(listener);
    }

    /**
     * 播放插屏广告，结果通过 listener 返回给调用者。
     * <p>
     * Show an interstitial ad, the result is returned to the caller through the listener.
     */
    public void showInterAD(String placementId, final IOVMADListener listener) {
        if (listener == null) {
            ZyLog.showError("OVMManager#showInterAD iGameVideoListener is null.");
            // 防止接下来出现空指针异常。
            // Prevent the occurrence of null pointer exceptions
            return;
        }

        /*
         * 应用不在前台
         * The app is not in the foreground
         */
        if (!AppUtil.isRunningForeground(mAct.get())) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showInterAD 应用不在前台.");
            return;
        }

        /*
         * 广告正在播放
         * Advertising is playing
         */
        if (isFullScreenADPlaying) {
            listener.onAdFail(Constants.ERR_CODE_REPEAT, "OVMManager#showInterAD,Another ad is showing.");
            return;
        }
        AOvmInterAD adInter = (AOvmInterAD) AProxyCollection.getAdImpl(placementId);
        if (adInter == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showInterAD is null.");
            return;
        }

        adInter.showInterAd(listener);
    }

    /**
     * The listener must be non-null; it is called on every failure path.
     */
    public void showNativeExpress(String placementId, final IOVMADListener listener) {
        /*
         * 应用不在前台
         * The app is not in the foreground
         */
        if (!AppUtil.isRunningForeground(mAct.get())) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showNativeExpress 应用不在前台.");
            return;
        }
        /*
         * 广告正在播放
         * Advertising is playing
         */
        if (isFullScreenADPlaying) {
            listener.onAdFail(Constants.ERR_CODE_REPEAT, "OVMManager#showNativeExpress,Another ad is showing.");
            return;
        }

        AOvmNExpress express = (AOvmNExpress) AProxyCollection.getAdImpl(placementId);
        if (express == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showNativeExpress is null.");
            return;
        }

        express.showNativeExpressAd(listener);
    }

    /**
     * 显示模版信息流广告
     * <p>
     * Display template information flow ad
     */
    public void showNativeTemplate(String placementId, final IOVMADListener listener) {
        /*  应用不在前台
         *  The app is not in the foreground
         */
        if (!AppUtil.isRunningForeground(mAct.get())) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showNativeTemplate 应用不在前台.");
            return;
        }
        /*
         * 广告正在播放
         * Advertising is playing
         */
        if (isFullScreenADPlaying) {
            listener.onAdFail(Constants.ERR_CODE_REPEAT, "OVMManager#showNativeTemplate,Another ad is showing.");
            return;
        }
        AOvmNTemplate template = (AOvmNTemplate) AProxyCollection.getAdImpl(placementId);
        if (template == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#ANativeTemplate is null.");
            return;
        }

        template.showNativeTemplateAd(listener);
    }

    /**
     * 方形自动刷新原生广告位
     *
     * @param listener listener
     */
    public void showRectNativeRefreshAd(String placementId, final IOVMADListener listener) {
        // Not treated as full-screen: no foreground or isFullScreenADPlaying check, only the
        // lookup.
        if (listener == null) {
            ZyLog.showError("OVMManager#showRectNativeRefreshAd IOVMADListener is null.");
            return;
        }

        AOvmNativeRefreshAD nativeRefreshAD = (AOvmNativeRefreshAD) AProxyCollection.getAdImpl(placementId);
        if (nativeRefreshAD == null) {
            listener.onAdFail(Constants.ERR_CODE, "OVMManager#showRectNativeRefreshAd banner is null.");
            return;
        }
        nativeRefreshAD.show(listener);
    }

    /**
     * @param position 0 不变，其他值移到底部
     */
    public void updateBannerPosition(int position) {
        // Any nonzero value moves the banner to the bottom, and nothing here moves it back. Needs
        // saveBannerConfig to have been called.
        if (position != 0) {
            this.mBannerConfig.setBannerPosition(BannerConfig.BannerPosition.BOTTOM);
        }
    }

    public void updateLastVideoDisplayTime() {
        // Call after a video is shown; getLastVideoDisplayTime then reports this moment.
        this.lastVideoDisplayTime = AppUtil.now();
    }
}
