// Stand-in for the GET request of the company HTTP library "Soul"; runs through OkHttp.
package com.ys.soul.request;

import android.os.Handler;
import android.os.Looper;

import com.ys.soul.Soul;
import com.ys.soul.callback.Callback;
import com.ys.soul.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.RequestBody;

/**
 * One request. {@code execute(callback)} runs on OkHttp's worker threads and calls back on the main
 * thread; HTTP non-2xx, IO or conversion failures go to onError with a null body.
 */
public class Request<T> {
    protected final String url;
    protected RequestBody body;

    public Request(String url) {
        this.url = url;
    }

    private Call call() {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(url);
        return Soul.client().newCall(body == null ? b.build() : b.post(body).build());
    }

    /** Synchronous; the caller closes the response. */
    public okhttp3.Response execute() throws IOException {
        return call().execute();
    }

    public <R> void execute(final Callback<R> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        call().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<R>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " " + url);
                    R data = callback.convertResponse(r);
                    main.post(() -> callback.onSuccess(new Response<>(data, null)));
                } catch (Throwable e) {
                    main.post(() -> callback.onError(new Response<R>(null, e)));
                }
            }
        });
    }
}
