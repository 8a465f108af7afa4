/*
 * Never obtains an identifier: getOaid logs a warning and posts the listener's call with an empty
 * string to the main looper, so the answer always comes on the main thread after getOaid has
 * returned.
 */
package com.xy.common.xysdk.util.oaid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * OAID 获取。Android 平台本身不提供 OAID（需各厂商的移动安全联盟 SDK），SDK 未集成该 SDK，
 * 因此总是在主线程以空串回调，表示获取失败；调用方保留缓存值或空值。
 */
public class OaidManager {

    public static void getOaid(Activity activity, final OaidListener listener) {
        Log.w("xysdk", "oaid: no provider on this device");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }
}
