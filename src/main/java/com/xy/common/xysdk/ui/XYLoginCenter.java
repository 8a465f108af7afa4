/*
 * Singleton that drives the login flow and the state tied to a signed-in session. startLogin picks
 * the first screen. Login screens call completeLogin, which saves the account, may pause for the
 * privacy update (getVipService resumes it), loads account status, and then either sends the user
 * to real-name entry or calls finishLogin. loginMultiple records the session, shows the floating
 * ball and starts the allowance, play-time or trial timers; logout undoes this, and onDestroy
 * stops timers tied to the game activity. Much of this state lives in static StringUtils fields
 * that other screens read, and every call goes through request, which encrypts parameters and
 * decrypts results.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AppDownloader;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.CaptchaManager;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountFileStore;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToutiaoTracker;
import com.xy.common.xysdk.widget.AccountDao;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 登录中心：打开登录界面、完成登录（保存账号、关闭登录界面、回调游戏、实名与协议提示、悬浮球）、
 * 登录与角色上报、用户中心各入口、防沉迷提示。请求统一发往 HOST，参数见各方法。
 */
public class XYLoginCenter {
    /**
     * Every request path is appended to this base.
     */
    private static final String HOST = "https://www.gamesdk.example";
    /**
     * Package names probed by detectOffendingPlugins; each one that is installed is included in
     * the report.
     */
    private static final String[] PLUGINS = {"de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate"};
    private static XYLoginCenter instance;
    /** 游戏的登录回调（LoginDispatcher 写入；startLogin 传 null 时沿用）。 */
    public static XYLoginCallback callback;
    /** 当前已登录用户，未登录或已登出为 null。 */
    private static XYUserInfo user;

    /** 设置项与一键登录预取号完成前，登录在此等待（OneClickLoginManager.releaseInitLatch 放行）。 */
    public CountDownLatch initCountDownLatch = new CountDownLatch(1);
    /** 三个登录表单共用的协议勾选状态 */
    public boolean isCheckAgree;
    /** 登录完成后为 false，登出后恢复 */
    public boolean isLoginAllowed = true;
    /** 登录界面已打开，避免重复打开 */
    public boolean isOpening;
    public boolean isStartLoging;
    /** 主题已加载 */
    public boolean isXYTheme;

    /**
     * Bound to the main looper, so the delayed trial prompt and the play-time limit run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 协议更新确认期间暂存的登录界面与用户，同意后 getVipService 继续 */
    private Activity pendingActivity;
    /**
     * Non-null while a login is waiting for consent to the privacy update.
     */
    private XYUserInfo pendingUser;
    /**
     * The countdown bar currently attached; stopTourists removes it and cancels touristsTimer.
     */
    private TextView touristsView;
    private CountDownTimer touristsTimer;
    /** 试玩结束时刻（毫秒），0 表示未开始 */
    private long touristsEnd;
    /**
     * Pending play-time-limit task; removed on logout, on destroy and before each new play-time
     * reply.
     */
    private Runnable onlineLimit;
    /**
     * Last uid:plugins key that was reported, so an unchanged result is not sent again on each
     * check.
     */
    private String reportedPlugins;
    /**
     * Promo window types already shown in this process; Set.add returning false blocks repeats.
     */
    private final Set<String> shownWindows = new HashSet<>();

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    public static XYUserInfo getUser() {
        return user;
    }

    public XYUserInfo getCurrentUser() {
        return getUser();
    }

    /** 每次游戏界面初始化时调用：记下本机是否有保存的账号。 */
    public void init(Context context) {
        List<SessionInfo> saved = new AccountDao(context).getAccounts();
        // A null list from the DAO counts as no saved accounts.
        StringUtils.isHadHistoryAccount = saved != null && !saved.isEmpty();
    }

