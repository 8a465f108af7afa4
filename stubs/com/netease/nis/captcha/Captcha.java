// Stand-in for the captcha SDK.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * validate() "solves" the captcha: the listener gets onCaptchaShow, then onValidate with a new
 * token "cap-&lt;uuid&gt;" (which the server checks), then onClose. Without init or a captcha id it
 * reports onError.
 */
public class Captcha {
    public enum CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE }

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration config;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public void init(CaptchaConfiguration config) {
        this.config = config;
    }

    public void validate() {
        final CaptchaConfiguration c = config;
        if (c == null || c.listener == null) {
            Log.e("Captcha", "validate before init");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(c.captchaId)) {
                c.listener.onError(-1, "验证码ID为空");
                return;
            }
            c.listener.onCaptchaShow();
            c.listener.onValidate("true", "cap-" + UUID.randomUUID(), "", "slide", "");
            c.listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        });
    }

    /** Re-lays out the captcha window after a screen change; the stand-in has no window. */
    public void changeDialogLayout() {
        Log.d("Captcha", "changeDialogLayout, captcha " + (config == null ? "none" : config.captchaId));
    }

    public void destroy() {
        config = null;
    }
}
