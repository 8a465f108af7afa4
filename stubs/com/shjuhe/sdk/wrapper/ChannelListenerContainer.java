// Stand-in for the host channel framework's listener container.
package com.shjuhe.sdk.wrapper;

import com.shjuhe.sdk.manager.ChannelSdkManager;

/** General results (logout 7, switch 10, ...) go to the host listener as action "result". */
public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, String msg, String data) {
        ChannelSdkManager.getInstance().dispatch("result", code, msg, data);
    }
}
