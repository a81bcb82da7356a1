package com.evrimex.base.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识：Android ID 与 OAID。
 */
public final class DeviceID {

    /**
     * OAID comes from a phone maker's identifier service. This build binds none, so the getter
     * always hears that the service is missing.
     */
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID service not available on this device"));
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
