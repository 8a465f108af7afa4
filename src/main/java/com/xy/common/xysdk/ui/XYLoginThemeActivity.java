/*
 * Drives the SDK's themed login dialog as one activity whose panels are swapped by an integer
 * state (the ten states listed on currentState). goToState records the old state in stateHistory
 * and calls changeState. changeState refreshes the top bar (updateTopBar), shows the matching
 * middle panels (applyState) and rebinds the shared action button (setupStage). handleBack pops
 * that history. Button handlers validate input, may pass through loginWithRiskCheck and the
 * captcha and risk-phone screens, and then dispatchLogin sends the register, account or phone
 * request; the decrypted user data goes into XYSdkPresenter.userInfo and is handed to
 * XYLoginCenter. Agreement consent is shared through XYLoginCenter.isCheckAgree, while two
 * CountDownTimers pace SMS resends and the automatic game start after registration.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.CaptchaCallback;
import com.xy.common.xysdk.CaptchaManager;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountFileStore;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.LoginGuard;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ScreenshotUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.CharLimitFilter;
import com.xy.common.xysdk.widget.ConfirmDialog;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers: showLoading and dismissLoading, the showCode verification dialogs,
 * hideKeyboard and the static isFastClick. Much of the state it reads and writes sits in static
 * fields of XYSdkPresenter and StringUtils, so this screen reacts to values that other screens set
 * and leaves values behind for them.
 */
public class XYLoginThemeActivity extends BaseControlActivity {

    private TextView highLevelText;
    private TextView showLevelText;
    private TextView safeLevelText;
    private TextView accountLabel;
    private TextView passwordLabel;
    private TextView accountAgreementText;
    private LinearLayout accountLayout;
    private LinearLayout successLayout;
    private LinearLayout bottomLayout;
    private LinearLayout registerAgreeLayout;
    private LinearLayout accountAgreeLayout;
    /**
     * Mode of the login parked by loginWithRiskCheck, using the values dispatchLogin reads: 1
     * register, 2 account login, 3 phone login. It is replayed together with pendingAccount and
     * pendingCredential once the state-10 risk phone check succeeds.
     */
    private int pendingMode;
    private LinearLayout phoneAgreeLayout;
    private LinearLayout safeLevelLayout;
    private LinearLayout accountLoginLayout;
    private LinearLayout oneClickLayout;
    private RelativeLayout accountInputLayout;
    private RelativeLayout passwordInputLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout topLayout;
    private RelativeLayout codeLayout;
    private RelativeLayout accountBottomLayout;
    private RelativeLayout phoneBottomLayout;
    private RelativeLayout safeLevelContainer;
    private RelativeLayout phoneInputLayout;
    private ImageView backButton;
    private ImageView logoImage;
    private ImageView closeButton;
    private ImageView phoneIcon;
    private ImageView accountClearButton;
    /**
     * Multi-box SMS code input shared by states 4, 8 and 10. hideKeyboard treats every child as an
     * EditText, and completing the last box presses actionButton through the listener set in
     * bindListeners.
     */
    private XY_CodeView codeView;
    private ImageView passwordClearButton;
    private TextView qrCodeText;
    private ImageView refreshButton;
    private TextView titleText;
    private ImageView eyeButton;
    private TextView codeSentText;
    private ImageView accountIcon;
    private TextView phoneText;
    private ImageView oneClickIcon;
    private TextView bindTipText;
    private CheckBox registerAgreeCheck;
    private TextView sendCodeText;
    private CheckBox phoneAgreeCheck;
    private TextView bindSuccessText;
    CheckBox accountAgreeCheck;
    private TextView successTipText;
    private View backgroundView;
    private TextView loggingInText;
    private View accountDivider;
    private TextView switchAccountText;
    private EditText phoneEdit;
    /**
     * Single bottom button used by every state. setupStage replaces its text and click listener
     * whenever a state with its own case is entered, so the same view submits codes, logs in,
     * registers or starts the game depending on currentState.
     */
    private TextView actionButton;
    EditText accountEdit;
    private TextView bindPhoneButton;
    EditText passwordEdit;
    private TextView oneClickText;
    private TextView accountLoginText;
    private TextView ageTipText;
    private TextView registerText;
    private TextView forgetPasswordText;
    private TextView registerAgreementText;
    private TextView phoneAgreementText;
    private TextView lowLevelText;
    private TextView middleLevelText;

