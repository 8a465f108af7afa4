// Stand-in for the host channel framework's plug-in interface.
package com.shjuhe.sdk.plugin;

import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public interface PluginProtocol {
    void initApplication(Context context);

    void splashAction(Context context);

    void initActivity(Context context);

    void login(Context context);

    boolean isLogined();

    void accountSwitch(Context context);

    void logout();

    void pay(JSONObject json) throws JSONException;

    void uploadRole(Map map);

    void passPayInfo(Map map);

    void onDestory(Context context);

    void onExit(ExitListener listener);

    void loginDataCallback(JSONObject json);

    JSONObject getLoginData();

    JSONObject getPayData();

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> geyPayResult();

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    void ownLogined(JSONObject json);
}
