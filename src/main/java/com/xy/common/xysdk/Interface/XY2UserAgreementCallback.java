/*
 * Tells the caller that the player accepted the user agreement.
 */
package com.xy.common.xysdk.Interface;

/**
 * 用户协议页的结果：玩家同意后回调 success。
 */
public interface XY2UserAgreementCallback {
    void success();
}
