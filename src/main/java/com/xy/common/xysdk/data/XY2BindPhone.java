/*
 * Shared Gson result for several account calls. Callers read only the fields their call fills;
 * sendSmsCode uses just verifyId.
 */
package com.xy.common.xysdk.data;

/**
 * 注册/绑手机/设密/验证码等接口的解密结果。status "0" 表示通过，其他数字交给 showCode 做二次验证。
 */
public class XY2BindPhone {
    public String status;
    public String verifyId;
    /** 绑定后是否可直接登录 */
    public String islogin;
    /** 推荐的游客账号与密码 */
    public String account;
    public String password;
    public String access_token;
}
