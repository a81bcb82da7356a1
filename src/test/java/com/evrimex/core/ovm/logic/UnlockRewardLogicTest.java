/*
 * Checks item unlocking through OVMController.playADAndUnlockReward for the item "gem". Every
 * reward ad that closes adds one to a count stored in the "AboutSp" preferences under the item's
 * name. The value stored there is not the plain count, and SpUtil reads it back as a number. Each
 * closed ad reports progress as times/total; reaching the total reports the unlock and removes the
 * entry. A failed show reports its code and changes nothing. The listener writes every callback
 * into heard as a short string, so each test compares the full sequence. closeShownAd is also used
 * by LogicJobsTest.
 */
package com.evrimex.core.ovm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.evrimex.TestSupport;
import com.evrimex.base.interf.listener.IUnlockRewardListener;
import com.evrimex.base.util.data.SpUtil;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.OVMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Unlocking an item by watching reward ads, from OVMController, and the counting rules. */
@RunWith(RobolectricTestRunner.class)
public class UnlockRewardLogicTest {
    private static final String PLANS = "{'OvmPlanReward':[{'plan_name':'gem','plan_state':1,"
            + "'reward_id':'r_gem','reward_sort':1,'reward_state':1}]}";
    /**
     * Holds the listener's callbacks in the order they came, cleared before each watch.
     */
    private final List<String> heard = new ArrayList<>();
    private final IUnlockRewardListener listener = new IUnlockRewardListener() {
        @Override
        public void onProgress(String adID, int times, int total) {
            heard.add(adID + " " + times + "/" + total);
        }

        @Override
        public void onUnlock(String adID) {
            heard.add("unlock " + adID);
        }

        @Override
        public void onFail(int code, String msg) {
            heard.add("fail " + code);
        }
    };

    /** Waits for the full-screen ad placeholder, then presses its close button. */
    static void closeShownAd() throws Exception {
        // The ad can appear only after posted work runs, so the helper waits for a showing dialog
        // before pressing its close button.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        TestSupport.findText(d.getWindow().getDecorView(), "关闭").performClick();
        TestSupport.idle();
    }

    private void watch(int total, String... expected) throws Exception {
        heard.clear();
        // total is passed on every call; progress is measured against whatever total the current
        // call gives.
        OVMController.get().playADAndUnlockReward("gem", total, listener);
        closeShownAd();
        assertEquals(List.of(expected), heard);
    }

    @Test
    public void playADAndUnlockRewardCountsEachClosedAdEncryptedAndUnlocks() throws Exception {
        Activity activity = TestSupport.startGame(PLANS.replace('\'', '"'));
        SharedPreferences sp = activity.getSharedPreferences("AboutSp", 0);
        watch(2, "gem 1/2");
        assertEquals(1, SpUtil.checkGameItemUnlockTimes("gem"));
        assertTrue(sp.contains("gem"));
        // The stored value differs from the plain "1" even though SpUtil reads it as 1.
        assertNotEquals("1", sp.getString("gem", null));
        watch(2, "gem 2/2", "unlock gem");
        // Reaching 2 of 2 unlocks the item and deletes its entry, so the count reads 0 again.
        assertFalse(sp.contains("gem"));
        assertEquals(0, SpUtil.checkGameItemUnlockTimes("gem"));
    }

    @Test
    public void failedAdCountsNothingAndProgressSurvivesRestart() throws Exception {
        Activity activity = TestSupport.startGame(PLANS.replace('\'', '"'));
        // another full-screen ad is showing, so this one fails
        OVMManager.get().setFullScreenADPlaying(true);
        // The ad fails at once with code -2, so no progress is reported and no entry is written.
        OVMController.get().playADAndUnlockReward("gem", 3, listener);
        TestSupport.idle();
        assertEquals(List.of("fail -2"), heard);
        assertFalse(activity.getSharedPreferences("AboutSp", 0).contains("gem"));

        OVMManager.get().setFullScreenADPlaying(false);
        watch(3, "gem 1/3");
        // restart: SpUtil and the logic set up again, the count read back from the stored file
        SpUtil.initSP(activity.getApplication());
        UnlockRewardLogic.getInstance().init(activity);
        // The count of 1 comes back from the stored file after re-initialising.
        assertEquals(1, SpUtil.checkGameItemUnlockTimes("gem"));
        // The next closed ad continues from the stored count, giving 2 of 3.
        watch(3, "gem 2/3");
    }
}
