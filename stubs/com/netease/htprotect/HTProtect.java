// Stand-in for the anti-cheat risk SDK.
package com.netease.htprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.htprotect.callback.GetTokenCallback;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;

import java.util.UUID;

/**
 * init reports 200 (ready) for a product id, else 199 (bad parameters). getTokenAsync hands a new
 * token "ht-&lt;uuid&gt;" with code 200 once initialised. Role info is recorded until logOut.
 */
public class HTProtect {
    private static String productId;
    private static String roleInfo;

    public static void init(Context context, String productId, final HTPCallback callback, HTProtectConfig config) {
        final boolean ok = !TextUtils.isEmpty(productId);
        HTProtect.productId = ok ? productId : null;
        Log.i("HTProtect", "init " + productId + " key=" + config.gameKey + " channel=" + config.channel);
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceive(ok ? 200 : 199, ok ? "init success" : "productId empty"));
    }

    /**
     * timeoutMillis and businessId are ignored and the result is posted at once with no server
     * contact, whereas the SDK waits up to timeoutMillis for its token.
     */
    public static void getTokenAsync(int timeoutMillis, String businessId, final GetTokenCallback callback) {
        final AntiCheatResult result = productId == null
                ? new AntiCheatResult(199, null) : new AntiCheatResult(200, "ht-" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    /** Request 16 applies a server config; the answer is JSON with "s" 0 on success. */
    public static String ioctl(int request, String data) {
        Log.i("HTProtect", "ioctl " + request + " " + data);
        return "{\"s\":" + (request == 16 && !TextUtils.isEmpty(data) ? 0 : -1) + "}";
    }

    public static int setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                  String roleServer, int serverId, String gameJson) {
        if (productId == null) return -1;
        roleInfo = businessId + "|" + roleId + "|" + roleName + "|" + roleAccount + "|" + roleServer + "|" + serverId + "|" + gameJson;
        Log.i("HTProtect", "role " + roleInfo);
        return 0;
    }

    public static void logOut() {
        Log.i("HTProtect", "logOut " + roleInfo);
        roleInfo = null;
    }
}
