/*
 * Callback pair for an exit prompt, one method per user choice.
 */
package com.evrimex.base.interf.normal;

/**
 * 退出回调：确认退出或取消。
 */
public interface IExitListener {
    void onExitConfirm();

    void onExitCancel();
}
