/*
 * Hands login and exit to VivoUnionSDK and turns each SDK callback into the matching app listener
 * call. The openId from a successful login is only logged, and the app listener is told of success
 * without it.
 */
package com.evrimex.dev.ads;

import android.app.Activity;

import com.evrimex.base.interf.normal.IExitListener;
import com.evrimex.base.interf.normal.ILoginListener;
import com.evrimex.base.proxy.AUser;
import com.evrimex.base.util.common.ZyLog;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * Vivo 渠道账号：登录与退出都交给 VivoUnionSDK。
 */
public final class VivoUser extends AUser {

    @Override
    public void login(Activity activity, final ILoginListener listener) {
        VivoUnionSDK.login(activity, new VivoUnionSDK.LoginCallback() {
            @Override
            public void onLoginSuccess(String openId) {
                ZyLog.showLog("VivoUser#login success openId:" + openId);
                listener.onLoginSuccess();
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // Code and message pass through unchanged, so callers see the SDK's own failure
                // codes.
                listener.onLoginFailed(code, msg);
            }
        });
    }

    @Override
    public void exit(Activity activity, final IExitListener listener) {
        VivoUnionSDK.exit(activity, new VivoUnionSDK.ExitCallback() {
            @Override
            public void onExitConfirm() {
                // Confirm and cancel map one to one, and no state is kept between calls.
                listener.onExitConfirm();
            }

            @Override
            public void onExitCancel() {
                listener.onExitCancel();
            }
        });
    }
}
