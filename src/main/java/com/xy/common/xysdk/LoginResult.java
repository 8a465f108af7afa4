/*
 * Holds a dynamic-password login reply: token, status and verifyId.
 */
package com.xy.common.xysdk;

/**
 * 动态密码登录结果：新的 token；status "0" 表示完成，其他数字需二次验证（verifyId）。
 */
public class LoginResult {
    public String token;
    public String status;
    public String verifyId;
}