    /**
     * 打开第一个登录界面：改密后重登为账号登录并填好账号；有保存的账号时，设置项 yd_autologin 开启自动登录
     * （非空且不为 "0"、"4"，"4" 为一键登录）且不是切换账号进来的，打开自动登录，否则打开账号列表；
     * 没有保存的账号时打开登录页（它会再查共享账号文件）。设置项 agreementSet 为 "2" 且未同意用户协议时先打开用户协议。
     */
    public void startLogin(Activity activity, XYLoginCallback loginCallback) {
        // A null callback keeps the previous one, which lets logout and tyOrJy reopen login
        // without the game passing it again.
        if (loginCallback != null) {
            callback = loginCallback;
        }
        // Already logged in: the current user is returned to the game instead of opening a screen
        // again.
        if (user != null && !isLoginAllowed) {
            if (callback != null) {
                callback.onLoginSuccess(user);
            }
            return;
        }
        // Prevents a second login screen while one is open; completeLogin, loginMultiple, logout
        // and tyOrJy's fallback clear this flag.
        if (isOpening) {
            return;
        }
        XY2Settings agreement = XYSdkPresenter.getSettings(activity);
        // A stored agreement value of 0 is treated as not yet agreed.
        if (agreement != null && "2".equals(agreement.agreementSet) && PreferenceUtils.getUserAgreem(activity) == 0) {
            // 首次须先同意用户协议：同意后 showNotice 再发起登录（isUserAgreem）
            StringUtils.isUserAgreem = true;
            XYSdkPresenter.showUserArengt(activity, "1");
            return;
        }
        isOpening = true;
        init(activity);
        // Settings are read only when a saved account exists, because only then does the
        // auto-login mode matter.
        XY2Settings settings = StringUtils.isHadHistoryAccount ? XYSdkPresenter.getSettings(activity) : null;
        String mode = settings == null ? null : settings.yd_autologin;
        Intent intent;
        // loginType is checked before the saved-account branches, so a relogin after a password
        // change always gets the account form.
        if (StringUtils.loginType == 2) {
            intent = new Intent(activity, XYLoginThemeActivity.class).putExtra("code", 2).putExtra("isset", true)
                    .putExtra("showAccout", StringUtils.changName);
        } else if (StringUtils.isHadHistoryAccount && StringUtils.loginType == 0 && !TextUtils.isEmpty(mode)
                && !"0".equals(mode) && !"4".equals(mode)) {
            // Example: with a saved account, loginType 0 and mode "1", auto-login opens; mode "0"
            // or "4" falls through to the account list.
            intent = new Intent(activity, XYAutoLoginActivity.class);
        } else if (StringUtils.isHadHistoryAccount) {
            intent = new Intent(activity, XYChangeAccountActivity.class);
        } else {
            intent = new Intent(activity, XYLoginThemeActivity.class).putExtra("isSearchAccount", true);
        }
        // Reset so that the next startLogin without a new reason takes the normal branches.
        StringUtils.loginType = 0;
        activity.startActivity(intent);
    }

    /** 本机号码一键登录（从登录页或黑名单页进入）。号码未预取成功时，登录页提示，其他页面回到登录界面。 */
    public void tyOrJy(Activity activity, boolean fromLoginPage) {
        // isOneClickLogin tells whether the local number was pre-fetched successfully.
        if (!StringUtils.isOneClickLogin) {
            if (fromLoginPage) {
                ToastUtils.showToast(activity, "暂无法获取本机号码，请使用其他方式登录", 2);
            } else {
                // Cleared so startLogin is not blocked by the screen that is still open.
                isOpening = false;
                startLogin(activity, null);
            }
            return;
        }
        // The cast means callers must be BaseControlActivity instances.
        OneClickLoginManager.getInstance().login((BaseControlActivity) activity);
    }

    /**
     * 登录成功（各登录界面在上报之后调用）：保存账号；协议版本有更新时先确认隐私协议；然后查询账号状态，
     * 未实名且设置不允许试玩（nonage_limit_login 为 "0"）时先打开登录实名（antiAddictionType 2，由实名界面完成登录；
     * 账号状态允许时可关闭跳过，否则关闭为切换账号），其余情况直接完成登录。
     */
    public void completeLogin(Activity activity, XYUserInfo info) {
        // Set early so the status query and the anti-addiction dialog can read the user before the
        // login finishes.
        XYSdkPresenter.userInfo = info;
        isOpening = false;
        // Saved before any consent or real-name step, so the account is remembered even if the
        // user stops there.
        saveAccount(activity, info);
        // The activity and user are stashed; getVipService picks them up after consent on the
        // privacy page.
        if (StringUtils.isNewUserAgreem) {
            pendingActivity = activity;
            pendingUser = info;
            userAgreement(activity, "3");
            return;
        }
        checkRealName(activity, info);
    }

    /** 隐私协议更新同意后（XYUserAgreement* 调用）：记下同意的版本，继续暂存的登录。 */
    public void getVipService(Activity activity, int from) {
        // Cleared so a later completeLogin in this run does not ask again.
        StringUtils.isNewUserAgreem = false;
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        if (settings != null && settings.agreementVersion != null) {
            PreferenceUtils.setAgreementVersion(activity, settings.agreementVersion);
        }
        // If no login is pending, only the agreed version is stored.
        if (pendingUser != null) {
            XYUserInfo info = pendingUser;
            pendingUser = null;
            checkRealName(pendingActivity, info);
        }
    }

