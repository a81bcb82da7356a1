/*
 * Cycles a self-refreshing native ad on the main thread. saveSmallAdConfig looks up the channel's
 * "pos_refresh" placement and its native refresh ad instance, hands over the banner config and
 * schedules the first show 30 seconds later. Each show, close or failure schedules the next
 * attempt 60 seconds later. When a region-lock check hits, the attempt shows nothing and gets no
 * callback, so the cycle stops.
 */
package com.evrimex.core.ovm.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evrimex.base.data.BannerConfig;
import com.evrimex.base.data.SdkConfig;
import com.evrimex.base.data.SdkProperties;
import com.evrimex.base.proxy.AProxyCollection;
import com.evrimex.base.util.common.ZyLog;
import com.evrimex.core.ovm.OVMManager;
import com.evrimex.core.ovm.interf.IOVMADListener;
import com.evrimex.core.ovm.proxy.AOvmNativeRefreshAD;

import org.json.JSONObject;

public class NativeRefreshAdLogic {
    private static final int EVENT_ID = 1000;
    //首次播放间隔
    private static final long FIRST_SHOW = 30_000L;
    private static final long RE_SHOW = 60_000L;
    //刷新间隔
    private static final long REFRESH_INTERVAL = 60_000L;
    private String placementId;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Show and close both reschedule, so handling a message first drops any queued
            // duplicate, which keeps at most one pending attempt.
            removeMessages(msg.what);
            if (!OVMManager.get().isHitCity() && !OVMManager.get().isHitIp() && !OVMManager.get().isSimCard()) {
                OVMManager.get().showRectNativeRefreshAd(placementId, mListener);
            } else {
                ZyLog.showLog("自刷新原生广告命中锁区");
            }
        }
    };
    // 广告回调转换接口
    private final IOVMADListener mListener = new IOVMADListener() {
        @Override
        public void onAdFail(int code, String msg) {
            ZyLog.showError("NativeRefreshAdLogic#small ad failed, code:" + code + ";msg:" + msg);
            // A failure retries after the same 60 s interval as a normal refresh.
            handler.sendEmptyMessageDelayed(EVENT_ID, REFRESH_INTERVAL);
        }

        @Override
        public void onAdClose() {
            ZyLog.showError("NativeRefreshAdLogic#small ad close ");
            handler.sendEmptyMessageDelayed(EVENT_ID, REFRESH_INTERVAL);
        }

        @Override
        public void onAdShow() {
            ZyLog.showError("NativeRefreshAdLogic#small ad show ");
            handler.sendEmptyMessageDelayed(EVENT_ID, REFRESH_INTERVAL);
        }
    };

    //从渠道参数获取刷新广告id
    private String defaultRefreshId() {
        SdkProperties properties = SdkConfig.get().properties();
        if (properties == null) {
            return null;
        }
        JSONObject channelArgs = properties.getChannelArgs();
        if (channelArgs == null) {
            return null;
        }
        if (!channelArgs.has("pos_refresh")) {
            return null;
        }

        return channelArgs.optString("pos_refresh");
    }

    /**
     * Every successful call queues another first show; the removeMessages in the handler merges
     * any that are pending at the same time.
     */
    public void saveSmallAdConfig(BannerConfig config) {
        ZyLog.showLog("NativeRefreshAdLogic#saveVideoNTConfig.");
        placementId = defaultRefreshId();
        if (TextUtils.isEmpty(placementId)) {
            ZyLog.showLog("未配置刷新广告的广告位id");
            return;
        }
        // The instance registered for this placement is cast to AOvmNativeRefreshAD, so any other
        // type throws ClassCastException.
        AOvmNativeRefreshAD ad = (AOvmNativeRefreshAD) AProxyCollection.getAdImpl(placementId);
        if (ad == null) {
            ZyLog.showLog("未找到自刷新广告实例.");
            return;
        }
        ad.saveNativeBannerConfig(config);
        handler.sendEmptyMessageDelayed(EVENT_ID, FIRST_SHOW);
    }
}
