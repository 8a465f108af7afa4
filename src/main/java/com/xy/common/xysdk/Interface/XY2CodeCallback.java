/*
 * Reports a code send or second check: a value on success, otherwise fail.
 */
package com.xy.common.xysdk.Interface;

/**
 * 验证码发送 / 二次验证的结果：success 带回 verifyId（或验证码），fail 为失败或取消。
 */
public interface XY2CodeCallback {
    void success(String verifyId);

    void fail();
}
