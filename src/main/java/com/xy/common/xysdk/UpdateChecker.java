/*
 * Asks the update service whether a newer package exists and runs one of two callbacks. query adds
 * package and versionCode to the given parameters, encrypts them into the request URL and decrypts
 * the EncryptedResult. When update is "1" and url is non-empty, it stores url and md5 in
 * StringUtils and runs found; any other outcome, including network or parse errors, runs none.
 * checkUpdate calls query for this app's own package: found opens DownloadUpActivity with those
 * values and reports true to the game, and none reports false.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 版本检查（强制更新）。
 * 请求 GET /sdkv3/forcedupdate/checkUpdate（参数 gameid、game_type、package、versionCode，经 AESencryption），
 * 返回 result 的 data/key 解密后为 JSON：{"update":"1"有新版本/"0", "url":安装包地址, "md5":安装包 MD5}。
 */
public class UpdateChecker {
    private static final String CHECK_URL = "https://sdk.example/sdkv3/forcedupdate/checkUpdate";

    /**
     * 安装包下载进度，均在主线程回调。
     */
    public interface DownloadListener {
        /**
         * @param progress  0..100
         * @param curSize   已下载，MB（两位小数）
         * @param totalSize 总大小，MB（两位小数）
         */
        void onProgress(int progress, String curSize, String totalSize);

        /**
         * In ApkDownloader this is called only after the file has passed the MD5 check and sits at
         * its final path.
         */
        void onComplete();

        /**
         * @param failType    1 存储空间不足（requestSize 为安装包大小，单位同 StringUtils.availROMSize()）；2 其他失败（requestSize 为 0）
         */
        void onFailed(int failType, int requestSize);
    }

    private final Activity activity;
    /**
     * Affects only the no-update path; the game's callback is made either way.
     */
    private final boolean showLatestTip;

    /**
     * @param showLatestTip 没有新版本时是否提示"当前已是最新版本"（手动检查时用）
     */
    public UpdateChecker(Activity activity, boolean showLatestTip) {
        this.activity = activity;
        this.showLatestTip = showLatestTip;
    }

    /**
     * 有新版本时打开强更页 DownloadUpActivity（extras downloadUrl、fileMd5），并告知游戏 onUpdateStatus(true)；
     * 没有新版本或检查失败时告知 onUpdateStatus(false)。
     */
    public void checkUpdate(String gameId, String gameType) {
        // Every parameter starts with "&", and query appends package and versionCode the same way,
        // giving "&gameid=…&game_type=…&package=…&versionCode=…".
        StringBuilder params = new StringBuilder();
        params.append("&gameid=" + gameId);
        params.append("&game_type=" + gameType);
        query(activity, activity.getPackageName(), AppVersionUtils.getAssetVersion(activity), params, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DownloadUpActivity.class);
                // Read from StringUtils within the same found callback, right after query stored
                // them there.
                intent.putExtra("downloadUrl", StringUtils.downloadUrl);
                intent.putExtra("fileMd5", StringUtils.fileMd5);
                activity.startActivity(intent);
                notifyGame(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (showLatestTip) {
                    ToastUtils.showToast(activity, "当前已是最新版本", 1);
                }
                notifyGame(false);
            }
        });
    }

    private static void notifyGame(boolean hasUpdate) {
        // The callback is looked up on XYPayCenter's instance at call time; if none is registered,
        // the result is dropped.
        XYUpdateCallback callback = XYPayCenter.instance().xyUpdateCallback;
        if (callback != null) {
            callback.onUpdateStatus(hasUpdate);
        }
    }

    /**
     * 查询某个包是否有可下载的新版本。有则把地址与 MD5 写入 StringUtils.downloadUrl / fileMd5 并在主线程执行 found；
     * 否则（含请求失败）执行 none。
     */
    static void query(Context context, String packageName, String versionCode, StringBuilder params,
                      final Runnable found, final Runnable none) {
        // The caller's builder is changed in place, so reusing it for a second query would repeat
        // the first package and version.
        params.append("&package=" + packageName);
        params.append("&versionCode=" + versionCode);
        Soul.loopGet(StringUtils.AESencryption(context, params, CHECK_URL))
                .execute(new JsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        JSONObject info = null;
                        try {
                            XYCommonResp<EncryptedResult> resp = response.body();
                            // A failed status or a missing result leaves info null, which leads to
                            // none.
                            if (resp != null && resp.isSuccess() && resp.result != null) {
                                // Decryption and JSON parsing sit inside the try, so an exception
                                // from either also leads to none instead of escaping.
                                info = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                            }
                        } catch (Exception e) {
                            LogUtils.debug("checkUpdate parse failed: " + e);
                        }
                        // optString turns a number into text, so both "update":"1" and "update":1
                        // pass. {"update":"1","url":""} runs none. An empty md5 still runs found,
                        // and ApkDownloader then rejects the file.
                        if (info != null && "1".equals(info.optString("update")) && !TextUtils.isEmpty(info.optString("url"))) {
                            // Stored in static fields before found runs, because found reads them
                            // from there rather than receiving them as arguments.
                            StringUtils.downloadUrl = info.optString("url");
                            StringUtils.fileMd5 = info.optString("md5");
                            found.run();
                        } else {
                            none.run();
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        LogUtils.debug("checkUpdate failed: " + response.getException());
                        // Network errors also run none, so the game hears false both when there is
                        // no update and when the check failed.
                        none.run();
                    }
                });
    }
}
