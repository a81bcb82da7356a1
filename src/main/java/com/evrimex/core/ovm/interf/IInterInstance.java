/*
 * Lets a channel create one interstitial instance per placement id, with one method per
 * interstitial format.
 */
package com.evrimex.core.ovm.interf;

/**
 * 渠道按插屏类型注册广告实例。
 */
public interface IInterInstance {
    void addInterNormalInstance(String posId);

    void addInterFullInstance(String posId);

    void addInterNativeTemplateInstance(String posId);

    void addInterNativeExpressInstance(String posId);
}
