/*
 * Drives a single-screen password flow that either sets a password after an SMS check of the bound
 * phone, or changes it after checking the old password or the secure phone. It does this by
 * switching stacked layouts rather than opening new screens. onCreate styles every view from
 * XYTheme and assets, reads the intent extra to pick the start screen, and wires handlers that
 * each end in a server call or in goToStep. Steps are plain ints (0 code entry, 1 new password, 2
 * old password, 3 secure phone, 20 start screen), and stepHistory records them so back navigation
 * can replay the previous one through showStep. Every server call builds a query string, encrypts
 * it with its endpoint through StringUtils.AESencryption, sends it with Soul.loopGet, then
 * decrypts the result content with its key and parses it with Gson. verifyId flows from the code
 * or password check into the final change request, and a successful change stores the new token,
 * saves the session and offers an immediate re-login.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.CharLimitFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 *密码系统
 * */
// 设置密码
public class XYSetthePasswordActivity extends BaseControlActivity {

    /**
     * Title bar container; onCreate gives it a transparent background in themed landscape and the
     * theme background colour otherwise, both with the UI radius.
     */
    private LinearLayout tileBgLayout;
    private RelativeLayout bgLayout;
    private TextView titleText;
    private ImageView closeIcon;
    private ImageView backIcon;
    // 手机验证
    private LinearLayout phoneValidationLayout;
    private TextView safetyExplainText;
    private ImageView phoneIcon;
    private TextView bindPhoneText;
    /**
     * Starts the set-password flow by requesting an SMS code for the bound phone; it shares the
     * resend gate with secureCellphoneButton.
     */
    private Button bindPhoneButton;
    private LinearLayout codeInputLayout;
    private TextView codeSentText;
    private TextView codePhoneText;
    /**
     * Multi-cell code input; hideSoftKeyboards treats each of its children as an EditText, and the
     * complete button and finish listener both end in verifyCode.
     */
    private XY_CodeView codeView;
    /**
     * Resend control whose label doubles as the cooldown flag: both send buttons only fire while
     * it shows the text resendTimer sets when it finishes.
     */
    private Button sendCodeButton;
    private Button completeButton;
    // 设置密码
    private LinearLayout newPasswordLayout;
    private TextView originalPasswordText;
    private TextView newPasswordText;
    private RelativeLayout inputBoxBg;
    /**
     * Shared by step 1 (new password) and step 2 (old password); the confirm handler tells the two
     * apart by the title text, not by this view.
     */
    private EditText passwordEdit;
    /**
     * Watcher added on each visit to step 2; kept in a field so the next visit can remove the
     * earlier instance.
     */
    private TextWatcher spaceWatcher;
    private ImageView showPasswordIcon;
    private RelativeLayout securityLevelLayout;
    private TextView securityLevelText;
    private TextView securityLevelBottomText;
    private TextView securityLevelCentreText;
    private TextView securityLevelHighText;
    private TextView securityExplainText;
    private Button confirmButton;
    // 修改密码  选项
    private LinearLayout changeOptionsLayout;
    private TextView authModeText;
    private RelativeLayout passwordOptionLayout;
    private ImageView passwordOptionIcon;
    private TextView passwordOptionText;
    private ImageView passwordOptionBackIcon;
    private View setthePasswordDivider;
    private RelativeLayout phoneOptionLayout;
    private ImageView loginPhoneIcon;
    private TextView loginPhoneText;
    private ImageView loginPhoneBackIcon;
    private View loginPhoneDivider;
    //安全验证
    private LinearLayout secureCellphoneLayout;
    private TextView secureCellphoneText;
    /**
     * Sends the code to the secure phone from step 3, gated on the same resend label as
     * bindPhoneButton.
     */
    private Button secureCellphoneButton;
    // 修改密码 验证
    private TextView phoneVerificationText;
    private RelativeLayout itemLayout;
    /**
     * Shows the masked secure phone in the first selectable row when one is bound.
     */
    private TextView itemText;
    private ImageView itemCheck;
    private RelativeLayout itemOneLayout;
    private TextView itemOneText;
    private ImageView itemOneCheck;



    /**
     * Same object as this activity, assigned first in onCreate; used by listeners and callbacks
     * that need a Context.
     */
    private Context appContext;
    /**
     * True while passwordEdit shows plain text; step 1 starts it true, step 2 starts it false, and
     * the eye icon flips it.
     */
    private boolean passwordVisible;
    /**
     * Phone used for code requests, code checks and the masked labels; onCreate sets it from
     * StringUtils.pwdPhone in change mode and StringUtils.bindPhone in set mode.
     */
    private String phone = "";
    /**
     * Last type passed to sendVerifyCode, reused by the resend button and forwarded to showCode;
     * holds 0 until sendVerifyCode runs.
     */
    private int verifyType;
    /**
     * Server id linking a passed check to the later change; set by sendVerifyCode, verifyCode and
     * verifyPassword, and sent by verifyCode and changePassword.
     */
    private String verifyId;
    /**
     * Read by the complete button only for its length check; verifyCode reads the code view again
     * itself.
     */
    private String codeText;
    /**
     * Trimmed password from the last confirm tap; sent by verifyPassword and changePassword and
     * written into userInfo and the saved session after a change.
     */
    private String password;
    /**
     * Set once in onCreate from phone being non-null and non-empty; gates entry to step 3 and
     * decides how step 20 draws the secure-phone option.
     */
    private boolean hasSecurePhone = false;

