/*
 * Shows a splash ad from the first splash plan in ServerAdConfig by loading its placements through
 * SplashDisplayHelper. start applies the same plan_state and lock_city gates as the reward flow.
 * It then either walks the placements in list order or, when the plan marks all sort values equal,
 * draws them at random without repeats from randomPlayOvmList. Each placement failure lands in the
 * internal listener interim, which picks the next placement. When none remain, the caller gets
 * ERR_CODE or the "pos_splash" fallback is shown. interim forwards no show event, so during the
 * waterfall only close events and final failures reach the caller.
 */
package com.evrimex.core.ovm.logic;

import android.text.TextUtils;

import com.evrimex.base.data.Constants;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;
import com.evrimex.base.util.common.NumUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.helper.SplashDisplayHelper;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.model.OvmAdInfo;
import com.evrimex.core.ovm.model.OvmPlanSplashBean;
import com.evrimex.core.ovm.model.ServerAdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SplashStrategy {

    /**
     * Holder class: the single shared instance is created when get first touches it.
     */
    public final static class Single {
        private final static SplashStrategy strategy = new SplashStrategy();

        private Single() {}
    }

    public static SplashStrategy get(){
        return Single.strategy;
    }

    private OvmPlanSplashBean mTargetStrategy;
    private int mDisplayIndex = 0;
    /**
     * Pool of placements not yet tried in random mode; each draw removes one, and a close empties
     * it.
     */
    private final List<OvmAdInfo> randomPlayOvmList = new ArrayList<>();
    private IOVMADListener mListener;

    public OvmPlanSplashBean getTarget(){
        return mTargetStrategy;
    }

    //寻找原始的广告填充策略 取服务器第一项
    private OvmPlanSplashBean checkStrategyAvailable(){
        ServerAdConfig config = ServerAdConfig.getConfig();
        List<OvmPlanSplashBean> beans = config.getOvmPlanSplash();
        if (beans.isEmpty()){
            return null;
        }
        return beans.get(0);
    }

    private String defaultSplashPos(){
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null){
            return null;
        }
        JSONObject j = properties.getChannelArgs();
        if (j == null){
            return null;
        }
        if (!j.has("pos_splash")){
            return null;
        }
        return j.optString("pos_splash");
    }

    /**
     * True when the fallback ID is in the plan with state 1; every plan entry is shown in turn, so
     * the fallback would only repeat a failed placement.
     */
    private boolean findDefaultPlacementInServer(List<OvmAdInfo> list){
        String defaultPos = defaultSplashPos();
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

    /**
     * Stores the plan and the caller's listener for interim to use, and puts the ordered cursor
     * back at 0.
     */
    private void reset(OvmPlanSplashBean bean, IOVMADListener listener){
        mTargetStrategy = bean;
        mListener = listener;
        mDisplayIndex = 0;
    }

    private void showDefaultSplash(IOVMADListener adListener){
        String defaultPos = defaultSplashPos();
        if (TextUtils.isEmpty(defaultPos)){
            adListener.onAdFail(Constants.ERR_CODE,"未找到默认开屏广告位");
            return;
        }
        SplashDisplayHelper.get().loadAndShow(defaultPos,adListener);
    }

    /**
     * Each plan placement is shown with interim, so its failure comes back into this class rather
     * than reaching the caller.
     */
    private void startDisplay(OvmAdInfo info){
        SplashDisplayHelper.get().loadAndShow(info.getPlacementId(),interim);
    }

    //开始调用填充策略
    private void startDisplayCheck(){
        if (mTargetStrategy.isAllSameSort()){
            randomPlayOvmList.addAll(mTargetStrategy.getOvmAdInfoList());
            startRandomDisplayNext();
        }else{
            startDisplayNext(mDisplayIndex);
        }
    }

    /**
     * The value NumUtil.randomNum returns for the pool size is used as an index; if it returns 1
     * for [A,B,C], B is shown and [A,C] remain.
     */
    private void startRandomDisplayNext(){
        if (randomPlayOvmList.size() == 0){
            List<OvmAdInfo> list = mTargetStrategy.getOvmAdInfoList();
            if (findDefaultPlacementInServer(list)){
                mListener.onAdFail(Constants.ERR_CODE,"SplashStrategy#all placementId failed");
            }else{
                showDefaultSplash(mListener);
            }
            return;
        }
        int i = NumUtil.randomNum(randomPlayOvmList.size());
        OvmAdInfo info = randomPlayOvmList.get(i);
        // Removal is by object, and OvmAdInfo has no equals override, so exactly the drawn entry
        // is dropped.
        randomPlayOvmList.remove(info);
        startDisplay(info);
    }

    /**
     * Shows the entry at index without checking its state or ID; past the end the same fallback
     * rule as random mode applies.
     */
    private void startDisplayNext(int index){
        List<OvmAdInfo> list = mTargetStrategy.getOvmAdInfoList();
        if (index >= list.size()){
            if (findDefaultPlacementInServer(list)){
                mListener.onAdFail(Constants.ERR_CODE,"SplashStrategy#all placementId failed");
            }else{
                showDefaultSplash(mListener);
            }
            return;
        }
        OvmAdInfo info = list.get(index);
        startDisplay(info);
    }

    //内部逻辑 屏蔽了剩余成功后会回调spa的close事件
    private final IOVMADListener interim = new IOVMADListener() {
        @Override
        public void onAdShow() {

        }

        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showErrorLog("onAdFail code:"+code+";msg:"+msg);
            // The mode is read from the plan again on each failure, matching the choice
            // startDisplayCheck made.
            if (mTargetStrategy.isAllSameSort()){
                startRandomDisplayNext();
            }else{
                // The pre-increment updates the shared cursor, so a failure at index 0 tries index
                // 1.
                startDisplayNext(++ mDisplayIndex);
            }
        }

        @Override
        public void onAdClose() {
            // Drops leftover random candidates so a later start begins with only its own plan's
            // list.
            randomPlayOvmList.clear();
            mListener.onAdClose();
        }
    };

    /**
     * With no plan, the fallback is shown with adListener directly; the gates are skipped and the
     * listener is not stored.
     */
    public void start(IOVMADListener adListener){
        OvmPlanSplashBean bean = checkStrategyAvailable();
        if (bean == null){
            showDefaultSplash(adListener);
            return;
        }
        if (bean.getPlan_state() == 0){
            adListener.onAdFail(Constants.ERR_CODE,"Strategy status is close.do not show ad");
            return;
        }
        if (bean.getLock_city() == 1 && (OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard())){
            adListener.onAdFail(Constants.ERR_CODE,"Lock city.do not show ad");
            ZyLog.showLog("lock Splash: city ："+OVMManager.get().isHitCity()+" ip ："+OVMManager.get().isHitIp()+" sim ："+OVMManager.get().isSimCard());
            return;
        }
        reset(bean,adListener);
        startDisplayCheck();
    }
}
