// Stand-in for the channel-reading SDK (Hume): the channel written into the APK.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.util.zip.ZipFile;

public class HumeSDK {
    /** The APK's zip comment, trimmed; "" when the APK has none or cannot be read. */
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            Log.w("HumeSDK", "no channel: " + e);
            return "";
        }
    }
}
