/*
 * Base class for SDK screens. The lifecycle methods keep the static screens list and resumedScreen
 * current for ActivityControlReceiver. showCode builds a Check, stores it in opening and starts
 * the verification screen, whose onCreate claims it. The check ends in finishCheck, either from
 * the verification callback or from onDestroy when the screen finishes without passing.
 * sendSmsCode sends an encrypted request and reports back the verifyId. A one-second window shared
 * by all screens throttles clicks.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2SlidingCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK界面基类：加载框、二次验证（showCode）、短信验证码发送、点击空白处收起软键盘、防连点，
 * 并记录打开着的界面供 ActivityControlReceiver 按 close_all 关闭。
 * 子类在 setContentView 之后自行调用 initDatas()/setListeners()，基类不调用它们。
 */
public class BaseControlActivity extends Activity {

    /**
     * 二次验证 status：1 = 滑块验证；2 = 必须实名、3 = 可跳过实名（XYRealNameActivity 按同一 status 决定能否关闭）；
     * 4 = 动态密码。2-4 的界面经 StringUtils.loginCallBack 报告结果，需已有 XYSdkPresenter.userInfo；其他值视为验证失败。
     */
    private static final int STATUS_SLIDE = 1;
    private static final int STATUS_DYNAMIC = 4;
    private static final long FAST_CLICK_MS = 1000;
    private static final String SEND_CODE_URL = "https://api.gamesdk.example/sdkv3/account/sendMobileCode";

    /**
     * Starting at minus one window lets the very first click pass even right after boot; for
     * example, now = 500 ms gives 1500 ≥ 1000.
     */
    private static long lastClickTime = -FAST_CLICK_MS;
    /** 打开着的SDK界面与当前前台界面 */
    static final List<BaseControlActivity> screens = new ArrayList<>();
    /**
     * Only the same screen clears this value, so a screen that pauses after another has resumed
     * does not wipe the newer value.
     */
    static BaseControlActivity resumedScreen;
    /** 一次二次验证：调用方的回调、verifyId、验证界面类，打开前的 loginCallBack 与替它接收结果的 bridge */
    private static final class Check {
        XY2LoginCallBack cb, before, bridge;
        String verifyId;
        Class<?> screen;
        /**
         * Makes finishCheck run the caller's callback at most once, even when both the result
         * callback and onDestroy reach it.
         */
        boolean done;
    }

    /** 已发起、验证界面尚未创建的验证；check 为本界面执行的验证 */
    private static Check opening;
    private Check check;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens.add(this);
        // The class must match exactly, so a subclass of the verification screen does not claim
        // the check; opening is cleared once it is claimed.
        if (opening != null && getClass() == opening.screen) {
            check = opening;
            opening = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedScreen = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumedScreen == this) {
            resumedScreen = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed first so that its window does not outlive the screen if the screen
        // goes away while loading.
        dismissLoading();
        screens.remove(this);
        if (resumedScreen == this) {
            resumedScreen = null;
        }
        // 验证界面未通过就被关闭（如返回键）即验证失败
        if (check != null && isFinishing()) {
            // isFinishing leaves out recreation such as rotation, and after a pass the done flag
            // turns this call into a no-op.
            finishCheck(check, false);
        }
        super.onDestroy();
    }

    /** 子类的数据与样式初始化钩子，由子类自己调用 */
    public void initDatas() {
    }

    /** 子类的点击事件绑定钩子，由子类自己调用 */
    public void setListeners() {
    }

