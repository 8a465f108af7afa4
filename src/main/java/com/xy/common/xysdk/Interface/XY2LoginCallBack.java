/*
 * Reports a post-login step's outcome: a result string, or fail.
 */
package com.xy.common.xysdk.Interface;

/**
 * 登录后续步骤（二次验证、动态密码等）的结果：success 带回 verifyId 或状态，fail 为未通过或取消。
 */
public interface XY2LoginCallBack {
    void success(String result);

    void fail();
}
