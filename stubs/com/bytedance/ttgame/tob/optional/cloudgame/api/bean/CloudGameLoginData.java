// Stand-in for the cloud-game SDK's login result bean.
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

public class CloudGameLoginData {
    public final String uid;
    public final String token;

    public CloudGameLoginData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
