// Stand-in for the JSON callback of the company HTTP library "Soul".
package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** The body text parsed with Gson into the given type. */
public abstract class JsonCallback<T> extends Callback<T> {
    private final TypeToken<T> type;

    public JsonCallback(TypeToken<T> type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return new Gson().fromJson(response.body().string(), type.getType());
    }
}
