/*
 * A rewarded-ad plan parsed from server JSON. It holds the plan name, plan_state switch, lock_city
 * flag and at most one placement. create fills the scalar fields through
 * ServerAdConfig.generateObj and then builds the placement list from reward_id, reward_sort and
 * reward_state. RewardAdStrategy looks plans up by plan_name and walks this list.
 */
package com.evrimex.core.ovm.model;

import com.evrimex.base.util.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OvmPlanRewardBean {

    //每x次 插屏扣除几次
    private int fakeX;
    //广告描述
    private String plan_name;
    //激励方式
    private int reward_force;
    //状态
    private int plan_state;
    //锁定疑似城市
    private int lock_city;
    //填充规则
    private List<OvmAdInfo> ovmAdInfoList;

    public int getFakeX() {
        return fakeX;
    }

    public int getLock_city() {
        return lock_city;
    }

    public List<OvmAdInfo> getOvmAdInfoList() {
        return ovmAdInfoList;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public int getPlan_state() {
        return plan_state;
    }

    public int getReward_force() {
        return reward_force;
    }

    public void setFakeX(int fakeX) {
        this.fakeX = fakeX;
    }

    public void setLock_city(int lock_city) {
        this.lock_city = lock_city;
    }

    public void setOvmAdInfoList(List<OvmAdInfo> ovmAdInfoList) {
        this.ovmAdInfoList = ovmAdInfoList;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setPlan_state(int plan_state) {
        this.plan_state = plan_state;
    }

    public void setReward_force(int reward_force) {
        this.reward_force = reward_force;
    }

    /**
     * Keeps the single reward placement only when reward_state is 1 and reward_id is non-empty, so
     * the list holds zero or one entry and needs no sorting.
     */
    private static void buildAdInfo(OvmPlanRewardBean bean, String json) throws JSONException {
        List<OvmAdInfo> infoList = new ArrayList<>();

        JSONObject o = new JSONObject(json);
        String ad_id = o.optString("reward_id");
        int ad_sort = o.optInt("reward_sort");
        int ad_state = o.optInt("reward_state");
        if (ad_state == 1){
            if (StringUtil.notEmpty(ad_id)){
                infoList.add(new OvmAdInfo(OvmAdInfo.AdType.Reward, ad_state, ad_sort, ad_id));
            }
        }
        bean.setOvmAdInfoList(infoList);
    }

    /**
     * Null or empty json gives a bean with default values and a null placement list. A
     * JSONException is swallowed, and the list also stays null if the exception came before
     * buildAdInfo set it.
     */
    public static OvmPlanRewardBean create(String json) {
        OvmPlanRewardBean b = new OvmPlanRewardBean();
        if (StringUtil.isEmpty(json)){
            return b;
        }
        try {
            ServerAdConfig.generateObj(b,new JSONObject(json));
            buildAdInfo(b,json);
        } catch (JSONException e) {

        }
        return b;
    }

    @Override
    public String toString() {
        return "OvmPlanRewardBean{" +
                "fakeX=" + fakeX +
                ", plan_state=" + plan_state +
                ", plan_name='" + plan_name + '\'' +
                ", ovmAdInfoList=" + ovmAdInfoList +
                '}';
    }
}
