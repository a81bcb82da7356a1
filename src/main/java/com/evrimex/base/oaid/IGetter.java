/*
 * Receives the OAID lookup outcome: the identifier, or an error.
 */
package com.evrimex.base.oaid;

/**
 * OAID 获取结果回调。
 */
public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
