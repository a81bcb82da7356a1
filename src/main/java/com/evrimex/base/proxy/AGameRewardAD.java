package com.evrimex.base.proxy;

/**
 * 激励视频广告。
 */
public abstract class AGameRewardAD extends ABasicAD {

    /**
     * 是否有可用的广告
     */
    public abstract boolean isGameRewardAdReady();
}
