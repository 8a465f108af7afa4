// Stand-in for the cloud-game SDK's login input.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public class CloudGameLoginInfo {
    public final String uid;
    public final String token;

    public CloudGameLoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
