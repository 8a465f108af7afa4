// Stand-in for the host channel framework's result manager.
package com.shjuhe.sdk.manager;

import android.util.Log;

/** Delivers the plug-in's results to the listener the host registers with setListener. */
public class ChannelSdkManager {
    /** action is "login", "pay" or "result"; codes as the plug-in gives them. */
    public interface Listener {
        void onResult(String action, int code, String msg, String data);
    }

    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();
    private static Listener listener;

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public void onChannelLogined(int code, String msg, String data) {
        dispatch("login", code, msg, data);
    }

    public void onChannelPay(int code, String msg, String data) {
        dispatch("pay", code, msg, data);
    }

    public void dispatch(String action, int code, String msg, String data) {
        Log.i("ChannelSdk", action + " code=" + code + " msg=" + msg + " data=" + data);
        if (listener != null) listener.onResult(action, code, msg, data);
    }
}
