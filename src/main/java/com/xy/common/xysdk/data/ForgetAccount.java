/*
 * One row of the recovered-account list; ForgetAccountAdapter displays only account.
 */
package com.xy.common.xysdk.data;

/**
 * 找回账号列表的一项：uid、加密账号（查询时提交）与显示用账号。
 */
public class ForgetAccount {
    public String uid;
    public String aes_account;
    public String account;
}
