/*
 * Reads string values from the application's manifest meta-data under two fixed keys: the
 * ad-config server domain and the game activity class name. Each call asks PackageManager again.
 * Missing values come back as null instead of throwing.
 */
package com.evrimex.base.util.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中的 meta-data 配置。
 */
public final class ManifestUtil {
    private static final String KEY_DOMAIN = "ovm_domain";
    private static final String KEY_GAME_ACTIVITY = "ovm_game_activity";

    /**
     * 广告配置服务器的域名。
     */
    public static String getDomain(Context context) {
        return getMetaData(context, KEY_DOMAIN);
    }

    /**
     * 游戏主 Activity 的类名。
     */
    public static String getGameActivity(Context context) {
        return getMetaData(context, KEY_GAME_ACTIVITY);
    }

    /**
     * Null when the key or the meta-data block is absent.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString also gives null when the key holds a non-string value, such as an
            // integer meta-data entry.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            ZyLog.showException("ManifestUtil#getMetaData " + key, e);
            return null;
        }
    }
}
