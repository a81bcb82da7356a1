/*
 * Video ad base that adds a readiness check to the ABasicAD lifecycle.
 */
package com.evrimex.base.proxy;

/**
 * 视频广告。
 */
public abstract class AGameVideoAD extends ABasicAD {

    public abstract boolean isGameAdReady();
}
