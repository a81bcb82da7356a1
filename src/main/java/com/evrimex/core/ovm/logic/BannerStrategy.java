/*
 * Shows banners from the first server banner plan, and repeats the whole flow on a refresh timer.
 * start checks the plan's state and its city lock. It then either opens two banners at once or
 * tries the placements one at a time: in list order, or at random without repeats when all share a
 * sort. Each single-placement result goes through interim, which moves on to the next placement
 * after a failure. Shows and closes pass to mFlushBannerCallback, which tells the game's callback
 * and sets or cancels the refresh message. Any handler message hides every banner and calls start
 * again with the saved game callback. When no placement is left, the channel's pos_banner default
 * is shown, unless it is one of the plan's active placements.
 */
package com.evrimex.core.ovm.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrimex.base.data.Constants;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.util.common.NumUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.BannerState;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanBannerBean;
import com.evrimex.core.ovm.model.ServerAdConfig;
import com.evrimex.core.ovm.proxy.AOvmBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Banner 播放逻辑类
 * <br/>      1. 当策略配置为banner双广告时，两个banner会同时出现，该类支持同时操作两个banner
 * <p>
 * 逻辑：<br/>
 * 1. 校验banner策略为激活状态<br/>
 * 2. 通知OVMManager播放ad<br/>
 * 3. 按策略的刷新时间定时重新展示banner
 */
public final class BannerStrategy {

    private OvmPlanBannerBean mTargetStrategy;  //广告策略

    /**
     * Position in the plan's ad list in ordered mode; start sets it back to 0, and interim's
     * onAdFail pre-increments it.
     */
    private int mDisplayIndex = 0; //显示广告索引

    /**
     * Random mode's pool of placements not yet tried in this pass; each pick is removed,
     * startDisplayCheck refills it and interim's onAdClose empties it.
     */
    private final List<OvmAdInfo> randomPlayOvmList = new ArrayList<>();

    /**
     * Kept so that a refresh restart from the handler reports to the same game callback; start
     * overwrites it on every call.
     */
    private IOVMADListener mGameBannerCallback;

    /**
     * handleMessage ignores what, so both what 0 from flushBanner and what 100 from handleOneClose
     * hide all banners and run start again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            clearAllBanner();
            start(mGameBannerCallback);
        }
    };

    //判断双广告时，两个banner状态：-2134569 显示，-2134568 关闭，-2134567 失败，-2134566 等待回调
    private BannerState b1State, b2State;

    /**
     * The instance is made when this holder class is first loaded, which happens on the first
     * strategy() call.
     */
    public static final class SingleTon {
        private static final BannerStrategy strategy = new BannerStrategy();

        private SingleTon() {}
    }

    public static BannerStrategy strategy() {
        return SingleTon.strategy;
    }

    public OvmPlanBannerBean getTarget() {
        return this.mTargetStrategy;
    }

    /**
     * 通过策略配置按照指定逻辑，让广告展示
     *
     * @param callback 展示回调（最终底层广告的 加载失败/展示/关闭 都会走这个回调）
     */
    public void start(final IOVMADListener callback) {
        // Stored before any check, so even the early failures below reach the game through
        // mFlushBannerCallback.
        this.mGameBannerCallback = callback;
        final OvmPlanBannerBean target = this.checkStrategyAvailable();
        // With no banner plan configured, the default placement is tried directly and its result
        // goes to mFlushBannerCallback.
        if (target == null) {
            this.showDefaultBanner(mFlushBannerCallback);
            return;
        }
        if (target.getPlan_state() == 0) {
            this.mFlushBannerCallback.onAdFail(Constants.ERR_CODE, "Strategy status is close.do not show ad");
            return;
        }
        // A city-locked plan is blocked when any one of the city, IP or SIM checks hits.
        if (target.getLock_city() == 1
                && (OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard())) {
            this.mFlushBannerCallback.onAdFail(Constants.ERR_CODE, "Lock city.do not show ad");
            ZyLog.showLog("lock Banner: city ：" + OVMManager.get().isHitCity()
                    + " ip ：" + OVMManager.get().isHitIp()
                    + " sim ：" + OVMManager.get().isSimCard());
            return;
        }
        OVMManager.get().updateBannerPosition(target.getBanner_position());
        // reset must come before the next check, because that check reads mTargetStrategy, which
        // reset assigns.
        this.reset(target);
        // Double mode needs both banner_double 1 and exactly two entries; for example,
        // banner_double 1 with three entries takes the single-banner path.
        if (target.getBanner_double() == 1 && this.mTargetStrategy.getOvmAdInfoList().size() == 2) {
            showDoubleBanner();
            return;
        }
        this.startDisplayCheck();
    }

