/*
 * Receives an HTTP result: the response text, or a code and message.
 */
package com.evrimex.base.util.net;

/**
 * HTTP 请求结果回调，在主线程回调。
 */
public interface IApiListener {
    void onSuccess(String data);

    void onFailed(int code, String msg);
}
