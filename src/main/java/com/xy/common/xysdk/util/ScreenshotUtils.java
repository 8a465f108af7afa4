/*
 * Draws the current window into a bitmap and writes that bitmap as a PNG into the shared Pictures
 * collection through MediaStore. capture returns null for a window that has not been laid out yet,
 * so callers must check its result before passing it to saveToAlbum. saveToAlbum reports only true
 * or false, and on every failure it removes the media entry it had already inserted.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

/**
 * 截取当前界面并保存到系统相册（用于保存新注册的账号密码）。
 */
public class ScreenshotUtils {

    /**
     * 把 Activity 的整个窗口画成 Bitmap；窗口尚未布局（宽或高为 0）时返回 null。
     */
    public static Bitmap capture(Activity activity) {
        // The decor view is the window's root, so drawing it captures every view of this window,
        // not only the content area.
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×2340 window needs about 10 MB until the
        // bitmap is released.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 以 PNG 写入相册（Pictures 目录，经 MediaStore）；成功返回 true。
     * Android 10 以下需要已授予存储写权限。
     */
    public static boolean saveToAlbum(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps file names distinct between successive saves.
        String name = "xy_account_" + System.currentTimeMillis() + ".png";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // From API 29 MediaStore places the file by relative path. Older versions need an absolute
        // path in DATA, so the Pictures directory is created first.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream out = resolver.openOutputStream(uri);
                if (out != null) {
                    try {
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            return true;
                        }
                    } finally {
                        // The stream is closed in finally, so it is also closed after a successful
                        // compress, before true is returned.
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("saveToAlbum failed: " + e);
        }
        // Every failure path reaches this point: no stream, compress returned false, or an
        // exception. Deleting the inserted row leaves no empty image entry in the album, and
        // delete errors are ignored because false is returned anyway.
        if (uri != null) {
            try {
                resolver.delete(uri, null, null);
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
