/*
 * Holds the token listener, token and auth code from a successful QuickLogin token, so the
 * user-info fetch can run once the IMEI step finishes.
 */
package com.xy.common.xysdk.ui;

import android.util.Log;

import com.netease.nis.quicklogin.QuickLogin;
import com.xy.common.xysdk.Interface.LoadCallback;

class AuthCallback implements LoadCallback {
    final OneClickTokenListener tokenListener;
    final String token;
    final String authCode;
    AuthCallback(OneClickTokenListener tokenListener, String token, String authCode) {
        this.tokenListener = tokenListener;
        this.token = token;
        this.authCode = authCode;
    }

    @Override
    public void onLoaded(int errno, String message) {

    }

    /**
     * The IMEI step finishes only by calling onError(null), so this is where the auth page closes
     * and the token and auth code are exchanged for user info.
     */
    @Override
    public void onError(String message) {
        Log.e("ydsdk", "openAuth onGetTokenSuccess ");
        QuickLogin.getInstance().quitActivity();
        tokenListener.manager.fetchAuthUserInfo(tokenListener.activity, token, authCode);
    }
}
