/*
 * Runs the real-name verification screen: it collects a name and an ID card number, sends them to
 * the verification service, then re-queries the user's status and decides where the flow goes
 * next. initDatas picks one of three layouts from static flags in StringUtils (pay mode, the
 * isAminorID mode, or the default login mode) and wires the inputs. setListeners connects the
 * buttons. Submitting runs validateAndSubmit, then submitVerification, then saveRealNameAndQuery,
 * then fetchUserStatus, with each network callback triggering the next step. Most outcomes are
 * written into shared static state on StringUtils, XYSdkPresenter.userInfo and XYLoginCenter
 * rather than returned.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.RealNameInfo;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.widget.ClickableSpanUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.InputUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Extends BaseControlActivity: initDatas and setListeners are overrides, and isFastClick is
 * inherited from it.
 */
public class XYRealNameActivity extends BaseControlActivity {
    private ImageView backButton;
    public TextView titleView;
    private ImageView closeButton;
    private ImageView clearNameButton;
    private ImageView clearCardButton;
    private TextView promptText;
    private TextView promptOne;
    private EditText nameInput;
    private EditText cardInput;
    private Button okButton;
    private Button closeRemindButton;
    /**
     * nameValue and cardValue are captured by validateAndSubmit and read later by
     * submitVerification and saveRealNameAndQuery, so they hold the values from the last submit
     * that passed validation.
     */
    private String nameValue;
    private String cardValue;
    private TextView promptTwo;
    private RelativeLayout cardLayout;
    private RelativeLayout nameLayout;
    private TextView mobileShakesText;
    private LinearLayout noTipsLayout;
    private ImageView checkImage;
    private Button newOkButton;
    /**
     * Holds the decoded verification result set in submitVerification's success callback.
     * fetchUserStatus's callback reads its popup flags and status, so it must be set before that
     * request is sent.
     */
    private RealNameInfo realNameInfo ;
    private Boolean pendingRefresh;
    private LinearLayout backgroundLayout;
    private LinearLayout realBgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime through ResourceUtils, so the
        // activity_real_name layout must define every id looked up below.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_real_name"));
        backgroundLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_realname_bg"));
        realBgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_real_bg"));
        titleView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        backButton = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        closeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        clearCardButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_closecard"));
        clearNameButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_closename"));
        promptText = findViewById(ResourceUtils.getResId(this, "id", "tv_title_prompt"));
        promptOne = findViewById(ResourceUtils.getResId(this, "id", "tv_title_promptone"));
        promptTwo = findViewById(ResourceUtils.getResId(this, "id", "tv_title_prompttwo"));
        nameLayout = findViewById(ResourceUtils.getResId(this, "id", "rl_name"));
        cardLayout = findViewById(ResourceUtils.getResId(this, "id", "rl_card"));
        nameInput = findViewById(ResourceUtils.getResId(this, "id", "et_name"));
        cardInput = findViewById(ResourceUtils.getResId(this, "id", "et_card"));
        noTipsLayout = findViewById(ResourceUtils.getResId(this, "id", "xy_ll_no_tips"));
        mobileShakesText = findViewById(ResourceUtils.getResId(this, "id", "xy_tv_mobileshakes"));
        checkImage = findViewById(ResourceUtils.getResId(this, "id", "xy_iv_mobileshakes"));
        okButton = findViewById(ResourceUtils.getResId(this, "id","bt_ok"));
        closeRemindButton = findViewById(ResourceUtils.getResId(this, "id","bt_closeremind"));
        newOkButton = findViewById(ResourceUtils.getResId(this, "id","bt_oknew"));
        // initDatas runs only after every view field is assigned, because it styles and toggles
        // all of them.
        initDatas();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows every back-key event, both down and up, so the system back key can't close the
        // screen. The close button is the only way out.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void initDatas() {
        // The background image is empty only for the themed asset prefix in portrait. In every
        // other combination it is the big dialog background.
        String uiBimp ="";
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
            if (!DeviceUtils.isLandscape(this)) {
                uiBimp = "";
            }else{
                uiBimp = "xyyou2_bigdialogbackground.png";
            }
        }else{
            uiBimp = "xyyou2_bigdialogbackground.png";
        }
        // A themed landscape screen gets a fixed 450 by 370 background image with a transparent
        // inner panel. Otherwise the theme's sizes are used and the inner panel is filled with
        // XYTheme.backgroundColor.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this,backgroundLayout,  450,370,uiBimp);
            realBgLayout.setBackground(ViewStyler.createBackground(this,realBgLayout,  XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this,backgroundLayout,  XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,uiBimp);
            realBgLayout.setBackground(ViewStyler.createBackground(this,realBgLayout,  XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        closeButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        clearNameButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        clearCardButton.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_pay_uncheck.png"));
        ViewStyler.setTextStyle(promptText,  12,XYTheme.supportColor);
        ViewStyler.setTextStyle(promptOne,  12,XYTheme.mainColor);
        ViewStyler.setBackgroundImage(this, nameLayout, "xyyou2_inputbox_bg.png");
        ViewStyler.setBackgroundImage(this, cardLayout, "xyyou2_inputbox_bg.png");
        ViewStyler.setTextStyle(nameInput, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(cardInput, XYTheme.buttonSize, XYTheme.primaryColor);
        nameInput.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        cardInput.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyler.setTextStyle(titleView, XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyler.setTextStyle(mobileShakesText,XYTheme.buttonSize,XYTheme.secondaryColor);
        titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_real")));
        // The OK button uses the clickbutton image only when that asset decodes. Otherwise it
        // falls back to a rounded solid fill in the main color.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this,okButton,XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            okButton.setBackground(ViewStyler.createBackground(this,okButton,XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        newOkButton.setBackground(ViewStyler.createBackground(this,newOkButton,203,40, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyler.setTextStyle(okButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyler.setTextStyle(newOkButton,XYTheme.buttonSize,XYTheme.buttonColor);
        closeRemindButton.setBackground(ViewStyler.createStrokeBackground(this,closeRemindButton,203,40, 1, XYTheme.mainColor,XYTheme.transparent, XYTheme.buttonRadius, XYTheme.buttonRadius, XYTheme.buttonRadius, XYTheme.buttonRadius));
        ViewStyler.setTextStyle(closeRemindButton,XYTheme.buttonSize,XYTheme.mainColor);

        // The back button starts hidden in every mode. Its click handler only restores a layout
        // and never makes itself visible.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        // Listeners are attached before the mode branch below, so every mode shares the same
        // handlers. The handlers re-check the flags when they are clicked.
        setListeners();
        // Pay mode is tested first, so when isPayAction and isAminorID are both set, the pay
        // layout wins.
        if(StringUtils.isPayAction){
            // A non-zero realnamerules replaces the prompt with the remind copy, but only when
            // that copy is non-empty. Otherwise the layout's own prompt text stays. A rule of zero
            // shows the linked agreement text.
            if(StringUtils.realnamerules!=0){
                if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
                    promptText.setText(StringUtils.realnameremindcopywriter);
                }
            }else{
                showAgreementText();
            }
            noTipsLayout.setVisibility(View.GONE);
            closeRemindButton.setVisibility(View.GONE);
            newOkButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }else if(StringUtils.isAminorID){
            closeRemindButton.setVisibility(View.VISIBLE);
            newOkButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            promptTwo.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            promptOne.setVisibility(View.GONE);
            promptTwo.setText("完成实名且年满18岁即可无限时间畅玩");
            newOkButton.setText("立即实名");
            // For example, touristsTime "30" gives "试玩倒计时：30分钟", which is 10 characters. With
            // times set to 4, the highlighted span runs from 6 to 10 and covers "30分钟". For "5"
            // the length is 9 and the span runs from 6 to 9.
            String uisterTime = "试玩倒计时：" + StringUtils.touristsTime+"分钟";
            int times = 3;
            // 高亮末尾的分钟数及单位，两位数时多算一位
            if (StringUtils.touristsTime.length() == 2) {
                times = 4;
            }
            ClickableSpanUtils.setSpanText(this, titleView, uisterTime, true, XYTheme.highLevelColor, uisterTime.length() - times, uisterTime.length(),0, false, 0, 0, null);
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            noTipsLayout.setVisibility(View.GONE);
            // Tag true marks the check image as unchecked, matching the unchecked bitmap set
            // above. The noTipsLayout click handler casts this tag, so it must be set before that
            // layout can be clicked.
            checkImage.setTag(true);
        } else{
            closeRemindButton.setVisibility(View.GONE);
            newOkButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            noTipsLayout.setVisibility(View.GONE);
            showAgreementText();
        }
        // Shows the clear button only while the name field has text. Clearing it through the
        // button also hides it again, because clearing triggers this callback.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every space by splitting on " " and joining the pieces back together. For
                // example, "a b" becomes "ab" and the cursor is set to the start of the change.
                if (s.toString().contains(" ")) {
                    String str2 = s.toString();
                    String[] str_split = str2.split(" ");
                    String trim_str = "";
                    for (int i = 0; i < str_split.length; i++) {
                        trim_str += str_split[i];
                    }
                    // setText fires this watcher again, but the new text has no space, so this
                    // branch is not entered a second time.
                    nameInput.setText(trim_str);
                    nameInput.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Same behavior for the card field: the clear button follows the field's emptiness and
        // spaces are removed as they are typed.
        cardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCardButton.setVisibility(View.VISIBLE);
                } else {
                    clearCardButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    String str2 = s.toString();
                    String[] str_split = str2.split(" ");
                    String trim_str = "";
                    for (int i = 0; i < str_split.length; i++) {
                        trim_str += str_split[i];
                    }
                    cardInput.setText(trim_str);
                    cardInput.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * 设置响应事件
     */
    @Override
    public void setListeners() {
        // Toggles the check image. Moving to checked calls deltouristsToast and moving to
        // unchecked calls touristsToast on the game activity, with the tag flipped to match.
        noTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((Boolean) checkImage.getTag()){
                    checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(XYRealNameActivity.this, "xyyou2_pay_checked.png"));
                    XYLoginCenter.instance().deltouristsToast();
                    checkImage.setTag(false);
                }else{
                    checkImage.setImageBitmap(AssetLoader.loadAssetBitmap(XYRealNameActivity.this, "xyyou2_pay_uncheck.png"));
                    XYLoginCenter.instance().touristsToast(StringUtils.gameActivity);
                    checkImage.setTag(true);
                }
            }
        });
        // Both branches finish the screen. The only difference is that the isAminorID flag is
        // cleared first when it is set.
        closeRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XYLoginCenter.instance().deltouristsToast();
                if(StringUtils.isAminorID){
                    StringUtils.isAminorID = false;
                    finish();
                }else{
                    finish();
                }
            }
        });
        // Closing depends on antiAddictionType. Types 1 to 3 come from the anti-addiction flow,
        // and any other value falls back to the login-callback rules in the else branch.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2){
                    // With this login type and unsmz_limit_login both equal to 1, closing is
                    // allowed. A user who is not logged in yet is logged in now through
                    // showWelcomeAndLogin.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        //用户登录成功处理
                        finish();
                        if(!StringUtils.isLogined){
                            StringUtils.isOpenisclick = false;
                            showWelcomeAndLogin();
                        }
                        //支付时触发的实名，关闭实名后结束或恢复支付界面
                        if(StringUtils.ispayAntiAddiction && StringUtils.payActivity != null){
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYRealNameActivity.this, "1",XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            // The pay activity is finished when settings exist and either pay_smz
                            // is "2", or pay_smz is "3" with realnamerules equal to 2. For
                            // example, pay_smz "3" with rules 1 reopens the pay container instead.
                            if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3")&& StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.showPayContainer();
                            }
                        }
                        // Resetting the type to 0 ends the anti-addiction flow, so a later close
                        // takes the else branch.
                        StringUtils.antiAddictionType = 0;
                    }else if(StringUtils.ispayAntiAddiction && StringUtils.payActivity != null){
                        StringUtils.ispayAntiAddiction = false;
                        StringUtils.openisclick(XYRealNameActivity.this, "1",XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        finish();
                        StringUtils.isPayAction = false;
                        if ((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "3")&& StringUtils.realnamerules == 2) || (XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2"))) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.showPayContainer();
                        }
                        StringUtils.antiAddictionType = 0;
                    }else if(!StringUtils.isAminorID){
                        //点关闭按钮，弹出切换账号弹窗
                        showSwitchAccountDialog();
                    }
                    // Tourist mode asks nothing: the trial goes on and the screen just closes.
                    if(StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        finish();
                    }
                }else{
                    // Both soft keyboards are hidden before the screen can finish.
                    InputUtils.hideSoftInput(nameInput, XYRealNameActivity.this);
                    InputUtils.hideSoftInput(cardInput, XYRealNameActivity.this);
                    // With no login callback there is no one to notify, so the screen just closes.
                    // The early return also skips the StringUtils.init call at the end.
                    if(StringUtils.loginCallBack == null){
                        finish();
                        return;
                    }else if(StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        finish();
                        return;
                    }else if((XYSdkPresenter.getSettings(XYRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYRealNameActivity.this).pay_smz, "2")) && StringUtils.isPayAction){
                        StringUtils.openisclick(XYRealNameActivity.this, "1",XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        StringUtils.isPayAction = false;
                        StringUtils.loginCallBack.fail();
                    }else if(TextUtils.equals(XYSdkPresenter.userInfo.status,"3") && !StringUtils.isFromManger){
                        StringUtils.loginCallBack.success("0");
                    } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                        showExitDialog();
                        return;
                    }
                    // The remaining cases reset the shared state and close. The outer init call
                    // below then runs again.
                    StringUtils.init();
                    finish();
                }
                // Also runs after the anti-addiction branch, including the paths that call finish.
                // The early returns in the else branch skip it.
                StringUtils.init();
            }
        });
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.getText().clear();
            }
        });
        clearCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardInput.getText().clear();
            }
        });
        // Rebuilds one of the three layouts from the current flags. It clears pendingRefresh and
        // isrefreshUi first.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingRefresh = false;
                StringUtils.isrefreshUi = false;
                // In pay mode the prompt text comes from the remind copy, or from the pay
                // agreement string when realnamerules is 0.
                if(StringUtils.isPayAction){
                    noTipsLayout.setVisibility(View.GONE);
                    if(StringUtils.realnamerules!=0){
                        if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
                            promptText.setText(StringUtils.realnameremindcopywriter);
                        }
                    }else{
                        promptText.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_agreement_dialog_pay")));
                    }
                    promptTwo.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOne.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleView.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View. GONE);
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    newOkButton.setVisibility(View.GONE);
                }else if(StringUtils.isAminorID){
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwo.setVisibility(View.VISIBLE);
                    promptText.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOne.setVisibility(View.GONE);
                    promptTwo.setText("完成实名且年满18岁即可无限时间畅玩");
                    okButton.setText("立即实名");
                    titleView.setText("试玩倒计时："+StringUtils.touristsTime+"分钟");
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    closeRemindButton.setVisibility(View.VISIBLE);
                    newOkButton.setVisibility(View.VISIBLE);
                }else{
                    okButton.setVisibility(View.VISIBLE);
                    closeRemindButton.setVisibility(View.GONE);
                    newOkButton.setVisibility(View.GONE);
                    noTipsLayout.setVisibility(View.GONE);
                    promptTwo.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.VISIBLE);
                    promptOne.setVisibility(View.GONE);
                    okButton.setText("确定");
                    titleView.setText(getString(ResourceUtils.getResId(XYRealNameActivity.this, "string", "xyyou_user_real")));
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View. GONE);
                    String content = (getString(ResourceUtils.getResId(XYRealNameActivity.this, "string","xyyou_agreement_realname")));
                    // Makes the last four characters of the agreement string tappable. Tapping
                    // them opens the service screen.
                    ClickableSpanUtils.setSpanText(XYRealNameActivity.this, promptText, content, true, XYTheme.highlightColor, content.length() - 4, content.length(), 0, false, 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(XYRealNameActivity.this,XYServiceActivity.class));
                        }
                    });
                }

            }
        });
        // Both submit buttons share one path, so the validation and request logic live only in
        // validateAndSubmit.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
        newOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }



    /***
     * 显示欢迎提示并完成登录流程
     */
    private void showWelcomeAndLogin(){
        // The user's uname is shown when it is non-empty, with the account as the fallback.
        String displayName = XYSdkPresenter.userInfo.account;
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            displayName =  XYSdkPresenter.userInfo.uname;
        }

        // A failing toast is caught and printed, so the login steps below still run.
        try {
            ToastUtils.showToast(StringUtils.gameActivity, displayName+"，欢迎回来！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        // Marks the user as logged in and blocks further login attempts before the other screens
        // are told to close.
        XYLoginCenter.instance().isLoginAllowed = false;
        StringUtils.isLogined = true;
        // Broadcasts "activity_control" with close_all set to 2. Screens registered for that
        // action receive it.
        Intent closeALIntent = new Intent("activity_control");
        closeALIntent.putExtra("close_all", 2);
        sendBroadcast(closeALIntent);
        if(StringUtils.isLoginShowWindow){
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);
        if (XYLoginCenter.callback != null) {
            // The success callback is posted 500 ms later on a Handler created on the calling
            // thread, so it fires after the close broadcast and loginMultiple have been issued.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            },500);
        }
    }


    /**
     * Checks the inputs in order and stops at the first failure with a toast. The keyboard is
     * closed only after a request has been started.
     */
    private void validateAndSubmit() {
        nameValue = nameInput.getText().toString();
        cardValue = cardInput.getText().toString();
        // An empty name, or a name that StringUtils.isLegalName rejects, fails the check.
        if (TextUtils.isEmpty(nameValue)||!StringUtils.isLegalName(nameValue)) {
            ToastUtils.showToast(this, "请输入正确的姓名", 2);
            return;
        }
        if (TextUtils.isEmpty(cardValue)) {
            ToastUtils.showToast(this, "请输入正确的身份证号码", 2);
            return;
        }
        // The card number must be 15 to 18 characters long, both limits included. For example, 14
        // or 19 characters fail, and 16 passes this check.
        if(cardValue.length() < 15 || cardValue.length() > 18){
            ToastUtils.showToast(this, "请输入正确的身份证号码", 2);
            return;
        }
        // The request is asynchronous, so this returns before verification finishes.
        submitVerification();
        StringUtils.closeSoftKeyboard(this);
    }

    //保存实名信息并刷新用户状态
    private void saveRealNameAndQuery() {
        // Stores the entered values as the user's real-name data and marks them verified before
        // the status is re-queried.
        StringUtils.realcard = cardValue;
        StringUtils.realname = nameValue;
        StringUtils.isRealName = true;
        fetchUserStatus();
    }

    /**
     * Builds the anti-addiction notice with three tappable ranges. The hard-coded offsets are tied
     * to this exact text and must change if the text changes.
     */
    private void showAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。咨询客服");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XYRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "5").putExtra("url", XYSdkPresenter.getSettings(XYRealNameActivity.this).shim_url1));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 9 to 28 cover the first bracketed title, including both 《 and 》, and end before
        // 和. Tapping it opens shim_url1.
        spannableStringBuilder.setSpan(clickableSpan,9,28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanAikeLevel1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XYRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "5").putExtra("url", XYSdkPresenter.getSettings(XYRealNameActivity.this).shim_url2));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 29 to 58 cover the second bracketed title, which includes a space, and end
        // before ，. Tapping it opens shim_url2.
        spannableStringBuilder.setSpan(clickableSpanAikeLevel1,29,58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanAikeLevel = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 72 to 76 cover 咨询客服, the last four characters of the 76-character text. Tapping
        // them opens the service screen.
        spannableStringBuilder.setSpan(clickableSpanAikeLevel,72,76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight color stops a colored block from flashing over the tapped span.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setText(spannableStringBuilder);
        promptText.setHighlightColor(Color.TRANSPARENT);
    }

    private void submitVerification() {
        // A rapid repeat tap, as reported by isFastClick, sends no second request.
        if (isFastClick()){return;}
        StringBuilder builder = new StringBuilder();
        builder.append("account=" + XYSdkPresenter.userInfo.account);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&name=" + nameValue);
        // behavior_type is "2" for a registered user and "1" otherwise.
        builder.append("&behavior_type=" + ( XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"));
        builder.append("&idNumber=" + cardValue);
        String url2 ="https://sdk-service.example/sdkv3/profile/userVerified";
        // The query is encrypted together with the endpoint by StringUtils.AESencryption, and the
        // result is the request string passed to Soul.
        String result1 = StringUtils.AESencryption(this,builder,url2);
        Soul.<XYCommonResp<EncryptedResult>>loopGet(result1).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>(){},this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> result = response.body();
                // Only a successful response continues the flow. A failure just shows the server's
                // message, and the user can edit the fields and resubmit.
                if (response.body().isSuccess()) {
                    if(StringUtils.isOpenisclick){
                        StringUtils.isOpenisclick = false;
                    }
                    ToastUtils.showToast(XYRealNameActivity.this, response.body().msg, 3);
                    EncryptedResult encryptedResult = (EncryptedResult) result.result;
                    // The result payload is decrypted with the key sent alongside it, then parsed
                    // as JSON into RealNameInfo.
                    String info = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    LogUtils.debug("====info"+info);
                    Gson gson = new Gson();
                    realNameInfo = gson.fromJson(info, RealNameInfo.class);
                    // The user's status is overwritten with the verified status. The close button
                    // and fetchUserStatus later branch on this status.
                    XYSdkPresenter.userInfo.status = realNameInfo.status;
                    if(!TextUtils.isEmpty((realNameInfo.regType))){
                        // regType "reg" marks the user as registered. Any other value leaves isreg
                        // unchanged.
                        if(TextUtils.equals("reg", realNameInfo.regType)){
                            XYSdkPresenter.userInfo.isreg = "1";
                        }
                    }
                    // These two values gate the close button's permission to log the user in.
                    StringUtils.unsmz_limit_login = realNameInfo.unsmzLimitLogin;
                    StringUtils.antiAddictionLoginType = realNameInfo.antiAddictionLoginType;
                    // Starts the status query that completes the flow. It depends on realNameInfo
                    // having been assigned just above.
                    saveRealNameAndQuery();
                    // In isAminorID mode the screen closes at once, while the status query is
                    // still pending.
                    if(StringUtils.isAminorID){
                        StringUtils.isAminorID = false;
                        XYLoginCenter.instance().deltouristsToast();
                        finish();
                    }else{
                        XYLoginCenter.instance().deltouristsToast();
                    }
                } else {
                    ToastUtils.showToast(XYRealNameActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    /**
     * Asks for confirmation before switching accounts. It uses the same select layout and theming
     * rules as the screen background.
     */
    public void showSwitchAccountDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme")).create();
        DialogUtils.setupDialog(alertDialog);
        // show() runs before setContentView because AlertDialog installs its own layout when it is
        // first shown, which would replace a content view set earlier.
        alertDialog.show();
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
            if (DeviceUtils.isLandscape(this)) {
                alertDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
            }
        }
        alertDialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        TextView contentTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_content_dialog"));
        TextView  okTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_ok_dialog"));
        TextView cancelTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_cancel_dialog"));
        RelativeLayout backgroundRelativeLayout = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","rl_dialog_back"));
        RelativeLayout contentRelativeLayout = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_lly_content_dialog"));
        String uiBimp ="";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
                if (!DeviceUtils.isLandscape(this)) {
                    uiBimp = "";

                } else {
                    uiBimp = "xyyou2_bigdialogbackground.png";

                }
            }else{
                uiBimp = "xyyou2_bigdialogbackground.png";
            }

        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this,backgroundRelativeLayout,  450,370,uiBimp);
            contentRelativeLayout.setBackground(ViewStyler.createBackground(this,contentRelativeLayout,  XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this,backgroundRelativeLayout,  XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,uiBimp);
            contentRelativeLayout.setBackground(ViewStyler.createBackground(this,contentRelativeLayout,  XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // The view with the ok id is labeled 取消 and only dismisses the dialog. The view with the
        // cancel id is labeled 确定 and performs the switch.
        okTextView.setText("取消");
        cancelTextView.setText("确定");
        ViewStyler.setTextStyle(cancelTextView,XYTheme.buttonSize, XYTheme.buttonColor);
        cancelTextView.setBackground(ViewStyler.createBackground(this,cancelTextView,  0,0, XYTheme.mainColor, XYTheme.UIRadius));
        okTextView.setBackground(ViewStyler.createStrokeBackground(this,1, XYTheme.mainColor,"", XYTheme.UIRadius));
        ViewStyler.setTextStyle(okTextView,XYTheme.buttonSize,XYTheme.mainColor);
        contentTextView.setText("确定切换其他账号？");
        // Confirming sets loginType to 1, logs out and closes this screen. It also closes any open
        // pay activity.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.loginType = 1;
                alertDialog.dismiss();
                XYLoginCenter.instance().logout(XYRealNameActivity.this);
                finish();
                if(StringUtils.isOpenisclick){
                    StringUtils.isOpenisclick = false;
                }

                if(StringUtils.payActivity != null){
                    StringUtils.payActivity.finish();
                }
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Queries the user's status after verification. The callback reads realNameInfo's popup flags,
     * so it must run after submitVerification has filled that field.
     */
    public void fetchUserStatus() {
        StringBuilder builder = new StringBuilder();
        builder.append("bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id="+StringUtils.desginId);
        builder.append("&token=" + XYSdkPresenter.userInfo.token);
        builder.append("&uid=" + XYSdkPresenter.userInfo.id);
        String url2 ="https://sdk-service.example/sdkv3/profile/getUserStatus";
        String result1 = StringUtils.AESencryption(this,builder,url2);
        Soul.<XYCommonResp<EncryptedResult>>loopGet(result1).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>(){},this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> result = response.body();
                // A failed response changes nothing, and not even init runs.
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = (EncryptedResult) result.result;
                    String info = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2AccountManagement userInfo = gson.fromJson(info, XY2AccountManagement.class);
                    // Only isbang "1" copies the real-name fields into StringUtils and routes by
                    // antiAddictionType. Any other value marks the user as not verified.
                    if(TextUtils.equals(userInfo.isbang, "1")){
                        StringUtils.realcard = userInfo.realcard;
                        StringUtils.realname = userInfo.realname;
                        StringUtils.agestatus = userInfo.agestatus;
                        // Type 2 closes the other screens with close_all 3 and then shows either
                        // the anti-addiction dialog or the welcome-and-login sequence.
                        if (StringUtils.antiAddictionType == 2) {
                            Intent closeIntent = new Intent("activity_control");
                            closeIntent.putExtra("close_all", 3);
                            XYRealNameActivity.this.sendBroadcast(closeIntent);
                            finish();
                            // The anti-addiction dialog appears when either the time-limit or the
                            // duration-limit popup flag equals 1. Otherwise the user is logged in
                            // directly.
                            if (realNameInfo.timeLimitPopup == 1 || realNameInfo.durationLimitPopup == 1) {
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType,StringUtils.antiAddictionType, realNameInfo.timeLimitPopup, realNameInfo.durationLimitPopup, realNameInfo.unsmzLimitLogin);
                            }else{
                                showWelcomeAndLogin();
                            }
                        }else if(StringUtils.antiAddictionType == 1){
                            // Type 1 shows the same dialog under the same popup condition, but
                            // never calls showWelcomeAndLogin.
                            if (realNameInfo.timeLimitPopup == 1 || realNameInfo.durationLimitPopup == 1) {
                                XYLoginCenter.instance().AntiAddictionDialog(StringUtils.gameActivity, realNameInfo.antiAddictionLoginType,StringUtils.antiAddictionType, realNameInfo.timeLimitPopup, realNameInfo.durationLimitPopup, realNameInfo.unsmzLimitLogin);
                            }
                            finish();
                        }else if(StringUtils.antiAddictionType == 3){
                            // Type 3 hands the result to PayAntiAddictionManager along with the
                            // stored pay activity.
                            finish();
                            PayAntiAddictionManager.getInstance().onRealNameVerified(realNameInfo,StringUtils.payActivity);
                        } else {
                            // With no anti-addiction type set, only status "0" reports login
                            // success, and only when not already logged in; the screen closes
                            // either way.
                            if(realNameInfo.status.equals("0")){
                                if(StringUtils.isFromManger){
                                    StringUtils.isbang = "1";
                                    StringUtils.init();
                                }else{
                                    StringUtils.init();
                                    if(StringUtils.loginCallBack != null && !StringUtils.isLogined){
                                        StringUtils.loginCallBack.success("0");
                                    }
                                }
                            }
                            finish();
                        }
                        // For a bound account, the remaining pay count and the online time info
                        // are refreshed after routing, whatever the type.
                        StringUtils.isRealName = true;
                        XYLoginCenter.instance().getSurPayNum(XYRealNameActivity.this,"");
                        XYLoginCenter.instance().getGameOnlineTimeInfo(XYRealNameActivity.this);
                    }else{
                        // The flag set by saveRealNameAndQuery is reverted when the account is not
                        // bound.
                        StringUtils.isRealName = false;
                    }
                    // The shared state is reset after every successful response, whether or not
                    // the account is bound.
                    StringUtils.init();
                }
            }
        });
    }

    /**
     * Shown only when the user's status is "2" and they try to close. It offers to keep verifying
     * or to give up the login.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme"));
        AlertDialog alertDialog = builder.create();
        DialogUtils.setupDialog(alertDialog);
        alertDialog.show();
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
            if (DeviceUtils.isLandscape(this)) {
                alertDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
            }
        }
        alertDialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout backgroundRelativeLayout = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","rl_dialog_back"));
        RelativeLayout contentRelativeLayout = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_lly_content_dialog"));
        TextView contentTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_content_dialog"));
        TextView  okTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_ok_dialog"));
        TextView cancelTextView = alertDialog.getWindow().findViewById(ResourceUtils.getResId(this,"id","xyyou_tv_cancel_dialog"));
        String uiBimp ="";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName)) {
                if (!DeviceUtils.isLandscape(this)) {
                    uiBimp = "";

                } else {
                    uiBimp = "xyyou2_bigdialogbackground.png";

                }
            }else{
                uiBimp = "xyyou2_bigdialogbackground.png";
            }

        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this,backgroundRelativeLayout,  450,370,uiBimp);
            contentRelativeLayout.setBackground(ViewStyler.createBackground(this,contentRelativeLayout,  XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this,backgroundRelativeLayout,  XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,uiBimp);
            contentRelativeLayout.setBackground(ViewStyler.createBackground(this,contentRelativeLayout,  XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        // The view with the ok id is labeled 关闭 and abandons the login. The view with the cancel
        // id is labeled 继续实名 and just returns to the form.
        okTextView.setText("关闭");
        cancelTextView.setText("继续实名");
        ViewStyler.setTextStyle(cancelTextView,XYTheme.buttonSize, XYTheme.buttonColor);
        cancelTextView.setBackground(ViewStyler.createBackground(this,cancelTextView,  0,0, XYTheme.mainColor, XYTheme.UIRadius));
        okTextView.setBackground(ViewStyler.createStrokeBackground(this,1, XYTheme.mainColor,"", XYTheme.UIRadius));
        ViewStyler.setTextStyle(okTextView,XYTheme.buttonSize,XYTheme.mainColor);
        contentTextView.setText("应相关要求，必须完成实名认证才能进入游戏");
        ViewStyler.setTextStyle(contentTextView,XYTheme.loginTipSize,XYTheme.primaryColor);

        // Dismissing alone leaves the verification screen open with its fields intact.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // This dialog is reached only after the close handler has checked that
                // loginCallBack is not null, so the call has a target.
                StringUtils.loginCallBack.fail();
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                // isHideLogin is true only while the one-click page is closed and is reset right
                // after.
                QuickLogin.getInstance().quitActivity();
                // The flag is cleared right after quitActivity returns and before the shared reset
                // and finish.
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });
    }

}