    /**
     * Only the first plan is used; an empty list gives null, which makes start show the default
     * placement.
     */
    private OvmPlanBannerBean checkStrategyAvailable() {
        final List<OvmPlanBannerBean> configs = ServerAdConfig.getConfig().getOvmPlanBanner();
        if (configs.isEmpty()) return null;
        return configs.get(0);
    }

    private void reset(final OvmPlanBannerBean targetStrategy) {
        this.mTargetStrategy = targetStrategy;
        this.mDisplayIndex = 0;
    }

    //单个广告位的播放回调
    private final IOVMADListener interim = new IOVMADListener() {
        @Override
        public void onAdClose() {
            BannerStrategy.this.randomPlayOvmList.clear();
            BannerStrategy.this.mFlushBannerCallback.onAdClose();
        }

        @Override
        public void onAdFail(int error, String msg) {
            ZyLog.showErrorLog("onAdFail code:" + error + ";msg:" + msg);
            // The next try uses the same mode as the first pick, random or ordered.
            if (BannerStrategy.this.mTargetStrategy.isAllSameSort()) {
                BannerStrategy.this.startRandomDisplayNext();
            } else {
                // Pre-increment: with 3 entries, a failure at index 2 calls startDisplayNext(3),
                // which reaches the exhausted branch.
                BannerStrategy.this.startDisplayNext(++BannerStrategy.this.mDisplayIndex);
            }
        }

        @Override
        public void onAdShow() {
            BannerStrategy.this.mFlushBannerCallback.onAdShow();
        }


    };


    /**
     * Uses what 100, so removeMessages(0) in mFlushBannerCallback does not cancel it; closing the
     * other banner too does. After refresh_time seconds both banners are cleared and restarted;
     * refresh_time 0 fires at once. handleMessage does not read obj.
     */
    private void handleOneClose(BannerState byOne) {
        Message message = Message.obtain();
        message.what = 100;
        message.obj = byOne;
        // The seconds are multiplied by 1000L as a long, so a large refresh_time does not overflow
        // int; 30 gives 30000 ms.
        this.handler.sendMessageDelayed(message, this.mTargetStrategy.getRefresh_time() * 1000L);
    }


    /**
     * 默认广告位是否在服务端配置中且处于可用状态
     */
    private boolean findDefaultPlacementInServer(List<OvmAdInfo> configs) {
        // With no default configured this returns false, so callers go to showDefaultBanner, which
        // then reports the "not configured" failure.
        final String placementId = this.defaultBannerPos();
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        for (final OvmAdInfo cache : configs) {
            // The default counts only if it is listed with state 1; if it is listed with another
            // state, it may still be shown as a fallback.
            if (TextUtils.equals(cache.getPlacementId(), placementId) && cache.getState() == 1) {
                return true;
            }
        }
        return false;
    }

    private String defaultBannerPos() {
        // Returns null when the properties, the channel args or the pos_banner key is missing;
        // callers test with TextUtils.isEmpty, so null and empty both mean no default.
        final SdkProperties properties = SdkConfig.get().properties();
        if (properties == null) {
            return null;
        }
        final JSONObject jsonObject = properties.getChannelArgs();
        if (jsonObject == null) return null;
        if (!jsonObject.has("pos_banner")) return null;
        return jsonObject.optString("pos_banner");
    }

    private void flushBanner() {
        //这里的时间开发人员设置时，单位是秒
        final int targetTimeS = this.mTargetStrategy == null ? 30 : this.mTargetStrategy.getRefresh_time();
        //handler 需要的单位为毫秒
        if (targetTimeS > 0) this.handler.sendEmptyMessageDelayed(0, targetTimeS * 1000L);
    }

    private void startDisplayCheck() {
        // isAllSameSort chooses random order over list order.
        if (this.mTargetStrategy.isAllSameSort()) {
            // A restart without a close (the refresh) leaves the last pass's entries behind.
            this.randomPlayOvmList.clear();
            this.randomPlayOvmList.addAll(this.mTargetStrategy.getOvmAdInfoList());
            this.startRandomDisplayNext();
        } else {
            this.startDisplayNext(this.mDisplayIndex);
        }
    }

    private void startDisplayNext(int index) {
        final List<OvmAdInfo> configs = this.mTargetStrategy.getOvmAdInfoList();
        // List used up: if the default is one of the active plan placements, it has already been
        // tried, so failure is reported instead of showing it a second time.
        if (index >= configs.size()) {
            //是否存在与业务层相同的广告位
            if (this.findDefaultPlacementInServer(configs)) {
                this.mFlushBannerCallback.onAdFail(Constants.ERR_CODE, "BannerStrategy#all placementId failed");
            } else {
                //默认的广告位业务层也不存在
                this.showDefaultBanner(this.mFlushBannerCallback);
            }
        } else {
            this.startDisplay(configs.get(index));
        }
    }

