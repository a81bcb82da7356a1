/*
 * Checks ads that are drawn into a container view: the banner, including its double-slot mode, the
 * refreshing native ad, and a splash plan started twice. Each test sets up plans, optionally marks
 * placement ids as unfilled, and gets the game's container. drawn() then lists the background
 * colours of the container's children, which the tests compare with VivoAd.Kind colours. Timed
 * behaviour is driven by TestSupport.idle in seconds, such as the banner refresh_time of 10. The
 * unfilled list and fillAgain undo VivoAd's static unfilled marks after each test.
 */
package com.evrimex.core.ovm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evrimex.TestSupport;
import com.evrimex.TestSupport.Events;
import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.helper.SplashDisplayHelper;
import com.evrimex.dev.ads.VivoSplashAD;
import com.vivo.mobilead.VivoAd;
import com.vivo.mobilead.VivoAd.Kind;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ads drawn as views: banner, double banner, native refresh, and a restarted splash plan. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdTest {
    /**
     * An unfinished plan object with a 10-second refresh; each test completes its placements and
     * closes the JSON.
     */
    private static final String BANNER = "{'OvmPlanBanner':[{'plan_name':'b','plan_state':1,'refresh_time':10,";
    /**
     * Double mode with two entries: b1 at sort 1 and b2 at sort 2.
     */
    private static final String DOUBLE = BANNER + "'banner_double':1,'banner_id':'b1','banner_sort':1,'banner_state':1,"
            + "'o_b_nt_id':'b2','o_b_nt_sort':2,'o_b_nt_state':1}]}";
    private final List<String> unfilled = new ArrayList<>();
    private FrameLayout container;

    @After
    public void fillAgain() {
        for (String id : unfilled) {
            VivoAd.setUnfilled(id, false);
        }
    }

    private Activity start(String plans, String... noFill) throws Exception {
        for (String id : noFill) {
            VivoAd.setUnfilled(id, true);
            unfilled.add(id);
        }
        Activity game = TestSupport.startGame(plans.replace('\'', '"'));
        container = TestSupport.container(game);
        return game;
    }

    /** Colours of the ads in the container, in drawing order. */
    private List<Integer> drawn() {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            colors.add(((ColorDrawable) container.getChildAt(i).getBackground()).getColor());
        }
        return colors;
    }

    @Test
    public void bannerShowsAtTheBottomRefreshesFromTheFirstEntryAndHides() throws Exception {
        Activity game = start(BANNER + "'banner_position':1,'banner_id':'ba','banner_sort':1,'banner_state':1,"
                + "'o_b_nt_id':'bn','o_b_nt_sort':2,'o_b_nt_state':1}]}", "ba");
        OVMController.get().saveBannerConfig(new BannerConfig(game, container));
        OVMController.get().showBanner();
        TestSupport.idle();
        // Since "ba" is unfilled, the sort-2 entry "bn" is drawn instead, in the banner-template
        // colour.
        assertEquals(Arrays.asList(Kind.BANNER_TEMPLATE.color), drawn());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // banner_position 1 places the banner at the bottom; only the vertical gravity bits are
        // compared.
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        VivoAd.setUnfilled("ba", false);
        // Once "ba" fills again, the 10-second refresh starts over from the first entry and draws
        // "ba".
        TestSupport.idle(10);
        assertEquals(Arrays.asList(Kind.BANNER.color), drawn());
        OVMController.get().hideBanner();
        // Hiding removes every ad view from the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void doubleBannerGivesAFailedSlotTheDefaultAlsoWhenTheFailureComesAtOnce() throws Exception {
        String slot2 = "'o_b_nt_id':'d2','o_b_nt_sort':2,'o_b_nt_state':1}]}";
        // The game starts with a plan that has only the second slot.
        Activity game = start(BANNER + "'banner_double':1," + slot2);
        // "ghost" has no adapter: its failure comes at once, inside showBanner
        TestSupport.setPlans((BANNER + "'banner_double':1,'banner_id':'ghost','banner_sort':1,'banner_state':1," + slot2)
                .replace('\'', '"'));
        // "ghost" fails at once, still inside showBanner, yet its slot still gets the default
        // banner next to d2.
        OVMController.get().showBannerWithConfig(new BannerConfig(game, container));
        TestSupport.idle();
        List<Integer> twoSlots = Arrays.asList(Kind.BANNER_TEMPLATE.color, Kind.BANNER.color);
        assertEquals(twoSlots, drawn());
        TestSupport.idle(10);
        // After one refresh the same two ads are drawn, so the early failure did not leave a slot
        // empty.
        assertEquals(twoSlots, drawn());
    }

    @Test
    public void doubleBannerWithoutADefaultCountsTheOneShownBannerAsShown() throws Exception {
        Activity game = start(DOUBLE, "b1");
        JSONObject channelArgs = SdkConfig.get().properties().getChannelArgs();
        // Removing "pos_banner" leaves no default banner. Channel args come from the shared
        // SdkConfig, so the finally block puts the value back for later tests.
        Object defaultBanner = channelArgs.remove("pos_banner");
        try {
            OVMManager.get().saveBannerConfig(new BannerConfig(game, container));
            Events events = new Events();
            BannerStrategy.strategy().start(events);
            TestSupport.idle();
            // With b1 unfilled and no default available, only b2 is drawn, and the listener still
            // hears a single "show".
            assertEquals(Arrays.asList(Kind.BANNER_TEMPLATE.color), drawn());
            assertEquals(Arrays.asList("show"), events);
        } finally {
            channelArgs.put("pos_banner", defaultBanner);
        }
    }

    @Test
    public void closingBothDoubleBannersCancelsTheRestartQueuedByTheFirstClose() throws Exception {
        Activity game = start(DOUBLE);
        OVMController.get().showBannerWithConfig(new BannerConfig(game, container));
        TestSupport.idle();
        assertEquals(2, container.getChildCount());
        TestSupport.findText(container, "关闭").performClick();
        // The first close queues a restart, and the second close, coming before the refresh time
        // passes, cancels it, so 10 seconds later the container stays empty.
        TestSupport.findText(container, "关闭").performClick();
        TestSupport.idle(10);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aRandomBannerPassAfterARefreshTriesEachPlacementOnce() throws Exception {
        // "x" and "y" share sort 1, so the first pick between them is random.
        Activity game = start(BANNER + "'banner_id':'x','banner_sort':1,'banner_state':1,"
                + "'o_b_nt_id':'y','o_b_nt_sort':1,'o_b_nt_state':1}]}");
        OVMController.get().showBannerWithConfig(new BannerConfig(game, container));
        TestSupport.idle();
        assertEquals(1, container.getChildCount());
        for (String id : new String[]{"x", "y"}) {
            VivoAd.setUnfilled(id, true);
            unfilled.add(id);
        }
        // The log is cleared after the first show so that only the requests made by the refresh
        // are counted.
        ShadowLog.clear();
        TestSupport.idle(10);
        // Two VivoAd log entries mean the refresh requested each placement once, with no repeat,
        // before falling back to the default.
        assertEquals(2, ShadowLog.getLogsForTag("VivoAd").size());
        assertEquals(Arrays.asList(Kind.BANNER.color), drawn()); // the default
    }

    @Test
    public void nativeRefreshShowsAfter30sThenAgain60sAfterEachShowOrClose() throws Exception {
        Activity game = start("{}");
        // No plans are needed; the native refresh ad runs from this config alone.
        OVMController.get().saveNativeRefreshAdConfig(new BannerConfig(game, container));
        // Nothing is drawn at 29 seconds; the first ad appears at 30.
        TestSupport.idle(29);
        assertEquals(0, container.getChildCount());
        TestSupport.idle(1);
        assertEquals(Arrays.asList(Kind.NATIVE_REFRESH.color), drawn());
        Object first = container.getChildAt(0);
        // Sixty seconds after the show, a new view replaces the first one, and only one ad is kept
        // in the container.
        TestSupport.idle(60);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
        TestSupport.findText(container, "关闭").performClick();
        // Closing restarts the 60-second wait, so the container is empty at 59 seconds and filled
        // again at 60.
        TestSupport.idle(59);
        assertEquals(0, container.getChildCount());
        TestSupport.idle(1);
        assertEquals(Arrays.asList(Kind.NATIVE_REFRESH.color), drawn());
    }

    @Test
    public void aRestartedSplashPlanStartsAgainFromItsFirstEntry() throws Exception {
        Activity game = start("{'OvmPlanSplash':[{'plan_name':'s','plan_state':1,'splash_id':'s1','splash_sort':1,'splash_state':1,"
                + "'o_splash_id':'s2','o_splash_sort':2,'o_splash_state':1}]}", "s1");
        // The splash placements are registered with the helper before init, so the strategy can
        // show them in the container.
        SplashDisplayHelper.get().addSplashInstance("s1", new VivoSplashAD("s1"));
        SplashDisplayHelper.get().addSplashInstance("s2", new VivoSplashAD("s2"));
        SplashDisplayHelper.get().init(game, container);
        Events events = new Events();
        SplashStrategy.get().start(events);
        TestSupport.idle();
        // With s1 unfilled, the sort-2 entry s2 is the splash drawn.
        assertEquals(Arrays.asList(Kind.SPLASH.color), drawn());
        VivoAd.setUnfilled("s1", false);
        VivoAd.setUnfilled("s2", true);
        unfilled.add("s2");
        // After three seconds the first splash has closed; now s1 fills and s2 does not.
        TestSupport.idle(3);
        // A splash is drawn again, which shows that the restart began from s1 rather than
        // continuing at s2, which is now unfilled.
        SplashStrategy.get().start(events);
        TestSupport.idle();
        assertEquals(Arrays.asList(Kind.SPLASH.color), drawn());
        TestSupport.idle(3);
        // Each of the two splashes reported its close to the shared listener.
        assertEquals(Arrays.asList("close", "close"), events);
    }
}
