/*
 * Offers sign-in and exit calls; a process-wide static flag, set only by onPrivacyAgreed and never
 * cleared, gates login, so onPrivacyAgreed must run before login for it to succeed, and its
 * Context argument goes unused.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Stand-in for the Vivo union (sign-in) SDK, written from this project's callers only. Login
 * answers asynchronously on the main looper: it fails when privacy consent was not passed or the
 * device has no connected network, else it succeeds with an account id made from ANDROID_ID.
 * Exit asks with a plain two-button dialog.
 */
public final class VivoUnionSDK {
    public static final int CODE_NO_PRIVACY = -1001;
    public static final int CODE_NO_NETWORK = -1002;

    private static boolean privacyAgreed;

    public interface LoginCallback {
        void onLoginSuccess(String openId);

        void onLoginFailed(int code, String msg);
    }

    public interface ExitCallback {
        void onExitConfirm();

        void onExitCancel();
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void login(final Activity activity, final LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (!privacyAgreed) {
                    callback.onLoginFailed(CODE_NO_PRIVACY, "privacy not agreed");
                } else if (info == null || !info.isConnected()) {
                    callback.onLoginFailed(CODE_NO_NETWORK, "network unavailable");
                } else {
                    callback.onLoginSuccess("vivo_" + Settings.Secure.getString(
                            activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        });
    }

    public static void exit(Activity activity, final ExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
