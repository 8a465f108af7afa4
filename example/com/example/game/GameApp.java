/*
 * In the Application's onCreate, sets the channel configuration (gid and channel_sdk_version as
 * JSON) and then starts the shared plug-in, so both exist before any Activity is created.
 */
package com.example.game;

import android.app.Application;

import com.privevia.sdk.BlankPlugin;
import com.shjuhe.sdk.config.Configurationer;

import org.json.JSONException;
import org.json.JSONObject;

/** The host game's Application: gives the channel configuration and starts the plug-in, as the channel framework does. */
public class GameApp extends Application {
    /**
     * A single plug-in instance, shared through this static field by GameActivity and the test.
     */
    public static final BlankPlugin PLUGIN = new BlankPlugin();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Configurationer.setChannelConf(new JSONObject().put("gid", "1001").put("channel_sdk_version", "3.0.0"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PLUGIN.initApplication(this);
    }
}
