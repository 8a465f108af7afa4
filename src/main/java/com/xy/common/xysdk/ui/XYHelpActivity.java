/*
 * Hosts a web page in a WebView and lets the page's script start the companion-app flow. onCreate
 * finds the views, then initDatas reads the source extra, configures the WebView and binds back.
 * The page calls JS.appDownload, which launches the app if it is installed or starts
 * AppDownloader, and then sends a click report tagged with source. When a permission result
 * arrives, the APK download runs through a single reused ApkDownloader.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.AppDownloader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.AppLauncher;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

public class XYHelpActivity extends BaseControlActivity {
    private WebView webView;
    private ImageView backButton;
    private ApkDownloader downloader;
    /**
     * Read from the extra keyed "10001"; it is null when that extra is absent and is sent
     * unchanged in the click report.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyhelp"));
        backButton = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        webView = findViewById(ResourceUtils.getResId(this, "id", "wb_app_download"));

        initDatas();
    }

    @Override
    public void initDatas() {
        source = getIntent().getStringExtra("10001");
        configureWebView();
        setListeners();
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // JavaScript must be on for the page to call the bridge methods.
        webSettings.setJavaScriptEnabled(true);

        // These set the DOM storage and database flags to the same values already set above, so
        // the resulting settings do not change.
        configureStorage(webSettings);
        configureWindows(webSettings);

        // The bridge is exposed under the name JS; the page can call only its @JavascriptInterface
        // methods, appDownload and iosToast.
        webView.addJavascriptInterface(new JsBridge(this, webView), "JS");
        webView.setWebChromeClient(new ChromeClient());
        webView.loadUrl("https://token.vendor.example/Lpage/index.html");
    }

    private void configureStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    private void configureWindows(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download starts only when hasPermissions returns true; any other result shows
        // 授权失败. One downloader is created and reused across results.
        if (StringUtils.hasPermissions(this, StringUtils.permissionsREAD)) {
            if (downloader == null) {
                downloader = new ApkDownloader(this, StringUtils.downloadUrl, "Demo游戏会员", "", StringUtils.fileMd5);
            }
            downloader.start();
        } else {
            ToastUtils.showToast(this, "授权失败", 2);
        }
    }

    public void startAppDownload() {
        // If the package is installed it is launched and a CodeClick report is sent, with an empty
        // id when there is no user; otherwise AppDownloader starts.
        if (AppLauncher.getInstance().isAppInstalled(this, "com.xy.mobiletoken")) {
            AppLauncher.launchApp(this, "com.xy.mobiletoken");
            StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo != null ? XYSdkPresenter.userInfo.id : "", "CodeClick", "1");
        } else {
            AppDownloader appDownloader = new AppDownloader(this);
            appDownloader.start();
        }

        // A second report follows in both cases, tagged with source and the user id, or "" when
        // there is no user or no id; exceptions are printed and ignored.
        try {
            if (XYSdkPresenter.userInfo != null && XYSdkPresenter.userInfo.id != null) {
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, source, "1");
            } else {
                StringUtils.openisclick(this, "1", "", source, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class JsBridge {
        /**
         * The constructor ignores its arguments; the bridge methods reach the activity through the
         * enclosing instance.
         */
        public JsBridge(Activity activity, WebView webView) {}

        @JavascriptInterface
        public void appDownload() {
            // WebView calls bridge methods on its own background thread, not the UI thread.
            startAppDownload();
        }

        @JavascriptInterface
        public void iosToast() {
            ToastUtils.showToast(XYHelpActivity.this, "当前为安卓设备，请选择【安卓下载】", 1);
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
