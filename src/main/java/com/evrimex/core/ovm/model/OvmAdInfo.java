/*
 * One placement entry in an ad plan: ad type, on/off state, sort key and placement ID, all held as
 * mutable fields. The reward strategy skips entries with state 0, and both strategies only count a
 * fallback match with state 1. The banner plan orders its entries by sort.
 */
package com.evrimex.core.ovm.model;

/**
 * Splash_Native 开屏原生
 * Banner_Normal 普通
 * Banner_NativeExpress 原生信息流
 * Banner_NativeTemplate 原生模板
 * Inter_Normal 插屏 传统
 * Inter_Full 插全屏
 * Inter_NativeTemplate 插屏模板
 * Inter_NativeExpress 插屏内置模板
 * Reward 激励
 */
public class OvmAdInfo {

    /**
     * The plan beans here create Banner_Normal, Banner_NativeExpress, Banner_NativeTemplate and
     * Reward entries.
     */
    public enum AdType{
        Splash_Normal, Splash_Native, Banner_Normal, Banner_NativeExpress,Banner_NativeTemplate,Inter_Normal,Inter_Full,Inter_NativeTemplate,Inter_NativeExpress,Reward
    }

    //所属类型
    private AdType type;
    //广告状态
    private int state;
    //排序
    private int sort;
    //广告ID
    private String placementId;

    public OvmAdInfo(AdType type, int state, int sort, String placementId) {
        this.type = type;
        this.state = state;
        this.sort = sort;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getSort() {
        return sort;
    }

    public int getState() {
        return state;
    }

    public AdType getType() {
        return type;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OvmAdInfo{" +
                "type=" + type +
                ", state=" + state +
                ", sort=" + sort +
                ", placementId='" + placementId + '\'' +
                '}';
    }
}
