// Stand-in for the host channel framework's configuration reader.
package com.shjuhe.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/** The channel configuration the host provides through setChannelConf (keys such as gid, channel_sdk_version). */
public class Configurationer {
    private static JSONObject channelConf = new JSONObject();
    private final JSONObject conf;

    private Configurationer(JSONObject conf) {
        this.conf = conf;
    }

    public static void setChannelConf(JSONObject conf) {
        channelConf = conf;
    }

    public static Configurationer getChannelConf() {
        return new Configurationer(channelConf);
    }

    /** Throws JSONException for a missing key. */
    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }
}
