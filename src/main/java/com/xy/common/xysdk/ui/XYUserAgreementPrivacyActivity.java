/*
 * WebView page for agreement and explanation text. The title comes from the code extra, and the
 * address comes from the url extra or from the settings.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 协议/说明网页：有 url 附加参数时打开该地址（code "4" 协议链接、"5" 实名说明、更新提示页），
 * 否则按 code 打开设置里的地址："3" 隐私政策 privacyUrl，"1"、"2" 用户协议 agreementUrl。
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_agreement_privacy"));
        TextView titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        ImageView backView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        WebView webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_web_agreement"));
        String code = getIntent().getStringExtra("code");
        String url = getIntent().getStringExtra("url");
        XY2Settings settings = XYSdkPresenter.getSettings(this);
        // An explicit url wins. Otherwise code "3" picks privacyUrl and any other code, including
        // null, picks agreementUrl. With no settings and no url the address stays empty.
        if (TextUtils.isEmpty(url) && settings != null) {
            url = "3".equals(code) ? settings.privacyUrl : settings.agreementUrl;
        }
        if (code == null) {
            titleView.setText("温馨提示");
        } else {
            // The title follows only the code: code "4" with a url still shows the user-agreement
            // title, and only a null code shows the generic tip title.
            titleView.setText("3".equals(code) ? "隐私政策" : "5".equals(code) ? "实名认证说明" : "用户协议");
        }
        backView.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Script and DOM storage are enabled so the loaded pages can run their scripts and use
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 页面内的链接继续在本页打开
        webView.setWebViewClient(new WebViewClient());
        // An empty address shows a toast instead of loading, which leaves the blank page open with
        // its back button.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, "页面地址异常，请稍后再试", 2);
        } else {
            webView.loadUrl(url);
        }
    }
}
