/*
 * Static helpers that read process, foreground and network state from system services. Each call
 * queries Android afresh and keeps nothing.
 */
package com.evrimex.base.util.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 应用状态工具：时间、进程名、前台与网络判断。
 */
public final class AppUtil {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 当前进程名；主进程时等于包名。找不到时返回 ""。
     */
    public static String getCurrentProcessName(Context context) {
        // From API 28 the name comes straight from Application.getProcessName. Older versions scan
        // the running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case, like a pid with no match, falls
        // through to "".
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * 应用进程是否处于前台。
     */
    public static boolean isRunningForeground(Activity activity) {
        // Looks up the process named like the package and reports foreground only for
        // IMPORTANCE_FOREGROUND, so any other importance gives false.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The first process with that name decides the answer. No match, or a null list, gives
            // false.
            if (info.processName.equals(activity.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 当前活动网络是否已连接。
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
