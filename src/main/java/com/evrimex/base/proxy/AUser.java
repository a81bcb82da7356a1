/*
 * Channel account contract: login and exit both take the current activity and report through a
 * listener, not a return value.
 */
package com.evrimex.base.proxy;

import android.app.Activity;

import com.evrimex.base.interf.normal.IExitListener;
import com.evrimex.base.interf.normal.ILoginListener;

/**
 * 渠道账号：登录与退出。
 */
public abstract class AUser {

    public abstract void login(Activity activity, ILoginListener listener);

    public abstract void exit(Activity activity, IExitListener listener);
}
