/*
 * Asks the server whether a login with a given account and password must be stopped by risk
 * control. Depending on the reply it shows a verification screen, shows a refusal toast, or lets
 * the caller continue. checkRiskControl resets the static results, sends the encrypted request,
 * decrypts the reply and scans its list of entries. riskUid and commonLoginLocations keep values
 * from the scanned entries for other code to read, and riskCallback holds the caller of the latest
 * check.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYAllopatryRiskActivity;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskControlChecker {

    /**
     * Filled from the reply to the latest check and reset to empty when it starts.
     */
    public static String commonLoginLocations = "";
    public static String riskUid = "";
    public static LoadCallback riskCallback;

    /**
     * Only the password is URL-encoded; the account is appended as given. The caller hears back
     * through onError("") when no entry blocks the login. The callback is not called when a type 1
     * entry blocks the login or when the server reports failure.
     */
    public static void checkRiskControl(final Activity activity, String account, String password, LoadCallback callback) {
        riskUid = "";
        commonLoginLocations = "";
        riskCallback = callback;
        String pwd = "";
        try {
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder baseRequest = new StringBuilder();
        baseRequest.append("&account=" + account);
        baseRequest.append("&password=" + pwd);
        // The parameters and the endpoint go through StringUtils.AESencryption, and the result is
        // sent with Soul.loopGet.
        Soul.loopGet(StringUtils.AESencryption(activity, baseRequest, "https://api.gamesdk.example/sdkv3/remotelogin/riskControl"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        if (response.body().isSuccess()) {
                            JSONArray locationArray = null;
                            try {
                                XYCommonResp<EncryptedResult> xyCommonResp = response.body();
                                // The reply carries encrypted data together with its key. Any
                                // failure in decrypting or parsing leaves locationArray null,
                                // which is handled like an empty list.
                                String json = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                                JSONObject jsonObject = new JSONObject(json);
                                locationArray = jsonObject.optJSONArray("list");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (locationArray != null && locationArray.length() > 0) {
                                    //开始风控判断
                                    boolean isRiskUser = false;
                                    // Each entry overwrites riskUid and commonLoginLocations, so
                                    // they end up with the values of the first type 1 entry, or of
                                    // the last entry when none has type 1. Example: an entry of
                                    // type 0 followed by a type 1 entry with an empty bindPhone
                                    // leaves riskUid from the second entry and shows the 1021
                                    // toast.
                                    for (int i = 0; i < locationArray.length(); i++) {
                                        JSONObject location = locationArray.optJSONObject(i);
                                        String type = location.optString("type");
                                        riskUid = location.optString("uid");
                                        String bindPhone = location.optString("bindPhone");
                                        commonLoginLocations = location.optString("setCommonLoginLocations");
                                        if (TextUtils.equals("1", type)) {
                                            // A bound phone that is empty or the literal text null
                                            // counts as no phone, so the user cannot verify and is
                                            // refused.
                                            if (!TextUtils.isEmpty(bindPhone) && !TextUtils.equals("null", bindPhone)) {
                                                Intent intent = new Intent(activity, XYAllopatryRiskActivity.class);
                                                intent.putExtra("phone", bindPhone);
                                                activity.startActivity(intent);
                                            } else {
                                                Toast.makeText(activity, "风控拒绝：1021，请联系客服。", Toast.LENGTH_SHORT).show();
                                            }
                                            isRiskUser = true;
                                            break;
                                        }
                                    }
                                    // No blocking entry was found, so the caller is told to
                                    // continue.
                                    if (!isRiskUser) {
                                        if (riskCallback != null) {
                                            riskCallback.onError("");
                                        }
                                    }
                                } else {
                                    if (riskCallback != null) {
                                        riskCallback.onError("");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A reply not marked as success only shows the server message;
                            // riskCallback is not called.
                            ToastUtils.showToast(activity, response.body().msg, 2);
                        }
                    }
                });
    }
}
