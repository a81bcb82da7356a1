/*
 * Reports an ad play's outcome: shown, closed, or failed with a code and message.
 */
package com.evrimex.core.ovm.interf;

/**
 * 广告展示结果回调。
 */
public interface IOVMADListener {
    void onAdShow();

    void onAdClose();

    void onAdFail(int code, String msg);
}
