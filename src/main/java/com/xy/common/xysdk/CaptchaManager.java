/*
 * Runs the risk check and captcha steps of login, registration and phone binding, using the
 * HTProtect risk SDK and the Captcha SDK. initRisk must run first, and riskReady becomes true only
 * after HTProtect reports success, either directly or after requestRiskConfig pushes server
 * config. showSMCaptchaUI stores the account, platform, action, context and callback in this
 * singleton and then requests a token. TokenCallback and RiskResponseCallback send that token to
 * the server and act on the verdict. captchaListener later reuses the stored fields, plus the
 * lastReq and verifyType that the verdict left behind.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * @description: 登录过程显示验证码图标的管理
 */
public class CaptchaManager {
	/**
	 * A lazily created single instance whose fields carry state between the steps of one check.
	 */
	private static CaptchaManager instance=null;
	private Context context;
	/**
	 * Set to true only by a successful HTProtect init or config push. It gates token requests and
	 * role reporting.
	 */
	private boolean riskReady=false;
	/**
	 * Set when role info is actually reported. logout refuses to run until then and clears it
	 * again.
	 */
	private boolean reportActive=false;
	CaptchaCallback callback;

	/**
	 * A mode switch held as a string. "0" skips the risk check and "2" goes straight to the
	 * captcha, and with either value initRisk does nothing. "3" turns off role reporting.
	 */
	public String status="";
	/**
	 * Phone number returned by the last risk check. TokenCallback empties it before each check.
	 */
	String mobile="";
	public String verifyType="";
	/**
	 * Server value from the last risk check, sent back when the captcha result is verified.
	 */
	String lastReq="";
	private String account="";
	private String platform="";
	private String userAction = "";
	private String type="";

	public String getType() {
		return type;
	}

