/*
 * Shows an agreement page in a WebView and records whether the user accepts or refuses it,
 * depending on the "code" extra read from the launching intent. onCreate binds views by resource
 * name, stores the code, then calls initDatas, which loads the page, sets the texts, wires the
 * buttons through setListeners and routes protocol links to XYUserAgreementPrivacyActivity. Code
 * "3" is the privacy-update flow: agreeing reports consent to the server, refusing asks whether to
 * log out. Any other code is the agreement flow: agreeing saves the consent flag and version in
 * preferences, refusing starts a countdown that exits the app.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.ClickableSpanUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

public class XYUserAgreementPortraitActivity extends BaseControlActivity {
    private TextView titleView;
    private TextView privacyTextView;
    private TextView disagreeButton;
    private TextView agreeButton;
    private RelativeLayout backgroundLayout;
    private WebView webView;
    /**
     * Read once in onCreate before initDatas runs; "3" selects the privacy-update flow everywhere,
     * while "1" and "2" only change what happens after agreeing in the other flow.
     */
    private String agreementCode;

    /**
     * Shared by both button handlers: agreeing cancels it, refusing cancels and restarts it, so
     * repeated refusals never run two countdowns at once.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000L, 1000L) {
        @Override
        public void onFinish() {
            ActivityControlReceiver.exitApp(XYUserAgreementPortraitActivity.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 2500 ms left gives 2 and toasts "(2)", while 800 ms
            // left gives 0 and takes the exit branch.
            int secondsLeft = (int) (millisUntilFinished / 1000L);
            // At 0 it exits at once instead of toasting a count of 0; GONE hides the background
            // first, and the timer is cancelled so it does not exit a second time when it ends.
            if (secondsLeft == 0) {
                backgroundLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            } else {
                ToastUtils.showToast(XYUserAgreementPortraitActivity.this,
                        "拒绝将无法使用应用，即将退出APP（" + secondsLeft + "）");
            }
        }
    };

    @Override
    public void initDatas() {
        // WebView settings must be in place before loadUrl below, since they govern how that first
        // load is fetched and laid out.
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//图片适应屏幕
        webSettings.setAllowFileAccess(true); //可以读取文件缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true); //图片自动加载
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //自动打开窗口
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setMediaPlaybackRequiresUserGesture(false);      //让JavaScript自动播放音频或视频
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //5.0或5.0以上系统才允许同时加载Http和Https
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Without server settings there is no URL to load, so everything below is skipped,
        // including setListeners; the buttons then get no click handlers.
        if (XYSdkPresenter.getSettings(this) == null) {
            return;
        }
        // The same "3" test is repeated for the URL, the title and the button labels; when the
        // code is not "3", the agree button keeps its layout text.
        if (TextUtils.equals("3", agreementCode)) {
            webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);//隐私协议更新
        } else {
            webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);//用户协议更新，即首次弹框
        }
        if (TextUtils.equals("3", agreementCode)) {
            titleView.setText("用户协议更新提示");
        } else {
            titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_agreement")));
        }
        if (TextUtils.equals("3", agreementCode)) {
            disagreeButton.setText("不同意");
            agreeButton.setText("同意");
        } else {
            disagreeButton.setText("拒绝");
        }
        // Listeners are attached only after the labels above are set.
        setListeners();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling refuses the connection, so a page with a certificate error is not
                // shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                Log.d("=====url", s);
                // Protocol links open in the separate privacy screen with code "4" and the clicked
                // URL; returning true stops this WebView from navigating, and any other link loads
                // here.
                if (s.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this,
                            XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", s));
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                String s = webResourceRequest.getUrl().toString();
                Log.d("=====url", s);
                if (s.contains("notice/showProtocol")) {
                    startActivity(new Intent(XYUserAgreementPortraitActivity.this,
                            XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", s));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the orientation in a shared static field on StringUtils, so other screens read
        // the value recorded at this activity's creation.
        StringUtils.isLandScape = DeviceUtils.isLandscape(this);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_user_agreement_portrat"));
        this.titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        this.privacyTextView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_useragreement_privacy"));
        this.agreeButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_agree"));
        this.disagreeButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_disagree"));
        this.backgroundLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_user_bg"));
        webView = (WebView) findViewById(ResourceUtils.getResId(this, "id", "xyyou2_web_Activity"));
        // Must be read before initDatas, which branches on it; a missing extra gives null, which
        // matches no code and falls into the agreement flow.
        this.agreementCode = getIntent().getStringExtra("code");
        initDatas();
    }

    @Override
    public void setListeners() {
        //协议高亮
        String string = getString(ResourceUtils.getResId(this, "string", "xyyou_useragreement_privacy"));
        // Clicking the highlighted part of the privacy text opens the privacy screen with code
        // "1", independent of this activity's own code.
        ClickableSpanUtils.setSpanText(this, privacyTextView, string, false, XYTheme
                .highlightColor, 39, 50, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });
        //同意
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the privacy-update flow, nothing is saved locally here;
                // reportPrivacyAgreement finishes the activity once the request returns.
                if (TextUtils.equals("3", agreementCode)) {//隐私更新
                    reportPrivacyAgreement(XYUserAgreementPortraitActivity.this, XYSdkPresenter.userInfo);
                } else {//用户协议更新
                    // Cancelling the toast and the timer stops a countdown started by an earlier
                    // refusal from exiting the app after the user agrees.
                    ToastUtils.cancelToast();
                    countDownTimer.cancel();
                    // The version is saved only when settings exist and carry one, so a missing
                    // version leaves any stored value unchanged.
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, true);
                    if (XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this) != null &&
                            XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion != null) {
                        PreferenceUtils.setAgreementVersion(XYUserAgreementPortraitActivity.this,
                                XYSdkPresenter.getSettings(XYUserAgreementPortraitActivity.this).agreementVersion);
                    }
                    // Code "1" continues to the notice on the stored game activity; code "2"
                    // initialises the OAID and reports success through the static callback.
                    if (TextUtils.equals(agreementCode, "1")) {
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    } else if (TextUtils.equals(agreementCode, "2")) {
                        XYSdkPresenter.initOaid(XYUserAgreementPortraitActivity.this);
                        // A null callback returns here, before the background is hidden and the
                        // activity finished.
                        if (StringUtils.xy2UserAgreementCallback == null) {
                            return;
                        }
                        StringUtils.xy2UserAgreementCallback.success();
                    }
                    backgroundLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        //拒绝
        this.disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals("3", agreementCode)) { //隐私更新
                    showLogoutDialog();
                } else {
                    // Disabling the button blocks further refusals once the countdown is running,
                    // and the refusal is stored before the timer starts.
                    disagreeButton.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementPortraitActivity.this, false);
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }

    private void showLogoutDialog() {
        // The dialog is local to this method; both of its click handlers close over it to dismiss
        // it.
        final AlertDialog mDialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style",
                "XYyouTranslucentDialogTheme")).create();
        DialogUtils.setupDialog(mDialog);
        // The window size and content view are applied after show(), because an AlertDialog builds
        // its own content when first shown and would otherwise replace them.
        mDialog.show();
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            mDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        mDialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rll = (RelativeLayout) mDialog.getWindow().findViewById(ResourceUtils.getResId(this,
                "id", "rl_dialog_back"));
        RelativeLayout rl = (RelativeLayout) mDialog.getWindow().findViewById(ResourceUtils.getResId(this,
                "id", "xyyou_lly_content_dialog"));
        TextView content = (TextView) mDialog.getWindow().findViewById(ResourceUtils.getResId(this,
                "id", "xyyou_tv_content_dialog"));
        // With the theme and portrait orientation the image name is empty; in every other case the
        // big dialog background image is used.
        String left;
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
            left = "";
        } else {
            left = "xyyou2_bigdialogbackground.png";
        }
        // With the theme in landscape, the frame is fixed at 450 by 370 to match the window size
        // set above and the inner box is transparent; otherwise sizes and colours come from
        // XYTheme.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, rll, 450, 370, left);
            rl.setBackground(ViewStyler.createBackground(this, rl, XYTheme.systemWidth,
                    XYTheme.systemHeight,
                    XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, rll, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, left);
            rl.setBackground(ViewStyler.createBackground(this, rl, XYTheme.systemWidth,
                    XYTheme.systemHeight,
                    XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        TextView yes = (TextView) mDialog.getWindow().findViewById(ResourceUtils
                .getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView no = (TextView) mDialog.getWindow().findViewById(ResourceUtils
                .getResId(this, "id", "xyyou_tv_cancel_dialog"));
        // The view with the cancel id is labelled as the confirm action and is the one that logs
        // out below, while the view with the ok id only closes the dialog.
        yes.setText("取消");
        no.setText("确定");
        ViewStyler.setTextStyle(no, XYTheme.buttonSize, XYTheme.buttonColor);
        no.setBackground(ViewStyler.createBackground(this, no, 0, 0,
                XYTheme.mainColor, XYTheme.UIRadius));
        yes.setBackground(ViewStyler.createStrokeBackground(this, 1,
                XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyler.setTextStyle(yes, XYTheme.buttonSize, XYTheme.mainColor);
        content.setText("是否确认退出登录？");
        ViewStyler.setTextStyle(content, XYTheme.loginTipSize, XYTheme.primaryColor);
        // Confirming opens the account-switch screen, hides the background and finishes this
        // activity.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                startActivity(new Intent(XYUserAgreementPortraitActivity.this, XYChangeAccountActivity.class));
                backgroundLayout.setVisibility(View.GONE);
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * 隐私更新
     */
    private void reportPrivacyAgreement(Context context, XYUserInfo userInfo) {
        // Stays empty when settings or their version are missing, so the request then reports an
        // empty privacy_version.
        String privacyVersion = "";
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter
                .getSettings(this).agreementVersion)) {
            privacyVersion = XYSdkPresenter.getSettings(this).agreementVersion;//阅读到隐私内容则提交此版本号
        }
        showLoading();
        // The query carries uid, a token chosen by account type ("0" uses token, any other type
        // uses autotoken) and is_agree=yes; StringUtils.AESencryption receives it together with
        // the endpoint URL before the GET is sent.
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder("&uid=" + userInfo.id +
                "&token=" +
                (TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken) +
                "&privacy_version="
                + privacyVersion + "&is_agree=" + "yes"), "https://api.sdk.example/sdkv3/notice/tanPrivacy"))
                .execute(new StringCallback() {
            // Failure is handled like success: loading is dismissed, the VIP service call is made
            // and the activity finishes, so a network error never keeps the user on this screen.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementPortraitActivity.this, 1);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back consumes it, so the screen cannot be left without choosing a
        // button; other keys return false without reaching the superclass handler.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
