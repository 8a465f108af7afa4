// Stand-in for the image library's bitmap transformation base.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public abstract class BitmapTransformation {
    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract void updateDiskCacheKey(MessageDigest messageDigest);

    /** Runs transform with a pool that hands out new bitmaps. */
    public final Bitmap apply(Bitmap source, int outWidth, int outHeight) {
        return transform(Bitmap::createBitmap, source, outWidth, outHeight);
    }
}
