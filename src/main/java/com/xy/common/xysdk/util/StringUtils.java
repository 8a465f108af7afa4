/*
 * Keeps the SDK's process-wide mutable state as public static fields, together with the helpers
 * that read it. Every request address is built by AESencryption. It merges the caller's parameters
 * with appid, aid, imei, oaid, the game id and a timestamp, encrypts them under a fresh random IV,
 * and appends the result as the p parameter. The click and online uploads are thin callers of
 * report, which sends that address. Responses come back through AESdecrypt with the key sent in
 * the same response. Identifier fields still empty at request time are sent as empty values, so
 * they should be filled first.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2SlidingCallback;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * SDK公共状态与工具：请求地址加密、响应解密、上报、文本与设备小工具。
 * <p>
 * <b>接口加密约定（服务端按同一方式实现）</b>
 * <ul>
 * <li>公共密钥 {@link #AES_KEY}；派生密钥 K(s) = SHA-256(UTF-8(AES_KEY + s)) 的前16字节。</li>
 * <li>密文格式 seal(k, text) = Base64-URL（RFC 4648 §5，无 "=" 填充）编码的 IV(16字节随机) ‖ AES/CBC/PKCS5Padding(k, IV, UTF-8(text))。</li>
 * <li><b>请求</b>：{@code AESencryption(ctx, params, url)} 返回 {@code url + "?p=" + seal(K(""), plain)}
 * （url 已带 "?" 时用 "&p="）。plain 为 "k=v&k2=v2" 形式：调用方给的参数去掉开头的 "&" 原样保留
 * （调用方自行对账号、密码等做过 URL 编码，其余值可能是原文），再补上调用方没有给出的公共字段
 * appid、aid、gameid、imei、oaid、time（秒级时间戳），公共字段的值做 URL 编码（UTF-8）。
 * 服务端解出 plain 后按 "&" 和第一个 "=" 拆分，值按 URL 编码解码。</li>
 * <li><b>响应</b>：JSON {@code {"errNo","msg","result"}}，result 中一对字段装密文与本次密钥 key
 * （字段名见 EncryptedResult），其中密文 = seal(K(key), 明文JSON)。{@link #AESdecrypt} 据此解出明文；
 * 解码时也接受标准 Base64 字符与填充。</li>
 * </ul>
 */
public class StringUtils {
    /** 接口与本地数据的公共密钥 */
    public static String AES_KEY = "xysdk#AesKey@v3";

    // ---- 请求公共参数 ----
    public static String appid = "";
    /** 渠道id，"0" 表示未区分渠道 */
    public static String aid = "0";
    /** 渠道锁："TT"、"KS"、"DY" 等 */
    public static String channelLock = "";
    public static String bdVid = "";
    public static String desginId = "";
    public static String imei = "";
    public static String oaid = "";
    public static String android_id = "";
    public static String tt_attribution = "";
    public static String appVersionName = "";
    public static String xattach = "";
    public static String sid = "";
    public static String roleId = "";
    public static String roleName = "";
    public static String openId = "";
    /** 是否模拟器："1" 是，"0" 否 */
    public static String isSimulatorid = "0";
    public static String run_memory = "";
    public static String total_memory = "";
    /** 风控平台，"yidun" 为网易易盾（是否启用由服务端配置 risk_control_status 决定） */
    public static String risk_control_plat = "yidun";

    // ---- 主题与文案 ----
    /** 专为横屏设计的主题名；assetPrefix 含此名时走横屏固定尺寸布局。默认主题 xy3default 不含 */
    public static String XYThemeName = "xy3theme";
    /** 悬浮窗菜单中账号管理一项的文字 */
    public static String account = "账号管理";
    public static String realnameremindcopywriter = "";

    // ---- 下载 ----
    public static String downloadUrl = "";
    public static String fileMd5 = "";
    /**
     * Read and write storage are listed together so one hasPermissions call can check both.
     */
    public static String[] permissionsREAD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // ---- 账号状态（服务端下发） ----
    public static String bindPhone = "";
    public static String loginPhone = "";
    public static String pwdPhone = "";
    public static String ismodify = "";
    public static String isetpass = "0";
    public static String isbang = "";
    public static String islogin = "";
    public static String realcard = "";
    public static String realname = "";
    public static String agestatus = "";
    public static String changName = "";
    /** 会员等级 "1"/"2"/"3"，"0" 为普通用户 */
    public static String vipType = "0";
    /** 游客试玩剩余分钟数 */
    public static String touristsTime = "0";

