package com.xy.common.xysdk.Interface;

/**
 * Receives the result of a load: the ad id with its content, or an error message.
 */
public interface LoadCallback {
    public void onLoaded(int adId, String content);
    public void onError(String error);
}
