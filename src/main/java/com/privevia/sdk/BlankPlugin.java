/*
 * Bridges the shjuhe plugin protocol to XYSdk for one channel. initApplication initializes the SDK
 * with the configured gid, and initActivity stores the Activity that later calls use and enables
 * login. On success, login saves the user id and token into static fields. pay and uploadRole then
 * pass that uid, plus the role level cached by the latest uploadRole, to the SDK. SDK callbacks
 * become result codes on ChannelSdkManager or ChannelListenerContainer, getLoginData exposes the
 * saved uid and token, and getLoginExt and getPayExt add the configured channel SDK version.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空白渠道实现接入模板，请自行参考代码注释，结合具体SDK文档进行渠道接入
 */
public class BlankPlugin implements PluginProtocol {
    /**
     * Set by initActivity and used as the Activity for logout, pay, uploadRole and onExit; it is
     * null until initActivity runs.
     */
    public Activity activity;

    /**
     * Only initActivity sets this and login checks it, so a login before initActivity reports code
     * 2 without calling the SDK.
     */
    private boolean isInit;
    /**
     * Last role level seen by uploadRole and sent with every pay call; it starts as "0", so a pay
     * before any role upload sends level 0.
     */
    private String level = "0";

    @Override
    public void initApplication(Context context) {
        // 此回调会在Application的onCreate的时候调用
        // 请在此进行渠道SDK的初始化工作
        // 传递context直接直接是Application
        try {
            // If reading gid fails or the context is not an Application, the exception is printed
            // below and XYSdk.init is not called, while the app keeps running.
            String gid = Configurationer.getChannelConf().getValue("gid").toString();



            XYSdk.init((Application) context, gid,false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void splashAction(Context context) {
        // 如果你的渠道启动SDK有强制的flag要求
        // 需要将渠道SDK作用在Splash或者MainActivity上
        // 则，使用此回调进行对应的处理
        // 当然，如果不需要。这个回调执行什么都不做也是可以的
        // 这个纯属可选填
    }

    @Override
    public void initActivity(Context context) {
        // 此回调会在Activity的onCreate的时候调用
        // 传递context直接就是Activity

        activity = (Activity) context;

        isInit = true;

        // The update callback ignores needUpdate, so the reported update status has no effect
        // here.
        XYSdk.setUpdateCallBack(activity, new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean needUpdate) {

            }
        });

        XYSdk.onCreate(activity);
    }
    @Override
    public void login(Context context) {
        if(isInit){
            XYSdk.login((Activity) context, new XYLoginCallback() {
                @Override
                public void onLoginSuccess(XYUserInfo xyUserInfo) {
                    // Saved in static fields so pay, uploadRole and getLoginData can use them
                    // later; code 1 goes with the success message.
                    uid = xyUserInfo.id;
                    token = xyUserInfo.token;
                    ChannelSdkManager.getInstance().onChannelLogined(1,"login success",null);
                }

                @Override
                public void onLoginCancel() {
                    // Code 3 marks cancel and code 2 below marks failure; the SDK's own error text
                    // is dropped and a fixed message is sent instead.
                    ChannelSdkManager.getInstance().onChannelLogined(3,"login cancel",null);
                }

                @Override
                public void onLoginError(String msg) {
                    ChannelSdkManager.getInstance().onChannelLogined(2,"login failed",null);
                }

                @Override
                public void onLogout() {
                    // A logout that starts in the SDK is reported with code 7, the same code that
                    // logout() sends.
                    ChannelListenerContainer.getInstance().onResult(7,null,null);
                }

                @Override
                public void refresh() {

                }

                @Override
                public void indexWeb() {

                }
            });
        }else {
            // 渠道未初始化时直接回调登录失败
            // c++回调参数第一组为 int，表示成功、失败或取消
            // c++回调参数第二组为 String，一般传递的是渠道给出的调用成功或者失败的提示信息
            // c++回调参数第三组为 String，JSON格式字符串，可以传递任何你需要回传到c++的数据
            ChannelSdkManager.getInstance().onChannelLogined(2,"virtual channel login success",null);
        }
    }

    /**
     * Returns true whether or not a login has succeeded.
     */
    @Override
    public boolean isLogined() {
        // 开发者需要使用此接口回传渠道是否登录的状态
        return true;
    }

    /**
     * Reports code 10 to the listener container without calling the SDK.
     */
    @Override
    public void accountSwitch(Context context) {
        // 账号切换回调，如果渠道SDK存在账号切换的接口，需要接入此方法
        ChannelListenerContainer.getInstance().onResult(10,"logout switch",null);
    }

    @Override
    public void logout() {
        // 自渠道登出的回调，如果渠道有登出的SDK接口，需要在此执行
        XYSdk.logout(activity);

        ChannelListenerContainer.getInstance().onResult(7,"logout",null);
    }

    /**
     * Sends the uid from the last successful login, which is null if none happened, and the level
     * cached by uploadRole; the last SDK argument is always an empty string.
     */
    @Override
    public void pay(JSONObject jsonObject) throws JSONException {
        //此方法，为游戏调用起渠道的支付界面时的回调
        //参数中包含支付的全部必要信息
        // getString throws JSONException for any missing field, so the SDK is called only when
        // amount, order, product_id, product_name, server_id, server_name, role_id, role_name,
        // notify_url and extend are all present.
        XYSdk.recharge(activity, new XYPayCallback() {
            @Override
            public void onPayComplete(String msg) {
                // Pay results become code 1 on completion and code 2 on error; the SDK message is
                // not forwarded.
                ChannelSdkManager.getInstance().onChannelPay(1,"pay success",null);
            }

            @Override
            public void onPayError(String msg) {
                ChannelSdkManager.getInstance().onChannelPay(2,"pay failed",null);
            }
        },jsonObject.getString("amount"),jsonObject.getString("order"),jsonObject.getString("product_id"),jsonObject.getString("product_name"),jsonObject.getString("server_id"),jsonObject.getString("server_name"),uid,jsonObject.getString("role_id"),jsonObject.getString("role_name"),this.level,jsonObject.getString("notify_url"),jsonObject.getString("extend"),"");
    }

    @Override
    public void uploadRole(Map map) {
        // Cached before the switch, so later pay calls use this level even when the type is not
        // handled.
        level = safelyGet(map,"level","0");

        // Missing keys fall back to defaults: a map holding only level "5" gives type "unknown",
        // which reaches the default branch and calls nothing.
        String type = safelyGet(map,"type","unknown");
        String server_id = safelyGet(map,"server_id","0");
        String server_name = safelyGet(map,"server_name","0");
        String role_id = safelyGet(map,"role_id","0");
        String role_name = safelyGet(map,"role_name","0");
        String create_time = safelyGet(map,"create_time","0");
        // type is never null here because safelyGet always returns a string, so the String switch
        // cannot throw.
        switch (type){

            case "start":
                // start logs play with the current level and an empty trailing argument.
                XYSdk.playLog(activity,uid,server_id,server_name,role_id,role_name,level,"");
                break;
            case "create":

                XYSdk.createRole(activity,uid,server_id,server_name,role_id,role_name,create_time,1,"");

                // new Handler() binds to the calling thread's Looper, so a create report must
                // arrive on a thread that has one. The tutorial call runs 60 * 1000 = 60000 ms
                // later on that thread, using the values captured now.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XYSdk.gameTutorial(activity,uid,server_id,server_name,role_id,role_name,create_time,null);

                    }
                }, 60*1000);
                // Runs at once, before the delayed tutorial call, reporting the level at creation
                // and reusing role_id as the ninth argument.
                XYSdk.updateRoleGrade(activity,uid,server_id,server_name,role_id,role_name,level,1,role_id,"");

