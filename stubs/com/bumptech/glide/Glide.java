// Stand-in for the image library (Glide): loads an image URL into an ImageView or a target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * with(ctx).load(url).apply(options).into(...): fetches the URL on a worker thread, decodes it,
 * applies the options' transformation and delivers the drawable on the main thread. Failures are
 * logged and nothing is delivered.
 */
public class Glide {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context context;
    private String url;
    private RequestOptions options;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        // Sizes are read at call time: a view not yet measured gives 0, so the image keeps its own
        // size, whereas Glide waits for the view's measurement.
        fetch(view.getWidth(), view.getHeight(), d -> view.setImageDrawable(d));
    }

    public void into(SimpleTarget<Drawable> target) {
        fetch(0, 0, d -> target.onResourceReady(d, null));
    }

    /** w/h of 0 mean the image's own size. */
    private void fetch(final int w, final int h, final Consumer<Drawable> deliver) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response r = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!r.isSuccessful()) throw new IllegalStateException("HTTP " + r.code());
                Bitmap bitmap = BitmapFactory.decodeStream(r.body().byteStream());
                if (bitmap == null) throw new IllegalStateException("not an image");
                if (options != null && options.transformation != null) {
                    bitmap = options.transformation.apply(bitmap, w > 0 ? w : bitmap.getWidth(), h > 0 ? h : bitmap.getHeight());
                }
                final Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                main.post(() -> deliver.accept(d));
            } catch (Exception e) {
                // The failure is only logged and neither the view nor the target hears of it,
                // unlike Glide, which calls the target's onLoadFailed.
                Log.w("Glide", "load failed " + url + ": " + e);
            }
        }, "glide-load").start();
    }
}
