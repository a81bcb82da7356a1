package com.evrimex.base.data;

/**
 * 广告回调错误码。
 */
public final class Constants {
    // 普通失败
    public static final int ERR_CODE = -1;
    // 已有全屏广告正在展示
    public static final int ERR_CODE_REPEAT = -2;
}
