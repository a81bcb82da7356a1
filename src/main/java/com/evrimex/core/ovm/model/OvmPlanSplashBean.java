/*
 * Holds one splash-ad plan read from a JSON object. create first copies every top-level key that
 * matches a field name onto that field through ServerAdConfig.generateObj, then buildAdInfo turns
 * up to three splash slots (normal, native and a second normal) into OvmAdInfo entries. A slot is
 * kept only when its state is 1 and its id is non-empty. The kept list is ordered by sort value
 * unless all kept slots share one sort, in which case allSameSort is set and insertion order
 * stays.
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

public class OvmPlanSplashBean {
    /**
     * Filled by reflection when the JSON has a key spelled exactly like the field, so renaming a
     * field changes which key fills it.
     */
    private int fakeX;
    private int plan_state;
    private String plan_name;
    private int lock_city;
    private List<OvmAdInfo> ovmAdInfoList;
    private boolean allSameSort;//所有的sort都相同
    private String sec_splash_id;
    private int sec_splash_state;

    /**
     * Parses the same JSON again and fills list and listSort side by side, so listSort holds
     * exactly the sort values of the kept slots for the equality check below.
     */
    private static void buildAdInfo(OvmPlanSplashBean bean, String json) throws JSONException {
        List<OvmAdInfo> list = new ArrayList<>();
        List<Integer> listSort = new ArrayList<>();
        JSONObject root = new JSONObject(json);
        {
            String splash_id = root.optString("splash_id");
            int splash_sort = root.optInt("splash_sort");
            int splash_state = root.optInt("splash_state");
            // optString and optInt turn a missing key into an empty string or 0, so a slot without
            // a state of 1 is dropped.
            if (splash_state == 1 && StringUtil.notEmpty(splash_id)) {
                list.add(new OvmAdInfo(OvmAdInfo.AdType.Splash_Normal, splash_state, splash_sort, splash_id));
                listSort.add(splash_sort);
            }
        }
        {
            String o_splash_id = root.optString("o_splash_id");
            int o_splash_sort = root.optInt("o_splash_sort");
            int o_splash_state = root.optInt("o_splash_state");
            if (o_splash_state == 1 && StringUtil.notEmpty(o_splash_id)) {
                listSort.add(o_splash_sort);
                list.add(new OvmAdInfo(OvmAdInfo.AdType.Splash_Native, o_splash_state, o_splash_sort, o_splash_id));
            }
        }
        {
            // Third slot: enabled by sec_splash_state with id sec_splash_id, added as
            // Splash_Normal and given the value read from splash_sort.
            String sec_splash_id = root.optString("sec_splash_id");
            int splash_sort = root.optInt("splash_sort");
            int splash_state = root.optInt("sec_splash_state");
            if (splash_state == 1 && StringUtil.notEmpty(sec_splash_id)) {
                listSort.add(splash_sort);
                list.add(new OvmAdInfo(OvmAdInfo.AdType.Splash_Normal, splash_state, splash_sort, sec_splash_id));
            }
        }
        // Example: kept sorts [2, 2] leave the list in insertion order with allSameSort true; a
        // normal slot with sort 3 and a native slot with sort 1 are sorted to native first, then
        // normal.
        if (NumUtil.isNumberSame(listSort)) {
            bean.allSameSort = true;
        } else {
            Collections.sort(list, new Comparator<OvmAdInfo>() {
                @Override
                public int compare(OvmAdInfo o1, OvmAdInfo o2) {
                    // Ascending by sort value.
                    return o1.getSort() - o2.getSort();
                }
            });
        }
        bean.setOvmAdInfoList(list);
    }

    /**
     * Always returns a new bean; empty input gives default fields and a null ad list.
     */
    public static OvmPlanSplashBean create(String json) {
        OvmPlanSplashBean bean = new OvmPlanSplashBean();
        if (StringUtil.isEmpty(json)) {
            return bean;
        }
        // A JSONException from the first parse skips buildAdInfo, leaving the list null.
        try {
            ServerAdConfig.generateObj(bean, new JSONObject(json));
            buildAdInfo(bean, json);
        } catch (JSONException e) {

        }
        return bean;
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

    public String getSec_splash_id() {
        return sec_splash_id;
    }

    public int getSec_splash_state() {
        return sec_splash_state;
    }

    public boolean isAllSameSort() {
        return allSameSort;
    }

    public void setAllSameSort(boolean allSameSort) {
        this.allSameSort = allSameSort;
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

    public void setSec_splash_id(String sec_splash_id) {
        this.sec_splash_id = sec_splash_id;
    }

    public void setSec_splash_state(int sec_splash_state) {
        this.sec_splash_state = sec_splash_state;
    }

    @Override
    public String toString() {
        return "OvmPlanSplashBean{" +
                "fakeX=" + fakeX +
                ", plan_state=" + plan_state +
                ", plan_name='" + plan_name + '\'' +
                ", lock_city=" + lock_city +
                ", ovmAdInfoList=" + ovmAdInfoList +
                ", allSameSort=" + allSameSort +
                ", sec_splash_id='" + sec_splash_id + '\'' +
                ", sec_splash_state=" + sec_splash_state +
                '}';
    }
}
