/*
 * Drives the channel setup end to end under Robolectric. applicationInit builds the Vivo init and
 * user proxies and registers the hot-splash receiver. gameInit registers one ad proxy per plan
 * entry plus defaults and logs in. The registry, helper order, login retry, exit and the handling
 * of a recreated game activity are each checked. Tests start through TestSupport, which resets the
 * shared singletons so state does not carry over between tests.
 */
package com.evrimex.core.ovm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evrimex.TestSupport;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.interf.normal.IExitListener;
import com.evrimex.base.proxy.AGameRewardAD;
import com.evrimex.base.proxy.AInit;
import com.evrimex.base.proxy.ALockCity;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.core.ovm.helper.BannerInstanceHelper;
import com.evrimex.core.ovm.helper.InterInstanceHelper;
import com.evrimex.core.ovm.helper.RewardInstanceHelper;
import com.evrimex.core.ovm.interf.IBannerInstance;
import com.evrimex.core.ovm.interf.IInterInstance;
import com.evrimex.core.ovm.interf.IRewardInstance;
import com.evrimex.core.ovm.logic.HotSplashLaunchLogic;
import com.evrimex.dev.ads.VivoBannerNTemplateAD;
import com.evrimex.dev.ads.VivoGameReward;
import com.evrimex.dev.ads.VivoInit;
import com.evrimex.dev.ads.VivoNativeRefreshAD;
import com.evrimex.dev.ads.VivoOvmInterPictureAD;
import com.evrimex.dev.ads.VivoOvmInterVideoAD;
import com.evrimex.dev.ads.VivoOvmNTemplateAD;
import com.evrimex.dev.ads.VivoUser;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitChainTest {

    @Test
    public void applicationInitMakesTheChannelProxiesAndStartsTheBaseSteps() throws Exception {
        Application app = TestSupport.startApp();
        assertTrue(OVMManager.get().getInitProxy() instanceof VivoInit);
        assertTrue(OVMManager.get().getUserProxy() instanceof VivoUser);
        // The default interstitial id comes from the channel arguments in SdkConfig's properties.
        assertEquals("vivo_def_inter", SdkConfig.get().properties().getChannelArgs().optString("pos_inter"));
        boolean hotSplash = false;
        // The hot-splash logic counts as registered when any receiver on the application is a
        // HotSplashLaunchLogic.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            hotSplash |= w.broadcastReceiver instanceof HotSplashLaunchLogic;
        }
        assertTrue(hotSplash);

        final List<String> heard = new ArrayList<>();
        // A bare Activity is enough here. The callback is heard synchronously, since the list is
        // checked without any idling.
        OVMController.get().activityInit(new Activity(), () -> heard.add("init"));
        assertEquals(Arrays.asList("init"), heard);
    }

    @Test
    public void gameInitRegistersEveryPlanEntryAndDefaultAndLogsInSilently() throws Exception {
        TestSupport.startGame(null);
        // Each key names an id from the server's plans. vivo_def_inter and vivo_def_refresh are
        // defaults added alongside them.
        assertTrue(AProxyCollection.getAdImpl("vivo_inter_pic") instanceof VivoOvmInterPictureAD);
        assertTrue(AProxyCollection.getAdImpl("vivo_inter_video") instanceof VivoOvmInterVideoAD);
        assertTrue(AProxyCollection.getAdImpl("vivo_inter_nt") instanceof VivoOvmNTemplateAD);
        assertTrue(AProxyCollection.getAdImpl("vivo_def_inter") instanceof VivoOvmInterPictureAD);
        assertTrue(AProxyCollection.getAdImpl("vivo_reward_1") instanceof VivoGameReward);
        assertTrue(AProxyCollection.getAdImpl("vivo_banner_nt") instanceof VivoBannerNTemplateAD);
        assertTrue(AProxyCollection.getAdImpl("vivo_def_refresh") instanceof VivoNativeRefreshAD);
        // Waits until a reward proxy reports it is loaded. isGameVideoADReady still answers false
        // at that point, so the two are separate checks.
        TestSupport.await(() -> OVMController.get().isGameRewardADReady());
        assertFalse(OVMController.get().isGameVideoADReady());
        // No dialog after startup means the silent login did not fail.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A game activity that ran gameInit and was destroyed; only a weak reference stays. */
    private static WeakReference<Activity> destroyedGameActivity() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        OVMController.get().gameInit(first.get());
        TestSupport.idle();
        // The lifecycle is run down before OVMController.onDestroy, as when a real activity
        // finishes.
        first.pause().stop().destroy();
        OVMController.get().onDestroy();
        // Returned weakly so the caller can test whether anything still holds the activity.
        return new WeakReference<>(first.get());
    }

    @Test
    public void gameInitAgainWithARecreatedActivityServesItAfterTheFirstIsCollected() throws Exception {
        TestSupport.startApp();
        WeakReference<Activity> first = destroyedGameActivity();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        OVMController.get().gameInit(second);
        TestSupport.idle();
        // Events from earlier gameInit calls are cleared so index 0 is the level_up event.
        MobclickAgent.events().clear();
        OVMController.get().submitEvent("level_up", java.util.Map.of());
        // The event's context is the second activity, so gameInit replaced the stored game
        // activity.
        assertSame(second, MobclickAgent.events().get(0).context);
        // Up to 50 rounds of gc with 20 ms pauses, about one second in all, give the collector a
        // chance to clear the first activity.
        for (int i = 0; i < 50 && first.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(first.get());
        TestSupport.Events events = new TestSupport.Events();
        // showInterAD with plan inter_main must still report show once the first activity has been
        // collected.
        OVMController.get().showInterAD("inter_main", events);
        assertEquals(Arrays.asList("show"), events);
    }

    @Test
    public void loginFailureOpensTheDialogWhoseRetryLogsInAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network makes the silent login fail, which opens the retry dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.startGame(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), "您的游戏账号登录失败，无法继续游玩，请检查网络后重试。"));
        // Clicking retry logs in again. The network is still down, so a new dialog replaces the
        // old one.
        TestSupport.findText(dialog.getWindow().getDecorView(), "重新登录").performClick();
        TestSupport.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
    }

    @Test
    public void userExitReportsConfirmAndCancel() throws Exception {
        TestSupport.startGame(null);
        final List<String> heard = new ArrayList<>();
        IExitListener listener = new IExitListener() {
            @Override
            public void onExitConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onExitCancel() {
                heard.add("cancel");
            }
        };
        // Each userExit opens an alert dialog. The positive button is confirm and the negative one
        // is cancel, heard in that order.
        OVMController.get().userExit(listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OVMController.get().userExit(listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets any callback posted to the main looper run before the list is checked.
        TestSupport.idle();
        assertEquals(Arrays.asList("confirm", "cancel"), heard);
    }

    @Test
    public void registryLooksUpByKeyAndByType() throws Exception {
        TestSupport.reset();
        // reflect must build the registry. AInit resolves to VivoInit, while ALockCity has no
        // implementation here, so looking it up by type gives null.
        assertNotNull(AProxyCollection.reflect());
        assertTrue(AProxyCollection.getFuncImpl(AInit.class) instanceof VivoInit);
        assertNull(AProxyCollection.getFuncImpl(ALockCity.class));
        VivoOvmInterPictureAD inter = new VivoOvmInterPictureAD("i");
        VivoGameReward first = new VivoGameReward("r1");
        AProxyCollection.addAdImpl("i", inter);
        AProxyCollection.addAdImpl("r1", first);
        // Two reward proxies are added so that lookup by type can be seen to return r1, the one
        // added first, and not r2.
        AProxyCollection.addAdImpl("r2", new VivoGameReward("r2"));
        assertSame(inter, AProxyCollection.getAdImpl("i"));
        // An unknown key gives null rather than an error.
        assertNull(AProxyCollection.getAdImpl("missing"));
        assertSame(first, AProxyCollection.getAdImpl(AGameRewardAD.class));
    }

    @Test
    public void helpersRegisterEachPlanEntryByTypeThenTheDefaults() throws Exception {
        TestSupport.startApp();
        // Two inter entries, one banner entry and one reward entry, each with ids, sort orders and
        // state flags, so that every add method of the helpers is reached.
        TestSupport.setPlans("{\"OvmPlanInter\":[{\"plan_name\":\"a\",\"inter_id\":\"n\",\"inter_sort\":1,\"inter_state\":1,"
                + "\"full_inter_id\":\"f\",\"full_inter_sort\":2,\"full_inter_state\":1},"
                + "{\"plan_name\":\"b\",\"o_i_nt_id\":\"t\",\"o_i_nt_sort\":1,\"o_i_nt_state\":1,"
                + "\"o_inter_id\":\"e\",\"o_inter_sort\":2,\"o_inter_state\":1}],"
                + "\"OvmPlanBanner\":[{\"banner_id\":\"b1\",\"banner_sort\":1,\"banner_state\":1,"
                + "\"o_banner_id\":\"b2\",\"o_banner_sort\":2,\"o_banner_state\":1,\"o_b_nt_id\":\"b3\",\"o_b_nt_sort\":3,\"o_b_nt_state\":1}],"
                + "\"OvmPlanReward\":[{\"reward_id\":\"r\",\"reward_state\":1}]}");
        final List<String> calls = new ArrayList<>();
        // Records every helper call as kind:id so the order of all calls can be compared as one
        // list.
        class Recorder implements IInterInstance, IRewardInstance, IBannerInstance {
            public void addInterNormalInstance(String id) { calls.add("normal:" + id); }
            public void addInterFullInstance(String id) { calls.add("full:" + id); }
            public void addInterNativeTemplateInstance(String id) { calls.add("template:" + id); }
            public void addInterNativeExpressInstance(String id) { calls.add("express:" + id); }
            public void addRewardInstance(String id) { calls.add("reward:" + id); }
            public void addBannerNormalInstance(String id) { calls.add("banner:" + id); }
            public void addBannerNativeInstance(String id) { calls.add("native:" + id); }
            public void addNativeRefreshInstance(String id) { calls.add("refresh:" + id); }
        }
        Recorder recorder = new Recorder();
        InterInstanceHelper.generate(recorder);
        RewardInstanceHelper.generate(recorder);
        BannerInstanceHelper.generate(recorder);
        // Within each entry, ids arrive in the same order as their sort values here, 1 before 2
        // before 3. Each helper's defaults follow its entries, for example vivo_def_reward right
        // after r. Banner ids b2 and b3 both go to the native add method.
        assertEquals(Arrays.asList("normal:n", "full:f", "template:t", "express:e", "normal:vivo_def_inter",
                "reward:r", "reward:vivo_def_reward",
                "banner:b1", "native:b2", "native:b3", "banner:vivo_def_banner", "refresh:vivo_def_refresh"), calls);
    }
}
