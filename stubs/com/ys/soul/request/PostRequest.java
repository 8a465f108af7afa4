// Stand-in for the POST request of the company HTTP library "Soul".
package com.ys.soul.request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T> {
    public PostRequest(String url) {
        super(url);
        body = RequestBody.create(new byte[0], null);
    }

    /** Posts the object as an application/json body. */
    public PostRequest<T> upJson(JSONObject json) {
        body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        return this;
    }
}
