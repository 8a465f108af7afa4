/*
 * Downloads an APK on a new background thread and hands it to the system installer. download
 * writes to a ".tmp" file next to the final one and hashes each chunk as it is written; only after
 * the MD5 matches is the file renamed over the target. Too little space reports failType 1 with
 * the size in MB, and any other failure deletes the tmp file and reports failType 2. Progress,
 * completion and failure are posted to the main thread; without a listener the player gets toasts,
 * and completion calls install.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xy.common.xysdk.util.LogUtils;
import com.ys.soul.Soul;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 安装包下载与安装。
 * 在工作线程下载到应用专属目录（外部 files/Download，不可用时为 cache），边下载边算 MD5，
 * 与给定 MD5 不符（或未给 MD5）即删除并按失败处理；通过校验后才改名为正式文件，install() 只安装校验过的文件。
 * 文件名只由 url 决定，所以新建的实例（未 start）也能 install()。
 * 有 listener 时进度与结果在主线程回调 listener；没有 listener 时以提示条告知，下载完成后直接安装。
 */
public class ApkDownloader {
    /**
     * Read on the main thread each time a result is delivered, so setting or clearing it after
     * start() still affects later callbacks.
     */
    public UpdateChecker.DownloadListener listener;
    private final Context context;
    private final String url;
    private final String title;
    private final String md5;
    /**
     * Every progress, completion and failure callback is posted through this main-looper Handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public ApkDownloader(Context context, String url, String title, String desc, String md5) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.md5 = md5;
    }

    public void start() {
        // With no listener, this toast is the only sign that the download has begun.
        if (listener == null) {
            ToastUtils.showToast(context, "开始下载" + title, 1);
        }
        // Each start() call opens a new thread; network and file work never run on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "xy-apk-download").start();
    }

    /**
     * 以 ACTION_VIEW 打开已下载并校验过的安装包，交给系统安装器。
     */
    public void install() {
        File apk = apkFile();
        // Only a verified file can be at this path, because the tmp file is renamed here only
        // after the MD5 check.
        if (!apk.exists()) {
            ToastUtils.showToast(context, "安装包不存在，请重新下载", 2);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.debug("install failed: " + e);
            ToastUtils.showToast(context, "无法打开安装程序", 2);
        }
    }

    private File apkFile() {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // cache is used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The name depends only on the hex of url.hashCode(), so the same url always maps to the
        // same file; String.valueOf turns a null url into "null", so a null url still gets a name.
        return new File(dir, "xy_" + Integer.toHexString(String.valueOf(url).hashCode()) + ".apk");
    }

    private void download() {
        File target = apkFile();
        // A partial or unchecked download never sits at the path that install() opens.
        File tmp = new File(target.getPath() + ".tmp");
        // try-with-resources closes the response on every exit, including the early returns below.
        try (okhttp3.Response response = Soul.loopGet(url).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is thrown so the catch treats it like any other failure: the
                // tmp file is deleted and failType 2 is reported.
                throw new IOException("HTTP " + response.code());
            }
            // OkHttp reports -1 when the length is unknown; the space check is then skipped and
            // the percentage stays 0.
            long total = response.body().contentLength();
            File dir = target.getParentFile();
            dir.mkdirs();
            if (total > 0 && dir.getUsableSpace() < total) {
                // Rounded up to whole MB: 52,428,800 bytes gives 50, and 52,428,801 gives 51. This
                // returns before the tmp file is created.
                fail(1, (int) Math.ceil(total / 1048576.0));
                return;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    // The multiplication is done in long, so large files do not overflow; for
                    // example, 5,000,000 bytes read of 20,000,000 gives 25.
                    int pct = total > 0 ? (int) (done * 100 / total) : 0;
                    // A post is made only when the whole percentage changes, so a download makes
                    // at most about 101 posts; with an unknown length only the first chunk posts.
                    if (pct != last) {
                        last = pct;
                        // Math.max keeps the reported total at or above the bytes read, so an
                        // unknown length of -1 is shown as the bytes read so far.
                        progress(pct, done, Math.max(total, done));
                    }
                }
            }
            // signum 1 keeps the 16-byte digest positive, and %032x left-pads it to 32 lowercase
            // hex digits.
            String actual = String.format("%032x", new BigInteger(1, digest.digest()));
            // An empty or null md5 also fails, so an unhashed file never passes. The comparison
            // ignores case and whitespace around the expected value.
            if (TextUtils.isEmpty(md5) || !actual.equalsIgnoreCase(md5.trim())) {
                LogUtils.debug("apk md5 mismatch: expected " + md5 + ", got " + actual);
                tmp.delete();
                fail(2, 0);
                return;
            }
            if (target.exists()) {
                // The old file is removed first, because File.renameTo is not guaranteed to
                // replace an existing file.
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed " + target);
            }
            // Posted only after the rename, so onComplete or install always finds the final file.
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete();
                    } else {
                        install();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.debug("apk download failed: " + e);
            // Covers HTTP errors, I/O errors, a missing MD5 algorithm and a failed rename.
            // Deleting the tmp file means a retry starts from zero.
            tmp.delete();
            fail(2, 0);
        }
    }

    private void progress(final int pct, long done, long total) {
        // Locale.US makes the decimal separator always a dot; 5,242,880 bytes gives "5.00".
        final String cur = String.format(Locale.US, "%.2f", done / 1048576.0);
        final String all = String.format(Locale.US, "%.2f", total / 1048576.0);
        main.post(new Runnable() {
            @Override
            public void run() {
                // Progress with no listener is dropped; no toast is shown per step.
                if (listener != null) {
                    listener.onProgress(pct, cur, all);
                }
            }
        });
    }

    private void fail(final int failType, final int requestSize) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(failType, requestSize);
                } else {
                    // failType 1 selects the storage message; any other value selects the generic
                    // retry message.
                    ToastUtils.showToast(context, failType == 1 ? "可用存储空间不足，请检查存储" : "下载失败，请稍后重试", 2);
                }
            }
        });
    }
}