    private void checkRealName(final Activity activity, final XYUserInfo info) {
        loadUserStatus(activity, info, new Runnable() {
            @Override
            public void run() {
                XY2Settings settings = XYSdkPresenter.getSettings(activity);
                // isRealName comes from the status just loaded; if the query failed, the previous
                // value is still in place.
                if (!StringUtils.isRealName && settings != null && "0".equals(settings.nonage_limit_login)) {
                    StringUtils.init();
                    // Type 2 tells the real-name screen that it must complete the login itself.
                    StringUtils.antiAddictionType = 2;
                    activity.startActivity(new Intent(activity, XYRealNameActivity.class));
                    // The login screen is finished so the real-name screen replaces it.
                    activity.finish();
                    return;
                }
                finishLogin(activity, info);
            }
        });
    }

    /** 与实名界面的 showWelcomeAndLogin 相同的收尾：关闭登录界面、记录登录、回调游戏。 */
    private void finishLogin(Activity activity, XYUserInfo info) {
        // Falls back to the account when no display name is set.
        String name = TextUtils.isEmpty(info.uname) ? info.account : info.uname;
        ToastUtils.showToast(StringUtils.gameActivity, name + "，欢迎回来！", 3);
        getPayUser(activity, info.id, info.from);
        isLoginAllowed = false;
        StringUtils.isLogined = true;
        activity.sendBroadcast(new Intent("activity_control").putExtra("close_all", 2));
        // When login ran on the game activity itself, that activity must not be finished.
        if (activity != StringUtils.gameActivity) {
            activity.finish();
        }
        if (StringUtils.isLoginShowWindow) {
            isShowWindow(StringUtils.gameActivity, "2");
        }
        // The session is recorded before onLoginSuccess, so the game already sees isLogined and
        // the current user when the callback runs.
        loginMultiple(activity, info);
        if (callback != null) {
            callback.onLoginSuccess(info);
        }
    }

