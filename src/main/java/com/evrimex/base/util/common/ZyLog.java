/*
 * Logging facade under the tag "zyLog". Only showErrorLog and showLogInfo write to the Android
 * log, at error and info level, and only for non-empty messages. showError, showInfoLogDebug and
 * showLog just evaluate StringUtil.notEmpty and emit nothing. The tag overloads join tag and
 * message with a space.
 */
package com.evrimex.base.util.common;

import android.util.Log;

public final class ZyLog {
    private static final String LOG_TYPE = "zyLog";

    private static final boolean isOpenLog = false;

    public static void showError(String error) {
        StringUtil.notEmpty(error);
    }

    public static void showErrorLog(String errorMsg) {
        if (StringUtil.notEmpty(errorMsg)) {
            Log.e(LOG_TYPE, errorMsg);
        }
    }

    public static void showException(String msg, Exception e) {
        // A null exception produces no call at all.
        if (e != null)
            showError(msg + " " + e);
    }

    public static void showInfoLogDebug(String infoMsg) {
        StringUtil.notEmpty(infoMsg);
    }

    public static void showLog(String message) {
        StringUtil.notEmpty(message);
    }

    public static void showLogInfo(String message) {
        if (StringUtil.notEmpty(message)) {
            Log.i(LOG_TYPE, message);
        }
    }

    public static void showLog(String tag, String message) {
        showLog(tag + " " + message);
    }

    public static void showLogInfo(String tag, String message) {
        showLogInfo(tag + " " + message);
    }
}
