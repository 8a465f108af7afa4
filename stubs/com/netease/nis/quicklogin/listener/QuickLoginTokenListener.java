// Stand-in for the carrier one-click login SDK's token listener.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String token, String authCode);

    public abstract void onGetTokenError(String token, String msg);

    public abstract void onCancelGetToken();
}
