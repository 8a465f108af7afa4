/*
 * Shows a dialog where the current account holder enters a six-character dynamic code and then
 * logs in securely with it. onCreate binds the views and calls initDatas, which themes them and
 * then calls setListeners. The OK button and the code view's finish listener both lead to
 * requestLogin. requestLogin reads and writes the shared XYSdkPresenter.userInfo and reports the
 * outcome through StringUtils.loginCallBack, but a status other than "0" opens a second code
 * prompt instead. The fetch button launches a separate token app or starts its download, and the
 * permission callback starts an ApkDownloader once read permission is held.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.LoginResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppLauncher;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 动态密码界面
 */

public class XYDynamicPaswActivity extends BaseControlActivity {

    private RelativeLayout backgroundLayout;
    private LinearLayout dialogBackground;
    private TextView promptText, accountText, titleText;
    private ImageView backImage, closeImage;
    private XY_CodeView codeView;
    private Button getPasswordButton, okButton;
    private Context context;
    /**
     * Created on the first permission result that finds read permission held, then reused on later
     * ones.
     */
    private ApkDownloader downloader;
    /**
     * The code last read by requestLogin.
     */
    private String codeText;

    /**
     * 动态密码登录
     */
    public void requestLogin() {
        // The code is read from the view on every call, so both the OK button and the finish
        // listener send whatever the view holds at that moment.
        codeText = codeView.getCodeText();
        // Builds a plain query string from the shared user info and encrypts it together with the
        // endpoint, and loopGet requests the result. The password slot carries the stored token.
        // verifyId is whatever an earlier second-step reply saved, so a retry after a non-zero
        // status sends it back. XYSdkPresenter.userInfo must already be set here.
        String param = StringUtils.AESencryption(XYDynamicPaswActivity.this, new StringBuilder().append("account=" + XYSdkPresenter.userInfo.account).append("&uid=" + XYSdkPresenter.userInfo.id).append("&password=" + XYSdkPresenter.userInfo.token).append("&code=" + codeText).append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&verifyId=" + XYSdkPresenter.userInfo.verifyId), "https://www.sdkhost.example/sdkv3/account/secureLogin");
        // The TypeToken makes the callback parse the body as an XYCommonResp wrapping an
        // EncryptedResult.
        Soul.loopGet(param).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYDynamicPaswActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> result) {
                XYCommonResp<EncryptedResult> resultEntity = result.body();
                // On failure the server message is shown and the screen stays open, so the user
                // can edit the code and try again.
                if (result.body().isSuccess()) {
                    EncryptedResult encryptedResult = resultEntity.result;
                    // The payload is decrypted with the key sent alongside it, and the JSON text
                    // is then parsed as a LoginResult.
                    String json = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();

                    LoginResult loginResult = gson.fromJson(json, LoginResult.class);
                    // Token and status are saved into the shared user info before the branch, so
                    // later requests carry the new token whichever path follows.
                    XYSdkPresenter.userInfo.token = loginResult.token;
                    XYSdkPresenter.userInfo.status = loginResult.status;
                    // Status "0" is a direct login. Any other value is parsed as an int and passed
                    // to showCode as the kind of second verification, so it must be a numeric
                    // string.
                    if (!loginResult.status.equals("0")) {//用户绑定手机的二次登录等
                        //不能直接登录，需要弹出二次验证码输入界面
                        XYSdkPresenter.userInfo.verifyId = loginResult.verifyId;
                        // verifyId is stored first so that any later requestLogin sends it.
                        showCode(Integer.valueOf(loginResult.status), 0, loginResult.verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String code) {
                                // The screen finishes before the login callback runs, in both the
                                // success and the fail path.
                                finish();
                                StringUtils.loginCallBack.success(code);
                            }

                            @Override
                            public void fail() {
                                finish();
                                StringUtils.loginCallBack.fail();
                            }
                        });
                    } else {//用户登录成功
                        ToastUtils.showToast(context, result.body().msg, 3);
                        finish();
                        // Reports success with the status value, here always "0".
                        StringUtils.loginCallBack.success(loginResult.status);
                    }
                } else {//登录失败
                    ToastUtils.showToast(context, result.body().msg, 2);
                }
            }
        });
    }

    @Override
    public void initDatas() {

        // There are three background cases. Themed assets in portrait get an empty image name,
        // themed assets in landscape get the big dialog image, and any other prefix gets the big
        // dialog image at the theme size.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(XYDynamicPaswActivity.this)) {
            ViewStyler.setBackgroundImage(XYDynamicPaswActivity.this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "");
        } else if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYDynamicPaswActivity.this)) {
            ViewStyler.setBackgroundImage(XYDynamicPaswActivity.this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            // In landscape the image is applied a second time at a fixed 450 by 370, the same size
            // the account-recovery screens use in landscape.
            ViewStyler.setBackgroundImage(XYDynamicPaswActivity.this, dialogBackground, 450, 370, "xyyou2_bigdialogbackground.png");
        } else {
            ViewStyler.setBackgroundImage(XYDynamicPaswActivity.this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        }
        // Themed landscape uses a transparent fill over the dialog image. Every other case uses
        // the theme background colour.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYDynamicPaswActivity.this)) {
            backgroundLayout.setBackground(ViewStyler.createBackground(XYDynamicPaswActivity.this, backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            backgroundLayout.setBackground(ViewStyler.createBackground(XYDynamicPaswActivity.this, backgroundLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // Gives the fetch button an outlined look: 60 by 20, stroke width 1, theme main colour on
        // a transparent fill, corner radii of 2.
        getPasswordButton.setBackground(ViewStyler.createStrokeBackground(XYDynamicPaswActivity.this, getPasswordButton, 60, 20, 1, XYTheme.mainColor, XYTheme.transparent, 2, 2, 2, 2));
        ViewStyler.setTextStyle(getPasswordButton, XYTheme.buttonSize, XYTheme.mainColor);
        titleText.setText(getString(ResourceUtils.getResId(XYDynamicPaswActivity.this, "string", "xyyou_dynamic_code")));
        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(XYDynamicPaswActivity.this, "xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        // Only the back control is offered. Leaving through it counts as a failed login.
        closeImage.setVisibility(View.GONE);
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(promptText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        // Uses the button image when the asset decodes, and otherwise falls back to a solid
        // rounded fill in the main colour.
        if (AssetLoader.decodeAssetBitmap(XYDynamicPaswActivity.this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(XYDynamicPaswActivity.this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            okButton.setBackground(ViewStyler.createBackground(XYDynamicPaswActivity.this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyler.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Listeners are attached here, so initDatas must run after the view fields are bound in
        // onCreate.
        setListeners();
        // Only this line checks userInfo for null. requestLogin and openMobileToken use it
        // directly.
        if (XYSdkPresenter.userInfo != null) {
            accountText.setText("当前账号：" + XYSdkPresenter.userInfo.account);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime and must be set before any findViewById
        // below.
        setContentView(ResourceUtils.getResId(XYDynamicPaswActivity.this, "layout", "activity_dynamic_pasw"));
        context = XYDynamicPaswActivity.this;
        dialogBackground = (LinearLayout) this.findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_lly_xydynamic_bg"));
        backgroundLayout = (RelativeLayout) this.findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_rl_xydynamic_bg"));
        promptText = (TextView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "tv_prompt"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_verification_codeview"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_tv_title"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "tv_account"));
        getPasswordButton = (Button) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_bt_get_pasw"));
        okButton = (Button) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "bt_ok"));
        backImage = (ImageView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "iv_query_back"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(XYDynamicPaswActivity.this, "id", "xyyou_iv_close"));
        // Runs last because it touches every bound view.
        initDatas();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission set directly instead of grantResults, so a result for any request
        // code reaches this branch.
        if (StringUtils.hasPermissions(this, StringUtils.permissionsREAD)) {
            // The downloader is kept across grants, and start is called again on each one.
            if (downloader == null) {
                downloader = new ApkDownloader(this, StringUtils.downloadUrl, "示例游戏会员", "", StringUtils.fileMd5);
            }
            downloader.start();
        } else {
            ToastUtils.showToast(context, "授权失败", 2);
        }
    }

    @Override
    public void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The failure is reported before finishing, so the caller learns that the login
                // was abandoned.
                StringUtils.loginCallBack.fail();
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeView.getCodeText();
                // Exactly six characters are needed here. For example, "12345" only shows the
                // error toast.
                if (code.length() == 6) {
                    requestLogin();
                } else {
                    ToastUtils.showToast(XYDynamicPaswActivity.this, "短信验证码错误", 2);
                }
            }
        });
        getPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMobileToken();
            }
        });
        // Called when the code view reports completion. This path accepts six or more characters.
        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                if (!TextUtils.isEmpty(content) && content.length() >= 6) {
                    //验证验证码输入是否正确
                    requestLogin();
                } else {
                    ToastUtils.showToast(XYDynamicPaswActivity.this, "短信验证码错误", 2);
                }
            }
        });
    }

    /**
     * 关闭键盘事件
     */
    @Override
    protected void hideSoftInput(IBinder token) {
        super.hideSoftInput(token);
        // Each child of the code view is treated as an EditText, and the keyboard is hidden for
        // each child's window token as well as the one passed in.
        int count = codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText childAt = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(childAt.getWindowToken(), 0);
        }
    }

    /**
     * 打开安全令牌
     */
    public void openMobileToken() {
        AppLauncher appLauncher = AppLauncher.getInstance();
        // If the token app is installed, it is launched and a click event is recorded with the
        // user id. Otherwise the login center handles the download.
        if (appLauncher.isAppInstalled(context, "com.xy.mobiletoken")) {
            AppLauncher.getInstance().launchApp(this, "com.xy.mobiletoken");
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "CodeClick", "1");
        } else {
            XYLoginCenter.instance().getVDownload(XYDynamicPaswActivity.this);
        }
    }
}
