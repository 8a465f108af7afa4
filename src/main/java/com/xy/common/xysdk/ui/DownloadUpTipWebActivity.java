package com.xy.common.xysdk.ui;

/**
 * 更新问题说明页（getUpdateTips 的 type "2"）：整页打开附加参数 url 的网页，行为同 XYUserAgreementPrivacyActivity。
 */
public class DownloadUpTipWebActivity extends XYUserAgreementPrivacyActivity {
}
