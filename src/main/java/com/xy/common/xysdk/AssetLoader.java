/*
 * Loads images from the app's assets, adding the shared assetPrefix folder to every name. Two
 * methods hand the reading to ViewStyler.getAssetBitmap, while decodeAssetBitmap opens and decodes
 * the asset stream itself.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xy.common.xysdk.util.ViewStyler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset加载器，统一管理assets目录下的图片资源加载。
 */
public class AssetLoader {
    /** assets目录下图片资源的文件夹名 */
    public static String assetPrefix = "xy3default/";

    /**
     * 返回Bitmap对象
     */
    public static Bitmap loadAssetBitmap(Context context, String bitmapName) {
        return ViewStyler.getAssetBitmap(context, assetPrefix + bitmapName);
    }

    /**
     * 返回Drawable类型对象
     */
    public static Drawable loadAssetDrawable(Context context, String bitmapName) {
        // Passing the Resources lets BitmapDrawable take the screen density from them.
        return new BitmapDrawable(context.getResources(), ViewStyler.getAssetBitmap(context, assetPrefix + bitmapName));
    }

    /**
     * 加载assets下的图片
     *
     * @param context
     * @param assetName
     * @return Bitmap
     */
    public static Bitmap decodeAssetBitmap(Context context, String assetName) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = context.getResources().getAssets().open(assetPrefix + assetName);
            if (is == null) {
                return null;
            }
            // decodeStream returns null when the bytes are not a decodable image, so callers must
            // handle null.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Once the stream is opened it is closed on every path, and a failure while closing is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