    // ---- 防沉迷 / 实名 ----
    public static int antiAddictionType;
    public static int antiAddictionLoginType;
    public static int unsmz_limit_login;
    public static int realnamerules;
    /** 1 账号管理中实名，2 设置密码后 */
    public static int loginType;
    /** SDK初始化时间（秒） */
    public static int startTime;

    // ---- 流程开关 ----
    public static boolean isAminorID;
    public static boolean isOpenisclick;
    public static boolean isPayAction;
    public static boolean ispayAntiAddiction;
    public static boolean isrefreshUi;
    public static boolean isRealName;
    public static boolean isFromManger;
    public static boolean isLogined;
    public static boolean isLoginShowWindow;
    public static boolean isPayShowWindow;
    public static boolean isFloatBallShowWindow;
    public static boolean isHideFloat;
    public static boolean isMobileShakeActivity;
    public static boolean isHadShake;
    public static boolean isSimulator;
    /** 初始化时是否检测模拟器 */
    public static boolean isCheckSimulator = true;
    public static boolean isUserAgreem;
    public static boolean isNewUserAgreem;
    public static boolean isOneClickLogin;
    public static boolean isHideLogin;
    public static boolean isHadHistoryAccount;
    public static boolean isLandScape;
    public static boolean isAccountCancel;
    /** 礼包红点 */
    public static boolean tips;

    // ---- 界面与回调 ----
    public static Activity gameActivity;
    public static Activity payActivity;
    public static XY2LoginCallBack loginCallBack;
    public static XY2SlidingCallback xy2SlidingCallback;
    /**
     * showUserAgrement sets this field and replaces it on every call, so only the latest caller's
     * callback is kept.
     */
    public static XY2UserAgreementCallback xy2UserAgreementCallback;

    /**
     * Every report goes to this host joined with its path, either /sdkv3/log/click or
     * /sdkv3/log/online.
     */
    private static final String REPORT_HOST = "https://www.gamesdk.example";
    /**
     * One shared SecureRandom supplies every IV, so two encryptions of the same text produce
     * different output.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * All isFastClick callers share this timestamp, so a pass for one control also blocks the
     * others within their window.
     */
    private static long lastClickTime;

    // ================= 加解密 =================

