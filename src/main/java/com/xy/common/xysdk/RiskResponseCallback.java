/*
 * Handles the server's reply to the risk-control request sent by TokenCallback. It writes the
 * returned mobile, lastReq and verifyType into the shared CaptchaManager. It then reports a pass,
 * opens the captcha, asks for SMS or reports an error through the manager's callback.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

class RiskResponseCallback extends XYJsonCallback<XYCommonResp<EncryptedResult>>{
	final TokenCallback tokenCallback;

	RiskResponseCallback(TokenCallback tokenCallback, TypeToken<XYCommonResp<EncryptedResult>> tToken, Context context) {
		super(tToken,context);
		this.tokenCallback = tokenCallback;
	}

	@Override
	public void onError(Response<XYCommonResp<EncryptedResult>> response) {
		// Errors use the server msg when there is one. An empty msg, or an exception while reading
		// the body, falls back to a generic message.
		super.onError(response);
		if (tokenCallback.captchaManager.callback!=null){
			try {
				if (TextUtils.isEmpty(response.body().msg)){
					tokenCallback.captchaManager.callback.onError(-1, "操作异常，请重新再试");
				}else {
					tokenCallback.captchaManager.callback.onError(-1, response.body().msg);
				}

			}catch (Exception e){
				e.printStackTrace();
				tokenCallback.captchaManager.callback.onError(-1,  "操作异常，请重新再试");
			}
		}
	}

	@Override
	public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
		if (response.body().isSuccess()) {
			EncryptedResult encrypted = response.body().result;
			String source = StringUtils.AESdecrypt(encrypted.content, encrypted.key);
			Gson gson = new Gson();
			RiskVerifyResult riskVerifyResult = gson.fromJson(source, RiskVerifyResult.class);
			// These fields must be stored before the dispatch below, because the captcha
			// verification and the SMS requests read them later.
			tokenCallback.captchaManager.mobile = riskVerifyResult.mobile;
			tokenCallback.captchaManager.lastReq = riskVerifyResult.lastReq;
			tokenCallback.captchaManager.verifyType = riskVerifyResult.verifyType;
			// verifyType is mapped to a local code. A value that is not listed leaves -1, which
			// the second switch handles like REJECT.
			int status = -1;
			switch (riskVerifyResult.verifyType) {
				case "PASS"://通过
					status = 0;
					break;
				case "VERIFY"://验证码
					status = 1;
					break;
				case "MOBILE_VERIFY"://发送短信
					status = 2;
					break;
				case "BIND_MOBILE_VERIFY"://绑定发送短信
					status = 3;
					break;
				case "REJECT":
					status = 4;
					break;
			}
			switch (status) {
				case 0: //通过
					if (tokenCallback.captchaManager.callback != null) {
						tokenCallback.captchaManager.callback.onMessage("风控通过");
					}
					break;
				case 1://验证码
					tokenCallback.captchaManager.initCaptcha(tokenCallback.context);
					break;
				case 2://发送短信
					// updateType runs before onAction so that the SMS request the caller then
					// makes carries the right type. Action 1 means normal SMS and action 2 means
					// bind-phone SMS.
					tokenCallback.captchaManager.updateType(tokenCallback.userAction);
					if (tokenCallback.captchaManager.callback != null) {
						tokenCallback.captchaManager.callback.onAction(1);
					}
					break;
				case 3://绑定发送短信
					tokenCallback.captchaManager.updateType(tokenCallback.userAction);
					if (tokenCallback.captchaManager.callback != null) {
						tokenCallback.captchaManager.callback.onAction(2);
					}
					break;
				case 4:
				default:
					// Reject and unknown verdicts report the result's own msg as error -1.
					if (tokenCallback.captchaManager.callback != null) {
						tokenCallback.captchaManager.callback.onError(-1, riskVerifyResult.msg);
					}
					break;
			}
		}else {
			if (tokenCallback.captchaManager.callback!=null){
				tokenCallback.captchaManager.callback.onError(-1, response.body().msg);
			}
		}
	}
}
