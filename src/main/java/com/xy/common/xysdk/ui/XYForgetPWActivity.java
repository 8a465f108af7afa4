/*
 * Runs a password-recovery screen as a small state machine of steps that share one layout and one
 * action button. Step 2 (entered on creation) takes an account, step 3 verifies an SMS code sent
 * to the account's bound phone or reports that none is bound, step 4 sets a new password, and step
 * 5 shows success and then signs in with it. showStep hides every section, shows the one for the
 * requested step and rebinds the action button, while stepHistory lets the back icon and back key
 * return to earlier steps. Each server call passes its parameters through
 * StringUtils.AESencryption and decrypts the reply with StringUtils.AESdecrypt before Gson parses
 * it. The fields account, phone, hasPhone and password carry data from one step to the next and
 * into the delayed login that the handler performs after step 5, which may first pass a
 * risk-control captcha.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.CaptchaCallback;
import com.xy.common.xysdk.CaptchaManager;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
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

import org.json.JSONArray;

/**
 * Extends BaseControlActivity, from which it uses showLoading, dismissLoading, sendCode, showCode
 * and hideSoftInput. The activity instance holds all state for the flow, and each network callback
 * writes back into its fields or calls goToStep.
 */
public class XYForgetPWActivity extends BaseControlActivity {


    private TextView titleText;
    private ImageView closeIcon;
    private ImageView backIcon;
    private TextView tipSelectText;
    private TextView phoneSelectText;
    private TextView manualSelectText;
    private TextView appSelectText;
    private TextView tipAccountText;

    private RelativeLayout passwordRowLayout;
    private EditText passwordEdit;

    private EditText accountEdit;
    private TextView passText;
    private TextView showAccountText;
    private ImageView accountIcon;
    private TextView statusText;
    private TextView phoneText;
    private TextView sendCodeText;

    private LinearLayout selfHelpLayout;
    private LinearLayout manualLayout;
    private LinearLayout appLayout;
    private ImageView phoneSelectIcon;
    private ImageView manualSelectIcon;
    private ImageView appSelectIcon;

    private TextView forgetAccountText;
    private TextView manualText;

    private View line1;
    private View line2;

    private TextView changeAccountText;
    private TextView loggingInText;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout dialogBackLayout;
    private RelativeLayout dialogContentLayout;

    /**
     * Built lazily by showMobileTokenDialog on first use and then reused, together with
     * dialogView, for every later opening.
     */
    private AlertDialog appDialog;
    private View dialogView;
    private View divider;

    private TextView actionButton;

    private LinearLayout selectLayout;
    private LinearLayout accountLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout successLayout;

    private LinearLayout passwordLayout;

    private View fillerView1;
    private View fillerView2;
    private LinearLayout mainLayout;

    /**
     * Set only by the getUserMobile reply: true on success, false on error number "204". Step 3
     * reads it to choose between the code-entry form and the no-phone notice.
     */
    private Boolean hasPhone = false;// 是否绑定手机

    /**
     * account is the trimmed text from accountEdit, captured when step 2's button is pressed;
     * phone comes from the getUserMobile reply; password is captured in step 4. Later steps and
     * the delayed login reuse all three, so each must be set before the step that sends it.
     */
    private String account = "";
    private String phone = "";
    private String password = "";

    private ImageView eyeIcon;
    private LinearLayout inputAccountLayout;
    private ImageView lockIcon;
    private TextView safeText;
    private TextView accountSetPwText;
    private TextView lowStrengthText;
    private TextView middleStrengthText;
    private TextView highStrengthText;
    private TextView showSafeText;
    private TextView resetText;
    private View bgView;

