/*
 * Reuses the whole VivoBannerAD load and show flow, changing only the ad kind passed up.
 */
package com.evrimex.dev.ads;

import com.vivo.mobilead.VivoAd;

/**
 * Vivo 原生模板横幅广告：与普通横幅同样展示，只是广告种类不同。
 */
public final class VivoBannerNTemplateAD extends VivoBannerAD {

    public VivoBannerNTemplateAD(String posId) {
        super(posId, VivoAd.Kind.BANNER_TEMPLATE);
    }
}
