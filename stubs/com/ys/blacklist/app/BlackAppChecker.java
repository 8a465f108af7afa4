// Stand-in for the company black-app checker library.
package com.ys.blacklist.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * init fetches the list URL; the answer is JSON {"list":["package.name", ...]}. If any listed app
 * is installed, an Activity context gets a dialog naming them; with {@code force} it cannot be
 * dismissed and its button closes the game.
 */
public class BlackAppChecker {
    private static final BlackAppChecker INSTANCE = new BlackAppChecker();

    public static BlackAppChecker instance() {
        return INSTANCE;
    }

    public void init(final Context context, final boolean force, String url) {
        Soul.loopGet(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    List<String> found = installed(context, new JSONObject(response.body()).optJSONArray("list"));
                    Log.i("BlackAppChecker", "installed black apps: " + found);
                    if (!found.isEmpty() && context instanceof Activity && !((Activity) context).isFinishing()) {
                        warn((Activity) context, force, found);
                    }
                } catch (Exception e) {
                    Log.w("BlackAppChecker", "bad list: " + e);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.w("BlackAppChecker", "list not loaded: " + response.getException());
            }
        });
    }

    /** Labels of the listed packages that are installed. */
    private static List<String> installed(Context context, JSONArray list) {
        List<String> found = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                found.add(pm.getApplicationLabel(pm.getApplicationInfo(list.optString(i), 0)).toString());
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed
            }
        }
        return found;
    }

    private static void warn(final Activity activity, boolean force, List<String> apps) {
        new AlertDialog.Builder(activity)
                .setTitle("安全提示")
                .setMessage("检测到您安装了违规应用：" + String.join("、", apps) + "，请卸载后再进入游戏。")
                .setCancelable(!force)
                .setPositiveButton(force ? "退出游戏" : "知道了", (d, w) -> {
                    if (force) activity.finishAffinity();
                })
                .show();
    }
}
