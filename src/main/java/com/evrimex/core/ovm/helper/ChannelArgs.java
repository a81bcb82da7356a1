package com.evrimex.core.ovm.helper;

import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;

import org.json.JSONObject;

/**
 * Reads one default placement id from the channel args; null when the settings or key are absent.
 */
public final class ChannelArgs {

    public static String get(String key) {
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null) {
            return null;
        }
        JSONObject channelArgs = properties.getChannelArgs();
        if (channelArgs == null || !channelArgs.has(key)) {
            return null;
        }
        return channelArgs.optString(key);
    }
}
