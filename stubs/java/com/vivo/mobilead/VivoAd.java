package com.vivo.mobilead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vivo ad-network SDK, written from this project's adapters only. One VivoAd is
 * one placement. A load answers on the main looper: it fills unless the device has no connected
 * network or a test marked the placement unfilled. The ad is a plain placeholder in its kind's
 * colour with the word "AD" and a "关闭" button: a full-screen Dialog over the activity when shown
 * without a container, else a view added to the container. A click on it reports a click; a close
 * reports the close and loads the next ad. The placeholder is a house ad, so its ecpm is "0".
 */
public final class VivoAd {
    private static final int CODE_NOT_READY = 40001;
    private static final int CODE_NO_FILL = 40002;
    private static final int CODE_NO_NETWORK = 40003;

    /** Ad kinds, each drawn in its own colour; a splash closes by itself after autoCloseMs. */
    public enum Kind {
        INTER_PICTURE(0xFF1E88E5, 0), INTER_VIDEO(0xFF8E24AA, 0), NATIVE_TEMPLATE(0xFF00897B, 0),
        REWARD(0xFFF4511E, 0), BANNER(0xFF43A047, 0), BANNER_TEMPLATE(0xFF6D4C41, 0),
        NATIVE_REFRESH(0xFFFDD835, 0), SPLASH(0xFF3949AB, 3000);

        public final int color;
        final long autoCloseMs;

        Kind(int color, long autoCloseMs) {
            this.color = color;
            this.autoCloseMs = autoCloseMs;
        }
    }

    /** What the ad reports, on the main thread; the load reports are optional. */
    public interface Listener {
        /** A load request went out. */
        default void onAdRequest() {
        }

        default void onAdLoaded() {
        }

        /** A show failed: not loaded, or the load behind a loadAndShow failed. */
        void onAdFailed(int code, String msg);

        void onAdShow(String ecpm);

        void onAdClick();

        void onAdClose();
    }

    private enum State {IDLE, LOADING, LOADED, SHOWING}

    private static final Set<String> unfilled = new HashSet<>();

    private final Kind kind;
    private final String posId;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private Context context;
    // loadAndShow 等待加载结果时要展示的位置
    private Activity pendingActivity;
    private ViewGroup pendingContainer;
    private ViewGroup.LayoutParams pendingParams;
    private Dialog dialog;
    private View view;
    private final Runnable autoClose = this::close;

    public VivoAd(Kind kind, String posId, Listener listener) {
        this.kind = kind;
        this.posId = posId;
        this.listener = listener;
    }

    /** Tests only: the placement answers every later load with no fill (or fills again). */
    public static void setUnfilled(String posId, boolean noFill) {
        if (noFill) {
            unfilled.add(posId);
        } else {
            unfilled.remove(posId);
        }
    }

    /** Requests an ad; does nothing while one is loading, loaded or showing. */
    public void load(Context ctx) {
        if (state != State.IDLE) {
            return;
        }
        context = ctx.getApplicationContext();
        state = State.LOADING;
        listener.onAdRequest();
        main.post(this::onLoadResult);
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }

    /**
     * Shows the loaded ad full-screen. Not loaded: reports CODE_NOT_READY at once and, when idle,
     * requests the next ad.
     */
    public void show(Activity activity) {
        if (state != State.LOADED) {
            listener.onAdFailed(CODE_NOT_READY, "ad not ready: " + posId);
            load(activity);
            return;
        }
        display(activity, null, null);
    }

    /**
     * Shows in the container (full-screen when it is null) once loaded, loading first when
     * needed; a showing ad is replaced by a fresh one.
     */
    public void loadAndShow(Activity activity, ViewGroup container, ViewGroup.LayoutParams params) {
        if (state == State.SHOWING) {
            destroy();
        }
        if (state == State.LOADED) {
            display(activity, container, params);
            return;
        }
        pendingActivity = activity;
        pendingContainer = container;
        pendingParams = params;
        load(activity);
    }

    /** Takes the ad off the screen without callbacks and forgets it. */
    public void destroy() {
        main.removeCallbacks(autoClose);
        removePlaceholder();
        pendingActivity = null;
        state = State.IDLE;
    }

    private void onLoadResult() {
        if (state != State.LOADING) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        int code = info == null || !info.isConnected() ? CODE_NO_NETWORK : unfilled.contains(posId) ? CODE_NO_FILL : 0;
        Activity waiting = pendingActivity;
        pendingActivity = null;
        if (code != 0) {
            state = State.IDLE;
            Log.w("VivoAd", posId + " load failed: " + code);
            if (waiting != null) {
                listener.onAdFailed(code, code == CODE_NO_FILL ? "no fill" : "no network");
            }
            return;
        }
        state = State.LOADED;
        listener.onAdLoaded();
        if (waiting != null) {
            display(waiting, pendingContainer, pendingParams);
        }
    }

    private void display(Activity activity, ViewGroup container, ViewGroup.LayoutParams params) {
        state = State.SHOWING;
        view = placeholder(activity);
        if (container == null) {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        } else {
            container.addView(view, params);
        }
        if (kind.autoCloseMs > 0) {
            main.postDelayed(autoClose, kind.autoCloseMs);
        }
        listener.onAdShow("0");
    }

    private View placeholder(Activity activity) {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(kind.color);
        root.setOnClickListener(v -> listener.onAdClick());
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        root.addView(ad, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(v -> close());
        root.addView(close, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.END));
        return root;
    }

    private void close() {
        if (state != State.SHOWING) {
            return;
        }
        destroy();
        listener.onAdClose();
        load(context);
    }

    private void removePlaceholder() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
