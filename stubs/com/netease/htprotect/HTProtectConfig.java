// Stand-in for the anti-cheat risk SDK's configuration.
package com.netease.htprotect;

/** Holds what is set. */
public class HTProtectConfig {
    String gameKey;
    String channel;

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
