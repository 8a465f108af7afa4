// Stand-in for the string callback of the company HTTP library "Soul".
package com.ys.soul.callback;

/** The body text. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
