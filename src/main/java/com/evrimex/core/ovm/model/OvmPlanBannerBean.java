/*
 * Builds a banner ad plan from a server JSON string: ServerAdConfig.generateObj fills the scalar
 * settings and buildAdInfo builds the placement list. buildAdInfo reads up to three placements
 * (plain, native express and native template) and keeps each one only when its state is 1 and its
 * ID is non-empty. If all kept sort values are equal, the plan is flagged allSameSort and the list
 * keeps read order; otherwise the list is sorted by ascending sort. Parse errors are swallowed, so
 * create always returns a bean, possibly with default values and a null placement list.
 */
package com.evrimex.core.ovm.model;

import com.evrimex.base.util.common.NumUtil;
import com.evrimex.base.util.common.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OvmPlanBannerBean {

    //每x次 插屏扣除几次
    private int fakeX;
    //几次填充是正常的
    private int trigger_chance;
    //广告触发次数
    private int trigger_limit;
    //策略描述
    private String plan_name;
    //广告刷新时间 s
    private int refresh_time;
    //广告播放冷却时间 s
    private int trigger_cooldown;
    //是否是大尺寸
    private int should_bigger;
    //大小尺寸
    private int banner_double;
    //摆放位置
    private int banner_position;
    //策略开关
    private int plan_state;
    //锁定疑似城市
    private int lock_city;
    //所有广告不同填充的选项
    private List<OvmAdInfo> ovmAdInfoList;
    //所有填充策略是如果是相同的标识
    private boolean allSameSort;

    public int getBanner_double() {
        return banner_double;
    }

    public int getBanner_position() {
        return banner_position;
    }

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

    public int getRefresh_time() {
        return refresh_time;
    }

    public int getShould_bigger() {
        return should_bigger;
    }

    public int getTrigger_chance() {
        return trigger_chance;
    }

    public int getTrigger_cooldown() {
        return trigger_cooldown;
    }

    public int getTrigger_limit() {
        return trigger_limit;
    }

    public boolean isAllSameSort() {
        return allSameSort;
    }

    public void setAllSameSort(boolean allSameSort) {
        this.allSameSort = allSameSort;
    }

    public void setBanner_double(int banner_double) {
        this.banner_double = banner_double;
    }

    public void setBanner_position(int banner_position) {
        this.banner_position = banner_position;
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

    public void setRefresh_time(int refresh_time) {
        this.refresh_time = refresh_time;
    }

    public void setShould_bigger(int should_bigger) {
        this.should_bigger = should_bigger;
    }

    public void setTrigger_chance(int trigger_chance) {
        this.trigger_chance = trigger_chance;
    }

    public void setTrigger_cooldown(int trigger_cooldown) {
        this.trigger_cooldown = trigger_cooldown;
    }

    public void setTrigger_limit(int trigger_limit) {
        this.trigger_limit = trigger_limit;
    }

    /**
     * Parses json a second time and collects the kept placements and their sort values in parallel
     * lists, so the equal-sort test sees only kept entries. With banner sort 2 and o_banner sort 1
     * both enabled, the result is [o_banner, banner].
     */
    private static void buildAdInfo(OvmPlanBannerBean bean, String json) throws JSONException {
        List<OvmAdInfo> infoList = new ArrayList<>();
        List<Integer> sortList = new ArrayList<>();

        JSONObject o = new JSONObject(json);
        String ad_id = o.optString("banner_id");
        int ad_sort = o.optInt("banner_sort");
        int ad_state = o.optInt("banner_state");
        // optInt gives 0 for a missing state key, so a placement without one is left out.
        if (ad_state == 1){
            if (StringUtil.notEmpty(ad_id)){
                infoList.add(new OvmAdInfo(OvmAdInfo.AdType.Banner_Normal, ad_state, ad_sort, ad_id));
                sortList.add(ad_sort);
            }
        }

        String ad_id1 = o.optString("o_banner_id");
        int ad_sort1 = o.optInt("o_banner_sort");
        int ad_state1 = o.optInt("o_banner_state");
        if (ad_state1 == 1){
            if (StringUtil.notEmpty(ad_id1)){
                infoList.add(new OvmAdInfo(OvmAdInfo.AdType.Banner_NativeExpress, ad_state1, ad_sort1, ad_id1));
                sortList.add(ad_sort1);
            }
        }

        String ad_id2 = o.optString("o_b_nt_id");
        int ad_sort2 = o.optInt("o_b_nt_sort");
        int ad_state2 = o.optInt("o_b_nt_state");
        if (ad_state2 == 1){
            if (StringUtil.notEmpty(ad_id2)){
                infoList.add(new OvmAdInfo(OvmAdInfo.AdType.Banner_NativeTemplate, ad_state2, ad_sort2, ad_id2));
                sortList.add(ad_sort2);
            }
        }

        // Equal sort values set allSameSort and leave read order; otherwise the entries are
        // sorted.
        if (NumUtil.isNumberSame(sortList)){
            bean.setAllSameSort(true);
        }else{
            Collections.sort(infoList, new Comparator<OvmAdInfo>() {
                @Override
                public int compare(OvmAdInfo o1, OvmAdInfo o2) {
                    // Ascending by sort, so an entry with sort 1 comes before one with sort 2.
                    // Collections.sort is stable, so entries with equal sorts keep read order.
                    return o1.getSort() - o2.getSort();
                }
            });
        }
        bean.setOvmAdInfoList(infoList);
    }

    /**
     * Null or empty json returns a bean with default values and a null placement list. A
     * JSONException from generateObj stops parsing before buildAdInfo runs, which also leaves the
     * list null.
     */
    public static OvmPlanBannerBean create(String json) {
        OvmPlanBannerBean b = new OvmPlanBannerBean();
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
        return "OvmPlanBannerBean{" +
                "fakeX=" + fakeX +
                ", trigger_chance=" + trigger_chance +
                ", trigger_limit=" + trigger_limit +
                ", plan_name='" + plan_name + '\'' +
                ", refresh_time=" + refresh_time +
                ", trigger_cooldown=" + trigger_cooldown +
                ", should_bigger=" + should_bigger +
                ", banner_double=" + banner_double +
                ", banner_position=" + banner_position +
                ", plan_state=" + plan_state +
                ", ovmAdInfoList=" + ovmAdInfoList +
                '}';
    }
}
