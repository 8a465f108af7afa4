/*
 * Shows a saved-account picker that lets a player log back in to a remembered account with one
 * tap, or move to the full login screen instead. Creation loads accounts from the local
 * AccountDao, sorts them newest first, merges entries from the shared account store, and only then
 * fills the current-account row and the drop-down list. The lists accounts, accountNames and
 * loginTimes are kept index-aligned, and selectedIndex points into all three; the adapter, the
 * delete dialog and the login request all rely on that alignment. The action button first runs the
 * device-identifier step in requestImei, whose callback starts autoLogin for the selected account,
 * which decrypts the server reply into XYSdkPresenter.userInfo and hands it to XYLoginCenter.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountFileStore;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.AccountDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYChangeAccountActivity extends BaseControlActivity {

    private RelativeLayout rootLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout inputLayout;
    private View backgroundView;
    private ImageView logoView;
    private LinearLayout changeLayout;
    private TextView actionButton;
    private TextView tipText;
    private TextView otherLoginButton;
    private TextView currentAccountText;
    private TextView versionText;
    private ImageView arrowView;
    private ImageView phoneIconView;
    private ListView accountListView;
    private LinearLayout accountListContainer;
    /**
     * User ids of the entries in accounts, at the same indexes; the merge in applyTheme finds
     * duplicates here with contains and indexOf.
     */
    private List<String> accountNames = new ArrayList();
    private AccountAdapter accountAdapter;
    /**
     * Saved sessions shown on screen; index 0 is displayed first and selectedIndex picks the one
     * autoLogin uses. It is filled in applyTheme during onCreate, so every handler that reads it
     * runs after that.
     */
    private List<SessionInfo> accounts;
    /**
     * Local account database; an account confirmed for deletion in the delete dialog is also
     * removed here by its user id.
     */
    private AccountDao accountStore;
    /**
     * Built on the first delete request and reused afterwards, together with the dialog views
     * cached in the fields below.
     */
    private AlertDialog deleteDialog;
    /**
     * Login time of each entry in accounts at the same index, compared against the shared store's
     * loginTime during the merge.
     */
    private List<Long> loginTimes = new ArrayList();
    /**
     * Index into accounts of the account autoLogin will use; it starts at 0, the newest local
     * login after sorting, and is changed by row taps and by deletions.
     */
    private int selectedIndex = 0;
    private RelativeLayout dialogBackground;
    private RelativeLayout dialogContentLayout;
    private TextView dialogContentText;
    private TextView cancelButton;
    private View dialogView;

    @Override
    public void onBackPressed() {
        // Asks the player to confirm leaving; on confirmation the host game activity held in
        // StringUtils.gameActivity is finished, not just this screen, and cancelling leaves
        // everything as it is.
        DeviceUtils.showExitDialog(XYChangeAccountActivity.this, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                StringUtils.gameActivity.finish();
            }

            @Override
            public void onExitCancel() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourceUtils, so a renamed resource
        // fails at runtime rather than at compile time.
        setContentView(ResourceUtils.getResId(XYChangeAccountActivity.this, "layout", "activity_xychange_account"));
        initViews();
        // applyTheme must follow initViews because it styles the views found there; it also loads
        // and merges the accounts, so the account fields are set before bindClickListeners makes
        // any handler reachable.
        applyTheme();
        bindClickListeners();
        // An optional toastMsg extra lets the caller show a message when this screen opens; the
        // try/catch keeps a problem reading the intent from stopping creation.
        try {
            Intent intent = getIntent();
            intent.getBooleanExtra("isBack", false);
            String toastMsg = intent.getStringExtra("toastMsg");
            LogUtils.debug("change toastMsg = " + toastMsg);
            if (!TextUtils.isEmpty(toastMsg))
                ToastUtils.showToast(XYChangeAccountActivity.this, toastMsg, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug("XYChangeAccountActivity onCreate");
    }

    protected void onPause() {
        super.onPause();
        // The whole UI is hidden while paused and made visible again in onResume, so it is hidden
        // whenever another screen, such as the login screen started from here, is on top.
        rootLayout.setVisibility(View.GONE);
    }

    protected void onResume() {
        super.onResume();
        rootLayout.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        // A tap on the main panel only acts while the drop-down is open: it closes the list,
        // brings back the two buttons and points the arrow down again.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap outside the input area closes an open account list and restores the
                // buttons.
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });
        // Same collapse as the main panel's handler, for taps that land on the background view.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });
        // Toggles the drop-down: an open list is closed, and a closed one opens only when there is
        // more than one account. Example: with 1 account nothing happens; with 3 the list opens,
        // both buttons are hidden and the arrow points up.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accountListView.isShown()) {
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                } else if (accounts.size() > 1) {
                    accountListView.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    otherLoginButton.setVisibility(View.GONE);
                    arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_up.png"));
                }
            }
        });
        // Login goes through requestImei first; every path there that reaches this callback calls
        // onError, which is what starts autoLogin, while onLoaded is left empty.
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestImei(new LoadCallback() {
                    @Override
                    public void onError(String error) {
                        autoLogin();
                    }

                    @Override
                    public void onLoaded(int code, String msg) {

                    }
                });
            }
        });
        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the full login screen with isNeedBack true; this activity is not finished
                // and stays underneath.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true));
            }
        });
    }

    private void initViews() {
        rootLayout = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_rl_layout_changeaccount"));
        backgroundView = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_view_bg_changeAccount"));
        mainLayout = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_rl_mainui_changeAccount"));
        inputLayout = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_rl_input_changeAccount"));
        actionButton = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_btn_action_changeAccount"));
        logoView = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_iv_logo_changeAccount"));
        versionText = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_tv_version_changeAccount"));
        tipText = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_tv_tip_changeAccount"));
        phoneIconView = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_iv_phoneicon_changeAccount"));
        arrowView = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_iv_blow_changeAccount"));
        otherLoginButton = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_tv_other_changeAccount"));
        currentAccountText = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_tv_account_changeAccount"));
        changeLayout = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_ll_change_changeAccount"));
        accountListView = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_lv_account_changeAccount"));
        accountListContainer = findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_ll_accountlist_changeAccount"));
    }

    /**
     * Logs in with the session stored for the selected account: the query carries its mobile as
     * uid, its code as token, its status as is_share_token and its user id as uname, plus the
     * global bd_vid and design_id values, and is encrypted with the endpoint by
     * StringUtils.AESencryption. Type "0" marks an account-name login and any other type a phone
     * login; the two branches differ only in how userInfo is finished and where a failed reply
     * sends the player.
     */
    private void autoLogin() {
        // selectedIndex must be a valid index into accounts here; the delete handler in
        // showDeleteDialog moves it so it stays in range.
        SessionInfo accountInfo = this.accounts.get(this.selectedIndex);
        if (TextUtils.equals(accountInfo.getType(), "0")) {
            showLoading();
            Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this, new StringBuilder()
                    .append("&uid=" + accountInfo.getMobile())
                    .append("&token=" + accountInfo.getCode())
                    .append("&bd_vid=" + StringUtils.bdVid)
                    .append("&design_id=" + StringUtils.desginId)
                    .append("&is_share_token=" + accountInfo.getStatus())
                    .append("&uname=" + accountInfo.getUserId()), "https://www.game-sdk.example/sdkv3/account/sdkAutoLogin"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, XYChangeAccountActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> result) {
                            // The loading indicator shown before the request is dismissed first,
                            // before the reply is examined.
                            XYChangeAccountActivity.this.dismissLoading();
                            XYCommonResp<EncryptedResult> resultMsg = result.body();
                            if (result.body().isSuccess()) {
                                EncryptedResult temp = resultMsg.result;
                                // The reply's result holds the user info as encrypted data plus
                                // its key; the decrypted JSON becomes the static
                                // XYSdkPresenter.userInfo, which the later login steps read.
                                String userInfoJson = StringUtils.AESdecrypt(temp.data, temp.key);
                                XYSdkPresenter.userInfo = new Gson().fromJson(userInfoJson, XYUserInfo.class);
                                // account is overwritten with the stored user id and password with
                                // the stored user name, and the login is marked type "0" and isreg
                                // "0".
                                XYSdkPresenter.userInfo.account = accountInfo.getUserId();
                                XYSdkPresenter.userInfo.password = accountInfo.getUserName();
                                XYSdkPresenter.userInfo.type = "0";
                                XYSdkPresenter.userInfo.isreg = "0";
                                // A status other than "0" needs an extra verification step:
                                // showCode receives the status as an int and the verifyId, and the
                                // login is reported and completed only in its success callback,
                                // while its fail callback does nothing and the player stays here.
                                // Integer.parseInt throws when status is not numeric text.
                                if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                    showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void success(String message) {
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportRegister(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                                } else {
                                    // Status "0" needs no verification: the click event is sent,
                                    // then a register or login report is chosen by isRegistered,
                                    // and completeLogin passes userInfo on.
                                    StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportRegister(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                }
                            } else {
                                // A failed reply shows the server message and opens the login
                                // screen with code 2 and isset, passing the account name under the
                                // showAccout key; this activity stays open.
                                ToastUtils.showToast(XYChangeAccountActivity.this, result.body().msg, 2);
                                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                                        .putExtra("isNeedBack", true)
                                        .putExtra("code", 2)
                                        .putExtra("isset", true)
                                        .putExtra("showAccout", accountInfo.getUserId()));
                            }
                        }
                    });
        } else {
            // Phone login sends the same request fields as the account-name branch; only the
            // handling of a reply differs.
            showLoading();
            Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this, new StringBuilder()
                    .append("&uid=" + accountInfo.getMobile())
                    .append("&token=" + accountInfo.getCode())
                    .append("&bd_vid=" + StringUtils.bdVid)
                    .append("&design_id=" + StringUtils.desginId)
                    .append("&is_share_token=" + accountInfo.getStatus())
                    .append("&uname=" + accountInfo.getUserId()), "https://www.game-sdk.example/sdkv3/account/sdkAutoLogin"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, XYChangeAccountActivity.this) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> result) {
                            XYChangeAccountActivity.this.dismissLoading();
                            XYCommonResp<EncryptedResult> resultMsg = result.body();
                            if (result.body().isSuccess()) {
                                EncryptedResult temp = resultMsg.result;
                                String userInfoJson = StringUtils.AESdecrypt(temp.data, temp.key);
                                XYSdkPresenter.userInfo = new Gson().fromJson(userInfoJson, XYUserInfo.class);
                                XYSdkPresenter.userInfo.account = accountInfo.getUserId();
                                // Instead of copying a password, the phone branch records the user
                                // id through StringUtils.addMobile and marks the login type "1".
                                StringUtils.addMobile(XYChangeAccountActivity.this, accountInfo.getUserId());
                                XYSdkPresenter.userInfo.type = "1";
                                XYSdkPresenter.userInfo.isreg = "0";
                                if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                    showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void success(String message) {
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportRegister(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }

                                        @Override
                                        public void fail() {

                                        }
                                    });
                                } else {
                                    StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportRegister(XYChangeAccountActivity.this, XYSdkPresenter.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                }
                            } else {
                                // A failed phone login opens the login screen with code 1 and the
                                // user id under showPhone, rather than code 2 and showAccout.
                                ToastUtils.showToast(XYChangeAccountActivity.this, result.body().msg, 2);
                                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class)
                                        .putExtra("isNeedBack", true)
                                        .putExtra("code", 1)
                                        .putExtra("isset", true)
                                        .putExtra("showPhone", accountInfo.getUserId()));

                            }
                        }
                    });
        }
    }

    /**
     * Fills the current-account row from the first entry of accounts, which the sort in applyTheme
     * makes the newest local login whenever a local account exists. With no accounts at all the
     * screen is replaced by the login screen with isNeedBack false, and the return stops the code
     * below, which reads index 0 and would fail on an empty list.
     */
    private void refreshAccountView() {
        if (accounts.size() == 0) {
            startActivity(new Intent(this, XYLoginThemeActivity.class).putExtra("isNeedBack", false));
            finish();
            return;
        }
        // The arrow and a fresh adapter are set up only with two or more accounts; with one, the
        // drop-down stays closed, matching the size check in the input-row handler.
        if (accounts.size() > 1) {
            arrowView.setVisibility(View.VISIBLE);
            this.accountAdapter = new AccountAdapter();
            accountListView.setAdapter(accountAdapter);
        } else
            arrowView.setVisibility(View.GONE);
        // Type "0" shows the user id as it is with the account icon; other types show it through
        // StringUtils.getPhone with the phone icon. The rows and the delete handler use the same
        // rule.
        if (TextUtils.equals(accounts.get(0).getType(), "0")) {
            currentAccountText.setText(accounts.get(0).getUserId());
            phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_changeaccount_account.png"));
        } else {
            currentAccountText.setText(StringUtils.getPhone(accounts.get(0).getUserId()));
            phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_changeaccount_phone.png"));
        }
    }

    /**
     * Calls the callback's onError first, so the login carries on without waiting for the
     * activation request below. Once XYSdkPresenter.isActivated is true it stops there; otherwise
     * it loads the stored IMEI into StringUtils.imei and sends an activation request with an empty
     * query, and a successful reply sets isActivated so later calls skip the request.
     */
    private void sendImei(final LoadCallback callback) {
        callback.onError(null);
        LogUtils.debug("XYChangeAccountActivity sendIMEI");
        if (XYSdkPresenter.isActivated) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        StringUtils.imei = PreferenceUtils.getIMEI(this);
        LogUtils.debug("PreferenceUtils.getIMEI = " + StringUtils.imei);
        Soul.loopGet(StringUtils.AESencryption(XYChangeAccountActivity.this, sb
                , "https://www.game-sdk.example/sdkv3/sdkinit/activeSecond")).execute(new StringCallback() {
            public void onSuccess(Response<String> response) {
                XYSdkPresenter.isActivated = true;
            }
        });
    }

    /**
     * Starts the login flow: when StringUtils.imei already holds a value the callback's onError is
     * called at once. Otherwise, if permission requests are enabled and PermissionChecker reports
     * one is needed, READ_PHONE_STATE is requested and sendImei runs whether it is granted or
     * refused; in the remaining cases sendImei runs directly.
     */
    private void requestImei(LoadCallback callback) {
        LogUtils.debug("StringUtils.imei = " + StringUtils.imei);
        if (TextUtils.isEmpty(StringUtils.imei)) {
            if (XYSdkPresenter.isRequestImeiPermission) {
                if (PermissionChecker.getInstance().shouldRequest(this)) {
                    PermissionRequester.getInstance().request(this, "android.permission.READ_PHONE_STATE", 4097, new LoadCallback() {
                        @Override
                        public void onError(String error) {
                            sendImei(callback);
                        }

                        @Override
                        public void onLoaded(int code, String msg) {
                            sendImei(callback);
                        }
                    });
                } else {
                    sendImei(callback);
                }
            } else {
                sendImei(callback);
            }
        } else {
            callback.onError(null);
        }
    }

    /**
     * Styles the screen from XYTheme and the active asset set, then loads and merges the accounts,
     * so it also leads to the first refreshAccountView. The background view is only restyled when
     * the asset prefix differs from "xy3default/".
     */
    private void applyTheme() {
        String name;
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            // With the theme name in the prefix, portrait passes an empty image name at the
            // XYTheme size and landscape uses the fixed 680 by 370 game-theme image; without the
            // theme name the big dialog image is used at the XYTheme size.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                name = "";
            } else {
                name = "xyyou2_bigdialogbackground.png";
            }
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 680, 370, "xyyou3_logingametheme_bg.png");
            } else {
                ViewStyler.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, name);
            }
        }
        accountListContainer.setBackground(ViewStyler.createStrokeBackground(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtils.dp2px(this, 1.0f)));
        // In themed landscape the main panel gets a transparent fill; otherwise it takes
        // XYTheme.backgroundColor, both with XYTheme.UIRadius corners.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        inputLayout.setBackground(ViewStyler.createStrokeBackground(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtils.dp2px(this, 1.0f)));
        // The action button uses the clickbutton image when that asset can be decoded, and
        // otherwise a rounded fill in XYTheme.mainColor.
        if (AssetLoader.decodeAssetBitmap(this, "xyyou2_clickbutton.png") != null) {
            ViewStyler.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(ViewStyler.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        // getSettings is checked for null before use; the logo is replaced only when settings
        // exist and logoIconSet is non-empty, and Glide loads it asynchronously.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).logoIconSet)) {
            Glide.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(logoView);
        }
        versionText.setText(AppVersionUtils.getAppName(this) + "\n" + "v15.05");
        ViewStyler.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(otherLoginButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyler.setTextStyle(currentAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_changeaccount_down.png"));
        // Accounts are read only after the views are styled; the stored list is sorted in place
        // and then copied into the two helper lists.
        this.accountStore = new AccountDao(this);
        this.accounts = accountStore.getAccounts();
        try {
            // Sorts newest first by getTime: the comparator returns -1 when the left time is
            // larger, so times 100, 300 and 200 end up as 300, 200 and 100. The helper lists are
            // filled after the sort so their indexes match accounts.
            Collections.sort(accounts, new Comparator<SessionInfo>() {
                public int compare(SessionInfo lhs, SessionInfo rhs) {
                    return lhs.getTime() > rhs.getTime() ? -1 : 1;
                }
            });
            if (this.accounts.size() > 0) {
                for (SessionInfo sessionInfo : this.accounts) {
                    this.accountNames.add(sessionInfo.getUserId());
                    this.loginTimes.add(sessionInfo.getTime());
                }
            }
        } catch (Exception e) {
            // An exception while sorting or copying is only printed; the method still goes on to
            // the merge below.
            e.printStackTrace();
        }

        // Merge the accounts from the shared store into the local list, taking the newer token for duplicates
        AccountFileStore.shareAccountJson(XYChangeAccountActivity.this, new LoadCallback() {
            // The shared store's JSON array arrives through onError and is merged here; both
            // callbacks end in refreshAccountView, so the account row is filled whichever one
            // runs.
            @Override
            public void onError(String accountsJson) {
                try {
                    JSONArray array = new JSONArray(accountsJson);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            String account = temp.optString("account");
                            if (accountNames.contains(account)) {
                                LogUtils.debug("账号重复 跳过   = " + account);
                                // A known account's index in accountNames is also its index in
                                // accounts, since the lists are aligned. Example: local loginTime
                                // 1000 and shared 2000 replace that entry's token and time; a
                                // shared time of 500 leaves the local entry unchanged.
                                int index = accountNames.indexOf(account);
                                if (loginTimes.get(index) < temp.optLong("loginTime")) {
                                    accounts.get(index).setCode(temp.optString("token"));
                                    accounts.get(index).setTime(temp.optLong("loginTime"));
                                }
                            } else {
                                LogUtils.debug("账号 不重复 加入   = " + account);
                                // An unknown account is appended with an empty user name, status
                                // "1", which autoLogin sends as is_share_token, and enabled "1",
                                // and is added to both helper lists to keep the indexes aligned.
                                // Appended entries follow the sorted local ones and are not sorted
                                // again.
                                SessionInfo sessionInfo = new SessionInfo();
                                sessionInfo.setUserId(account);
                                sessionInfo.setUserName("");
                                sessionInfo.setTime(temp.optLong("loginTime"));
                                sessionInfo.setMobile(temp.optString("uid"));
                                sessionInfo.setCode(temp.optString("token"));
                                sessionInfo.setType(temp.optString("type"));
                                sessionInfo.setStatus("1");
                                sessionInfo.setEnabled("1");
                                accounts.add(sessionInfo);
                                accountNames.add(sessionInfo.getUserId());
                                loginTimes.add(sessionInfo.getTime());
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON stops the merge at the failing entry; entries merged before
                    // it remain, and refreshAccountView still runs.
                    e.printStackTrace();
                }
                refreshAccountView();
            }

            @Override
            public void onLoaded(int code, String msg) {
                refreshAccountView();
            }
        });
    }

    /**
     * Asks before removing one account; account is the user id and index its position in accounts,
     * both passed by the adapter row that was tapped.
     */
    private void showDeleteDialog(final String account, final int index) {
        // The dialog and its views are built only once and kept in fields; later calls just reset
        // the message text and the delete listener.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(XYChangeAccountActivity.this,
                    ResourceUtils.getResId(XYChangeAccountActivity.this, "style", "XYyouTranslucentDialogTheme")).create();
            DialogUtils.setupDialog(deleteDialog);
            dialogView = LayoutInflater.from(this).inflate(
                    ResourceUtils.getResId(XYChangeAccountActivity.this, "layout", "xyyou_dialog_select"), null);
            dialogContentText = dialogView.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xyyou_tv_content_dialog"));
            TextView okButton = dialogView.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xyyou_tv_ok_dialog"));
            cancelButton = dialogView.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyler.setTextStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);
            dialogBackground = dialogView.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "rl_dialog_back"));
            dialogContentLayout = dialogView.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xyyou_lly_content_dialog"));
            // okButton is labelled as the cancel choice and only dismisses the dialog, while
            // cancelButton is labelled as the confirm-delete choice and carries the delete action
            // bound below.
            okButton.setText("取消");
            cancelButton.setText("确认删除");
            ViewStyler.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
            cancelButton.setBackground(ViewStyler.createBackground(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            okButton.setBackground(ViewStyler.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyler.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
        }
        // The account in the message follows the same display rule as the account row: type "0" as
        // it is, others through StringUtils.getPhone.
        if (TextUtils.equals(accounts.get(index).getType(), "0")) {
            dialogContentText.setText("确定从列表中删除【" + account + "】账号及密码？");
        } else {
            dialogContentText.setText("确定从列表中删除【" + StringUtils.getPhone(account) + "】账号及密码？");
        }
        // Colours the bracketed account, brackets included, in XYTheme.mainColor: the span starts
        // at the index of 【 and ends one past 】. Example: with 【 at 7 and 】 at 14, characters 7 to
        // 14 are coloured.
        SpannableStringBuilder style = new SpannableStringBuilder(dialogContentText.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)),
                dialogContentText.getText().toString().indexOf("【"),
                dialogContentText.getText().toString().indexOf("】") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogContentText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContentText.setText(style);
        // The listener is replaced on every call because it captures this call's account and
        // index.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteDialog.dismiss();
                // Removes the same index from all three lists to keep them aligned, then deletes
                // the user id from the local store and from the shared account file.
                accounts.remove(index);
                accountNames.remove(index);
                loginTimes.remove(index);
                accountStore.delete(account);
                AccountFileStore.deleteDuplicateAccount(XYChangeAccountActivity.this, account);
                // Once the last account is gone the login screen opens and this activity finishes.
                if (accounts == null || accounts.size() == 0) {
                    startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                    finish();
                } else {
                    accountAdapter.notifyDataSetChanged();
                    // Keeps selectedIndex pointing at the same account: deleting the selected one
                    // resets it to 0 and shows the first account, and deleting one before it
                    // shifts it down. Example: selected 3 and delete 1 gives 2; delete 4 and it
                    // stays 3.
                    if (index == selectedIndex) {
                        selectedIndex = 0;
                        if (TextUtils.equals(accounts.get(0).getType(), "0")) {
                            currentAccountText.setText(accounts.get(0).getUserId());
                            phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                        } else {
                            currentAccountText.setText(StringUtils.getPhone(accounts.get(0).getUserId()));
                            phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                        }
                    } else if (selectedIndex > index)
                        selectedIndex -= 1;
                    // The arrow is hidden once only one account remains, matching
                    // refreshAccountView.
                    if (accounts.size() == 1)
                        arrowView.setVisibility(View.GONE);
                    else
                        arrowView.setVisibility(View.VISIBLE);
                }
            }
        });
        // show() makes AlertDialog install its own layout, so the custom dialogView is set after
        // it; set before, that default layout would replace it.
        deleteDialog.show();
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            deleteDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        deleteDialog.setContentView(dialogView);
        String backgroundBitmap;
        // The background choice mirrors applyTheme: themed landscape uses a fixed 450 by 370 size
        // with a transparent content panel, themed portrait an empty image name, and every other
        // case the big dialog image at the XYTheme size.
        if (!AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) || DeviceUtils.isLandscape(this)) {
            backgroundBitmap = "xyyou2_bigdialogbackground.png";
        } else {
            backgroundBitmap = "";
        }
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, dialogBackground, 450, 370, backgroundBitmap);

            dialogContentLayout.setBackground(ViewStyler.createBackground(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, dialogBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundBitmap);
            dialogContentLayout.setBackground(ViewStyler.createBackground(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
    }

    /**
     * Lists at most the first five accounts; each row is bound straight from accounts by position,
     * and recycled rows keep their views in an AccountViewHolder stored as the view tag.
     */
    class AccountAdapter extends BaseAdapter {
        AccountAdapter() {
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public int getCount() {
            // Example: with 7 accounts only 5 rows exist; the other two stay in accounts but
            // cannot be picked from this list.
            return accounts.size() <= 5 ? accounts.size() : 5;
        }

        public View getView(int position, View view, ViewGroup parent) {
            AccountViewHolder holder;
            if (view == null) {
                holder = new AccountViewHolder();
                view = LayoutInflater.from(XYChangeAccountActivity.this).inflate(ResourceUtils.getResId(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"), null);
                holder.titleText = (TextView) view.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_tv_account_itemaccount"));
                ViewStyler.setTextStyle(holder.titleText, XYTheme.buttonSize, XYTheme.secondaryColor);
                holder.iconView = view.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_iv_icon_itemaccount"));
                holder.deleteView = (ImageView) view.findViewById(ResourceUtils.getResId(XYChangeAccountActivity.this, "id", "xy_iv_del_itemaccount"));
                holder.deleteView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));
                view.setTag(holder);
            } else {
                holder = (AccountViewHolder) view.getTag();
            }
            // Listeners are set again on every bind because a recycled view may last have shown
            // another position.
            final SessionInfo info = accounts.get(position);
            // Tapping a row closes the list, shows the chosen account in the current row and makes
            // it the one autoLogin uses through selectedIndex.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    arrowView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                    if (TextUtils.equals(accounts.get(position).getType(), "0")) {
                        currentAccountText.setText(info.getUserId());
                        phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                    } else {
                        currentAccountText.setText(StringUtils.getPhone(info.getUserId()));
                        phoneIconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                    }
                    selectedIndex = position;
                }
            });
            // The delete icon passes the row's user id and position; position equals the index in
            // accounts because rows map one to one from index 0.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    showDeleteDialog(info.getUserId(), position);
                }
            });
            if (TextUtils.equals(info.getType(), "0")) {
                holder.titleText.setText(info.getUserId());
                holder.iconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account_gray.png"));
            } else {
                holder.titleText.setText(StringUtils.getPhone(info.getUserId()));
                holder.iconView.setImageBitmap(AssetLoader.loadAssetBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone_gray.png"));
            }
            return view;
        }
    }

    /**
     * Caches a row's title, icon and delete views so getView does not search for them again when
     * the row is reused.
     */
    class AccountViewHolder {
        TextView titleText;
        ImageView iconView;
        ImageView deleteView;

        AccountViewHolder() {
        }
    }
}
