/*
 * Field holder for the decrypted real-name reply; the string fields are null and the int flags are
 * 0 until set.
 */
package com.xy.common.xysdk;

/**
 * 实名认证结果（userVerified 解密结果）。status "0" 表示无需二次验证；regType "reg" 表示本次为注册。
 * 防沉迷：unsmzLimitLogin、antiAddictionLoginType 控制未实名时的登录限制，
 * timeLimitPopup / durationLimitPopup 为 1 时弹出时段 / 时长限制提示。
 */
public class RealNameInfo {
    public String status;
    public String regType;
    public int unsmzLimitLogin;
    public int antiAddictionLoginType;
    public int timeLimitPopup;
    public int durationLimitPopup;
}
