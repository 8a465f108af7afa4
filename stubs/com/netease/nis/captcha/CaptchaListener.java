// Stand-in for the captcha SDK's listener.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onCaptchaShow();

    void onValidate(String result, String validate, String msg, String captchaType, String errorValidate);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
