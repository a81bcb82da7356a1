package com.evrimex.base.proxy;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base of every ad kept in AProxyCollection: it keeps the game activity and loads on init.
 */
public abstract class ABasicAD {

    protected WeakReference<Activity> wGameActivity;

    public void init(Activity activity) {
        wGameActivity = new WeakReference<>(activity);
        load();
    }

    /**
     * 加载广告；正在加载或已加载时再次调用不做任何事。
     */
    public abstract void load();

    public abstract void onDestroy();
}
