package com.xy.common.xysdk.ui;

/**
 * 更新公告弹窗（getUpdateTips 的 type "3"）：以弹窗主题（清单中注册）打开附加参数 url 的公告页，
 * 行为同 XYUserAgreementPrivacyActivity。
 */
public class DownloadUpTipWindowtActivity extends XYUserAgreementPrivacyActivity {
}