    // 页面状态：1 手机号登录 2 账号登录 3 注册 4 短信验证码登录 5 注册成功 6 登录中
    // 7 绑定手机号 8 绑定验证码 9 风控手机号 10 风控验证码
    private int currentState = 0;
    /**
     * Back stack of earlier states, most recent at index 0. goToState pushes onto it and
     * handleBack pops it. For example, opening straight into account login runs goToState(1) and
     * then goToState(2), leaving [1, 0], so back returns to phone login.
     */
    private ArrayList<Integer> stateHistory = new ArrayList<>();
    /**
     * Set on entering state 7 (phone binding), because back from binding returns to state 5 and no
     * second screenshot is wanted there. The next state-5 entry consumes the flag by resetting it
     * to false instead of capturing.
     */
    private boolean skipScreenshot = false;
    /**
     * Set by the captcha onAction callback before the risk screens open. While it is true,
     * entering state 2 or 3 keeps the typed account and password instead of prefilling or fetching
     * new ones. Both cases reset it to false after use.
     */
    private boolean keepInput = false;
    /**
     * Intent flag. When it is true, a passed risk-phone check ends this activity with result code
     * 22001 instead of replaying the parked login.
     */
    private boolean isFromForgetPW = false;
    /**
     * Account reported by CaptchaManager after a passed risk-phone check. State 5 hides the
     * bind-phone offer when the registered account equals it.
     */
    private String riskAccount = "";
    /**
     * Camera and storage are requested together under request code 4102 before the QR scan.
     * onRequestPermissionsResult then looks only at the first grant result.
     */
    private String[] scanPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Any message completes the login with whatever XYSdkPresenter.userInfo holds at that moment.
     * State 6 posts message 0 with a 3000 ms delay, and the switch-account link removes that
     * message so the login does not complete after the user leaves.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });
    /**
     * Intent flag. When it is true, back on the last history entry simply finishes this activity
     * and state 1 shows a back arrow. When it is false, back at that point shows the exit dialog.
     */
    private boolean isNeedBack = false;
    /**
     * Intent flag read by applyTheme. Only when it is true does loadSavedAccounts look for stored
     * accounts and possibly redirect to the change-account screen.
     */
    private boolean isSearchAccount = false;
    /**
     * Account passed in the intent. State 2 puts it into the account field once and then empties
     * it, so later visits to state 2 start with an empty field unless keepInput is set.
     */
    private String showAccount = "";
    /**
     * Message from the intent. It is shown once in applyTheme and also forwarded to the
     * change-account screen when loadSavedAccounts redirects there.
     */
    private String toastMsg = "";
    /**
     * Verification id returned when the bind code is sent in state 7 or resent in state 8. It is
     * sent back with the typed code in the state-8 bind request.
     */
    private String bindVerifyId = "";
    /**
     * Phone typed on the state-9 risk screen. It is emptied at the start of every
     * loginWithRiskCheck, is the target of risk codes sent through captcha action 0, and is the
     * fallback number submitted in state 10.
     */
    private String riskPhone = "";


    /**
     * Asks whether the agreements were read. The listener passed in runs only from the dialog's
     * disagree-click handler, after the dialog is dismissed; the agree-click handler only
     * dismisses. Callers pass an action that ticks the agreement box and then continues the SMS
     * send or registration that was blocked.
     */
    final void showAgreeTip(final View.OnClickListener listener) {

        final ConfirmDialog dialog = new ConfirmDialog.Builder(XYLoginThemeActivity.this, "请问您是否已阅读并同意用户协议及隐私协议内容？", "取消", "确定").setStyle(
                1).build();
        dialog.setAgreeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setDisagreeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                listener.onClick(view);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * System back goes through the same handleBack as the back and close icons, so it steps back
     * through stateHistory before any exit or finish.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Order matters: views must be bound before applyTheme styles them and enters the first state,
     * and listeners attach to those same bound views. loadSavedAccounts runs last because it may
     * finish this activity straight away in favour of the change-account screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xylogin_theme"));
        bindViews();
        applyTheme();
        bindListeners();
        // Reports the screen opening through StringUtils.openisclick, the same reporting call that
        // the button handlers below use with other event names.
        StringUtils.openisclick(this, "0", "", "Open", "1");
        //根据本地存的账号 设置是否展示切换账号
        loadSavedAccounts();
        LogUtils.debug("login onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XYLoginCenter.instance().isOpening = false;
        // Stops the countdowns, so a closed screen neither updates its labels nor starts the game.
        codeTimer.cancel();
        startGameTimer.cancel();
    }

    /**
     * When activation has already happened and the permission step was already passed, the whole
     * dialog is hidden while the activity is paused. onResume makes rootLayout visible again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (XYSdkPresenter.isActivated && XYSdkPresenter.isPermissionSkipped) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only request code 4102, the QR-scan request. Only the first grant result is checked,
     * so the camera answer decides even when storage was granted. On denial the app's system
     * settings page opens in a new task and a toast says the scan cannot run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.debug("onRequestPermissionsResult login");
        if (requestCode == 4102 && permissions.length > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ToastUtils.showToast(this, "缺少权限无法扫描");
            }
        }
    }

    /**
     * Hides one-click login when StringUtils.isHideLogin is set and shows the dialog again after
     * onPause hid it. In state 5 it retries the account screenshot if none was saved yet and
     * storage write permission is now granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isHideLogin) {
            oneClickLayout.setVisibility(View.GONE);
        }

        if (currentState == 3) {
            registerAgreeCheck.setChecked(registerAgreeCheck.isChecked());

        }
        if (currentState == 1) {
            phoneAgreeCheck.setChecked(phoneAgreeCheck.isChecked());

        }
        if (currentState == 2) {
            accountAgreeCheck.setChecked(accountAgreeCheck.isChecked());

        }

        rootLayout.setVisibility(View.VISIBLE);
        if (!screenshotSaved && currentState == 5) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
            }
        }


    }

    private void loadSavedAccounts() {
        LogUtils.debug("xyloginthemeActivity requestSTORAGE");
        // Returns at once unless the intent asked for the account search. applyTheme has already
        // read that flag, because onCreate calls this method after applyTheme.
        if (!isSearchAccount) {
            return;
        }
        List<SessionInfo> accounts = null;
        try {
            AccountDao accountDao = new AccountDao(this);
            accounts = accountDao.getAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parallel lists: position k in uids and times describes the k-th account in the list.
        // This lets the merge below find an entry by account id and update its time and token in
        // place.
        final List uids = new ArrayList();
        final List times = new ArrayList();
        if (accounts.size() > 0) {
            for (SessionInfo item : accounts) {
                uids.add(item.getUserId());
                times.add(item.getTime());
            }
        }
        // Already past the permission step, so the decision uses local accounts only and shared
        // storage is not read.
        if (XYSdkPresenter.isPermissionSkipped) {
            openChangeAccountIfHistory(accounts);
            return;
        }
        // Set before the asynchronous load starts, so any later call takes the short path above.
        XYSdkPresenter.isPermissionSkipped = true;
        // Only permission_strategy "1" or "2" reads shared accounts. A missing config, an empty
        // strategy or any other value decides from the local list alone.
        if (XYSdkPresenter.config != null && !TextUtils.isEmpty(XYSdkPresenter.config.permission_strategy) && (
                TextUtils.equals("2", XYSdkPresenter.config.permission_strategy) ||
                        TextUtils.equals("1", XYSdkPresenter.config.permission_strategy)
        )) {

            final List<SessionInfo> finalAccounts = accounts;
            // Both callbacks continue to the decision. onLoaded uses the local list unchanged.
            // onError receives the shared accounts as a JSON array string and merges them before
            // deciding.
            AccountFileStore.shareAccountJson(this, new LoadCallback() {
                @Override
                public void onLoaded(int code, String msg) {
                    openChangeAccountIfHistory(finalAccounts);
                }

                @Override
                public void onError(String result) {
                    try {

                        JSONArray json = new JSONArray(result);
                        if (json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                String account = obj.optString("account");
                                // Duplicate account: one entry is kept, and it takes the shared
                                // token and time only when the shared loginTime is newer. For
                                // example, local time 100 with shared loginTime 200 replaces the
                                // token and sets the time to 200; shared loginTime 50 leaves the
                                // local entry as it was.
                                if (uids.contains(account)) {
                                    LogUtils.debug("账号重复 跳过   = " + account);
                                    int index = uids.indexOf(account);
                                    if ((Long) times.get(index) < obj.optLong("loginTime")) {
                                        finalAccounts.get(index).setCode(obj.optString("token"));
                                        finalAccounts.get(index).setTime(Long.valueOf(obj.optLong("loginTime")));
                                    }
                                } else {
                                    // New account: it is appended to the list and to uids and
                                    // times together, so the indexes stay aligned for later
                                    // duplicates in the same array. The shared "uid" value is
                                    // stored as the mobile field, and the entry is marked enabled
                                    // "1".
                                    LogUtils.debug("账号 不重复 加入   = " + account);
                                    SessionInfo sessionInfo = new SessionInfo();
                                    sessionInfo.setUserId(account);
                                    sessionInfo.setUserName("");
                                    sessionInfo.setTime(Long.valueOf(obj.optLong("loginTime")));
                                    sessionInfo.setMobile(obj.optString("uid"));
                                    sessionInfo.setCode(obj.optString("token"));
                                    sessionInfo.setType(obj.optString("type"));
                                    sessionInfo.setEnabled("1");
                                    finalAccounts.add(sessionInfo);
                                    uids.add(sessionInfo.getUserId());
                                    times.add(sessionInfo.getTime());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error keeps whatever entries were merged before it and still
                        // goes on to the decision below.
                        e.printStackTrace();
                    }
                    openChangeAccountIfHistory(finalAccounts);
                }
            });
        } else {
            openChangeAccountIfHistory(accounts);
        }

    }

    /**
     * Waits one second behind the loading indicator, then captures the activity and saves the
     * image to the album. Success sets screenshotSaved and starts the 5-second startGameTimer,
     * which starts the game by itself. Failure sets the button to plain 开始游戏, shows a toast
     * advising a manual screenshot, and starts no countdown.
     */
    private void saveScreenshot() {
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                dismissLoading();
                Bitmap bitmap = ScreenshotUtils.capture(XYLoginThemeActivity.this);
                boolean isSuccess = false;
                if (null != bitmap) {
                    isSuccess = ScreenshotUtils.saveToAlbum(XYLoginThemeActivity.this, bitmap);
                }
                if (isSuccess) {
                    screenshotSaved = true;

                    try {
                        ToastUtils.showToast(XYLoginThemeActivity.this, "账号截图已保存到系统相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cancelling before starting restarts the countdown from 5 seconds. Calling
                    // start alone on a running CountDownTimer would leave its earlier tick
                    // messages queued next to the new ones.
                    startGameTimer.cancel();
                    startGameTimer.start();
                } else {
                    screenshotSaved = false;
                    actionButton.setText("开始游戏");
                    try {
                        ToastUtils.showToast(XYLoginThemeActivity.this, "建议您截图保存账号");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);

    }

    /**
     * Builds the clickable agreement sentence. In 我已阅读并同意《用户协议》及《隐私协议》 the title 用户协议 occupies
     * indexes 8 to 11 and 隐私协议 indexes 15 to 18, so the spans [8,12) and [15,19) cover exactly the
     * two titles without their brackets. Any change to the sentence text needs new offsets.
     */
    private void setupAccountAgreement() {
        accountAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountAgreeCheck.toggle();
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意《用户协议》及《隐私协议》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The user-agreement span opens XYUserAgreementPrivacyActivity with code "2", and
                // the privacy span opens it with code "3". Both spans draw in
                // XYTheme.highLevelColor without an underline.
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(userAgreement, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyAgreement, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
        // highlight colour stops the tapped span from flashing a selection colour.
        accountAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        accountAgreementText.setText(builder);
        accountAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * Same sentence, offsets and targets as setupAccountAgreement, wired to the phone-login
     * checkbox, which the text's own click listener toggles.
     */
    private void setupPhoneAgreement() {
        phoneAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneAgreeCheck.toggle();
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意《用户协议》及《隐私协议》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(userAgreement, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyAgreement, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        phoneAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneAgreementText.setText(builder);
        phoneAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * Same sentence, offsets and targets as setupAccountAgreement, wired to the registration
     * checkbox.
     */
    private void setupRegisterAgreement() {
        registerAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAgreeCheck.toggle();
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意《用户协议》及《隐私协议》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra(
                        "code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(userAgreement, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyAgreement, 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        registerAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        registerAgreementText.setText(builder);
        registerAgreementText.setHighlightColor(Color.parseColor("#00000000"));
    }

    /**
     * Every view is found by name through ResourceUtils.getResId rather than by generated R
     * constants. Each name here must therefore match an id in the layout activity_xylogin_theme
     * that onCreate set.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_layout_login"));
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_login"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_mainui_login"));
        topLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_top_login"));
        bottomLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_login"));
        logoImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_logo_login"));
        backButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_back_login"));
        closeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_close_login"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_title_login"));
        qrCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_or_code_login"));

        phoneInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_inputphone_login"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_phone_login"));
        bindTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindtip_login"));
        phoneIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_icon_phonelogin"));
        sendCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_send_login"));

        ageTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tipage_phonelogin"));
        accountLoginText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_account_phonelogin"));
        oneClickText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_mianmi_phonelogin"));
        accountIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accounticon_phonelogin"));
        oneClickIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mianmiicon_phonelogin"));

        registerAgreeCheck = (CheckBox) findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_registerlogin"));
        phoneAgreeCheck = (CheckBox) findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_phonelogin"));

        accountLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_account_login"));
        accountClearButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_accountclear_login"));
        passwordClearButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_pwclear_login"));
        refreshButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_refresh_login"));
        eyeButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_eye_login"));
        accountEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_account_login"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_password_login"));
        phoneEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xy_et_phone_login"));
        accountLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_accountlogin"));
        passwordLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_pw_accountlogin"));
        accountAgreeLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_accountlogin"));
        accountAgreeCheck = (CheckBox) findViewById(ResourceUtils.getResId(this, "id", "xy_cb_select_accountlogin"));
        accountAgreementText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_accountlogin"));
        lowLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_low_login"));
        middleLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_middle_login"));
        highLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_high_login"));
        safeLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_safelevel_login"));
        showLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_show_login"));
        accountInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_accountLogin"));
        passwordInputLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_input_passwordLogin"));

        registerAgreementText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_registerlogin"));
        phoneAgreementText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_xieyi_phonelogin"));

        forgetPasswordText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_forgetpw_login"));
        registerText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_register_login"));
        accountDivider = findViewById(ResourceUtils.getResId(this, "id", "xy_v_line_accountlogin"));
        safeLevelLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_safeLeveltext_login"));
        safeLevelContainer = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_safeLeveltext_login"));
        codeLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_code_login"));
        codeSentText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_codefasong_login"));
        codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xy_cv_code_login"));
        successLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_succlogin_login"));
        bindSuccessText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_bindsucc_login"));
        successTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_login"));
        loggingInText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_logining_login"));
        switchAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_switch_login"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_login"));
        bindPhoneButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_bindPhone_login"));
        accountLoginLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_btnaccount_login"));
        oneClickLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mianmi_login"));
        phoneBottomLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_phonelogin"));
        accountBottomLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_bottom_accountlogin"));
        registerAgreeLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_registerlogin"));
        phoneAgreeLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_ll_bottom_phonelogin"));

    }

    /**
     * Reads the launch options from the intent, prefills one field, enters the starting state, and
     * then styles every view from XYTheme and the asset images. The intent reads sit inside a try,
     * so a failure there leaves the defaults declared above (start state 1, no prefill) in place
     * for the values not yet read.
     */
    private void applyTheme() {
        int startState = 1;
        boolean isSet = false;
        String phone = "";
        try {
            Intent intent = getIntent();
            startState = intent.getIntExtra("code", 1);
            isSet = intent.getBooleanExtra("isset", false);
            isNeedBack = intent.getBooleanExtra("isNeedBack", false);
            isFromForgetPW = intent.getBooleanExtra("isFromForgetPW", false);
            isSearchAccount = intent.getBooleanExtra("isSearchAccount", false);
            showAccount = intent.getStringExtra("showAccout");
            phone = intent.getStringExtra("showPhone");
            toastMsg =
                    intent.getStringExtra("toastMsg");
            LogUtils.debug("login toastMsg = " + toastMsg);
            if (!TextUtils.isEmpty(toastMsg)) {
                ToastUtils.showToast(this, toastMsg, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isset chooses which field receives the passed value: the showAccout extra goes to the
        // account field for state 2, and the showPhone extra goes to the phone field for state 1.
        if (startState == 2 && isSet) {
            accountEdit.setText(showAccount);
        } else if (startState == 1 && isSet) {
            phoneEdit.setText(phone);
        }

        // Entering state 1 first puts it on the history stack, so back from account login lands on
        // phone login instead of leaving. Starting at 2 therefore gives history [1, 0]. Starting
        // at 1, the second call is ignored because the state is unchanged, leaving [0].
        if (startState == 2) {
            goToState(1);
        }
        goToState(startState);

        if (XYSdkPresenter.isPCLogin) {
            qrCodeText.setVisibility(View.VISIBLE);
        }
        // One-click login is hidden on non-mobile devices, when StringUtils.isOneClickLogin is
        // off, or when the settings give yd_autologin "0". The account-login button is then
        // centred by swapping its left-align rule for horizontal centring.
        if (!StringUtils.isMobile(this) || !StringUtils.isOneClickLogin) {
            oneClickLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accountLoginLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            if (XYSdkPresenter.getSettings(this) != null && XYSdkPresenter.getSettings(this).yd_autologin.equals("0")) {
                oneClickLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accountLoginLayout.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

        ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        // The logo is loaded through Glide only when settings exist and logoIconSet is neither
        // empty nor null; otherwise the layout's own logo stays.
        if (!(XYSdkPresenter.getSettings(this) == null)) {
            if (!TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, "") && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, null)) {
                Glide.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(logoImage);
            }
        }
        backButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_gray_back.png"));
        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        // Each checkbox gets its own StateListDrawable with the checked and unchecked images,
        // because one drawable instance tracks the state and bounds of a single view.
        StateListDrawable backg = new StateListDrawable();
        backg.addState(new int[]{android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_checked.png"));
        backg.addState(new int[]{-android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_uncheck.png"));

        StateListDrawable backg2 = new StateListDrawable();
        backg2.addState(new int[]{android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_checked.png"));
        backg2.addState(new int[]{-android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_uncheck.png"));

        StateListDrawable backg3 = new StateListDrawable();
        backg3.addState(new int[]{android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_checked.png"));
        backg3.addState(new int[]{-android.R.attr.state_checked}, AssetLoader.loadAssetDrawable(this, "xyyou2_pay_uncheck.png"));
        registerAgreeCheck.setBackground(backg);
        phoneAgreeCheck.setBackground(backg2);
        accountAgreeCheck.setBackground(backg3);


        ViewStyler.setTextStyle(phoneEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(accountLoginText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyler.setTextStyle(oneClickText, XYTheme.buttonSize, XYTheme.highlightColor);

        ViewStyler.setTextStyle(phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(bindTipText, XYTheme.buttonSize, XYTheme.supportColor);

        ViewStyler.setTextStyle(safeLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(showLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        if (AssetLoader.assetPrefix.contains("lzzxgame")) {
            ViewStyler.setTextStyle(ageTipText, XYTheme.giftSize, XYTheme.supportColor);
        } else {
            ViewStyler.setTextStyle(ageTipText, XYTheme.buttonSize, XYTheme.supportColor);
        }

        setupPhoneAgreement();

        phoneInputLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        phoneIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_account_bindphone.png"));
        accountIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_account_icon.png"));
        oneClickIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_mianmi_icon.png"));

        setupAccountAgreement();
        ViewStyler.setTextStyle(accountLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(passwordLabel, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);

        ViewStyler.setTextStyle(forgetPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(registerText, XYTheme.buttonSize, XYTheme.secondaryColor);

        accountDivider.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        ViewStyler.setTextStyle(phoneAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(accountAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(registerAgreementText, XYTheme.giftSize, XYTheme.secondaryColor);
        // Password input passes through CharLimitFilter(20, 0). Separately, loginByAccount and the
        // register handler reject passwords shorter than 6 or longer than 20 characters.
        passwordEdit.setFilters(new InputFilter[]{new CharLimitFilter(20, 0)});

        accountClearButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));

        passwordClearButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        refreshButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_refresh.png"));
        accountInputLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        passwordInputLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou2_inputbox_bg.png"));
        // The eye button's tag holds a Boolean that is true while the password is shown in plain
        // text. The click handler casts the tag, so it must be set here before any click.
        eyeButton.setTag(false);
        eyeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_eyesclosed.png"));

        setupRegisterAgreement();
        ViewStyler.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(bindSuccessText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(successTipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(loggingInText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(switchAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        // The first button look follows the shared consent flag. setupStage has already styled the
        // button for the starting state, and it recalculates the look on every later state change.
        updateLoginButton(XYLoginCenter.instance().isCheckAgree);
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // The span colours the bind-phone text from index 9 to its end in XYTheme.mainColor. The
        // string resource must therefore be at least 9 characters long, or setSpan throws.
        bindPhoneButton.setText(ResourceUtils.getResId(this, "string", "xyyou2_bindPhone"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(bindPhoneButton.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor));
        stringBuilder.setSpan(colorSpan, 9, bindPhoneButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindPhoneButton.setText(stringBuilder);
    }

    /**
     * Wires the listeners that stay fixed for the whole life of the screen. The action button is
     * left out because setupStage rebinds it for each state.
     */
    private void bindListeners() {


        // Tapping anywhere in an agreement row toggles that row's checkbox, which in turn runs the
        // consent listeners below.
        phoneAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneAgreeCheck.toggle();
            }
        });

        accountAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountAgreeCheck.toggle();
            }
        });

        registerAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerAgreeCheck.toggle();
            }
        });


        // All three agreement boxes write the same XYLoginCenter.isCheckAgree and restyle the
        // button. Each state copies that value back into its own box on entry, so consent given on
        // one panel carries over to the others.
        registerAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XYLoginCenter.instance().isCheckAgree = isChecked;
                updateLoginButton(isChecked);
            }
        });

        accountAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XYLoginCenter.instance().isCheckAgree = isChecked;
                updateLoginButton(isChecked);
            }
        });
        phoneAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XYLoginCenter.instance().isCheckAgree = isChecked;
                updateLoginButton(isChecked);
            }
        });

        // Filling the last code box submits at once through whatever listener the current state
        // placed on actionButton, which are the 完成 handlers in states 4, 8 and 10.
        codeView.setOnCodeFinishListener(new XY_CodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                actionButton.performClick();
            }
        });

        // The continuation sits in onError because ensureImei and sendImei report readiness only
        // through onError; neither of them calls onLoaded. Account login opens state 2 after the
        // device-id step.
        accountLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensureImei(new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String msg) {

                    }

                    @Override
                    public void onError(String msg) {
                        goToState(2);
                    }
                });
            }
        });

        // After the device-id step, one-click login reports the click and hands over to
        // XYLoginCenter.tyOrJy.
        oneClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensureImei(new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String msg) {

                    }

                    @Override
                    public void onError(String msg) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "OneclickLogin", "1");
                        XYLoginCenter.instance().tyOrJy(XYLoginThemeActivity.this, true);
                    }
                });

            }
        });
        // After the device-id step, forgot-password opens XYForgetPWActivity and passes the
        // current account text.
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ensureImei(new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String msg) {

                    }

                    @Override
                    public void onError(String msg) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "ForgetPsd", "1");
                        Intent intent = new Intent(XYLoginThemeActivity.this, XYForgetPWActivity.class);
                        intent.putExtra("account", accountEdit.getText().toString());
                        startActivity(intent);
                    }
                });

            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToState(3);
            }
        });

        // Clearing through setText fires afterTextChanged with empty text, which hides this clear
        // button again. The password clear button below behaves the same way.
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });

        // Requests a new generated trial account and fills both fields. If the decrypted status is
        // not "0", showCode must succeed first, and its fail path leaves the fields as they were.
        // Unlike the automatic request in state 3, no imei parameter is added here.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                StringBuilder args = new StringBuilder();
                String url = "https://api.gamesdk.example/sdkv3/account/getRegAccount";

                Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, args, url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYLoginThemeActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYLoginThemeActivity.this.dismissLoading();
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "AccountRefresh", "1");
                        XYCommonResp<EncryptedResult> bean = response.body();
                        if (response.body().isSuccess()) {
                            // The body carries encrypted data and its key. StringUtils.AESdecrypt
                            // turns them into JSON, which Gson reads as XY2BindPhone.
                            EncryptedResult encrypted = bean.result;
                            String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                            Gson gson = new Gson();
                            final XY2BindPhone userInfo = gson.fromJson(json, XY2BindPhone.class);
                            if (!TextUtils.equals(userInfo.status, "0")) {
                                XYLoginThemeActivity.this.showCode(Integer.parseInt(userInfo.status), 0, userInfo.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void success(String verifyId) {
                                        ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        accountEdit.setText(userInfo.account);
                                        passwordEdit.setText(userInfo.password);
                                    }

                                    @Override
                                    public void fail() {

                                    }
                                });
                            } else {
                                ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                accountEdit.setText(userInfo.account);
                                passwordEdit.setText(userInfo.password);
                            }
                        } else {
                            // A refused request shows the server message and leaves both fields
                            // unchanged.
                            ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                        }
                    }
                });
            }
        });

        // Switches between plain and masked password using the Boolean tag. It then moves the
        // cursor to the end, so it stays behind the text after the transformation changes.
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Boolean) eyeButton.getTag())) {
                    eyeButton.setImageBitmap(AssetLoader.loadAssetBitmap(XYLoginThemeActivity.this, "xyyou2_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeButton.setTag(true);
                } else {
                    eyeButton.setImageBitmap(AssetLoader.loadAssetBitmap(XYLoginThemeActivity.this, "xyyou2_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeButton.setTag(false);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        // Stops the automatic game start so the countdown cannot complete the login during
        // binding, reports the click with the user id, and opens state 7.
        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startGameTimer.cancel();
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "QuickBindPhone", "1");
                goToState(7);
            }
        });


        // Removes spaces as they are typed or pasted. The text is split on spaces, rejoined,
        // written back, and the cursor is placed at i, where the change started. Typing a space
        // after "ab" gives "ab " with i = 2, which becomes "ab" with the cursor at 2. Writing back
        // re-enters this watcher, but the new text has no space, so the recursion stops.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().contains(" ")) {
                    String text = charSequence.toString();
                    String[] parts = text.split(" ");
                    String joined = "";
                    for (int j = 0; j < parts.length; j++) {
                        joined = joined + parts[j];
                    }
                    accountEdit.setText(joined);
                    accountEdit.setSelection(i);
                }
            }

            // Shows the clear button only while the field has text.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Same space removal and clear-button rule as the account field, applied to the password.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().contains(" ")) {
                    String text = charSequence.toString();
                    String[] parts = text.split(" ");
                    String joined = "";
                    for (int j = 0; j < parts.length; j++) {
                        joined = joined + parts[j];
                    }
                    passwordEdit.setText(joined);
                    passwordEdit.setSelection(i);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.GONE);
                }
            }
        });

        // The resend link means different things by state. In state 8 it resends the bind code
        // (type 4, with user id and token) and keeps the new verify id. In state 10 it resends the
        // risk code or restarts the captcha. In every other state it resends a plain login code
        // (type 1). Each successful send clears the boxes and restarts the 60-second countdown.
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = phoneEdit.getText().toString().trim();
                if (currentState == 8) {
                    sendSmsCode(XYSdkPresenter.userInfo.account, phone, 4, "", "", XYSdkPresenter.userInfo.id,
                            XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
                                @Override
                                public void success(String verifyId) {
                                    bindVerifyId = verifyId;
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                    codeTimer.cancel();
                                    codeTimer.start();
                                }

                                @Override
                                public void fail() {
                                }
                            });
                } else if (currentState == 10) {
                    // Only the risk platform named here has a resend path in state 10. With any
                    // other platform the link does nothing in that state.
                    if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                        // For CaptchaManager type "3" the code goes to the number CaptchaManager
                        // holds. Success calls goToState(10) while already in state 10, which
                        // changeState turns into clearing the boxes and restarting codeTimer.
                        // Other types restart the captcha instead.
                        if (TextUtils.equals("3", CaptchaManager.getInstance().getType())) {
                            CaptchaManager.getInstance().sendMobileCode(XYLoginThemeActivity.this, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYLoginThemeActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    super.onSuccess(response);
                                    if (response.body().isSuccess()) {
                                        codeView.clearCode();
                                        codeView.setFocus(0);
                                        goToState(10);
                                    } else {
                                        Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            CaptchaManager.getInstance().initCaptcha(XYLoginThemeActivity.this);
                        }
                    }

                } else {


                    sendSmsCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                        @Override
                        public void success(String verifyId) {
                            codeView.clearCode();
                            codeView.setFocus(0);
                            codeTimer.cancel();
                            codeTimer.start();
                        }

                        @Override
                        public void fail() {

                        }
                    });
                }
            }
        });

        // Cancels the pending delayed login, then replaces this screen with the change-account
        // screen, passing isBack true.
        switchAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loginHandler.removeMessages(0);
                startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("isBack", true));
                dismissLoading();
                finish();
            }
        });

        // Below API 23, or with a target SDK below 23, there are no runtime permissions, so the
        // scan step runs at once. A failed package lookup leaves verSDK at 0 and takes that same
        // direct path. Otherwise camera and storage must both already be granted, or both are
        // requested under code 4102 and onRequestPermissionsResult continues.
        qrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int verSDK = 0;

                try {
                    verSDK = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                }

                if (android.os.Build.VERSION.SDK_INT < 23 || verSDK < 23) {
                    onPermissionsGranted();

                } else {

                    if (ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            XYLoginThemeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        onPermissionsGranted();
                    } else {
                        requestPermissions(scanPermissions, 4102);
                    }
                }
            }
        });
    }

    /**
     * 发送 IMEI
     */
    private void sendImei(final LoadCallback callback) {
        // The callback's onError runs first and synchronously, before any request is made, so
        // callers continue immediately. The activation request below is sent only while
        // XYSdkPresenter.isActivated is false.
        callback.onError(null);
        LogUtils.debug("xyloginthemeActivity sendIMEI");
        if (XYSdkPresenter.isActivated) {
            return;
        }

        StringBuilder postparam = new StringBuilder();
        // Reloads the stored IMEI into StringUtils.imei, the value that ensureImei checks and that
        // state 3 sends.
        StringUtils.imei = PreferenceUtils.getIMEI(this);
        LogUtils.debug("PreferenceUtils.getIMEI = " + StringUtils.imei);
        String url = "https://api.gamesdk.example/sdkv3/sdkinit/activeSecond";
        // Only success is handled, and it sets isActivated so later calls send nothing. A failed
        // request leaves the flag false, so the next call tries again.
        Soul.loopGet(StringUtils.AESencryption(this, postparam, url)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                XYSdkPresenter.isActivated = true;
            }
        });
    }

    /**
     * 确保 IMEI
     */
    void ensureImei(final LoadCallback callback) {
        // Every path ends in callback.onError(null). It is called directly when StringUtils.imei
        // is already known, through sendImei when no permission prompt is wanted, or through
        // sendImei after the READ_PHONE_STATE request (code 4097) returns, whether or not it was
        // granted. Callers therefore put their continuation in onError.
        LogUtils.debug("StringUtils.imei = " + StringUtils.imei);
        if (!TextUtils.isEmpty(StringUtils.imei)) {
            callback.onError(null);
            return;
        }
        if (!XYSdkPresenter.isRequestImeiPermission || !PermissionChecker.getInstance().shouldRequest(this)) {
            sendImei(callback);
            return;
        }
        PermissionRequester.getInstance().request(this, Manifest.permission.READ_PHONE_STATE, 4097, new LoadCallback() {
            @Override
            public void onLoaded(int code, String msg) {
                sendImei(callback);
            }

            @Override
            public void onError(String msg) {
                sendImei(callback);
            }
        });
    }

    /**
     * Re-entering the current state is ignored, except for state 10, where it clears the code
     * boxes and restarts the 60-second countdown; the state-10 resend paths rely on this.
     * Otherwise the old state is pushed when pushHistory is true, and currentState is updated
     * before the view passes, so updateLoginButton inside setupStage sees the new state. The
     * passes then run in order: top bar, panels, bottom area.
     */
    private void changeState(final int nextState, boolean pushHistory) {
        if (currentState == nextState) {
            if (currentState == 10) {

                codeView.clearCode();
                codeView.setFocus(0);
                codeTimer.cancel();
                codeTimer.start();

            }
            return;
        }
        if (pushHistory) {
            stateHistory.add(0, currentState);
        }

        currentState = nextState;
        updateTopBar(nextState);
        applyState(nextState, pushHistory);
        setupStage(nextState);
    }

    /**
     * Any stored or merged account means the user has history. The change-account screen opens
     * with the toast forwarded, StringUtils.isHadHistoryAccount is set, and this screen finishes.
     * A null or empty list leaves this screen running.
     */
    private void openChangeAccountIfHistory(List<SessionInfo> accounts) {
        if (accounts != null && accounts.size() > 0) {
            Log.e("tysdk", "realLogin XYChangeAccountActivity");
            startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("toastMsg", toastMsg));
            StringUtils.isHadHistoryAccount = true;
            finish();
        }
    }

    /**
     * Hides all middle panels, picks the dialog background, and then shows and resets the panel
     * for the new state. With XYSdkPresenter.isOtherLogin the dialog is 40 units taller. With the
     * theme asset prefix in landscape, a fixed 680×370 image is placed behind a transparent main
     * layout.
     */
    private void applyState(int nextState, boolean pushHistory) {
        phoneInputLayout.setVisibility(View.GONE);
        bindTipText.setVisibility(View.GONE);
        accountLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        safeLevelContainer.setVisibility(View.GONE);
        if (XYSdkPresenter.isOtherLogin) {
            ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(
                    ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight + 40,
                            XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            String name = !AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) || DeviceUtils.isLandscape(this) ?
                    "xyyou2_bigdialogbackground.png" : "";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 680, 370,
                        "xyyou3_logingametheme_bg.png");
                mainLayout.setBackground(
                        ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                mainLayout.setBackground(
                        ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight, name);
            }
        }

        switch (nextState) {
            case 1:
                onStateEnter(1);
                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                onStateEnter(2);
                // Account login always starts with the password masked and the eye closed,
                // whatever state came before.
                accountEdit.setHint("请输入账号或登录手机号");
                passwordEdit.setHint("请输入密码");
                eyeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_eyesclosed.png"));
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eyeButton.setTag(false);
                accountLayout.setVisibility(View.VISIBLE);
                // Clear buttons are matched to what the fields already hold, because the text
                // watchers only update them when the text changes.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
                refreshButton.setVisibility(View.GONE);
                eyeButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);
                // Unless the user is returning from the captcha screens (keepInput), the fields
                // are reset. The passed showAccount is used once and then emptied, and the
                // password is always cleared.
                if (!keepInput) {
                    if (!TextUtils.isEmpty(showAccount)) {
                        accountEdit.setText(showAccount);
                        showAccount = "";
                    } else {
                        accountEdit.setText("");
                    }

                    passwordEdit.setText("");
                }


                keepInput = false;

                break;
            case 3:
                // Registration shows the strength meter and unmasks the password so a generated
                // one is readable. Unless keepInput is set, it fetches a generated account from
                // the server, sending the current StringUtils.imei.
                safeLevelContainer.setVisibility(View.VISIBLE);
                onStateEnter(3);
                accountEdit.setHint("6~20位字母数字");
                passwordEdit.setHint("6~20位字母数字符号");
                // bindStrengthIndicator connects the password field to the three level labels and
                // the level text. Only onShow does anything here: it reveals the level row.
                ViewStyler.bindStrengthIndicator(this, passwordEdit, lowLevelText, middleLevelText, highLevelText, showLevelText, new ViewStyler.ThemeStateCallback() {
                    @Override
                    public void onShow() {
                        safeLevelLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onClear() {

                    }
                });
                eyeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_eyesopen.png"));
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeButton.setTag(true);
                if (!keepInput) {
                    showLoading();
                    StringBuilder args = new StringBuilder();
                    args.append("&imei=" + StringUtils.imei);
                    String url = "https://api.gamesdk.example/sdkv3/account/getRegAccount";

                    Soul.loopGet(StringUtils.AESencryption(this, args, url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, XYLoginThemeActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            XYLoginThemeActivity.this.dismissLoading();

                            XYCommonResp<EncryptedResult> bean = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedResult encrypted = bean.result;
                                String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                                Gson gson = new Gson();
                                final XY2BindPhone userInfo = gson.fromJson(json, XY2BindPhone.class);
                                // A status other than "0" requires showCode to succeed before the
                                // generated account fills the fields, as with the refresh button.
                                if (!TextUtils.equals(userInfo.status, "0")) {
                                    XYLoginThemeActivity.this.showCode(Integer.parseInt(userInfo.status), 0, userInfo.verifyId,
                                            new XY2CodeCallback() {
                                                @Override
                                                public void success(String verifyId) {
                                                    ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                                    accountEdit.setText(userInfo.account);
                                                    passwordEdit.setText(userInfo.password);

                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                } else {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                    accountEdit.setText(userInfo.account);
                                    passwordEdit.setText(userInfo.password);
                                }

                            } else {
                                // A refused request empties both fields and shows the server
                                // message. A network error (onError) also empties them and hides
                                // the strength row.
                                accountEdit.setText("");

                                passwordEdit.setText("");
                                ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                            }
                        }

                        @Override
                        public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                            super.onError(response);
                            accountEdit.setText("");

                            passwordEdit.setText("");
                            safeLevelLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Writing back the same text fires the field's text watchers again without
                    // changing its content.
                    passwordEdit.setText(passwordEdit.getText().toString());
                }


                keepInput = false;

                accountLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    accountClearButton.setVisibility(View.GONE);
                } else {
                    accountClearButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordClearButton.setVisibility(View.GONE);
                } else {
                    passwordClearButton.setVisibility(View.VISIBLE);
                }
                refreshButton.setVisibility(View.VISIBLE);
                eyeButton.setVisibility(View.VISIBLE);
                accountEdit.setEnabled(true);
                passwordEdit.setEnabled(true);

                break;
            case 4:
            // Code entry for login (4) and binding (8). It clears the boxes, shows the number from
            // phoneEdit as formatted by StringUtils.getPhone, and starts the 60-second countdown
            // on entry, since the code was sent just before these states are entered.
            case 8:
                codeView.clearCode();
                codeView.setFocus(0);
                codeLayout.setVisibility(View.VISIBLE);
                phoneText.setText(StringUtils.getPhone(phoneEdit.getText().toString().trim()));
                codeTimer.cancel();
                codeTimer.start();
                break;
            case 5:
                // Shows the new account and password read-only, with no clear, regenerate or eye
                // controls. Only the start-game and bind-phone actions remain.
                accountLayout.setVisibility(View.VISIBLE);
                accountClearButton.setVisibility(View.GONE);
                passwordClearButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                eyeButton.setVisibility(View.GONE);
                accountEdit.setEnabled(false);
                passwordEdit.setEnabled(false);


                break;
            // Logging-in panel in the smaller dialog size. The posted message makes loginHandler
            // complete the login 3 seconds later unless the switch-account link removes it first.
            case 6:
                if (XYSdkPresenter.isOtherLogin) {
                    ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth,
                            XYTheme.littledialogbackgroundColorHeight + 40,
                            "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.dialogWidth,
                            XYTheme.dialogHeight + 40,
                            XYTheme.backgroundColor, XYTheme.UIRadius));
                } else {
                    ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth,
                            XYTheme.littledialogbackgroundColorHeight,
                            "xyyou2_bigdialogbackground.png");
                    mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.dialogWidth,
                            XYTheme.dialogHeight,
                            XYTheme.backgroundColor, XYTheme.UIRadius));
                }

                successLayout.setVisibility(View.VISIBLE);
                loginHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case 7:
                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            // Risk phone entry reuses the phone field and adds a tip. The field is emptied only on
            // forward entry, so coming back through history keeps the number already typed.
            case 9:
                bindTipText.setVisibility(View.VISIBLE);
                if (pushHistory) {
                    phoneEdit.setText("");
                }
                phoneInputLayout.setVisibility(View.VISIBLE);
                break;
            // The label shows CaptchaManager's number for type "3" and the typed phone otherwise,
            // but only on the one risk platform handled here. Other platforms leave the label as
            // it was.
            case 10:
                codeView.clearCode();
                codeView.setFocus(0);
                codeLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                    if (TextUtils.equals("3", CaptchaManager.getInstance().getType())) {

                        phoneText.setText(StringUtils.getPhone(CaptchaManager.getInstance().getMobile()));
                    } else {
                        phoneText.setText(StringUtils.getPhone(phoneEdit.getText().toString().trim()));
                    }
                }
                codeTimer.cancel();
                codeTimer.start();
                break;
            default:
                break;
        }
    }

    /**
     * Logs in with phone and SMS code (type 1). On success the decrypted XYUserInfo replaces
     * XYSdkPresenter.userInfo, its account becomes the phone, the number is saved through
     * StringUtils.addMobile, and type is set to "1".
     */
    private void loginByPhone(final String phone, final String smsCode) {
        showLoading();
        StringBuilder postparam = new StringBuilder();
        postparam.append("&mobile=" + phone);
        postparam.append("&token=");
        postparam.append("&code=" + smsCode);
        postparam.append("&type=1");
        postparam.append("&bd_vid=" + StringUtils.bdVid);
        postparam.append("&design_id=" + StringUtils.desginId);
        String url = "https://api.gamesdk.example/sdkv3/account/mobileLogin";
        Soul.loopGet(StringUtils.AESencryption(this, postparam, url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                // The code boxes hold their own input focus, so the override of hideKeyboard also
                // closes the keyboard for each box.
                XYLoginThemeActivity.this.hideKeyboard(codeView.getWindowToken());
                XYLoginThemeActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encrypted = bean.result;
                    String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                    Gson gson = new Gson();
                    XYSdkPresenter.userInfo = gson.fromJson(json, XYUserInfo.class);
                    XYSdkPresenter.userInfo.account = phone;
                    StringUtils.addMobile(XYLoginThemeActivity.this, XYSdkPresenter.userInfo.account);
                    XYSdkPresenter.userInfo.type = "1";

                    // LoginGuard.isBlocked runs after userInfo is stored. A blocked login steps
                    // back through handleBack without any report or completion.
                    if (LoginGuard.isBlocked(XYLoginThemeActivity.this, false)) {
                        handleBack();
                        return;
                    }
                    // A status other than "0" requires showCode to succeed before reporting and
                    // completing. Its failure clears StringUtils.openId and steps back.
                    if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {

                        XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                                XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void success(String verifyId) {
                                        // isRegistered chooses the registration report instead of
                                        // the login report. Both branches then report
                                        // PhoneLoginSuc and complete the login.
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().reportLogin(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo);
                                        }
                                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id,
                                                "PhoneLoginSuc", "1");
                                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this,
                                                XYSdkPresenter.userInfo);
                                    }

                                    @Override
                                    public void fail() {
                                        StringUtils.openId = "";
                                        handleBack();
                                    }
                                });
                    } else {
                        if (XYSdkPresenter.userInfo.isRegistered()) {
                            XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this, XYSdkPresenter.userInfo,
                                    "register");
                        } else {
                            XYLoginCenter.instance().reportLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        }
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id,
                                "PhoneLoginSuc", "1");
                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);

                    }
                } else {
                    // Error number "222" with settings present shows a reopen-game message and
                    // reports an error event when risk control is off (status "0") or phone login
                    // ("3") is not listed in risk_control_select. Every other error shows the
                    // server message.
                    StringUtils.openId = "";
                    if (TextUtils.equals("222", response.body().errNo) && !(XYSdkPresenter.getSettings(
                            XYLoginThemeActivity.this) == null) && (TextUtils.equals("0",
                            XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) ||
                            !isRiskSelected("3"))) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", phone, "ShuMeiError", "1");
                        ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                    } else {
                        ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                    }

                }
            }
        });
    }

    /**
     * With more than one history entry, back moves one state without pushing. The auto-start
     * countdown is stopped, changeState shows stateHistory[0], and that entry is removed
     * afterwards. The bottom entry (state 0 from startup) is never restored, since a single entry
     * means leaving: finish when isNeedBack is set, otherwise the exit dialog.
     */
    private void handleBack() {
        if (stateHistory != null && stateHistory.size() > 1) {
            if (!(startGameTimer == null)) {
                startGameTimer.cancel();
            }
            changeState(stateHistory.get(0), false);
            stateHistory.remove(0);
        } else if (isNeedBack) {
            finish();
        } else {
            DeviceUtils.showExitDialog(this, new XYExitCallback() {
                @Override
                public void onExitSuccess() {
                    StringUtils.gameActivity.finish(); //关闭调用游戏的Activity
                }

                @Override
                public void onExitCancel() {

                }
            }); //显示退出框
        }
    }

    /**
     * 60-second resend lock with 1-second ticks. Each tick disables the resend link and shows
     * whole seconds left: 42600 ms gives "42秒后重发" by integer division. onFinish restores "重发验证码",
     * the text the state-1 send handler compares against to refuse sends while the countdown runs.
     */
    CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setClickable(false);
            sendCodeText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeText.setText("重发验证码");
            sendCodeText.setClickable(true);
        }
    };

    /**
     * True once the state-5 screenshot reached the album. onResume retries saving while it is
     * false in state 5.
     */
    private boolean screenshotSaved = false;
    /**
     * Five-second automatic start after a saved screenshot in state 5. Each tick shows the
     * remaining seconds on the button, so 3400 ms gives "开始游戏（3s）", and onFinish does what tapping
     * 开始游戏 does. handleBack, the bind button and the start button cancel it.
     */
    CountDownTimer startGameTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            actionButton.setText("开始游戏（" + (int) millisUntilFinished / 1000 + "s）");
        }

        @Override
        public void onFinish() {
            // A status other than "0" requires showCode to succeed before reporting and
            // completing. On failure the flow returns to account login with the new credentials
            // filled in.
            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {

                showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0,
                        XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void success(String verifyId) {
                                actionButton.setText("开始游戏");
                                XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this,
                                        XYSdkPresenter.userInfo, "register");
                                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this,
                                        XYSdkPresenter.userInfo);
                            }

                            @Override
                            public void fail() {
                                // Drops history up to and including the first state 2, then shows
                                // state 2 without pushing. For history [3, 2, 1, 0], indexOf(2) is
                                // 1, so two entries go and [1, 0] remains. If 2 is absent, indexOf
                                // gives -1 and nothing is removed.
                                int count = stateHistory.indexOf(2);
                                for (int i = 0; i <= count; i++) {
                                    stateHistory.remove(0);
                                }
                                changeState(2, false);
                                accountEdit.setText(XYSdkPresenter.userInfo.account);
                                passwordEdit.setText(XYSdkPresenter.userInfo.password);
                            }
                        });
            } else {
                actionButton.setText("开始游戏");
                XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            }
        }
    };
    /**
     * Account or phone, and password or SMS code, parked by loginWithRiskCheck for replay once the
     * risk check passes.
     */
    private String pendingAccount = "";
    private String pendingCredential = "";

    /**
     * Maps the mode to its request: 1 registers, 2 logs in with account and password, and 3 logs
     * in with phone and code; any other mode does nothing. No risk check runs here, so replays
     * after state 10 go straight to the server.
     */
    private void dispatchLogin(String target, String credential, int mode) {
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    loginByPhone(target, credential);
                }
            } else {
                loginByAccount(target, credential);
            }
        } else {
            registerAccount(target, credential);
        }
    }

    /**
     * Returns true when risk_control_select, a JSON array, contains mode. Missing settings or
     * unparsable JSON give false.
     */
    private boolean isRiskSelected(String mode) {
        boolean res = false;
        try {
            JSONArray json = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
            for (int i = 0; i < json.length(); i++) {
                String temp = json.optString(i);
                // Values are compared as strings, so a JSON entry of 2 and one of "2" both match
                // mode "2", since optString turns both into "2".
                if (TextUtils.equals("" + mode, temp)) {
                    res = true;
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onPermissionsGranted() {}

    private void onStateLeave(int value) {}

    private void onStateEnter(int value) {}

    /**
     * The pattern [0-9]* also matches the empty string. The register handler calls this only after
     * rejecting an empty account.
     */
    private boolean isAllDigits(String phone) {

        if (!Pattern.compile("[0-9]*").matcher(phone).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Checks for an empty account and password and for a password of 6 to 20 characters before any
     * request. For example, "abc12" (5 characters) is refused, while a 20-character password
     * passes.
     */
    private void loginByAccount(final String account, final String pass) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入账号", 1);
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtils.showToast(this, "请输入密码", 1);
            return;
        }

        if (!(pass.length() <= 20 && pass.length() >= 6)) {
            ToastUtils.showToast(this, "密码格式错误", 2);
            return;
        }

        showLoading();
        String enPw = "";
        try {
            // The password is URL-encoded because the parameters are joined as &name=value text.
            // "a&b=c" is sent as "a%26b%3Dc" and cannot split into extra parameters.
            enPw = URLEncoder.encode(pass, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder postparam = new StringBuilder();
        postparam.append("&account=" + account);
        postparam.append("&password=" + enPw);
        postparam.append("&bd_vid=" + StringUtils.bdVid);
        postparam.append("&design_id=" + StringUtils.desginId);
        // Account login also sends the device model and is_mini_game=1; the other requests here do
        // not.
        postparam.append("&model=" + Build.MODEL);
        postparam.append("&is_mini_game=1");
        String url = "https://api.gamesdk.example/sdkv3/account/login";

        Soul.loopGet(StringUtils.AESencryption(this, postparam, url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYLoginThemeActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();

                // On success the typed account and password are stored on the user object with
                // type "0" and isreg "0". A status other than "0" requires showCode to succeed
                // before reporting, and its failure leaves the screen as it is.
                if (response.body().isSuccess()) {
                    EncryptedResult encrypted = bean.result;
                    String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                    Gson gson = new Gson();
                    XYUserInfo info = gson.fromJson(json, XYUserInfo.class);
                    XYSdkPresenter.userInfo = info;
                    info.account = account;
                    info.password = pass;
                    info.type = "0";
                    info.isreg = "0";
                    if (!TextUtils.equals(info.status, "0")) {
                        XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0,
                                XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void success(String verifyId) {
                                        if (XYSdkPresenter.userInfo.isRegistered()) {
                                            XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo, "register");
                                        } else {
                                            XYLoginCenter.instance().reportLogin(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo);
                                        }
                                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this,
                                                XYSdkPresenter.userInfo);
                                    }

                                    @Override
                                    public void fail() {
                                    }
                                });
                    } else {
                        XYLoginCenter.instance().reportLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);

                    }


                } else {
                    // Same "222" handling as phone login, but checked against account-login mode
                    // "2".
                    if (TextUtils.equals("222", response.body().errNo) && !(XYSdkPresenter.getSettings(
                            XYLoginThemeActivity.this) == null) && (TextUtils.equals("0",
                            XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) ||
                            !isRiskSelected("2"))) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", account, "ShuMeiError", "1");
                        ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                    } else {
                        ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                    }

                }
            }
        });
    }

    /**
     * Besides the inherited behaviour, closes the keyboard for every code box. Each child of
     * codeView is cast to EditText, so the code view must contain only EditText children.
     */
    @Override
    protected void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        int childCount = codeView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText et = (EditText) codeView.getChildAt(i);
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * The account and password saved afterwards are read from the input fields rather than the
     * arguments, so the fields must still hold what was sent. Success moves to state 5.
     */
    private void registerAccount(final String account, String pass) {
        showLoading();
        String enPw = "";
        try {
            enPw = URLEncoder.encode(pass, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Registration also sends the MAC address from PreferenceUtils along with the URL-encoded
        // password.
        StringBuilder postparam = new StringBuilder();
        postparam.append("&account=" + account);
        postparam.append("&password=" + enPw);
        postparam.append("&bd_vid=" + StringUtils.bdVid);
        postparam.append("&design_id=" + StringUtils.desginId);
        postparam.append("&macaddr=" + PreferenceUtils.getMacAddr(this));

        String url = "https://api.gamesdk.example/sdkv3/account/register";
        Soul.loopGet(StringUtils.AESencryption(this, postparam, url)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYLoginThemeActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();
                // Success also requires a body with non-empty data and key, since both feed
                // AESdecrypt. The account is then marked type "0" and isreg "1", and state 5 shows
                // the result.
                if (response.body().isSuccess() && bean != null && !StringUtils.isEmpty(bean.result.data) && !StringUtils.isEmpty(bean.result.key)) {
                    EncryptedResult encrypted = bean.result;
                    String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                    Gson gson = new Gson();
                    XYSdkPresenter.userInfo = gson.fromJson(json, XYUserInfo.class);
                    XYSdkPresenter.userInfo.account = accountEdit.getText().toString().trim();
                    XYSdkPresenter.userInfo.password = passwordEdit.getText().toString().trim();
                    XYSdkPresenter.userInfo.type = "0";
                    XYSdkPresenter.userInfo.isreg = "1";
                    goToState(5);
                } else {
                    // Same "222" handling as the login requests, but checked against register mode
                    // "1".
                    if (TextUtils.equals("222", response.body().errNo) && !(XYSdkPresenter.getSettings(
                            XYLoginThemeActivity.this) == null) && (TextUtils.equals("0",
                            XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) ||
                            !isRiskSelected("1"))) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", account, "ShuMeiError", "1");
                        ToastUtils.showToast(XYLoginThemeActivity.this, "请重新打开游戏再试", 2);
                    } else {
                        ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                    }

                }
            }
        });
    }

    /**
     * Gate before every login request. The arguments are parked in the pending fields and
     * riskPhone is emptied. A captcha screen comes first only when settings give
     * risk_control_status "1", the mode is listed in risk_control_select, and the handled risk
     * platform is configured. Every other case, including unreadable JSON, calls dispatchLogin at
     * once.
     */
    final void loginWithRiskCheck(final String phone, final String code, final int mode) {
        riskPhone = "";
        pendingAccount = phone;
        pendingCredential = code;
        pendingMode = mode;
        if (XYSdkPresenter.getSettings(this) != null) {
            LogUtils.debug("XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status = " + XYSdkPresenter.getSettings(
                    XYLoginThemeActivity.this).risk_control_status);
        }
        if (!(XYSdkPresenter.getSettings(this) == null) && TextUtils.equals("1",
                XYSdkPresenter.getSettings(this).risk_control_status)) {
            try {
                JSONArray json = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
                boolean isAdd = false;
                for (int i = 0; i < json.length(); i++) {
                    String temp = json.optString(i);
                    if (TextUtils.equals("" + mode, temp)) {
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    dispatchLogin(phone, code, mode);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                dispatchLogin(phone, code, mode);
                return;
            }
            // The captcha UI picks the next step through onAction. Action 0 sends a code to
            // riskPhone and opens state 10, 1 asks for a phone in state 9, and 2 sends a code to
            // the captcha's own number and opens state 10. onMessage logs in directly without the
            // phone check, and onError only shows the message.
            if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {

                CaptchaManager.getInstance().showSMCaptchaUI(XYLoginThemeActivity.this, phone, code,
                        StringUtils.risk_control_plat, mode, new CaptchaCallback() {
                            @Override
                            public void onAction(int state) {
                                // keepInput makes a later return to state 2 or 3 keep the typed
                                // account and password.
                                keepInput = true;
                                if (state == 0) {
                                    CaptchaManager.getInstance().sendMobileCodeTo(XYLoginThemeActivity.this,
                                            riskPhone, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                            }, XYLoginThemeActivity.this) {
                                                @Override
                                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                                    super.onSuccess(response);
                                                    if (response.body().isSuccess()) {

                                                        goToState(10);
                                                    } else {
                                                        Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                } else if (state == 1) {
                                    goToState(9);
                                } else if (state == 2) {
                                    CaptchaManager.getInstance().sendMobileCode(XYLoginThemeActivity.this,
                                            new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                            }, XYLoginThemeActivity.this) {
                                                @Override
                                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                                    super.onSuccess(response);
                                                    if (response.body().isSuccess()) {
                                                        goToState(10);
                                                    } else {
                                                        Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onMessage(String type) {
                                dispatchLogin(phone, code, mode);
                            }

                            @Override
                            public void onError(int errCode, String errMessage) {
                                ToastUtils.showToast(XYLoginThemeActivity.this, errMessage, 2);
                            }
                        });
                // Returning here stops the direct dispatch below from also running; the captcha
                // callbacks decide what happens next.
                return;
            }
        }
        // Reached when settings are missing, risk control is not "1", or a risk platform other
        // than the handled one is configured.
        dispatchLogin(phone, code, mode);
    }

    /**
     * Forward navigation: the current state is always recorded in history before the switch.
     */
    private void goToState(int nextState) {
        changeState(nextState, true);
    }

    /**
     * Resets the bottom area, then sets the action button's text and click handler for the new
     * state. States with a case that sets a listener replace the old handler. State 6 and states
     * without a case keep the earlier listener; state 6 hides the bottom area instead.
     */
    private void setupStage(final int nextState) {
        bottomLayout.setVisibility(View.VISIBLE);
        onStateLeave(0);
        bindPhoneButton.setVisibility(View.GONE);
        phoneBottomLayout.setVisibility(View.GONE);
        accountBottomLayout.setVisibility(View.GONE);
        registerAgreeLayout.setVisibility(View.GONE);
        accountAgreeLayout.setVisibility(View.GONE);
        phoneAgreeLayout.setVisibility(View.GONE);
        ageTipText.setVisibility(View.INVISIBLE);
        // Default button look. Cases 1, 2 and 3 recompute it after copying the shared consent flag
        // into their own checkbox.
        updateLoginButton(phoneAgreeCheck.isChecked());
        switch (nextState) {
            case 1:
                // setChecked fires the checkbox listener only when the value changes, and that
                // listener writes the same shared flag back.
                phoneAgreeCheck.setChecked(XYLoginCenter.instance().isCheckAgree);
                updateLoginButton(phoneAgreeCheck.isChecked());

                // Without an agreementSet other than empty or "0", the row is INVISIBLE rather
                // than GONE, so it still takes its space in the layout.
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                        this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(
                        this).agreementSet, "0")) {

                    phoneAgreeLayout.setVisibility(View.INVISIBLE);
                } else {

                    phoneAgreeLayout.setVisibility(View.VISIBLE);
                }
                // The age notice appears only for a non-empty value other than "0". For example,
                // game_age_notice "12" shows 本游戏适合12岁以上玩家.
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                        this).game_age_notice) || TextUtils.equals(XYSdkPresenter.getSettings(
                        this).game_age_notice, "0")) {
                    ageTipText.setVisibility(View.INVISIBLE);
                } else {
                    ageTipText.setVisibility(View.VISIBLE);
                    ageTipText.setText("本游戏适合" + XYSdkPresenter.getSettings(this).game_age_notice + "岁以上玩家");
                }

                phoneBottomLayout.setVisibility(View.VISIBLE);
                // In state 1 the button sends the login code. The flow checks the phone is present
                // and 11 characters long, refuses while the countdown label is showing, asks for
                // consent when required, then sends a type-1 code and opens state 4, which starts
                // codeTimer.
                actionButton.setText("发送验证码");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ensureImei(new LoadCallback() {
                            @Override
                            public void onLoaded(int code, String msg) {

                            }

                            @Override
                            public void onError(String msg) {
                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "SendSMS", "1");
                                final String phone = phoneEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(phone)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 1);
                                    return;
                                }
                                // Only the length is checked here; the characters themselves are
                                // not validated.
                                if (!(phone.length() == 11)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "手机号格式错误", 2);

                                    return;
                                }
                                // Sending is allowed only while the resend label reads 重发验证码, the
                                // text codeTimer.onFinish sets. During the countdown the label
                                // shows the seconds left, so the send is refused as too frequent.
                                if (!TextUtils.equals("重发验证码", sendCodeText.getText().toString())) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "操作频繁，请一分钟后再试", 1);
                                    return;
                                }

                                // Consent is required only when agreementSet is present and not
                                // "0". An unticked box then shows showAgreeTip, whose action ticks
                                // the box and sends the code.
                                if (!(XYSdkPresenter.getSettings(XYLoginThemeActivity.this) == null) &&
                                        !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(
                                        XYSdkPresenter.getSettings(
                                        XYLoginThemeActivity.this).agreementSet, "0") && !phoneAgreeCheck.isChecked()) {

                                    showAgreeTip(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            phoneAgreeCheck.setChecked(true);
                                            sendSmsCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                                                @Override
                                                public void success(String verifyId) {
                                                    codeView.clearCode();
                                                    codeView.setFocus(0);
                                                    goToState(4);
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                        }
                                    });
                                } else {

                                    sendSmsCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                                        @Override
                                        public void success(String verifyId) {
                                            codeView.clearCode();
                                            codeView.setFocus(0);
                                            goToState(4);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                break;
            // The agreement row is GONE here rather than INVISIBLE when agreements are off. The
            // login click is handled by LoginClickListener, which is constructed with this
            // activity.
            case 2:
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                        this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(
                        this).agreementSet, "0")) {
                    accountAgreeLayout.setVisibility(View.GONE);
                } else {
                    accountAgreeLayout.setVisibility(View.VISIBLE);
                }
                accountAgreeCheck.setChecked(XYLoginCenter.instance().isCheckAgree);
                updateLoginButton(accountAgreeCheck.isChecked());

                accountBottomLayout.setVisibility(View.VISIBLE);

                actionButton.setText("登录");
                actionButton.setOnClickListener(new LoginClickListener(this));
                break;
            case 3:
                registerAgreeCheck.setChecked(XYLoginCenter.instance().isCheckAgree);
                updateLoginButton(registerAgreeCheck.isChecked());
                // Clears skipScreenshot so the screenshot is taken after this registration, even
                // if an earlier bind left the flag set.
                skipScreenshot = false;
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                        this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(
                        this).agreementSet, "0")) {
                    registerAgreeLayout.setVisibility(View.INVISIBLE);
                } else {
                    registerAgreeLayout.setVisibility(View.VISIBLE);
                }
                actionButton.setText("一键注册");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ensureImei(new LoadCallback() {
                            @Override
                            public void onLoaded(int code, String msg) {

                            }

                            @Override
                            public void onError(String msg) {
                                // Validation order for registration: empty account, empty
                                // password, account length 6 to 20, password length 6 to 20, then
                                // an all-digit account is refused. "123456" fails the last check
                                // and "abc123" passes. Only then is consent checked and
                                // loginWithRiskCheck called with mode 1.
                                final String account = accountEdit.getText().toString().trim();
                                final String pass = passwordEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(account)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "请输入账号", 1);
                                    return;
                                }
                                if (TextUtils.isEmpty(pass)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "请输入密码", 1);
                                    return;
                                }

                                if (!(account.length() <= 20 && account.length() >= 6)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "账号格式错误", 2);

                                    return;
                                }
                                if (!(pass.length() <= 20 && pass.length() >= 6)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "密码格式错误", 2);

                                    return;
                                }
                                if (isAllDigits(account)) {
                                    ToastUtils.showToast(XYLoginThemeActivity.this, "账号不能是纯数字", 2);
                                    return;
                                }
                                if (!(XYSdkPresenter.getSettings(XYLoginThemeActivity.this) == null) &&
                                        !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(
                                        XYSdkPresenter.getSettings(
                                        XYLoginThemeActivity.this).agreementSet, "0") && !registerAgreeCheck.isChecked()) {

                                    showAgreeTip(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            registerAgreeCheck.setChecked(true);
                                            // The showAgreeTip action ticks the box, which updates
                                            // the shared consent flag, and then registers.
                                            loginWithRiskCheck(account, pass, 1);
                                        }
                                    });
                                } else {
                                    loginWithRiskCheck(account, pass, 1);
                                }
                            }
                        });

                    }
                });
                break;

            case 4:
                registerAgreeLayout.setVisibility(View.INVISIBLE);
                onStateLeave(8);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseControlActivity.isFastClick()) {

                            return;
                        }
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        String smsCode = codeView.getCodeText();
                        if (TextUtils.isEmpty(smsCode)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }

                        // Phone login goes through the risk gate as mode 3 with the typed phone
                        // and the code from the boxes.
                        loginWithRiskCheck(phone, smsCode, 3);

                    }
                });
                break;
            case 5:
                actionButton.setText("开始游戏");
                // Starting the game stops the countdown, reports GameStart and completes the
                // registration login, calling showCode first when the status is not "0". This
                // mirrors startGameTimer.onFinish, whose failure path matches the one here.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGameTimer.cancel();
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id,
                                "GameStart", "1");
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {

                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0,
                                    XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void success(String verifyId) {

                                            XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo, "register");
                                            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this,
                                                    XYSdkPresenter.userInfo);
                                        }

                                        @Override
                                        public void fail() {
                                            // Same history trim as startGameTimer's failure path:
                                            // remove up to the first state 2, then show account
                                            // login without pushing.
                                            int count = stateHistory.indexOf(2);
                                            for (int i = 0; i <= count; i++) {
                                                stateHistory.remove(0);
                                            }
                                            changeState(2, false);
                                            accountEdit.setText(XYSdkPresenter.userInfo.account);
                                            passwordEdit.setText(XYSdkPresenter.userInfo.password);
                                        }
                                    });
                        } else {

                            XYLoginCenter.instance().reportRegister(XYLoginThemeActivity.this,
                                    XYSdkPresenter.userInfo, "register");
                            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        }
                    }
                });
                // An account that already passed the risk-phone check hides the bind-phone offer.
                // INVISIBLE keeps the button's space in the layout.
                if (TextUtils.equals(XYSdkPresenter.userInfo.account, riskAccount)) {
                    bindPhoneButton.setVisibility(View.INVISIBLE);
                } else {
                    bindPhoneButton.setVisibility(View.VISIBLE);
                }
                onStateLeave(8);
                // Screenshot step. With the write-storage flag set, the permission is requested
                // (code 4098) and the screenshot runs from the onError callback, while onLoaded
                // only logs. Without the flag it runs at once. In both paths a set skipScreenshot
                // suppresses one run and is reset.
                if (XYSdkPresenter.isRequestWriteStoragePermission) {
                    LogUtils.debug("xyloginthemeActivity  request 222");
                    PermissionRequester.getInstance().request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4098,
                            new LoadCallback() {
                                @Override
                                public void onLoaded(int code, String msg) {
                                    LogUtils.debug("截图 onFail = " + skipScreenshot);

                                }

                                @Override
                                public void onError(String msg) {
                                    LogUtils.debug("截图 onSuccess = " + skipScreenshot);
                                    if (!skipScreenshot) {

                                        // screenshotSaved is reset so onResume retries if this
                                        // save does not complete.
                                        screenshotSaved = false;
                                        saveScreenshot();
                                    } else {
                                        skipScreenshot = false;
                                    }

                                }
                            });
                } else {
                    if (!skipScreenshot) {

                        screenshotSaved = false;
                        saveScreenshot();
                    } else {
                        skipScreenshot = false;
                    }
                }


                break;
            case 6:
                // The logging-in state hides the whole bottom area, so the action button and its
                // old listener are out of reach.
                bottomLayout.setVisibility(View.GONE);
                break;
            case 7:
                // Entering phone binding marks the next state-5 entry to skip the screenshot,
                // since back from binding returns to state 5.
                skipScreenshot = true;
                registerAgreeLayout.setVisibility(View.INVISIBLE);
                onStateLeave(8);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a type-4 bind code with the user's account, id and token. On
                        // success the verify id is kept and state 8 opens with the countdown
                        // started. On failure only the code boxes are cleared.
                        final String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        sendSmsCode(XYSdkPresenter.userInfo.account, phone, 4, "", "", XYSdkPresenter.userInfo.id,
                                XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
                                    @Override
                                    public void success(String verifyId) {
                                        codeView.clearCode();
                                        codeView.setFocus(0);
                                        bindVerifyId = verifyId;
                                        goToState(8);
                                    }

                                    @Override
                                    public void fail() {
                                        codeView.clearCode();
                                        codeView.setFocus(0);
                                    }
                                });
                    }
                });
                break;
            case 8:
                registerAgreeLayout.setVisibility(View.INVISIBLE);
                onStateLeave(8);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty phone returns here without a message. The bind request carries
                        // account, code, phone, type 1, uid, token and the verify id from the send
                        // step.
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            return;
                        }
                        String smsCode = codeView.getCodeText();
                        if (TextUtils.isEmpty(smsCode)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        StringBuilder postparam = new StringBuilder();
                        postparam.append("&account=" + XYSdkPresenter.userInfo.account);
                        postparam.append("&code=" + smsCode);
                        postparam.append("&mobile=" + phone);
                        postparam.append("&type=1");
                        postparam.append("&uid=" + XYSdkPresenter.userInfo.id);
                        postparam.append("&token=" + XYSdkPresenter.userInfo.token);
                        postparam.append("&verifyId=" + bindVerifyId);

                        String url = "https://api.gamesdk.example/sdkv3/profile/bindMobileV2";
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, postparam, url)).execute(
                                new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                        XYLoginThemeActivity.this.dismissLoading();
                                        XYCommonResp<EncryptedResult> bean = response.body();
                                        if (response.body().isSuccess()) {
                                            EncryptedResult encrypted = bean.result;
                                            String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                                            XY2BindPhone bindPhone = new Gson().fromJson(json, XY2BindPhone.class);
                                            // islogin "1" selects the texts saying the phone works
                                            // for SMS login and password recovery. Any other value
                                            // selects the texts for password recovery only.
                                            if (TextUtils.equals(bindPhone.islogin, "1")) {
                                                bindSuccessText.setText("恭喜，手机绑定成功！");
                                                successTipText.setText("该手机可用于手机短信登录、密码找回");
                                            } else {
                                                bindSuccessText.setText("恭喜，密保手机绑定成功！");
                                                successTipText.setText("该手机可用于密码找回");
                                            }
                                            // A status other than "0" requires showCode to succeed
                                            // before leaving. Its failure stays on state 8.
                                            if (!TextUtils.equals(bindPhone.status, "0")) {
                                                XYLoginThemeActivity.this.showCode(Integer.parseInt(bindPhone.status), 0,
                                                        bindPhone.verifyId, new XY2LoginCallBack() {
                                                            @Override
                                                            public void success(String verifyId) {
                                                                // Removing the top entry (state 7) before handleBack
                                                                // makes back skip the phone-entry step. Flow
                                                                // 1→3→5→7→8 leaves [7, 5, 3, 1, 0]. The removal
                                                                // gives [5, 3, 1, 0], and handleBack shows 5,
                                                                // leaving [3, 1, 0].
                                                                stateHistory.remove(0);
                                                                handleBack();
                                                            }

                                                            @Override
                                                            public void fail() {
                                                            }
                                                        });
                                                return;
                                            }
                                            stateHistory.remove(0);
                                            handleBack();
                                        } else {
                                            ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            case 9:
                registerAgreeLayout.setVisibility(View.INVISIBLE);
                onStateLeave(8);
                actionButton.setText("确定");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the typed phone in riskPhone and, on the handled platform,
                        // restarts the captcha. Captcha action 0 then sends the code to riskPhone
                        // and opens state 10. With other platforms the button only records the
                        // phone.
                        codeView.clearCode();
                        codeView.setFocus(0);
                        final String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入手机号", 2);
                            return;
                        }
                        riskPhone = phone;
                        if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                            CaptchaManager.getInstance().initCaptcha(XYLoginThemeActivity.this);
                        }
                    }
                });
                break;
            case 10:
                registerAgreeLayout.setVisibility(View.INVISIBLE);
                onStateLeave(8);
                actionButton.setText("完成");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseControlActivity.isFastClick()) {
                            return;
                        }
                        // Phone for the risk check: CaptchaManager's own number for type "3" on
                        // the handled platform, otherwise riskPhone. An empty phone stops with a
                        // retry message before any request.
                        String phoneT;
                        if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                            if (TextUtils.equals("3", CaptchaManager.getInstance().getType())) {
                                phoneT = CaptchaManager.getInstance().getMobile();
                            } else {
                                phoneT = riskPhone;
                            }
                        } else {
                            phoneT = riskPhone;
                        }
                        if (TextUtils.isEmpty(phoneT)) {
                            Toast.makeText(XYLoginThemeActivity.this, "验证失败，请重新再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final String phone = phoneT;
                        String smsCode = codeView.getCodeText();
                        if (TextUtils.isEmpty(smsCode)) {
                            ToastUtils.showToast(XYLoginThemeActivity.this, "请输入短信验证码", 2);
                            return;
                        }
                        showLoading();
                        final StringBuilder postparam = new StringBuilder();
                        postparam.append("&mobile=" + phone);
                        postparam.append("&code=" + smsCode);
                        // type and account from CaptchaManager are added only on the handled
                        // platform; plat is always sent.
                        if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                            postparam.append("&type=" + CaptchaManager.getInstance().getType());
                            postparam.append("&account=" + CaptchaManager.getInstance().getAccount());
                        }
                        postparam.append("&plat=" + StringUtils.risk_control_plat);

                        String url = "https://api.gamesdk.example/sdkv3/account/riskMobileHandle";
                        Soul.loopGet(StringUtils.AESencryption(XYLoginThemeActivity.this, postparam, url)).execute(
                                new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                        XYLoginThemeActivity.this.dismissLoading();
                                        codeView.clearCode();
                                        XYCommonResp<EncryptedResult> bean = response.body();
                                        // Success either ends the activity with result 22001 for
                                        // the forgot-password caller, or records the checked
                                        // account and replays the parked login through
                                        // dispatchLogin. This bypasses the risk gate, so the check
                                        // is not repeated.
                                        if (response.body().isSuccess()) {
                                            if (isFromForgetPW) {
                                                XYLoginThemeActivity.this.setResult(22001);
                                                XYLoginThemeActivity.this.finish();
                                            } else {
                                                if (TextUtils.equals("yidun", StringUtils.risk_control_plat)) {
                                                    riskAccount = CaptchaManager.getInstance().getAccount();
                                                }

                                                dispatchLogin(pendingAccount, pendingCredential, pendingMode);
                                            }
                                        } else {
                                            ToastUtils.showToast(XYLoginThemeActivity.this, response.body().msg, 2);
                                        }
                                    }
                                });
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * Sets the action button's look. Image assets are used when the click-button image exists, and
     * coloured shapes otherwise. When agreements are configured and the state is 1, 2 or 3, an
     * unticked box gives the inactive look; every other case gets the active look. Only the look
     * changes; blocking is left to the click handlers.
     */
    private void updateLoginButton(boolean isChecked) {


        // The text style is reapplied first because the inactive branch may have recoloured the
        // text on an earlier call, and the active branches do not set it back.
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                    this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
            } else {
                if (currentState == 3 || currentState == 1 || currentState == 2) {
                    if (isChecked) {
                        ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                    } else {
                        // Under one particular asset prefix the inactive button also gets text in
                        // the auxiliary theme colour.
                        if (AssetLoader.assetPrefix.contains("lzzxgame")) {
                            ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
                        }

                        ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_noclickbutton.png");
                    }
                } else {
                    ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                }
            }
        } else {

            if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(
                    this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                actionButton.setBackground(
                        ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            } else {
                if (currentState == 3 || currentState == 1 || currentState == 2) {
                    if (isChecked) {
                        actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor,
                                XYTheme.buttonRadius));
                    } else {
                        if (AssetLoader.assetPrefix.contains("lzzxgame")) {
                            ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
                        }

                        actionButton.setBackground(
                                ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.thematicAuxiliaryColor,
                                        XYTheme.buttonRadius));
                    }
                } else {
                    actionButton.setBackground(
                            ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
                }
            }
        }

    }

    /**
     * Starts from everything hidden, then shows what each state needs. The logo appears on 1, 2, 3
     * and 5. The back arrow appears on 2, 3 and the code screens, and on 1 only with isNeedBack.
     * States 7 and 9 get a title with a close icon, and state 6 has no top bar. State 5 has
     * neither back nor close, so leaving it goes through its buttons or system back.
     */
    private void updateTopBar(int nextState) {
        topLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        switch (nextState) {
            case 1:
                if (isNeedBack) {
                    backButton.setVisibility(View.VISIBLE);
                }
                logoImage.setVisibility(View.VISIBLE);

                break;
            case 2:
                backButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                backButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 8:
            case 10:
                titleText.setText("输入短信验证码");
                titleText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 5:

                logoImage.setVisibility(View.VISIBLE);
                break;
            case 6:
                topLayout.setVisibility(View.GONE);
                break;
            case 7:
                titleText.setText("输入手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                titleText.setText("绑定手机号");
                titleText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
