package com.evrimex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad-config server named by the manifest's ovm_domain: plain HTTP on 127.0.0.1.
 * GET /patch_cp_ovm/?p=package answers the plans stored for that package in the data file (a JSON
 * object keyed by package name), 404 for a package it has no plans for.
 * Run: see README.
 */
public final class AdConfigServer {
    public static final int PORT = 18080;

    private final HttpServer server;

    private AdConfigServer(int port, Path dataFile) throws IOException, JSONException {
        JSONObject plans = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/patch_cp_ovm/", exchange -> {
            JSONObject plan = plans.optJSONObject(String.valueOf(param(exchange.getRequestURI().getRawQuery(), "p")));
            if (plan == null) {
                reply(exchange, 404, "{\"message\":\"no plans for this package\"}");
            } else {
                reply(exchange, 200, plan.toString());
            }
        });
        server.start();
    }

    public static AdConfigServer start(int port, Path dataFile) throws IOException, JSONException {
        return new AdConfigServer(port, dataFile);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's thread keeps the JVM running until it is killed. */
    public static void main(String[] args) throws IOException, JSONException {
        start(PORT, Paths.get(System.getProperty("stub.data.dir", "stubs/data"), "ovm_plans.json"));
    }
}
