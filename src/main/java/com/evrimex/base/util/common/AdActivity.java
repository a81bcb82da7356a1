/*
 * Holds process-wide ad state in one shared instance: the activity last recorded, a flag set when
 * an ad was clicked, and a hot-splash flag. Setters overwrite values plainly, and readers see the
 * last write, with no synchronization.
 */
package com.evrimex.base.util.common;

import android.app.Activity;

public class AdActivity {
    private boolean mIsAdClick;
    private boolean mIsHotSplashAd;
    private Activity activity;

    /**
     * The holder class creates the instance the first time get touches it, so class loading gives
     * lazy, thread-safe creation.
     */
    public static final class Single {
        private static final AdActivity instance = new AdActivity();

        private Single() {
        }
    }

    public static AdActivity get() {
        return Single.instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isClickAd() {
        return mIsAdClick;
    }

    public boolean isHotSplashAd() {
        return mIsHotSplashAd;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setClickAd(boolean clickAd) {
        mIsAdClick = clickAd;
    }

    public void setHotSplashAd(boolean hotSplashAd) {
        mIsHotSplashAd = hotSplashAd;
    }
}
