// Stand-in for the image library's bitmap pool.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {
    /** A bitmap of that size and config to draw into. */
    Bitmap get(int width, int height, Bitmap.Config config);
}
