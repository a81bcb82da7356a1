/*
 * Runs the whole SDK flow under Robolectric as a scripted run. Class setup starts two local HTTP
 * servers fed from JSON files in the directory named by the stub.data.dir system property, and
 * class teardown stops them. The run method first idles the main looper until application init has
 * loaded splash plans and found a current city. It then launches ZyActivity with a launcher intent
 * and follows the activity ZyActivity starts into GameActivity. After that it presses each game
 * button and closes each dialog that appears. The waits between steps are TestSupport.idle calls.
 */
package com.evrimex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrimex.TestSupport;
import com.evrimex.base.util.data.CityUtil;
import com.evrimex.core.ovm.model.ServerAdConfig;
import com.evrimex.dev.ZyActivity;
import com.evrimex.stub.server.AdConfigServer;
import com.evrimex.stub.server.RegionServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The example run (not a test): Android (Robolectric) launches ZyActivity as the launcher, the run
 * follows it into the game activity, presses each button once and prints what each job reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {
    private static AdConfigServer adConfigServer;
    private static RegionServer regionServer;

    /**
     * Runs once, before the run method, and prints a readiness line built from one request to each
     * server.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // The property must be set, because Paths.get fails on a null path.
        Path data = Paths.get(System.getProperty("stub.data.dir"));
        adConfigServer = AdConfigServer.start(AdConfigServer.PORT, data.resolve("ovm_plans.json"));
        regionServer = RegionServer.start(data.resolve("regions.json"));
        // The readiness line reports the byte length of the ad-config answer and the full text of
        // the region answer. If either request throws, class setup fails.
        print("stand-in servers started; ready check: ad-config answers "
                + get("http://127.0.0.1:" + AdConfigServer.PORT + "/patch_cp_ovm/?p=com.magicgames.sjzw.vivo").length()
                + " bytes of plans, region server answers " + get("https://api.bilibili.com/x/web-interface/zone"));
    }

    /**
     * Reads the whole response body as UTF-8. A failure to connect or read propagates to the
     * caller.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @AfterClass
    public static void stopServers() {
        adConfigServer.stop();
        regionServer.stop();
        print("stand-in servers stopped");
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** The texts of a view tree, e.g. "AD 关闭". */
    private static String texts(View view) {
        // A TextView ends the recursion with a trailing space. A ViewGroup joins its children
        // depth first. Any other view gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Prints the showing dialog, then presses its button with the given text. */
    private static void press(String button) {
        // Only the most recently shown dialog is checked, so an older dialog still open behind it
        // is not seen here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Printing and returning, instead of failing, lets the run go on when an ad job ended
        // without showing a dialog.
        if (dialog == null || !dialog.isShowing()) {
            print("no dialog showing");
            return;
        }
        View decor = dialog.getWindow().getDecorView();
        print("dialog showing: " + texts(decor).trim() + " -> pressing " + button);
        // The idle after the click lets the click's callbacks run before the next step.
        TestSupport.findText(decor, button).performClick();
        TestSupport.idle(1);
    }

    @Test
    public void run() throws Exception {
        // Polls up to 200 times, 25 ms apart (about 5 s in all), until the splash plan list is
        // non-empty and a city is known. The main looper is idled on each pass because
        // HttpExecutor delivers its results through posts to that looper. If neither condition is
        // met in time, the run still continues, and the counts printed below show what was loaded.
        for (int i = 0; i < 200 && (ServerAdConfig.getConfig().getOvmPlanSplash().isEmpty()
                || CityUtil.getInstance().current() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        print("applicationInit: plans inter=" + ServerAdConfig.getConfig().getOvmPlanInter().size()
                + " splash=" + ServerAdConfig.getConfig().getOvmPlanSplash().size()
                + " banner=" + ServerAdConfig.getConfig().getOvmPlanBanner().size()
                + " reward=" + ServerAdConfig.getConfig().getOvmPlanReward().size()
                + ", city=" + CityUtil.getInstance().current());

        // An ACTION_MAIN intent with CATEGORY_LAUNCHER gives ZyActivity the same start as a launch
        // from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ZyActivity> zy = Robolectric.buildActivity(ZyActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        print("ZyActivity launched, its screen shows: " + texts(zy.get().getWindow().getDecorView()).trim());
        TestSupport.idle(3);
        print("splash closed by itself; the second-splash interstitial follows");
        // Closes the interstitial that follows the splash. The next started activity is read only
        // after this.
        press("关闭");
        // The intent ZyActivity started is replayed into GameActivity below, so the game receives
        // exactly the extras it was given.
        Intent next = shadowOf(zy.get()).getNextStartedActivity();
        print("ZyActivity started " + next.getComponent().getClassName() + ", finishing=" + zy.get().isFinishing());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        TestSupport.idle(1);
        // A dialog showing right after gameInit is read as a failed login; no showing dialog is
        // read as success.
        Dialog login = ShadowDialog.getLatestDialog();
        print("gameInit done; " + (login != null && login.isShowing() ? "login failed, dialog: "
                + texts(login.getWindow().getDecorView()) : "login succeeded (no dialog)"));
        // Waits for the banner timer. After that, the container texts include the button labels
        // plus anything the banner added.
        TestSupport.idle(30);
        print("after 30 s the banner timer fired; game screen shows: " + texts(game.bannerContainer).trim());

        // 解锁 is pressed twice because GameActivity asks for two plays, so the second press should
        // reach onUnlock. Each press is followed by closing its ad dialog.
        for (String button : new String[]{"插屏", "激励", "解锁", "解锁"}) {
            print("pressing " + button);
            TestSupport.findText(game.bannerContainer, button).performClick();
            TestSupport.idle(1);
            press("关闭");
        }
        print("pressing 事件");
        TestSupport.findText(game.bannerContainer, "事件").performClick();
        // Reads the last recorded analytics event, which is the one the 事件 button just submitted.
        MobclickAgent.Event event = MobclickAgent.events().get(MobclickAgent.events().size() - 1);
        print("analytics stand-in recorded: " + event.kind + " " + event.id + " " + event.params);
        print("pressing 退出");
        TestSupport.findText(game.bannerContainer, "退出").performClick();
        // Cancels the exit prompt so the activity stays alive for the final wait.
        press("取消");

        // These 30 added to the 30 after gameInit reach the 60 s mark that the next print names.
        TestSupport.idle(30);
        print("60 s after gameInit the forced interstitial plan plays");
        press("关闭");
    }
}
