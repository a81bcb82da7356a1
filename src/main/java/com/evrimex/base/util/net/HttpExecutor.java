/*
 * Sends HTTP GET and POST requests from a shared cached thread pool and hands each result to the
 * listener on the main thread. On a pool thread, a request opens the connection and applies
 * timeouts and headers. It writes a form body when one is given, then reads the success body or
 * the error stream. Every path ends in one posted callback: success, failure by status, or failure
 * by exception. A listener on the main thread runs only when the main looper processes that post.
 */
package com.evrimex.base.util.net;

import android.os.Handler;
import android.os.Looper;

import com.evrimex.base.data.Constants;
import com.evrimex.base.util.common.ZyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests with HttpURLConnection on a background pool and delivers the result on the
 * main looper. A 2xx status gives onSuccess with the body; any other status or an exception gives
 * onFailed.
 */
public final class HttpExecutor {
    /**
     * The 10 s limit applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 10_000;

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Holder class that creates the executor on the first call to executor().
     */
    public static final class SingleTon {
        private static final HttpExecutor executor = new HttpExecutor();

        private SingleTon() {
        }
    }

    public static HttpExecutor executor() {
        return SingleTon.executor;
    }

    /**
     * A null body makes execute skip the write step, so a GET sends no Content-Type of its own.
     */
    public void get(String url, Map<String, String> headers, IApiListener listener) {
        execute("GET", url, null, headers, listener);
    }

    public void post(String url, String body, Map<String, String> headers, IApiListener listener) {
        execute("POST", url, body, headers, listener);
    }

    private void execute(final String method, final String url, final String body,
                         final Map<String, String> headers, final IApiListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    // headers must not be null. A null map throws inside the try and is reported
                    // through onFailed with ERR_CODE.
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // The fixed Content-Type is set after the caller's headers, so it replaces any
                    // Content-Type the caller passed.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // getResponseCode sends the request if it has not gone yet and blocks until
                    // the status line arrives.
                    final int code = conn.getResponseCode();
                    // Only 200 to 299 count as success. For example, a 304 or 404 goes to onFailed
                    // with that status as the code.
                    if (code >= 200 && code < 300) {
                        deliverSuccess(listener, read(conn.getInputStream()));
                    } else {
                        InputStream err = conn.getErrorStream();
                        // When the response carries no error stream, the status message is used as
                        // the failure text.
                        deliverFailed(listener, code, err == null ? conn.getResponseMessage() : read(err));
                    }
                } catch (Exception e) {
                    // Any exception, including a timeout or a failed read, is logged and reported
                    // with ERR_CODE and the exception's text.
                    ZyLog.showException("HttpExecutor " + method + " " + url, e);
                    deliverFailed(listener, Constants.ERR_CODE, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        // disconnect runs on every path, after the result has already been posted.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Closes the given stream through try-with-resources and decodes all of its bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static void deliverSuccess(final IApiListener listener, final String data) {
        // Creates a new Handler on the main looper for each result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(data);
            }
        });
    }

    private static void deliverFailed(final IApiListener listener, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, msg);
            }
        });
    }
}
