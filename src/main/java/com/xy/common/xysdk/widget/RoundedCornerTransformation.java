/*
 * A Glide BitmapTransformation that redraws a bitmap at its own size as ARGB_8888 with corners
 * rounded by a fixed pixel radius. transform disregards outWidth and outHeight and hands the
 * source to roundBitmap, which fills a rounded rectangle the size of the bitmap using a shader
 * built from the source.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransformation extends BitmapTransformation {

    private float radius;

    /**
     * The radius is kept in pixels, dp times the system density, so 4 dp at density 3.0 gives 12
     * px.
     */
    public RoundedCornerTransformation(Context context, int dp) {
        // Corner radius is in dp
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        // With no source there is nothing to round, so null is returned.
        if (bitmap == null) {
            return null;
        }
        // Reuse a bitmap from the pool if one is available
        Bitmap roundedBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Creates a fresh bitmap of the source size when the pool returns none.
        if (roundedBitmap == null) {
            roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        // The shader samples the source directly; since the rectangle equals the source bounds,
        // the CLAMP edge extension is never reached.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        //This is the area to be rounded
        RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());

        //Draw the source bitmap with rounded corners
        canvas.drawRoundRect(rect, radius, radius, paint);
        return roundedBitmap;
    }

}
