/*
 * Singleton that passes activity pause, activity resume and custom events straight to
 * MobclickAgent. It keeps no state of its own.
 */
package com.evrimex.base.data;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计 SDK 封装：页面暂停/恢复与自定义事件交给统计 SDK。
 */
public final class UMengSDK {

    /**
     * Created on the first access to SingleTon, which sdk() makes.
     */
    public static final class SingleTon {
        private static final UMengSDK sdk = new UMengSDK();

        private SingleTon() {
        }
    }

    public static UMengSDK sdk() {
        return SingleTon.sdk;
    }

    public void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * 上传自定义事件
     *
     * @param eventId      埋点ID
     * @param customParams 事件参数
     */
    public void customEvent(Context context, String eventId, Map<String, Object> customParams) {
        // The parameter map is passed through as given.
        MobclickAgent.onEventObject(context, eventId, customParams);
    }
}
