/*
 * Builds a query string from the logged-in user in XYSdkPresenter.userInfo and the order fields,
 * then passes it with the endpoint to StringUtils.AESencryption to get the request URL. It then
 * sends a GET through Soul whose callbacks only write to the log. Callers are the channel
 * reporters' reportPurchase methods; nothing is returned or retried.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * 渠道支付事件上报完成后，通知 SDK 服务器（/sdkv3/mediapostback/payReport），结果只记日志。
 */
public class ReportSender {

    /**
     * @param money     上报给渠道的金额（元）
     * @param payMoney  订单金额（元）
     * @param sameMoney 两者是否一致
     */
    public static void sendPayReport(Activity activity, String orderid, String money, String channelid,
                                     String payMoney, boolean sameMoney) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        StringBuilder param = new StringBuilder();
        // With no logged-in user, uid and token are still sent, but empty.
        param.append("&uid=" + (user == null ? "" : user.id));
        param.append("&token=" + (user == null ? "" : user.token));
        // Values are appended exactly as given; a null orderid appears as "null".
        param.append("&orderid=" + orderid);
        param.append("&money=" + money);
        param.append("&channelid=" + channelid);
        param.append("&pay_money=" + payMoney);
        // The boolean is sent as "1" or "0".
        param.append("&is_same=" + (sameMoney ? "1" : "0"));
        // Every parameter, including the first, starts with "&"; the builder and the endpoint
        // together give the final URL.
        String url = StringUtils.AESencryption(activity, param, "https://www.gamesdk.example/sdkv3/mediapostback/payReport");
        // The request runs asynchronously, and sendPayReport returns before any response arrives.
        Soul.loopGet(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.debug("payReport " + response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // A failure is only logged; the caller is never told about it.
                LogUtils.debug("payReport failed " + response.getException());
            }
        });
    }
}
