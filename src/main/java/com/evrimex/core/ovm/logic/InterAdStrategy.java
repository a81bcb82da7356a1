/*
 * Runs an interstitial ad plan that is looked up by name in the server config. It first checks the
 * plan's state and region lock, optionally waits delay_time seconds, then either shows the
 * channel's reward placement or works through the plan's ad entries. Entries are tried in list
 * order, or in random order when all entries share the same sort. Each failure reported to the
 * internal listener moves on to the next candidate until none are left. When the list runs out, it
 * reports failure if the server list holds the enabled channel default placement, and otherwise
 * falls back to the local default placement. All run state lives in the singleton, and the
 * full-screen playing flag in OVMManager is kept in step with show, close and fail events.
 */
package com.evrimex.core.ovm.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrimex.base.data.Constants;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;
import com.evrimex.base.util.common.NumUtil;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanInterBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton holding the state of one interstitial run: plan, index, random pool, listener and
 * canInvokeCallback. A new startInterAdStrategy call overwrites the state of a run still in
 * progress.
 */
public final class InterAdStrategy {
    // 是否回调给调用方, true不再等待广告下次展示结果
    private boolean canInvokeCallback;
    // 综合策略
    private OvmPlanInterBean targetStrategy;
    // 回调接口
    private IOVMADListener listener;
    // 延迟展示处理器
    private final Handler playHandler = new Handler(Looper.getMainLooper()) {
        // Every message runs the display check; the only sender is the delayed start in
        // startInterAdStrategy, and it is handled on the main looper.
        @Override
        public void handleMessage(Message msg) {
            startDisplayCheck();
        }
    };
    /**
     * Position in the plan's ad list in sequential mode; it is reset to 0 for each run and moved
     * past closed, unfilled or failed entries.
     */
    private int mDisplayIndex = 0;
    /**
     * Pool for random mode. Each picked entry is removed, so no entry is tried twice in one run.
     * It is cleared on close and when a run starts.
     */
    private final List<OvmAdInfo> randomPlayOvmList = new ArrayList<>();
    // 激励回调接口
    private final IOVMADListener rewardListener = new IOVMADListener() {
        // On the reward path a failure goes straight to the caller and no other candidate is
        // tried, unlike with interim.
        @Override
        public void onAdFail(int code, String msg) {
            listener.onAdFail(code, msg);
            OVMManager.get().setFullScreenADPlaying(false);
        }

        @Override
        public void onAdClose() {
            listener.onAdClose();
            OVMManager.get().setFullScreenADPlaying(false);
        }

        @Override
        public void onAdShow() {
            listener.onAdShow();
            OVMManager.get().setFullScreenADPlaying(true);
        }
    };

    /**
     * Returns null when the server plan list is empty or no plan name matches, which sends
     * startInterAdStrategy to the local default placement.
     */
    private OvmPlanInterBean checkStrategyAvailable(String planName) {
        List<OvmPlanInterBean> ovmPlanInter = ServerAdConfig.getConfig().getOvmPlanInter();
        if (ovmPlanInter.isEmpty()) {
            return null;
        }
        return findInterStrategyInList(planName, ovmPlanInter);
    }

    /**
     * 从渠道参数中获取默认插屏广告位
     */
    private String defaultInterPos() {
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null) {
            return null;
        }
        JSONObject channelArgs = properties.getChannelArgs();
        if (channelArgs == null) {
            return null;
        }
        // Checking has first makes a missing key give null rather than optString's fallback.
        if (!channelArgs.has("pos_inter")) {
            return null;
        }

