/*
 * Keeps every interstitial picture behaviour and only passes the video kind to the shared
 * constructor.
 */
package com.evrimex.dev.ads;

import com.vivo.mobilead.VivoAd;

/**
 * Vivo 插屏视频广告：与插屏图片广告同样加载和展示，只是广告种类不同。
 */
public final class VivoOvmInterVideoAD extends VivoOvmInterPictureAD {

    public VivoOvmInterVideoAD(String posId) {
        super(posId, VivoAd.Kind.INTER_VIDEO);
    }
}
