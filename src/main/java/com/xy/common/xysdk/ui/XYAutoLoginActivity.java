/*
 * Resumes the most recently used saved session without any user input. It themes the dialog, picks
 * the newest stored SessionInfo, lets a newer token from the shared account file replace its own,
 * shows a greeting and calls the sdkAutoLogin endpoint. A successful reply is decrypted into the
 * shared XYSdkPresenter.userInfo, may pass through a verification step, and is then persisted; two
 * seconds later the login is reported and completed through XYLoginCenter. Server rejections send
 * the user to a login screen, while verification failure or an empty account store sends them to
 * the change-account screen, and the switch button cancels the pending completion before leaving.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountFileStore;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.AccountDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYAutoLoginActivity extends BaseControlActivity {

    private RelativeLayout mainLayout;
    private TextView accountText;
    private TextView tipText;
    private TextView loggingInText;
    private TextView switchAccountButton;
    private View backgroundView;


    /**
     * Delivers the delayed completion queued by saveAccountAndEnter. It reads
     * XYSdkPresenter.userInfo when the message fires, so it reports and completes whichever user a
     * login callback last stored there, always reporting before completing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().reportLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            XYLoginCenter.instance().completeLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Views are looked up by name through ResourceUtils rather than generated ids, so each lookup
     * depends on the layout set in onCreate containing these id names.
     */
    private void findViews() {
        backgroundView = findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_autologin"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xy_rl_mainui_autologin"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_account_autologin"));
        tipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_tip_autologin"));
        loggingInText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_tv_logining_autologin"));
        switchAccountButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xy_btn_switch_autologin"));
    }


    /**
     * Persists the just-authenticated user and schedules entry into the game. The session is
     * stamped with the current time, which makes it sort first in loadLastAccount on the next
     * launch, and it carries autotoken as its session id. It must run only after a login callback
     * has filled XYSdkPresenter.userInfo, because every field is read from there.
     */
    private void saveAccountAndEnter() {
        AccountDao accountDao = new AccountDao(this);
        SessionInfo sessionInfo = new SessionInfo(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, Long.valueOf(System.currentTimeMillis()),
                XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
        sessionInfo.setSessionId(XYSdkPresenter.userInfo.autotoken);
        accountDao.insert(sessionInfo);

        // The account is also written to the shared account file through the game activity
        // context. Both callbacks are empty, so the outcome of this write never changes the flow.
        AccountFileStore.saveAccount(StringUtils.gameActivity, XYSdkPresenter.userInfo.id,
                XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.type, new LoadCallback() {
                    @Override
                    public void onError(String path) {

                    }

                    @Override
                    public void onLoaded(int code, String content) {

                    }
                });

        // Completion is delayed 2000 ms so the greeting stays visible. If the switch button is
        // pressed within that window, it removes message 0 and cancels this step.
        handler.sendEmptyMessageDelayed(0, 2000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyauto_login"));
        // Views must be found before loadLastAccount styles them and possibly starts the login
        // request; listeners are bound afterwards.
        findViews();
        loadLastAccount();
        bindEvents();
    }


    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Themes the screen, then starts the auto login from the newest saved session, because the
     * network login is triggered from showAccount.
     */
    private void loadLastAccount() {
        // Background images are applied only when the asset prefix is not the default theme.
        // Themed portrait gets an empty image name and the remaining cases get the big dialog
        // image. Themed landscape ignores bg and uses its own 680x370 image.
        if (!TextUtils.equals("xy3default/", AssetLoader.assetPrefix)) {
            String bg = "";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(XYAutoLoginActivity.this)) {
                bg = "";
            } else {
                bg = "xyyou2_bigdialogbackground.png";
            }

            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYAutoLoginActivity.this)) {
                ViewStyler.setBackgroundImage(XYAutoLoginActivity.this, backgroundView, 680, 370, "xyyou3_logingametheme_bg.png");

            } else {
                ViewStyler.setBackgroundImage(XYAutoLoginActivity.this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);

            }
        }


        // In themed landscape the panel is transparent so the image set above shows through;
        // otherwise it is filled with the theme background color.
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(XYAutoLoginActivity.this)) {
            mainLayout.setBackground(ViewStyler.createBackground(XYAutoLoginActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyler.createBackground(XYAutoLoginActivity.this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        ViewStyler.setTextStyle(accountText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(switchAccountButton, XYTheme.accountSize, XYTheme.highlightColor);


        final AccountDao accountDao = new AccountDao(this);
        List<SessionInfo> list = accountDao.getAccounts();
        // With no stored sessions the user is sent to pick an account. Execution continues past
        // this block, but the size check below keeps the login steps from running.
        if (list == null || list.size() == 0) {
            startActivity(new Intent(this, XYChangeAccountActivity.class));
            finish();
        }
        LogUtils.debug("autologin === ");
        if (null != list && list.size() > 0) {
            // Sorts by time, newest first, so list.get(0) is the last used session; for example,
            // times 100 and 300 end up ordered 300, 100.
            Collections.sort(list, new Comparator<SessionInfo>() {
                @Override
                public int compare(SessionInfo o1, SessionInfo o2) {
                    if (o1.getTime() > o2.getTime()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            final SessionInfo lastSession = list.get(0);

            // Merges in the shared account file. The onError callback receives the accounts JSON
            // text, and onLoaded is the path with nothing to merge. Both end in showAccount, so
            // the login goes ahead either way.
            AccountFileStore.shareAccountJson(this, new LoadCallback() {
                @Override
                public void onError(String accountsJson) {
                    LogUtils.debug("autologin onSuccess=== ");
                    JSONArray json = null;
                    try {
                        // Expects a JSON array of objects with account, token and loginTime. A
                        // parse failure is only logged, and the stored session is then used
                        // unchanged.
                        json = new JSONArray(accountsJson);

                        if (json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);
                                String account = obj.optString("account");
                                // An entry matches when its account equals the session's user id,
                                // ignoring case. It replaces the token only if strictly newer: a
                                // stored time of 100 and a file loginTime of 200 take the file
                                // token and time 200, while equal times keep the stored token.
                                if (lastSession.getUserId().equalsIgnoreCase(account)) {
                                    if (lastSession.getTime() < obj.optLong("loginTime")) {
                                        lastSession.setCode(obj.optString("token"));
                                        lastSession.setTime(Long.valueOf(obj.optLong("loginTime")));

                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showAccount(lastSession);
                }

                @Override
                public void onLoaded(int code, String content) {
                    LogUtils.debug("autologin onFail=== ");
                    showAccount(lastSession);

                }
            });
        }
    }

    private void bindEvents() {
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Removing message 0 cancels the completion queued by saveAccountAndEnter, so a
                // login that has already succeeded is not completed after the user chooses to
                // switch.
                handler.removeMessages(0);
                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                dismissLoading();
                finish();
            }
        });

        // The tip is visible only on API 23 and later on a non-simulator device; below API 23 it
        // stays invisible regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (StringUtils.isSimulator) {
                tipText.setVisibility(View.INVISIBLE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the greeting for the session and then dispatches the login by type. Type "0" is an
     * account login, and any other type, including an empty one, goes to loginByPhone. An empty
     * type is still displayed with the raw user id rather than through StringUtils.getPhone.
     */
    private void showAccount(SessionInfo sessionInfo) {
        String text = "";
        if (!TextUtils.isEmpty(sessionInfo.getType()) && !TextUtils.equals(sessionInfo.getType(), "0")) {
            text = "亲爱的玩家 " + StringUtils.getPhone(sessionInfo.getUserId());
        } else {
            text = "亲爱的玩家 " + sessionInfo.getUserId();
        }
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        // The greeting prefix "亲爱的玩家 " is six characters long, so a span starting at 6 colors only
        // the user part. For user id abc the text has length 9, and characters 6 to 9 take
        // mainColor.
        str.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)),
                6, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountText.setText(str);

        // 最后一次登录的方法
        // 进行自动登录

        if (TextUtils.equals(sessionInfo.getType(), "0")) {
            // The session's fields map onto loginByAccount's parameters in order: user id as
            // account, mobile as id (sent as uid), code as token and user name as password.
            loginByAccount(sessionInfo.getUserId(), sessionInfo.getMobile(), sessionInfo.getCode(), sessionInfo.getUserName());
        } else {
            loginByPhone(sessionInfo.getUserId(), sessionInfo.getMobile(), sessionInfo.getCode());
        }


    }

    /**
     * Calls sdkAutoLogin with the stored uid and token. Loading is dismissed before the body is
     * inspected. On success the shared user info is rebuilt with type "0"; on failure the login
     * screen opens with code 2 and the account prefilled.
     */
    private void loginByAccount(final String account, final String id, final String token, final String password) {

        showLoading();
        StringBuilder mParam = new StringBuilder();
        mParam.append("&" + "uid=" + id);
        mParam.append("&" + "token=" + token);
        mParam.append("&" + "bd_vid=" + StringUtils.bdVid);
        mParam.append("&" + "design_id=" + StringUtils.desginId);
        mParam.append("&" + "uname=" + account);
        // The query fragment and endpoint are passed to AESencryption, whose result is what
        // loopGet requests. Each parameter begins with & and its value is appended as it is.
        String content = StringUtils.AESencryption(this, mParam, "https://api.sdkhost.example/sdkv3/account/sdkAutoLogin");

        Soul.loopGet(content)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYAutoLoginActivity.this.dismissLoading();
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (response.body().isSuccess()) {

                            EncryptedResult data = resp.result;
                            // The result arrives as encrypted content plus a key. The decrypted
                            // JSON replaces XYSdkPresenter.userInfo entirely, which is why
                            // account, password, type and isreg are set again right after.
                            String jsondata = StringUtils.AESdecrypt(data.content, data.key);

                            XYSdkPresenter.userInfo = new Gson().fromJson(jsondata, XYUserInfo.class);
                            XYSdkPresenter.userInfo.account = account;
                            XYSdkPresenter.userInfo.password = password;
                            XYSdkPresenter.userInfo.type = "0";
                            XYSdkPresenter.userInfo.isreg = "0";

                            // A status other than "0" calls for a further step. showCode receives
                            // the numeric status and verifyId; success saves and enters the game,
                            // and failure sends the user to switch accounts.
                            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                XYAutoLoginActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void fail() {
                                        XYAutoLoginActivity.this.startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                        XYAutoLoginActivity.this.finish();
                                    }

                                    @Override
                                    public void success(String verifyId) {
                                        saveAccountAndEnter();
                                    }
                                });
                            } else {
                                saveAccountAndEnter();
                            }


                        } else {
                            // On a server rejection, its message is shown and the login screen
                            // opens with code 2, isset true and the account under showAccout, then
                            // this screen closes.
                            ToastUtils.showToast(XYAutoLoginActivity.this, response.body().msg, 2);
                            XYAutoLoginActivity.this.startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).
                                    putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", account));
                            XYAutoLoginActivity.this.finish();
                        }
                    }
                });
    }


    /**
     * Phone counterpart of loginByAccount, with the same request and reply handling. It differs in
     * recording the number through StringUtils.addMobile, setting type "1", and on failure opening
     * the login screen with code 1 and showPhone.
     */
    private void loginByPhone(final String phone, String uid, String token) {

        // An empty phone or token returns before any loading or request, which leaves the greeting
        // on screen with no login in progress.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }

        showLoading();
        StringBuilder mParam = new StringBuilder();
        mParam.append("&" + "uid=" + uid);
        mParam.append("&" + "token=" + token);
        mParam.append("&" + "bd_vid=" + StringUtils.bdVid);
        mParam.append("&" + "design_id=" + StringUtils.desginId);
        mParam.append("&" + "uname=" + phone);
        String content = StringUtils.AESencryption(this, mParam, "https://api.sdkhost.example/sdkv3/account/sdkAutoLogin");

        Soul.loopGet(content)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYAutoLoginActivity.this.dismissLoading();
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (response.body().isSuccess()) {

                            EncryptedResult data = resp.result;
                            String jsondata = StringUtils.AESdecrypt(data.content, data.key);

                            XYSdkPresenter.userInfo = new Gson().fromJson(jsondata, XYUserInfo.class);
                            XYSdkPresenter.userInfo.account = phone;
                            StringUtils.addMobile(XYAutoLoginActivity.this, XYSdkPresenter.userInfo.account);
                            XYSdkPresenter.userInfo.type = "1";
                            XYSdkPresenter.userInfo.isreg = "0";

                            if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                XYAutoLoginActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                    @Override
                                    public void fail() {
                                        XYAutoLoginActivity.this.startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                        XYAutoLoginActivity.this.finish();
                                    }

                                    @Override
                                    public void success(String verifyId) {
                                        saveAccountAndEnter();
                                    }
                                });
                            } else {
                                saveAccountAndEnter();
                            }


                        } else {
                            ToastUtils.showToast(XYAutoLoginActivity.this, response.body().msg, 2);
                            XYAutoLoginActivity.this.startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).
                                    putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", phone));
                            XYAutoLoginActivity.this.finish();
                        }
                    }
                });

    }


}
