/*
 * Gson holder for the single mobile value of the account.
 */
package com.xy.common.xysdk.data;

/**
 * 账号关联的手机号（getUserMobile 解密结果）。
 */
public class XYOther {
    public String mobile;
}
