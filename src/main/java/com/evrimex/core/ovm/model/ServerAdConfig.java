/*
 * Keeps the process-wide ad plan configuration as four lists (interstitial, splash, banner and
 * reward plans) on one singleton. request sends a GET to the app's domain with the package name,
 * and both callbacks end in create. create either parses the body into new lists or resets all
 * four to empty. Each generate*List method builds a fresh list from its array and installs it
 * through the setter instead of editing the current one. generateObj is a reflective helper that
 * OvmPlanSplashBean.create also calls.
 */
package com.evrimex.core.ovm.model;

import android.content.Context;

import com.evrimex.base.util.common.ManifestUtil;
import com.evrimex.base.util.common.StringUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.util.net.ApiRequest;
import com.evrimex.base.util.net.IApiListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerAdConfig {
    /**
     * Holder class: config is built when SingleTon is first touched through getConfig, and class
     * initialization makes that happen once.
     */
    public static final class SingleTon {
        private static final ServerAdConfig config = new ServerAdConfig();

        private SingleTon() {
        }
    }

    /**
     * Start as empty lists so the getters return non-null lists before any response has been
     * handled.
     */
    private List<OvmPlanInterBean> OvmPlanInter = new ArrayList<>();
    private List<OvmPlanSplashBean> OvmPlanSplash = new ArrayList<>();
    private List<OvmPlanBannerBean> OvmPlanBanner = new ArrayList<>();
    private List<OvmPlanRewardBean> OvmPlanReward = new ArrayList<>();

    /**
     * A null or empty body resets all four lists to empty.
     */
    private static void create(String serverJson) {
        if (StringUtil.isEmpty(serverJson)) {
            defaultData();
            return;
        }
        // Every '=' in the body becomes ':' before parsing, including any inside values, so text
        // such as {OvmPlanInter=[...]} reads as JSON.
        String json = serverJson.replace("=", ":");
        try {
            JSONObject root = new JSONObject(json);
            // optJSONArray yields null for a missing or non-array key, and each generate method
            // turns null into an empty list.
            JSONArray arrInter = root.optJSONArray("OvmPlanInter");
            JSONArray arrSplash = root.optJSONArray("OvmPlanSplash");
            JSONArray arrBanner = root.optJSONArray("OvmPlanBanner");
            JSONArray arrReward = root.optJSONArray("OvmPlanReward");
            generateInterList(arrInter);
            generateBannerList(arrBanner);
            generateRewardList(arrReward);
            generateSplashList(arrSplash);
        } catch (JSONException e) {
            ZyLog.showException("server json exception:", e);
            defaultData();
        }
    }

    /**
     * Installs new empty lists rather than clearing the current ones, so a list a caller already
     * holds is not changed.
     */
    private static void defaultData() {
        ServerAdConfig config = getConfig();
        config.setOvmPlanInter(new ArrayList<>());
        config.setOvmPlanBanner(new ArrayList<>());
        config.setOvmPlanReward(new ArrayList<>());
        config.setOvmPlanSplash(new ArrayList<>());
    }

    /**
     * Same shape as the other three generate methods: each array element's JSON text goes to the
     * bean's create, in array order.
     */
    private static void generateBannerList(JSONArray arrBanner) {
        ServerAdConfig config = getConfig();
        List<OvmPlanBannerBean> list = new ArrayList<>();
        if (arrBanner == null || arrBanner.length() == 0) {
            config.setOvmPlanBanner(list);
        } else {
            for (int i = 0; i < arrBanner.length(); i++) {
                list.add(OvmPlanBannerBean.create(arrBanner.optJSONObject(i).toString()));
            }
            config.setOvmPlanBanner(list);
        }
    }

    private static void generateInterList(JSONArray arrInter) {
        ServerAdConfig config = getConfig();
        List<OvmPlanInterBean> list = new ArrayList<>();
        if (arrInter == null || arrInter.length() == 0) {
            config.setOvmPlanInter(list);
        } else {
            for (int i = 0; i < arrInter.length(); i++) {
                list.add(OvmPlanInterBean.create(arrInter.optJSONObject(i).toString()));
            }
            config.setOvmPlanInter(list);
        }
    }

    /**
     * Copies values from object onto those fields of obj whose names equal a JSON key.
     * getDeclaredFields sees only fields declared on obj's own class, not inherited ones. Values
     * go in as org.json returned them, and reflection unboxes them for primitive fields.
     */
    public static <T> void generateObj(T obj, JSONObject object) {
        //bean 对应属性
        try {
            Class<?> cls = obj.getClass();
            //获取当前bean的属性集合
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if (object.has(name)) {
                    // Needed before set because the bean fields are private.
                    field.setAccessible(true);
                    field.set(obj, object.opt(name));
                }
            }
        } catch (IllegalAccessException e) {
            ZyLog.showException("ServerAdConfig#create", e);
        }
    }

    private static void generateRewardList(JSONArray arrReward) {
        ServerAdConfig config = getConfig();
        List<OvmPlanRewardBean> list = new ArrayList<>();
        if (arrReward == null || arrReward.length() == 0) {
            config.setOvmPlanReward(list);
        } else {
            for (int i = 0; i < arrReward.length(); i++) {
                list.add(OvmPlanRewardBean.create(arrReward.optJSONObject(i).toString()));
            }
            config.setOvmPlanReward(list);
        }
    }

    private static void generateSplashList(JSONArray arrSplash) {
        ServerAdConfig config = getConfig();
        List<OvmPlanSplashBean> list = new ArrayList<>();
        if (arrSplash == null || arrSplash.length() == 0) {
            config.setOvmPlanSplash(list);
        } else {
            for (int i = 0; i < arrSplash.length(); i++) {
                list.add(OvmPlanSplashBean.create(arrSplash.optJSONObject(i).toString()));
            }
            config.setOvmPlanSplash(list);
        }
    }

    public static ServerAdConfig getConfig() {
        return SingleTon.config;
    }

    /**
     * Returns at once; the lists are replaced later, inside the listener callbacks.
     */
    public static void request(Context context) {
        ApiRequest.Builder builder = new ApiRequest.Builder("patch_cp_ovm/");
        builder.addBaseURL(ManifestUtil.getDomain(context));
        builder.addParam("p", context.getPackageName());
        builder.build().executeGet(new IApiListener() {
            @Override
            public void onFailed(int code, String msg) {
                // A failed request also replaces any earlier configuration with empty lists.
                ServerAdConfig.create(null);
                ZyLog.showError("获取服务器广告配置失败" + " code=" + code + ";msg=" + msg);
            }

            @Override
            public void onSuccess(String data) {
                // create handles JSONException itself, so this catch covers other exceptions
                // thrown while parsing and resets the lists.
                try {
                    ServerAdConfig.create(data);
                    ZyLog.showInfoLogDebug("data: " + data);
                } catch (Exception e) {
                    ZyLog.showException("获取服务器广告配置失败" + " JSONException", e);
                    ServerAdConfig.create(null);
                }
            }
        });

    }

    public List<OvmPlanBannerBean> getOvmPlanBanner() {
        return OvmPlanBanner;
    }

    public List<OvmPlanInterBean> getOvmPlanInter() {
        return OvmPlanInter;
    }

    public List<OvmPlanRewardBean> getOvmPlanReward() {
        return OvmPlanReward;
    }

    public List<OvmPlanSplashBean> getOvmPlanSplash() {
        return OvmPlanSplash;
    }

    public void setOvmPlanBanner(List<OvmPlanBannerBean> ovmPlanBanner) {
        OvmPlanBanner = ovmPlanBanner;
    }

    public void setOvmPlanInter(List<OvmPlanInterBean> ovmPlanInter) {
        OvmPlanInter = ovmPlanInter;
    }

    public void setOvmPlanReward(List<OvmPlanRewardBean> ovmPlanReward) {
        OvmPlanReward = ovmPlanReward;
    }

    public void setOvmPlanSplash(List<OvmPlanSplashBean> ovmPlanSplash) {
        OvmPlanSplash = ovmPlanSplash;
    }
}