    private void startRandomDisplayNext() {
        if (this.randomPlayOvmList.size() == 0) {
            //是否存在与业务层相同的广告位
            if (this.findDefaultPlacementInServer(this.mTargetStrategy.getOvmAdInfoList())) {
                this.mFlushBannerCallback.onAdFail(Constants.ERR_CODE, "BannerStrategy#all placementId failed");
            } else {
                //默认的广告位业务层也不存在
                this.showDefaultBanner(this.mFlushBannerCallback);
            }
        } else {
            // The picked entry is removed from the pool, so each placement is tried at most once
            // per pass.
            final int index = NumUtil.randomNum(this.randomPlayOvmList.size());
            final OvmAdInfo ovmInfo = this.randomPlayOvmList.get(index);
            this.randomPlayOvmList.remove(ovmInfo);
            this.startDisplay(ovmInfo);
        }
    }

    /**
     * The given listener gets the default's result directly, so a failed default does not start
     * another placement attempt.
     */
    private void showDefaultBanner(final IOVMADListener flushBannerCallback) {
        final String placementId = this.defaultBannerPos();
        if (TextUtils.isEmpty(placementId)) {
            flushBannerCallback.onAdFail(Constants.ERR_CODE, "默认广告位未配置");
            return;
        }
        OVMManager.get().showBanner(placementId, flushBannerCallback);
    }

    private void startDisplay(final OvmAdInfo ovmInfo) {
        // Results go to interim, which either reports them on or tries the next placement.
        OVMManager.get().showBanner(ovmInfo.getPlacementId(), this.interim);
    }

    /**
     * Relays results to the game and owns the what-0 refresh message; it is also used as the
     * listener when the default banner is shown directly.
     */
    private final IOVMADListener mFlushBannerCallback = new IOVMADListener() {

        @Override
        public void onAdClose() {
            //取消掉任务
            handler.removeMessages(0);
            if (mGameBannerCallback != null) {
                mGameBannerCallback.onAdClose();
            }
        }

        @Override
        public void onAdFail(int error, String msg) {
            //广告加载失败，取消刷新任务
            ZyLog.showLog("mFlushBannerCallback#onAdFail");
            handler.removeMessages(0);
            if (mGameBannerCallback != null) {
                mGameBannerCallback.onAdFail(error, msg);
            }
        }

        @Override
        public void onAdShow() {
            //广告显示后重新安排刷新任务
            if (mGameBannerCallback != null) {
                mGameBannerCallback.onAdShow();
            }
            // Removing before scheduling leaves at most one what-0 refresh pending after repeated
            // shows.
            handler.removeMessages(0);
            BannerStrategy.this.flushBanner();
        }


    };

    /**
     * Cancels the pending refresh and restart when the game activity is destroyed.
     */
    public void onDestroy() {
        // Passing null removes every what 0 and what 100 message, and therefore any queued
        // restart.
        this.handler.removeCallbacksAndMessages(null);
    }

    private void clearAllBanner() {
        // Hides every AOvmBanner in the proxy collection, whichever placement it belongs to; other
        // ad types are left alone.
        final Map<Object, Object> mapCache = AProxyCollection.allAds();
        for (Map.Entry<Object, Object> cache : mapCache.entrySet()) {
            final Object proxyCache = cache.getValue();
            if (proxyCache instanceof AOvmBanner)
                ((AOvmBanner) proxyCache).hideBanner();
        }

    }


    /**
     * Records slot 1's outcome in b1State, then re-evaluates the pair.
     */
    private final IOVMADListener banner1Listener = new IOVMADListener() {
        @Override
        public void onAdClose() {
            ZyLog.showLog("banner1 close");
            BannerStrategy.this.b1State.state = -2134568;
            BannerStrategy.this.handleDoubleBanner();
        }

        @Override
        public void onAdFail(int error, String msg) {
            ZyLog.showErrorLog("banner1 fail:" + msg);
            BannerStrategy.this.b1State.state = -2134567;
            BannerStrategy.this.handleDoubleBanner();
        }

        @Override
        public void onAdShow() {
            ZyLog.showLog("banner1显示");
            BannerStrategy.this.b1State.state = -2134569;
            BannerStrategy.this.handleDoubleBanner();
        }

    };
    /**
     * Records slot 2's outcome in b2State, then re-evaluates the pair.
     */
    private final IOVMADListener banner2Listener = new IOVMADListener() {
        @Override
        public void onAdClose() {
            ZyLog.showLog("banner2 close:");
            BannerStrategy.this.b2State.state = -2134568;
            BannerStrategy.this.handleDoubleBanner();
        }

        @Override
        public void onAdFail(int error, String msg) {
            ZyLog.showErrorLog("banner2 fail:" + msg);
            BannerStrategy.this.b2State.state = -2134567;
            BannerStrategy.this.handleDoubleBanner();
        }

        @Override
        public void onAdShow() {
            ZyLog.showLog("banner2显示");
            BannerStrategy.this.b2State.state = -2134569;
            BannerStrategy.this.handleDoubleBanner();
        }

    };

