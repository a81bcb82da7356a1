/*
 * Builds the game screen in code and wires each button to one OVMController job. Every callback is
 * printed with a job label. onCreate calls activityInit, then saves the banner config, then calls
 * gameInit, so the config is stored before game init runs. The banner config points at the same
 * FrameLayout that holds the buttons, so banners and buttons share one container. onResume and
 * onPause forward the lifecycle to the controller.
 */
package com.evrimex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.interf.listener.IUnlockRewardListener;
import com.evrimex.base.interf.normal.IExitListener;
import com.evrimex.core.ovm.OVMController;
import com.evrimex.core.ovm.interf.IOVMADListener;

import java.util.Collections;

/**
 * The game's activity: init calls, a banner container, and one button per ad job. Every callback
 * is printed.
 */
public class GameActivity extends Activity {
    /**
     * Package-visible so that ExampleRun can read its texts and find buttons in it. The same view
     * is the banner container handed to BannerConfig.
     */
    FrameLayout bannerContainer;

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Makes a new listener for each call. The job prefix tells which job a printed callback
     * belongs to.
     */
    private static IOVMADListener printing(final String job) {
        return new IOVMADListener() {
            @Override
            public void onAdShow() {
                print(job + ": onAdShow");
            }

            @Override
            public void onAdClose() {
                print(job + ": onAdClose");
            }

            @Override
            public void onAdFail(int code, String msg) {
                print(job + ": onAdFail " + code + " " + msg);
            }
        };
    }

    private void addButton(LinearLayout buttons, String text, final Runnable job) {
        Button button = new Button(this);
        button.setText(text);
        // The lambda runs the job only at click time, so OVMController is called only when the
        // button is pressed.
        button.setOnClickListener(v -> job.run());
        buttons.addView(button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The button column is the container's first child. A banner added later stacks in the
        // same FrameLayout.
        bannerContainer.addView(buttons);
        setContentView(bannerContainer);

        OVMController.get().activityInit(this, () -> print("activityInit: onInitSuccess"));
        BannerConfig config = new BannerConfig(this, bannerContainer);
        // Replaces the default full-width, wrap-content size with 640 by 100.
        config.setBannerSize(640, 100);
        OVMController.get().saveBannerConfig(config);
        OVMController.get().gameInit(this);

        addButton(buttons, "插屏", () -> OVMController.get().showInterAD("inter_main", printing("showInterAD")));
        addButton(buttons, "激励", () -> OVMController.get().showAdReward("reward_main", printing("showAdReward")));
        // Asks for two reward plays on reward_main before onUnlock.
        addButton(buttons, "解锁", () -> OVMController.get().playADAndUnlockReward("reward_main", 2,
                new IUnlockRewardListener() {
                    @Override
                    public void onProgress(String adID, int times, int total) {
                        print("playADAndUnlockReward: onProgress " + adID + " " + times + "/" + total);
                    }

                    @Override
                    public void onUnlock(String adID) {
                        print("playADAndUnlockReward: onUnlock " + adID);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        print("playADAndUnlockReward: onFail " + code + " " + msg);
                    }
                }));
        // Submits event level_up with one parameter, level=3. singletonMap is immutable.
        addButton(buttons, "事件", () -> OVMController.get().submitEvent("level_up",
                Collections.<String, Object>singletonMap("level", 3)));
        addButton(buttons, "退出", () -> OVMController.get().userExit(new IExitListener() {
            @Override
            public void onExitConfirm() {
                print("userExit: onExitConfirm");
            }

            @Override
            public void onExitCancel() {
                print("userExit: onExitCancel");
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, including the first one after onCreate.
        OVMController.get().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OVMController.get().onPause();
    }
}
