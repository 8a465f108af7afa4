/*
 * Lets the user confirm a login from an unusual location by entering an SMS code sent to the phone
 * from the launching intent. applyTheme ends by calling sendCode, so each onCreate requests a
 * code, and a successful send restarts a 60 second countdown that keeps the resend label disabled.
 * The submit button and the code view's finish event both go through verifyCode, which sends the
 * mobile, the code and the uid held by RiskControlChecker. On success a flag in RiskControlChecker
 * picks between opening the usual-location screen and broadcasting a close to every SDK screen.
 * The phoneNumber field feeds both requests and the next screen.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.RiskControlChecker;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYAllopatryRiskVerifyCodeActivity extends BaseControlActivity {
    private View backgroundView;
    private LinearLayout mainLayout;
    private TextView submitButton;
    private TextView titleText;

    private TextView tipText;
    private TextView phoneText;
    private TextView resendText;
    private ImageView closeImage;
    private ImageView backImage;
    private XY_CodeView codeView;
    /**
     * Filled from the "phone" intent extra in applyTheme before sendCode runs; both requests
     * append it as the mobile parameter.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyallopatryrisk_verify_code"));
        bindViews();
        applyTheme();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel so pending ticks do not update the label of a destroyed activity.
        resendTimer.cancel();
    }

    private void applyTheme() {
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String bgPicName = "";
            // The image name stays empty only for a themed prefix in portrait; themed landscape
            // uses the big picture at 450 by 370, and other prefixes use the little dialog size.
            if (!(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this))) {
                bgPicName = "xyyou2_bigdialogbackground.png";
            }
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this))
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, bgPicName);
            else
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bgPicName);
        }
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYAllopatryRiskVerifyCodeActivity.this))
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        else
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // If the button picture decodes from assets it becomes the submit background; otherwise a
        // rounded shape in the theme main colour is drawn at the same size.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, submitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else
            submitButton.setBackground(ViewStyler.createBackground(this, submitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        ViewStyler.setTextStyle(submitButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(resendText, XYTheme.buttonSize, XYTheme.mainColor);


        backImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        titleText.setText("输入短信验证码");
        backImage.setVisibility(View.VISIBLE);
        try {
            // The phone must be read before sendCode below, because sendCode appends phoneNumber
            // to its request.
            phoneNumber = getIntent().getStringExtra("phone");
            phoneText.setText(StringUtils.getPhone(phoneNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because the request is made here, each creation of this activity asks the server for a
        // new SMS code.
        sendCode();

    }

    public void setListeners() {
        // The back icon sends the same close-all broadcast as the warning screen's close icon
        // instead of finishing only this activity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask every open SDK activity to close
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 12);
                sendBroadcast(intent);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = codeView.getCodeText();
                // Only an empty code is rejected here; a partly filled code is still passed to
                // verifyCode.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(XYAllopatryRiskVerifyCodeActivity.this, "请输入验证码", 2);
                    return;
                }
                verifyCode(text);
            }
        });
        // Fires when the code view reports a complete entry, so a full code is checked without
        // pressing submit; a later submit tap sends the same request again.
        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                verifyCode(content);
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the countdown runs, because onTick marks this label
                // unclickable.
                sendCode();
            }
        });

    }

    private void bindViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forget_risk_verify_code"));
        mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forget_risk_verify_code"));
        submitButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forget_risk_verify_code"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forget_risk_verify_code"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_forget_risk_verify_code"));
        resendText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_resend_forget_risk_verify_code"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_forget_risk_verify_code"));
    }

    private void verifyCode(String text) {
        // The parameters are built as "&key=value" pairs. They are handed with the endpoint to
        // StringUtils.AESencryption, and its result is what Soul.loopGet requests.
        StringBuilder requestData = new StringBuilder();
        requestData.append("&mobile=" + phoneNumber);
        requestData.append("&code=" + text);
        // The uid comes from RiskControlChecker's static field, not from this activity's intent.
        requestData.append("&uid=" + RiskControlChecker.riskUid);
        Soul.loopGet(StringUtils.AESencryption(this, requestData, "https://sdk.example/sdkv3/remotelogin/differentPlaceLoginVerify"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        if (response.body().isSuccess()) {
                            // Only the exact string "1" opens the usual-location screen; null or
                            // any other value takes the close-all path.
                            if (TextUtils.equals("1", RiskControlChecker.commonLoginLocations)) {
                                Intent intent = new Intent(XYAllopatryRiskVerifyCodeActivity.this, XYSetUsuallyLocationActivity.class);
                                intent.putExtra("phone", phoneNumber);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so going back
                                // from the usual-location screen skips code entry.
                                finish();
                            } else {
                                Intent intent = new Intent("activity_control");
                                intent.putExtra("close_all", 12);
                                sendBroadcast(intent);
                                // The callback is read once into a local and null-checked, because
                                // RiskControlChecker may hold none.
                                LoadCallback callback = RiskControlChecker.riskCallback;
                                if (callback != null) {
                                    callback.onError("");
                                }
                            }
                        } else {
                            // On a failed check the server's message is shown, and the entered
                            // code stays in place for another try.
                            ToastUtils.showToast(XYAllopatryRiskVerifyCodeActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    private void sendCode() {
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder().append("&mobile=" + phoneNumber), "https://sdk.example/sdkv3/remotelogin/sendMobileCode"))
                .execute(new XYJsonCallback<XYCommonResp>(new TypeToken<XYCommonResp>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp> response) {
                        if (response.body().isSuccess()) {
                            // Cancelling before start restarts the count from the full 60 seconds
                            // if a resend succeeds while an earlier countdown is still running.
                            resendTimer.cancel();
                            resendTimer.start();
                        } else {
                            ToastUtils.showToast(XYAllopatryRiskVerifyCodeActivity.this, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Counts 60000 ms in 1000 ms ticks. As a field initializer it is created with the activity, so
     * it exists before onCreate triggers the first sendCode and before onDestroy cancels it.
     */
    CountDownTimer resendTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onFinish() {
            // Once the countdown ends, the label shows the resend text again and accepts taps.
            resendText.setText("重发验证码");
            resendText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendText.setClickable(false);
            // The cast applies to millisUntilFinished before the division, and integer division
            // truncates. For example, 42500 ms shows 42, and 999 ms shows 0.
            resendText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }
    };
}
