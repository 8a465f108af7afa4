/*
 * Game-side receiver for a payment's final success or failure message.
 */
package com.xy.common.xysdk.ui;

/**
 * 游戏接收支付结果的回调。
 */
public interface XYPayCallback {
    void onPayComplete(String msg);

    void onPayError(String msg);
}
