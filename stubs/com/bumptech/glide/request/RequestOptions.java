// Stand-in for the image library's request options.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** The transformation applied to the loaded bitmap. */
public class RequestOptions {
    public final BitmapTransformation transformation;

    private RequestOptions(BitmapTransformation transformation) {
        this.transformation = transformation;
    }

    public static RequestOptions bitmapTransform(BitmapTransformation transformation) {
        return new RequestOptions(transformation);
    }
}
