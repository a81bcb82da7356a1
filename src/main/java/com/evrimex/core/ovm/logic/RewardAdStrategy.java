/*
 * Plays a rewarded ad for a named plan by trying that plan's placements in list order, and falls
 * back to a placement read from the channel arguments when no plan matches or the list runs out.
 * start looks the plan up in ServerAdConfig and rejects it when plan_state is 0 or, with lock_city
 * set, when any city, IP or SIM check hits; it then resets the shared cursor to 0. Each placement
 * is shown through OVMManager with the internal adEventListener. Its onAdFail either moves
 * mDisplayIndex to the next placement or, once canInvokeCallback is set, passes the failure to the
 * caller's listener. There is one shared instance holding one caller listener, so a new start
 * replaces the listener of any run still in progress.
 */
package com.evrimex.core.ovm.logic;

import android.text.TextUtils;

import com.evrimex.base.data.Constants;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanRewardBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.util.List;

import org.json.JSONObject;

public final class RewardAdStrategy {

    /**
     * Holder class: strategy is created when Single is first touched through get, giving one
     * lazily built shared instance.
     */
    public final static class Single {
        private final static RewardAdStrategy strategy = new RewardAdStrategy();

        private Single() {}
    }

    private OvmPlanRewardBean mTargetStrategy;
    /**
     * When true, the next failure reaching adEventListener goes straight to the caller instead of
     * trying another placement.
     */
    private boolean canInvokeCallback;
    /**
     * Position in the current plan's placement list of the placement being tried.
     */
    private int mDisplayIndex = 0;

    public static RewardAdStrategy get(){
        return Single.strategy;
    }

    private IOVMADListener callback;
    public OvmPlanRewardBean getTarget(){
        return mTargetStrategy;
    }

    //寻找原始的广告填充策略
    private OvmPlanRewardBean checkStrategyAvailable(String target){
        ServerAdConfig config = ServerAdConfig.getConfig();
        List<OvmPlanRewardBean> beans = config.getOvmPlanReward();
        if (beans.isEmpty()){
            return null;
        }
        return findTargetRewardStrategy(target,beans);
    }

    /**
     * Reads the fallback placement ID from the "pos_reward" channel argument, returning null when
     * the properties, the arguments or the key are absent.
     */
    private String defaultRewardPos(){
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null){
            return null;
        }
        JSONObject j = properties.getChannelArgs();
        if (j == null){
            return null;
        }
        if (!j.has("pos_reward")){
            return null;
        }
        return j.optString("pos_reward");
    }

    /**
     * True only when the fallback ID is also in the plan with state 1, so the waterfall has
     * already tried it and it is not shown a second time.
     */
    private boolean findDefaultPlacementInServer(List<OvmAdInfo> list){
        String defaultPos = defaultRewardPos();
        if (TextUtils.isEmpty(defaultPos)){
            return false;
        }
        for (OvmAdInfo a : list){
            if (TextUtils.equals(a.getPlacementId(),defaultPos) && a.getState() == 1){
                return true;
            }
        }
        return false;
    }

    private OvmPlanRewardBean  findTargetRewardStrategy(String target, List<OvmPlanRewardBean> beans){
        for (OvmPlanRewardBean b : beans){
            if (TextUtils.equals(b.getPlan_name(),target)){
                return b;
            }
        }
        return null;
    }

    /**
     * Starts a new run on bean: the cursor goes back to 0 and failures are routed into the
     * waterfall again.
     */
    private void reset(OvmPlanRewardBean bean){
        mTargetStrategy = bean;
        mDisplayIndex = 0;
        canInvokeCallback = false;
    }

    /**
     * canInvokeCallback is set first so that a failure of the fallback ends the run when
     * adListener is adEventListener, instead of stepping the cursor.
     */
    private void showDefaultReward(IOVMADListener adListener){
        canInvokeCallback = true;
        String defaultPos = defaultRewardPos();
        if (TextUtils.isEmpty(defaultPos)){
            adListener.onAdFail(Constants.ERR_CODE,"未找到默认激励广告位");
            return;
        }
        OVMManager.get().showGameRewardAD(defaultPos,adListener);
    }

    //开始调用填充策略
    private void startDisplayNext(int index){
        List<OvmAdInfo> list = mTargetStrategy.getOvmAdInfoList();
        if (index >= list.size()){
            if (findDefaultPlacementInServer(list)){
                canInvokeCallback = true;
                callback.onAdFail(Constants.ERR_CODE,"RewardAdStrategy#all placementId failed");
            }else{
                showDefaultReward(callback);
            }
            return;
        }
        OvmAdInfo info = list.get(index);
        int state = info.getState();
        if (state == 0 || StringUtil.isEmpty(info.getPlacementId())) {
            // The assignment keeps mDisplayIndex in step, so the next ++mDisplayIndex in onAdFail
            // continues after the skipped entry.
            startDisplayNext(mDisplayIndex = index + 1);
            return;
        }
        OVMManager.get().showGameRewardAD(info.getPlacementId(),adEventListener);
    }

    //展示广告
    private final IOVMADListener adEventListener = new IOVMADListener() {
        @Override
        public void onAdShow() {
            callback.onAdShow();
            OVMManager.get().setFullScreenADPlaying(true);
        }

        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showErrorLog("onAdFail code:"+code+";msg:"+msg);
            // A repeat error ends the run and leaves the full-screen flag as it is; any other
            // error clears the flag first.
            if (code == Constants.ERR_CODE_REPEAT){
                canInvokeCallback = true;
            }else{
                OVMManager.get().setFullScreenADPlaying(false);
            }
            if (canInvokeCallback){
                callback.onAdFail(code, msg);
            }else{
                //该错误码直接回调，不再尝试下一个广告位
                if (code != 11259615){
                    // The pre-increment updates the shared cursor before the call, so a failure at
                    // index 1 tries index 2 and later failures continue from there.
                    startDisplayNext(++ mDisplayIndex);
                }else{
                    callback.onAdFail(code, msg);
                }
            }
        }

        @Override
        public void onAdClose() {
            callback.onAdClose();
            OVMManager.get().setFullScreenADPlaying(false);
        }
    };

    /**
     * adListener receives the final show, close or failure. A missing plan goes to the fallback
     * before plan_state or lock_city is read, so neither gate can block it.
     */
    public void start(String target, IOVMADListener adListener){
        callback = adListener;
        OvmPlanRewardBean bean = checkStrategyAvailable(target);
        if (bean == null){
            showDefaultReward(adEventListener);
            return;
        }
        if (bean.getPlan_state() == 0){
            adListener.onAdFail(Constants.ERR_CODE,"Strategy status is close.do not show ad");
            return;
        }
        if (bean.getLock_city() == 1 && (OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard())){
            adListener.onAdFail(Constants.ERR_CODE,"Lock city.do not show ad");
            ZyLog.showLog("lock Reward: city ："+OVMManager.get().isHitCity()+" ip ："+OVMManager.get().isHitIp()+" sim ："+OVMManager.get().isSimCard());
            return;
        }
        // reset must come before the first placement, so that a true canInvokeCallback left from
        // an earlier run does not end the new run at its first failure.
        reset(bean);
        startDisplayNext(mDisplayIndex);
    }
}
