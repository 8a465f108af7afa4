/*
 * Second step of account recovery by phone: it sends an SMS code to the number passed in the
 * "phone" extra, lets the user enter the code, and checks it with the server. Opening the screen
 * sends the first code, because applyTheme reads the number and calls sendVerifyCode. A successful
 * send restarts a 60-second timer that keeps the resend link unclickable. The code is verified
 * when the action button is pressed or when the code widget reports completion. A verified code
 * that returns at least one account stores the list in a shared presenter field and moves to the
 * account-list screen.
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
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class XYVerifyCodeActivity extends BaseControlActivity {

    private TextView titleView;
    private TextView actionButton;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView accountTipView;
    private TextView phoneView;
    private TextView resendView;
    private XY_CodeView codeView;
    private LinearLayout mainLayout;
    private View backgroundView;
    private String mobile = "";
    /**
     * Runs 60 seconds with one tick per second. Each tick disables the resend link and shows the
     * remaining seconds; onFinish re-enables it with its normal label.
     */
    CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        public void onFinish() {
            resendView.setText("重发验证码");
            resendView.setClickable(true);
        }

        public void onTick(long millisUntilFinished) {
            resendView.setClickable(false);
            // The cast applies before the division, so at 59000 ms left it gives 59000 / 1000 = 59
            // and the text reads 59 seconds.
            resendView.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }
    };


    private void sendVerifyCode(){

        // Sends only the mobile number, which is empty or null until applyTheme has read the
        // intent extra.
        String url = StringUtils.AESencryption(this,
                new StringBuilder().append("&mobile="+mobile), "https://www.sdkservice.example/sdkv3/forgotaccount/forgotAccountSendMobileCode");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {},this) {
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                if (response.body().isSuccess()) {
                    // cancel then start restarts the countdown from 60 seconds. A failed send
                    // leaves the timer as it was and shows the server message.
                    resendTimer.cancel();
                    resendTimer.start();
                } else {
                    ToastUtils.showToast(XYVerifyCodeActivity.this, response.body().msg, 2);
                }

            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyforget_verify_code"));
        // initViews must come first, since applyTheme and initListeners use every view it finds.
        initViews();
        applyTheme();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel so pending ticks do not update the label of a destroyed activity.
        resendTimer.cancel();
    }

    private void applyTheme() {
        // The background image is skipped entirely for the default asset prefix. The panel
        // background and button styling below apply under every prefix.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String imageName = (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) &&
                    (!DeviceUtils.isLandscape(this)) ?
                    "" : "xyyou2_bigdialogbackground.png";
            if ((AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) &&
                    (DeviceUtils.isLandscape(this))) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, imageName);
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView,  XYTheme.littledialogbackgroundColorWidth,
                        XYTheme.littledialogbackgroundColorHeight, imageName);
            }
        }
        if ((AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) &&
                (DeviceUtils.isLandscape(this))) {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // Decodes the button image once only to test that it exists; if it does, the image is
        // used, and if it does not, a solid main-color shape with the button radius is drawn.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyler.setTextStyle(actionButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyler.setTextStyle(titleView,XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyler.setTextStyle(accountTipView,XYTheme.buttonSize,XYTheme.primaryColor);
        ViewStyler.setTextStyle(phoneView,XYTheme.buttonSize,XYTheme.primaryColor);
        ViewStyler.setTextStyle(resendView,XYTheme.buttonSize,XYTheme.mainColor);
        backButton.setImageBitmap(AssetLoader.loadAssetBitmap(this,"xyyou2_gray_back.png"));
        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this,"xyyou2_new_cloes.png"));
        titleView.setText("输入短信验证码");
        backButton.setVisibility(View.VISIBLE);

        try{
            // The number from the previous screen is stored for every later request and shown
            // through StringUtils.getPhone. Any exception here is printed and the code is still
            // sent below.
            mobile = getIntent().getStringExtra("phone");
            phoneView.setText(StringUtils.getPhone(mobile));
        }catch (Exception e) {
          e.printStackTrace();
        }
        // Sends the first code as part of screen setup, so the countdown starts without the user
        // pressing resend.
        sendVerifyCode();
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path refuses an empty code with a toast; the completion listener
                // below passes the widget's code straight on.
                String code = codeView.getCodeText();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(XYVerifyCodeActivity.this, "请输入验证码", 2);
                    return;
                }
                verifyCode(code);
            }
        });

        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                verifyCode(code);
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not check the timer itself; it relies on the timer having made the link
                // unclickable while the countdown runs.
                sendVerifyCode();
            }
        });
    }

    private void initViews(){
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forget_verify_code"));
        mainLayout = ((LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forget_verify_code")));
        actionButton = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forget_verify_code")));

        titleView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title")));
        closeButton = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close")));
        backButton = ((ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back")));

        accountTipView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forget_verify_code")));
        phoneView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_forget_verify_code")));
        resendView = ((TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_resend_forget_verify_code")));
        codeView = ((XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_forget_verify_code")));

    }


    /**
     * Sends the mobile number and the entered code. On success the result is decrypted and its
     * accountList array decides the next step. A server failure shows the server message.
     */
    private void verifyCode(final String code){

        String url = StringUtils.AESencryption(this,
                new StringBuilder().append("&mobile="+mobile).append("&code="+code), "https://www.sdkservice.example/sdkv3/forgotaccount/forgotAccountVerifyCode");
        // Cleared before every check, so the shared field only holds a list stored by a successful
        // verification in this same request.
        XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA = "";
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {},this) {
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                if (response.body().isSuccess()) {
                    try {
                        String decodeResultData = StringUtils.AESdecrypt(body.result.content, body.result.key);
                        JSONArray accountList = new JSONObject(decodeResultData).optJSONArray("accountList");
                        // One or more accounts open the list screen. An empty list ends at the
                        // "no bound account" toast. So does a missing accountList, which fails
                        // here and is caught, and so does a decrypt or parse failure.
                        if (accountList.length() >= 1) {
                            // The account array is passed to the next screen through this shared
                            // static field as a JSON string, with the phone number as an intent
                            // extra.
                            XYSdkPresenter.FORGET_ACCOUNT_LIST_DATA = accountList.toString();
                            Intent intent = new Intent(XYVerifyCodeActivity.this, XYForgetAccountListActivity.class);
                            intent.putExtra("phone", mobile);
                            startActivity(intent);
                            // finish removes this screen, so going back from the account list does
                            // not return to code entry.
                            finish();
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast(XYVerifyCodeActivity.this, "未查询到绑定账号", 2);
                    return;
                }
                ToastUtils.showToast(XYVerifyCodeActivity.this, response.body().msg, 2);
            }
        });
    }


}
