/*
 * Lets a channel create a reward ad instance for a placement id.
 */
package com.evrimex.core.ovm.interf;

/**
 * 渠道注册激励广告实例。
 */
public interface IRewardInstance {
    void addRewardInstance(String posId);
}
