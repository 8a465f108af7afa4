/*
 * Drives one-click phone-number login through the QuickLogin library. init registers the app id,
 * and preLogin prefetches the number, recording in StringUtils.isOneClickLogin whether one-click
 * login is available. login styles and opens the auth page with an OneClickTokenListener. When a
 * token arrives, requestImei and sendIMEI run an IMEI and activation step, and then
 * fetchAuthUserInfo trades the token for the user's info. From there it completes login, asks for
 * a verification code, or calls backToLogin, which prefetches again and opens a manual login
 * screen. Shared state lives in static fields of XYSdkPresenter and StringUtils.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.LoginGuard;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.ConfirmDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * Single shared instance from getInstance; its only instance state is the initialized flag.
 */
public class OneClickLoginManager {
    private static OneClickLoginManager sInstance;
    /**
     * Set only by init after a successful QuickLogin init.
     */
    private boolean initialized = false;

    private OneClickLoginManager() {
    }

    /**
     * Builds the auth-page look by setting default colors and drawable names first, then letting
     * each asset-prefix check below overwrite them in order, so when several prefixes match, the
     * last matching block wins for the values it sets. Color strings go through Color.parseColor,
     * and drawables are passed by resource name.
     */
    private UnifyUiConfig buildUiConfig(Context context) {
        String dateText = "#848484";
        String loginText = "#ffffff";
        String protocolText = "#FF5D13";
        String bg = "login_yd_bg_white";
        String login = "login_yd_auth_bt";
        String title = "#333333";
        String unCheck = "xyyou2_pay_uncheck_default";
        String navIconDrawableRes = "xyyou2_gray_back";
        String  defaultCheck = "xyyou2_pay_checked_default";


        // Example: a prefix containing "sgccbgame" turns the slogan and privacy text white and the
        // button text #0b0505, makes the title and protocol links #EAB251, and swaps the back
        // icon, check images, button and background.
        if (AssetLoader.assetPrefix.contains("sgccbgame")) {
            dateText = "#FFFFFF";
            loginText = "#0b0505";
            defaultCheck = "xyyou2_pay_checked_sgccb";
            login = "login_yd_auth_bt_sgccb";
            bg = "login_yd_bg_sgccb";

            title = "#EAB251";
            protocolText = "#EAB251";


            unCheck = "xyyou2_pay_unchecked_sgccb";

            navIconDrawableRes = "xyyou2_gray_back_sgccb";

        }
        // This block and the next set the same colors, button, back icon and checked image as the
        // block above; they differ from it only in the background and unchecked image names.
        if (AssetLoader.assetPrefix.contains("qiji4game")) {
            bg = "xyyou2_bigdialogbackground_qiji4game";
            unCheck = "xyyou2_pay_unchecked_qiji4";
            defaultCheck = "xyyou2_pay_checked_sgccb";
            navIconDrawableRes = "xyyou2_gray_back_sgccb";


            dateText = "#FFFFFF";
            loginText = "#0b0505";
            login = "login_yd_auth_bt_sgccb";

            title = "#EAB251";
            protocolText = "#EAB251";

        }
        if (AssetLoader.assetPrefix.contains("qijichunjiegame")) {
            bg = "xyyou2_bigdialogbackground_qijichunjiegame";
            defaultCheck = "xyyou2_pay_checked_sgccb";
            unCheck = "xyyou2_pay_unchecked_qiji4";
            navIconDrawableRes = "xyyou2_gray_back_sgccb";


            dateText = "#FFFFFF";
            loginText = "#0b0505";
            login = "login_yd_auth_bt_sgccb";

            title = "#EAB251";
            protocolText = "#EAB251";

        }
        // The dialog size comes from XYTheme and is passed to setDialogMode below, so the auth
        // page opens in dialog mode at these dimensions.
        int width = XYTheme.UIWidth;
        int height = XYTheme.UIHeight;
        UnifyUiConfig.Builder builder = new UnifyUiConfig.Builder();

        // The privacy checkbox starts unchecked through setPrivacyState(false), so the listener at
        // the end handles a login tap made before the user agrees; the two protocol links are read
        // from XYSdkPresenter settings for this context.
        builder
                .setStatusBarColor(Color.parseColor("#ffffff"))
                .setStatusBarDarkColor(true)
                .setNavigationHeight(48)
                .setNavigationTitle("免密登录")
                .setNavTitleSize(XYTheme.loginTipSize)
                .setNavigationTitleColor(Color.parseColor(title))
                .setNavigationIcon(navIconDrawableRes)
                .setNavigationIconGravity(Gravity.END)
                .setNavTitleBold(true)
                .setHideLogo(true)

                .setMaskNumberColor(Color.parseColor(title))
                .setMaskNumberSize(25)
                .setMaskNumberTypeface(Typeface.SERIF)
                .setMaskNumberTopYOffset(40)

                .setSloganSize(13)
                .setSloganColor(Color.parseColor(dateText))
                .setSloganTopYOffset(90)

                .setLoginBtnText("本机号码一键登录")
                .setLoginBtnTextColor(Color.parseColor(loginText))
                .setLoginBtnBackgroundRes(login)
                .setLoginBtnWidth(240)
                .setLoginBtnHeight(45)
                .setLoginBtnTextSize(XYTheme.buttonSize)
                .setLoginBtnTopYOffset(130)


                .setPrivacyTextStart("我已阅读并同意")
                .setProtocolText("用户协议")
                .setProtocolLink(XYSdkPresenter.getSettings(context).agreementUrl)
                .setProtocol2Text("隐私协议")
                .setProtocol2Link(XYSdkPresenter.getSettings(context).privacyUrl)
                .setPrivacyTextEnd("")
                .setPrivacyTextColor(Color.parseColor(dateText))
                .setPrivacyProtocolColor(Color.parseColor(protocolText))
                .setPrivacySize(13)
                .setPrivacyBottomYOffset(24)
                .setPrivacyMarginLeft(40)
                .setPrivacyMarginRight(40)
                .setPrivacyTextMarginLeft(8)
                .setPrivacyTextGravityCenter(true)
                .setPrivacyTextLayoutGravity(Gravity.CENTER)
                .setPrivacyCheckBoxWidth(20)
                .setPrivacyCheckBoxHeight(20)
                .setHidePrivacySmh(true)
                .setPrivacyState(false)
                .setCheckedImageName(defaultCheck)
                .setUnCheckedImageName(unCheck)
                .setProtocolPageNavTitle("移动服务及隐私协议", "联通服务及隐私协议", "电信服务及隐私协议")
                .setProtocolPageNavColor(Color.parseColor("#FFFFFF"))

                .setDialogMode(true, width, height, 0, 0, false)
                .setProtocolDialogMode(false)
                .setBackgroundImage(bg)
                .setProtocolBackgroundImage(bg)
                .setActivityTranslateAnimation("yd_dialog_fade_in", "yd_dialog_fade_out")
                .setBackPressedAvailable(false)
                .setPrivacyDialogAuto(true)
                .setLoginListener(new LoginListener() {
                    // Handles a login tap while privacy is not accepted. When the button sits
                    // inside an Activity, it shows a confirm dialog and returns true; otherwise it
                    // falls back to the superclass behavior.
                    @Override
                    public boolean onDisagreePrivacy(TextView privacyView, final Button btnLogin) {
                        if (btnLogin != null && btnLogin.getContext() instanceof Activity) {
                            ConfirmDialog dialog = new ConfirmDialog.Builder(btnLogin.getContext(),
                                    "请问您是否已阅读并同意用户协议及隐私协议内容？",
                                    "取消",
                                    "确定")
                                    .setStyle(1)
                                    .build();

                            dialog.setAgreeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // This button marks privacy as accepted in QuickLogin and taps login
                            // again so the login carries on; the other button only dismisses the
                            // dialog.
                            dialog.setDisagreeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The state is set before performClick; clicking first would
                                    // hit the unaccepted state again and repeat this dialog.
                                    QuickLogin.getInstance().setPrivacyState(true);
                                    btnLogin.performClick();
                                }
                            });
                            dialog.show();

                            return true;
                        }

                        return super.onDisagreePrivacy(privacyView, btnLogin);
                    }
                });
        return builder.build(context);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static OneClickLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneClickLoginManager();
        }
        return sInstance;
    }

    /**
     * Initializes QuickLogin only when XYSdkPresenter.config exists and holds a YD app id. With no
     * config or no app id, it returns with initialized still false, so a later call tries again;
     * exceptions are printed and swallowed.
     */
    public void init(Context context) {
        try {
            // A call made after a successful init returns without initializing again.
            if (initialized) {
                return;
            }
            if (XYSdkPresenter.config == null)
                return;
            if (XYSdkPresenter.config.isYDAppid()) {
                QuickLogin.getInstance().init(context, XYSdkPresenter.config.ydappid);
                QuickLogin.getInstance().setDebugMode(true);
                Log.e("ydsdk", "init");
                // Reached only after both QuickLogin calls return normally; if init throws, the
                // catch leaves the flag false.
                initialized = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each return path and both prefetch callbacks call releaseInitLatch, so whoever waits on
     * XYLoginCenter's latch is released whatever the outcome. The context must be an Activity
     * because of the cast in the network check.
     */
    public void preLogin(Context context) {
        Log.e("ydsdk", "preLogin start ");
        if (!StringUtils.isNetworkConnected((Activity) context)) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }
        // A missing config releases the latch but leaves isOneClickLogin unchanged, unlike the
        // checks before and after it, which set it to false.
        if(XYSdkPresenter.config==null ){
            releaseInitLatch();
            return;
        }
        if (!XYSdkPresenter.config.isYDAppid()) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }
        // Neither the prefetch token nor the number is kept; only the availability flag and the
        // latch release result from this call.
        QuickLogin.getInstance().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String token, String msg) {
                StringUtils.isOneClickLogin = false;
                Log.e("ydsdk", "预取号失败 token:" + token + "||msg:" + msg);
                releaseInitLatch();
            }

            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                StringUtils.isOneClickLogin = true;
                Log.e("ydsdk", "预取号成功 ");
                releaseInitLatch();
            }
        });
    }

    /**
     * The listener carries this manager and the activity, so its callbacks can reach backToLogin
     * and, through AuthCallback, fetchAuthUserInfo.
     */
    private void startOnePass(final BaseControlActivity activity) {
                QuickLogin.getInstance().onePass(new OneClickTokenListener(this, activity));
    }


    /**
     * The UI config is set before onePass so the auth page opens with this styling; it is rebuilt
     * on every call from the current asset prefix and settings.
     */
    public void login(final BaseControlActivity activity) {
        QuickLogin.getInstance().setUnifyUiConfig(buildUiConfig(activity));
        startOnePass(activity);
    }


    /**
     * Loads the saved IMEI into StringUtils.imei, then continues at once when already activated,
     * or sends one activation request otherwise. The success and error responses both continue
     * through callback.onError(null), so a failed activation does not block login. Success sets
     * isActivated, so later calls skip the request.
     */
    private void sendIMEI(final Context context, final LoadCallback callback) {
        LogUtils.debug("tj sendIMEI");
        StringUtils.imei = PreferenceUtils.getIMEI(context);
        LogUtils.debug("PreferenceUtils.getIMEI = " + StringUtils.imei);
        if (XYSdkPresenter.isActivated) {
            callback.onError(null);
            return;
        }

        // No parameters are appended; AESencryption gets an empty builder with the base URL, and
        // its result is the URL that is requested.
        StringBuilder params = new StringBuilder();
        String url = "https://www.sdk-host.example/sdkv3/sdkinit/activeSecond";
        url = StringUtils.AESencryption(context, params, url);
        Soul.loopGet(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                XYSdkPresenter.isActivated = true;
                callback.onError(null);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onError(null);
            }
        });
    }

    /**
     * Goes straight to the callback when StringUtils.imei already holds a value. Otherwise it asks
     * for READ_PHONE_STATE only when XYSdkPresenter allows it and PermissionChecker says to ask.
     * Both outcomes of that request run sendIMEI, so the result of the request does not stop the
     * login.
     */
    void requestImei(final Context context, final LoadCallback callback) {
        LogUtils.debug("StringUtils.imei = " + StringUtils.imei);
        if (!TextUtils.isEmpty(StringUtils.imei)) {
            callback.onError(null);
            return;
        }

        if (XYSdkPresenter.isRequestImeiPermission && PermissionChecker.getInstance().shouldRequest(context)) {
            PermissionRequester.getInstance().request((Activity) context, Manifest.permission.READ_PHONE_STATE, 4097, new LoadCallback() {
                @Override
                public void onLoaded(int errno, String message) {
                    sendIMEI(context, callback);
                }

                @Override
                public void onError(String message) {
                    sendIMEI(context, callback);
                }
            });
        } else {
            sendIMEI(context, callback);
        }
    }

    /**
     * Counts the init latch down once per call; any exception is printed and swallowed, so callers
     * such as preLogin's listeners never see it.
     */
    public void releaseInitLatch() {
        try {
            XYLoginCenter.instance().initCountDownLatch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the QuickLogin token and auth code for the user's info. The token and code are
     * appended as ydtoken and ydauthCode, then encrypted into the URL. The response result carries
     * encrypted data plus a key, which AESdecrypt turns into XYUserInfo JSON.
     */
    final void fetchAuthUserInfo(final BaseControlActivity activity, String ydToken, String ydAuthCode) {
        final StringBuilder params = new StringBuilder();
        String url = "https://www.sdk-host.example/xyapi/autoLogin/getAuthUserInfo";
        params.append("&ydtoken=" + ydToken).append("&ydauthCode=" + ydAuthCode);
        url = StringUtils.AESencryption(activity, params, url);
        Soul.loopGet(url).execute(new JsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                try {
                    XYCommonResp<EncryptedResult> resp = response.body();
                    if (response.body().isSuccess()) {
                        String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                        LogUtils.info("loginHttp: " + json);
                        Gson gson = new Gson();
                        XYUserInfo userInfo = gson.fromJson(json, XYUserInfo.class);
                        // The parsed user becomes the global XYSdkPresenter.userInfo, with account
                        // set to the mobile number and type "1"; the mobile is also saved through
                        // StringUtils.addMobile.
                        XYSdkPresenter.userInfo = userInfo;
                        XYSdkPresenter.userInfo.account = userInfo.mobile;
                        StringUtils.addMobile(activity, userInfo.mobile);
                        XYSdkPresenter.userInfo.type = "1";
                        // When LoginGuard blocks the account, one-click login is turned off and a
                        // new prefetch starts, and the method returns without reporting or
                        // completing the login.
                        if (LoginGuard.isBlocked(activity, true)) {
                            StringUtils.isOneClickLogin = false;
                            preLogin(activity);
                            return;
                        }
                        StringUtils.isHideLogin = true;
                        // A status other than "0" needs a verification code, and the status is
                        // parsed as an int for showCode. A null or non-numeric status throws there
                        // and lands in the catch below, which returns to login with the generic
                        // error message.
                        if (!TextUtils.equals(userInfo.status, "0")) {
                            activity.showCode(Integer.parseInt(userInfo.status), "0", 0, userInfo.verifyId, new XY2LoginCallBack() {


                                @Override
                                public void fail() {
                                    if (XYLoginCenter.callback != null) {
                                        XYLoginCenter.callback.onLoginCancel();
                                    }
                                    Intent mIntent = new Intent("activity_control");
                                    mIntent.putExtra("close_all", 2);
                                    activity.sendBroadcast(mIntent);

                                    Intent mIntentEnd = new Intent("activity_control");
                                    mIntentEnd.putExtra("close_all", 3);
                                    activity.sendBroadcast(mIntentEnd);

                                    Intent mIntentAll = new Intent("activity_control");
                                    mIntentAll.putExtra("close_all", 8);
                                    activity.sendBroadcast(mIntentAll);
                                    activity.finish();
                                }

                                @Override
                                public void success(String code) {
                                    // A registered user is reported as a registration and any
                                    // other user as a login; completeLogin runs after the report,
                                    // matching the no-code path below.
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportRegister(activity, XYSdkPresenter.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportLogin(activity, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().completeLogin(activity, XYSdkPresenter.userInfo);
                                }
                            });
                            return;
                        }
                        if (XYSdkPresenter.userInfo.isRegistered()) {
                            XYLoginCenter.instance().reportRegister(activity, XYSdkPresenter.userInfo, "register");
                        } else {
                            XYLoginCenter.instance().reportLogin(activity, XYSdkPresenter.userInfo);
                        }
                        XYLoginCenter.instance().completeLogin(activity, XYSdkPresenter.userInfo);
                    } else {
                        // An unsuccessful body clears isHideLogin and returns to the login screen
                        // with the server's msg as the toast text.
                        StringUtils.isHideLogin = false;
                        LogUtils.info("code msg:" + resp.msg);
                        backToLogin(activity, resp.msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in this handler, whether from decryption, parsing or the steps
                    // after it, clears isHideLogin and returns to login with a fixed message.
                    StringUtils.isHideLogin = false;
                    backToLogin(activity, "登陆异常");
                }
            }
        });
    }

    /**
     * Restarts the number prefetch first, which also counts down the init latch. It then opens the
     * account-switch screen when a history account exists, or the themed login screen otherwise,
     * passing msg as toastMsg and finishing the current activity.
     */
    void backToLogin(Activity activity, String msg) {
        preLogin(activity);
        LogUtils.debug("bcakLogin msg = " + msg);
        if (StringUtils.isHadHistoryAccount) {
            LogUtils.debug("进入历史账号页面");
            Intent intent = new Intent(activity, XYChangeAccountActivity.class);
            intent.putExtra("toastMsg", msg);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent loginIntent = new Intent(activity, XYLoginThemeActivity.class);
            // Reached only when isHadHistoryAccount was false at the check above.
            loginIntent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
            loginIntent.putExtra("isSearchAccount", true);
            loginIntent.putExtra("toastMsg", msg);
            activity.startActivity(loginIntent);
            activity.finish();
        }
    }
}
