package com.evrimex.stub.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the region lookup https://api.bilibili.com/x/web-interface/zone that
 * CityUtil.getPlayerCity calls (the hosts file of -Djdk.net.hosts.file points that name here).
 * HTTPS on 127.0.0.1:443 with the key of the PKCS12 store -Dstub.tls.store / -Dstub.tls.password.
 * Answers the caller's address with the fields of its row in the table (address -> {country,
 * province, city}), or a non-zero code for an address the table lacks.
 * Run: see README.
 */
public final class RegionServer {
    public static final int PORT = 443;

    private final HttpsServer server;

    private RegionServer(Path table) throws IOException, GeneralSecurityException, JSONException {
        JSONObject regions = new JSONObject(Files.readString(table, StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/x/web-interface/zone", exchange -> {
            String addr = exchange.getRemoteAddress().getAddress().getHostAddress();
            JSONObject row = regions.optJSONObject(addr);
            try {
                JSONObject answer = row == null
                        ? new JSONObject().put("code", -404).put("message", "no region for " + addr)
                        : new JSONObject().put("code", 0).put("data", new JSONObject(row.toString()).put("addr", addr));
                AdConfigServer.reply(exchange, 200, answer.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    public static RegionServer start(Path table) throws IOException, GeneralSecurityException, JSONException {
        return new RegionServer(table);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("stub.tls.password").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.store"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's thread keeps the JVM running until it is killed. */
    public static void main(String[] args) throws IOException, GeneralSecurityException, JSONException {
        start(Paths.get(System.getProperty("stub.data.dir", "stubs/data"), "regions.json"));
    }
}
