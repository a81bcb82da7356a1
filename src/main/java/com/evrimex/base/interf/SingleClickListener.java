/*
 * Drops any click that comes less than 1000 ms after the last accepted one, timed with
 * elapsedRealtime. Accepted clicks go to onSingleClick.
 */
package com.evrimex.base.interf;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次点击不足 1 秒的点击被丢弃。
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000L;
    /**
     * Starting at -1000 lets the first click pass even at time 0, since 0 - (-1000) = 1000, which
     * is not below the limit.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
