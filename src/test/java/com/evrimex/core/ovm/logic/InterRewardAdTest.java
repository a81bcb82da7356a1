/*
 * Runs interstitial and reward ads through OVMController under Robolectric and checks which
 * placement in a plan's waterfall actually shows. Each test writes its plans as JSON with single
 * quotes and can mark placement ids as unfilled in VivoAd before the game starts. It identifies
 * the ad on screen by the background colour of the latest dialog's content view, compared with the
 * VivoAd.Kind colours. It presses on-screen text to click or close. Each listener is a
 * TestSupport.Events list that records "show", "close" or a failure's code and message, in order,
 * so each test compares the whole sequence.
 */
package com.evrimex.core.ovm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.evrimex.TestSupport;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.util.common.AdActivity;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.proxy.AOvmInterAD;
import com.evrimex.core.ovm.proxy.AOvmGameReward;
import com.vivo.mobilead.VivoAd;
import com.vivo.mobilead.VivoAd.Kind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Interstitial and reward ads from OVMController over the Vivo adapters, and the waterfall rules. */
@RunWith(RobolectricTestRunner.class)
public class InterRewardAdTest {
    /**
     * Ids that start marked unfilled. They are marked through a static VivoAd call, so fillAgain
     * clears each one after the test and later tests start with the placement filled.
     */
    private final List<String> unfilled = new ArrayList<>();

    @After
    public void fillAgain() {
        for (String id : unfilled) {
            VivoAd.setUnfilled(id, false);
        }
    }

    /** What a listener heard: "show", "close", or a failure's code and message. */
    private void start(String plans, String... noFill) throws Exception {
        // Marking happens before startGame so the placements are already empty when the game first
        // loads its ads.
        for (String id : noFill) {
            VivoAd.setUnfilled(id, true);
            unfilled.add(id);
        }
        // Swapping single quotes for double quotes turns the readable Java literal into valid JSON
        // for the plan parser.
        TestSupport.startGame(plans.replace('\'', '"'));
    }

