/*
 * Lets a channel create banner, native banner and self-refreshing native ad instances by placement
 * id.
 */
package com.evrimex.core.ovm.interf;

/**
 * 渠道按 banner 类型注册广告实例，以及自刷新原生广告实例。
 */
public interface IBannerInstance {
    void addBannerNormalInstance(String posId);

    void addBannerNativeInstance(String posId);

    void addNativeRefreshInstance(String posId);
}
