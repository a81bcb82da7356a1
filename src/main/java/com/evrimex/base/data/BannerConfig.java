/*
 * Carries where and how a banner is shown. The activity and FrameLayout given to the constructor
 * are fixed, while position and size can change through setters. Margins have getters but no
 * setters here, so they stay 0. A reader that keeps this object, such as ANatiVeRefreshAD, sees
 * later setter calls.
 */
package com.evrimex.base.data;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Banner 的样式配置：展示在哪个 Activity 的哪个容器里，尺寸与位置。默认全宽、自适应高度、顶部。
 */
public class BannerConfig {

    public enum BannerPosition {
        TOP, CENTER, BOTTOM
    }

    private final Activity activity;
    private final FrameLayout container;
    private BannerPosition position = BannerPosition.TOP;
    /**
     * MATCH_PARENT is -1 and WRAP_CONTENT is -2, so a negative width or height means a layout rule
     * rather than pixels.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public BannerConfig(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public int getHeight() {
        return height;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public BannerPosition getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public void setBannerPosition(BannerPosition position) {
        this.position = position;
    }

    /**
     * Stores both values unchecked. For example, 640 and 100 replace both layout-rule defaults
     * with fixed sizes.
     */
    public void setBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