                break;
            case "upgrade":
                // upgrade sends the same grade update as create, without the tutorial call.
                XYSdk.updateRoleGrade(activity,uid,server_id,server_name,role_id,role_name,level,1,role_id,"");
                // 此回调为角色升级，如果渠道有角色升级的SDK方法
                // 在此调取
                break;
            case "guide":
                // guide sends the tutorial call at once, with create_time from the map or "0" when
                // it is absent.
                XYSdk.gameTutorial(activity,uid,server_id,server_name,role_id,role_name,create_time,"");
                break;
            default:break;
        }
    }

    /**
     * Returns the map value as a string, or defaultValue when the value is absent, empty or the
     * text "null", or when the lookup throws. A missing key gives null, String.valueOf turns that
     * into "null", and the default is returned; a null map throws on get and also yields the
     * default.
     */
    private String safelyGet(Map info, String key, String defaultValue){
        String result = null;
        try {
            result = String.valueOf(info.get(key));
            if(result.equals("") || result.equals("null")){
                result = defaultValue;
            }
        }catch (Exception e){
            result = defaultValue;
        }
        return result;
    }


    @Override
    public void passPayInfo(Map map) {
        // 请忽略此方法，此方法，属于暂时不需要的功能
    }


    @Override
    public void onDestory(Context context) {
        // Uses the passed context rather than the stored activity, so it must be an Activity or
        // the cast throws.
        XYSdk.onDestroy((Activity) context);
        // 当前渠道Activity销毁的方法
    }

    @Override
    public void onExit(ExitListener exitListener) {
        // 收到退出通知的回调，调用渠道SDK的退出接口
        XYSdk.exit(activity, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                exitListener.onConfirm();
            }

            @Override
            public void onExitCancel() {
                exitListener.onCancel();
            }
        });
    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {
        // 主监听中判定登录成功后此接口会被回调
        // 这个回调会传递一份格式化好的登录数据给渠道
    }

    @Override
    public JSONObject getLoginData() {
        // 调用后可以直接通过接口取得登录的参数
        JSONObject json = new JSONObject();
        // If put throws, the method returns null instead of a partly filled object.
        try{
            json.put("uid",uid);
            json.put("token",token);
        } catch (Exception e){
            json = null;
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Static, so the values are shared by every BlankPlugin instance and stay set until the next
     * successful login overwrites them; logout does not clear them, and both are null before any
     * login.
     */
    public static String uid;
    public static String token;



    /**
     * This and the two result getters below always return null.
     */
    @Override
    public JSONObject getPayData() {
        // 用法同GetLoginData接口
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        // 此接口专门用来进行登录回调之后，回传给游戏进行处理的参数判定
        return null;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        // 此接口专门用来进行支付回调之后，回传给游戏进行处理的参数判定
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // 此接口，是标记数据的接口，渠道SDK需要在此接口中回传标记参数
        HashMap<String, Object> map = new HashMap<>();
        // Only JSONException is caught; when it occurs, the map is returned empty.
        try {
            String version = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        // 此接口同上，是标记数据的接口，渠道SDK需要在此接口中回传标记参数
        HashMap<String, Object> map = new HashMap<>();
        // Same lookup as getLoginExt, with the same empty map on JSONException.
        try {
            String version = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void ownLogined(JSONObject jsonObject) {
        // 未接，不必实现
    }
}
