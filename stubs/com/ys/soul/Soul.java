// Stand-in for the company HTTP library "Soul" (OkGo-like), handing on to OkHttp.
package com.ys.soul;

import android.app.Application;
import android.util.Log;
import android.webkit.WebSettings;

import com.ys.soul.request.PostRequest;
import com.ys.soul.request.Request;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point. Setting: system property {@code soul.baseUrl} (e.g. http://127.0.0.1:8080); when set,
 * the scheme, host and port of every request are replaced by it (path and query kept).
 */
public class Soul {
    private static volatile OkHttpClient client;
    private static boolean debug;
    private static String userAgent;

    /** Library init: {@code debug} logs every request and its status code. */
    public static void litBonfire(Application application, boolean debug) {
        Soul.debug = debug;
        getUserAgent(application);
    }

    /** The device's HTTP user agent; it is sent with every later request. */
    public static String getUserAgent(Application application) {
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
            if (userAgent == null) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(application);
                } catch (Throwable e) {
                    Log.w("Soul", "no user agent: " + e);
                }
            }
        }
        return userAgent;
    }

    public static <T> Request<T> loopGet(String url) {
        return new Request<>(url);
    }

    public static <T> PostRequest<T> loopPost(String url) {
        return new PostRequest<>(url);
    }

    /** Shared client: rewrites the host when {@code soul.baseUrl} is set, adds the user agent, logs in debug. */
    public static OkHttpClient client() {
        if (client == null) {
            synchronized (Soul.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().addInterceptor(chain -> {
                        okhttp3.Request.Builder b = chain.request().newBuilder().url(rewrite(chain.request().url()));
                        if (userAgent != null) b.header("User-Agent", userAgent);
                        okhttp3.Request request = b.build();
                        okhttp3.Response response = chain.proceed(request);
                        if (debug) Log.d("Soul", request.method() + " " + request.url() + " -> " + response.code());
                        return response;
                    }).build();
                }
            }
        }
        return client;
    }

    private static HttpUrl rewrite(HttpUrl url) {
        String base = System.getProperty("soul.baseUrl");
        HttpUrl b = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        return b == null ? url : url.newBuilder().scheme(b.scheme()).host(b.host()).port(b.port()).build();
    }
}
