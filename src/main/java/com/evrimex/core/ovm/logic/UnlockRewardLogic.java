/*
 * Counts finished reward-ad views toward unlocking a game item. startUnlockRewardLogic plays a
 * reward ad with a fresh listener on each call. A close that follows a show calls countView, which
 * raises the stored count, clears it once the target is reached, and reports progress and the
 * unlock on the game activity's UI thread. init(activity) must run first, because every result is
 * posted through that activity.
 */
package com.evrimex.core.ovm.logic;

import android.app.Activity;

import com.evrimex.base.interf.listener.IUnlockRewardListener;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;

import java.lang.ref.WeakReference;

/**
 * 看激励视频解锁道具。每次激励广告展示并关闭后，道具 adID 的观看次数加一（加密存于 SpUtil，重启后仍在）；
 * 看够 unlockRewardType 次即解锁并删除记录。广告失败不计数。
 */
public final class UnlockRewardLogic {

    public static final class Single {
        private static final UnlockRewardLogic logic = new UnlockRewardLogic();

        private Single() {
        }
    }

    public static UnlockRewardLogic getInstance() {
        return Single.logic;
    }

    /**
     * 游戏 activity，回调切到它的 UI 线程上给游戏。
     */
    private WeakReference<Activity> mActivity;

    public void init(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void startUnlockRewardLogic(final String adID, final int unlockRewardType, final IUnlockRewardListener listener) {
        // 游戏主动拉起的广告，不是强制广告。
        OVMManager.get().setPlayForceAD(false);
        RewardAdStrategy.get().start(adID, new IOVMADListener() {
            // Per-call flag: a close with no earlier onAdShow reports nothing to the game.
            private boolean isShown;

            @Override
            public void onAdShow() {
                isShown = true;
            }

            @Override
            public void onAdClose() {
                // 只有展示过的广告关闭才算看了一次。
                if (isShown) {
                    countView(adID, unlockRewardType, listener);
                }
            }

            @Override
            public void onAdFail(final int code, final String msg) {
                ZyLog.showError("UnlockRewardLogic#onAdFail code:" + code + ";msg:" + msg);
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(code, msg);
                    }
                });
            }
        });
    }

    private void countView(final String adID, final int total, final IUnlockRewardListener listener) {
        // Example: a total of 3 with 1 stored gives times 2, which is saved and reported as 2/3;
        // the next view gives 3, removes the record, and reports 3/3 followed by onUnlock.
        final int times = SpUtil.checkGameItemUnlockTimes(adID) + 1;
        // A total of 1 or less unlocks on the first counted view.
        final boolean unlocked = times >= total;
        if (unlocked) {
            SpUtil.removeUnlockGameItem(adID);
        } else {
            SpUtil.gameItemUnlockTimes(adID, times);
        }
        ZyLog.showLog("UnlockRewardLogic " + adID + " " + times + "/" + total);
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(adID, times, total);
                // onProgress always comes before onUnlock, inside the same UI-thread task.
                if (unlocked) {
                    listener.onUnlock(adID);
                }
            }
        });
    }
}