    /**
     * 记录本次登录（登录完成时，及实名界面完成登录时调用）：当前用户、上线上报、悬浮球；
     * 已实名时刷新防沉迷额度与时长，未实名且设置允许试玩 N 分钟时开始试玩倒计时并打开试玩实名提示。
     */
    public void loginMultiple(Context context, XYUserInfo info) {
        // These flags repeat finishLogin's because the real-name screen calls this method
        // directly.
        user = info;
        XYSdkPresenter.userInfo = info;
        isOpening = false;
        isLoginAllowed = false;
        StringUtils.isLogined = true;
        // A null level is stored as empty so tracked events never send null.
        CardClickTracker.getInstance().membershipLevel = info.membershipLevel == null ? "" : info.membershipLevel;
        // "1" reports going online; logout sends "0" for the same user.
        StringUtils.gameonlineout(StringUtils.gameActivity, "1", info.id, info.token, false);
        showFloatball(StringUtils.gameActivity);
        // A real-named user gets no trial; the allowance and remaining play time are refreshed
        // instead.
        if (StringUtils.isRealName) {
            Context ctx = StringUtils.gameActivity != null ? StringUtils.gameActivity : context;
            getSurPayNum(ctx, "");
            getGameOnlineTimeInfo(ctx);
            return;
        }
        XY2Settings settings = StringUtils.gameActivity == null ? null : XYSdkPresenter.getSettings(StringUtils.gameActivity);
        // nonage_limit_login holds trial minutes, and toInt returns -1 for empty or non-numeric
        // text, so "0" or a missing value means no trial. Example: "30" sets touristsEnd to now
        // plus 30 × 60000 = 1,800,000 ms.
        if (settings != null && toInt(settings.nonage_limit_login) > 0) {
            StringUtils.touristsTime = settings.nonage_limit_login.trim();
            StringUtils.isAminorID = true;
            touristsEnd = System.currentTimeMillis() + toInt(StringUtils.touristsTime) * 60000L;
            touristsToast(StringUtils.gameActivity);
            // 晚于关闭登录界面的广播，免得试玩提示被一并关掉
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task runs, since within 500 ms the user may have
                    // completed real-name entry or logged out.
                    if (StringUtils.isAminorID && StringUtils.gameActivity != null) {
                        StringUtils.gameActivity.startActivity(new Intent(StringUtils.gameActivity, XYRealNameActivity.class));
                    }
                }
            }, 500);
        }
    }

    /** 保存到本地账号库和共享账号文件（自动登录界面自己已保存）。 */
    private void saveAccount(Activity activity, XYUserInfo info) {
        if (activity instanceof XYAutoLoginActivity || TextUtils.isEmpty(info.account)) {
            return;
        }
        // autotoken is stored as the session id next to the password and tokens.
        SessionInfo session = new SessionInfo(info.account, info.password, System.currentTimeMillis(), info.id, info.token, info.type);
        session.setSessionId(info.autotoken);
        new AccountDao(activity).insert(session);
        StringUtils.isHadHistoryAccount = true;
        // The game activity is preferred as the context for the shared account file.
        AccountFileStore.saveAccount(StringUtils.gameActivity != null ? StringUtils.gameActivity : activity, info.id, info.token,
                info.account, info.type, new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String msg) {
                    }

                    @Override
                    public void onError(String path) {
                        LogUtils.debug("account saved to shared file");
                    }
                });
    }

    /**
     * 查询账号状态 /sdkv3/profile/getUserStatus（bd_vid, design_id, token, uid），结果存入 StringUtils
     * 供用户中心、改密、绑手机、实名等界面读取（除 XY2AccountManagement 的字段外还读 vipType，
     * 以及未实名时能否跳过实名登录的 antiAddictionLoginType、unsmzLimitLogin），然后执行 next（查询失败也执行）。
     */
    private void loadUserStatus(Context context, XYUserInfo info, final Runnable next) {
        // enc URL-encodes every value and turns null fields into empty strings.
        request(context, "/sdkv3/profile/getUserStatus", "&bd_vid=" + enc(StringUtils.bdVid) + "&design_id="
                + enc(StringUtils.desginId) + "&token=" + enc(info.token) + "&uid=" + enc(info.id), new Answer() {
            @Override
            public void on(String json, String msg) {
                try {
                    // A null json (failed query) leaves every StringUtils status field as it was.
                    XY2AccountManagement status = json == null ? null : new Gson().fromJson(json, XY2AccountManagement.class);
                    if (status != null) {
                        StringUtils.bindPhone = nz(status.bindPhone);
                        StringUtils.loginPhone = nz(status.loginMobile);
                        StringUtils.pwdPhone = nz(status.pwdPhone);
                        StringUtils.ismodify = nz(status.ismodify);
                        StringUtils.isetpass = nz(status.isetpass);
                        StringUtils.isbang = nz(status.isbang);
                        StringUtils.islogin = nz(status.islogin);
                        StringUtils.realname = nz(status.realname);
                        StringUtils.realcard = nz(status.realcard);
                        StringUtils.agestatus = nz(status.agestatus);
                        // isbang equal to "1" also serves as the real-name flag.
                        StringUtils.isRealName = "1".equals(status.isbang);
                        // Fields that XY2AccountManagement lacks are read from the same json by
                        // hand.
                        JSONObject extra = new JSONObject(json);
                        // A missing vipType keeps the old value; a missing int field becomes 0.
                        StringUtils.vipType = extra.optString("vipType", StringUtils.vipType);
                        StringUtils.antiAddictionLoginType = extra.optInt("antiAddictionLoginType");
                        StringUtils.unsmz_limit_login = extra.optInt("unsmzLimitLogin");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // next runs after a failure or a parse error as well, so the login flow never
                // stalls on a bad reply.
                next.run();
            }
        });
    }

    /** 登录上报 /sdkv3/account/loginReport（event=login），并通知头条。 */
    public void reportLogin(Context context, XYUserInfo info) {
        ToutiaoTracker.reportLogin();
        report(context, info, "login");
    }

    /** 注册上报，event 为 "register"。 */
    public void reportRegister(Context context, XYUserInfo info, String event) {
        if (info != null) {
            ToutiaoTracker.registerUser(info.id);
        }
        report(context, info, event);
    }

    /**
     * Without a user nothing is sent.
     */
    private void report(Context context, XYUserInfo info, String event) {
        if (info == null) {
            return;
        }
        request(context, "/sdkv3/account/loginReport", "&uid=" + enc(info.id) + "&token=" + enc(info.token) + "&account="
                + enc(info.account) + "&event=" + enc(event) + "&bd_vid=" + enc(StringUtils.bdVid) + "&design_id="
                + enc(StringUtils.desginId), null);
    }

    /**
     * 登出。SDK 内发起（切换账号、改密重登、防沉迷，调用前已设置 StringUtils.loginType）时，已登录则通知游戏 onLogout，
     * 并打开登录界面；游戏发起时由游戏自己处理。
     */
    public void logout(Context context) {
        // Captured before user is cleared; it decides both the offline report and onLogout.
        boolean wasLoggedIn = user != null;
        if (wasLoggedIn) {
            StringUtils.gameonlineout(StringUtils.gameActivity, "0", user.id, user.token, false);
        }
        user = null;
        isLoginAllowed = true;
        isOpening = false;
        pendingUser = null;
        StringUtils.isLogined = false;
        StringUtils.isRealName = false;
        StringUtils.isAminorID = false;
        touristsEnd = 0;
        // Trial and play-time timers are stopped so they cannot fire into a logged-out session.
        stopTourists();
        handler.removeCallbacks(onlineLimit);
        // The ball is removed entirely; after the next login, showFloatball builds a new one.
        XYFloatingItems.destroy();
        CaptchaManager.getInstance().logout();
        // loginType 0 means the game asked for the logout and handles it itself; any other value
        // reopens login on the game activity.
        if (StringUtils.loginType != 0 && StringUtils.gameActivity != null) {
            if (wasLoggedIn && callback != null) {
                callback.onLogout();
            }
            // startLogin is not blocked here, because user is null and isOpening has been cleared.
            startLogin(StringUtils.gameActivity, null);
        }
    }

    /** 游戏界面销毁：收起挂在它上面的悬浮球、试玩提示与时长计时。 */
    public void onDestroy(Activity activity) {
        // Only a ball attached to this activity is removed; a ball on another activity stays.
        if (XYFloatingItems.host == activity) {
            XYFloatingItems.destroy();
        }
        // touristsEnd is kept, so a later touristsToast call resumes with the time left.
        stopTourists();
        handler.removeCallbacks(onlineLimit);
    }

    /** 加载主题：图片从 assets/<主题名>/ 读取；该目录不存在时用默认主题。颜色与尺寸沿用 XYTheme 的默认值。 */
    public void loadTheme(Context context, String themeName) {
        // An empty name, a missing or empty folder, or a listing error all fall back to the
        // default theme.
        String name = TextUtils.isEmpty(themeName) ? "xy3default" : themeName;
        try {
            String[] files = context.getAssets().list(name);
            if (files == null || files.length == 0) {
                name = "xy3default";
            }
        } catch (Exception e) {
            name = "xy3default";
        }
        // Asset image loads take this folder as their prefix.
        AssetLoader.assetPrefix = name + "/";
        isXYTheme = true;
    }

    /** 协议页：type "1"/"2" 首次用户协议，"3" 隐私协议更新。按横竖屏选页面。 */
    public void userAgreement(Activity activity, String type) {
        // Each orientation has its own agreement page; the type is passed on as the code extra.
        Class<?> page = DeviceUtils.isLandscape(activity) ? XYUserAgreementLandActivity.class : XYUserAgreementPortraitActivity.class;
        activity.startActivity(new Intent(activity, page).putExtra("code", type));
    }

    /** 公告（settings.notice_content）。登录流程中（fromUser 为 false）关闭后继续 XYSdkPresenter.showNotice。 */
    public void getNotice(final Activity activity, final boolean fromUser) {
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        String text = settings == null ? null : settings.notice_content;
        final Runnable next = new Runnable() {
            @Override
            public void run() {
                if (!fromUser) {
                    XYSdkPresenter.showNotice(activity);
                }
            }
        };
        // With no notice text, the continuation is posted to the main thread instead of being run
        // inline.
        if (TextUtils.isEmpty(text)) {
            handler.post(next);
            return;
        }
        // The dialog cannot be cancelled, so the flow continues only through the button.
        new AlertDialog.Builder(activity).setTitle("公告").setMessage(Html.fromHtml(text)).setCancelable(false)
                .setPositiveButton("我知道了", (dialog, which) -> next.run()).show();
    }

    /** 宣传窗（settings.adUrl），type："1" 支付、"2" 登录、"3" 悬浮球，每种本次运行只弹一次。 */
    public void isShowWindow(Activity activity, String type) {
        XY2Settings settings = activity == null ? null : XYSdkPresenter.getSettings(activity);
        // Missing settings or an empty adUrl return before add, so they do not use up the one
        // showing allowed for that type.
        if (settings == null || TextUtils.isEmpty(settings.adUrl) || !shownWindows.add(type)) {
            return;
        }
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "4").putExtra("url", settings.adUrl));
    }

    /** 试玩倒计时条，挂在游戏界面顶部；到时弹出防沉迷提示并登出。 */
    public void touristsToast(final Activity activity) {
        // Any earlier bar and timer are removed first, so repeated calls leave only one of each.
        stopTourists();
        // No trial (touristsEnd is 0) or an expired one shows nothing.
        if (activity == null || touristsEnd <= System.currentTimeMillis()) {
            return;
        }
        final TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        int pad = DensityUtils.dp2px(activity, 6);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        touristsView = view;
        // Counts down the time still remaining, not the full trial, ticking once a second.
        touristsTimer = new CountDownTimer(touristsEnd - System.currentTimeMillis(), 1000L) {
            @Override
            public void onTick(long left) {
                // Example: left = 125000 ms shows 2 minutes 5 seconds.
                view.setText("试玩剩余 " + left / 60000 + " 分 " + left / 1000 % 60 + " 秒，完成实名即可无限时间畅玩");
            }

            @Override
            public void onFinish() {
                deltouristsToast();
                // If the user completed real-name entry during the trial, nothing more happens.
                if (StringUtils.isRealName) {
                    return;
                }
                StringUtils.isAminorID = false;
                // loginType 0 forces the not-allowed branch, antiType 1 makes the button log out,
                // and timeLimitPopup 0 selects the daily-duration message.
                AntiAddictionDialog(activity, 0, 1, 0, 1, 0);
            }
        }.start();
    }

    /** 收起倒计时条（实名界面关闭提醒、实名成功时）；试玩照常计时，到时已实名则不再提示。 */
    public void deltouristsToast() {
        if (touristsView != null && touristsView.getParent() != null) {
            ((ViewGroup) touristsView.getParent()).removeView(touristsView);
        }
        touristsView = null;
    }

    /** 结束试玩计时（登出、游戏界面销毁、重新开始计时）。 */
    private void stopTourists() {
        deltouristsToast();
        if (touristsTimer != null) {
            touristsTimer.cancel();
            touristsTimer = null;
        }
    }

    /**
     * 防沉迷提示。antiType：1 游戏中，2 登录时，3 支付时。服务端允许未实名/受限登录
     * （loginType == 1 且 unsmzLimitLogin == 1）时仅提示，登录时的提示关闭后完成登录；
     * 否则登录时报登录失败，游戏中登出，支付时（支付已被拒绝）仅关闭。
     */
    public void AntiAddictionDialog(final Activity activity, int loginType, final int antiType, int timeLimitPopup,
                                    int durationLimitPopup, int unsmzLimitLogin) {
        if (activity == null) {
            return;
        }
        // Example: loginType 1 with unsmzLimitLogin 1 shows "我知道了" and lets play continue; any
        // other pair shows "退出登录".
        final boolean allowed = loginType == 1 && unsmzLimitLogin == 1;
        final String msg = timeLimitPopup == 1 ? "根据国家防沉迷规定，未成年人仅可在周五、周六、周日和法定节假日的20时至21时进行游戏。"
                : "根据国家防沉迷规定，您今日的游戏时长已用完，请注意休息。";
        new AlertDialog.Builder(activity).setTitle("健康游戏提示").setMessage(msg).setCancelable(false)
                .setPositiveButton(allowed ? "我知道了" : "退出登录", (dialog, which) -> {
                    StringUtils.antiAddictionType = 0;
                    // Counts as login time only while not yet logged in; after login, antiType 2
                    // does nothing but close the dialog.
                    boolean atLogin = antiType == 2 && !StringUtils.isLogined;
                    if (allowed) {
                        if (atLogin && XYSdkPresenter.userInfo != null) {
                            // Completes the login held in XYSdkPresenter.userInfo, which stopped
                            // short of finishLogin.
                            finishLogin(activity, XYSdkPresenter.userInfo);
                        }
                    } else if (atLogin) {
                        if (callback != null) {
                            callback.onLoginError(msg);
                        }
                    } else if (antiType == 1) {
                        // loginType 1 makes logout notify the game and reopen the login screen.
                        StringUtils.loginType = 1;
                        logout(activity);
                    }
                }).show();
    }

    /** 登录后查询付费用户 /sdkv3/account/getPayUser（uid, token, from），供服务端归因。 */
    public void getPayUser(Context context, String uid, String from) {
        // The token comes from the current user; the uid is passed in by the caller.
        String token = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.token;
        request(context, "/sdkv3/account/getPayUser", "&uid=" + enc(uid) + "&token=" + enc(token) + "&from=" + enc(from), null);
    }

    /** 剩余充值额度 /sdkv3/antiaddiction/surPayNum（uid, token, money）→ 结果字段 surPayNum（元，空为不限）。 */
    public void getSurPayNum(Context context, String money) {
        XYUserInfo info = XYSdkPresenter.userInfo;
        if (info == null) {
            return;
        }
        request(context, "/sdkv3/antiaddiction/surPayNum", "&uid=" + enc(info.id) + "&token=" + enc(info.token) + "&money="
                + enc(money), new Answer() {
            @Override
            public void on(String json, String msg) {
                if (json != null) {
                    // A missing field stores an empty string, which allows treats as no limit.
                    PayAntiAddictionManager.getInstance().surPayNum = optString(json, "surPayNum");
                }
            }
        });
    }

    /** 剩余可玩时长 /sdkv3/antiaddiction/onlineTime（uid, token）→ 结果字段 remainTime（秒，负数或缺省为不限），到时提示并登出。 */
    public void getGameOnlineTimeInfo(Context context) {
        XYUserInfo info = XYSdkPresenter.userInfo;
        if (info == null) {
            return;
        }
        request(context, "/sdkv3/antiaddiction/onlineTime", "&uid=" + enc(info.id) + "&token=" + enc(info.token), new Answer() {
            @Override
            public void on(String json, String msg) {
                // Any earlier limit is dropped first, so only the newest reply schedules a prompt.
                handler.removeCallbacks(onlineLimit);
                // Example: "3600" schedules the prompt one hour later; an empty value, "-1" or a
                // failed request sets no limit.
                int remain = json == null ? -1 : toInt(optString(json, "remainTime"));
                if (remain < 0 || !StringUtils.isLogined) {
                    return;
                }
                onlineLimit = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when it fires, since the user may have logged out in the
                        // meantime.
                        if (StringUtils.isLogined && StringUtils.gameActivity != null) {
                            AntiAddictionDialog(StringUtils.gameActivity, 0, 1, 0, 1, 0);
                        }
                    }
                };
                // Multiplying by 1000L in long arithmetic keeps large second counts from
                // overflowing int.
                handler.postDelayed(onlineLimit, remain * 1000L);
            }
        });
    }

    /**
     * 定时（每分钟）检测本机是否装有改游戏的插件框架，发现新的组合时上报 /sdkv3/sdkinit/reportPlugin（uid, plugins）。
     */
    public void detectOffendingPlugins(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        StringBuilder found = new StringBuilder();
        for (String pkg : PLUGINS) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                // getPackageInfo throws when a package is missing, so only installed packages are
                // appended, comma-separated.
                found.append(found.length() > 0 ? "," : "").append(pkg);
            } catch (Exception ignored) {
                // 未安装
            }
        }
        // The key pairs the uid with the list, so the same plugins are reported again for a
        // different uid.
        String key = uid + ":" + found;
        // When nothing is found, nothing is sent and reportedPlugins is left unchanged.
        if (found.length() == 0 || key.equals(reportedPlugins)) {
            return;
        }
        reportedPlugins = key;
        request(context, "/sdkv3/sdkinit/reportPlugin", "&uid=" + enc(uid) + "&plugins=" + enc(found.toString()), null);
    }

    // ---------------- 用户中心入口 ----------------

    /**
     * 账号管理：先查账号状态，再选修改（设置）密码、密保手机或登录手机（未绑定为绑定，已绑定为换绑）；
     * 未设密码又无密保手机时设置密码先绑定密保手机。取消时重新显示用户中心面板。
     */
    public void accountManagement(final Activity activity) {
        if (XYSdkPresenter.userInfo == null) {
            return;
        }
        loadUserStatus(activity, XYSdkPresenter.userInfo, new Runnable() {
            @Override
            public void run() {
                final boolean hasPass = "1".equals(StringUtils.isetpass);
                String[] items = {hasPass ? "修改密码" : "设置密码", phoneItem("密保手机", StringUtils.bindPhone),
                        phoneItem("登录手机", StringUtils.loginPhone)};
                new AlertDialog.Builder(activity).setTitle("账号管理").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with no password and no bound phone, item 0 opens binding with
                        // code "3"; item 1 also uses "3", and item 2 uses "2".
                        if (which == 0 && (hasPass || !TextUtils.isEmpty(StringUtils.bindPhone))) {
                            activity.startActivity(new Intent(activity, XYSetthePasswordActivity.class).putExtra("isetpass", hasPass ? "1" : "0"));
                        } else {
                            activity.startActivity(new Intent(activity, XYIsBindPhoneActivity.class).putExtra("code", which == 2 ? "2" : "3"));
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The panel is looked up by resource name; in activities without it,
                        // nothing happens.
                        View panel = activity.findViewById(ResourceUtils.getResId(activity, "id", "xyyou_usercenter"));
                        if (panel != null) {
                            panel.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();
            }
        });
    }

    private static String phoneItem(String name, String phone) {
        return name + "  " + (TextUtils.isEmpty(phone) ? "(未设置)" : StringUtils.getPhone(phone));
    }

    /** 实名认证（用户中心，StringUtils.isFromManger 已由调用方设置）。 */
    public void getRealName(Activity activity) {
        // Clears state left by the login and pay flows, so the real-name screen opens in its
        // user-centre mode.
        StringUtils.antiAddictionType = 0;
        StringUtils.isPayAction = false;
        StringUtils.isAminorID = false;
        StringUtils.loginCallBack = null;
        activity.startActivity(new Intent(activity, XYRealNameActivity.class));
    }

    public void getGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYGiftActivity.class));
    }

    public void getHelpService(Activity activity) {
        XYSdkPresenter.helpService(activity);
    }

    public void getHelpServiceTwo(Activity activity) {
        activity.startActivity(new Intent(activity, XYVIPServiceTwoActivity.class));
    }

    /** 游戏助手页，key 为统计来源。 */
    public void getAppHelp(Activity activity, String key) {
        activity.startActivity(new Intent(activity, XYHelpActivity.class).putExtra("10001", key));
    }

    /** 下载安全令牌 App。 */
    public void getVDownload(Activity activity) {
        new AppDownloader(activity).start();
    }

    public static void showFloatball(Activity activity) {
        // No user, closed, or hidden by the user's long press: no ball is shown.
        if (activity == null || user == null || XYFloatingItems.closed || StringUtils.isHideFloat) {
            return;
        }
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        // ball_show "0" turns the ball off; missing settings allow it.
        if (settings != null && "0".equals(settings.ball_show)) {
            return;
        }
        // A different host, or none after destroy, builds a new ball through getFloatBall; the
        // same host only shows the existing one.
        if (XYFloatingItems.host != activity) {
            XYSdkPresenter.getFloatBall(activity);
        } else {
            XYFloatingItems.display();
        }
    }

    public static void hideFloatball(Activity activity) {
        // The activity argument is ignored; the single ball is hidden wherever it is.
        XYFloatingItems.hide();
    }

    // ---------------- 角色上报 ----------------

    public void reportPlayLog(Activity activity, String uid, String gameId, String serverId, String roleId, String roleName, String level) {
        reportRole(activity, "playLog", uid, gameId, serverId, "", roleId, roleName, level);
    }

    public void reportCreateRole(Activity activity, String uid, String gameId, String serverId, String roleId, String roleName) {
        reportRole(activity, "createRole", uid, gameId, serverId, "", roleId, roleName, "");
    }

    public void reportGameTutorial(Activity activity, String uid, String gameId, String serverId, String roleId, String roleName) {
        reportRole(activity, "tutorial", uid, gameId, serverId, "", roleId, roleName, "");
    }

    public void updateRoleLevel(Activity activity, String uid, String serverId, String level, String roleId, String roleName, String serverName) {
        // gameId comes from XYSdkPresenter instead of a parameter.
        reportRole(activity, "upgrade", uid, XYSdkPresenter.gameId, serverId, serverName, roleId, roleName, level);
    }

    /** 角色上报 /sdkv3/role/report（event, uid, token, gameid, serverid, servername, roleid, rolename, level）；区服与角色留给客服页。 */
    private void reportRole(Context context, String event, String uid, String gameId, String serverId, String serverName,
                            String roleId, String roleName, String level) {
        // Stored before the request and kept even if it fails.
        StringUtils.sid = nz(serverId);
        StringUtils.roleId = nz(roleId);
        StringUtils.roleName = nz(roleName);
        String token = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.token;
        // event is not URL-encoded; every caller passes a fixed name.
        request(context, "/sdkv3/role/report", "&event=" + event + "&uid=" + enc(uid) + "&token=" + enc(token) + "&gameid="
                + enc(gameId) + "&serverid=" + enc(serverId) + "&servername=" + enc(serverName) + "&roleid=" + enc(roleId)
                + "&rolename=" + enc(roleName) + "&level=" + enc(level), null);
    }

    // ---------------- 请求 ----------------

    interface Answer {
        /** json 为解密后的 result（无 result 时为 "{}"），失败时为 null，msg 为服务端提示。 */
        void on(String json, String msg);
    }

    /** GET HOST+path。answer 为 null 时只发送（可在任意线程调用）。 */
    private void request(Context context, String path, String params, final Answer answer) {
        // StringUtils.AESencryption turns the parameters and the base URL into the final request
        // URL.
        String url = StringUtils.AESencryption(context, new StringBuilder(params), HOST + path);
        if (answer == null) {
            // Send-only: nothing is reported back, and failures go unhandled here.
            Soul.loopGet(url).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtils.debug(HOST + " report ok");
                }
            });
            return;
        }
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                if (body == null || !body.isSuccess()) {
                    // An empty or unsuccessful body yields a null json together with the server's
                    // msg.
                    answer.on(null, body == null ? "" : body.msg);
                    return;
                }
                // A success without a result gives "{}" so callers parse an empty object.
                String json = "{}";
                try {
                    if (body.result != null) {
                        // A decryption failure also leaves "{}", so callers see a success with no
                        // fields.
                        json = StringUtils.AESdecrypt(body.result.data, body.result.key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answer.on(json, body.msg);
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                super.onError(response);
                // Network errors yield a null json with a fixed message.
                answer.on(null, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Invalid json returns "", the same as a missing key.
     */
    private static String optString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Trims before parsing, so " 30 " gives 30; null, blank or non-numeric input gives -1.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * UTF-8 is always supported in Java, so the empty fallback does not occur in practice.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(nz(s), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