    /**
     * Acts only once both slots have reported, then picks a branch from the state pair. For
     * example, shown plus shown calls onAdShow, which schedules the what-0 refresh. Shown plus
     * failed retries the failed slot with the default; if that retry fails again, the slot id now
     * equals the default, so the next call reports shown.
     */
    private void handleDoubleBanner() {
        // A slot stays in WAITING until its listener first fires; this keeps one early result from
        // being acted on alone.
        if (this.b1State.state == BannerState.WAITING ||
                this.b2State.state == BannerState.WAITING) {
            ZyLog.showLog("等待banner回调 ...");
            return;
        }
        if (this.b1State.state == -2134569 &&
                this.b2State.state == -2134569) {
            this.mFlushBannerCallback.onAdShow();
        } else if (this.b1State.state == -2134569 &&
                this.b2State.state == -2134567) {
            // The failed slot gets the default placement on its own listener, unless its placement
            // already is the default (or no default is set). In that case the single shown banner
            // counts as shown. The slot takes the default's id, so the default is tried once.
            if (!TextUtils.equals(this.b2State.placementId, this.defaultBannerPos())) {
                this.b2State.placementId = this.defaultBannerPos();
                this.showDefaultBanner(this.banner2Listener);
            } else this.mFlushBannerCallback.onAdShow();
        } else if (this.b1State.state == -2134569 &&
                this.b2State.state == -2134568) {
            // The closed slot is passed in, but only the timing of the message matters.
            this.handleOneClose(this.b2State);
        } else if (this.b1State.state == -2134568 &&
                this.b2State.state == -2134569) {
            this.handleOneClose(this.b1State);
        } else if (this.b1State.state == -2134568 &&
                this.b2State.state == -2134568) {
            // Both closed: the restart queued by the first close is cancelled. Close paired with
            // fail, in either order, sends no callback and schedules no refresh.
            this.handler.removeMessages(100);
            this.mFlushBannerCallback.onAdClose();
        } else if (this.b1State.state == -2134568 &&
                this.b2State.state == -2134567) {
        } else if (this.b1State.state == -2134567 &&
                this.b2State.state == -2134569) {
            if (!TextUtils.equals(this.b1State.placementId, this.defaultBannerPos())) {
                this.b1State.placementId = this.defaultBannerPos();
                this.showDefaultBanner(this.banner1Listener);
            } else this.mFlushBannerCallback.onAdShow();
        } else if (this.b1State.state == -2134567 &&
                this.b2State.state == -2134568) {
        } else if (this.b1State.state == -2134567 &&
                this.b2State.state == -2134567) {
            // Both slots failed, so the game is told, and the what-0 refresh is cancelled.
            this.mFlushBannerCallback.onAdFail(Constants.ERR_CODE, "double banner failed");
        }

    }

    /**
     * The state objects are reused across refreshes; both requests are sent one after the other,
     * and each result arrives on its own slot listener.
     */
    private void showDoubleBanner() {
        final List<OvmAdInfo> list = this.mTargetStrategy.getOvmAdInfoList();
        final OvmAdInfo fAd = list.get(0);
        final OvmAdInfo sAd = list.get(1);
        // On the first run the constructor takes the placement id; on later runs the lines below
        // set it.
        if (this.b1State != null) this.b1State.reset();
        else
            this.b1State = new BannerState(fAd.getPlacementId());
        if (this.b2State != null) this.b2State.reset();
        else this.b2State = new BannerState(sAd.getPlacementId());
        // A slot that fell back to the default last time starts from its plan placement again.
        this.b1State.placementId = fAd.getPlacementId();
        this.b2State.placementId = sAd.getPlacementId();
        OVMManager.get().showBanner(fAd.getPlacementId(), this.banner1Listener);
        OVMManager.get().showBanner(sAd.getPlacementId(), this.banner2Listener);
    }
}
