/*
 * Base callback for SDK requests. convertResponse lets the parent JsonCallback parse the body with
 * the TypeToken and throws on null, and handling a success is left to subclasses. The default
 * onError logs the exception, closes the loading dialog of the owning screen and shows a network
 * toast.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.util.LogUtils;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/**
 * SDK 接口回调：应答体按 TypeToken 用 Gson 解析（空应答按失败处理，onSuccess 收到的 body 不为 null）。
 * 默认 onError：提示网络异常，并关闭所在界面（BaseControlActivity）的加载框。回调在主线程执行。
 */
public abstract class XYJsonCallback<T> extends JsonCallback<T> {
    private final Context context;

    public XYJsonCallback(TypeToken<T> type, Context context) {
        super(type);
        this.context = context;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        T body = super.convertResponse(response);
        if (body == null) {
            throw new IllegalStateException("empty response: " + response.request().url());
        }
        return body;
    }

    /** 应答体由子类处理（子类可先调用 super.onSuccess）；基类无公共处理 */
    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        LogUtils.debug("XYJsonCallback onError: " + response.getException());
        // Only a BaseControlActivity has a loading dialog; any other context gets just the toast.
        if (context instanceof BaseControlActivity) {
            ((BaseControlActivity) context).dismissLoading();
        }
        ToastUtils.showToast(context, "网络异常，请检查网络后重试", 2);
    }
}
