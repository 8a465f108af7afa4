/*
 * Reads a whole asset into a String. DeviceInfo relies on the "" returned for a missing or
 * unreadable file.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 文件读取工具。
 */
public class FileUtils {

    /**
     * 读取 assets 下的文本文件（UTF-8）。
     *
     * @return 文件内容，文件不存在或读取失败时返回 ""
     */
    public static String readAsset(Context context, String fileName) {
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Only the n bytes actually read are written, so a short final read adds no stale
                // buffer data.
                out.write(buf, 0, n);
            }
            // Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
            // character that straddles two 4096-byte chunks is not split.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.debug("readAsset " + fileName + " failed: " + e);
            return "";
        }
    }
}
