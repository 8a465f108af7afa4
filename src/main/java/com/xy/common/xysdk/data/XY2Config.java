/*
 * Gson model of the SDK start-up config. The string fields hold the permission strategy and the
 * app id and name of each channel. Each isXxx() method reports whether its field is filled, so
 * callers can skip a channel whose parameters are absent.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * 初始化配置（sdkConfig 解密结果）：权限策略与各投放渠道（广点通、头条、快手、百度、百度凤巢、UC、易盾一键登录）的应用参数。
 * isXxx() 为对应参数已配置（非空）。
 */
public class XY2Config {
    /** "3" 不申请设备与存储权限，"4" 不申请存储权限 */
    public String permission_strategy;
    public String gdtappid, gdtappname;
    public String tappid, tappname;
    public String kappid, kappname;
    /** 百度 appid 为数字 */
    public String baiduappid, baiduappname;
    public String baidusosoappid, baidusosoappname;
    public String ucappid, ucappname;
    public String ydappid;

    /**
     * TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
     * give false; a value of " " still counts as configured.
     */
    public boolean isGDTAppid() {
        return !TextUtils.isEmpty(gdtappid);
    }

    public boolean isGDTAppname() {
        return !TextUtils.isEmpty(gdtappname);
    }

    public boolean isTappid() {
        return !TextUtils.isEmpty(tappid);
    }

    public boolean isTappname() {
        return !TextUtils.isEmpty(tappname);
    }

    public boolean isKappid() {
        return !TextUtils.isEmpty(kappid);
    }

    public boolean isKappname() {
        return !TextUtils.isEmpty(kappname);
    }

    public boolean isBaiduAppid() {
        return !TextUtils.isEmpty(baiduappid);
    }

    public boolean isBaiduAppname() {
        return !TextUtils.isEmpty(baiduappname);
    }

    public boolean isBaidusosoAppid() {
        return !TextUtils.isEmpty(baidusosoappid);
    }

    public boolean isBaidusosoAppname() {
        return !TextUtils.isEmpty(baidusosoappname);
    }

    public boolean isUCAppid() {
        return !TextUtils.isEmpty(ucappid);
    }

    public boolean isUCAppname() {
        return !TextUtils.isEmpty(ucappname);
    }

    public boolean isYDAppid() {
        return !TextUtils.isEmpty(ydappid);
    }
}
