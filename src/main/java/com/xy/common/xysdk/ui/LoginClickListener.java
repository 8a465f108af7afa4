/*
 * Login button handler: ignores rapid repeat clicks, then calls ensureImei, which continues the
 * login in a LoginConfirmCallback.
 */
package com.xy.common.xysdk.ui;

import android.view.View;

// 登录点击监听
class LoginClickListener implements View.OnClickListener {
    final XYLoginThemeActivity activity;

    LoginClickListener(XYLoginThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (BaseControlActivity.isFastClick()) {
            return;
        }

        // The callback keeps this listener so later steps can reach the activity through it.
        activity.ensureImei(new LoginConfirmCallback(this));
    }
}
