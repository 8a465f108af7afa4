/*
 * Gson model of the logged-in user; the helper methods turn status text fields into booleans by
 * exact, case-sensitive comparison.
 */
package com.xy.common.xysdk.data;

/**
 * 登录用户信息（登录接口解密后的 JSON，字段名即 JSON 键）。
 * status 为数字文本："0" 无需二次验证，其他值交给 showCode；type "0" 账号密码，"1" 手机/云游戏。
 */
public class XYUserInfo {
    /** uid */
    public String id;
    public String account;
    public String password;
    public String token;
    /** 自动登录令牌（非账号密码登录时使用） */
    public String autotoken;
    public String status;
    public String type;
    public String verifyId;
    /** "1" = 本次为新注册 */
    public String isreg;
    /** 昵称 */
    public String uname;
    public String mobile;
    /** "1" = 未成年 */
    public String ischild;
    /** 渠道来源（买量渠道）："KS" 快手，"TT" 头条，"UC"，"BD" 百度，"BDSS" 百度凤巢；也作支付上报的 channelid */
    public String from;
    /** "1" = 账号在黑名单中（LoginGuard 拦截登录） */
    public String isblack;
    /** 会员等级（数字文本） */
    public String membershipLevel;

    /**
     * Declared explicitly because adding the other constructor removes Java's implicit no-argument
     * one.
     */
    public XYUserInfo() {
    }

    /** 云游戏登录：以云端用户资料建立（性别、头像、过期时间不在 SDK 中使用） */
    public XYUserInfo(String uid, String nickname, String sex, String headimgurl, String over_time, String access_token) {
        // Only uid, nickname and token are copied. Every other field stays null, so isRegistered
        // and all of the channel checks return false.
        id = uid;
        uname = nickname;
        token = access_token;
    }

    public boolean isRegistered() {
        return "1".equals(isreg);
    }

    /**
     * A null or lower-case from, such as "ks", matches none of the channel checks.
     */
    public boolean isKuaiShou() {
        return "KS".equals(from);
    }

    public boolean isTouTiao() {
        return "TT".equals(from);
    }

    public boolean isUC() {
        return "UC".equals(from);
    }

    public boolean isBaidu() {
        return "BD".equals(from);
    }

    public boolean isBaidusoso() {
        return "BDSS".equals(from);
    }
}