    /** 生成带加密参数的请求地址，见类说明 */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        // A null builder counts as no parameters, so only the common fields are sent.
        return AESencryption(params == null ? "" : params.toString(), url);
    }

    public static String AESencryption(String params, String url) {
        // Leading ampersands are stripped because callers build "&k=v&k2=v2". The rest is kept
        // unchanged, encoded or not.
        StringBuilder plain = new StringBuilder(params == null ? "" : params.replaceFirst("^&+", ""));
        String[][] common = {{"appid", appid}, {"aid", aid}, {"gameid", XYSdkPresenter.gameId}, {"imei", imei},
                {"oaid", oaid}, {"time", String.valueOf(System.currentTimeMillis() / 1000)}};
        for (String[] kv : common) {
            // Prefixing "&" lets the check find a key at the very start as well as after a
            // separator, so a value the caller supplied wins. For params "&uid=7&time=5", the
            // plain text becomes "uid=7&time=5&appid=…&aid=…&gameid=…&imei=…&oaid=…" and time
            // stays 5.
            if (!("&" + plain).contains("&" + kv[0] + "=")) {
                plain.append(plain.length() > 0 ? "&" : "").append(kv[0]).append('=').append(encode(kv[1]));
            }
        }
        try {
            // A new 16-byte IV is made for each request and travels in clear as the first 16 bytes
            // of the sealed data.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] body = CryptoUtils.aes(Cipher.ENCRYPT_MODE, key(""), iv, plain.toString().getBytes(StandardCharsets.UTF_8));
            // copyOf lengthens the IV array with a zero tail, and arraycopy then overwrites that
            // tail with the ciphertext, giving IV followed by body in one array.
            byte[] sealed = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, sealed, 16, body.length);
            // The URL-safe alphabet without padding keeps the value usable in a query string with
            // no further encoding. For example, 16 IV bytes plus 32 cipher bytes, 48 bytes in all,
            // become 64 characters.
            return url + (url.contains("?") ? "&" : "?") + "p=" + Base64.getUrlEncoder().withoutPadding().encodeToString(sealed);
        } catch (Exception e) {
            LogUtils.debug("AESencryption failed: " + e);
            // On any failure the bare url is returned, so the request still goes out but carries
            // no p parameter.
            return url;
        }
    }

    /**
     * 解开响应中的密文。
     *
     * @param cipherText 密文
     * @param key        同一响应里下发的本次密钥
     * @return 明文，失败返回 ""
     */
    public static String AESdecrypt(String cipherText, String key) {
        try {
            // Mapping '+' and '/' to their URL-safe forms lets this decoder also accept standard
            // Base64, and the decoder accepts trailing '=' padding. A null cipherText throws here
            // and ends in "".
            byte[] all = Base64.getUrlDecoder().decode(cipherText.trim().replace('+', '-').replace('/', '_'));
            // The first 16 bytes are the IV and the rest is the ciphertext. Input shorter than 16
            // bytes makes copyOfRange throw, so "" is returned. A null key derives the same key as
            // "", which is the request key.
            byte[] plain = CryptoUtils.aes(Cipher.DECRYPT_MODE, key(key == null ? "" : key),
                    Arrays.copyOf(all, 16), Arrays.copyOfRange(all, 16, all.length));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.debug("AESdecrypt failed: " + e);
            return "";
        }
    }

    /** 派生密钥 K(s) = SHA-256(AES_KEY + s) */
    private static byte[] key(String s) {
        // AES_KEY is a mutable public field, so reassigning it changes the keys for all later
        // requests and decryptions alike.
        return CryptoUtils.digest("SHA-256", AES_KEY + s);
    }

    private static String encode(String value) {
        try {
            // null becomes "". URLEncoder uses form encoding, so a space becomes "+" and "@"
            // becomes "%40".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ================= 上报 =================

    /**
     * 上报一次点击/事件。
     *
     * @param type  "1" 功能点击，"0" 其他
     * @param event 事件名，如 "GameStart"
     * @param value 事件值
     */
    public static void openisclick(Context context, String type, String uid, String event, String value) {
        // Each value is URL-encoded here, so an event name containing "&" or "=" cannot split into
        // extra parameters.
        report(context, "&type=" + encode(type) + "&uid=" + encode(uid) + "&event=" + encode(event)
                + "&value=" + encode(value), "/sdkv3/log/click");
    }

    /**
     * 上报在线状态。
     *
     * @param state     "1" 切到前台（上线），"0" 切到后台或退出（下线）
     * @param finalFlag 是否为退出游戏时的最后一次上报
     */
    public static void gameonlineout(Activity activity, String state, String uid, String token, boolean finalFlag) {
        // The boolean is sent as "1" or "0".
        report(activity, "&state=" + encode(state) + "&uid=" + encode(uid) + "&token=" + encode(token)
                + "&final=" + (finalFlag ? "1" : "0"), "/sdkv3/log/online");
    }

    private static void report(Context context, String params, final String path) {
        // The address is built and encrypted like any other request. The response is only logged,
        // so callers get no success or failure signal.
        Soul.loopGet(AESencryption(context, new StringBuilder(params), REPORT_HOST + path)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.debug(path + " -> " + response.body());
            }

            @Override
            public void onError(Response<String> response) {
                LogUtils.debug(path + " failed: " + response.getException());
            }
        });
    }

    // ================= 界面 =================

    /** 打开用户协议页（按当前横竖屏），同意后回调 callback.success() */
    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback callback) {
        // The callback is kept in a static field so the agreement screen can reach it later. A
        // second call before the user answers replaces the first callback.
        xy2UserAgreementCallback = callback;
        XYLoginCenter.instance().userAgreement(activity, "2");
    }

    public static void toastActivity(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }

    public static void closeSoftKeyboard(Activity activity) {
        InputUtils.hideSoftInput(activity);
    }

    /** 只复制不提示（调用方自己提示，如领取礼包的结果、分享链接） */
    public static void copyText(String text, Context context) {
        copyText(text, context, null);
    }

    /** 复制到剪贴板并提示 toastMsg（为 null 时不提示） */
    public static void copyText(String text, Context context, String toastMsg) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Empty text or a missing clipboard service always shows the failure toast, even through
        // the overload that otherwise shows nothing.
        if (cm == null || TextUtils.isEmpty(text)) {
            ToastUtils.showToast(context, "复制失败", 2);
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText("xysdk", text));
        ToastUtils.showToast(context, toastMsg, 3);
    }

    /** 用游戏界面打开链接（如微信公众号链接） */
    public static void viewpageLoadUrl(String url) {
        Activity activity = gameActivity;
        // Uses the stored game activity instead of a passed context, so it can be called without
        // an activity but does nothing until gameActivity is set.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Starting the intent throws when no installed app handles the URI; that case is
            // turned into a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtils.showToast(activity, "未找到可以打开链接的应用", 2);
        }
    }

    /** 申请悬浮窗权限前的提示，随后由调用方打开系统设置页 */
    public static void getFloatBallPermsion(Activity activity) {
        // Only shows a hint when the permission is missing. It neither opens settings nor returns
        // the result.
        if (!Settings.canDrawOverlays(activity)) {
            ToastUtils.showToast(activity, "请在设置中允许显示悬浮窗", 1);
        }
    }

    // ================= 文本 =================

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** 手机号中间四位打码（138****1234），其他字符串原样返回 */
    public static String getPhone(String phone) {
        // Only 11-digit strings starting with 1 are masked: 13812345678 becomes 138****5678. Other
        // formats pass through unchanged.
        if (phone != null && phone.matches("1\\d{10}")) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone == null ? "" : phone;
    }

    /** 保留前 head 位与后 tail 位，中间换成 mask；太短时原样返回 */
    public static String getString(String src, String mask, int head, int tail) {
        // Strings no longer than head + tail stay whole. With head 3, tail 4 and mask "****",
        // "abcdefghij" becomes "abc****ghij", while the 7-character "abcdefg" is unchanged.
        if (src == null || src.length() <= head + tail) {
            return src == null ? "" : src;
        }
        return src.substring(0, head) + mask + src.substring(src.length() - tail);
    }

    /** 姓名只显示第一个字，其余打码 */
    public static String stringName(String name) {
        if (TextUtils.isEmpty(name) || name.length() == 1) {
            return name == null ? "" : name;
        }
        // The first character is kept and each remaining character becomes one star, so "ABCD"
        // gives "A***".
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** 中文姓名（2~20个汉字，可含间隔号·） */
    public static boolean isLegalName(String name) {
        // The first and last characters must be CJK ideographs, with up to 18 ideographs or dot
        // separators between them. A name therefore cannot begin or end with a dot.
        return name != null && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]{0,18}[\\u4e00-\\u9fa5]");
    }

    public static boolean isMobileNO(String mobile) {
        // Requires exactly 11 digits, starting with 1 and with a second digit from 3 to 9. Spaces
        // or a country code fail the match.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** 记下登录过的账号（最近的在前，最多5个），键 "loginMobiles" */
    public static void addMobile(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        // The new account goes first, followed by earlier entries without duplicates until there
        // are five. Stored "b,a,c" plus "a" gives "a,b,c".
        List<String> list = new ArrayList<>();
        list.add(account);
        // An empty stored value splits into one empty string, which the isEmpty test skips.
        for (String s : ((String) SharedPreferencesUtil.getParam(context, "loginMobiles", "")).split(",")) {
            if (!s.isEmpty() && !s.equals(account) && list.size() < 5) {
                list.add(s);
            }
        }
        SharedPreferencesUtil.setParam(context, "loginMobiles", TextUtils.join(",", list));
    }

    // ================= 状态 =================

    /** 实名流程结束后复位本次流程的标记（不动登录回调与登录状态） */
    public static void init() {
        // Only the per-flow flags and antiAddictionType are reset. The login callback, isLogined
        // and the account fields keep their values.
        isFromManger = false;
        isAminorID = false;
        isPayAction = false;
        ispayAntiAddiction = false;
        antiAddictionType = 0;
    }

    /** 距上次放行超过 ms 毫秒时返回 true（放行），否则返回 false */
    public static synchronized boolean isFastClick(int ms) {
        long now = System.currentTimeMillis();
        // A rejected call does not move lastClickTime. With ms 500 and taps at 0, 300 and 600 ms,
        // the first and third taps pass.
        if (now - lastClickTime < ms) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** [min, max) 内的随机整数 */
    public static int getNum(int min, int max) {
        // When max ≤ min this returns min instead of throwing. Otherwise getNum(1, 4), for
        // example, yields 1, 2 or 3.
        return max <= min ? min : min + new Random().nextInt(max - min);
    }

    /** 当前时间（秒） */
    public static int getintTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ================= 设备 =================

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", so joining it into request text never produces "null".
        return id == null ? "" : id;
    }

    /** 可用内存（字节） */
    public static long getAvailMemory(Context context) {
        // Both memory methods ask the system for fresh figures on each call.
        return memoryInfo(context).availMem;
    }

    /** 总内存（字节） */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** 内部存储可用空间（MB） */
    public static long availROMSize() {
        // Integer division rounds down, so 1.9 MB of free space reports 1.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Reports whether the active network is connected, not whether a server is reachable. A
        // missing service counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Activity activity) {
        return isNetworkAvailable(activity);
    }

    /** 是否插有可用SIM卡（本机号码一键登录的前提） */
    public static boolean isMobile(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the READY state counts. Absent, locked or unknown SIM states return false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 所列权限都已授予时返回 true（调用方据此开始下载），有未授予的返回 false。
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty list returns true. The loop stops at the first permission that is not granted.
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
