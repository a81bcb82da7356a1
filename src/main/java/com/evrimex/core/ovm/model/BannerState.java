/*
 * Tracks one placement of the dual banner: its id and a state code that starts at, and resets to,
 * WAITING.
 */
package com.evrimex.core.ovm.model;

/**
 * 双 banner 中一个广告位的状态：-2134569 显示，-2134568 关闭，-2134567 失败，-2134566 等待回调。
 */
public class BannerState {
    public static final int WAITING = -2134566;

    public int state;
    public String placementId;

    public BannerState(String placementId) {
        this.placementId = placementId;
        reset();
    }

    public void reset() {
        state = WAITING;
    }
}
