/*
 * Checks the scheduled ad jobs: the forced interstitial and the forced reward, the interstitial on
 * a hot launch, and analytics calls from OVMController. Plans set inter_force and reward_force to
 * 1 or 0 by replace, so one test file covers a forced interstitial, a forced reward, or neither.
 * idleFor reads each logic class's static FIRST_SHOW or RE_SHOW delay by reflection and advances
 * the main looper by exactly that many milliseconds, so the tests follow those constants if they
 * change. Analytics are checked against the list kept by the MobclickAgent class used here.
 */
package com.evrimex.core.ovm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrimex.TestSupport;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.OVMManager;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Forced ads, the hot-launch interstitial and analytics, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class LogicJobsTest {
    /**
     * Only one interstitial plan and one reward plan, each with one placement, so the forced job
     * has a single ad to show.
     */
    private static final String FORCE = "{'OvmPlanInter':[{'plan_name':'fi','plan_state':1,'inter_force':FI,"
            + "'inter_id':'i_force','inter_sort':1,'inter_state':1}],"
            + "'OvmPlanReward':[{'plan_name':'fr','plan_state':1,'reward_force':FR,"
            + "'reward_id':'r_force','reward_sort':1,'reward_state':1}]}";

    private static Activity start(String plans) throws Exception {
        return TestSupport.startGame(plans.replace('\'', '"'));
    }

    private static void idleFor(Class<?> logic, String delay) throws Exception {
        // Passing null to getLong reads a static field, which holds the delay in milliseconds.
        long ms = TestSupport.field(logic, delay).getLong(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean adShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** After the first delay and after each close the forced ad shows, without a cooldown time. */
    private static void assertForcedLoop(Class<?> logic) throws Exception {
        // The last-video time is set to 1 beforehand, so the check after each close shows that
        // forced ads leave it unchanged.
        TestSupport.field(OVMManager.class, "lastVideoDisplayTime").setLong(OVMManager.get(), 1L);
        // The first pass waits the initial delay; the second waits the re-show delay that starts
        // once the first forced ad closes.
        for (String delay : new String[]{"FIRST_SHOW", "RE_SHOW"}) {
            assertFalse(adShowing());
            idleFor(logic, delay);
            assertTrue(adShowing());
            assertTrue(OVMManager.get().isPlayForceAD());
            UnlockRewardLogicTest.closeShownAd();
            assertEquals(1L, OVMManager.get().getLastVideoDisplayTime());
        }
    }

    @Test
    public void forcedInterPlaysAfterFirstDelayAndAgainAfterClose() throws Exception {
        start(FORCE.replace("FI", "1").replace("FR", "0"));
        assertForcedLoop(ForceInterAdLogic.class);
        // The forced job played through the strategy's target plan, "fi".
        assertEquals("fi", InterAdStrategy.get().getTarget().getPlan_name());
    }

    @Test
    public void forcedRewardPlaysAfterFirstDelayAndAgainAfterClose() throws Exception {
        start(FORCE.replace("FI", "0").replace("FR", "1"));
        assertForcedLoop(ForceRewardAdLogic.class);
        assertEquals("fr", RewardAdStrategy.get().getTarget().getPlan_name());
    }

    @Test
    public void forcedInterRetriesAfterFailure() throws Exception {
        start(FORCE.replace("FI", "1").replace("FR", "0"));
        // While a full-screen ad is flagged as playing, the first forced attempt cannot show.
        OVMManager.get().setFullScreenADPlaying(true);
        idleFor(ForceInterAdLogic.class, "FIRST_SHOW");
        assertFalse(adShowing());
        OVMManager.get().setFullScreenADPlaying(false);
        // After the flag clears, the job has tried again by the end of the re-show delay, which
        // shows that a failure schedules a retry.
        idleFor(ForceInterAdLogic.class, "RE_SHOW");
        assertTrue(adShowing());
    }

    @Test
    public void nothingIsForcedWithoutForcedPlan() throws Exception {
        start(FORCE.replace("FI", "0").replace("FR", "0"));
        // Ten minutes of looper time covers both delays several times over, yet with both force
        // flags at 0 no ad appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(adShowing());
        assertFalse(OVMManager.get().isPlayForceAD());
    }

    @Test
    public void hotLaunchStartsTheFirstSwitchedOnHotInterForced() throws Exception {
        // Both plans set inter_hot, but "off" has plan_state 0, so the hot launch must skip it and
        // use "hot".
        Activity activity = start("{'OvmPlanInter':["
                + "{'plan_name':'off','plan_state':0,'inter_hot':1,'inter_id':'i_off','inter_sort':1,'inter_state':1},"
                + "{'plan_name':'hot','plan_state':1,'inter_hot':1,'inter_id':'i_hot','inter_sort':1,'inter_state':1}]}");
        // The receiver is called directly with the foreground action instead of through a
        // broadcast.
        new HotLaunchLogic().onReceive(activity, new Intent("com.evrimex.core.foreground"));
        TestSupport.idle();
        assertTrue(adShowing());
        assertTrue(OVMManager.get().isPlayForceAD());
        assertEquals("hot", InterAdStrategy.get().getTarget().getPlan_name());
    }

    @Test
    public void pauseResumeAndEventsReachAnalytics() throws Exception {
        Activity activity = start("{}");
        // The analytics list is cleared so the count below covers only the three calls that
        // follow.
        MobclickAgent.events().clear();
        Map<String, Object> params = Map.of("level", 3);
        OVMController.get().onPause();
        OVMController.get().onResume();
        OVMController.get().submitEvent("level_up", params);
        assertEquals(3, MobclickAgent.events().size());
        assertEquals("pause", MobclickAgent.events().get(0).kind);
        assertEquals("resume", MobclickAgent.events().get(1).kind);
        MobclickAgent.Event e = MobclickAgent.events().get(2);
        assertEquals("level_up", e.id);
        // assertSame shows that the params map reaches analytics as the same instance.
        assertSame(params, e.params);
        for (MobclickAgent.Event each : MobclickAgent.events()) {
            // Every recorded event carries the game activity as its context.
            assertSame(activity, each.context);
        }
    }
}
