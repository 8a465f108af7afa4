package com.xy.common.xysdk.Interface;

/**
 * Receives the outcome of a step: onError goes on (granted, or here is the data); onLoaded reports
 * a refusal with its code and message.
 */
public interface LoadCallback {
    public void onLoaded(int code, String msg);
    public void onError(String data);
}
