/*
 * Receives the HTProtect token for a check started by showSMCaptchaUI. It sends the token, with
 * the stored account data, in the risk-control request, and RiskResponseCallback handles the
 * reply.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.util.Log;

import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.result.AntiCheatResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;

class TokenCallback implements GetTokenCallback {
	final CaptchaManager captchaManager;
	final String account;
	final String platform;
	final int userAction;
	final String password;
	final Context context;

	TokenCallback(CaptchaManager captchaManager, String account, String platform, int userAction, String password, Context context) {
		this.captchaManager = captchaManager;
		this.account = account;
		this.platform = platform;
		this.userAction = userAction;
		this.password = password;
		this.context = context;
	}

	@Override
	public void onResult(AntiCheatResult result) {
		Log.e("yidun", "getTokenAsync code:" + result.code);
		// Only code 200 goes on; any other code is logged and nothing further reaches the caller.
		if (result.code == 200) {
			Log.e("yidun", "getTokenAsync token:" + result.token);
			StringBuilder params=new StringBuilder();
			params.append("&clientCode="+result.code).append("&yd_token="+result.token)
					.append("&account="+account).append("&plat="+platform)
					.append("&user_action="+userAction);
			// The password is sent for every action except 3, which sends an empty value.
			params.append("&password="+(userAction!=3?password:""));
			// Clearing the mobile first stops a number from an earlier check being reused if this
			// request fails.
			captchaManager.mobile="";
			String url= StringUtils.AESencryption(context, params, "https://www.xy.com/sdkv3/account/riskControl");
			Soul.loopGet(url)
					.execute(new RiskResponseCallback(this,new TypeToken<XYCommonResp<EncryptedResult>>() {
					},context));
		}
	}
}
