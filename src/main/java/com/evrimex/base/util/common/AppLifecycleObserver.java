/*
 * Counts started activities, excluding the one whose local class name matches ZY_ACTIVITY, and
 * turns changes in that count into background and foreground broadcasts. The created and resumed
 * callbacks record the current activity both here and in AdActivity. When the count reaches zero,
 * post reports play time, broadcasts background, and relaunches the game activity if AdActivity's
 * click flag is set. The first move to foreground is swallowed, and later ones store the login
 * time that gameTime reads on the next background.
 */
package com.evrimex.base.util.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrimex.base.event.AdEventReport;
import com.evrimex.base.util.data.SpUtil;

public final class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private static final String ZY_ACTIVITY = "com.evrimex.dev.ZyActivity";
    /**
     * Number of started activities that are not excluded. onActivityStopped clamps it at zero, so
     * an unmatched stop cannot make it negative.
     */
    private int mFrontActivityCount = 0;
    private Context context;
    /**
     * Set once the foreground step for the current foreground stretch has run. It is reset on each
     * background, so the next start sends again.
     */
    private boolean mSend = false;
    private boolean mIsFirstSend = true;
    private Activity mActivity;

    public AppLifecycleObserver(Context context) {
        // Keeps the application context so broadcasts do not depend on an activity that may be
        // finished.
        this.context = context.getApplicationContext();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        AdActivity.get().setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!ZY_ACTIVITY.equals(activity.getLocalClassName())) {
            mFrontActivityCount++;
            post();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
        AdActivity.get().setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!ZY_ACTIVITY.equals(activity.getLocalClassName())) {
            mFrontActivityCount--;
            if (mFrontActivityCount < 0) {
                mFrontActivityCount = 0;
            }
            post();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * Runs only from post when the count is zero, using mActivity, the last created or resumed
     * activity. The flag is cleared first, so one click gives one relaunch.
     */
    private void adClickEnterGameActivity() {
        boolean isAdClick = AdActivity.get().isClickAd();
        ZyLog.showLogInfo(" click ad", "isAdClick: " + isAdClick + " no go activity" + mActivity);
        if (isAdClick) {
            AdActivity.get().setClickAd(false);
            ZyLog.showLogInfo(" click ad", "adClickEnterGameActivity");
            // 游戏 activity
            String startActivity = ManifestUtil.getGameActivity(mActivity);
            if (StringUtil.isEmpty(startActivity)) {
                // Fallback component name used when the manifest lookup yields an empty name.
                startActivity = "com.gghelper.boot.GgActivity";
            }
            ComponentName com = new ComponentName(mActivity.getPackageName(), startActivity);
            Intent gameIntent = new Intent();
            gameIntent.setAction(Intent.ACTION_MAIN);
            gameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            gameIntent.setComponent(com);
            mActivity.startActivity(gameIntent);
            // Zero resources turn off the enter and exit transition animations.
            mActivity.overridePendingTransition(0, 0);
            if (!mActivity.getLocalClassName().equals("com.gghelper.boot.GgActivity")) {
                mActivity.finish();
            }
        }
    }


    private void post() {
        // Example: launching A makes the count 1, sets mSend and consumes the first send. Pressing
        // Home makes it 0 and sends background. Returning makes it 1 and sends foreground.
        // Switching A to B starts B (count 2) before stopping A (count 1), so no broadcast.
        if (mFrontActivityCount == 0) {
            ZyLog.showLog("退到后台 ...");
            gameTime();
            mSend = false;
            Intent backIntent = new Intent();
            backIntent.setAction("com.evrimex.core.background");
            context.sendBroadcast(backIntent);
            // adClick
            adClickEnterGameActivity();

        } else {
            if (!mSend) {
                mSend = true;
                if (mIsFirstSend) {
                    mIsFirstSend = false;
                    return;
                }
                ZyLog.showLog("进入游戏前台 ...");
                SpUtil.putLoginTime("time", String.valueOf(System.currentTimeMillis()));
                Intent frontIntent = new Intent();
                frontIntent.setAction("com.evrimex.core.foreground");
                context.sendBroadcast(frontIntent);
            }
        }
    }

    private void gameTime() {
        long newTime = System.currentTimeMillis();
        String time = SpUtil.getLoginTime("time");
        // The stored value must be numeric text or parseLong throws. Before any foreground write,
        // the default "0" gives oldTime 0.
        long oldTime = Long.parseLong(time);

        long dis = newTime - oldTime;
        // The report carries the stored start time. The duration dis goes only to the debug log.
        AdEventReport.get().eventReportGameTime(mActivity, "event_game_time", String.valueOf(oldTime));
        ZyLog.showInfoLogDebug("paly time_:" + dis);
    }

}
