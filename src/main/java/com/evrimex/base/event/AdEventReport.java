/*
 * Reports ad and game events to a backend as an AES-encrypted GET request, built in request and
 * sent through one shared instance. When the consent flag in SpUtil is set, request first
 * refreshes the device fields (OAID, Android ID, model, OS version, language, network type,
 * emulator flag). It then sends them with the package name, event, eCPM and game time. The fields
 * live on the singleton, so values from an earlier consented call are sent again when consent is
 * absent; before any consented call they are empty strings and false.
 */
package com.evrimex.base.event;

import android.content.Context;
import android.os.Build;

import com.evrimex.base.oaid.DeviceID;
import com.evrimex.base.oaid.IGetter;
import com.evrimex.base.util.common.ManifestUtil;
import com.evrimex.base.util.common.SimulatorUtils;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.base.util.net.ApiRequest;
import com.evrimex.base.util.net.IApiListener;

/**
 * 事件上报
 */
public class AdEventReport {

    /**
     * Set only from the cached value (see getOaid), so it can be empty even after consent.
     */
    private String deviceidentifier_oaid = "";
    private String android_id = "";
    private String model = "";
    private String systemVersion = "";
    private String systemLanguage = "";
    private String netWorkType = "";
    private boolean isSimulator;

    /**
     * Holder class: the instance is created once, the first time get() touches Single, because
     * Java initializes a class only once.
     */
    public static final class Single {
        private static final AdEventReport instance = new AdEventReport();

        private Single() {
        }
    }

    public static AdEventReport get() {
        return Single.instance;
    }

    // No-op: nothing is reported from here.
    public void eventReportRequest(Context context, String event, String ecpm) {
    }

    // No-op: nothing is reported from here.
    public void eventReportGameTime(Context context, String event, String gametime) {
    }

    /**
     * Reads the cached OAID. If it is empty, this starts an asynchronous lookup whose result is
     * written only to the cache, so the field stays empty for the current request and is read on a
     * later call.
     */
    private void getOaid(Context context) {
        deviceidentifier_oaid = SpUtil.getOaid("oaid");
        if (StringUtil.isEmpty(deviceidentifier_oaid)) {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    SpUtil.putOaid("oaid", result);
                    ZyLog.showInfoLogDebug("result oaid:" + result);
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    ZyLog.showError("onOAIDGetError" + error.getMessage());
                }
            });
        }
    }

    private void request(Context context, String event, String ecpm, String gametime) {
        // Device data is collected only after consent; otherwise whatever values the fields
        // already hold are sent.
        if (SpUtil.checkAgree()) {
            getOaid(context);
            android_id = DeviceID.getAndroidID(context);

            model = Build.MODEL;
            systemVersion = Build.VERSION.RELEASE;
            systemLanguage = context.getResources().getConfiguration().locale.getLanguage();
            netWorkType = SimulatorUtils.getConnectedStringType(context);
            isSimulator = SimulatorUtils.isSimulator(context);
        }
        ApiRequest.Builder builder = new ApiRequest.Builder("patch_cp_ovm/");
        builder.addBaseURL(ManifestUtil.getDomain(context));
        builder.addParam("packageName", context.getPackageName());
        builder.addParam("oaid", deviceidentifier_oaid);
        builder.addParam("android_id", android_id);
        builder.addParam("model", model);
        builder.addParam("systemversion", systemVersion);
        builder.addParam("systemlanguage", systemLanguage);
        builder.addParam("networktype", netWorkType);
        builder.addParam("isSimulator", isSimulator);
        // Root and channel are fixed values, not detected from the device.
        builder.addParam("root", Boolean.FALSE);
        builder.addParam("channel", "oppo");
        builder.addParam("event", event);
        builder.addParam("ecpm", ecpm);
        builder.addParam("gametime", gametime);
        // Results are only logged, and failures are not retried.
        builder.build().executeGetAes(new IApiListener() {
            @Override
            public void onSuccess(String data) {
                ZyLog.showInfoLogDebug("事件上报 onSuccess data=" + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                ZyLog.showError("事件上报 onFailed code=" + code + ";msg=" + msg);
            }
        });
    }
}
