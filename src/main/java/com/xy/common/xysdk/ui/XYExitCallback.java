/*
 * Callback with separate methods for a confirmed and a cancelled exit, implemented by the game.
 */
package com.xy.common.xysdk.ui;

/**
 * 退出确认的结果：确认退出或取消。
 */
public interface XYExitCallback {
    void onExitSuccess();

    void onExitCancel();
}