    /** 显示加载框（返回键可取消，避免请求无响应时卡住） */
    public void showLoading() {
        // A dialog cannot attach to a finishing activity, so the request is ignored in that case;
        // the single dialog is created lazily and reused afterwards.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** 关闭加载框，未显示时无操作 */
    public void dismissLoading() {
        // dismiss can throw when the window is already detached, so any failure is only printed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 防连点：距上次放行的点击不足1秒时返回 true，调用方应丢弃本次点击 */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // For example, with the last pass at 4000 ms, a click at 4600 gives 600 < 1000 and is
        // rejected without updating lastClickTime, so the next click passes from 5000 ms on.
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 登录/注册后的二次验证（scene "0" 登录、"1" 注册，type 未使用）。
     * 通过时回调 cb.success(verifyId)，未通过或关闭验证界面时回调 cb.fail()。
     */
    public void showCode(int status, String scene, int type, String verifyId, XY2LoginCallBack cb) {
        // scene and type do not change the flow; every showCode variant goes through startCheck.
        startCheck(status, verifyId, cb);
    }

    public void showCode(int status, int type, String verifyId, XY2LoginCallBack cb) {
        startCheck(status, verifyId, cb);
    }

    public void showCode(int status, int type, String verifyId, final XY2CodeCallback cb) {
        startCheck(status, verifyId, new XY2LoginCallBack() {
            @Override
            public void success(String id) {
                cb.success(id);
            }

            @Override
            public void fail() {
                cb.fail();
            }
        });
    }

    private void startCheck(int status, String verifyId, XY2LoginCallBack cb) {
        final Check c = new Check();
        c.cb = cb;
        c.verifyId = verifyId;
        if (status == STATUS_SLIDE) {
            // The slider screen reports through this static callback, and its onResult completes
            // the check as passed.
            StringUtils.xy2SlidingCallback = new XY2SlidingCallback() {
                @Override
                public void onResult(int durationMs, String state, String moveX) {
                    finishCheck(c, true);
                }
            };
            c.screen = XYSwipCaptchaActivity.class;
        } else if (status > STATUS_SLIDE && status <= STATUS_DYNAMIC && XYSdkPresenter.userInfo != null) {
            // 验证界面里再次要求验证时（动态密码页 secureLogin 又返回非0 status），before 为外层的 bridge，结果逐层交回
            c.before = StringUtils.loginCallBack;
            // bridge stands in as StringUtils.loginCallBack while the screen is open, and its
            // success or fail ends this check and restores the previous callback.
            c.bridge = new XY2LoginCallBack() {
                @Override
                public void success(String loginStatus) {
                    finishCheck(c, true);
                }

                @Override
                public void fail() {
                    finishCheck(c, false);
                    // 放弃实名（实名页退出提示的“关闭”）即登录失败
                    if (c.screen == XYRealNameActivity.class && XYLoginCenter.callback != null) {
                        XYLoginCenter.callback.onLoginError("未完成实名认证");
                    }
                }
            };
            StringUtils.loginCallBack = c.bridge;
            if (status == STATUS_DYNAMIC) {
                c.screen = XYDynamicPaswActivity.class;
            } else {
                // StringUtils.init() runs only before the real-name screen, not before the
                // dynamic-password screen.
                StringUtils.init();
                c.screen = XYRealNameActivity.class;
            }
        } else {
            // An unknown status, or a status of 2 to 4 with no logged-in user, fails at once
            // without opening a screen; status 0 and status 5 both take this path.
            cb.fail();
            return;
        }
        // opening must be set before startActivity so that the new screen's onCreate can claim it.
        // A second startCheck that runs before then replaces it.
        opening = c;
        startActivity(new Intent(this, c.screen));
    }

    private static void finishCheck(Check c, boolean passed) {
        if (c.done) {
            return;
        }
        c.done = true;
        if (opening == c) {
            opening = null;
        }
        // The previous callback is restored only while this bridge is still installed, so
        // finishing an outer check never removes the bridge of a nested check.
        if (c.bridge != null && StringUtils.loginCallBack == c.bridge) {
            StringUtils.loginCallBack = c.before;
        }
        // The caller receives the verifyId stored at start, not the value passed to the bridge or
        // the slider callback.
        if (passed) {
            c.cb.success(c.verifyId);
        } else {
            c.cb.fail();
        }
    }

    /**
     * 发送短信验证码。type：1 登录，2 找回密码，4 绑定手机，5 换绑手机，6 验证密保手机；未登录时 uid/token 为空。
     * imgCode/imgKey 为图形验证码，调用方均传空，不发送。成功回调服务端返回的 verifyId，失败提示 msg 并回调 fail()。
     * 倒计时与“重发验证码”文案由调用方在 success 中处理。
     */
    public void sendSmsCode(String account, String mobile, int type, String imgCode, String imgKey, String uid,
                            String token, final XY2CodeCallback cb) {
        showLoading();
        // Each value is appended as "&key=value". The built string and SEND_CODE_URL then go
        // through StringUtils.AESencryption to form the request for Soul.loopGet.
        StringBuilder param = new StringBuilder();
        param.append("&account=" + account);
        param.append("&mobile=" + mobile);
        param.append("&type=" + type);
        param.append("&uid=" + uid);
        param.append("&token=" + token);
        Soul.loopGet(StringUtils.AESencryption(this, param, SEND_CODE_URL)).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> body = response.body();
                // Success requires errNo "0". result is decrypted with its own key into
                // XY2BindPhone, and a missing result still counts as sent, with an empty verifyId.
                if (body != null && body.isSuccess()) {
                    XY2BindPhone sent = body.result == null ? null
                            : new Gson().fromJson(StringUtils.AESdecrypt(body.result.data, body.result.key), XY2BindPhone.class);
                    ToastUtils.showToast(BaseControlActivity.this, "验证码已发送", 3);
                    cb.success(sent == null ? "" : sent.verifyId);
                } else {
                    ToastUtils.showToast(BaseControlActivity.this, body == null ? "验证码发送失败" : body.msg, 2);
                    cb.fail();
                }
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                // super closes the loading dialog and shows the network toast before the caller is
                // told the request failed.
                super.onError(response);
                cb.fail();
            }
        });
    }

    /**
     * sendCode and requestVerifyCode only forward to sendSmsCode with the same arguments.
     */
    public void sendCode(String account, String mobile, int type, String imgCode, String imgKey, String uid, String token, XY2CodeCallback cb) {
        sendSmsCode(account, mobile, type, imgCode, imgKey, uid, token, cb);
    }

    public void requestVerifyCode(String account, String mobile, int type, String imgCode, String imgKey, String uid, String token, XY2CodeCallback cb) {
        sendSmsCode(account, mobile, type, imgCode, imgKey, uid, token, cb);
    }

    /** 点击输入框以外的区域时收起软键盘 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so moves and lifts never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationInWindow(location);
                // Bounds are compared in window coordinates. For example, a field at (20,100)
                // sized 300×40 and a tap at (150,160) give 160 ≥ 140, so the tap is outside and
                // the keyboard hides.
                boolean inside = ev.getX() >= location[0] && ev.getX() < location[0] + focus.getWidth()
                        && ev.getY() >= location[1] && ev.getY() < location[1] + focus.getHeight();
                if (!inside) {
                    hideSoftKeyboards(focus.getWindowToken());
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 收起软键盘。子类按各自的名字重写（hideKeyboard / hideSoftInput / hideSoftKeyboards）：
     * hideSoftKeyboards → hideSoftInput → hideKeyboard 依次委托，从 dispatchTouchEvent 调用最外层，每个重写都只执行一次。
     */
    protected void hideKeyboard(IBinder token) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    protected void hideSoftInput(IBinder token) {
        hideKeyboard(token);
    }

    protected void hideSoftKeyboards(IBinder token) {
        hideSoftInput(token);
    }
}
