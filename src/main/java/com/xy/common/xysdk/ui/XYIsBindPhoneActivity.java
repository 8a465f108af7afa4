/*
 * Drives the SDK dialog that binds or replaces the account's login or security phone through SMS
 * codes. The intent's "code" extra picks the flow, and with it which stored phone counts as
 * current. Screens are numbered steps drawn by showStep, and back navigation pops them off the
 * stepHistory stack. Buttons call sendVerifyCode, then verifyCode to prove the old phone,
 * bindMobile for a first bind, or changeMobile for a new number; each of these posts an
 * AES-encrypted query through Soul and decrypts the result. verifyId carries the server credential
 * between these calls, the sixty-second countDownTimer's resend label gates every new send, and a
 * successful bind or change ends in fetchUserStatus, which refreshes the static account flags and
 * closes the activity.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

/**
 * Uses the inherited requestVerifyCode, showCode, showLoading, dismissLoading and hideKeyboard,
 * and overrides hideKeyboard to also cover the code cells.
 */
public class XYIsBindPhoneActivity extends BaseControlActivity {

    /**
     * Value of the intent's "code" extra. "1" is the after-recharge upgrade prompt, "2" the login
     * phone, "3" the security phone, and "4" verifies the security phone before binding a login
     * phone. It is always compared as a string, so null matches none of the flows.
     */
    private String actionCode;
    /**
     * Stack of visited step ids: 20 is the current-phone screen, 1 code entry, 2 new-number entry
     * and 3 success. The top entry is the screen on display, and back navigation removes it.
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();
    /**
     * Phone already bound for the chosen flow, copied from the StringUtils statics at creation.
     * When it is empty or null the dialog starts at number entry and binds instead of changing.
     */
    private String boundPhone;

    private TextView titleText;
    private TextView explainText;
    private TextView codeSentText;
    private TextView codePhoneText;
    private TextView inbindPhoneText;
    private TextView inbindPhoneOneText;
    private TextView updateSuccessText;
    private TextView bindSuccessText;
    private TextView loginPhoneText;
    private TextView encryptedLoginPhoneText;
    private TextView encryptedPhoneText;

    private LinearLayout inputMobileLayout;
    private LinearLayout inputCodeLayout;
    private LinearLayout inbindPhoneLayout;
    private LinearLayout inbindPhoneOneLayout;
    private LinearLayout encryptedPhoneLayout;
    private LinearLayout loginPhoneLayout;
    private LinearLayout titleLayout;
    private LinearLayout bgShapeLayout;

    private EditText phoneInput;
    private ImageView accountPhoneIcon, accountBindIcon, closeIcon, backIcon;
    private Button sendCodeButton, phoneSubmitButton, completeButton, inbindButton;
    private XY_CodeView codeView;

    private View dividerView;
    /**
     * verifyId is the server credential sent by verifyCode, bindMobile and changeMobile.
     * phoneNumber is the number the next send or bind targets: either typed in, or set to
     * boundPhone when the old phone is verified.
     */
    private String verifyId, phoneNumber;
    /**
     * Type given to the last sendVerifyCode call; the resend button reuses it and showCode
     * receives it.
     */
    private int sendType = 0;
    private int verifyType = 0;//1安全手机,2登录手机

    private Context context;

    private boolean phoneChanged = false;//是否改绑了新手机

    private RelativeLayout phoneInputBg, bgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and callbacks below can pass the activity as a Context.
        context = this;

