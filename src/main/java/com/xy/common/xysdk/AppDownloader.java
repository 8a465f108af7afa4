/*
 * Asks the update service about com.xy.mobiletoken at versionCode "0". When an update is found, it
 * downloads with a listener-less ApkDownloader, so progress and result appear as toasts and the
 * verified file is installed directly. The url and MD5 come from StringUtils, which query fills
 * just before running found.
 */
package com.xy.common.xysdk;

import android.content.Context;

import com.xy.common.xysdk.util.StringUtils;

/**
 * 下载安全令牌应用（com.xy.mobiletoken）。
 * 先向服务器查询它的安装包地址与 MD5（UpdateChecker.query，package=com.xy.mobiletoken、versionCode=0，
 * 结果写入 StringUtils.downloadUrl / fileMd5），再用 ApkDownloader 下载到应用专属目录（无需存储权限），
 * 以提示条告知进度结果，校验通过后打开安装。
 */
public class AppDownloader {
    private final Context context;

    public AppDownloader(Context context) {
        this.context = context;
    }

    public void start() {
        UpdateChecker.query(context, "com.xy.mobiletoken", "0", new StringBuilder(), new Runnable() {
            @Override
            public void run() {
                new ApkDownloader(context, StringUtils.downloadUrl, "安全令牌", "", StringUtils.fileMd5).start();
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(context, "获取下载地址失败，请稍后重试", 2);
            }
        });
    }
}
