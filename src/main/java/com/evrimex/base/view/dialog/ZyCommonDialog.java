/*
 * Builds a plain alert dialog entirely in code from values gathered by a fluent builder. The
 * builder's setters only store fields; create() then lays out a vertical white panel with an
 * optional title, an optional body and a row of up to two equal-width buttons, cancel first. A
 * button click runs the caller's listener and then dismisses the dialog unless closeDialog was
 * turned off, and the same flag decides whether Back or an outside touch can cancel it.
 */
package com.evrimex.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrimex.base.interf.SingleClickListener;
import com.evrimex.base.util.common.StringUtil;

/**
 * 通用提示弹窗（代码构建，无布局文件）：标题、内容、确定/取消按钮。
 * closeDialog 为 false 时，按钮只执行回调，返回键也不能关闭弹窗。
 */
public class ZyCommonDialog extends Dialog {

    private ZyCommonDialog(Context context) {
        super(context);
    }

    public static final class Builder {
        private final Context context;
        private String title;
        private String text;
        private String okText;
        private SingleClickListener okListener;
        private String cancelText;
        private SingleClickListener cancelListener;
        /**
         * Defaults to true: buttons dismiss the dialog and it is cancelable unless
         * setCloseDialog(false) is called.
         */
        private boolean closeDialog = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setOkButton(String text, SingleClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, SingleClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCloseDialog(boolean closeDialog) {
            this.closeDialog = closeDialog;
            return this;
        }

        /**
         * Each call builds a new dialog and view tree from the current field values, so one
         * builder can produce several dialogs.
         */
        public ZyCommonDialog create() {
            ZyCommonDialog dialog = new ZyCommonDialog(context);
            // Must come before setContentView, because Android rejects window features requested
            // after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp converted to pixels, e.g. 32 px at density 2.0, used for the panel padding and
            // the body's top and bottom spacing.
            int pad = dp(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            // Title and body are skipped when null or empty, but a button is added for any
            // non-null label, even an empty one.
            if (StringUtil.notEmpty(title)) {
                TextView titleView = textView(title, 18, Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            if (StringUtil.notEmpty(text)) {
                TextView textView = textView(text, 15, Color.DKGRAY);
                textView.setPadding(0, pad, 0, pad);
                root.addView(textView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (cancelText != null) {
                buttons.addView(button(dialog, cancelText, cancelListener));
            }
            if (okText != null) {
                buttons.addView(button(dialog, okText, okListener));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            // With closeDialog false, Back and outside touches cannot dismiss it, so the dialog
            // stays until something calls dismiss().
            dialog.setCancelable(closeDialog);
            return dialog;
        }

        private TextView textView(String s, int sizeSp, int color) {
            TextView view = new TextView(context);
            view.setText(s);
            view.setTextSize(sizeSp);
            view.setTextColor(color);
            return view;
        }

        private Button button(final Dialog dialog, String s, final SingleClickListener listener) {
            Button button = new Button(context);
            button.setText(s);
            button.setTextColor(Color.BLACK);
            // Width 0 with weight 1 splits the row evenly: a lone button fills it, and two take
            // half each.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防重复点击由 SingleClickListener 自身处理
                    listener.onClick(v);
                    // The listener runs before dismissal, so it is called while the dialog is
                    // still showing.
                    if (closeDialog) {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private int dp(int value) {
            // Truncates toward zero, e.g. 16 dp at density 1.5 gives 24 px.
            return (int) (value * context.getResources().getDisplayMetrics().density);
        }
    }
}