	public static CaptchaManager getInstance(){
		if(instance==null){
			instance=new CaptchaManager();
		}
		return instance;
	}
	public void changeCaptchaLayout(){
		Captcha.getInstance().changeDialogLayout();
	}
	public void destroyCaptcha(){
		Captcha.getInstance().destroy();
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Calls HTProtect.logOut only after a role report has been made. Without one, the call is
	 * logged and refused.
	 */
	public void logout() {
		if(!reportActive){
			Log.e("yidun", "没有上报过，不可调用logout");
			return;
		}
		reportActive=false;

		try {
			Log.e("yidun", "logout");
			HTProtect.logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the captcha from the captcha business id in the settings and opens it at once. The
	 * result arrives in captchaListener.
	 */
	public void initCaptcha(final Context context) {
		LogUtils.debug("initDialog yidun");
		CaptchaConfiguration config = new CaptchaConfiguration.Builder()
				.captchaId(XYSdkPresenter.getSettings(context).yd_risk_init.captch_businessid) // 对应配置平台中的 [验证码ID]
				.listener(captchaListener) // 监听函数
				.build(context);
		Captcha captcha = Captcha.getInstance();
		captcha.init(config);
		// 打开验证码
		captcha.validate();
	}

	//////////////////////////////////////////////////////////////以下为网易易盾的验证码和风控/////////////////////////////////////////////////
	private CaptchaListener captchaListener = new CaptchaListener() {
		@Override
		public void onCaptchaShow() {
			LogUtils.debug("onCaptchaShow");
		}
		@Override
		public void onClose(Captcha.CloseType closeType) {
			LogUtils.debug("onClose = " + closeType);
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			LogUtils.debug("onError code = " + errorCode);
			LogUtils.debug("onError msg = " + errorMsg);
			// Captcha SDK errors are forwarded to the caller unchanged.
			if (callback!=null){
				callback.onError(errorCode, errorMsg);
			}
		}

		@Override
		public void onValidate(String result, String validate, String message, String captchaType, String errorValidate) {
			LogUtils.debug("onValidate result = " + result);
			LogUtils.debug("onValidate validate = " + validate);
			LogUtils.debug("onValidate msg = " + message);
			LogUtils.debug("onValidate captchaType = " + captchaType);
			LogUtils.debug("onValidate errorValidate = " + errorValidate);
			// An empty validate string means the captcha was not passed. The SDK message goes to
			// the caller as error -1 and no request is made.
			if (TextUtils.isEmpty(validate)) {
				if (callback!=null){
					callback.onError(-1, message);
				}
				return;
			}
			// Sends the captcha result together with lastReq and verifyType from the earlier risk
			// check. The context and fields read here are the ones stored by showSMCaptchaUI, so
			// that call must come first.
			StringBuilder params=new StringBuilder();
			params.append("&account="+account).append("&plat="+platform).append("&validate="+validate);
			params.append("&last_req="+lastReq);
			params.append("&verify_type="+verifyType);
			params.append("&user_action="+userAction);
			String url= StringUtils.AESencryption(context, params, "https://www.xy.com/sdkv3/account/captchaVerify");
			Soul.loopGet(url)
					.execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
					},context) {
						@Override
						public void onError(Response<XYCommonResp<EncryptedResult>> response) {
							super.onError(response);

						}

						@Override
						public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
							if (response.body().isSuccess()) {
								EncryptedResult encrypted = response.body().result;
								String source= StringUtils.AESdecrypt(encrypted.content, encrypted.key);
								Gson gson=new Gson();
								RiskVerifyResult riskVerifyResult=gson.fromJson(source, RiskVerifyResult.class);
								// For the decrypted verdict, "PASS" reports a message and
								// "MOBILE_VERIFY_SUCCESS" reports action 0. Any other value,
								// including an unknown one, reports error -1.
								if (TextUtils.equals("PASS",riskVerifyResult.verifyType)){
									if (callback!=null){
										callback.onMessage("风控验证通过");
									}
								}else if (TextUtils.equals("MOBILE_VERIFY_SUCCESS",riskVerifyResult.verifyType)){
									if (callback!=null){
										callback.onAction(0);
									}
								}else {
									if (callback!=null){
										callback.onError(-1, "验证失败，请重新再试");
									}
								}
							}else {
								// A response that is not a success reports the server's msg as
								// error -1.
								if (callback!=null){
									callback.onError(-1, response.body().msg);
								}
							}
						}
					});
		}
	};

	public String getAccount() {
		return account;
	}

	public void initRisk(final Context context) {
		// There is nothing to set up when the risk check is skipped ("0") or when only the captcha
		// is used ("2").
		if (TextUtils.equals("0",status)||TextUtils.equals("2",status)){
			return;
		}
		// The application context is handed to HTProtect so the SDK is not tied to an Activity's
		// lifetime.
		final Context appContext = context.getApplicationContext();
		final HTProtectConfig config = new HTProtectConfig();
		config.setGameKey(XYSdkPresenter.getSettings(context).yd_risk_init.gamekey);
		// The channel is appid and aid joined by an underscore; for example, appid 1001 and aid 7
		// give "1001_7".
		config.setChannel(StringUtils.appid + "_" +StringUtils.aid);
		HTPCallback riskCallback=new HTPCallback() {
			@Override
			public void onReceive(int code, String msg) {
				Log.e("yidun", "yidun risk init code is:" + code + " String is:" + msg);
				// Code 200 marks the module ready, and 400 passes msg to the server to fetch
				// config. 199 is only logged, and any other code leaves riskReady false.
				if (code == 200) {
					riskReady = true;
				} else if (code == 400) {
					requestRiskConfig(context, msg);
				} else if (code == 199) {
					Log.e("xysdk", "易盾风控初始化参数错误");
				}
			}
		};
		HTProtect.init(appContext, XYSdkPresenter.getSettings(context).yd_risk_init.productid, riskCallback, config);

	}

	/**
	 * Sends HTProtect's msg to the server, decrypts the reply and pushes its configData into
	 * HTProtect through ioctl. riskReady becomes true only if the returned JSON has s equal to 0.
	 */
	private void requestRiskConfig(final Context context,String msg) {
		StringBuilder params=new StringBuilder();
		params.append("&sdkData="+msg).append("&plat=yidun");
		String url=StringUtils.AESencryption(context, params, "https://www.xy.com/sdkv3/sdkrisk/ydGetConf");
		Soul.loopGet(url)
				.execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
				},context) {
					@Override
					public void onError(Response<XYCommonResp<EncryptedResult>> response) {
						super.onError(response);
					}

					@Override
					public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
						if (response.body().isSuccess()) {
							XYCommonResp<EncryptedResult> xyCommonResp = response.body();
							try {
								String source = StringUtils.AESdecrypt(xyCommonResp.result.content, xyCommonResp.result.key);
								JSONObject jsonObject = new JSONObject(source);
								String config = jsonObject.optString("configData");
								LogUtils.debug("configData = " + config);
								if (!TextUtils.isEmpty(config)) {
									//下发配置
									String ret = HTProtect.ioctl(16, config);
									LogUtils.debug("ret = " + ret);
									JSONObject retObject = new JSONObject(ret);
									int s = retObject.optInt("s");
									LogUtils.debug("s = " + s);
									if (s == 0) {
										riskReady = true;
										LogUtils.debug("配置更新到风控sdk了");
									}
								}
							} catch (Exception e) {
								// A decryption or JSON parse failure is logged and leaves
								// riskReady unchanged.
								e.printStackTrace();
							}
						}
					}
				});
	}

		/**
		 * Sends the SMS code to the mobile number stored by the last risk check.
		 */
		public void sendMobileCode(Context context, JsonCallback jsonCallback) {
		sendMobileCodeTo(context, mobile, jsonCallback);
	}

	/**
	 * The request carries type from updateType and account from showSMCaptchaUI, so both should be
	 * set before this call.
	 */
	public void sendMobileCodeTo(Context context, String phone, JsonCallback jsonCallback) {
		StringBuilder params=new StringBuilder();
		try {
			params.append("&mobile="+phone);
			params.append("&type="+type);
			params.append("&account="+account);
			params.append("&plat="+StringUtils.risk_control_plat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url=StringUtils.AESencryption(context, params, "https://www.xy.com/sdkv3/account/riskSendMobileCode");
		Soul.loopGet(url)
				.execute(jsonCallback);

	}

	/**
	 * Chooses the SMS type. Action 3 keeps the current type. With no stored mobile, action 1 gives
	 * "2" and any other action gives "1"; with a stored mobile the type is "3". For example,
	 * action 2 with mobile "" gives "1".
	 */
	void updateType(int userAction) {
		if (userAction==3){
			return;
		}
		if (TextUtils.isEmpty(mobile)){
			if (userAction == 1) {//注册
				type="2";
			}else {
				type="1";
			}
		}else {
			type="3";
		}
	}

	public void setRoleInfo(Context context,String gamer_roleid, String gamer_roleName,
			String game_role_account, String gamer_rolelevel) {
		setRoleInfoDetailed(context,false, gamer_roleid, gamer_roleName, game_role_account, gamer_rolelevel);
	}

	/**
	 * Reports role info to HTProtect only when status is not "3" and riskReady is true, and then
	 * sets reportActive so that logout is allowed. With simple set, placeholder values are sent
	 * instead of the role data.
	 */
	public void setRoleInfoDetailed(Context context,boolean simple,String gamer_roleid, String gamer_roleName,
									String game_role_account, String gamer_rolelevel) {
		Log.e("xysdk", "setRoleInfo roleId = " +gamer_roleid);
		Log.e("xysdk", "setRoleInfo roleName = " +gamer_roleName);
		Log.e("xysdk", "setRoleInfo roleAccount = " +game_role_account);
		Log.e("xysdk", "setRoleInfo sid = " +gamer_rolelevel);

		if (TextUtils.equals("3",status)){
			Log.e("xysdk", "setRoleInfo 关闭上报");
		} else if (!riskReady) {
			Log.e("xysdk", "setRoleInfo 风控未初始化");
		}else {
			reportActive=true;
			if (simple){
				Log.e("yidun", "yidun setRoleInfo code is:" + HTProtect.setRoleInfo(XYSdkPresenter.getSettings(context).yd_risk_init.report_businessid, "unknow", "unknow",
						"unknow", null, -1, null));
				return;
			}

			JSONObject object_version = new JSONObject();
			try {
				object_version.put("GameVersion", AppVersionUtils.getGameVersion(context));
				object_version.put("AssetVersion", AppVersionUtils.getAssetVersion(context));//reosurce
				// The account is replaced by its hash before it is reported.
				game_role_account= HashUtils.hash(game_role_account);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("xysdk", "setRoleInfo object_version = " + object_version.toString());
			Log.e("xysdk", "setRoleInfo roleAccount = " + game_role_account);

			// The fourth argument is reported as text and also parsed as an int. A non-numeric
			// value such as "abc" leaves sid at 0, while "12" gives 12.
			int sid = 0;
			try {
				sid = Integer.parseInt(gamer_rolelevel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("yidun", "yidun setRoleInfo code is:" + HTProtect.setRoleInfo(XYSdkPresenter.getSettings(context).yd_risk_init.report_businessid, gamer_roleid, gamer_roleName,
					game_role_account, gamer_rolelevel, sid, object_version.toString()));
		}
	}


	/**
	 * Entry point for a check: stores the arguments for later callbacks and then branches on
	 * status. "0" reports a pass at once and "2" opens the captcha; any other status requests a
	 * token, but only if riskReady is set.
	 */
	public void showSMCaptchaUI(Context context, String account, String password, String plat, final int userAction, CaptchaCallback callback) {
		this.context = context;
		this.callback = callback;
		this.account = account;
		this.platform = plat;
		this.userAction = "" + userAction;
		LogUtils.debug("showSMCaptchaUI status = " + status);
		if (TextUtils.equals("0",status)){
			callback.onMessage("风控通过");
		}else if (TextUtils.equals("2",status)){
			initCaptcha(context);
		}else {
			if (!riskReady){
				if (callback!=null){
					callback.onError(-1, "安全模块暂未初始化，请重新再试");
				}
				return;
			}
			// TokenCallback carries the password and action into the risk request once the token
			// arrives.
			GetTokenCallback getTokenCallback = new TokenCallback(this, account, plat, userAction, password, context);
			String bid="";
			// The business id depends on the action: 1 is register, 2 is login and 3 is bind
			// phone. Any other action leaves it empty.
			if (userAction == 1) {//注册
				bid=XYSdkPresenter.getSettings(context).yd_risk_init.register_businessid;
			}else if (userAction == 2) {//登录
				bid=XYSdkPresenter.getSettings(context).yd_risk_init.login_businessid;
			}else if (userAction == 3) {//绑定手机
				bid=XYSdkPresenter.getSettings(context).yd_risk_init.union_businessid;
			}
			int timeoutMillis = 3000;// 单位：毫秒
			HTProtect.getTokenAsync(timeoutMillis, bid, getTokenCallback);
		}
	}
}
