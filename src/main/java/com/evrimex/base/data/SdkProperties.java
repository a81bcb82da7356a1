/*
 * Keeps only the root's channel_args object, which is null when that key is absent or does not
 * hold an object.
 */
package com.evrimex.base.data;

import org.json.JSONObject;

/**
 * 渠道配置：channel_args 中是各类型的默认广告位 (pos_splash, pos_banner, pos_inter, pos_reward,
 * pos_refresh)。
 */
public final class SdkProperties {
    private final JSONObject channelArgs;

    public SdkProperties(JSONObject root) {
        this.channelArgs = root.optJSONObject("channel_args");
    }

    public JSONObject getChannelArgs() {
        return channelArgs;
    }
}
