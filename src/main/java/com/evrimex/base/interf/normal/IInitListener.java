/*
 * Single-method callback that signals a successful initialization.
 */
package com.evrimex.base.interf.normal;

/**
 * 初始化回调。
 */
public interface IInitListener {
    void onInitSuccess();
}
