/*
 * Process-wide holder of the channel settings. load parses the asset file and wraps the result in
 * SdkProperties, which properties then returns. A failed read or parse is logged and leaves the
 * earlier value in place, so a failure after an earlier success keeps the old properties.
 */
package com.evrimex.base.data;

import android.content.Context;

import com.evrimex.base.util.common.ZyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the channel settings read from assets/zy_sdk_config.json at application init. properties()
 * stays null until then, or when the file is missing or not JSON.
 */
public final class SdkConfig {
    private static final String CONFIG_FILE = "zy_sdk_config.json";

    private SdkProperties properties;

    /**
     * Holder idiom: the JVM creates the instance on the first access to Single, which get makes.
     */
    public static final class Single {
        private static final SdkConfig config = new SdkConfig();

        private Single() {
        }
    }

    public static SdkConfig get() {
        return Single.config;
    }

    public SdkProperties properties() {
        return properties;
    }

    /**
     * Reads the whole stream in 1 KB chunks before parsing, because JSONObject needs the complete
     * text.
     */
    public void load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // properties is assigned only after parsing succeeds.
            properties = new SdkProperties(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        } catch (IOException | JSONException e) {
            ZyLog.showException("SdkConfig#load " + CONFIG_FILE, e);
        }
    }
}
