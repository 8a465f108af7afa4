/*
 * Shows the terms-of-use screen in landscape: a web page with the agreement text, a tappable
 * privacy link, and agree and refuse buttons whose behaviour depends on the "code" extra read in
 * onCreate. Code "3" is the agreement-update flow: agreeing reports the choice to a server, and
 * refusing offers a dialog that leads to account switching. Other codes store the user's choice in
 * preferences. Refusing starts a countdown that ends by exiting the app, and agreeing before it
 * ends cancels it. The back key is swallowed, so leaving the screen goes through these buttons.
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
import com.xy.common.xysdk.ToastUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * <br/>类描述：为避免侵犯用户权益，用户需要仔细阅读以下条款内容（横屏）
 */
public class XYUserAgreementLandActivity extends BaseControlActivity {

    private TextView titleView;
    private TextView privacyView;
    private TextView agreeButton;
    private TextView disagreeButton;
    private RelativeLayout userBgLayout;
    private WebView webView;
    /**
     * Value of the "code" intent extra. "1", "2" and "3" have their own branches; any other value,
     * including null, takes the default paths.
     */
    private String agreementType;

    /**
     * Four-second countdown with one-second ticks, started by the refuse button for non-"3" codes.
     * Integer division turns, for example, 2500 ms remaining into 2 in the toast.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int time = (int)(millisUntilFinished/1000);
            // At 0 the background is hidden and onFinish is called directly. The timer is cancelled
            // first, so it does not call onFinish a second time when it ends.
            if (time==0){
                userBgLayout.setVisibility(View.GONE);
                cancel();
                onFinish();
            }else {
                // Each tick replaces the toast with the seconds left. The agree button cancels
                // this toast along with the timer.
                ToastUtils.showToast(XYUserAgreementLandActivity.this, "拒绝将无法使用应用，即将退出APP（"+time+"）");
            }
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the whole app closes, not just this screen.
            ActivityControlReceiver.exitApp(XYUserAgreementLandActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores orientation in shared static state before the layout is inflated, so code that
        // reads StringUtils.isLandScape sees the current orientation.
        StringUtils.isLandScape = DeviceUtils.isLandscape(this);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_user_agreement_land"));
        titleView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        privacyView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_useragreement_privacy"));
        agreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_agree"));
        disagreeButton = findViewById(ResourceUtils.getResId(this, "id", "tv_xyyou_disagree"));
        userBgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_user_bg"));
        webView = findViewById(ResourceUtils.getResId(this, "id", "xyyou2_web_Activity"));
        // Must be read before initDatas, which uses it to choose the page, titles and button
        // labels.
        agreementType = getIntent().getStringExtra("code");
        initDatas();
    }

    @Override
    public void initDatas() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);//设置JS
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        webSettings.setAllowFileAccess(true);//设置WebView是否允许访问本地文件
        webSettings.setDomStorageEnabled(true);//设置HTML5 Web Storage的开关
        webSettings.setLoadsImagesAutomatically(true);//设置WebView是否自动加载图片
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//是否允许JS打开新窗口
        webSettings.setSupportZoom(true);//设置WebView是否支持缩放
        webSettings.setBuiltInZoomControls(true);//设置WebView是否使用其内置的缩放机制
        webSettings.setUseWideViewPort(true);//设置WebView是在一个宽的视口加载页面
        webSettings.setLoadWithOverviewMode(true);//设置是否在页面加载时缩放至屏幕大小
        webSettings.setMediaPlaybackRequiresUserGesture(false);//媒体播放不需要用户手势
        webSettings.setBlockNetworkImage(false);//允许WebView从网络上加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许混合内容加载
            webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Type "3" is the agreement-update flow. Its agree and disagree buttons behave differently
        // from the other types in setListeners.
        // Without settings there is no page to load, but the titles, button listeners and link
        // routing below are still set, so the user can agree or refuse.
        if (XYSdkPresenter.getSettings(this) != null) {
            if (TextUtils.equals("3",agreementType)){
                // The update flow shows the privacy-update page; every other code shows the
                // general guide page.
                webView.loadUrl(XYSdkPresenter.getSettings(this).privacyUpdateUrl);
            }else {
                webView.loadUrl(XYSdkPresenter.getSettings(this).guideUrl);
            }
        }
        if (TextUtils.equals("3",agreementType)) {
            titleView.setText("用户协议更新提示");
        }else {
            titleView.setText(getString(ResourceUtils.getResId(this,"string","xyyou_user_agreement")));
        }
        if (TextUtils.equals("3",agreementType)){
            disagreeButton.setText("不同意");
            // Only the update flow relabels the agree button. Other codes keep the label from the
            // layout.
            agreeButton.setText("同意");
        }else {
            disagreeButton.setText("拒绝");
        }

        // Listeners are set before the WebViewClient is attached.
        setListeners();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                Log.d("=====url",url);
                // Protocol links open in the separate privacy screen with code "4" and the link
                // URL. Returning true stops this WebView from loading them; any other URL returns
                // false and loads in place.
                if (url.contains("notice/showProtocol")){
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d("=====url",url);
                if (url.contains("notice/showProtocol")){
                    startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", url));
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // On any certificate error the load is cancelled rather than continued, so the
                // page stays unloaded.
                sslErrorHandler.cancel();
            }
        });

    }

    @Override
    public void setListeners() {
        // Fixed character offsets of the highlighted, clickable part of the privacy message. They
        // must match where that text sits in the string resource, or the wrong characters become
        // the link.
        int startPosition = 39;
        int stopPosition = 50;
        String message = getString(ResourceUtils.getResId(this,"string","xyyou_useragreement_privacy"));
        ClickableSpanUtils.setSpanText(this,privacyView, message, false, XYTheme.highlightColor, startPosition, stopPosition, 0, false, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy link opens the privacy screen with code "1" and no URL extra.
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals("3",agreementType)){
                    // In the update flow, agreeing only uploads the choice. The local agreement
                    // flag and version are not written here, and the screen closes after the
                    // upload returns.
                    uploadPrivacyChoice(XYUserAgreementLandActivity.this,XYSdkPresenter.userInfo);
                }else {
                    ToastUtils.cancelToast();
                    // Cancelling the timer lets the user change their mind during a running refuse
                    // countdown and so avoid the app exit.
                    countDownTimer.cancel();
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this,true);
                    if ((XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this) != null)){
                        if (XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion!=null){
                            // The accepted agreement version is stored only when settings exist
                            // and carry a version. Otherwise any earlier stored version is kept.
                            PreferenceUtils.setAgreementVersion(XYUserAgreementLandActivity.this,XYSdkPresenter.getSettings(XYUserAgreementLandActivity.this).agreementVersion);
                        }
                    }
                    if (TextUtils.equals(agreementType,"1")){
                        XYSdkPresenter.showNotice(StringUtils.gameActivity);
                    }else if (TextUtils.equals(agreementType,"2")){
                        //获取oaid
                        XYSdkPresenter.initOaid(XYUserAgreementLandActivity.this);
                        // With no callback registered, this returns early, before the background
                        // is hidden and the activity is finished.
                        if (StringUtils.xy2UserAgreementCallback == null) {
                            return;
                        }
                        StringUtils.xy2UserAgreementCallback.success();//此次用户协议页面的回调结果：成功
                    }
                    userBgLayout.setVisibility(View.GONE);
                    finish();
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals("3",agreementType)){
                    showExitConfirmDialog();
                }else {
                    // Disabling the button stops repeated taps from restarting the countdown. The
                    // cancel before start makes sure only one countdown runs.
                    disagreeButton.setEnabled(false);
                    PreferenceUtils.setUserAgreem(XYUserAgreementLandActivity.this, false);
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });
    }
    /**
     * 显示退出确认对话框
     */
    private void showExitConfirmDialog() {
        // Dialog asking whether to log out, shown only when refusing in the update flow.
        AlertDialog dialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this,"style", "XYyouTranslucentDialogTheme")).create();
        DialogUtils.setupDialog(dialog);
        // The dialog is shown before its size and content view are set, and the window is read
        // through getWindow after that.
        dialog.show();
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)){
            // Fixed 450 x 370 dp window, used only when the asset prefix contains the theme name
            // and the device is in landscape. All other cases keep the theme's default size.
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }
        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout rlContent = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout llContent = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        TextView messageView = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));

        //创建背景图
        String backgroundImage;
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
            // An empty image name is used only for the themed portrait case. Every other case uses
            // the large dialog background image.
            backgroundImage = "";
        } else {
            backgroundImage = "xyyou2_bigdialogbackground.png";
        }
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, rlContent, 450, 370, backgroundImage);
            // In the themed landscape case the inner panel is transparent, so the background image
            // shows through. Otherwise the panel is filled with the theme background colour.
            llContent.setBackground(ViewStyler.createBackground(this, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, rlContent, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundImage);
            llContent.setBackground(ViewStyler.createBackground(this, llContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        TextView confirmButton = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id",  "xyyou_tv_ok_dialog"));
        TextView cancelButton = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));
        // The labels are swapped against the view ids. The view with the "ok" id shows the cancel
        // text and only closes the dialog; the view with the "cancel" id shows the confirm text
        // and runs the log-out path below.
        confirmButton.setText("取消");
        cancelButton.setText("确定");

        ViewStyler.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
        cancelButton.setBackground(ViewStyler.createBackground(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        confirmButton.setBackground(ViewStyler.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyler.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.mainColor);
        messageView.setText("是否确认退出登录？");
        ViewStyler.setTextStyle(messageView, XYTheme.loginTipSize, XYTheme.primaryColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Confirming opens the account-switch screen and closes this one, without
                // recording any agreement choice.
                startActivity(new Intent(XYUserAgreementLandActivity.this, XYChangeAccountActivity.class));
                userBgLayout.setVisibility(View.GONE);
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 上传隐私协议同意结果
     */
    private void uploadPrivacyChoice(Context context, XYUserInfo userInfo) {
        // Stays empty when settings are missing or carry no version, so the server then receives
        // "privacy_version=" with no value.
        String agreementVersion = "";
        if ((XYSdkPresenter.getSettings(this) != null) && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementVersion)) {
            agreementVersion = XYSdkPresenter.getSettings(this).agreementVersion;
        }
        showLoading();//显示loading
        // Builds a query string starting with "&". For example, uid 42, type "0", token abc and
        // version v2 give "&uid=42&token=abc&privacy_version=v2&is_agree=yes". Type "0" sends
        // token and any other type sends autotoken. userInfo must be non-null here.
        StringBuilder jsonData = new StringBuilder().append("&uid=").append(userInfo.id).append("&token=")
                .append(TextUtils.equals("0", userInfo.type) ? userInfo.token : userInfo.autotoken)
                .append("&privacy_version=").append(agreementVersion).append("&is_agree=").append("yes");
        String logUrl = "https://www.agreement-service.example/sdkv3/notice/tanPrivacy";

        // The query and endpoint are passed together through the encryption helper, and the result
        // is sent as a GET request.
        Soul.loopGet(StringUtils.AESencryption(context, jsonData, logUrl)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Success and error are handled the same way: hide loading, request the VIP
                // service, and close. The screen therefore closes whatever the upload result.
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoading();
                XYLoginCenter.instance().getVipService(XYUserAgreementLandActivity.this, 1);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so it is consumed and cannot close the screen. Every
        // other key returns false and is not passed to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
