/*
 * Watches connectivity for the running activity and escalates a no-network dialog. init keeps the
 * activity in a weak reference and registers a network callback 15 seconds later. Losing every
 * network shows a closable tip unless a region-lock check hits, and its button schedules a recheck
 * 30 s later. If still offline, that recheck shows the tip again, whose button schedules a 15 s
 * recheck that shows a dialog needing network. That dialog's button dismisses it once online and
 * fast-shows a game reward ad. Regaining network cancels pending rechecks and resets tipCount to
 * 0, and all dialog and counter work runs through the main-looper handler.
 */
package com.evrimex.core.ovm.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrimex.base.interf.SingleClickListener;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.util.common.AppUtil;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.base.view.dialog.ZyCommonDialog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.proxy.AOvmGameReward;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class NetLogic {
    private static final long MIN_INTERVAL_TIME = 60_000L;
    private static final long SECOND_INTERVAL_TIME_15 = 15_000L;
    private static final long SECOND_INTERVAL_TIME_30 = 30_000L;
    /**
     * Created in init; the network callback and both postDelay methods use it, so init must run
     * before them.
     */
    private Handler handler;
    private ZyCommonDialog dialog;
    private WeakReference<Activity> runningActivityRefer;
    //弹过的次数，第一次弹弹窗：我知道了与点击直接关弹窗，第二次：已完成网络与点击直接关闭弹窗
    private int tipCount = 0;
    private boolean isLostNet = false;


    public static NetLogic get() {
        return Single.logic;
    }

    //网络可用
    private void hasNetLogic() {
        // Only pending rechecks are cancelled; a dialog already on screen stays open.
        onDestroy();
        tipCount = 0;
    }

    //网络不可用
    private void noNetLogic() {
        //命中锁区，不执行下面逻辑
        boolean isLock = OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard();
        // When the lock hits, no dialog is shown and no recheck is scheduled, so the escalation
        // never starts.
        if (isLock) {
            ZyLog.showLog("命中锁区，不弹窗提示");
        } else {
            showTip("我知道了", "游戏网络异常，请检查网络连接。", true, new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    tipCount = 1;
                    //第二次弹框要求多少时间之后提示
                    postDelay30Seconds();
                }
            });
        }


    }

    @SuppressLint("MissingPermission")
    private void registerNetworkChangeListener() {
        // Only networks with the internet capability are reported, and the activity is read from
        // the weak reference when this runs, 15 s after init.
        ConnectivityManager cm = (ConnectivityManager) runningActivityRefer
                .get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        cm.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                /*网络可用的回调*/
                ZyLog.showLog("网络onAvailable");
                // Callbacks come on the system connectivity thread; the dialog, tipCount and the
                // rechecks belong to the main thread, so the logic runs there, in arrival order.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hasNetLogic();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                /*网络不可用的回调*/
                ZyLog.showLog("onLost");
                // onLost fires for each network that drops, so this returns while another network,
                // such as mobile data after Wi-Fi drops, is still available.
                boolean isNetwork = AppUtil.isNetworkAvailable(runningActivityRefer.get());
                if (isNetwork) {
                    return;
                }
                isLostNet = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetLogic();
                    }
                });
            }
        });
    }

    /**
     * Calls fastShowAd on the first AOvmGameReward that the map's iteration yields, and on no
     * others.
     */
    private void showGameReward() {
        Map<Object, Object> allAds = AProxyCollection.allAds();
        for (Map.Entry<Object, Object> map : allAds.entrySet()) {
            if (map.getValue() instanceof AOvmGameReward) {
                ((AOvmGameReward) map.getValue()).fastShowAd();
                break;
            }
        }

    }

    /**
     * Recheck step: it ends the escalation silently if the network is back or a lock check hits.
     */
    private final Runnable interval = new Runnable() {
        @Override
        public void run() {
            boolean isNetwork = AppUtil.isNetworkAvailable(runningActivityRefer.get());
            if (isNetwork) {
                return;
            }
            boolean isLock = OVMManager.get().isHitCity() || OVMManager.get().isHitIp() || OVMManager.get().isSimCard();
            if (isLock) {
                return;
            }
            // tipCount 1 shows the closable tip again and moves on to a 15 s recheck; 2 shows the
            // final dialog, which schedules nothing more; any other value does nothing.
            if (tipCount == 1) {
                showTip("我知道了", "游戏网络异常，请检查网络连接。", true, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        tipCount = 2;
                        //点击我知道啦，进行15秒延迟
                        postDelay15Seconds();
                    }
                });
            } else if (tipCount == 2) {
                showTip("已连接网络", "游戏网络异常，需要连接网络才能继续游玩哟 (*^_^*)", false, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // While offline the click returns without dismissing, so the dialog stays
                        // until a network is available.
                        if (!AppUtil.isNetworkAvailable(runningActivityRefer.get())) {
                            return;
                        }
                        dialog.dismiss();
                        showGameReward();
                    }
                });

            }
        }
    };

    /**
     * Any earlier dialog is dismissed first, so at most one is held; a failure while building or
     * showing is logged and not rethrown.
     */
    private void showTip(String btnText, String content, boolean isClose, SingleClickListener singleClickListener) {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            dialog = new ZyCommonDialog.Builder(runningActivityRefer.get())
                    .setOkButton(btnText, singleClickListener).
                            setText(content)
                    .setCloseDialog(isClose)
                    .create();
            dialog.show();
        } catch (Exception e) {
            ZyLog.showException("显示网络对话框失败", e);
        }
    }

    /**
     * The handler is created here, so calls to postDelay15Seconds or postDelay30Seconds made
     * before init would find it null.
     */
    public void init(Activity activity) {
        runningActivityRefer = new WeakReference<>(activity);
        //延迟15秒注册网络监听
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                registerNetworkChangeListener();
            }
        }, SECOND_INTERVAL_TIME_15);
    }

    /**
     * Cancels only pending rechecks; the dialog and the registered network callback are left as
     * they are.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(interval);
        }
    }

    public void postDelay15Seconds() {
        handler.postDelayed(interval, SECOND_INTERVAL_TIME_15);
    }

    public void postDelay30Seconds() {
        handler.postDelayed(interval, SECOND_INTERVAL_TIME_30);
    }

    /**
     * Holder class, initialised on the first get() call, which creates the single instance.
     */
    public static final class Single {
        private static final NetLogic logic = new NetLogic();

        private Single() {
        }
    }
}
