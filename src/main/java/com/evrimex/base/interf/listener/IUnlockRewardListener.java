package com.evrimex.base.interf.listener;

/**
 * 看激励视频解锁道具的回调。
 */
public interface IUnlockRewardListener {
    /**
     * 看完一次激励视频：道具 adID 已看 times 次，共需 total 次。
     */
    void onProgress(String adID, int times, int total);

    /**
     * 看够次数，道具 adID 已解锁。
     */
    void onUnlock(String adID);

    /**
     * 广告播放失败，本次不计数。
     */
    void onFail(int code, String msg);
}
