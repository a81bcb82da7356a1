/*
 * Drives the launcher ZyActivity and plain game activities under Robolectric against the VivoAd
 * stub, checking the screen after each idle step. coldStart is shared: it shows banner and splash,
 * waits out the splash, closes the follow-up inter and leaves the launcher ready to start
 * GameActivity. The hot-start test builds on it. Failed splash placements are read back from the
 * lines the stub logs under the VivoAd tag, so launch clears the log first. The unfilled marks are
 * static in VivoAd, so a test that sets them must clear them before it ends.
 */
package com.evrimex.dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrimex.TestSupport;
import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.logic.SplashStrategy;
import com.vivo.mobilead.VivoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's splash (cold start), the hot splash, the ad-click return and the observer's count. */
@RunWith(RobolectricTestRunner.class)
public class ZyActivityTest {
    private static final String GAME = "com.evrimex.example.GameActivity";

    /**
     * The cast only holds for views whose background is a ColorDrawable, as the stub's placeholder
     * root gets from setBackgroundColor.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The placeholder of the full-screen ad showing now (a Dialog). */
    private static FrameLayout fullScreenAd() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The content frame's first child is the placeholder root the stub built. Inside it, child
        // 0 is the "AD" text and child 1 is the close button.
        return (FrameLayout) ((FrameLayout) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void assertGameStarted(Activity a) {
        // getNextStartedActivity returns null when nothing was started, so this check fails with a
        // NullPointerException if the game was never launched.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GAME, next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Launches ZyActivity with the server's plans (splash_main, second inter on) and runs it to the game. */
    private static ActivityController<ZyActivity> coldStart() throws Exception {
        TestSupport.startApp();
        ActivityController<ZyActivity> zy = Robolectric.buildActivity(ZyActivity.class).setup();
        FrameLayout container = TestSupport.container(zy.get());
        TestSupport.idle();
        // The banner is added first (index 0) and the splash on top of it (index 1).
        assertEquals(2, container.getChildCount());
        View banner = container.getChildAt(0);
        assertEquals(VivoAd.Kind.BANNER.color, color(banner));
        // The mask keeps only the vertical bits, so any horizontal gravity on the banner does not
        // affect the check.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(VivoAd.Kind.SPLASH.color, color(container.getChildAt(1)));
        assertNull(shadowOf(zy.get()).getNextStartedActivity());

        // The stub's SPLASH kind closes itself after 3000 ms, so this step has to run past that
        // for the inter to appear.
        TestSupport.idle(3); // the splash closes by itself, the second-splash inter follows
        // Only the banner is left once the splash has removed its own view from the container.
        assertEquals(1, container.getChildCount());
        assertEquals(VivoAd.Kind.INTER_PICTURE.color, color(fullScreenAd()));
        assertNull(shadowOf(zy.get()).getNextStartedActivity());
        // The close click makes the stub destroy the dialog, report onAdClose and load again. The
        // callers then expect the launcher to start the game.
        fullScreenAd().getChildAt(1).performClick(); // 关闭
        return zy;
    }

    @Test
    public void coldStartShowsSplashBannerAndInterThenGame() throws Exception {
        ActivityController<ZyActivity> zy = coldStart();
        assertGameStarted(zy.get());
    }

    @Test
    public void hotStartShowsSplashThenHotInter() throws Exception {
        // Destroying the launcher first leaves only the game activity, which gameInit hands to
        // OVMController.
        coldStart().destroy();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        OVMController.get().gameInit(game.get());
        TestSupport.idle();
        // Stopping and then restarting the only activity is a trip to the background and back. The
        // return is what triggers the hot splash, shown full-screen because it has no container.
        game.pause().stop();
        game.restart().resume();
        TestSupport.idle();
        assertEquals(VivoAd.Kind.SPLASH.color, color(fullScreenAd()));
        TestSupport.idle(3); // the splash closes, then the inter_hot plan (inter_main: vivo_inter_pic first)
        assertEquals(VivoAd.Kind.INTER_PICTURE.color, color(fullScreenAd()));
    }

    @Test
    public void adClickThenBackgroundStartsGameAgain() throws Exception {
        TestSupport.startApp();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        game.pause().stop();
        // A background trip without an ad click starts nothing.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        game.restart().resume();
        AdActivity.get().setClickAd(true);
        // With the click flag set, the next background starts GameActivity and finishes this
        // activity, and the flag is reset, as the following asserts show.
        game.pause().stop();
        assertGameStarted(game.get());
        assertFalse(AdActivity.get().isClickAd());
    }

    @Test
    public void splashFallsBackInOrderThenDefault() throws Exception {
        TestSupport.startApp();
        unfilled(true, "s1", "s2", "vivo_def_splash");
        // plan off: no request at all
        assertEquals(List.of(), launch("\"plan_state\":0,\"splash_id\":\"s1\",\"splash_sort\":1,\"splash_state\":1", false));
        // all fail, the default is in the plan: tried once in its place, not again
        assertEquals(List.of("vivo_def_splash", "s1"), launch("\"plan_state\":1,\"splash_id\":\"s1\",\"splash_sort\":2,"
                + "\"splash_state\":1,\"o_splash_id\":\"vivo_def_splash\",\"o_splash_sort\":1,\"o_splash_state\":1", false));
        // ordered by sort, the default last
        unfilled(false, "vivo_def_splash");
        // Only the default fills now: s2 (sort 1) and s1 (sort 2) both fail, and the default
        // splash is the one shown last.
        assertEquals(List.of("s2", "s1"), launch("\"plan_state\":1,\"splash_id\":\"s1\",\"splash_sort\":2,"
                + "\"splash_state\":1,\"o_splash_id\":\"s2\",\"o_splash_sort\":1,\"o_splash_state\":1", true));
        // The unfilled set is static and outlives this test, so the marks are cleared here.
        unfilled(false, "s1", "s2");
    }

    private static void unfilled(boolean on, String... ids) {
        for (String id : ids) {
            VivoAd.setUnfilled(id, on);
        }
    }

    /** One cold start with the given first splash plan; returns the placements that failed, in order. */
    private static List<String> launch(String plan, boolean defaultShown) throws Exception {
        TestSupport.resetFields(SplashStrategy.get());
        TestSupport.setPlans("{\"OvmPlanSplash\":[{" + plan + "}]}");
        // The return value is built from this log, so lines from earlier launches must not remain.
        ShadowLog.clear();
        ActivityController<ZyActivity> zy = Robolectric.buildActivity(ZyActivity.class).setup();
        TestSupport.idle();
        FrameLayout container = TestSupport.container(zy.get());
        // getChildAt returns null for index -1 when the container is empty, which the null check
        // below covers.
        View last = container.getChildAt(container.getChildCount() - 1);
        assertEquals(defaultShown, last != null && color(last) == VivoAd.Kind.SPLASH.color);
        TestSupport.idle(3);
        assertGameStarted(zy.get());
        zy.destroy();
        List<String> failed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoAd")) {
            // The stub logs a failed load as "<posId> load failed: <code>", so the first word is
            // the placement id.
            failed.add(item.msg.split(" ")[0]);
        }
        return failed;
    }

    @Test
    public void observerSendsOneBroadcastPerTransition() throws Exception {
        Application app = TestSupport.startApp();
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // b is still started, so stopping a sends nothing. The first move to the foreground sent
        // no broadcast either.
        a.pause().stop();
        assertEquals(List.of(), actions(app)); // first foreground swallowed, b still started
        b.pause().stop();
        // b stopping was the background transition. a returning is the foreground one, and b's
        // restart adds nothing because the app is already in front.
        a.restart();
        b.restart();
        assertEquals(Arrays.asList("background", "foreground"), actions(app));
        a.pause().stop();
        // a stopping sends nothing while b is started; only b stopping adds the second background.
        b.pause().stop();
        assertEquals(Arrays.asList("background", "foreground", "background"), actions(app));
    }

    private static List<String> actions(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Dropping the package prefix turns, for example, "com.evrimex.core.background" into
            // "background".
            actions.add(intent.getAction().replace("com.evrimex.core.", ""));
        }
        return actions;
    }
}
