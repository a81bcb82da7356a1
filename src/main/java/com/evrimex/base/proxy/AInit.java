/*
 * Template for startup. applicationInit runs the shared steps in a fixed order and then calls the
 * channel's appInit, while gameActivityInit only forwards to gameInit. Preferences and the SDK
 * config are set up before the lifecycle observer is registered and the local IP lookup starts.
 * The channel's appInit runs last.
 */
package com.evrimex.base.proxy;

import android.app.Activity;
import android.app.Application;

import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.interf.normal.IInitListener;
import com.evrimex.base.util.common.AppLifecycleObserver;
import com.evrimex.base.util.data.CityUtil;
import com.evrimex.base.util.data.SpUtil;

/**
 * Init chain. The common steps run here, then hand on to the channel's appInit and gameInit.
 */
public abstract class AInit {

    public void applicationInit(Application app) {
        SpUtil.initSP(app);
        SdkConfig.get().load(app);
        app.registerActivityLifecycleCallbacks(new AppLifecycleObserver(app));
        CityUtil.getInstance().cacheLocalIpAddress();
        appInit(app);
    }

    public void gameActivityInit(Activity activity, IInitListener initListener) {
        gameInit(activity, initListener);
    }

    public abstract void appInit(Application application);

    public abstract void activityInit(Activity activity, IInitListener initListener);

    public abstract void gameInit(Activity activity, IInitListener initListener);
}
