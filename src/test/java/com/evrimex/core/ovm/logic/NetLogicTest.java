/*
 * Checks NetLogic's lost-network prompts as they arrive in stages after OVMController.gameInit.
 * The network is switched through Robolectric's ConnectivityManager shadow. startGame waits until
 * NetLogic has registered its callback, then keeps it, so that network() can fire it. network()
 * first sets the active network info, then calls the callback on a separate thread as the system
 * would, and then idles the main looper so the work the callback posts runs. Dialogs are found by
 * their message and button text.
 */
package com.evrimex.core.ovm.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrimex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;


/** NetLogic's staged prompts, from OVMController.gameInit with the network switched through the shadows. */
@RunWith(RobolectricTestRunner.class)
public class NetLogicTest {
    /**
     * The message that the first two prompt stages show.
     */
    private static final String LOST = "游戏网络异常，请检查网络连接。";
    private ConnectivityManager cm;
    private NetworkInfo online;
    private ConnectivityManager.NetworkCallback callback;

    private void startGame() throws Exception {
        Activity game = TestSupport.startGame("{}");
        cm = game.getSystemService(ConnectivityManager.class);
        // The network at start is saved so network(true) can restore it.
        online = cm.getActiveNetworkInfo();
        // No callback is registered right after start; registration comes only after the 15
        // seconds idled below.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        TestSupport.idle(15);
        callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    /** Switches the network and calls back as the system does, on its own thread. */
    private void network(boolean on) throws InterruptedException {
        // With a null active network the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
        Thread connectivity = new Thread(() -> {
            if (on) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        });
        connectivity.start();
        // The join ensures the callback has finished posting its work before the main looper is
        // idled.
        connectivity.join();
        TestSupport.idle();
    }

    private static Dialog dialog(String text, String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(TestSupport.findText(d.getWindow().getDecorView(), text));
        assertNotNull(TestSupport.findText(d.getWindow().getDecorView(), button));
        return d;
    }

    private static void click(Dialog d, String button) {
        TestSupport.findText(d.getWindow().getDecorView(), button).performClick();
        TestSupport.idle();
    }

    @Test
    public void lostNetworkPromptsInStages() throws Exception {
        startGame();
        network(false);
        Dialog first = dialog(LOST, "我知道了");
        click(first, "我知道了");
        assertFalse(first.isShowing());

        // At 29 seconds after the first dismissal no new prompt has opened; the second one appears
        // at 30.
        TestSupport.idle(29);
        assertSame(first, ShadowDialog.getLatestDialog());
        TestSupport.idle(1);
        Dialog second = dialog(LOST, "我知道了");
        assertNotSame(first, second);
        click(second, "我知道了");
        assertFalse(second.isShowing());

        // Fifteen seconds after the second dismissal, the last stage opens with its own text and
        // button.
        TestSupport.idle(15);
        Dialog last = dialog("游戏网络异常，需要连接网络才能继续游玩哟 (*^_^*)", "已连接网络");
        // While offline, neither Back nor the button dismisses the last prompt.
        last.onBackPressed();
        click(last, "已连接网络");
        assertTrue(last.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(last, "已连接网络"); // within 1 s of the last click: dropped
        assertTrue(last.isShowing());
        // A second later, with the network back, the button closes the prompt and the game goes on
        // to a full-screen reward ad.
        TestSupport.idle(1);
        click(last, "已连接网络");
        assertFalse(last.isShowing());
        TestSupport.idle();
        dialog("AD", "关闭"); // the reward ad, full screen
    }

    @Test
    public void networkBackCancelsRechecksAndRegionLockSilences() throws Exception {
        startGame();
        network(false);
        Dialog first = dialog(LOST, "我知道了");
        click(first, "我知道了");
        // Once the network returns, the pending next stage is cancelled. The active network is
        // then cleared without any callback, so only a recheck driven by a timer could notice it,
        // and 60 seconds pass with no new prompt.
        network(true);
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.idle(60);
        assertSame(first, ShadowDialog.getLatestDialog());

        network(false);
        click(dialog(LOST, "我知道了"), "我知道了");
        // With the region locked, a further loss 30 seconds later opens no prompt, and the latest
        // dialog stays the dismissed one.
        TestSupport.lockRegion(true);
        TestSupport.idle(30);
        network(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