    /**
     * Index of the visible step, 1 to 5, written by showStep. onBackPressed checks it so the back
     * key has no effect once step 5 is showing.
     */
    private int step = 0;
    /**
     * Stack of visited steps. goToStep pushes; back navigation pops the top and reshows the new
     * top without pushing, so the current step is the last entry. With [2, 3, 4] a back press
     * shows step 3 and leaves [2, 3].
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();

    // 验证码
    private XY_CodeView codeView;

    /**
     * Sixty-second resend cooldown that ticks once per second. The label on sendCodeText doubles
     * as its state, because step 2's button only proceeds while that text equals the finished
     * label set in onFinish.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            // Integer division truncates, so 42500 ms remaining displays 42 followed by the
            // seconds-until-resend suffix. The view stays unclickable until onFinish.
            String second = (int) (l / 1000) + "秒后重发";
            sendCodeText.setClickable(false);
            sendCodeText.setText(second);
        }

        @Override
        public void onFinish() {
            // Restoring this exact text is what lets step 2's cooldown check pass again.
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }
    };

    /**
     * Performs the final sign-in with the new password when an empty message with what 0 arrives.
     * Every sender first removes pending what-0 messages and then posts one with a 3000 ms delay,
     * so repeated triggers collapse into a single login. Built without a Looper argument, it binds
     * to the looper of the thread constructing the activity. The callback ignores msg and returns
     * false, so Handler also runs its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The password is URL-encoded as UTF-8 before being joined into the query. UTF-8 is
            // always supported by Java, so the catch branch is not expected to run; if it did, the
            // parameter would go out empty.
            String pwdEncode = "";
            try {
                pwdEncode = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Parameters each start with '&' and go, together with the account/login path, to
            // StringUtils.AESencryption, whose result Soul.loopGet requests. The account is
            // appended as stored, the mini-game flag is fixed at 1, and bd_vid and design_id come
            // from static StringUtils fields.
            StringBuilder param = new StringBuilder();
            param.append("&account=" + account);
            param.append("&password=" + pwdEncode);
            param.append("&bd_vid=" + StringUtils.bdVid);
            param.append("&design_id=" + StringUtils.desginId);
            param.append("&is_mini_game=1");
            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, param, "https://api.example/sdkv3/account/login")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
            }, XYForgetPWActivity.this) {
                @Override
                public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                    // A failed request closes this screen and opens the change-account screen
                    // instead of retrying.
                    finish();
                    startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                    // On success the encrypted payload is decrypted with the key sent beside it
                    // and parsed into XYUserInfo, which becomes the shared
                    // XYSdkPresenter.userInfo. Its account, password and type "0" are then
                    // overwritten with local values before reportLogin or showCode read the
                    // object.
                    XYCommonResp<EncryptedResult> body = response.body();
                    if (response.body().isSuccess()) {
                        String decode = StringUtils.AESdecrypt(body.result.data, body.result.key);
                        XYUserInfo xyUserInfo = new Gson().fromJson(decode, XYUserInfo.class);
                        XYSdkPresenter.userInfo = xyUserInfo;
                        XYSdkPresenter.userInfo.account = account;
                        XYSdkPresenter.userInfo.password = password;
                        XYSdkPresenter.userInfo.type = "0";
                        // Status "0" finishes sign-in at once by reporting and completing the
                        // login. Any other status must be numeric text, because Integer.parseInt
                        // turns it into the first argument of showCode, which adds a verification
                        // step using the verifyId from the reply.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            XYLoginCenter.instance().reportLogin(XYForgetPWActivity.this, xyUserInfo);
                            XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, xyUserInfo);
                            LogUtils.debug("XYForgetPWActivity 22");
                        } else {
                            XYForgetPWActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                @Override
                                public void success(String resp) {

                                    // As in the direct path, reportLogin runs before
                                    // completeLogin, but here on the shared userInfo object after
                                    // verification succeeded.
                                    XYLoginCenter.instance().reportLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);

                                    XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                    LogUtils.debug("XYForgetPWActivity");
                                }

                                @Override
                                public void fail() {
                                    // When verification fails, the user goes to the change-account
                                    // screen if AccountDao holds at least one saved account, and
                                    // otherwise to the login theme screen with code 2. This
                                    // activity finishes in both cases.
                                    AccountDao dao = new AccountDao(XYForgetPWActivity.this);
                                    if (dao.getAccounts().size() > 0) {
                                        startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                                    } else {
                                        startActivity(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 2));
                                    }
                                    finish();

                                }
                            });
                        }

                    } else {
                        // A refused reply shows the server message as a toast, then takes the same
                        // exit as a network error.
                        ToastUtils.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                        finish();
                        startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                    }
                }
            });
            return false;
        }
    });

    /**
     * Resumes the sign-in once a screen started from checkRiskControl with request code 10022
     * returns result 22001. Any other request or result schedules nothing. As elsewhere, the
     * pending message is removed before the delayed one is posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10022 && resultCode == 22001) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onBackPressed() {
        // On step 5 the key returns early, so it has no effect while the success view and pending
        // sign-in are active. Otherwise it pops stepHistory when more than one step is recorded,
        // as the back icon does, and falls back to the default behaviour when only one step
        // remains.
        if (step == 5) {
            return;
        }
        if (stepHistory != null && stepHistory.size() > 1) {
            int pre = stepHistory.get(stepHistory.size() - 2);
            stepHistory.remove(stepHistory.size() - 1);
            showStep(pre, true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters: findViews must fill every view field before applyTheme styles them and
     * bindListeners attaches handlers. goToStep(2) runs last, so 2 becomes the bottom entry of
     * stepHistory and the action button gets step 2's handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyforget_pw"));
        findViews();
        applyTheme();
        bindListeners();
        goToStep(2);
    }

    /**
     * Builds the confirmation dialog once and keeps it in appDialog and dialogView, so later calls
     * only reshow and restyle it. The button held in btnOk carries the cancel label and only
     * dismisses; btnCancel carries the open label and launches the companion package before
     * dismissing.
     */
    private void showMobileTokenDialog() {
        if (appDialog == null) {
            // The translucent dialog style is looked up by name through ResourceUtils, as are the
            // layout and view ids below.
            appDialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme")).create();
            DialogUtils.setupDialog(appDialog);
            dialogView = LayoutInflater.from(this).inflate(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"), null);

            TextView tvTip = (TextView) dialogView.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
            // 取消确认
            TextView btnOk = (TextView) dialogView.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
            TextView btnCancel = (TextView) dialogView.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));

            ViewStyler.setTextStyle(tvTip, XYTheme.loginTipSize, XYTheme.primaryColor);
            dialogBackLayout = (RelativeLayout) dialogView.findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
            dialogContentLayout = (RelativeLayout) dialogView.findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));

            // The labels are set in code and replace whatever the layout holds. btnOk gets an
            // outlined background in the main color, while btnCancel gets a filled one.
            btnOk.setText("取消");
            btnCancel.setText("打开");
            ViewStyler.setTextStyle(btnCancel, XYTheme.buttonSize, XYTheme.buttonColor);
            btnOk.setBackground(ViewStyler.createStrokeBackground(this,1,XYTheme.mainColor,"",XYTheme.UIRadius));
            ViewStyler.setTextStyle(btnOk, XYTheme.buttonSize,XYTheme.mainColor);
            btnCancel.setBackground(ViewStyler.createBackground(this,btnCancel,0,0,XYTheme.mainColor,XYTheme.UIRadius));
            tvTip.setText("是否打开“示例应用”APP ？");

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLaunchIntentForPackage returns the package's launcher intent. This dialog
                    // is reached only after isAppInstalled has reported the package present.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.xy.mobiletoken");
                    startActivity(intent);
                    appDialog.dismiss();
                }
            });

            // 忽略取消
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appDialog.dismiss();
                }
            });
        }
        // Everything from here runs on every call, after show(). The window size, content view and
        // backgrounds are reapplied each time, so an orientation change between openings is picked
        // up.
        appDialog.show();
        // Only a themed asset prefix in landscape resizes the window, to 450 by 370 dp converted
        // to pixels by DensityUtils.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
        ) && DeviceUtils.isLandscape(this)) {
            appDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        appDialog.setContentView(dialogView);
        // The image name is empty only for a themed prefix in portrait; every other combination
        // uses the big dialog background. Themed landscape pairs a fixed 450 by 370 image with a
        // transparent content background, while other cases use theme sizes and the theme
        // background color.
        String imageName = !AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
        ) || DeviceUtils.isLandscape(this) ? "xyyou2_bigdialogbackground.png" : "";
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
        ) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, dialogBackLayout, 450, 370, imageName);
            dialogContentLayout.setBackground(ViewStyler.createBackground(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));

        } else {
            ViewStyler.setBackgroundImage(this, dialogBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
            dialogContentLayout.setBackground(ViewStyler.createBackground(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
    }

    /**
     * Styles every view from XYTheme values and asset images, fills the account field from the
     * launching intent, and decides whether the companion-app option is offered. It must run after
     * findViews, because it dereferences the view fields without null checks.
     */
    private void applyTheme() {

        // The background image is skipped entirely for the "xy3default/" prefix. Otherwise the
        // same name rule as in showStep applies, with the small dialog background size outside
        // themed landscape.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String imageName = AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
            ) && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
            ) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
            } else {
                ViewStyler.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, imageName);
            }
        }
        // In themed landscape the main layout gets a transparent rounded background; in every
        // other case it uses the theme background color with the same radius.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
        ) && DeviceUtils.isLandscape(this)) {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));

        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The button image is used when the asset decodes to a bitmap. A null result falls back to
        // a drawn background in the main color with the button radius.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);

        inputAccountLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordRowLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));

        backIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));

        closeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));

        phoneSelectIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_phone_forget.png"));
        manualSelectIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_artificial_forget.png"));
        appSelectIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_app_forget.png"));

        lockIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_lock.png"));

        accountIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_forgetpw_account.png"));

        // The eye icon keeps its state as a Boolean tag that the eye click handler casts. It is
        // first set to closed here, and the block further down sets it to open with visible text,
        // which is the state the screen starts in.
        eyeIcon.setTag(false);
        eyeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_eyesclosed.png"));

        backIcon.setVisibility(View.VISIBLE);

        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(tipSelectText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(phoneSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyler.setTextStyle(manualSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyler.setTextStyle(appSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyler.setTextStyle(tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyler.setTextStyle(passText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(showAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(statusText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);

        ViewStyler.setTextStyle(sendCodeText, XYTheme.buttonSize,XYTheme.mainColor);
        ViewStyler.setTextStyle(accountSetPwText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(showSafeText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyler.setTextStyle(safeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(resetText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(changeAccountText, XYTheme.buttonSize, XYTheme.highlightColor);

        ViewStyler.setTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);

        ViewStyler.setTextStyle(forgetAccountText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(manualText, XYTheme.buttonSize, XYTheme.secondaryColor);

        // Color.parseColor throws IllegalArgumentException on an unparseable string, so mainColor
        // and theDividerColor must hold valid color strings.
        line1.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        line2.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        divider.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));

        // setFilters replaces any filters declared in the layout, so CharLimitFilter becomes the
        // only input filter on the password field.
        passwordEdit.setFilters(new InputFilter[]{new CharLimitFilter(20, 0)});
        eyeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_eyesopen.png"));
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码字符
        eyeIcon.setTag(true);
        titleText.setText("忘记密码");

        // A non-empty "account" extra prefills the account field. A missing extra yields null and
        // leaves the layout's text in place.
        try {
            String account = getIntent().getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The companion-app option is shown only when settings exist and floatSwitchSet contains
        // "5". Showing it hides the two filler views, and hiding it shows them; null settings
        // count the same as a missing "5".
        if (XYSdkPresenter.getSettings(this) != null) {
            if (XYSdkPresenter.getSettings(this).floatSwitchSet.contains("5")) {
                appLayout.setVisibility(View.VISIBLE);
                fillerView1.setVisibility(View.GONE);
                fillerView2.setVisibility(View.GONE);
            } else {
                appLayout.setVisibility(View.GONE);
                fillerView1.setVisibility(View.VISIBLE);
                fillerView2.setVisibility(View.VISIBLE);
            }
        } else {
            appLayout.setVisibility(View.GONE);
            fillerView1.setVisibility(View.VISIBLE);
            fillerView2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Attaches the click handlers that stay fixed for the activity's life. The action button is
     * not bound here, because showStep rebinds it for each step. Several handlers log the click
     * through StringUtils.openisclick before acting.
     */
    private void bindListeners() {
        manualText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        forgetAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYForgetPWActivity.this, XYForgetAccountActivity.class));
            }
        });
        // Choosing self-help calls goToStep(2), which pushes another 2 onto stepHistory even when
        // step 2 is already recorded.
        selfHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                goToStep(2);
            }
        });
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        // Logs which branch is taken, then either asks to open the installed companion package or
        // calls XYLoginCenter.getAppHelp with the "ForgetVipApp_Android" key.
        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");
                boolean installed = isAppInstalled("com.xy.mobiletoken");
                if (installed) {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");
                    showMobileTokenDialog();
                } else {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                    XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pop logic as onBackPressed, except that with a single recorded step it
                // finishes the activity. There is no step 5 guard here, since showStep hides the
                // back icon on that step.
                if (stepHistory != null && stepHistory.size() > 1) {
                    int pre = stepHistory.get(stepHistory.size() - 2);
                    stepHistory.remove(stepHistory.size() - 1);
                    showStep(pre, true);
                } else {
                    finish();
                }
            }
        });

        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend uses the account and phone stored by step 2, with type 2 and empty extra
                // arguments. On success the entered digits are cleared, focus returns to the first
                // cell, and the timer is cancelled before restarting, so the countdown starts
                // again from 60 seconds. Failure changes nothing.
                sendCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                    @Override
                    public void success(String resp) {
                        codeView.clearCode();
                        codeView.setFocus(0);
                        countDownTimer.cancel();
                        countDownTimer.start();
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });

        changeAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing pending what-0 messages stops a scheduled automatic sign-in from
                // running after the user chooses another account.
                handler.removeMessages(0);
                startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                finish();
            }
        });


        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the tag to toggle: false shows the text and sets the tag to
                // true, while true masks it and sets the tag to false. Moving the selection to the
                // end keeps the cursor after the last character when the transformation changes.
                if (!(boolean) eyeIcon.getTag()) {
                    eyeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码字符
                    eyeIcon.setTag(true);
                } else {
                    eyeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码字符
                    eyeIcon.setTag(false);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });


        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String data) {
                // Fires when the code view reports completion and submits codes of at least six
                // characters to the authCode path, as step 3's action button does; shorter or
                // empty input gets a wrong-code toast. A reply with status "0" advances to step 4,
                // while any other numeric status goes through showCode first and advances only if
                // that succeeds.
                if (!TextUtils.isEmpty(data) && data.length() >= 6) {
                    showLoading();
                    StringBuilder param = new StringBuilder();
                    param.append("&account=" + account);
                    param.append("&mobile=" + phone);
                    param.append("&code=" + data);
                    Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, param, "https://api.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, XYForgetPWActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            // Loading is dismissed before the body is inspected, so it closes on
                            // both the accepted and the refused branch.
                            XYForgetPWActivity.this.dismissLoading();
                            XYCommonResp<EncryptedResult> body = response.body();
                            if (response.body().isSuccess()) {
                                // 解密
                                String decode = StringUtils.AESdecrypt(body.result.data, body.result.key);
                                XY2BindPhone bindPhone = new Gson().fromJson(decode, XY2BindPhone.class);

                                if (TextUtils.equals(bindPhone.status, "0")) {
                                    goToStep(4);
                                } else {
                                    XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                        @Override
                                        public void success(String resp) {
                                            goToStep(4);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                                }
                            } else {
                                ToastUtils.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(XYForgetPWActivity.this, "短信验证码错误", 2);
                }
            }
        });

    }

    /**
     * Resolves every view id by name at run time through ResourceUtils. The layout must define
     * each of these ids, because applyTheme, bindListeners and showStep use the fields without
     * null checks.
     */
    private void findViews() {
        bgView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_forgetpw"));

        mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_forgetpw"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_forgetpw"));

        topLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_layout_top_forgetpw"));

        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        backIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));

        selectLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_select_forgetpw"));
        accountLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_account_forgetpw"));
        verifyLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_verify_forgetpw"));
        passwordLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_password_forgetpw"));
        inputAccountLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_inputaccount_forgetpw"));
        successLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_succ_forgetpw"));

        tipSelectText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipselect_forgetpw"));
        phoneSelectText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phoneselect_forgetpw"));
        manualSelectText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_rengongselect_forgetpw"));
        appSelectText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_appselect_forgetpw"));
        phoneSelectIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_phoneselect_forgetpw"));
        manualSelectIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_rengongelect_forgetpw"));
        appSelectIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_appselect_forgetpw"));

        tipAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipaccount_forgetpw"));

        passText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tongguo_forgetpw"));
        showAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_showaccount_forgetpw"));
        statusText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_status_forgetpw"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_forgetpw"));
        sendCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_send_forgetpw"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_forgetpw"));

        safeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_anquan_forgetpw"));
        accountSetPwText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_accountsetpw_forgetpw"));
        lockIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_lock_forgetpw"));
        eyeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_eye_forgetpw"));
        lowStrengthText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_low_forgetpw"));
        middleStrengthText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_middle_forgetpw"));
        highStrengthText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_high_forgetpw"));
        showSafeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_showsafe_forgetpw"));

        resetText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_chongzhi_forgetpw"));
        loggingInText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_logining_forgetpw"));
        // 切换账号
        changeAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_changeAccount_forgetpw"));


        accountIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accounticon_forgetpw"));

        selfHelpLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_zizhu_forgetpw"));
        manualLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_rengong_forgetpw"));
        appLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_app_forgetpw"));
        fillerView1 = findViewById(ResourceUtils.getResId(this, "id", "xy_tianchong1_forgetpw"));
        fillerView2 = findViewById(ResourceUtils.getResId(this, "id", "xy_tianchong2_forgetpw"));

        accountEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_account_forgetpw"));
        passwordRowLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_password_forgetpw"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_password_login"));

        line1 = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line1_forgetpw"));
        line2 = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line2_forgetpw"));

        bottomLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_forgetpw"));

        forgetAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_forgetaccount_forgetpw"));

        divider = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line_forgetpw"));
        manualText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_rengong_forgetpw"));
    }

    /**
     * Forward navigation: showStep records the step in stepHistory.
     */
    private void goToStep(int stepIndex) {
        showStep(stepIndex, false);
    }

    /**
     * Resets the screen to a base state, then enables the pieces for the requested step. The base
     * state shows the top bar and the action button, hides every step section, the bottom bar and
     * both header icons, and restores the default title. When fromBack is true the history push is
     * skipped, since back navigation has already popped. Steps 2 to 4 each rebind actionButton, so
     * returning to one of them restores that step's click behaviour.
     */
    private void showStep(int stepIndex, boolean fromBack) {
        if (!fromBack) {
            stepHistory.add(stepIndex);
        }
        step = stepIndex;
        topLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        closeIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("忘记密码");

        // Image-name rule shared by all steps: empty for a themed prefix in portrait, the big
        // dialog background otherwise. Themed landscape always uses 450 by 370; other cases use
        // the small background size for steps 1 and 5 and the big size for steps 2 to 4.
        String imageName = AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
        ) && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
        switch (stepIndex) {
            case 1://选择找回密码的方式
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
                ) && DeviceUtils.isLandscape(this)) {
                    ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
                } else {
                    ViewStyler.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, imageName);
                }
                selectLayout.setVisibility(View.VISIBLE);
                // Step 1 hides the action button. Navigation from here comes only from the
                // selection rows' listeners set in bindListeners.
                actionButton.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                break;
            case 2://输入账号
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
                ) && DeviceUtils.isLandscape(this)) {
                    ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
                } else {
                    ViewStyler.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
                }
                accountLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Step 2's action: validate the account, enforce the resend cooldown, then
                        // ask getUserMobile for the bound phone.
                        StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetAccountFind", "1");
                        account = accountEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account)) {
                            ToastUtils.showToast(XYForgetPWActivity.this, "请输入账号", 2);
                            return;
                        }
                        // Proceeds only when the resend label equals the finished text. While the
                        // countdown shows remaining seconds, a try-again-in-a-minute toast is
                        // shown, so returning from step 3 cannot trigger a new code within 60
                        // seconds of the last successful send.
                        if (!TextUtils.equals(sendCodeText.getText().toString(), "重发验证码")) {
                            ToastUtils.showToast(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", 1);
                            return;
                        }

                        showLoading();
                        String accountEncode = "";
                        try {
                            // The URL-encoded form is sent, while the raw trimmed account stays in
                            // the account field for later requests and display.
                            accountEncode = URLEncoder.encode(account, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        StringBuilder param = new StringBuilder();
                        param.append("&account=" + accountEncode);
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, param, "https://api.example/sdkv3/profile/getUserMobile")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                XYForgetPWActivity.this.dismissLoading();
                                XYCommonResp<EncryptedResult> body = response.body();
                                // A success reply carries the bound mobile. It is stored, hasPhone
                                // is set, step 3 is shown, and only then is the first code sent,
                                // so the timer starts while the verify screen is visible. Error
                                // number "204" shows step 3 in its no-phone form without sending;
                                // any other failure stays on step 2 with the server message.
                                if (response.body().isSuccess()) {
                                    // 解密
                                    String decode = StringUtils.AESdecrypt(body.result.data, body.result.key);
                                    XYOther other = new Gson().fromJson(decode, XYOther.class);
                                    phone = other.mobile;
                                    hasPhone = true;
                                    goToStep(3);
                                    sendCode(account, phone, 2, "", "", "", "", new XY2CodeCallback() {
                                        @Override
                                        public void success(String resp) {
                                            codeView.clearCode();
                                            codeView.setFocus(0);
                                            countDownTimer.cancel();
                                            countDownTimer.start();
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                                } else if (TextUtils.equals(response.body().errNo, "204")) {
                                    hasPhone = false;
                                    goToStep(3);
                                } else {
                                    ToastUtils.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                }
                            }
                        });
                    }
                });
                break;
            case 3://短信验证码或人工客服
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
                ) && DeviceUtils.isLandscape(this)) {
                    ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
                } else {
                    ViewStyler.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
                }
                verifyLayout.setVisibility(View.VISIBLE);

                backIcon.setVisibility(View.VISIBLE);
                // Shows the entered account. With a phone, it shows the number formatted by
                // StringUtils.getPhone, a cleared code view focused on its first cell, and a
                // complete-verification button. Without one, it shows the not-bound notice from a
                // string resource and hides the code input, resend link and action button.
                showAccountText.setText(account);

                if (hasPhone) {
                    statusText.setText("密保手机验证");
                    phoneText.setText(StringUtils.getPhone(phone));
                    sendCodeText.setVisibility(View.VISIBLE);
                    codeView.clearCode();
                    codeView.setVisibility(View.VISIBLE);
                    codeView.setFocus(0);
                    actionButton.setText("完成验证");
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText("该账号未绑定手机");
                    phoneText.setText(ResourceUtils.getResId(this, "string", "xyyou2_bindPhone_tip"));
                    sendCodeText.setVisibility(View.GONE);
                    codeView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }
                // Performs the same authCode check as the code view's finish listener, but reads
                // the code itself and answers short input with a please-enter-code toast. Both
                // paths send the shared account and phone, so those must still hold step 2's
                // values.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String data = codeView.getCodeText();
                        if (!TextUtils.isEmpty(data) && data.length() >= 6) {
                            showLoading();
                            StringBuilder param = new StringBuilder();
                            param.append("&account=" + account);
                            param.append("&mobile=" + phone);
                            param.append("&code=" + data);
                            Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, param, "https://api.example/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    XYForgetPWActivity.this.dismissLoading();
                                    XYCommonResp<EncryptedResult> body = response.body();
                                    if (response.body().isSuccess()) {
                                        // 解密
                                        String decode = StringUtils.AESdecrypt(body.result.data, body.result.key);
                                        XY2BindPhone bindPhone = new Gson().fromJson(decode, XY2BindPhone.class);

                                        if (TextUtils.equals(bindPhone.status, "0")) {
                                            goToStep(4);
                                        } else {
                                            // showCode receives the status parsed as an integer,
                                            // so a non-numeric status throws NumberFormatException
                                            // here before any verification UI appears.
                                            XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                                @Override
                                                public void success(String resp) {
                                                    goToStep(4);
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        }
                                    } else {
                                        ToastUtils.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showToast(XYForgetPWActivity.this, "请输入验证码", 2);
                        }
                    }
                });
                break;
            case 4://设置新密码
                // Clears any earlier entry, focuses the password field and names the account being
                // changed. ViewStyler.bindPasswordStrength attaches the strength indicators each
                // time this step is shown.
                titleText.setText("设置新密码");
                passwordEdit.setText("");
                accountSetPwText.setText("登录账号：" + account);
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();

                ViewStyler.bindPasswordStrength(this, passwordEdit, lowStrengthText, middleStrengthText, highStrengthText, showSafeText);

                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
                ) && DeviceUtils.isLandscape(this)) {
                    ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
                } else {
                    ViewStyler.setBackgroundImage(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, imageName);
                }
                passwordLayout.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submits the trimmed password to pwdSet. The URL-encoded copy is sent,
                        // while the raw value stays in the password field for the sign-in after
                        // step 5. Status "0" advances to step 5 directly, any other numeric status
                        // only after showCode succeeds, and a refused reply stays on this step
                        // with the server message.
                        password = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToast(XYForgetPWActivity.this, "请输入密码", 2);
                            return;
                        }
                        showLoading();
                        String pwdEncode = "";
                        try {
                            pwdEncode = URLEncoder.encode(password, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        StringBuilder param = new StringBuilder();
                        param.append("&account=" + account);
                        param.append("&password=" + pwdEncode);
                        Soul.loopGet(StringUtils.AESencryption(XYForgetPWActivity.this, param, "https://api.example/sdkv3/profile/pwdSet")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                XYForgetPWActivity.this.dismissLoading();
                                XYCommonResp<EncryptedResult> body = response.body();
                                if (response.body().isSuccess()) {
                                    // 解密
                                    String decode = StringUtils.AESdecrypt(body.result.data, body.result.key);
                                    XY2BindPhone bindPhone = new Gson().fromJson(decode, XY2BindPhone.class);
                                    if (TextUtils.equals(bindPhone.status, "0")) {
                                        goToStep(5);
                                    } else {
                                        XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void success(String resp) {
                                                goToStep(5);
                                            }

                                            @Override
                                            public void fail() {

                                            }
                                        });
                                    }
                                } else {
                                    ToastUtils.showToast(XYForgetPWActivity.this, response.body().msg, 2);
                                }
                            }
                        });
                    }
                });
                break;
            case 5://找回成功
                // Broadcasts action "activity_control" with close_all set to 2 to any receivers
                // registered for it. It then shows only the success section, without the top bar
                // or the action button.
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 2);
                sendBroadcast(intent);


                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName
                ) && DeviceUtils.isLandscape(this)) {
                    ViewStyler.setBackgroundImage(this, bgView, 450, 370, imageName);
                } else {
                    ViewStyler.setBackgroundImage(this, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, imageName);
                }
                successLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                // Starts the automatic sign-in path with control type 2, using the account and the
                // new password captured in step 4.
                checkRiskControl(account, password, 2);
                break;
        }
    }

    /**
     * getPackageInfo throws when the package is unknown. Any exception, not only that one, is
     * treated as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            // 如果能够获取到应用的包信息，则说明应用已安装
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // 如果获取包信息失败，则说明应用未安装
            return false;
        }
    }

    @Override
    protected void hideSoftInput(IBinder windowToken) {
        super.hideSoftInput(windowToken);
        int count = codeView.getChildCount();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < count; i++) {
            EditText currentEditText = (EditText) codeView.getChildAt(i);
            imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
        }
    }

    /**
     * Decides whether the sign-in after reset needs a captcha. It just schedules the login 3000 ms
     * later when settings are missing, when risk_control_status is not "1", when
     * risk_control_select lacks controlType as a string or cannot be parsed, or when the platform
     * is not "yidun". For controlType 2 and select [1,2], optString(1) yields "2", the loop
     * matches, and the captcha path is taken.
     */
    private void checkRiskControl(String account, String password, int controlType) {
        if (XYSdkPresenter.getSettings(this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
            try {
                boolean contains = false;
                JSONArray jsonArray = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String action = jsonArray.optString(i);
                    if (TextUtils.equals("" + controlType, action)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 3000);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
                return;
            }
            // With the "yidun" platform, CaptchaManager shows the captcha and its callbacks choose
            // what follows. A message schedules the login, an error only shows a toast and
            // schedules nothing, and actions choose between a direct login and further
            // verification screens.
            if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                CaptchaManager.getInstance().showSMCaptchaUI(this, account, password, "yidun", controlType, new CaptchaCallback() {
                    @Override
                    public void onMessage(String message) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }

                    @Override
                    public void onError(int code, String msg) {

                        ToastUtils.showToast(XYForgetPWActivity.this, msg, 2);
                    }

                    @Override
                    public void onAction(int type) {

                        // Action 0 schedules the login. Action 1 opens the login theme screen with
                        // code 9, and action 2 first requests a mobile code and, once the server
                        // accepts, opens that screen with code 10. Both launches carry
                        // isFromForgetPW and request code 10022, which onActivityResult matches
                        // before resuming the login.
                        switch (type) {
                            case 0:
                                handler.removeMessages(0);
                                handler.sendEmptyMessageDelayed(0, 3000);
                                break;
                            case 1:
                                startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class)
                                        .putExtra("code", 9)
                                        .putExtra("isFromForgetPW", true), 10022);
                                break;
                            case 2:
                                CaptchaManager.getInstance().sendMobileCode(XYForgetPWActivity.this, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                }, XYForgetPWActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                        // The parent callback runs first. A refused reply shows a
                                        // short toast and leaves the login unscheduled.
                                        super.onSuccess(response);
                                        if (response.body().isSuccess()) {
                                            startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class)
                                                    .putExtra("code", 10)
                                                    .putExtra("isFromForgetPW", true), 10022);
                                        } else {
                                            Toast.makeText(XYForgetPWActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });
            } else {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

}
