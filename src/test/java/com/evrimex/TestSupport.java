package com.evrimex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.util.common.AdActivity;
import com.evrimex.base.util.data.CityUtil;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.helper.SplashDisplayHelper;
import com.evrimex.core.ovm.logic.BannerStrategy;
import com.evrimex.core.ovm.logic.InterAdStrategy;
import com.evrimex.core.ovm.logic.NetLogic;
import com.evrimex.core.ovm.logic.RewardAdStrategy;
import com.evrimex.core.ovm.logic.SplashStrategy;
import com.evrimex.core.ovm.model.ServerAdConfig;
import com.evrimex.stub.server.AdConfigServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: puts the process-wide singletons back to their first state between tests, and
 * starts the app the way a game does.
 */
public final class TestSupport {
    private static AdConfigServer adConfigServer;

    private TestSupport() {
    }

    /** Fresh singleton state, no region lock, the ad-config stand-in running. */
    public static void reset() throws Exception {
        for (Object single : new Object[]{OVMManager.get(), OVMController.get(), InterAdStrategy.get(),
                RewardAdStrategy.get(), BannerStrategy.strategy(), SplashStrategy.get(),
                SplashDisplayHelper.get(), NetLogic.get(), AdActivity.get(), CityUtil.getInstance()}) {
            resetFields(single);
        }
        AProxyCollection.allAds().clear();
        setPlans(null);
        lockRegion(false);
        field(CityUtil.class, "mContext").set(CityUtil.getInstance(), RuntimeEnvironment.getApplication());
        if (adConfigServer == null) {
            adConfigServer = AdConfigServer.start(AdConfigServer.PORT,
                    Paths.get(System.getProperty("stub.data.dir"), "ovm_plans.json"));
        }
    }

    /** Stops the shared ad-config stand-in; the next reset() starts it again. */
    public static void stopAdConfigServer() {
        adConfigServer.stop();
        adConfigServer = null;
    }

    /** Copies the fields of a new instance onto the singleton; final collections are emptied. */
    public static void resetFields(Object single) throws Exception {
        Constructor<?> ctor = single.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object fresh = ctor.newInstance();
        for (Field f : single.getClass().getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod)) {
                continue;
            }
            f.setAccessible(true);
            if (!Modifier.isFinal(mod)) {
                f.set(single, f.get(fresh));
            } else if (f.get(single) instanceof Collection) {
                ((Collection<?>) f.get(single)).clear();
            } else if (f.get(single) instanceof Map) {
                ((Map<?, ?>) f.get(single)).clear();
            }
        }
    }

    /** A region lock hits (isHitIp) or not, as CityUtil's recorded local address decides. */
    public static void lockRegion(boolean locked) throws Exception {
        field(CityUtil.class, "localIp").set(null, locked ? "未知地区" : "192.168.1.8");
    }

    /** Sets the plans through ServerAdConfig's own parsing of a server answer; null empties them. */
    public static void setPlans(String serverJson) throws Exception {
        Method create = ServerAdConfig.class.getDeclaredMethod("create", String.class);
        create.setAccessible(true);
        create.invoke(null, serverJson);
    }

    /** applicationInit as the game's Application does, waiting for the stand-in server's plans. */
    public static Application startApp() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        OVMController.get().applicationInit(app);
        await(() -> !ServerAdConfig.getConfig().getOvmPlanInter().isEmpty());
        return app;
    }

    /**
     * startApp, then (when plans is not null) those plans instead of the server's, then a game
     * activity with a FrameLayout content that calls activityInit and gameInit.
     */
    public static Activity startGame(String plans) throws Exception {
        startApp();
        if (plans != null) {
            setPlans(plans);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        OVMController.get().activityInit(activity, null);
        OVMController.get().gameInit(activity);
        idle();
        return activity;
    }

    /** The FrameLayout that startGame set as content. */
    public static FrameLayout container(Activity activity) {
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, firing what falls due. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper until cond holds (background threads get time), 10 s at most. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** The first view under root that is a TextView (or Button) showing text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Listener events as text, e.g. ["show", "close", "-1 no fill"], for assertions. */
    public static final class Events extends ArrayList<String>
            implements com.evrimex.core.ovm.interf.IOVMADListener {
        @Override
        public void onAdShow() {
            add("show");
        }

        @Override
        public void onAdClose() {
            add("close");
        }

        @Override
        public void onAdFail(int code, String msg) {
            add(code + " " + msg);
        }
    }
}