        // Seeds the stack with the current-phone screen, so showStep can always read a top entry
        // and the first back from a later step returns here.
        stepHistory.add(20);
        // Immersive sticky mode hides the navigation bar while the dialog is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_isbind_phone"));

        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        dividerView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view"));
        backIcon = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));

        dividerView.setVisibility(View.GONE);
        titleLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile"));
        bgShapeLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_isbindphone_bg_shape"));

        bgLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_isbind_phone"));
        titleLayout.setVisibility(View.VISIBLE);
        inputMobileLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_input_mobile"));
        explainText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_explain"));
        accountPhoneIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_phone"));
        phoneInputBg = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_gray_input_shape_phone"));
        phoneInput = findViewById(ResourceUtils.getResId(this, "id", "xyyou_edit_input_mobile"));
        phoneSubmitButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_input_mobile"));

        inputCodeLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inputcode"));
        codeSentText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_verification_code_sent"));
        codePhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_send_code"));
        completeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_complete"));

        inbindPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inbind_phone"));
        inbindPhoneOneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou2_ll_inbind_phoneone"));
        encryptedPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "lly_xyyou_encryptedphone"));
        loginPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "lly_xyyou_loginphone"));
        loginPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_loginphone"));
        accountBindIcon = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_bindphone"));

        inbindPhoneOneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phoneone"));
        encryptedLoginPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_encrypted_loginphone"));
        encryptedPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_encrypted_phone"));
        inbindPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phone"));

        updateSuccessText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_update_successfully"));
        inbindButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_inbind_phone"));
        bindSuccessText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_successfully"));

        String bindbg = "";
        // The big dialog background image is chosen unless the asset prefix contains the theme
        // name and the device is in portrait.
        if (!AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) || DeviceUtils.isLandscape(this)) {
            bindbg = "xyyou2_bigdialogbackground.png";
        }
        // Themed landscape uses a fixed 450 by 370 image with a transparent inner shape. Every
        // other case sizes the image from XYTheme and fills the shape with the theme background
        // color.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, bgLayout, 450, 370, bindbg);
            bgShapeLayout.setBackground(ViewStyler.createBackground(this, bgShapeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bindbg);
            bgShapeLayout.setBackground(ViewStyler.createBackground(this, bgShapeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ViewStyler.setBackgroundImage(this, phoneInputBg, "xyyou2_inputbox_bg.png");

        backIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        accountPhoneIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));
        accountBindIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));

        phoneInputBg.setBackgroundResource(ResourceUtils.getResId(this, "drawable", "xyyou2_inputbox_bg"));

        ViewStyler.setTextStyle(phoneSubmitButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(inbindButton, XYTheme.buttonSize, XYTheme.buttonColor);

        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(explainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(phoneInput, XYTheme.buttonSize, XYTheme.primaryColor);
        phoneInput.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyler.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(loginPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(inbindPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(encryptedLoginPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(encryptedPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(inbindPhoneOneText, XYTheme.loginTipSize, XYTheme.secondaryColor);


        // The three action buttons use the click-button image when that asset decodes. Otherwise
        // they get a drawn shape in the main color with the theme button radius.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, phoneSubmitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyler.setBackgroundImage(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            ViewStyler.setBackgroundImage(this, inbindButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            phoneSubmitButton.setBackground(ViewStyler.createBackground(this, phoneSubmitButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyler.createBackground(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            inbindButton.setBackground(ViewStyler.createBackground(this, inbindButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyler.setTextStyle(updateSuccessText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(bindSuccessText, XYTheme.giftSize, XYTheme.supportColor);

        Intent intent = getIntent();
        // The current phone is the login phone for "2" and the security phone for "3" and "4". For
        // "1" or any other code none is read, so boundPhone stays null.
        actionCode = intent.getStringExtra("code");
        if (TextUtils.equals(actionCode, "2")) {
            boundPhone = StringUtils.loginPhone;
        } else if (TextUtils.equals(actionCode, "3") || TextUtils.equals(actionCode, "4")) {
            boundPhone = StringUtils.bindPhone;
        }
        backIcon.setVisibility(View.VISIBLE);

        LogUtils.debug("===bindPhone" + boundPhone + "code" + actionCode);

        // With no current phone, show number entry and set the title, explanation and verifyType
        // per flow. These explanation strings differ slightly from the ones showStep case 2 sets,
        // which keeps the code handlers from treating the entry as a phone change.
        if (TextUtils.isEmpty(boundPhone)) {
            inputMobileLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(actionCode, "1")) {
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
                verifyType = 1;
            } else if (TextUtils.equals(actionCode, "2")) {
                titleText.setText("绑定登录手机");
                explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                verifyType = 2;
            } else if (TextUtils.equals(actionCode, "3")) {
                titleText.setText("绑定密保手机");
                explainText.setText("绑定密保手机，可用于账号安全验证。");
                verifyType = 1;
            }
        } else {
            // With a current phone, show it in the one-phone layout, and inbindButton sends a code
            // to it. Flow "4" asks to verify the security phone first and uses verifyType 1.
            inputMobileLayout.setVisibility(View.GONE);
            inbindPhoneLayout.setVisibility(View.VISIBLE);
            inbindPhoneText.setVisibility(View.GONE);
            loginPhoneText.setText("当前绑定的手机号是：");

            encryptedPhoneLayout.setVisibility(View.GONE);
            bindSuccessText.setVisibility(View.GONE);

            loginPhoneText.setTextSize(13);
            loginPhoneLayout.setVisibility(View.VISIBLE);

            inbindPhoneOneLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(actionCode, "2") && !TextUtils.isEmpty(boundPhone)) {
                titleText.setText("换绑登录手机");
                inbindPhoneOneText.setText(StringUtils.getPhone(boundPhone));
                inbindButton.setText("立即换绑");
                verifyType = 2;
            } else if (TextUtils.equals(actionCode, "3") && !TextUtils.isEmpty(boundPhone)) {
                titleText.setText("换绑密保手机");
                inbindPhoneOneText.setText(StringUtils.getPhone(boundPhone));
                inbindButton.setText("立即换绑");
                verifyType = 1;
            } else if (TextUtils.equals(actionCode, "4") && !TextUtils.isEmpty(boundPhone)) {
                titleText.setText("绑定登录手机");
                inbindPhoneOneText.setText(StringUtils.getPhone(boundPhone));
                inbindButton.setText("确定");
                verifyType = 1;
                loginPhoneText.setText("请先验证安全手机");
            }
            // Hint for the step 2 screen, where the replacement number is typed.
            phoneInput.setHint(new SpannableString("请输入新手机号"));
        }

        // On the new-number screens, recognised by their titles, the back icon closes the dialog.
        // Elsewhere it pops one step like the hardware back does, and with only the seed entry
        // left it closes.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepHistory != null && stepHistory.size() > 1) {
                    if (titleText.getText().toString().equals("绑定新登录手机") || titleText.getText().toString().equals("绑定新密保手机")) {
                        InputUtils.hideSoftInput(phoneInput, context);
                        finish();
                    } else {
                        // Reads the entry below the top before removing the top. For example,
                        // history [20, 1] redraws step 20 as a back move and leaves [20].
                        int previousStep = stepHistory.get(stepHistory.size() - 2);
                        LogUtils.debug("way : " + previousStep);
                        stepHistory.remove(stepHistory.size() - 1);
                        InputUtils.hideSoftInput(XYIsBindPhoneActivity.this);
                        showStep(previousStep, true);
                    }
                } else {
                    InputUtils.hideSoftInput(phoneInput, context);
                    finish();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputUtils.hideSoftInput(phoneInput, context);
                finish();
            }
        });

        phoneSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed entry becomes phoneNumber before validation, so it is overwritten
                // even when the checks below reject it.
                phoneNumber = phoneInput.getText().toString().trim();
                if ("".equals(phoneNumber) || phoneNumber == null) {
                    ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "请输入手机号", 1);
                } else if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {

                    // Sending goes ahead only while the send button shows the resend label, which
                    // countDownTimer.onFinish sets. During a countdown the button shows seconds,
                    // so the too-frequent toast appears instead.
                    if (sendCodeButton.getText().toString().equals("重发验证码")) {
                        // Type 4 sends to a number for a first bind. Type 5 sends to the
                        // replacement number in a change, and a number equal to the current phone
                        // is refused first.
                        if (TextUtils.equals(boundPhone, null) || TextUtils.equals(boundPhone, "")) {
                            sendVerifyCode(4);
                        } else {
                            if (phoneNumber.equals(boundPhone)) {
                                ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "新手机不能与老手机相同", 2);
                            } else {
                                sendVerifyCode(5);
                            }
                        }
                    } else {
                        ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "操作频繁，请一分钟后再试", 1);
                    }
                } else {
                    ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "手机号格式错误", 2);
                }

            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cells, focuses the first one and restarts the sixty-second countdown,
                // then resends with the last type. A successful send calls goToStep(1), which
                // restarts the countdown once more.
                codeView.clearCode();
                codeView.setFocus(0);
                countDownTimer.cancel();
                countDownTimer.start();
                sendVerifyCode(sendType);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = codeView.getCodeText().length();
                // Exactly six entered characters are required here.
                if (len == 6) {
                    // The explanation text serves as state, because only showStep case 2 sets
                    // these exact strings, so a code entered for a new number goes to
                    // changeMobile. Otherwise a missing current phone means a first bind, and an
                    // existing one means the code verifies the old phone: type 6 for flow "4", 5
                    // for the others.
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        changeMobile(5);
                    } else {
                        if (TextUtils.equals(boundPhone, null) || TextUtils.equals(boundPhone, "")) {
                            bindMobile(4);
                            // Closes the keyboard and releases code focus right after the bind
                            // request starts, without waiting for its reply.
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.releaseInputFocus();
                        } else {
                            if (TextUtils.equals("4", actionCode)) {
                                verifyCode(6);
                            } else {
                                verifyCode(5);
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "短信验证码错误", 2);
                }
            }
        });

        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                // Same routing as the complete button, fired when the code view reports a finished
                // code; here six or more characters pass.
                if (!TextUtils.isEmpty(content) && content.length() >= 6) {
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。") || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        changeMobile(5);
                    } else {
                        if (TextUtils.equals(boundPhone, null) || TextUtils.equals(boundPhone, "")) {
                            bindMobile(4);
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);

                            codeView.releaseInputFocus();
                        } else {
                            if (TextUtils.equals("4", actionCode)) {
                                verifyCode(6);
                            } else {
                                verifyCode(5);
                            }
                        }
                    }

                } else {
                    ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "短信验证码错误", 2);
                }
            }
        });

        inbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the success step sets the OK label, the button only closes the dialog.
                if (inbindButton.getText().toString().equals("好的")) {
                    finish();
                } else {
                    // Before that it sends a code to the current phone under the same countdown
                    // gate. Setting phoneNumber to boundPhone makes sendVerifyCode keep the
                    // returned id as verifyId.
                    if (sendCodeButton.getText().toString().equals("重发验证码")) {
                        phoneNumber = boundPhone;
                        if (TextUtils.equals("4", actionCode)) {
                            sendVerifyCode(6);
                        } else {
                            sendVerifyCode(5);
                        }
                    } else {
                        ToastUtils.showToast(XYIsBindPhoneActivity.this.context, "操作频繁，请一分钟后再试", 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick or finish callback touches this activity's views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the success screen, recognised by its title, the back key-down is consumed so the
        // dialog can be left only through the OK button. Other keys and other screens get the
        // default handling.
        if (titleText.getText().toString().equals("绑定手机更新成功")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {

        // Hardware back pops one step the same way the back icon does, but without the new-number
        // shortcut. When only the seed entry remains, it falls through to the default close.
        if (stepHistory != null && stepHistory.size() > 1) {
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            LogUtils.debug("way : " + previousStep);
            stepHistory.remove(stepHistory.size() - 1);
            InputUtils.hideSoftInput(this);
            showStep(previousStep, true);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reloads account status. On a successful body it copies the phone fields and flags into the
     * StringUtils statics, hides the code-view keyboard and finishes the activity. An unsuccessful
     * body does nothing here, so the dialog stays open.
     */
    private void fetchUserStatus(final int configure) {

        StringBuilder builder = new StringBuilder();
        builder.append("bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        // AESencryption turns the query and endpoint into the request that Soul.loopGet sends. The
        // reply's result holds data encrypted under key, and AESdecrypt opens it into JSON.
        String encryptedContent = StringUtils.AESencryption(this, builder, "https://www.sdk-platform.example/sdkv3/profile/getUserStatus");

        Soul.loopGet(encryptedContent)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (response.body().isSuccess()) {
                            String jsonstatus = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2AccountManagement accountStatus = new Gson().fromJson(jsonstatus, XY2AccountManagement.class);

                            StringUtils.bindPhone = accountStatus.bindPhone;
                            StringUtils.loginPhone = accountStatus.loginMobile;
                            StringUtils.pwdPhone = accountStatus.pwdPhone;
                            StringUtils.ismodify = accountStatus.ismodify;
                            StringUtils.isetpass = accountStatus.isetpass;
                            StringUtils.isbang = accountStatus.isbang;
                            StringUtils.islogin = accountStatus.islogin;

                            hideKeyboard(codeView.getWindowToken());
                            finish();
                        }
                    }
                });
    }

    /**
     * Records the type, then asks the inherited requestVerifyCode to text phoneNumber, so callers
     * must set phoneNumber first. On success the returned id is stored on the shared user info and
     * the dialog moves to code entry. The fail callback is empty, so the screen stays where it is.
     */
    public void sendVerifyCode(int type) {
        sendType = type;
        XYUserInfo userInfo = XYSdkPresenter.userInfo;
        requestVerifyCode(userInfo.account, phoneNumber, type, "", "", userInfo.id, userInfo.token, new XY2CodeCallback() {
            @Override
            public void success(String code) {
                XYSdkPresenter.userInfo.verifyId = code;
                // 换绑时发往新号的验证码不替换 /profile/verifyCode 签发的凭证，changeMobilev2 要带它
                if (type != 5 || TextUtils.equals(phoneNumber, boundPhone)) {
                    verifyId = code;
                }
                goToStep(1);
            }

            @Override
            public void fail() {

            }
        });
    }

    public void verifyCode(int type) {
        // Shows loading, which only the success callback dismisses.
        showLoading();

        StringBuilder builder = new StringBuilder();
        // Sends the stored verifyId and the entered code, together with the type and verifyType,
        // for phoneNumber, which is the current phone at this stage.
        builder.append("verifyId=" + verifyId);
        builder.append("&verifyToken=" + codeView.getCodeText());
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&type=" + type);
        builder.append("&verify_type=" + verifyType);
        builder.append("&mobile=" + phoneNumber);
        String encryptedContent = StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/profile/verifyCode");

        Soul.loopGet(encryptedContent)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (response.body().isSuccess()) {
                            // Flow "4" ends here: once the security phone is verified, the dialog
                            // reopens itself as flow "2" to bind a login phone, and this instance
                            // closes.
                            if (TextUtils.equals("4", actionCode)) {
                                startActivity(new Intent(XYIsBindPhoneActivity.this, XYIsBindPhoneActivity.class).putExtra("code", "2"));
                                finish();
                            } else {
                                // For other codes the server returns a new verifyId that replaces
                                // the stored one. The change request for the new number sends it.
                                String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                                XY2BindPhone bindPhone = new Gson().fromJson(json, XY2BindPhone.class);
                                verifyId = bindPhone.verifyId;
                                goToStep(2);
                            }
                            // The server message is shown after either success branch.
                            ToastUtils.showToast(context, response.body().msg, 3);
                        } else {
                            ToastUtils.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Forward navigation: the step is pushed onto the history unless it is already on top.
     */
    protected void goToStep(int step) {
        showStep(step, false);
    }

    /**
     * Binds phoneNumber with the entered code and verifyId. The query's type field carries
     * verifyType, not the type argument.
     */
    public void bindMobile(final int type) {

        showLoading();
        StringBuilder builder = new StringBuilder();
        builder.append("verifyId=" + verifyId);
        builder.append("&code=" + codeView.getCodeText());
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&type=" + verifyType);
        builder.append("&mobile=" + phoneNumber);
        builder.append("&account=" + XYSdkPresenter.userInfo.account);
        String encryptedContent = StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/profile/bindMobileV2");

        Soul.loopGet(encryptedContent)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        dismissLoading();
                        final XYCommonResp<EncryptedResult> resp = response.body();

                        if (response.body().isSuccess()) {
                            String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            final XY2BindPhone bindPhone = new Gson().fromJson(json, XY2BindPhone.class);

                            // Status "0" means the number is bound at once. Any other status goes,
                            // as a number, to the inherited showCode together with the last send
                            // type and verifyId, and the same success path runs only if its
                            // callback reports success.
                            if (TextUtils.equals(bindPhone.status, "0")) {
                                // fetchUserStatus runs asynchronously and finishes the activity
                                // when it succeeds, so the success step stays visible until that
                                // reply arrives.
                                fetchUserStatus(2);
                                StringUtils.islogin = bindPhone.islogin;
                                // The success step reads islogin, so it is shown after it is set.
                                goToStep(3);

                                showBindResultToast();

                            } else {
                                showCode(Integer.valueOf(bindPhone.status), sendType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String code) {
                                        fetchUserStatus(2);
                                        StringUtils.islogin = bindPhone.islogin;
                                        goToStep(3);

                                        showBindResultToast();
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.showToast(context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }

    /**
     * Picks one of four messages from phoneChanged and verifyType. The two pairs exclude each
     * other, so at most one toast shows, and a verifyType other than 1 or 2 shows none.
     */
    private void showBindResultToast() {
        if (!phoneChanged && verifyType == 1) {
            ToastUtils.showToast(context, "密保手机绑定成功", 3);
        } else if (!phoneChanged && verifyType == 2) {
            ToastUtils.showToast(context, "登录手机绑定成功", 3);
        }

        if (phoneChanged && verifyType == 1) {
            ToastUtils.showToast(context, "密保手机换绑成功", 3);
        } else if (phoneChanged && verifyType == 2) {
            ToastUtils.showToast(context, "登录手机换绑成功", 3);
        }
    }

    /**
     * Draws a step. Forward moves push it unless it already tops the stack, while back moves
     * (isBack) only draw it. Both input layouts are hidden first and each case shows what it
     * needs, so an unknown step leaves them hidden.
     */
    protected void showStep(final int step, final boolean isBack) {

        if (!isBack) {
            // The history is never empty here, because onCreate seeds it and back moves stop
            // popping at one entry.
            int lastStep = stepHistory.get(stepHistory.size() - 1);
            LogUtils.debug("config : " + step + "    i : " + lastStep);
            if (lastStep != step) {
                LogUtils.debug("add : " + step);
                stepHistory.add(step);
            }
        } else {
            LogUtils.debug("isBack : " + step);
        }

        inputMobileLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);

        switch (step) {
            case 1:
                // Code entry shows the target number formatted by StringUtils.getPhone. The back
                // branch below replaces it with the current phone.
                codePhoneText.setText(StringUtils.getPhone(phoneNumber));

                if (TextUtils.equals(actionCode, "1")) {
                    closeIcon.setVisibility(View.GONE);
                    backIcon.setVisibility(View.VISIBLE);
                }
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                // Forward arrival starts a fresh code with focus on the first cell and a restarted
                // countdown.
                if (!isBack) {
                    codeView.clearCode();
                    inbindPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    countDownTimer.cancel();
                    countDownTimer.start();
                } else {
                    // Back arrival from the new-number screen. Calling onFinish right after cancel
                    // puts up the resend label at once. The texts return to the old-phone stage,
                    // including the onCreate explanation strings, so a code entered now goes to
                    // verifyCode.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearCode();
                    codePhoneText.setText(StringUtils.getPhone(boundPhone));
                    codeView.releaseInputFocus();
                    updateSuccessText.setVisibility(View.GONE);
                    inbindPhoneLayout.setVisibility(View.GONE);
                    inbindButton.setText("发送验证码");
                    if (TextUtils.equals(actionCode, "2")) {
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");
                    } else if (TextUtils.equals(actionCode, "3")) {
                        explainText.setText("绑定密保手机，可用于账号安全验证。");
                    }
                }

                break;
            case 2:

                if (!isBack) {
                    // The titles set here are the ones the back icon checks to close the dialog,
                    // and the explanations are the ones the code handlers check to call
                    // changeMobile. Both are set only for flows "2" and "3" with a current phone.
                    inputMobileLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(actionCode, "2") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");
                    } else if (TextUtils.equals(actionCode, "3") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");
                    }

                    // Ending the countdown at once puts the resend label on the send button, which
                    // phoneSubmitButton needs before it will send to the new number.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();

                } else {

                    inputMobileLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(actionCode, "2") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");
                    } else if (TextUtils.equals(actionCode, "3") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");
                    }
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();


                }

                break;
            case 20://当前绑定的手机
                // With a current phone this redraws the one-phone screen with its change title.
                // Without one it restores number entry and its per-flow title, bringing back the
                // close icon for flow "1".
                if (!TextUtils.equals(boundPhone, null) && !TextUtils.equals(boundPhone, "")) {
                    inputMobileLayout.setVisibility(View.GONE);

                    if (TextUtils.equals(actionCode, "2") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("换绑登录手机");
                    } else if (TextUtils.equals(actionCode, "3") && !TextUtils.isEmpty(boundPhone)) {
                        titleText.setText("换绑密保手机");
                    }
                    inbindPhoneLayout.setVisibility(View.VISIBLE);
                    inbindPhoneText.setText(StringUtils.getPhone(boundPhone));
                } else {
                    if (TextUtils.equals(actionCode, "1")) {
                        backIcon.setVisibility(View.GONE);
                        closeIcon.setVisibility(View.VISIBLE);
                        titleText.setText("充值成功请升级账号");
                    } else if (TextUtils.equals(actionCode, "2")) {
                        titleText.setText("绑定登录手机");
                    } else if (TextUtils.equals(actionCode, "3")) {
                        titleText.setText("绑定密保手机");
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    inputMobileLayout.setVisibility(View.VISIBLE);
                }
                // Leaving code entry discards any partly typed code and drops focus from the
                // cells.
                codeView.clearCode();
                codeView.releaseInputFocus();
                break;
            case 3://绑定手机成功

                // onKeyDown checks this exact title to block the back key.
                titleText.setText("绑定手机更新成功");

                loginPhoneLayout.setVisibility(View.GONE);
                encryptedPhoneLayout.setVisibility(View.GONE);
                inbindPhoneOneLayout.setVisibility(View.VISIBLE);
                inbindPhoneOneText.setText(StringUtils.getPhone(phoneNumber));
                // The OK label turns inbindButton into a close button.
                inbindButton.setText("好的");
                inbindPhoneLayout.setVisibility(View.VISIBLE);

                loginPhoneText.setVisibility(View.GONE);
                updateSuccessText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);

                // The message depends on the account type and on islogin, which the caller sets
                // before this step. A type "1" account gets text only when islogin is "1"; other
                // types get either a login-and-security line or a security-only line.
                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("可使用该手机号登录本账号。");
                    }
                } else {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("当前手机可用于登录和密保。");
                    } else {
                        updateSuccessText.setText("当前手机号可用于密保。");
                    }
                }

                break;
        }
    }

    private void updateAccount(String phoneNumber) {
        // Starts the status refresh, which closes the dialog when it succeeds. An empty number
        // stops here.
        fetchUserStatus(3);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // Only a login-phone change on a type "1" account rewrites the saved account record, so
        // the stored account name becomes the new number.
        if (TextUtils.equals(actionCode, "2") && TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
            AccountDao accountDao = new AccountDao(context);
            // Deletes by the old account name before userInfo.account is overwritten. It then
            // inserts a session under the new number that keeps the password, id, token, type and
            // auto token, stamped with the current time.
            accountDao.delete(XYSdkPresenter.userInfo.account);
            XYUserInfo userInfo = XYSdkPresenter.userInfo;
            SessionInfo sessionInfo = new SessionInfo(phoneNumber, userInfo.password, System.currentTimeMillis(), userInfo.id, userInfo.token,
                    userInfo.type);
            sessionInfo.setSessionId(XYSdkPresenter.userInfo.autotoken);
            XYSdkPresenter.userInfo.account = phoneNumber;
            accountDao.insert(sessionInfo);
        }
    }

    /**
     * Submits the new number with its SMS code and the verifyId that verifyCode issued. On status
     * "0", or after showCode succeeds for any other status, it stores islogin, updates the
     * account, marks phoneChanged and shows the server message. Unlike bindMobile it shows no
     * success step; the dialog closes when the status refresh succeeds.
     */
    public void changeMobile(final int type) {
        showLoading();

        StringBuilder builder = new StringBuilder();
        builder.append("verifyId=" + verifyId);
        builder.append("&code=" + codeView.getCodeText());
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&type=" + verifyType);
        builder.append("&mobile=" + phoneNumber);
        builder.append("&account=" + XYSdkPresenter.userInfo.account);
        builder.append("&verify_type=" + verifyType);
        builder.append("&is_mini_game=1");
        String encryptedContent = StringUtils.AESencryption(context, builder, "https://www.sdk-platform.example/sdkv3/profile/changeMobilev2");

        Soul.loopGet(encryptedContent)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        dismissLoading();
                        final XYCommonResp<EncryptedResult> resp = response.body();

                        if (response.body().isSuccess()) {
                            String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            final XY2BindPhone bindPhone = new Gson().fromJson(json, XY2BindPhone.class);
                            if (TextUtils.equals(bindPhone.status, "0")) {
                                StringUtils.islogin = bindPhone.islogin;
                                updateAccount(phoneNumber);
                                phoneChanged = true;
                                ToastUtils.showToast(context, response.body().msg, 3);
                            } else {

                                showCode(Integer.valueOf(bindPhone.status), sendType, verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String code) {
                                        StringUtils.islogin = bindPhone.islogin;
                                        updateAccount(phoneNumber);
                                        phoneChanged = true;
                                        ToastUtils.showToast(context, response.body().msg, 3);
                                    }

                                    @Override
                                    public void fail() {
                                        ToastUtils.showToast(context, response.body().msg, 2);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(context, response.body().msg, 2);
                        }
                    }
                });
    }

    @Override
    protected void hideKeyboard(IBinder windowToken) {
        super.hideKeyboard(windowToken);
        int childCount = codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText itemEd = (EditText) codeView.getChildAt(i);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(itemEd.getWindowToken(), 0);
        }
    }

    /**
     * Sixty-second countdown in one-second ticks that drives the send button. Each tick disables
     * the button and shows the whole seconds left; for example, 42,500 ms left shows 42. onFinish
     * re-enables it with the resend label the send handlers check. The timer is built with the
     * activity but is started only from listeners and showStep, after onCreate has found
     * sendCodeButton.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
        }
    };
}