    /**
     * Built fresh on each showReloginDialog call; its text views are kept in the fields below so
     * the click listeners can be attached after the build.
     */
    private AlertDialog reloginDialog;
    private TextView dialogContentText;
    private TextView dialogOkText;
    private TextView dialogCancelText;

    /**
     * Stack of visited steps, seeded with 20 in onCreate; forward moves push unless equal to the
     * top, back moves pop and show the new top. For example, changing via the old password leaves
     * [20, 2, 1].
     */
    private ArrayList<Integer> stepHistory = new ArrayList<Integer>();
    /**
     * Sixty-second cooldown ticking every second; restarted on forward entry to step 0 and on each
     * resend, cancelled in onDestroy.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {


        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            // Whole seconds left, truncated by integer division: 45300 ms remaining shows 45.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            // Restoring this exact label is what lets bindPhoneButton and secureCellphoneButton
            // send again, since both compare against it.
            sendCodeButton.setText("重发验证码");
        }
    };

    @Override
    public void onBackPressed() {
        // Pops the current step and redisplays the one below it with isBack true; with only the
        // start step left it closes the activity. Unlike the back icon, this also returns from the
        // new-password screen to the previous check.
        if (stepHistory != null && stepHistory.size() > 1) {
            // The second-to-last entry is read before the last is removed; for example [20, 0, 1]
            // shows step 0 and leaves [20, 0].
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            LogUtils.debug("way : " + previousStep);
            stepHistory.remove(stepHistory.size() - 1);
            InputUtils.hideSoftInput(this);
            showStep(previousStep, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // The start screen is step 20, so showStep always finds a last element to compare with on
        // the first forward move.
        stepHistory.add(20);
        // Hides the navigation bar in sticky immersive mode, so a swipe brings it back only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The layout and every view id are resolved by name through ResourceUtils, so renaming a
        // resource means changing these strings.
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_setthe_password"));
        tileBgLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile_bg"));
        bgLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_setthe_password"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        // 验证手机
        phoneValidationLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_validation_phone"));
        safetyExplainText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_accountsafety_explain"));
        phoneIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_iphoneicon"));
        bindPhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phone"));
        bindPhoneButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_inbind_phone"));
        // 验证码
        codeInputLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inputcode"));
        codeSentText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_verification_code_sent"));
        codePhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_code_phone"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_send_code"));
        completeButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_complete"));
        // 设置密码
        newPasswordLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_setnewpassword"));
        originalPasswordText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_originalpassword"));
        newPasswordText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_newpassword"));
        inputBoxBg = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_inputbox_bg"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_edit_account_setnewpassword"));
        showPasswordIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_show_passwords"));
        securityLevelLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_securitylevel"));
        securityLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel"));
        securityLevelBottomText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_bottom"));
        securityLevelCentreText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_centre"));
        securityLevelHighText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_high"));
        securityExplainText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securitylevel_explain"));
        confirmButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_confirm"));
        // 修改密码选项
        changeOptionsLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_password_change_options"));
        authModeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_selectauthenticationmode"));
        passwordOptionLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_password_change_options_password"));
        passwordOptionIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginpassword_icon"));
        passwordOptionText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_password_change_options"));
        passwordOptionBackIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginpassword_backicon"));
        setthePasswordDivider = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view_setthe"));
        phoneOptionLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_password_change_options_phone"));
        loginPhoneIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginphone_icon"));
        loginPhoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_loginphone"));
        loginPhoneBackIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_loginphoneback"));
        loginPhoneDivider = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view_loginphone"));
        // 密保手机安全验证
        secureCellphoneLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_securecellphoneverification"));
        secureCellphoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_securecellphoneverification"));
        itemLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_item"));
        itemText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_item_tv"));
        itemCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_item_cb"));
        itemOneLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_itemone"));
        itemOneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_item_tvone"));
        itemOneCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_item_cbone"));
        secureCellphoneButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_securecellphoneverification"));
        phoneVerificationText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_phoneverification"));
        // 设置密码输入限制
        passwordEdit.setFilters(new InputFilter[]{
                new CharLimitFilter(20, 0)
        });
        // Background image for the outer layout: an empty name for the themed asset set in
        // portrait, otherwise the big dialog image.
        String dialogSelect = "xyyou2_bigdialogbackground.png";
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
            if (DeviceUtils.isLandscape(this)) {
                dialogSelect = "xyyou2_bigdialogbackground.png";
            } else {
                dialogSelect = "";
            }
        }

        // Themed landscape uses a fixed 450 by 370 background and a transparent title bar; every
        // other case uses the theme's background sizes and background colour.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
            if (DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, bgLayout, 450, 370, dialogSelect);
                tileBgLayout.setBackground(ViewStyler.createBackground(this, tileBgLayout,
                        XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));

            }else{
                ViewStyler.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight, dialogSelect);
            tileBgLayout.setBackground(ViewStyler.createBackground(this, tileBgLayout,
                        XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }

        } else {
            ViewStyler.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, dialogSelect);
            tileBgLayout.setBackground(ViewStyler.createBackground(this, tileBgLayout,
                    XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        ViewStyler.setBackgroundImage(this, inputBoxBg, "xyyou2_inputbox_bg.png");
        backIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_new_cloes.png"));
        phoneIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));
        passwordOptionIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_setup_password.png"));
        passwordOptionBackIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_back_right.png"));
        loginPhoneIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));
        loginPhoneBackIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_back_right.png"));
        itemCheck.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_pay_checked.png"));
        itemOneCheck.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_pay_uncheck.png"));
        ViewStyler.setTextStyle(secureCellphoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyler.setTextStyle(bindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // If this button image decodes, all four main buttons use it at the theme button size;
        // otherwise they get drawn rounded shapes in the main colour.
        String btnSelect = "xyyou2_clickbutton.png";
        if (AssetLoader.decodeAssetBitmap(this, btnSelect) != null) {
            ViewStyler.setBackgroundImage(this, bindPhoneButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, btnSelect);
            ViewStyler.setBackgroundImage(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, btnSelect);
            ViewStyler.setBackgroundImage(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, btnSelect);
            ViewStyler.setBackgroundImage(this, secureCellphoneButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, btnSelect);

        } else {
            bindPhoneButton.setBackground(ViewStyler.createBackground(this, bindPhoneButton,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyler.createBackground(this, completeButton,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            confirmButton.setBackground(ViewStyler.createBackground(this, confirmButton,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            secureCellphoneButton.setBackground(ViewStyler.createBackground(this, secureCellphoneButton,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }

        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(originalPasswordText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(safetyExplainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(bindPhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(newPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.supportColor);
        ViewStyler.setTextStyle(authModeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(passwordOptionText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(loginPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(securityLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(securityExplainText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(setthePasswordDivider, 0, XYTheme.theDividerColor);
        ViewStyler.setTextStyle(loginPhoneDivider, 0, XYTheme.theDividerColor);
        ViewStyler.setTextStyle(secureCellphoneText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(phoneVerificationText, XYTheme.buttonSize, XYTheme.supportColor);

        // The two secure-phone rows are 290 by 40 with radius 5; the first starts selected, with
        // the checked icon loaded above, and the second is transparent, with the unchecked icon.
        itemLayout.setBackground(ViewStyler.createBackground(appContext, itemLayout,
                290, 40, XYTheme.selectorbackgroundColor, 5));
        itemOneLayout.setBackground(ViewStyler.createBackground(appContext, itemOneLayout,
                290, 40, XYTheme.transparent, 5));
        ViewStyler.setTextStyle(itemText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(itemOneText, XYTheme.accountSize, XYTheme.secondaryColor);

        // 根据 isetpass 加载相应界面
        String isetpass = getIntent().getStringExtra("isetpass");
        LogUtils.debug("===isetpass" + isetpass);
        backIcon.setVisibility(View.VISIBLE);

        // "1" selects change mode; any other value selects set mode. Step 20 later repeats this
        // choice from StringUtils.isetpass rather than from this extra, so the two must agree for
        // back navigation to rebuild the same start screen.
        if (isetpass.equals("1")) {
            // 修改密码  选项
            phone = StringUtils.pwdPhone;
            titleText.setText("修改密码");
            changeOptionsLayout.setVisibility(View.VISIBLE);

            // 判断是否绑定密保手机
            hasSecurePhone = (phone != null && !phone.equals(""));

            if (!hasSecurePhone) {
                // 未绑定密保手机，设置提示文字为灰色
                String spanText = "密保手机  (未设置)";
                SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
                int color = Color.parseColor(XYTheme.supportColor);
                // The span starts at index 4, right after the four-character label, so the two
                // spaces and the bracketed note take the support colour while the label keeps its
                // normal colour.
                builder.setSpan(new ForegroundColorSpan(color), 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginPhoneText.setText(builder);
            } else {
                // 已绑定密保手机，显示手机号
                itemText.setText(StringUtils.getPhone(phone));
                // Shows the masked phone in the first row and hides the second, so only one row is
                // offered.
                itemLayout.setVisibility(View.VISIBLE);
                itemOneLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // 设置密码  验证手机号
            phone = StringUtils.bindPhone;
            // Set mode shows the bound phone in the masked form returned by StringUtils.getPhone.
            bindPhoneText.setText(StringUtils.getPhone(phone));
            titleText.setText("设置密码");
            phoneValidationLayout.setVisibility(View.VISIBLE);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pop-and-show logic as onBackPressed, except on the new-password screen,
                // where the activity closes instead.
                if (stepHistory != null && stepHistory.size() > 1) {
                    // The title text is how step 1 is recognised here; this branch leaves
                    // stepHistory untouched because the activity ends.
                    if(titleText.getText().toString().equals("请设置新密码")){
                        // Exceptions from hiding the keyboard or clearing the code are caught so
                        // finish still runs.
                        try {
                            InputUtils.hideSoftInput(passwordEdit, appContext);
                            codeView.clearCode();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        finish();
                        return;
                    }
                    int previousStep = stepHistory.get(stepHistory.size() - 2);
                    LogUtils.debug("way : " + previousStep);
                    stepHistory.remove(stepHistory.size() - 1);
                    InputUtils.hideSoftInput(XYSetthePasswordActivity.this);
                    showStep(previousStep, true);
                } else {
                    finish();
                }
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputUtils.hideSoftInput(passwordEdit, appContext);
                    codeView.clearCode();
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only while the resend button shows its finished-timer label; any other
                // label, including the countdown, shows the wait toast. Type 2 matches the type
                // verifyCode is later called with.
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtils.showToast(appContext, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is cleared and focus put on the first cell before the timer restarts;
                // verifyType repeats the type of the last request.
                codeView.clearCode();
                codeView.setFocus(0);
                resendTimer.cancel();
                resendTimer.start();
                sendVerifyCode(verifyType);
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeText = codeView.getCodeText();
                // Exactly six characters are required here, while the auto-finish listener below
                // accepts six or more.
                if (codeText != null && !codeText.equals("") && codeText.length() == 6) {
                    verifyCode(2);
                } else {
                    ToastUtils.showToast(appContext, "短信验证码错误", 2);
                }

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the checks, so leading or trailing spaces never count toward the
                // six-character minimum.
                password = passwordEdit.getText().toString().trim();
                // The title text decides the action: step 2's title verifies the old password,
                // step 1's title submits the new one, and any other title does nothing. Renaming a
                // title in showStep without changing it here breaks this button.
                if (titleText.getText().toString().equals("输入原密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showToast(appContext, "密码不可为空", 1);
                        return;
                    }
                    // Only the minimum length is checked here; a five-character entry, for
                    // example, is rejected before any request.
                    if( password.length()<6){
                        ToastUtils.showToast(appContext,"密码格式错误",2);
                        return;
                    }

                    verifyPassword();
                } else if (titleText.getText().toString().equals("请设置新密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showToast(appContext, "密码不可为空", 1);
                        return;
                    }
                    if( password.length()<6){
                        ToastUtils.showToast(appContext,"密码格式错误\n6~20位字母数字符号",2);
                        return;
                    }

                    changePassword();
                }
            }
        });

        phoneOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a secure phone this option only shows a toast, so step 3 is reachable
                // only when a phone is bound.
                if (!hasSecurePhone) {
                    ToastUtils.showToast(appContext, "未设置密保手机", 1);
                } else {
                    goToStep(3);
                }
            }
        });
        passwordOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 密码验证
                goToStep(2);
            }
        });
        // 密保手机安全验证
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        itemOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        secureCellphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtils.showToast(appContext, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
        // 显示或隐藏输入的内容
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    showPasswordIcon.setImageBitmap(AssetLoader.loadAssetBitmap(appContext, "xyyou3_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageBitmap(AssetLoader.loadAssetBitmap(appContext, "xyyou3_eyesopen.png"));
                    passwordVisible = true;
                }
                // After the transformation swap the cursor is put after the last character; an
                // 8-character entry, for example, gets selection 8.
                int pos = passwordEdit.getText().length();
                passwordEdit.setSelection(pos);
            }
        });
        this.codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                // Runs when the code view reports completion; a code shorter than six characters
                // shows the error toast instead of calling verifyCode.
                if (!TextUtils.isEmpty(code) && code.length() >= 6) {
                    verifyCode(2);
                } else {
                    ToastUtils.showToast(appContext, "短信验证码错误", 2);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating sendCodeButton after the screen is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
    //获取用户安全信息
    private void loadUserStatus() {

        // Fetches the account's security state and copies it into StringUtils statics, which
        // onCreate and step 20 read; a response that is not a success changes nothing.
        StringBuilder s = new StringBuilder()
                .append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id);
        String jsonEn = StringUtils.AESencryption(this, s, "https://sdk.example/sdkv3/profile/getUserStatus");
        Soul.<XYCommonResp<EncryptedResult>>loopGet(jsonEn)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, appContext) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    // The result content is decrypted with the key sent alongside it, then the
                    // JSON is mapped onto XY2AccountManagement.
                    String text = StringUtils.AESdecrypt(encryptedResult.content, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2AccountManagement accountStatus = gson.fromJson(text, XY2AccountManagement.class);
                    // These statics outlive the activity, so the next opening of this screen sees
                    // the updated phones and password state.
                    StringUtils.bindPhone=accountStatus.bindPhone;//绑定手机
                    StringUtils.pwdPhone=accountStatus.pwdPhone;//安全手机
                    StringUtils.loginPhone=accountStatus.loginMobile;//登录手机
                    StringUtils.ismodify=accountStatus.ismodify;
                    StringUtils.isetpass=accountStatus.isetpass;
                    StringUtils.isbang=accountStatus.isbang;
                    StringUtils.islogin=accountStatus.islogin;

                }
            }
        });
    }
    //设置或修改密码
    public void changePassword() {
        // Submits the new password with type 2 and the verifyId from the earlier check; the
        // loading indicator shown here is dismissed first thing in the success callback.
        showLoading();
        String encodedPwd = "";
        // URL-encoding keeps characters such as & or = in the password from breaking the query;
        // every Java platform must support UTF-8, so the catch does not run in practice.
        try {
            encodedPwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Parameters are joined in this order into one query string before encryption; uid, token
        // and account come from the shared XYSdkPresenter.userInfo.
        StringBuilder s = new StringBuilder()
                .append("password=" + encodedPwd)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&account=" + XYSdkPresenter.userInfo.account)
                .append("&type=" + 2)
                .append("&verifyId=" + verifyId);

        String jsonEn = StringUtils.AESencryption(appContext, s, "https://sdk.example/sdkv3/profile/pwdEdit");
        Soul.<XYCommonResp<EncryptedResult>>loopGet(jsonEn)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, appContext) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    String text = StringUtils.AESdecrypt(encryptedResult.content, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2BindPhone xYBindPhone = gson.fromJson(text, XY2BindPhone.class);
                    // Status "0" means the change passed at once. Any other value goes to showCode
                    // as an integer together with verifyType and verifyId, and the same follow-up
                    // runs from its success callback.
                    if (TextUtils.equals(xYBindPhone.status, "0")) {
                        // 0：验证通过，提示重新登录
                        showReloginDialog();
                        ToastUtils.showToast(appContext,response.body().msg, 3);
                        // Account type "0" saves the account, the password and the returned access
                        // token; any other type saves only the account and token.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                            saveCredentials(XYSdkPresenter.userInfo.account,password, xYBindPhone.access_token);
                        } else {
                            saveAccountToken(XYSdkPresenter.userInfo.account, xYBindPhone.access_token);
                        }
                    } else {
                        showCode(Integer.valueOf(xYBindPhone.status), verifyType, verifyId, new XY2CodeCallback() {

                            @Override
                            public void success(String verifyId) {
                                showReloginDialog();
                                ToastUtils.showToast(appContext,response.body().msg, 3);
                                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                                    saveCredentials(XYSdkPresenter.userInfo.account,XYSdkPresenter.userInfo.password, xYBindPhone.access_token);
                                } else {
                                    saveAccountToken(XYSdkPresenter.userInfo.account, xYBindPhone.access_token);
                                }

                            }

                            @Override
                            public void fail() {
                                ToastUtils.showToast(appContext,response.body().msg, 2);
                            }
                        });
                    }
                } else {
                    ToastUtils.showToast(appContext, response.body().msg, 2);
                }
            }
        });
    }
    //验证原密码
    public void verifyPassword() {
        // Checks the old password. The returned verifyId is stored here and in userInfo before the
        // status is examined, so the new id is kept even when the status is not "0".
        showLoading();
        String encodedPwd = "";
        try {
            encodedPwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder s = new StringBuilder()
                .append("password=" + encodedPwd)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token);
        String jsonEn = StringUtils.AESencryption(appContext, s, "https://sdk.example/sdkv3/profile/verifyPwd");
        Soul.<XYCommonResp<EncryptedResult>>loopGet(jsonEn)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, appContext) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    String text = StringUtils.AESdecrypt(encryptedResult.content, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2BindPhone xYBindPhone = gson.fromJson(text, XY2BindPhone.class);
                    verifyId = xYBindPhone.verifyId;
                    XYSdkPresenter.userInfo.verifyId = verifyId;
                    if (TextUtils.equals(xYBindPhone.status, "0")) {
                        // 0：验证通过，进入设置新密码
                        goToStep(1);
                        ToastUtils.showToast(appContext, response.body().msg, 3);
                    } else {
                        showCode(Integer.valueOf(xYBindPhone.status), verifyType, verifyId, new XY2CodeCallback() {

                            @Override
                            public void success(String verifyId) {
                                goToStep(1);
                                ToastUtils.showToast(appContext, response.body().msg, 3);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showToast(appContext, response.body().msg, 2);
                            }
                        });
                    }

                } else {
                    ToastUtils.showToast(appContext, response.body().msg, 2);
                }
            }
        });
    }
    // 重新登录
    public void showReloginDialog() {
        // Builds the dialog inside runOnUiThread. When this method is called on the UI thread the
        // runnable runs at once, and the listener code after it relies on that to find the dialog
        // text views already assigned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Uses the translucent dialog style, looked up by name like the other resources.
                reloginDialog = new AlertDialog.Builder(appContext, ResourceUtils.getResId(appContext, "style", "XYyouTranslucentDialogTheme")).create();
                DialogUtils.setupDialog(reloginDialog);
                reloginDialog.show();
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
                    if (DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                        Window window = reloginDialog.getWindow();
                        // Themed landscape fixes the dialog window at 450 by 370 dp, converted to
                        // pixels, matching the activity's own landscape background.
                        window.setLayout(DensityUtils.dp2px(appContext, 450), DensityUtils.dp2px(appContext, 370));
                    }
                }

                reloginDialog.setContentView(ResourceUtils.getResId(appContext, "layout", "xyyou_dialog_select"));
                RelativeLayout dialogBgLayout = (RelativeLayout) reloginDialog.getWindow().findViewById(ResourceUtils.getResId(appContext, "id", "rl_dialog_back"));
                RelativeLayout contentDialogLayout = (RelativeLayout) reloginDialog.getWindow().findViewById(ResourceUtils.getResId(appContext, "id", "xyyou_lly_content_dialog"));
                dialogContentText = (TextView) reloginDialog.getWindow().findViewById(ResourceUtils.getResId(appContext, "id", "xyyou_tv_content_dialog"));
                dialogOkText = (TextView) reloginDialog.getWindow().findViewById(ResourceUtils.getResId(appContext, "id", "xyyou_tv_ok_dialog"));
                dialogCancelText = (TextView) reloginDialog.getWindow().findViewById(ResourceUtils.getResId(appContext, "id", "xyyou_tv_cancel_dialog"));

                // The view named dialogOkText carries the decline label and only closes;
                // dialogCancelText carries the accept label and triggers relogin.
                dialogOkText.setText("暂不");
                String dialogBgSelect = "xyyou2_bigdialogbackground.png";
                if(AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)){
                    if(DeviceUtils.isLandscape(XYSetthePasswordActivity.this)){
                        dialogBgSelect="xyyou2_bigdialogbackground.png";
                    }else {
                        dialogBgSelect="";
                    }
                }
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
                    if (DeviceUtils.isLandscape(XYSetthePasswordActivity.this)) {
                        ViewStyler.setBackgroundImage(appContext,
                                dialogBgLayout, 450, 370, dialogBgSelect);
                        contentDialogLayout.setBackground(ViewStyler.createBackground(appContext, contentDialogLayout,
                                XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
                    }else{
                  ViewStyler.setBackgroundImage(appContext, dialogBgLayout,
                                 XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dialogBgSelect);
                        contentDialogLayout.setBackground(ViewStyler.createBackground(appContext, contentDialogLayout,
                                XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.backgroundColor, XYTheme.UIRadius));
                    }
                }else {
                    ViewStyler.setBackgroundImage(appContext, dialogBgLayout,
                            XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, dialogBgSelect);
                    contentDialogLayout.setBackground(ViewStyler.createBackground(appContext, contentDialogLayout,
                            XYTheme.systemWidth, XYTheme.systemHeight,
                            XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                ViewStyler.setTextStyle(dialogCancelText, XYTheme.buttonSize, XYTheme.buttonColor);
                // The accept button is filled with the main colour, while the decline button gets
                // a 1-unit outline in the main colour.
                dialogCancelText.setBackground(ViewStyler.createBackground(appContext,
                        dialogCancelText, 0,0, XYTheme.mainColor, XYTheme.UIRadius));
                dialogOkText.setBackground(ViewStyler.createStrokeBackground(appContext,
                        1, XYTheme.mainColor, "", XYTheme.UIRadius));
                ViewStyler.setTextStyle(dialogOkText, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyler.setTextStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);

                dialogCancelText.setText("好的");
                dialogContentText.setText("是否立即重新登录？");
                // Neither an outside touch nor back cancels the dialog, so the user has to pick
                // one of the two buttons.
                reloginDialog.setCanceledOnTouchOutside(false);
                reloginDialog.setCancelable(false);
            }
        });

        dialogCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                relogin();
            }
        });
        dialogOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                // 暂不
                reloginDialog.dismiss();
                finish();
            }
        });
    }
    // 重新登录
    public void relogin() {
        // Sets the name for the next login: for account type "1", the uname when it is non-empty,
        // else the account; for other types, always the account.
        StringUtils.changName = TextUtils.equals(XYSdkPresenter.userInfo.type, "1") ? !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account : XYSdkPresenter.userInfo.account;
        StringUtils.loginType = 2;
        // The confirmed password is written into userInfo before logout.
        XYSdkPresenter.userInfo.password = password;
        reloginDialog.dismiss();
        // Two broadcasts on the same action carry close_all values 4 and 9; this activity then
        // finishes and logs out through XYLoginCenter.
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 4);
        sendBroadcast(intent);
        Intent intent2 = new Intent("activity_control");
        intent2.putExtra("close_all", 9);
        sendBroadcast(intent2);
        finish();
        XYLoginCenter.instance().logout(appContext);
    }

    public void setHintText(String text) {
        // 创建 SpannableString 并设置字体大小
        SpannableString hint = new SpannableString(text);
        // The true flag makes XYTheme.buttonSize a dp value, so the hint size scales with screen
        // density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(XYTheme.buttonSize, true);
        hint.setSpan(sizeSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SpannedString keeps the size span and gives the hint an immutable copy of the text.
        SpannedString finalHint = new SpannedString(hint);
        passwordEdit.setHint(finalHint);
    }

    protected void goToStep(int step) {
        // Forward navigation: records the step in stepHistory and shows it with isBack false.
        showStep(step, false);
    }

    protected void showStep(int step, boolean isBack) {
        if (!isBack) {
            // Only forward moves push, and a step equal to the current top is not pushed again.
            // For example, a resend from step 0 whose request succeeds calls goToStep(0) and
            // leaves [20, 0] unchanged.
            int lastStep = stepHistory.get(stepHistory.size() - 1);
            LogUtils.debug("config : " + step + "    i : " + lastStep);
            if (lastStep != step) {
                LogUtils.debug("add : " + step);
                stepHistory.add(step);
            }
        } else {
            LogUtils.debug("isBack : " + step);
        }
        // Each case only toggles the layouts its neighbouring steps leave visible, not every
        // layout, so a new transition must hide whatever the previous step showed.
        switch (step) {
            // Code entry sets the title and masked phone on every visit. Forward visits restart
            // the cooldown, focus the first cell and hide the phone and secure-phone screens; back
            // visits clear the code and hide the password form.
            case 0: // 输入验证码
                codeInputLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                codePhoneText.setText(StringUtils.getPhone(phone));
                if (!isBack) {
                    codeInputLayout.setVisibility(View.VISIBLE);
                    titleText.setText("输入短信验证码");
                    secureCellphoneLayout.setVisibility(View.GONE);
                    resendTimer.cancel();
                    resendTimer.start();
                    codeView.setFocus(0);
                    phoneValidationLayout.setVisibility(View.GONE);
                } else {
                    codeView.clearCode();
                    codeView.clearCode();
                    newPasswordLayout.setVisibility(View.GONE);
                }
                break;
            case 1: // 设置新密码
                // The new password is shown in plain text by default, with an empty field and the
                // security level panel visible. The account label shows uname only for type "1"
                // accounts that have one.
                titleText.setText("请设置新密码");
                newPasswordLayout.setVisibility(View.VISIBLE);
                codeView.clearCode();
                if (!isBack) {
                    passwordVisible = true;
                    showPasswordIcon.setImageBitmap(AssetLoader.loadAssetBitmap(appContext, "xyyou3_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setFocusable(true);
                    passwordEdit.setFocusableInTouchMode(true);
                    passwordEdit.requestFocus();
                    setHintText("支持6~20位数字字母符号");
                    newPasswordText.setText("新密码");
                    passwordEdit.setText("");
                    securityLevelLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.uname);
                        } else {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                        }
                    } else {
                        originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                    }
                    codeInputLayout.setVisibility(View.GONE);
                    // Security level styling is applied to the edit, the three level labels and
                    // the explanation each time step 1 is entered going forward.
                    ViewStyler.applySecurityLevelStyle(this, passwordEdit, securityLevelBottomText, securityLevelCentreText, securityLevelHighText, securityExplainText);
                }

                break;
            case 2: // 验证原密码
                // Old-password check; the title set here is the one the confirm handler matches to
                // call verifyPassword.
                titleText.setText("输入原密码");
                // The previous visit's watcher is removed first, so only one strips spaces.
                passwordEdit.removeTextChangedListener(spaceWatcher);
                passwordEdit.addTextChangedListener(spaceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // 去掉输入中的空格
                        if (s.toString().contains(" ")) {
                            // Splitting on spaces and rejoining turns, for example, " a b" into
                            // ["", "a", "b"] and then "ab". The setText call fires this watcher
                            // again, which then finds no space and stops.
                            String[] str = s.toString().split(" ");
                            String str1 = "";
                            for (int i = 0; i < str.length; i++) {
                                str1 += str[i];
                            }
                            passwordEdit.setText(str1);
                            // The cursor returns to where the edit began; typing a space after
                            // "abc", for example, gives start 3 and cursor 3.
                            passwordEdit.setSelection(start);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Clears text left from step 1 or an earlier try; the eye icon starts closed to
                // match the masked input.
                passwordEdit.setText("");
                showPasswordIcon.setImageBitmap(AssetLoader.loadAssetBitmap(appContext, "xyyou3_eyesclosed.png"));
                if (!isBack) {
                    newPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");

                    newPasswordText.setText("原密码");
                    setHintText("请输入当前登录密码");
                    //隐藏安全等级
                    securityLevelLayout.setVisibility(View.GONE);
                    changeOptionsLayout.setVisibility(View.GONE);
                    codeInputLayout.setVisibility(View.GONE);
                } else {
                    // Returning to step 2 from step 1 repeats the masked setup but leaves the
                    // option and code layouts as they are.
                    securityLevelLayout.setVisibility(View.GONE);
                    newPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");
                    newPasswordText.setText("原密码");
                    setHintText("请输入当前登录密码");
                }

                break;
            case 3: // 密保手机安全验证
                // Secure-phone check screen; going forward hides the options, and coming back from
                // step 0 hides and clears the code entry.
                secureCellphoneLayout.setVisibility(View.VISIBLE);
                titleText.setText("密保手机验证");
                if (!isBack) {
                    changeOptionsLayout.setVisibility(View.GONE);
                    codeInputLayout.setVisibility(View.GONE);
                } else {
                    codeInputLayout.setVisibility(View.GONE);
                    codeView.clearCode();
                    codeView.clearCode();
                }
                break;
            case 20:// 密码选项
                // The start screen is rebuilt from StringUtils.isetpass and hasSecurePhone, then
                // the code and password entries are cleared in either mode.
                if(StringUtils.isetpass.equals("1")){

                    titleText.setText("修改密码");
                    changeOptionsLayout.setVisibility(View.VISIBLE);
                    secureCellphoneLayout.setVisibility(View.GONE);
                    newPasswordLayout.setVisibility(View.GONE);

                    // 判断是否绑定密保手机
                    if (!hasSecurePhone) {
                    // 未绑定密保手机，设置提示文字为灰色
                        String spanText = "密保手机  (未设置)";
                        SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
                        int color = Color.parseColor(XYTheme.supportColor);
                        builder.setSpan(new ForegroundColorSpan(color), 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        loginPhoneText.setText(builder);
                    } else {
                        // 已绑定密保手机，显示手机号
                        itemText.setText(StringUtils.getPhone(phone));
                        itemLayout.setVisibility(View.VISIBLE);
                        itemOneLayout.setVisibility(View.GONE);
                    }
                }else {
                    titleText.setText("设置密码");
                    phoneValidationLayout.setVisibility(View.VISIBLE);
                    codeInputLayout.setVisibility(View.GONE);
                }
                codeView.clearCode();
                this.passwordEdit.setText("");

                break;
        }
    }
    //验证验证码
    public void verifyCode(int type) {
        // Checks the code now in codeView with the phone, type and verifyId from the request; on
        // success it stores the returned verifyId and moves to step 1. Both call sites pass type
        // 2.
        showLoading();
        StringBuilder s = new StringBuilder()
                .append("verifyToken=" + codeView.getCodeText())
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&mobile=" + phone)
                .append("&type=" + type)
                .append("&verifyId=" + verifyId)
                ;
        String jsonEn = StringUtils.AESencryption(appContext, s, "https://sdk.example/sdkv3/profile/verifyCode");
        Soul.<XYCommonResp<EncryptedResult>>loopGet(jsonEn)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, appContext) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    // 解密
                    String text = StringUtils.AESdecrypt(encryptedResult.content, encryptedResult.key);
                    // 使用Gson解析JSON数据
                    Gson gson = new Gson();
                    XY2BindPhone xYBindPhone = gson.fromJson(text, XY2BindPhone.class);
                    // The id returned here replaces the request's id and is the one changePassword
                    // later sends.
                    verifyId = xYBindPhone.verifyId;
                    goToStep(1);
                    ToastUtils.showToast(appContext, response.body().msg, 3);

                } else {
                    ToastUtils.showToast(appContext, response.body().msg, 2);
                }
            }
        });
    }

    public void sendVerifyCode(int type) {
        // Stored so the resend button and showCode reuse the same type.
        this.verifyType = type;
        // Passes the account, phone, type, two empty strings, uid and token to requestVerifyCode;
        // the failure callback does nothing, so the screen stays where it is.
        this.requestVerifyCode(XYSdkPresenter.userInfo.account,
                phone, type, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {

                    @Override
                    public void fail() {

                    }

                    @Override
                    public void success(String verifyId) {
                        // On success the request's id is kept in both userInfo and this screen
                        // before step 0 is entered, which starts the cooldown.
                        XYSdkPresenter.userInfo.verifyId = verifyId;
                        XYSetthePasswordActivity.this.verifyId = verifyId;
                        goToStep(0);
                    }
                });
    }
    // 保存账号密码登录信息
    private void saveCredentials(String username,String password, String token) {
        // Points userInfo at the new session with type "0". It then stores a SessionInfo built
        // from the account, the password field, the current time, uid, new token and type, tagged
        // with autotoken, and refreshes the security state.
        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = username;
        XYSdkPresenter.userInfo.password = password;
        XYSdkPresenter.userInfo.type = "0";
        if (!TextUtils.equals("0", "3")) {
            AccountDao dao = new AccountDao(appContext);
            SessionInfo sessionInfo = new SessionInfo(XYSdkPresenter.userInfo.account, this.password, System.currentTimeMillis(),
                    XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            sessionInfo.setSessionId(XYSdkPresenter.userInfo.autotoken);
            dao.insert(sessionInfo);
            XYSdkPresenter.userInfo.password = this.password;
        }
        // The refresh runs after saving, so the StringUtils statics reflect the account after the
        // change.
        loadUserStatus();

    }
    // 保存账号 token 登录信息
    private void saveAccountToken(String username, String token) {
        // An empty account name leaves userInfo and the stored sessions unchanged and skips the
        // refresh.
        if (TextUtils.isEmpty(username)) {
            return;
        }
        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = username;
        // Type "1" marks a token-based session; the stored SessionInfo still carries the password
        // field.
        XYSdkPresenter.userInfo.type = "1";
        if (!TextUtils.equals("1", "3")) {
            AccountDao dao = new AccountDao(appContext);
            SessionInfo sessionInfo = new SessionInfo(XYSdkPresenter.userInfo.account, password, System.currentTimeMillis(),
                    XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            sessionInfo.setSessionId(XYSdkPresenter.userInfo.autotoken);
            dao.insert(sessionInfo);
            XYSdkPresenter.userInfo.password = password;
        }
        loadUserStatus();
    }

    @Override
    protected void hideSoftKeyboards(IBinder token) {
        super.hideSoftKeyboards(token);
        // Every child of codeView is cast to EditText, so the code view must contain only EditText
        // children; a hide request is sent for each child's window token in turn.
        int count = codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText codeEdit = (EditText) codeView.getChildAt(i);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        }
    }
}
