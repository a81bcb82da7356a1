/*
 * Drives a repeating forced-ad loop on the main thread. init() asks the subclass for a plan name
 * and posts a delayed message; when it fires, the handler marks the play as forced and calls the
 * subclass's play() with a shared listener. That listener's close and fail callbacks post the same
 * message again after reShow, so each play schedules the next.
 */
package com.evrimex.core.ovm.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;

/**
 * 强制广告的公共循环：init 时找到强制策略则在 firstShow 后强制播放，此后每次关闭或失败后
 * reShow 再播。没有强制策略时什么也不安排。
 */
abstract class ForceAdLogic {
    private static final int EVENT_ID = 1001;
    private final long firstShow;
    private final long reShow;
    /**
     * Set by init() and read by every scheduled play; when no plan qualifies it stays null and
     * nothing is scheduled.
     */
    private String planName;

    ForceAdLogic(long firstShow, long reShow) {
        this.firstShow = firstShow;
        this.reShow = reShow;
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 多次 init 排下的消息合并为一次播放。
            removeMessages(msg.what);
            // 强制播放：关闭时不刷新冷却时间。
            OVMManager.get().setPlayForceAD(true);
            play(planName, mListener);
        }
    };

    private final IOVMADListener mListener = new IOVMADListener() {
        @Override
        public void onAdShow() {
            ZyLog.showLog("ForceAdLogic#onAdShow " + planName);
        }

        @Override
        public void onAdClose() {
            ZyLog.showLog("ForceAdLogic#onAdClose " + planName);
            handler.sendEmptyMessageDelayed(EVENT_ID, reShow);
        }

        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showError("ForceAdLogic#onAdFail " + planName + " code:" + code + ";msg:" + msg);
            handler.sendEmptyMessageDelayed(EVENT_ID, reShow);
        }
    };

    /**
     * 第一个开启且要求强制播放的策略名，没有时为 null。
     */
    abstract String findForcePlan();

    abstract void play(String planName, IOVMADListener listener);

    public void init() {
        planName = findForcePlan();
        if (planName == null) {
            ZyLog.showLog("no force plan: " + getClass().getName());
            return;
        }
        handler.sendEmptyMessageDelayed(EVENT_ID, firstShow);
    }
}
