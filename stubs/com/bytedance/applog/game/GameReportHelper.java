// Stand-in for the ad-analytics SDK's game event helper: builds the standard events for AppLog.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        send("register", "method", method, "is_success", success);
    }

    public static void onEventLogin(String method, boolean success) {
        send("log_in", "method", method, "is_success", success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        send("purchase", "content_type", type, "content_name", name, "content_id", id, "content_num", num,
                "payment_channel", channel, "currency", currency, "is_success", success, "currency_amount", amount);
    }

    private static void send(String event, Object... kv) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Goes through the AppLog stub, so the event is only logged, or logged as dropped before
        // init, and never uploaded.
        AppLog.onEventV3(event, params);
    }
}
