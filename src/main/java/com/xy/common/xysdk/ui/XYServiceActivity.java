/*
 * Shows a customer-service web page inside a WebView and passes back any files the page asks the
 * user to pick. onCreate builds the page URL from the current user, game, role and device values,
 * then initWebView configures the WebView and loads that URL. File requests from the page go
 * through chromeClient, which stores the WebView callback in a static field and starts a picker
 * with request code 12202. onActivityResult then hands the picked URIs back and clears that field.
 * The back button and onDestroy run the same WebView teardown, and the back key steps through page
 * history unless it is pressed twice within one second.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceUtils;

public class XYServiceActivity extends BaseControlActivity {
    private String url;
    WebView webView;
    private ImageView backButton;
    WebViewClient webClient = new WebViewClient() {
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Any certificate problem cancels the request instead of proceeding, so a page with an
            // SSL error does not load.
            handler.cancel();
        }
    };

    /**
     * Script may open popups, but with multiple-window support off they load in this same WebView
     * instead of a new window.
     */
    private void applyPopupSettings(WebSettings s) {
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void configureCache(WebSettings s) {
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
    }

    /**
     * Index 0 holds the uptime of the last back press that was acted on and index 1 holds the
     * current one; onKeyDown compares them to detect a double press, and both start at 0.
     */
    long[] backPressTimes = new long[2];

    /**
     * Must run after webView and url are set in onCreate. Settings are applied before the clients
     * are attached and before any load, so the first page already uses them.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        // File access stays off.
        webSettings.setAllowFileAccess(false);

        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在js中音频的播放不依赖用户手势
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT > 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // The page sees an object named JS; JsBridge declares no methods of its own.
        webView.addJavascriptInterface(new JsBridge(), "JS");
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Only low, medium and high densities pick a default zoom (low gives CLOSE, medium gives
        // MEDIUM, high gives FAR); any other density, such as 480 dpi, keeps the WebView default.
        int densityDpi = localDisplayMetrics.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        configureCache(webSettings);
        applyPopupSettings(webSettings);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        // about:blank is requested ahead of url, so the view starts from an empty page before the
        // real request is issued.
        webView.loadUrl("about:blank");
        LogUtils.debug("url:" + url);
        webView.loadUrl(url);
    }

    class JsBridge {

    }

    /**
     * These are static, so a pending callback outlives this activity instance; each is set to null
     * once answered so that it is never answered twice.
     */
    static ValueCallback<Uri> uploadMessage;
    static ValueCallback<Uri[]> uploadMessageLollipop;
    WebChromeClient chromeClient = new WebChromeClient() {

        // Returning true tells the WebView that this activity now owns filePathCallback and will
        // answer it later in handleFileResult, with null if the pick is cancelled.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageLollipop = filePathCallback;
            openFileChooser2(XYServiceActivity.this, fileChooserParams);
            return true;
        }

        // These overloads are not part of the public WebChromeClient API; each keeps the
        // single-URI callback and opens a plain image picker, ignoring acceptType and capture.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openFileChooser2(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openFileChooser2(XYServiceActivity.this, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openFileChooser2(XYServiceActivity.this, null);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 12202 is the request code that openFileChooser2 uses for every picker it starts.
        if (requestCode == 12202) {
            // A cancelled pick and a missing intent both become null, which tells the page that no
            // file was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The multi-URI callback takes priority when both callbacks are set.
            if (uploadMessageLollipop != null) {
                handleFileResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Builds the URI array for the multi-URI callback. The ClipData list, one entry per picked
     * item, is read first, but a non-null data string then replaces it with a one-element array;
     * for example, two clip items plus a data URI give one result. Any outcome other than
     * RESULT_OK with an intent gives null.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 12202 && uploadMessageLollipop != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Clearing the callback after answering it lets the next file request start fresh.
            uploadMessageLollipop.onReceiveValue(results);
            uploadMessageLollipop = null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int center = ResourceUtils.getResId(this, "layout", "xyyou_activity_server");
        setContentView(center);
        webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_wv_webview"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();

        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_serverquery_back"));


        // Tears the WebView down before finishing: it is detached from its parent, blanked,
        // stopped, stripped of its clients, destroyed and then set to null, so onDestroy skips the
        // same steps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != webView) {
                    webView.clearHistory();
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                }
                finish();
            }
        });

        // uid=1 is sent when no user is logged in. Otherwise the user's id is used. The role name
        // and attach value come from the game as free text, so they are percent-encoded (UTF-8).
        if (XYLoginCenter.getUser() == null) {
            url = "https://www.gamesdk.example/kfsys?type=h5&uid=1&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName)+"&is_simulator="+StringUtils.isSimulatorid+"&wx_user_openid="+StringUtils.openId+"&xattach="+Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;
        } else {
            url = "https://www.gamesdk.example/kfsys?type=h5&uid=" + XYSdkPresenter.userInfo.id + "&gid=" + XYSdkPresenter.gameId + "&sid=" + StringUtils.sid + "&rolename=" + Uri.encode(StringUtils.roleName)+"&is_simulator="+StringUtils.isSimulatorid+"&wx_user_openid="+StringUtils.openId+"&xattach="+Uri.encode(StringUtils.xattach) + "&roleid=" + StringUtils.roleId;
        }
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if the back button has not already destroyed the WebView, since that path
        // leaves webView null.
        if (null != webView) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 返回键监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressTimes[1] = SystemClock.uptimeMillis();
            // Example: a press at uptime 5000 ms stores 5000; a second press at 5600 gives 600 <
            // 1000, so the activity closes. A second press at 6800 instead gives 1800 and only
            // goes back a page.
            if (backPressTimes[1] - backPressTimes[0] < 1000) {
                super.onBackPressed();
                finish();
            } else {
                backPressTimes[0] = backPressTimes[1];
                if (webView.canGoBack()) {
                    // History navigation bypasses the cache, so the previous page is fetched
                    // again.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                }
                // The press is consumed even when there is no history, so a single press never
                // leaves the page.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a picker whose result returns to onActivityResult under request code 12202. With
     * params on Lollipop or later, the intent supplied by the WebView is used; otherwise,
     * including every call from the older overloads that pass null, it shows a chooser for any
     * image through ACTION_GET_CONTENT.
     */
    public static void openFileChooser2(Activity mContext, WebChromeClient.FileChooserParams fileChooseParams) {
        if (fileChooseParams != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent i = fileChooseParams.createIntent();
                mContext.startActivityForResult(i, 12202);
            } else {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 12202);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mContext.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 12202);
        }


    }

}