        return channelArgs.optString("pos_inter");
    }

    /**
     * Same lookup as defaultInterPos, for "pos_reward"; the result goes to showGameRewardAD
     * without an emptiness check.
     */
    private String defaultRewardPos() {
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null) {
            return null;
        }
        JSONObject channelArgs = properties.getChannelArgs();
        if (channelArgs == null) {
            return null;
        }
        if (!channelArgs.has("pos_reward")) {
            return null;
        }

        return channelArgs.optString("pos_reward");
    }

    /**
     * True only when the channel default placement appears in the list with state 1, meaning it
     * was already among the candidates; the exhaustion steps then report failure instead of
     * showing it again.
     */
    private boolean findDefaultPlacementInServer(List<OvmAdInfo> infoList) {
        String defaultPlacementId = defaultInterPos();
        if (TextUtils.isEmpty(defaultPlacementId)) {
            return false;
        }

        for (OvmAdInfo ov : infoList) {
            if (TextUtils.equals(ov.getPlacementId(), defaultPlacementId) && ov.getState() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first plan whose name equals planName; TextUtils.equals also matches two nulls.
     */
    private OvmPlanInterBean findInterStrategyInList(String planName, List<OvmPlanInterBean> list) {
        for (OvmPlanInterBean target : list) {
            if (TextUtils.equals(target.getPlan_name(), planName)) {
                return target;
            }
        }
        return null;
    }

    public static InterAdStrategy get() {
        return Single.strategy;
    }

    /**
     * The last display time is refreshed only when the closing ad was not a forced one, and the
     * playing flag is cleared after the caller is notified.
     */
    private void handleADClose() {
        randomPlayOvmList.clear();
        listener.onAdClose();
        //非强制，用户主动触发时，才刷新时间，播放强制视频不刷新。
        if (!OVMManager.get().isPlayForceAD()) {
            OVMManager.get().updateLastVideoDisplayTime();
        }
        OVMManager.get().setFullScreenADPlaying(false);
    }

    //处理广告失败回调
    private void handleAdFailed(int code, String msg) {
        // ERR_CODE_REPEAT sets canInvokeCallback so the error reaches the caller at once and
        // leaves the playing flag alone; any other code clears the flag before the retry decision.
        if (code == Constants.ERR_CODE_REPEAT) {
            canInvokeCallback = true;
        } else {
            OVMManager.get().setFullScreenADPlaying(false);
        }

        // Once canInvokeCallback is true, every failure goes to the caller. Before that, a failure
        // only moves on to the next candidate.
        if (canInvokeCallback) {
            listener.onAdFail(code, msg);
        } else {
            // Follows the same mode that startDisplayCheck chose; the pre-increment stores the
            // next index before the call, so if entry 2 fails, entry 3 is tried, and if 3 equals
            // the list size the exhaustion steps run.
            if (targetStrategy.isAllSameSort()) {
                startRandomDisplayNext();
            } else {
                startDisplayNext(++mDisplayIndex);
            }
        }
    }

    //内部广告回调转换接口
    private final IOVMADListener interim = new IOVMADListener() {
        // Passed to every placement that the chain shows, so failures come back through
        // handleAdFailed and the chain can continue.
        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showErrorLog("onAdFail code:" + code + ";msg:" + msg);
            handleAdFailed(code, msg);
        }

        @Override
        public void onAdClose() {
            handleADClose();
        }

        @Override
        public void onAdShow() {
            OVMManager.get().setFullScreenADPlaying(true);
            listener.onAdShow();
        }
    };

    /**
     * The random pool is not touched here; startDisplayCheck refills it.
     */
    private void reset(OvmPlanInterBean bean) {
        mDisplayIndex = 0;
        targetStrategy = bean;
        canInvokeCallback = false;
    }

    /**
     * canInvokeCallback is set first, so a failure of the local default is reported rather than
     * restarting the chain.
     */
    private void showLocalDefaultInterAd(IOVMADListener adListener) {
        canInvokeCallback = true;
        String localInterId = defaultInterPos();

        if (TextUtils.isEmpty(localInterId)) {
            // Reported through the given listener; with interim and canInvokeCallback already
            // true, this failure reaches the caller instead of restarting the chain.
            adListener.onAdFail(Constants.ERR_CODE, "未配置默认广告位");
            return;
        }

        OVMManager.get().showInterAD(localInterId, adListener);
    }

    /**
     * Inter_Normal and Inter_Full share the interstitial call, and the two native types use their
     * own OVMManager methods; every call reports to interim.
     */
    private void startDisplay(OvmAdInfo info) {
        switch (info.getType()) {
            case Inter_Normal:
            case Inter_Full:
                OVMManager.get().showInterAD(info.getPlacementId(), interim);
                break;
            case Inter_NativeTemplate:
                OVMManager.get().showNativeTemplate(info.getPlacementId(), interim);
                break;
            case Inter_NativeExpress:
                OVMManager.get().showNativeExpress(info.getPlacementId(), interim);
                break;
        }
    }

    private void startDisplayCheck() {

        // When inter_to_reward is 1, the channel's reward placement replaces the whole entry list.
        if (targetStrategy.getInter_to_reward() == 1) {
            // 插屏激励
            String rewardPos = defaultRewardPos();
            OVMManager.get().showGameRewardAD(rewardPos, rewardListener);
        } else {
            // 按照排序从上至下依次执行广告,失败后顺延
            if (targetStrategy.isAllSameSort()) {
                // A run that ended with the repeat error leaves its entries behind.
                randomPlayOvmList.clear();
                randomPlayOvmList.addAll(targetStrategy.getOvmAdInfoList());
                startRandomDisplayNext();
            } else {
                // Sequential mode starts at mDisplayIndex, which reset has set to 0.
                startDisplayNext(mDisplayIndex);
            }
        }
    }

    /**
     * 广告是否关闭/广告是否是填充的
     */
    private void startDisplayNext(int index) {
        // Closed (state 0) and unfilled entries are skipped by recursing with index + 1, and
        // mDisplayIndex is stored so a later failure continues after them. For example, with
        // [closed, empty, A], indexes 0 and 1 are skipped and 2 shows A; if A fails, index 3
        // triggers exhaustion.
        List<OvmAdInfo> ovmList = targetStrategy.getOvmAdInfoList();
        if (index >= ovmList.size()) {
            //数组播完
            //判断是否在后台配置默认广告位置
            boolean containDefault = findDefaultPlacementInServer(ovmList);
            if (containDefault) { //走失败回调
                // canInvokeCallback is set before the failure so that handleAdFailed reports it
                // instead of retrying; ERR_CODE is not the repeat code, so the playing flag is
                // cleared as well.
                canInvokeCallback = true;
                interim.onAdFail(Constants.ERR_CODE, "InterAdStrategy#all placementId failed");
            } else {//走本地默认配置
                showLocalDefaultInterAd(interim);
            }

            return;
        }

        OvmAdInfo info = ovmList.get(index);
        if (info.getState() == 0) {// 广告关闭状态
            startDisplayNext(mDisplayIndex = index + 1);
        } else {
            if (StringUtil.isEmpty(info.getPlacementId())) { // 飞参填充模式
                startDisplayNext(mDisplayIndex = index + 1);
            } else {
                startDisplay(info);
            }
        }
    }

    //随机播放
    private void startRandomDisplayNext() {
        // Same exhaustion handling as sequential mode, but it checks the plan's full entry list
        // because the pool is empty by now.
        if (randomPlayOvmList.size() == 0) {
            //所有广告播完
            //判断是否在后台配置默认广告位置
            boolean containDefault = findDefaultPlacementInServer(targetStrategy.getOvmAdInfoList());
            if (containDefault) {//走失败回调
                canInvokeCallback = true;
                interim.onAdFail(Constants.ERR_CODE, "InterAdStrategy#all placementId failed");
            } else {//走本地默认配置
                showLocalDefaultInterAd(interim);
            }
            return;
        }
        int index = NumUtil.randomNum(randomPlayOvmList.size());
        OvmAdInfo info = randomPlayOvmList.get(index);
        // The entry is taken out of the pool before it is shown, so its failure draws only from
        // the entries that remain.
        randomPlayOvmList.remove(info);
        startDisplay(info);
    }

    /**
     * Returns the plan of the latest run that passed the state and lock checks; it is null before
     * any such run.
     */
    public OvmPlanInterBean getTarget() {
        return targetStrategy;
    }

    /**
     * The listener is set before any check, so even the local default fallback reports to this
     * adListener. Rejections for plan state or region lock call adListener directly and leave the
     * previous run's state as it was.
     */
    public void startInterAdStrategy(String planName, IOVMADListener adListener) {
        OvmPlanInterBean target = checkStrategyAvailable(planName);
        this.listener = adListener;
        if (target == null) {
            showLocalDefaultInterAd(interim);
            return;
        }

        //策略是否生效
        if (target.getPlan_state() == 0) {//策略不生效
            adListener.onAdFail(Constants.ERR_CODE, "Strategy status is close.do not show ad");
            return;
        }
        // 是否命中城市
        if (target.getLock_city() == 1 &&
                (OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard())
        ) {
            //命中配置城市
            //do not show  ad
            adListener.onAdFail(Constants.ERR_CODE, "Lock city.do not show ad");
            ZyLog.showLog("lock InterAd: city ：" + OVMManager.get().isHitCity() +
                    " ip ：" + OVMManager.get().isHitIp() + " sim ：" + OVMManager.get().isSimCard());
            return;
        }


        // Must run before display starts, because the failure handling reads targetStrategy,
        // mDisplayIndex and canInvokeCallback.
        reset(target);
        //延迟判断
        if (target.getDelay_time() > 0) {
            // delay_time is in seconds; for example, 3 gives a 3000 ms delay before
            // startDisplayCheck.
            playHandler.sendEmptyMessageDelayed(0, target.getDelay_time() * 1000L);
        } else {
            startDisplayCheck();
        }
    }

    /**
     * Holder class, initialised on the first get() call, which creates the single instance.
     */
    public static final class Single {
        private static final InterAdStrategy strategy = new InterAdStrategy();

        private Single() {
        }
    }
}
