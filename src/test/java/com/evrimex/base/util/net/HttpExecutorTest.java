/*
 * Runs ApiRequest against a local HttpServer to check GET and POST encoding, error statuses,
 * connection failure, and that both listener callbacks arrive on the main looper. For each
 * request, the first result is collected into results and awaited by idling the main looper.
 */
package com.evrimex.base.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evrimex.TestSupport;
import com.evrimex.base.data.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
    private HttpServer server;
    private String base;
    /**
     * Cleared before each request. The listener appends one line per callback.
     */
    private final List<String> results = new ArrayList<>();

    private final IApiListener listener = new IApiListener() {
        @Override
        public void onSuccess(String data) {
            // Fails the test if a callback is delivered on any thread other than the main
            // looper's.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            results.add("ok " + data);
        }

        @Override
        public void onFailed(int code, String msg) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            results.add("failed " + code + " " + msg);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the method, raw query and body separated by spaces. A GET with param a set to "x
        // y" comes back as "GET a=x+y " with an empty body, and a POST as "POST null a=x+y" with
        // the params in the body.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        // Always answers status 500 with body boom, to drive the failure path.
        server.createContext("/broken", exchange -> {
            byte[] out = "boom".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String run(ApiRequest.Builder builder, boolean post) throws InterruptedException {
        results.clear();
        if (post) {
            builder.build().executePost(listener);
        } else {
            builder.build().executeGet(listener);
        }
        // Idles the main looper until a callback has added its line, failing after 10 seconds.
        TestSupport.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void getAndPostDeliverSuccessAndFailureOnTheMainLooper() throws Exception {
        assertEquals("ok GET a=x+y ",
                run(new ApiRequest.Builder("echo").addBaseURL(base).addParam("a", "x y"), false));
        assertEquals("ok POST null a=x+y",
                run(new ApiRequest.Builder("echo").addBaseURL(base).addParam("a", "x y"), true));
        // A 500 status reaches onFailed with the status code as code and the response body as
        // message, for both GET and POST.
        assertEquals("failed 500 boom", run(new ApiRequest.Builder("broken").addBaseURL(base), false));
        assertEquals("failed 500 boom", run(new ApiRequest.Builder("broken").addBaseURL(base), true));
        // With the server stopped, the connection is refused. The result then carries
        // Constants.ERR_CODE and the exception text.
        server.stop(0);
        assertTrue(run(new ApiRequest.Builder("echo").addBaseURL(base), false)
                .startsWith("failed " + Constants.ERR_CODE + " java.net.ConnectException"));
    }
}