    /** Colour of the full-screen ad showing now, or 0 when none shows. */
    private static int shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was closed still counts as the latest one, so isShowing separates "closed"
        // from "showing" and both missing and closed give 0.
        if (d == null || !d.isShowing()) {
            return 0;
        }
        // The ad placeholder is the first child of the window's content frame, and its
        // ColorDrawable colour is what the assertions compare against a Kind.
        View ad = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) ad.getBackground()).getColor();
    }

    private static void click(String text) {
        // Idling after the click runs the callbacks it posts, so by the next line the close has
        // reached the listener.
        TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        TestSupport.idle();
    }

    @Test
    public void showInterAdShowsThePlanAdFullScreenAndReportsClickAndClose() throws Exception {
        start("{'OvmPlanInter':[{'plan_name':'p','plan_state':1,'inter_id':'pic','inter_sort':1,'inter_state':1}]}");
        TestSupport.Events events = new TestSupport.Events();
        OVMController.get().showInterAD("p", events);
        assertEquals(Kind.INTER_PICTURE.color, shown());
        ((View) TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AD").getParent()).performClick();
        // The click just above lands on the parent of the "AD" label, which is the ad view itself,
        // and AdActivity records it as an ad click.
        assertTrue(AdActivity.get().isClickAd());
        click("关闭");
        assertEquals(0, shown());
        assertEquals(Arrays.asList("show", "close"), events);
        // After the close, the adapter behind "pic" reports ready again.
        assertTrue(((AOvmInterAD) AProxyCollection.getAdImpl("pic")).isInterAdReady());
    }

    @Test
    public void showAdRewardFallsBackToTheDefaultRewardLast() throws Exception {
        // The only reward entry, r1, is unfilled, so the waterfall has nothing left in the plan
        // and plays the default reward.
        start("{'OvmPlanReward':[{'plan_name':'r','plan_state':1,'reward_id':'r1','reward_sort':1,'reward_state':1}]}", "r1");
        TestSupport.Events events = new TestSupport.Events();
        OVMController.get().showAdReward("r", events);
        assertEquals(Kind.REWARD.color, shown());
        // While the default reward is on screen, its adapter reports not ready.
        assertFalse(((AOvmGameReward) AProxyCollection.getAdImpl("vivo_def_reward")).isGameRewardAdReady());
        click("关闭");
        assertEquals(Arrays.asList("show", "close"), events);
    }

    @Test
    public void orderedEntriesFallBackBySortThenToTheDefault() throws Exception {
        // In "order", "a" (sort 1) is unfilled, so "nt" (sort 2) shows before "v" (sort 3) is ever
        // reached. In "tail", the only entry "b" is unfilled, so the default interstitial is
        // shown.
        start("{'OvmPlanInter':[{'plan_name':'order','plan_state':1,'inter_id':'a','inter_sort':1,'inter_state':1,"
                + "'full_inter_id':'v','full_inter_sort':3,'full_inter_state':1,'o_i_nt_id':'nt','o_i_nt_sort':2,'o_i_nt_state':1},"
                + "{'plan_name':'tail','plan_state':1,'full_inter_id':'b','full_inter_sort':1,'full_inter_state':1}]}", "a", "b");
        TestSupport.Events events = new TestSupport.Events();
        OVMController.get().showInterAD("order", events);
        assertEquals(Kind.NATIVE_TEMPLATE.color, shown());
        click("关闭");
        OVMController.get().showInterAD("tail", events);
        // A picture colour here means the default interstitial filled the slot that "b" left
        // empty.
        assertEquals(Kind.INTER_PICTURE.color, shown());
        click("关闭");
        assertEquals(Arrays.asList("show", "close", "show", "close"), events);
    }

    @Test
    public void samePoolIsRandomAndPlanStateLockAndDefaultInPlanFail() throws Exception {
        // In "rand", "d" and "e" share sort 1, so either can be picked. In "dflt", the default
        // appears as a listed entry, and when it is unfilled it gets no further fallback. "off"
        // has plan_state 0. "lock" sets lock_city.
        start("{'OvmPlanInter':[{'plan_name':'rand','plan_state':1,'inter_id':'d','inter_sort':1,'inter_state':1,"
                + "'full_inter_id':'e','full_inter_sort':1,'full_inter_state':1},"
                + "{'plan_name':'dflt','plan_state':1,'inter_id':'f','inter_sort':1,'inter_state':1,"
                + "'full_inter_id':'vivo_def_inter','full_inter_sort':2,'full_inter_state':1},"
                + "{'plan_name':'off','plan_state':0,'inter_id':'d','inter_sort':1,'inter_state':1},"
                + "{'plan_name':'lock','plan_state':1,'lock_city':1,'inter_id':'d','inter_sort':1,'inter_state':1}]}",
                "f", "vivo_def_inter");
        Set<Integer> seen = new HashSet<>();
        // The loop runs at most 30 rounds and stops as soon as both colours have been seen, so the
        // test passes once each entry of the shared sort has shown.
        for (int i = 0; i < 30 && seen.size() < 2; i++) {
            OVMController.get().showInterAD("rand", new TestSupport.Events());
            seen.add(shown());
            click("关闭");
        }
        assertEquals(new HashSet<>(Arrays.asList(Kind.INTER_PICTURE.color, Kind.INTER_VIDEO.color)), seen);

        TestSupport.Events events = new TestSupport.Events();
        OVMController.get().showInterAD("dflt", events);
        OVMController.get().showInterAD("off", events);
        TestSupport.lockRegion(true);
        OVMController.get().showInterAD("lock", events);
        // None of the three refusals, nor the locked call, opened an ad.
        assertEquals(0, shown());
        TestSupport.lockRegion(false);
        OVMController.get().showInterAD("lock", events);
        // Each failure is recorded as its code and message, in the order of the four calls: all
        // dflt entries failed, off is closed, lock is refused under the region lock, and then
        // shows once unlocked.
        assertEquals(Arrays.asList("-1 InterAdStrategy#all placementId failed", "-1 Strategy status is close.do not show ad",
                "-1 Lock city.do not show ad", "show"), events);
    }

    @Test
    public void delayTimeWaitsAndInterToRewardPlaysTheDefaultReward() throws Exception {
        // "slow" waits delay_time (2) before showing. "toreward" sets inter_to_reward, which turns
        // an interstitial request into a reward ad.
        start("{'OvmPlanInter':[{'plan_name':'slow','plan_state':1,'delay_time':2,'inter_id':'s','inter_sort':1,'inter_state':1},"
                + "{'plan_name':'toreward','plan_state':1,'inter_to_reward':1,'inter_id':'s','inter_sort':1,'inter_state':1}]}");
        TestSupport.Events events = new TestSupport.Events();
        OVMController.get().showInterAD("slow", events);
        TestSupport.idle();
        // A plain idle does not cover the delay, so no dialog exists yet.
        assertNull(ShadowDialog.getLatestDialog());
        // Two more seconds of looper time reach the delay and the interstitial appears.
        TestSupport.idle(2);
        assertEquals(Kind.INTER_PICTURE.color, shown());
        click("关闭");
        OVMController.get().showInterAD("toreward", events);
        // The interstitial call on "toreward" shows a reward-coloured ad.
        assertEquals(Kind.REWARD.color, shown());
        click("关闭");
        assertEquals(Arrays.asList("show", "close", "show", "close"), events);
    }

    @Test
    public void aShowingAdRefusesRepeatsAndAUserVideoStartsTheCooldown() throws Exception {
        start("{'OvmPlanInter':[{'plan_name':'p','plan_state':1,'inter_id':'c','inter_sort':1,'inter_state':1}],"
                + "'OvmPlanReward':[{'plan_name':'r','plan_state':1,'reward_id':'rw','reward_sort':1,'reward_state':1}]}");
        TestSupport.Events events = new TestSupport.Events();
        TestSupport.Events refused = new TestSupport.Events();
        OVMController.get().showInterAD("p", events);
        // The reward request comes while the interstitial is still showing, so it fails with -2
        // and nothing changes on screen.
        OVMController.get().showAdReward("r", refused);
        click("关闭");
        OVMManager.get().setLimitPlayTimeSeconds(60);
        // With a 60-second limit the interstitial is refused as cooling, and no dialog appears.
        OVMController.get().showInterAD("p", refused);
        assertEquals(0, shown());
        OVMManager.get().setLimitPlayTimeSeconds(20);
        // Lowering the limit to 20 seconds lets the same plan show again, with no looper time
        // passed in between.
        OVMController.get().showInterAD("p", events);
        assertEquals(Kind.INTER_PICTURE.color, shown());
        assertEquals(Arrays.asList("show", "close", "show"), events);
        assertEquals(Arrays.asList("-2 OVMManager#showGameRewardAD,Another ad is showing.", "-1 InterAd is cooling"), refused);
    }
}
