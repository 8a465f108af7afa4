// Stand-in for the captcha SDK's configuration.
package com.netease.nis.captcha;

import android.content.Context;

/** Holds what the builder set. */
public class CaptchaConfiguration {
    final String captchaId;
    final CaptchaListener listener;
    final Context context;

    private CaptchaConfiguration(Builder b, Context context) {
        captchaId = b.captchaId;
        listener = b.listener;
        this.context = context;
    }

    /**
     * Offers only captchaId and listener; the real Builder has many more options, such as display
     * mode and language.
     */
    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
