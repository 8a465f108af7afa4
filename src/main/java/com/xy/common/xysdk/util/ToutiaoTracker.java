/*
 * Wraps the AppLog analytics SDK for a game: initialization, user registration, purchase, login,
 * anti-addiction and custom events, plus a one-time install attribution request. Every report
 * except attribution returns early until initToutiao has succeeded. reportEvent also needs
 * eventReportEnabled, which other code sets. reportEvent sends each event to the game server as
 * well, and reportAttribution caches its result in preferences so later launches reuse it.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;
import com.ys.soul.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoTracker {

    /**
     * Set only after AppLog.init returns without an exception.
     */
    private static boolean initialized; // 是否初始化
    public static boolean eventReportEnabled; // 是否上报游戏相关事件
    /**
     * Counts attribution retries for the whole process and is never reset here, so at most two
     * retries happen per process.
     */
    public static int attributionRetryCount = 0; // 归因次数

    /**
     * 初始化头条sdk
     */
    public static void initToutiao(Context activity, String appId, String channel) {
        LogUtils.debug("toutiao init aid=" + appId + "    appname=" + channel);
        // The context must be an Activity because it is cast for AppLog.init. Otherwise the cast
        // throws, the exception is caught and initialized stays false, so every report is skipped.
        try {
            InitConfig config = new InitConfig(appId, channel);
            // 设置Uri Scheme
            config.setUriConfig(0);
            // 禁止获取IMEI
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(false);

            // 加密和压缩
            AppLog.setEncryptAndCompress(true);
            config.setEnablePlay(true);
            // Replaces the channel given to the InitConfig constructor with StringUtils.appid and
            // StringUtils.aid joined by an underscore.
            config.setChannel(StringUtils.appid + "_" + StringUtils.aid);
            BDConvert.getInstance().init(activity);
            AppLog.init(activity, config, (Activity) activity);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册 设置uid
     */
    public static void registerUser(String userId) {
        if (!initialized) return;
        LogUtils.debug("toutiao register");
        try {
            // The user ID is set before the registration event so the event is tied to this user;
            // the registration method is always the fixed value shown.
            AppLog.setUserUniqueID(userId);
            GameReportHelper.onEventRegister("wechat", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付上报
     */
    public static void reportPurchase(String amount) {
        if (!initialized) return;
        LogUtils.debug("上报toutiao支付数据 =" + amount);
        try {
            // Only the amount varies. It is parsed and truncated toward zero, so "12.9" reports
            // 12; a null or non-numeric amount throws inside the try and nothing is reported.
            GameReportHelper.onEventPurchase("元宝", "元宝", "1", 1, "支付宝",
                    "人民币", true, (int) Double.parseDouble(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录上报
     */
    public static void reportLogin() {
        if (!initialized) return;
        try {
            // Reports a successful login with an empty method name.
            GameReportHelper.onEventLogin("", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 防沉迷提交uid level
     */
    public static void reportSubAction(Activity activity, String uid, String level) {
        if (!initialized) return;
        LogUtils.debug("toutiao subAction uid = " + uid + "   level = " + level);
        try {
            // The preference key is the uid itself, so the game_addiction event is sent once per
            // uid. The flag is written only after onEventV3 succeeds, so an exception there allows
            // a later attempt.
            boolean isopen = (boolean) SharedPreferencesUtil.getParam(activity, uid, false);
            if (isopen) {   //open防沉迷重复提交过滤
                return;
            }
            JSONObject jsonEvent = new JSONObject();
            jsonEvent.put("level", level);
            jsonEvent.put("uid", uid);
            AppLog.onEventV3("game_addiction", jsonEvent);
            SharedPreferencesUtil.setParam(activity, uid, true);
            StringUtils.openisclick(activity, "1", uid, "subTTLevel", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打点上报
     *
     * @param name 标识
     */
    public static void reportEvent(final Context activity, String name, String uid, String ext, String roleId, String roleName, JSONObject paramsObj) {
        // paramsObj must not be null, because both log lines call toString on it. When this gate
        // fails, nothing is sent to the server either.
        if (!initialized || !eventReportEnabled) {
            Log.e("xyEvent", "头条未初始化 不发送该事件：onEvent type = " + name + "   paramsObj = " + paramsObj.toString());
            return;
        }
        Log.e("xyEvent", "头条上报事件：onEvent type = " + name + "   paramsObj = " + paramsObj.toString());
        try {
            AppLog.onEventV3(name, paramsObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 上报服务器
        StringBuilder strb = new StringBuilder();
        // The server report runs even if AppLog.onEventV3 threw. Values are appended without URL
        // encoding, and the reply is ignored.
        strb.append("&uid=" + uid);
        strb.append("&sid=" + ext);
        strb.append("&role_id=" + roleId);
        strb.append("&role_name=" + roleName);
        strb.append("&ext1=" + paramsObj.toString());
        Soul.loopGet(StringUtils.AESencryption(activity, strb, "https://api.gamesdk.example/mgsdk/account/gameAction"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    /**
     * Activity归因上报函数
     *
     * @param activity Context
     */
    public static void reportAttribution(final Context activity) {
        LogUtils.debug("================  toutiao  attribution");
        try {
            // A stored value of 0 means attribution has not been recorded yet; any other value
            // takes the cached branch.
            if (PreferenceUtils.getTTAttribution(activity) == 0) {
                final String android_id = StringUtils.getAndroidId(activity);
                final String packagename = AppVersionUtils.getPackageName(activity);
                JSONObject object = new JSONObject();
                object.put("platform", "android");
                object.put("android_id", android_id);
                object.put("package_name", packagename);
                // Posts the platform, the Android ID and the package name as a JSON body to the
                // attribution service.
                PostRequest<String> postRequest = Soul.loopPost("https://analytics.oceanengine.com/sdk/app/attribution");
                postRequest.<String>upJson(object).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = -1;
                        boolean isSuccess = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            code = jsonObject.getInt("code");
                            // Only code 0 counts as success; the raw body is then kept in
                            // StringUtils and in preferences.
                            if (code == 0) {
                                isSuccess = true; // 成功
                                StringUtils.tt_attribution = response.body();
                                PreferenceUtils.setTTAttributionValue(activity, StringUtils.tt_attribution);// 记录本地
                            }
                            Log.e("========", "头条返回" + code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Trace: failures with count 0 and 1 schedule retries, and a third failure
                        // finds count 2 and falls to the else branch. That branch is also the
                        // success path, so attribution is marked done and the Android ID stored
                        // either way. Retries are posted 300 ms later on a Handler bound to the
                        // current thread's Looper.
                        if (!isSuccess && attributionRetryCount < 2) { // 失败，重试
                            attributionRetryCount++;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reportAttribution(activity);
                                }
                            }, 300);
                        } else {
                            LogUtils.debug("======onSuccess" + response.body());
                            PreferenceUtils.setTTAttribution(activity, true);
                            StringUtils.android_id = android_id; //记录android_id
                            PreferenceUtils.setAndroidID(activity, StringUtils.android_id);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A transport error marks attribution done without retrying or storing the
                        // Android ID.
                        PreferenceUtils.setTTAttribution(activity, true);
                    }
                });
            } else {
                // Cached branch: restores the earlier attribution result and Android ID into
                // StringUtils.
                StringUtils.tt_attribution = PreferenceUtils.getTTAttributionValue(activity);
                StringUtils.android_id = PreferenceUtils.getAndroidID(activity);
                Log.e("========", "头条归因过了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }
}
