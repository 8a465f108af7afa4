/*
 * Gson model of account status. Every flag is kept as text, so checks must compare it against "1"
 * rather than read it as a boolean.
 */
package com.xy.common.xysdk.data;

/**
 * 账号状态（getUserStatus 解密结果）。各值为文本，"1" 表示是。
 */
public class XY2AccountManagement {
    /** 绑定手机、登录手机、安全（密保）手机 */
    public String bindPhone;
    public String loginMobile;
    public String pwdPhone;
    public String ismodify;
    /** 是否已设置密码 */
    public String isetpass;
    /** 是否已实名 */
    public String isbang;
    public String islogin;
    /** 实名证件号与姓名（脱敏） */
    public String realcard;
    public String realname;
    /** 年龄段状态 */
    public String agestatus;
}
