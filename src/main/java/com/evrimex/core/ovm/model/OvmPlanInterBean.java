package com.evrimex.core.ovm.model;

import com.evrimex.base.util.common.NumUtil;
import com.evrimex.base.util.common.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial plan built from server JSON. Scalar fields are filled by ServerAdConfig.generateObj,
 * and entries by buildAdInfo.
 */
public class OvmPlanInterBean {

    //策略描述
    private String plan_name;
    //策略开关
    private int plan_state;
    //锁定疑似城市
    private int lock_city;
    //延迟展示时间 s
    private int delay_time;
    //插屏改为播放激励
    private int inter_to_reward;
    //热启动时播放
    private int inter_hot;
    //强制播放
    private int inter_force;
    //所有广告不同填充的选项
    private List<OvmAdInfo> ovmAdInfoList;
    //所有填充策略是如果是相同的标识
    private boolean allSameSort;

    public int getDelay_time() {
        return delay_time;
    }

    public int getInter_force() {
        return inter_force;
    }

    public int getInter_hot() {
        return inter_hot;
    }

    public int getInter_to_reward() {
        return inter_to_reward;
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

    public boolean isAllSameSort() {
        return allSameSort;
    }

    public void setAllSameSort(boolean allSameSort) {
        this.allSameSort = allSameSort;
    }

    public void setOvmAdInfoList(List<OvmAdInfo> ovmAdInfoList) {
        this.ovmAdInfoList = ovmAdInfoList;
    }

    /**
     * Adds the entry of one key group when its state is 1 and its id is non-empty.
     */
    private static void addAdInfo(JSONObject o, String prefix, OvmAdInfo.AdType type,
                                  List<OvmAdInfo> infoList, List<Integer> sortList) {
        String ad_id = o.optString(prefix + "_id");
        int ad_sort = o.optInt(prefix + "_sort");
        int ad_state = o.optInt(prefix + "_state");
        if (ad_state == 1 && StringUtil.notEmpty(ad_id)) {
            infoList.add(new OvmAdInfo(type, ad_state, ad_sort, ad_id));
            sortList.add(ad_sort);
        }
    }

    /**
     * Up to four entries, one per interstitial format, in this key order. Equal sort values mark
     * the plan for random order; otherwise the list is sorted ascending.
     */
    private static void buildAdInfo(OvmPlanInterBean bean, String json) throws JSONException {
        List<OvmAdInfo> infoList = new ArrayList<>();
        List<Integer> sortList = new ArrayList<>();

        JSONObject o = new JSONObject(json);
        addAdInfo(o, "inter", OvmAdInfo.AdType.Inter_Normal, infoList, sortList);
        addAdInfo(o, "full_inter", OvmAdInfo.AdType.Inter_Full, infoList, sortList);
        addAdInfo(o, "o_i_nt", OvmAdInfo.AdType.Inter_NativeTemplate, infoList, sortList);
        addAdInfo(o, "o_inter", OvmAdInfo.AdType.Inter_NativeExpress, infoList, sortList);

        if (NumUtil.isNumberSame(sortList)) {
            bean.setAllSameSort(true);
        } else {
            Collections.sort(infoList, new Comparator<OvmAdInfo>() {
                @Override
                public int compare(OvmAdInfo o1, OvmAdInfo o2) {
                    return o1.getSort() - o2.getSort();
                }
            });
        }
        bean.setOvmAdInfoList(infoList);
    }

    /**
     * Empty json returns a bean with default fields and a null entry list. A JSON error is
     * swallowed, so the bean may be only partly filled.
     */
    public static OvmPlanInterBean create(String json) {
        OvmPlanInterBean b = new OvmPlanInterBean();
        if (StringUtil.isEmpty(json)) {
            return b;
        }
        try {
            ServerAdConfig.generateObj(b, new JSONObject(json));
            buildAdInfo(b, json);
        } catch (JSONException e) {

        }
        return b;
    }

    @Override
    public String toString() {
        return "OvmPlanInterBean{" +
                "plan_name='" + plan_name + '\'' +
                ", plan_state=" + plan_state +
                ", inter_hot=" + inter_hot +
                ", inter_force=" + inter_force +
                ", ovmAdInfoList=" + ovmAdInfoList +
                '}';
    }
}
