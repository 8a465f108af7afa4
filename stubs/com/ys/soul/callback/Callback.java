// Stand-in for the callback base of the company HTTP library "Soul".
package com.ys.soul.callback;

import com.ys.soul.model.Response;

/** convertResponse runs on the worker thread, onSuccess/onError on the main thread. */
public abstract class Callback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
