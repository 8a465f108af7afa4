/*
 * Serializable so that the whole object can travel in an Intent extra; all of its fields are plain
 * text values.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;

/**
 * 找回账号的详情（经 Intent 传给身份证核验页）。realNameStatus "1" 表示已实名，需核验姓名与证件号；
 * name、idNumber 为脱敏后的前缀部分。
 */
public class ForgetAccountInfo implements Serializable {
    public String realNameStatus;
    public String account;
    public String name;
    public String idNumber;
}
