/*
 * Static facade for the SDK's entry points: init, the activity lifecycle hooks, login, payment,
 * role and event reporting, and the agreement and notice dialogs. init blocks its caller until a
 * background sdkConfig request fills config. onCreate then runs initSdk, whose network check loads
 * settings, the verify-code images and, if still missing, config. Shared static state (config,
 * settings, userInfo, gameId, isDouYinCloud, the shake sensor, the timer) is read by later calls,
 * so init must come before onCreate. In cloud mode, login runs through a four-step chain of
 * asynchronous requests that ends at loginCallback.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.kwai.monitor.payload.TurboHelper;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.CaptchaManager;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.DyGameCode;
import com.xy.common.xysdk.data.DyUserInfo;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2PaySend;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppInitializer;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.BaiduReporter;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceInfo;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.FileUtils;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaiShouReporter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.OaidStore;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ReportSender;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.SdkStarter;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorDetector;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToutiaoTracker;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.util.oaid.OaidListener;
import com.xy.common.xysdk.util.oaid.OaidManager;
import com.xy.common.xysdk.widget.AccountDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.blacklist.app.BlackAppChecker;
import com.ys.floatingitem.FloatingPermissionChecker;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class XYSdkPresenter {
    /**
     * Request codes for activity results and permission requests; this class itself reads only
     * REQUEST_ALERT_WINDOW_PERMISSION and XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE. After 0x1009
     * the values jump to 0x1010, which is 4112 in decimal.
     */
    public static final int FLAG_SCANQCODE = 20109;
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 272;
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;
    public static final int XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = 0x1003;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 0x1006;
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE = 0x1007;
    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE_SAVEDATA = 0x1008;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVEDATA = 0x1009;
    public static final int XYYOU_PERMISSIONS_REQUEST_GROUP_STORAGE_SAVEDATA = 0x1010;
    /**
     * Receivers registered in onCreate, keyed by the activity's toString(), so onDestroy can find
     * and unregister the one that belongs to the same activity instance.
     */
    private static final Map<String, BroadcastReceiver> broadcastReceivers = new HashMap<>();
    public static boolean isCheckUpdate = true;
    public static boolean isPermissionExplain = true;
    /**
     * loadSdkConfig clears isRequestImeiPermission and isRequestWriteStoragePermission according
     * to the server's permission_strategy.
     */
    public static boolean isRequestImeiPermission = true;
    public static boolean isRequestWriteStoragePermission = true;
    /**
     * Filled by loadSdkConfig from the decrypted sdkConfig response. It stays null when that
     * request or its parsing fails, and most readers here test it for null first.
     */
    public static XY2Config config;
    public static XY2Pics XY2Pics;
    /**
     * Set by loginDouyinCloud in the cloud path. createRole, playLog and updateRoleGrade use it
     * instead of XYLoginCenter's current user when isDouYinCloud is true.
     */
    public static XYUserInfo userInfo;
    public static String gameId;

    public static boolean isPCLogin = false;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    /**
     * Set by LoginDispatcher in cloud mode. The cloud login chain reports each outcome to it and
     * skips reporting while it is null.
     */
    static XYLoginCallback loginCallback;
    public static String gameType;

    /**
     * Number of started but not yet stopped activities. The lifecycle callbacks registered in init
     * treat its moves between 0 and 1 as the app entering or leaving the foreground.
     */
    private static int activityCount = 0;
    private static boolean isDebugMode = true;
    /**
     * Set through setSubQdLevel. updateRoleGrade reports a sub action only while enabled and once
     * the parsed level reaches subQdLevel.
     */
    private static boolean subQdEnabled = false;
    private static int subQdLevel = 0;

    /**
     * Shared by onStart, which registers shakeListener on the accelerometer, and onStop, which
     * unregisters it.
     */
    static SensorManager sensorManager;
    static Sensor shakeSensor;

    /**
     * isActivated turns true only when the activeSecond request in loadSdkSettings succeeds.
     * isPermissionSkipped is set by loadSdkConfig whenever the permission strategy turns requests
     * off.
     */
    protected static boolean isActivated = false;
    protected static boolean isPermissionSkipped = false;

    public static String FORGET_ACCOUNT_LIST_DATA = "";

    /**
     * True only when channelLock is "DY" and GBCommonSDK.isRunningCloud() returned true during
     * init. It switches login, payment and user lookup to the cloud paths.
     */
    public static boolean isDouYinCloud = false;

    /**
     * Forwards each sensor reading to onShake together with StringUtils.gameActivity, which
     * onCreate sets to the most recently created activity.
     */
    private static SensorEventListener shakeListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            XYSdkPresenter.onShake(StringUtils.gameActivity,sensorEvent);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Uses the gameId and gameType stored by init. gameType is "" when init went through the
     * Boolean overload.
     */
    public static void checkUpdate(Activity activity) {
        new UpdateChecker(activity, false).checkUpdate(gameId, gameType);
    }

    public static void createRole(Activity activity, String gameid, String gameserverid, String roleId, String roleName, String roleServer, int roleSum) {
        XYUserInfo xyyouUserInfo = XYLoginCenter.instance().getCurrentUser();
        // In cloud mode the account comes from the cloud login's userInfo rather than
        // XYLoginCenter. With no user at all, the gameid argument is sent in the user-id position.
        if(isDouYinCloud){
            xyyouUserInfo = userInfo;
        }
        XYLoginCenter.instance().reportCreateRole(activity, (xyyouUserInfo!=null? xyyouUserInfo.id:gameid), XYSdkPresenter.gameId, gameserverid, roleId, roleName);
        // roleSum travels as gamerole_sum in the extra JSON. A JSONException here is only logged,
        // and the event is still sent with whatever keys were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gamerole_id", roleId);
            jsonObject.put("gamerole_sum", roleSum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.reportEvent(activity, "create_gamerole", gameid, gameserverid, roleId, roleName, jsonObject);
    }

    public static void exit(Activity activity, XYExitCallback xyExitCallback) {
        DeviceUtils.showExitDialog(activity, xyExitCallback);
    }

    public static void gameTutorial(Activity activity, String gameid, String gameserverid, String roleId, String roleName, String gUid, String roleServer) {
        // Unlike createRole, this takes the user from XYLoginCenter even in cloud mode, and falls
        // back to the gameid argument when there is none.
        XYUserInfo xyyouUserInfo = XYLoginCenter.instance().getCurrentUser();
        XYLoginCenter.instance().reportGameTutorial(activity, xyyouUserInfo!=null? xyyouUserInfo.id:gameid, XYSdkPresenter.gameId, gameserverid, roleId, roleName);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.reportEvent(activity, "complete_tutorial", gameid, gameserverid, roleId, roleName, jsonObject);
    }

    public static void getFloatBall(Activity activity) {
        // Any existing float ball is destroyed before a new one is created and shown for this
        // activity.
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();

    }

    public static boolean isSdkSettings = false;
    /**
     * Returns settings at once, which may still be null. When settings is absent it clears
     * isSdkSettings so loadSdkSettings is not skipped by its guard, then starts that asynchronous
     * load; a later call sees the result.
     */
    public static XY2Settings getSettings(Context context){
        if(settings==null){
            isSdkSettings = false;
            loadSdkSettings(context);
        }
        return settings;
    }
    public static void getVerifyCodeImages(Context context){
        // AESencryption turns the endpoint and its empty parameter list into the request URL. The
        // response's result holds the fields b and a, which AESdecrypt turns back into JSON.
        String url = StringUtils.AESencryption(context, new StringBuilder(),"https://www.gamesdk.example/sdkv3/sdkinit/getVerifyCodeImages");
        Soul.loopGet(url)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, context) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> body = response.body();
                        if(response.body().isSuccess()) {
                            EncryptedResult encrypted = body.result;
                            String json = StringUtils.AESdecrypt(encrypted.b,encrypted.a);
                            try{
                                // XY2Pics.class here names the type, while the assignment targets
                                // the static field of the same name. A parse error is only logged
                                // and leaves the previous value in place.
                                XY2Pics = new Gson().fromJson(json, XY2Pics.class);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public static void getXYUserCenter(Activity activity) {
        // The user center opens only once userInfo is set; otherwise the call just logs.
        if (userInfo != null) {
            activity.startActivity(new Intent(activity, XYUserCenterActivity.class));
        } else {
            Log.e("xysdk", "userInfo is null");
        }
    }

    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatingPermissionChecker.hasPermission(context);
    }

    private static XY2Settings settings;

    private static XY2UserAgreementCallback userAgreementCallback;

    public static void helpService(Activity activity) {
        Log.e("XYSDK", "helpService");
        activity.startActivity(new Intent(activity, XYServiceActivity.class));

    }

    /**
     * Must run on a thread that may block: it waits on configLatch until the background sdkConfig
     * request has finished, whether that request succeeds or fails.
     */
    public static void init(final Application application, String tyGameId, Boolean isDebug) {
        // isDebug must be non-null, because it is unboxed into isDebugMode.
        XYSdkPresenter.isDebugMode = isDebug;
        try{
            // Memory figures are captured before loadSdkConfig runs, because that request sends
            // them as total_memory and run_memory.
            StringUtils.total_memory = String.valueOf(StringUtils.getTotalMemory(application));
            StringUtils.run_memory = String.valueOf(StringUtils.getAvailMemory(application));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The assets file xyconfig.json decides whether ToutiaoTracker event reporting is on.
            // A missing onEvent key gives false, and a missing file or bad JSON leaves the flag
            // unchanged.
            String json = FileUtils.readAsset(application,"xyconfig.json");
            LogUtils.debug("json = "+ json);
            ToutiaoTracker.eventReportEnabled = new JSONObject(json).optBoolean("onEvent");
            LogUtils.debug("TouTiaoUtils.onEvent = "+ ToutiaoTracker.eventReportEnabled);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stores gameId (gameType becomes "") and reads appid, aid and channelLock. This must come
        // before the channel check below and before the sdkConfig request, because both use these
        // values.
        init(application, tyGameId, "");
        Soul.litBonfire(application, false);
        // Cloud mode is detected only for the "DY" channel lock. Inside the cloud, the float ball
        // is switched off through XYSdk.setCloseFloatBall; if the detection throws, isDouYinCloud
        // stays false.
        if(TextUtils.equals("DY",StringUtils.channelLock)){
            try {
                isDouYinCloud = GBCommonSDK.isRunningCloud();
                if(isDouYinCloud){
                    XYSdk.setCloseFloatBall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each switch between background and foreground reports online status through
        // gameonlineout, with "1" on entering and "0" on leaving.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                if (activityCount == 0) {
                    //这里说明应用切换到前台
                    if(XYLoginCenter.getUser()!=null){
                        StringUtils.gameonlineout(activity, "1", userInfo.id, userInfo.token, false);
                    }
                }
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (0 to 1, reports "1"), B starts (1 to 2), A stops (2 to 1, no
                // report), B stops (1 to 0, reports "0").
                activityCount--;
                if (activityCount == 0) {

                    if(XYLoginCenter.getUser()!=null){
                        StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, false);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {

            }
        });

        // The blocking sdkConfig request runs off the calling thread. Because configLatch is
        // awaited next, init still returns only after that request has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 请求初始化信息
                loadSdkConfig(application);
            }
        }).start();
        try{
            // configLatch starts at 1 and is never reset. Later loadSdkConfig calls count down a
            // latch that is already open, so a second init call does not wait here.
            configLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // SdkStarter.start runs here with the application, and again in initSdk with the activity.
        SdkStarter.start(application);
        if(config!=null) {
            // For the "TT" channel lock with aid still "0", aid is replaced by the channel that
            // HumeSDK reads. This happens only when that class exists, the config has the app id
            // and name, and the channel is all digits. Example: "12345" replaces "0", while "" or
            // "ab1" leave it at "0".
            if (TextUtils.equals("TT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)) {//头条渠道
                if (config.isTappname() && config.isTappid()) {
                    boolean humeExist = false;
                    try {
                        // Class.forName probes for the optional dependency, so a build without it
                        // only logs ClassNotFoundException instead of failing on the HumeSDK call.
                        Class.forName("com.bytedance.hume.readapk.HumeSDK");
                        humeExist = true;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (humeExist) {
                        String ttChannel = "";
                        try {
                            ttChannel = HumeSDK.getChannel(application);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("xysdk", "HumeSDK channel = " + ttChannel);
                        if (!TextUtils.isEmpty(ttChannel) && TextUtils.isDigitsOnly(ttChannel)) {
                            StringUtils.aid = ttChannel;
                        }
                    }
                }
            }

            // The same aid override for the "KS" channel lock, using TurboHelper when its class
            // exists and the config has kappid and kappname.
            if (TextUtils.equals("KS", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid)) {
                if (config.isKappid() && config.isKappname()) {
                    boolean humeExist = false;
                    try {
                        Class.forName("com.kwai.monitor.payload.TurboHelper");
                        humeExist = true;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(humeExist){
                        String ttChannel = "";
                        try{
                            ttChannel = TurboHelper.getChannel(application);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Log.e("xysdk", "TurboHelper channel = " + ttChannel);
                        if(!TextUtils.isEmpty(ttChannel) && TextUtils.isDigitsOnly(ttChannel)){
                            StringUtils.aid = ttChannel;
                        }
                    }
                }
            }

            // baiduappid and baidusosoappid must be decimal strings. Long.parseLong throws
            // NumberFormatException otherwise, and no catch surrounds these calls.
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                LogUtils.debug("上报百度 init");
                BaiduReporter.init(application, Long.valueOf(Long.parseLong(config.baiduappid)), config.baiduappname);
            }

            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                LogUtils.debug("上报百度凤巢 init");
                BaiduReporter.init(application, Long.valueOf(Long.parseLong(config.baidusosoappid)),config.baidusosoappname);
            }
        }
    }
    /**
     * Example: setSubQdLevel(true, 30) makes updateRoleGrade report sub actions for levels of 30
     * and above; passing false turns it off at any level.
     */
    public static void setSubQdLevel(boolean status,int level){
        XYSdkPresenter.subQdEnabled = status;
        XYSdkPresenter.subQdLevel = level;
    }
    /**
     * Acts on a strong shake only for a logged-in user. It clears the stored isForeverHideFloat
     * setting and the in-memory hide flags, then shows the float ball again.
     */
    private static void onShake(final Activity activity, SensorEvent sensorEvent){

        if(!StringUtils.isLogined){
            return;
        }
        int sensorType = sensorEvent.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = sensorEvent.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // values[0..2] are the accelerations along X, Y and Z. Only an X or Y magnitude above
            // 27 counts, so x = -30 triggers, while z = 40 on its own does not.
            float sensorX = values[0];
            float sensorY = values[1];
            float sensorZ = values[2];
            //当检测到摇一摇时
            if (Math.abs(sensorX) > 27.0F || Math.abs(sensorY) > 27.0F) {
                // The shake is ignored whenever StringUtils.isFastClick(2000) returns false.
                if(!StringUtils.isFastClick(2000)){
                    return;
                }
                try{
                    Log.e("xysdk", "onSensorChangeds 触发摇一摇");
                    SharedPreferencesUtil.setParam(activity,"isForeverHideFloat",false);

                    StringUtils.isMobileShakeActivity = false;
                    StringUtils.isHideFloat = false;
                    XYLoginCenter.showFloatball(activity);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    public static void initOaid(final Activity activity) {
        try {
            StringUtils.oaid = OaidStore.load(activity.getApplicationContext());
            LogUtils.debug("======oaid" + StringUtils.oaid);
            // A cached OAID is used first. Only when none is stored and the device runs API 28 or
            // later does OaidManager fetch one asynchronously; its callback then updates
            // StringUtils.oaid and the cache, and the value stays empty until then.
            if (TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= 28) {
                OaidManager.getOaid(activity, new OaidListener() {
                    @Override
                    public void onGetOaid(String oaid) {
                        StringUtils.oaid = oaid;
                        LogUtils.debug("===oaid"+ oaid);
                        OaidStore.save(activity, oaid);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. The wait for XYLoginCenter's init latch happens on a new LoginWaiter
     * thread, which then posts the actual login to the UI thread.
     */
    public static void login(Activity activity, XYLoginCallback xyLoginCallback) {
        new Thread(new LoginWaiter(activity, xyLoginCallback)).start();

    }

    public static void logout(final Activity activity) {

        // Posted to the UI thread, so logout may be called from any thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                XYLoginCenter.instance().logout(activity);
            }
        });
    }


    /**
     * Sends the finished order to paySend and, when the server allows it, reports the purchase to
     * at most one attribution channel. It also sends the same parameters to sendLog. userInfo must
     * be set, because its token is read first.
     */
    public static void mediumrecharge(final Activity activity, String payType, String txt_orderid, String product_id, String product_name, String serverid, String servername, String user_id, String roleid, String rolename, String txt_rolelevel, String mextra, String backUrl)
    {
        final String uid = user_id;
        final String token = userInfo.token;
        final String orderid =txt_orderid;
        final String productid = product_id;
        final String productname =product_name;
        final String serverName =servername;
        final String roleName = rolename;
        final String roleLevel =  txt_rolelevel;
        final String extra1 =mextra;
        final String extra2 = backUrl;
        // The payType argument is what travels as the money parameter. The amounts used for
        // reporting come back from the server as send_money and pay_money.
        final String money = payType;
        // Parameters are appended unencoded, each with a leading '&', and passed to AESencryption
        // together with the endpoint to build the request URL.
        StringBuilder param = new StringBuilder();
        param.append("&uid="+uid);
        param.append("&token="+token);
        param.append("&orderid="+orderid);
        param.append("&productid="+productid);
        param.append("&productname="+productname);
        param.append("&serverid="+serverid);
        param.append("&servername="+serverName);
        param.append("&roleid="+roleid);
        param.append("&rolename="+roleName);
        param.append("&level="+roleLevel);
        param.append("&extra1="+extra1);
        param.append("&extra2="+extra2);
        param.append("&money="+ money);
        final String url = "https://www.gamesdk.example/sdkv3/mediapostback/paySend";
        final String log_url = "https://www.gamesdk.example/sdkv3/mediapostback/sendLog";
        String params = StringUtils.AESencryption(activity, param, url);
        Soul.loopGet(params)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, activity) {

                    @Override
                    public void onSuccess(final Response<XYCommonResp<EncryptedResult>> response) {
                        final XYCommonResp<EncryptedResult> addResp = response.body();
                            if(response.body().isSuccess()) {
                                // Decryption and reporting are posted to the activity's UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EncryptedResult encryptedResult = addResp.result;
                                        String json = StringUtils.AESdecrypt(encryptedResult.b,encryptedResult.a);
                                        try
                                        {
                                            XY2PaySend s = new Gson().fromJson(json, XY2PaySend.class);

                                            String channelid = userInfo.from;
                                            // Reporting needs three server flags: is_send (or an
                                            // is_send string other than "0"), issend_money and
                                            // is_pay_money. Any parse or number-format failure
                                            // below is only logged.
                                            if (s.is_send() || !s.is_send.equals("0")) {
                                                if (s.issend_money()) {
                                                    if (s.is_pay_money()) {
                                                        // money is the amount to report and orderMoney the
                                                        // paid amount. The last boolean passed to each
                                                        // reporter says whether the two are equal. The
                                                        // GdtReporter and BaiduReporter calls also take
                                                        // money in cents, so send_money "6.5" gives 650.
                                                        double money = Double.parseDouble(s.send_money);
                                                        double orderMoney = Double.parseDouble(s.pay_money);
                                                        String payMone = s.pay_money;

                                                        // Priority: the GDT branch when isGDT() and its
                                                        // config are set; otherwise the branch for the
                                                        // user's channel, if that channel's app id and name
                                                        // are configured, checked as KuaiShou, TouTiao, UC,
                                                        // Baidu, then Baidusoso. Example: a KuaiShou user
                                                        // with kappid and kappname configured and no GDT
                                                        // goes to the KuaiShouReporter branch. A UC user
                                                        // without UC config falls through to the Baidu
                                                        // checks.
                                                        if (isGDT()&&config.isGDTAppname()&&config.isGDTAppid()) {
                                                            LogUtils.info("广点通支付事件上报");
                                                            GdtReporter.reportPurchase(activity, uid, orderid, (int) (money * 100), "" + money, channelid, payMone,( money != orderMoney ?false:true));

                                                        }else if (!XYSdkPresenter.userInfo.isKuaiShou() || !XYSdkPresenter.config.isKappname() || !XYSdkPresenter.config.isKappid()) {
                                                            if (!XYSdkPresenter.userInfo.isTouTiao() || !XYSdkPresenter.config.isTappname() || !XYSdkPresenter.config.isTappid()) {
                                                                if (!XYSdkPresenter.userInfo.isUC() || !XYSdkPresenter.config.isUCAppname() || !XYSdkPresenter.config.isUCAppid()) {
                                                                    if (!XYSdkPresenter.userInfo.isBaidu() || !XYSdkPresenter.config.isBaiduAppname() || !XYSdkPresenter.config.isBaiduAppid()) {
                                                                        if (XYSdkPresenter.userInfo.isBaidusoso() &&XYSdkPresenter.config.isBaidusosoAppid() &&XYSdkPresenter.config.isBaidusosoAppname()) {
                                                                            LogUtils.info("百度凤巢支付事件上报");
                                                                            BaiduReporter.reportPurchase("" + (int) (money * 100), activity,
                                                                                    orderid, "" + money, channelid, payMone, (money != orderMoney ? false : true));
                                                                        }
                                                                    } else {
                                                                        LogUtils.info("百度支付事件上报");
                                                                        BaiduReporter.reportPurchase("" + (int) (money * 100), activity,
                                                                                orderid, "" + money, channelid, payMone,( money != orderMoney ?false:true));
                                                                    }
                                                                } else {
                                                                    LogUtils.info("uc支付事件上报");
                                                                    UcReporter.reportPurchase("" + money);
                                                                    // In the UC, TouTiao and KuaiShou branches,
                                                                    // ReportSender.sendPayReport sends the order details
                                                                    // alongside that channel's own purchase call.
                                                                    ReportSender.sendPayReport(activity,
                                                                            orderid, "" + money, channelid, payMone, ( money != orderMoney ?false:true));
                                                                }
                                                            } else {
                                                                LogUtils.info("头条支付事件上报");
                                                                ToutiaoTracker.reportPurchase("" + money);
                                                                ReportSender.sendPayReport(activity,
                                                                        orderid, "" + money, channelid, payMone, ( money != orderMoney ?false:true));
                                                            }
                                                        } else {
                                                            LogUtils.info("快手支付事件上报");
                                                            KuaiShouReporter.reportPurchase("" + money);
                                                            ReportSender.sendPayReport(activity,
                                                                    orderid, "" + money, channelid, payMone, ( money != orderMoney ?false:true));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                    }

                });


        // The same param builder is reused for the sendLog request. Its callbacks ignore the
        // result, so a failure there does not affect pay reporting.
        String log_params = StringUtils.AESencryption(activity, param, log_url);
        Soul.loopGet(log_params)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(final Response<String> response) {

                    }

                    @Override

                    public void onError(final Response<String> response) {

                    }
                });
    }

    /**
     * Must be called from the game activity after init. It sets StringUtils.gameActivity for shake
     * handling, runs initSdk and OneClickLoginManager.init, and registers the activity_control
     * receiver that onDestroy later removes.
     */
    public static void onCreate(Activity activity) {
        Log.e("xysdk", "onCreate");
        AppInitializer.init(activity, Boolean.valueOf(XYSdkPresenter.isDebugMode));
        DeviceInfo.init(activity);
        initOaid(activity);
        if(isDouYinCloud){
            StringUtils.imei = PreferenceUtils.getIMEI(activity);
        }

        Soul.getUserAgent(activity.getApplication());
        StringUtils.gameActivity = activity;
        // initSdk runs before OneClickLoginManager.init. initSdk's network check may start
        // loadSdkSettings, whose callbacks release or prefetch through OneClickLoginManager.
        initSdk(activity);
        // 初始化一键登录管理器
        OneClickLoginManager.getInstance().init(activity);
        BroadcastReceiver activityControlReceiver = new ActivityControlReceiver(activity);
        // From API 33, a receiver registered at runtime must say whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps activity_control broadcasts to this app.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(activityControlReceiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(activityControlReceiver, new IntentFilter("activity_control"));
        }
        // Keyed by toString(), which identifies this activity instance, so onDestroy unregisters
        // exactly this receiver.
        broadcastReceivers.put(activity.toString(), activityControlReceiver);


    }

    /**
     * Reports the user offline with a final gameonlineout argument of true, stops the plugin-check
     * timer and unregisters this activity's receiver. A missing or unregistered receiver makes
     * unregisterReceiver throw; that is caught and only logged.
     */
    public static void onDestroy(Activity activity) {
        LogUtils.debug("===onDestroy");
        if(XYLoginCenter.getUser()!=null){
            StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, true);
        }
        if(timer!=null){
            timer.cancel();
        }

        ToastUtils.release(activity);
        try {
            final String key = activity.toString();
            activity.unregisterReceiver(broadcastReceivers.get(key));
            broadcastReceivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().onDestroy(activity);

    }

    /**
     * Exceptions from the tracker are logged and never passed to the caller.
     */
    public static void onEvent(Activity activity, String eventName, String orderid, String amount, String user_id, String product_id, JSONObject other) {
        try{
            ToutiaoTracker.reportEvent(activity, eventName, orderid, amount,user_id,product_id,other);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the float ball and pauses the KuaiShouReporter and ToutiaoTracker hooks; onResume
     * undoes each of these.
     */
    public static void onPause(Activity activity) {
        Log.e("xysdk", "onPause");
        KuaiShouReporter.onPause(activity);
        XYLoginCenter.hideFloatball(activity);
        ToutiaoTracker.onPauseActivity(activity);
    }

    /**
     * Any result for request code 0x1001 re-runs initSdk, whether or not the permission was
     * granted. BaiduReporter gets the result once for each configured Baidu entry, so twice when
     * both are configured.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String permissions[], int[] grantResults) {
        LogUtils.debug("onRequestPermissionsResult");
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            XYSdkPresenter.initSdk(activity);
        }
        if (config != null) {
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                LogUtils.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                LogUtils.debug("baidu onRequestPermissionsResult");
                BaiduReporter.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static void onResume(Activity activity) {
        KuaiShouReporter.onResume(activity);
        Log.e("xysdk", "onResume");
        XYLoginCenter.showFloatball(activity);
        // GdtReporter is resumed only while XYPayCenter holds both gdtId and gdtSec.
        if (isGDT()) {
            GdtReporter.onResume(activity);
        }
        ToutiaoTracker.onResumeActivity(activity);
    }

    /**
     * True only when XYPayCenter's gdtId and gdtSec are both non-empty. onResume, mediumrecharge
     * and initSdk use it to choose the GDT path.
     */
    public static boolean isGDT() {
        return !TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec);
    }

    /**
     * Skips the splash activity. On API 23 and above on a non-simulator, it sets isHadShake and
     * registers shakeListener on the accelerometer; in every other case isHadShake becomes false
     * and no listener is added.
     */
    public static void onStart(Activity activity) {
        Log.e("xysdk", "onStart 1");
        if (activity instanceof XYSplashActivty) {
            LogUtils.debug("onStart  activity instanceof XYSplashActivty");
            return;
        }
        Log.e("xysdk", "onStart  activity.isDestroyed " + activity.isDestroyed()+"||isHadShake:"+ StringUtils.isHadShake);
        if (Build.VERSION.SDK_INT >= 23) {
            if (!StringUtils.isSimulator) {

                StringUtils.isHadShake = true;
                // Drops a registration left by an earlier onStart that had no onStop, so a second
                // onStart does not leave two registrations.
                if (sensorManager != null && shakeSensor != null) {
                    sensorManager.unregisterListener(shakeListener);
                    sensorManager = null;
                    shakeSensor = null;
                }
                // The SensorManager is fetched from the activity each time. On a device without an
                // accelerometer nothing is registered.
                sensorManager = (SensorManager) activity.getSystemService(activity.SENSOR_SERVICE);
                if (sensorManager != null) {
                    shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (shakeSensor != null) {
                        sensorManager.registerListener(shakeListener, shakeSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
                Log.e("xysdk", "onStart  end");
            } else {
                StringUtils.isHadShake = false;

            }
        } else {
            StringUtils.isHadShake = false;
        }
    }

    /** Releases the shake sensor onStart registered, so it does not run while the game is stopped. */
    public static void onStop(Activity activity) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    /**
     * Reports the role's play log and passes the role details to CaptchaManager. The user comes
     * from userInfo in cloud mode and from XYLoginCenter otherwise, falling back to ucid.
     */
    public static void playLog(Activity activity, String ucid, String zoneid, String uroleid, String urolename, String rolelevel) {
        XYUserInfo xyyouUserInfo = XYLoginCenter.instance().getCurrentUser();
        if(isDouYinCloud){
            xyyouUserInfo = userInfo;
        }
        XYLoginCenter.instance().reportPlayLog(activity, xyyouUserInfo!=null? xyyouUserInfo.id:ucid, XYSdkPresenter.gameId, zoneid, uroleid, urolename, rolelevel);
        CaptchaManager.getInstance().setRoleInfo(activity,uroleid,urolename,ucid,zoneid);
    }

    /**
     * Payment is refused in cloud mode: a toast shows and cb.onPayError is called without reaching
     * XYPayCenter, so cb must be non-null there. Otherwise the stored gameId from init is added to
     * the pay call.
     */
    public static void recharge(Activity activity, XYPayCallback cb, String payType, String orderid, String product_id, String product_name, String serverid, String servername, String ucid, String rolename, String rolelevel, String money, String product_desc, String backUrl, String extra) {
        if(isDouYinCloud){
            Toast.makeText(activity,"云端不支持支付",Toast.LENGTH_SHORT).show();
            cb.onPayError("云端不支持支付");
            return;
        }
        XYPayCenter.instance().pay(activity, cb, payType, ucid, rolelevel, product_id, rolename, serverid, orderid, product_desc, gameId, backUrl, extra);
    }

    /**
     * On API 23 and above this opens the system overlay-permission screen for this package, with
     * REQUEST_ALERT_WINDOW_PERMISSION as the request code; below 23 it does nothing. If the intent
     * fails, a long toast tells the user where to turn the permission on by hand.
     */
    public static void requestAlertWindowPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                StringUtils.getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Replaces settings directly without touching isSdkSettings, so getSettings will not start a
     * load while this value is non-null.
     */
    public static void setSettings(XY2Settings settings) {
        XYSdkPresenter.settings = settings;
    }

    /**
     * The update callback is kept on XYPayCenter, not in this class.
     */
    public static void setUpdateCallBack(XYUpdateCallback xyUpdateCallback) {
        XYPayCenter.instance().xyUpdateCallback = xyUpdateCallback;
    }

    private static boolean noticeShown = false;

    /**
     * Synchronized toggle over noticeShown. The first call with notice_show "1" shows the notice
     * and sets the flag; the next call clears the flag and, if isUserAgreem is set, starts login.
     * With no notice to show, login starts at once when isUserAgreem is set. isUserAgreem is
     * cleared after starting, so each agreement starts login only once.
     */
    public static synchronized void showNotice(Activity activity) {
        if (noticeShown) {
            if(StringUtils.isUserAgreem){
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().startLogin(activity,null);

                StringUtils.isUserAgreem = false;
            }
            noticeShown = false;
            return;
        }
        if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().getNotice(activity, false);
            noticeShown = true;
        }else{
            if(StringUtils.isUserAgreem){
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().startLogin(activity,null);

                StringUtils.isUserAgreem = false;

            }
        }

    }



    /**
     * Opens the agreement and privacy screen with the given code; the overload without a code
     * passes "1".
     */
    public static void showUserAgreementPrivac(Activity activity,String code) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code",code));

    }


    /**
     * The callback is stored in a static field first, because showNetworkDialog hands it to
     * StringUtils.showUserAgrement only once the device is online, which may take several
     * reconnect taps.
     */
    public static void showUserAgrement(Activity activity,XY2UserAgreementCallback userAgreementCallback1) {
        userAgreementCallback = userAgreementCallback1;
        Log.e("XYSDK", "showUserAgrement");
        showNetworkDialog(activity, "2");

    }
    public static void showUserAgreementPrivac(Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code","1"));

    }
    /**
     * Goes to the agreement flow only when agreementSet is "2" and PreferenceUtils.getUserAgreem
     * returns 0. In every other case, including settings not yet loaded, it goes to showNotice.
     */
    public static void showUserArengt(Activity activity,String type){
        if(settings!=null&&settings.agreementSet!=null){
            if(settings.agreementSet.equals("2")&&PreferenceUtils.getUserAgreem(activity)==0) {
                XYLoginCenter.instance().userAgreement(activity,type);
                return;
            }

        }
        showNotice(activity);
    }

    /**
     * One-time gate between init and loadSdkConfig. It is counted down in loadSdkConfig's finally,
     * so init's wait ends on both success and failure.
     */
    private static CountDownLatch configLatch = new CountDownLatch(1);
    /**
     * Synchronous: it makes blocking HTTP calls on the current thread, which is why it is started
     * on new threads from init and showNetworkDialog.
     */
    private static void loadSdkConfig(Application application) {
        StringBuilder param = new StringBuilder();
        try {
            // All appends share one try, so an exception partway through stops the later
            // parameters from being added, but the request is still sent with those already
            // present.
            param.append("&bd_vid=" + StringUtils.bdVid);

            param.append("&design_id=" + StringUtils.desginId);
            param.append("&aid=" + StringUtils.aid);
            param.append("&appid=" + StringUtils.appid);
            param.append("&version=15.05");
            param.append("&package=" + AppVersionUtils.getPackageName(application));
            param.append("&packageVersion=" + AppVersionUtils.getGameVersion(application));
            param.append("&gameid=" + XYSdkPresenter.gameId);
            param.append("&etype=" + "android");
            param.append("&oaid=" + StringUtils.oaid);
            param.append("&total_memory=" + StringUtils.total_memory);
            param.append("&run_memory=" + StringUtils.run_memory);
            param.append("&is_simulator="+StringUtils.isSimulatorid);
            param.append("&xattach=" + StringUtils.xattach);
        } catch (Exception e) {
            e.printStackTrace();
        }

        okhttp3.Response response = null;
        okhttp3.Response packageResponse = null;
        try {
            String url = "https://www.gamesdk.example/sdkv3/sdkinit/sdkConfig";
            // The response's result object has the fields o and t, which AESdecrypt turns into the
            // XY2Config JSON.
            response = Soul.loopGet(StringUtils.AESencryption(param.toString(), url)).execute();
            JSONObject object = new JSONObject(response.body().string());
            JSONObject result = object.optJSONObject("result");
            String info = StringUtils.AESdecrypt(result.optString("o"),result.optString("t"));
            LogUtils.info("config info:"+info);
            XYSdkPresenter.config = new Gson().fromJson(info, XY2Config.class);

            // permission_strategy "3" turns off both the IMEI and write-storage requests, and "4"
            // turns off only write storage; any other value leaves the flags alone. A null config
            // or an empty strategy is treated like "3".
            if(config!=null&&!TextUtils.isEmpty(config.permission_strategy)){

                if(TextUtils.equals("3", config.permission_strategy)){
                    isRequestImeiPermission = false;
                    isRequestWriteStoragePermission = false;
                    isPermissionSkipped = true;
                }else if(TextUtils.equals("4", config.permission_strategy)){
                    isRequestWriteStoragePermission = false;
                    isPermissionSkipped = true;
                }
            }else{
                isRequestImeiPermission = false;
                isRequestWriteStoragePermission = false;
                isPermissionSkipped = true;
            }
            // When the GDT app id and name are configured, a second request fetches package_id. If
            // that request fails, the id stays "" and setGDT still runs with the config values.
            if (XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname()) {
                String packageId = "";
                try{

                    packageResponse = Soul.loopGet(StringUtils.AESencryption(param.toString(), "https://www.gamesdk.example/sdkv3/sdkinit/getQudaoPackageId")).execute();

                    JSONObject packageObject = new JSONObject(packageResponse.body().string());
                    JSONObject packageResult = packageObject.optJSONObject("result");

                    String packageInfo = StringUtils.AESdecrypt(packageResult.optString("o"),packageResult.optString("t"));
                    packageId = new JSONObject(packageInfo).optString("package_id");

                }catch (Exception e){
                    e.printStackTrace();
                }
                XYPayCenter.instance().setGDT(XYSdkPresenter.config.gdtappid, XYSdkPresenter.config.gdtappname,packageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try{
                if(response!=null){
                    response.close();
                }
                if(packageResponse!=null){
                    packageResponse.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            configLatch.countDown();
        }

    }
    public static void getFloatBallPermsion(Activity activity) {
    }

    /**
     * Runs only when StringUtils.isCheckSimulator is set. It stores the result in isSimulator and
     * in isSimulatorid ("1" or "0"); later sdkConfig requests send isSimulatorid as is_simulator,
     * and onStart reads isSimulator to skip the shake sensor.
     */
    private static void checkSimulator(Context context){
        if(StringUtils.isCheckSimulator){
            try {
                StringUtils.isSimulator = SimulatorDetector.getInstance().isSimulator(context, 0);
                if (StringUtils.isSimulator) {
                    StringUtils.isSimulatorid = "1";
                } else {
                    StringUtils.isSimulatorid = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * settings and its public_show must be non-null. Each trigger code switches one flag on: "1"
     * pay, "2" login, "3" float ball; other codes are ignored, and nothing here switches a flag
     * off. Example: trigger ["2","3"] with public_show "1" sets the login and float-ball flags.
     */
    public static void initShowWindow() {
        if (settings.trigger != null&&settings.public_show.equals("1")) {
            if(settings.trigger.size()>0){
                for(int i=0;i<settings.trigger.size();i++){
                    String index = settings.trigger.get(i);
                    switch (index){
                        case "1":
                            StringUtils.isPayShowWindow = true;
                            break;
                        case "2":
                            StringUtils.isLoginShowWindow = true;
                            break;
                        case "3":
                            StringUtils.isFloatBallShowWindow =true;
                            break;
                        default:
                            break;
                    }
                }

            }

        }

    }


    /**
     * Shared by timer(), which replaces it, and onDestroy, which cancels it.
     */
    private static Timer timer;
    /**
     * Records a start time and replaces any running timer with a new daemon Timer, so one check
     * schedule is active at a time. The check first runs after 100 ms and then every 60,000 ms.
     */
    public static void timer(final Context context) {
        StringUtils.startTime = StringUtils.getintTime();

        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {

                String uid = userInfo==null?"":userInfo.id;
                // Runs on the Timer's background thread, not the UI thread, and uses "" as the uid
                // while no user is stored.
                XYLoginCenter.instance().detectOffendingPlugins(context,uid);

            }
        };
        timer.schedule(task, 100, 60*1000); // 延时100ms，每隔60秒一次
    }

    /**
     * Runs from onCreate and again on a 0x1001 permission result. It starts the blacklist check
     * and simulator detection, initializes the reporters whose config is present, and runs the
     * network check that loads settings. It then starts XYLoginCenter and the timer, and moves
     * saved accounts into the database.
     */
    private static void initSdk(Activity context) {
        String black_url = "https://www.gamesdk.example/sdkv3/sdkinit/blackApp";
        String params = StringUtils.AESencryption(context, new StringBuilder(), black_url);
        // The blacklist checker receives the encrypted blackApp URL, built with no extra
        // parameters.
        BlackAppChecker.instance().init(context, true, params);
        checkSimulator(context);
        SdkStarter.start(context);
        if (config != null) {
            if (config.isTappid() && config.isTappname()) {
                ToutiaoTracker.initToutiao(context, config.tappid,StringUtils.appid+StringUtils.aid);
                // The attribution retry counter is reset before reporting, so each initSdk run
                // counts retries from zero.
                ToutiaoTracker.attributionRetryCount = 0;
                ToutiaoTracker.reportAttribution(context);
            }
            if (XYSdkPresenter.isGDT()) {
                GdtReporter.init(context, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec,XYPayCenter.instance().gdtPackage_id);
            }
            if (XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
                UcReporter.init(context, config.ucappid, config.ucappname);
                UcReporter.start();
            }

            if (XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {
                KuaiShouReporter.init(context, config.kappid, config.kappname);
            }

            if (config != null) {
                if (config.isBaiduAppid() && config.isBaiduAppname()) {
                    BaiduReporter.start();
                }
                if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                    BaiduReporter.start();
                }
            }
        }

        // Type "1": when online this loads settings, the verify-code images and, if still missing,
        // config; when offline a blocking reconnect dialog comes first.
        showNetworkDialog(context,"1");
        XYLoginCenter.instance().init(context);
        timer(context);

        // 将本地保存的账号列表迁移到数据库
        ArrayList<XYAccount> accountList = PreferenceUtils.getAccountList(context);
        // Each account saved in preferences is inserted into AccountDao with the current time,
        // then the list is cleared, so a second initSdk run inserts nothing. Example: three stored
        // accounts give three inserts and leave an empty list.
        if (accountList != null && accountList.size() > 0) {
            for (XYAccount account : accountList) {
                AccountDao accountDao = new AccountDao(context);
                SessionInfo sessionInfo = new SessionInfo(account.account, account.password, Long.valueOf(System.currentTimeMillis()), "", "", "0");
                accountDao.insert(sessionInfo);
            }
        }
        PreferenceUtils.setAccountList(context, new ArrayList<XYAccount>());
    }

    /**
     * settings and yd_autologin must be non-null. "0" releases the one-click init latch at once;
     * any other value prefetches the carrier number, which releases the latch on every path.
     */
    private static void applyAutoLogin(Activity context) {
        if(settings.yd_autologin.equals("0")){
            OneClickLoginManager.getInstance().releaseInitLatch();
        } else {
            OneClickLoginManager.getInstance().preLogin(context);
        }
    }
    /**
     * Offline, it shows a non-cancelable dialog whose ok button exits the process and whose cancel
     * button retries. Online, it runs the follow-up for type "1" (SDK data loading) or "2" (user
     * agreement).
     */
    private static void showNetworkDialog(final Activity activity, final String type) {
        if (!StringUtils.isNetworkConnected(activity)) {
            final android.app.AlertDialog dialog;
            dialog = new android.app.AlertDialog.Builder(activity, ResourceUtils.getResId(activity, "style", "XYyouTranslucentDialogTheme")).create();
            DialogUtils.setupDialog(dialog);
            dialog.show();
            // In landscape with the matching theme asset prefix, the window gets a fixed size of
            // 450 x 370 dp; other cases keep the default size.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(activity)) {
                dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370));
            }
            dialog.setCancelable(false);

            dialog.setContentView(ResourceUtils.getResId(activity, "layout", "xyyou_dialog_select"));
            final RelativeLayout rl_dialog_back = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "rl_dialog_back"));

            final RelativeLayout xyyou_lly_content_dialog = (RelativeLayout) dialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_lly_content_dialog"));
            final TextView xyyou_tv_content_dialog = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_content_dialog"));
            final TextView xyyou_tv_ok_dialog = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_ok_dialog"));
            final TextView xyyou_tv_cancel_dialog = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_cancel_dialog"));
            // The ok button is labelled exit and the cancel button reconnect, matching their click
            // handlers below.
            xyyou_tv_ok_dialog.setText("退出");
            xyyou_tv_cancel_dialog.setText("重连");
            String background;
            // Portrait with the theme prefix gets no background image; all other cases use
            // xyyou2_bigdialogbackground.png.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(activity)) {
                background = "";
            } else {
                background = "xyyou2_bigdialogbackground.png";
            }
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(activity)) {

                ViewStyler.setBackgroundImage(activity, rl_dialog_back, 450, 370, background);
                xyyou_lly_content_dialog.setBackground(ViewStyler.createBackground(activity, xyyou_lly_content_dialog, XYTheme.systemWidth,
                        XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                ViewStyler.setBackgroundImage(activity, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
                xyyou_lly_content_dialog.setBackground(ViewStyler.createBackground(activity, xyyou_lly_content_dialog, XYTheme.systemWidth,
                        XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }
            LogUtils.debug("======checkNet XYTheme.bigdialogbackgroundColorWidth:" + XYTheme.bigdialogbackgroundColorWidth + "XYTheme.bigdialogbackgroundColorHeight:" + XYTheme.bigdialogbackgroundColorHeight);
            ViewStyler.setTextStyle(xyyou_tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
            xyyou_tv_cancel_dialog.setBackground(ViewStyler.createBackground(activity, xyyou_tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            xyyou_tv_ok_dialog.setBackground(ViewStyler.createStrokeBackground(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyler.setTextStyle(xyyou_tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
            xyyou_tv_content_dialog.setText("网络断开，请打开网络");
            ViewStyler.setTextStyle(xyyou_tv_content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
            xyyou_tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Retry re-runs the whole check with the same type: the dialog comes back
                    // while still offline, and the type's follow-up runs once the network returns.
                    XYSdkPresenter.showNetworkDialog(activity, type);
                }

            });

            xyyou_tv_ok_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    // System.exit(0) after finish ends the whole process, not just this activity.
                    System.exit(0);
                }

            });
        } else {
            // Type "2" passes the callback stored by showUserAgrement to
            // StringUtils.showUserAgrement.
            if(type.equals("1")){
                loadSdkSettings(activity);
                getVerifyCodeImages(activity);

                // config is reloaded on a new thread only if init's request left it null, because
                // loadSdkConfig makes blocking network calls.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求初始化信息
                        if(config == null){
                            loadSdkConfig(activity.getApplication());
                        }
                    }
                }).start();

            }else if(type.equals("2")){
                //用户协议
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }

        }
    }

    /**
     * Asynchronous settings load, guarded by isSdkSettings, which is set only after a successful
     * response, so failed loads can be tried again. Error and non-success responses release the
     * one-click init latch, success hands off to applyAutoLogin, and each of these paths ends with
     * XYPayCenter.initConfig. The context must be an Activity, because the callbacks cast it to
     * one.
     */
    private static void loadSdkSettings(final Context context) {
        if(isSdkSettings){
            return;
        }
        StringBuilder param = new StringBuilder();

        // A stored newimei also triggers a separate activeSecond request; its success sets
        // isActivated and its failure is ignored.
        String newimei = PreferenceUtils.getString(context, "newimei", "");
        if(!StringUtils.isEmpty(newimei)){
            StringUtils.imei = newimei;
            StringBuilder param1 = new StringBuilder();
            LogUtils.debug("PreferenceUtils.getIMEI = "+StringUtils.imei);
            final String url1 = "https://www.gamesdk.example/sdkv3/sdkinit/activeSecond";

            String params1 = StringUtils.AESencryption(context, param1, url1);
            Soul.loopGet(params1)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(final Response<String> response) {

                            isActivated = true;

                        }

                    });
        }

        final String url = "https://www.gamesdk.example/sdkv3/sdkinit/sdkSettings";

        String params = StringUtils.AESencryption(context, param, url);
        LogUtils.debug("sdkSettings = "+ params);
        Soul.loopGet(params).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, context) {
            // when failed to load settings, fallback to default theme
            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                // Falls back to the xy3default theme unless an XY theme is already loaded, and
                // releases OneClickLoginManager's init latch so its waiters are not held.
                super.onError(response);
                OneClickLoginManager.getInstance().releaseInitLatch();
                if (!XYLoginCenter.instance().isXYTheme) {
                    XYLoginCenter.instance().loadTheme(context, "xy3default");
                }
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> body = response.body();
                if(response.body().isSuccess()) {
                    // Marked as loaded before parsing. Only getSettings, which clears the flag
                    // when settings is null, can make a later call request again.
                    XYSdkPresenter.isSdkSettings = true;
                    EncryptedResult encrypted = body.result;
                    String json = StringUtils.AESdecrypt(encrypted.b,encrypted.a);

                    settings = new Gson().fromJson(json, XY2Settings.class);
                    if (!XYLoginCenter.instance().isXYTheme) {
                        XYLoginCenter.instance().loadTheme(context, settings.XYTheme);
                    }
                    // Risk control starts only when risk_control_status is "1" and
                    // StringUtils.risk_control_plat equals the expected platform string; the
                    // verify type comes from settings.yd_risk_init.
                    if(settings!=null&&TextUtils.equals("1", settings.risk_control_status) && TextUtils.equals("yidun", StringUtils.risk_control_plat)){
                        LogUtils.debug("yidun走入了");
                        // 初始化风控管理器
                        CaptchaManager.getInstance().verifyType = settings.yd_risk_init.verify_type;
                        CaptchaManager.getInstance().initRisk(context);
                    }
                    initShowWindow();
                    // applyAutoLogin needs settings.yd_autologin, so it runs only on this success
                    // path.
                    applyAutoLogin((Activity) context);
                    try{
                        // A new agreement is flagged when agreements are enabled (agreementSet not
                        // "0"), a version was stored before, and it differs from the server's.
                        // Example: stored "2" with server "3" sets isNewUserAgreem, while an empty
                        // stored version never does.
                        if (settings!=null&&settings.agreementSet != null) {
                            if (!settings.agreementSet.equals("0")) {
                                if (!TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context)) && null != settings.agreementVersion
                                        && !PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion)) {
                                    StringUtils.isNewUserAgreem = true;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    if (!XYLoginCenter.instance().isXYTheme) {
                        XYLoginCenter.instance().loadTheme(context, "xy3default");
                    }
                    OneClickLoginManager.getInstance().releaseInitLatch();
                }
                // Pay configuration is initialized after both outcomes of this callback, as it is
                // in onError.
                XYPayCenter.instance().initConfig((Activity) context, gameId);

            }
        });
    }

    /**
     * In cloud mode the user comes from userInfo; with no user, "" is sent as the id.
     */
    public static void updateRoleGrade(Activity activity, String gameServerId, String gameLevel, String roleId, String roleName, int itemType, String itemId, String roleServer) {

        XYUserInfo xyyouUserInfo = XYLoginCenter.instance().getCurrentUser();
        if(isDouYinCloud){
            xyyouUserInfo = userInfo;
        }

        XYLoginCenter.instance().updateRoleLevel(activity,xyyouUserInfo!=null? xyyouUserInfo.id:"", gameServerId, gameLevel, roleId, roleName, roleServer);
        double gameRoleLevel = 0.0d;
        try {
            // The level must parse as a number. With setSubQdLevel(true, 30), "35" reports a sub
            // action, while "abc" throws, is logged, skips the sub action and sends level 0.0 in
            // the update_level event.
            gameRoleLevel = Double.parseDouble(gameLevel);
            if(subQdEnabled){
                if(gameRoleLevel >= subQdLevel){
                    Log.e("xysdk",(xyyouUserInfo!=null? xyyouUserInfo.id:"")+"   updateRoleGrade  = "+gameLevel);
                    ToutiaoTracker.reportSubAction(activity,xyyouUserInfo!=null? xyyouUserInfo.id:"",gameLevel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", gameRoleLevel);
            jsonObject.put("item_type", itemType);
            jsonObject.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToutiaoTracker.reportEvent(activity, "update_level", xyyouUserInfo!=null? xyyouUserInfo.id:"", gameServerId, roleId, roleName, jsonObject);
    }

    /**
     * Stores gameId and gameType, then reads the device and channel identifiers. All reads share
     * one try, so a failure is logged and the remaining identifiers are left unread.
     */
    public static void init(Application application, String gameId, String gameType) {
        XYSdkPresenter.gameId = gameId;
        XYSdkPresenter.gameType = gameType;
        try {
            StringUtils.appVersionName = AppVersionUtils.getGameVersion(application);
            StringUtils.appid = DeviceInfo.getAppId(application);
            StringUtils.aid = DeviceInfo.getAid(application);
            StringUtils.channelLock = DeviceInfo.getChannel(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First step of the cloud login: it asks the cloud-game service for a token and passes it to
     * loginDouyinCloud. A failure goes straight to loginCallback.
     */
    static void loginCloudGame(final Activity activity) {
        ICloudGameService cloudGameService = GBCommonSDK.getService(ICloudGameService.class);
        cloudGameService.loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if(loginCallback!=null){
                    loginCallback.onLoginError(msg);
                }
            }

            @Override
            public void onSuccess(String token, Map<String, Object> extra) {
                loginDouyinCloud(activity,token);
            }
        });

    }

    /**
     * Second step: it sends dy_token to the server and builds userInfo from the decrypted reply,
     * with type "1" and a missing account or isreg stored as "". It then records the account
     * through addMobile and moves on to fetchDyGameCode; each failure reports a login error.
     */
    private static void loginDouyinCloud(final Activity activity, String dy_token) {
        //登录接口
        final String url = "https://www.gamesdk.example/sdkv3/dycloudgame/login";

        StringBuilder param = new StringBuilder();

        param.append("&dy_token="+dy_token);

        String params = StringUtils.AESencryption(activity, param, url);
        LogUtils.debug("sendLogin = " + params);
        Soul.loopGet(params)
                .execute(new JsonCallback<XYCommonResp<EData>>(new TypeToken<XYCommonResp<EData>>(){}) {

                    @Override
                    public void onError(Response<XYCommonResp<EData>> response) {
                        super.onError(response);
                        if(loginCallback!=null){
                            loginCallback.onLoginError("登录失败");
                        }
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EData>> response) {

                        final XYCommonResp<EData> addResp = response.body();
                        if(response.body().isSuccess()) {
                            try{
                                EData encryptedResult = addResp.result;
                                String json = StringUtils.AESdecrypt(encryptedResult.o,encryptedResult.t);
                                DyUserInfo dyUserInfo = new Gson().fromJson(json,DyUserInfo.class);

                                userInfo = new XYUserInfo(dyUserInfo.uid,dyUserInfo.nickname,dyUserInfo.sex,dyUserInfo.headimgurl,dyUserInfo.over_time,dyUserInfo.access_token);

                                userInfo.account =TextUtils.isEmpty(dyUserInfo.account)?"":dyUserInfo.account;

                                userInfo.type = "1";

                                userInfo.isreg = !TextUtils.isEmpty(dyUserInfo.isreg)?dyUserInfo.isreg:"";
                                StringUtils.addMobile(activity, userInfo.account);

                                fetchDyGameCode(activity,dyUserInfo.uid,dyUserInfo.access_token);


                            }catch (Exception e){
                                e.printStackTrace();
                                if(loginCallback!=null){
                                    loginCallback.onLoginError("登录失败");
                                }
                            }

                        }else{
                            if(loginCallback!=null){
                                loginCallback.onLoginError("登录失败");
                            }
                        }
                    }

                });
    }

    /**
     * Last step: it finishes the cloud login with the uid and game code. Code 0 reports a
     * registration for a newly registered user or a login otherwise, then calls onLoginSuccess;
     * any other code passes msg to onLoginError.
     */
    private static void cloudGameLogin(final Context context,String uid,String token){
        CloudGameLoginInfo loginInfo = new CloudGameLoginInfo(uid,token);
        ICloudGameService cloudGameService = GBCommonSDK.getService(ICloudGameService.class);
        cloudGameService.loginByGameAccountGPTokenAfter(loginInfo, new CloudGameLoginCallback() {
            @Override
            public void onResult(int code, String msg, CloudGameLoginData cloudGameLoginData) {
                if(code == 0){
                    if(userInfo.isRegistered()){
                        XYLoginCenter.instance().reportRegister(context,userInfo,"register");
                    }else {
                        XYLoginCenter.instance().reportLogin(context,userInfo);
                    }
                    if(loginCallback!=null){
                        loginCallback.onLoginSuccess(userInfo);
                    }
                }else{
                    if(loginCallback!=null){
                        loginCallback.onLoginError(msg);
                    }
                }
            }
        });
    }

    /**
     * Third step: it sends uid, token and the service's risk-control info, decrypts the reply into
     * game_code, and passes that with userInfo.id to cloudGameLogin.
     */
    private static void fetchDyGameCode(final Context context,String uid,String token){
        ICloudGameService cloudGameService = GBCommonSDK.getService(ICloudGameService.class);
        String risk_info = cloudGameService.getRiskControlInfo();
        StringBuilder param = new StringBuilder();
        param.append("&uid="+uid);
        param.append("&token="+token);
        param.append("&risk_info="+risk_info);
        String url = StringUtils.AESencryption(context,param,"https://www.gamesdk.example/sdkv3/dycloudgame/getDyGameCode");
        Soul.loopGet(url)
                .execute(new JsonCallback<XYCommonResp<EData>>(new TypeToken<XYCommonResp<EData>> () {

                }) {
                    @Override
                    public void onError(Response<XYCommonResp<EData>> response) {
                        super.onError(response);
                        if(loginCallback!=null){
                            loginCallback.onLoginError("登录失败");
                        }
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EData>> response) {
                        final XYCommonResp<EData> addResp = response.body();
                        if(response.body().isSuccess()) {
                            try{
                                EData encryptedResult = addResp.result;
                                String json = StringUtils.AESdecrypt(encryptedResult.o,encryptedResult.t);
                                DyGameCode dyGameCode = new Gson().fromJson(json,DyGameCode.class);
                                String gameCode = dyGameCode.game_code;
                                cloudGameLogin(context,userInfo.id,gameCode);


                            }catch (Exception e){
                                e.printStackTrace();
                                if(loginCallback!=null){
                                    loginCallback.onLoginError("登录失败");
                                }
                            }

                        }else{
                            if(loginCallback!=null){
                                loginCallback.onLoginError("登录失败");
                            }
                        }

                    }
                });

    }

}
