/*
 * Account and password pair parsed from each item of the old stored JSON list.
 */
package com.xy.common.xysdk.data;

/**
 * 旧版本保存在偏好设置中的账号（JSON 列表的一项），启动时迁移到账号数据库。
 */
public class XYAccount {
    public String account;
    public String password;
}
