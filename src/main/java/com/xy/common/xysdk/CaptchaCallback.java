/*
 * Receives captcha and risk-check outcomes as errors, messages and action codes.
 */
package com.xy.common.xysdk;

/**
 * @description: 显示验证码弹窗回调函数
 */
public interface CaptchaCallback {
	void onError(int errorCode, String errorMsg);
	void onMessage(String message);
	void onAction(int type);
}
