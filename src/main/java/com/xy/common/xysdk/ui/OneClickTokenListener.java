/*
 * Receives the QuickLogin auth-page outcome for OneClickLoginManager. A cancel or an error closes
 * the page and routes back to a login screen through backToLogin. A token instead starts the IMEI
 * step, whose AuthCallback then fetches the user's info.
 */
package com.xy.common.xysdk.ui;

import android.util.Log;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

class OneClickTokenListener extends QuickLoginTokenListener {
    final OneClickLoginManager manager;
    final BaseControlActivity activity;
    OneClickTokenListener(OneClickLoginManager manager, BaseControlActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onCancelGetToken() {
        // A cancel passes an empty message to backToLogin, unlike an error, which passes the
        // library's message.
        Log.e("ydsdk", "onCancelGetToken :");
        QuickLogin.getInstance().quitActivity();
        manager.backToLogin(activity, "");
        activity.finish();
    }

    @Override
    public void onGetTokenError(String token, String msg) {
        Log.e("ydsdk", "openAuth onGetTokenError token :" + token + "||msg:" + msg);
        // An error closes the auth page and, like a cancel, returns to a login page with the message.
        QuickLogin.getInstance().quitActivity();
        manager.backToLogin(activity, msg);
        activity.finish();
    }

    @Override
    public void onGetTokenSuccess(final String token, final String authCode) {
        // The token and auth code travel inside AuthCallback, so fetchAuthUserInfo runs only after
        // requestImei finishes.
        manager.requestImei(activity, new AuthCallback(this, token, authCode));
    }
}
