// Stand-in for the carrier one-click (number) login SDK.
package com.netease.nis.quicklogin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * Setting: system property {@code quicklogin.phone} is the SIM's number; unset means no SIM, and
 * prefetch and onePass fail through their listeners. The token is "qt-" + number, so a server can
 * map it back to the number. onePass shows the auth page as a dialog over the config's context.
 */
public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();
    private String businessId;
    private boolean debug;
    private boolean privacyState;
    private UnifyUiConfig uiConfig;
    private Dialog authPage;
    private CheckBox privacyBox;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        this.businessId = businessId;
        log("init " + businessId);
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    /** Ticks the privacy box of the open page, or the next one. */
    public void setPrivacyState(boolean agreed) {
        privacyState = agreed;
        if (privacyBox != null) privacyBox.setChecked(agreed);
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        uiConfig = config;
    }

    /** Null when the number is available, else why not. */
    private String failure() {
        if (businessId == null) return "未初始化";
        return phone() == null ? "未检测到SIM卡" : null;
    }

    private static String phone() {
        String p = System.getProperty("quicklogin.phone");
        return p == null || p.isEmpty() ? null : p;
    }

    private static String masked() {
        return phone().replaceAll("(\\d{3})\\d*(\\d{4})", "$1****$2");
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String error = failure();
        new Handler(Looper.getMainLooper()).post(() -> {
            log("prefetch " + (error == null ? "ok" : error));
            if (error != null) listener.onGetMobileNumberError(null, error);
            else listener.onGetMobileNumberSuccess("qt-" + phone(), masked());
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        // No earlier prefetchMobileNumber is required here, while the SDK expects onePass to
        // follow a successful prefetch.
        final String error = failure() != null ? failure() : uiConfig == null ? "未设置授权页" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) listener.onGetTokenError(null, error);
            else showAuthPage(listener);
        });
    }

    private void showAuthPage(final QuickLoginTokenListener listener) {
        quitActivity();
        Context ctx = uiConfig.getContext();
        privacyState = Boolean.TRUE.equals(uiConfig.get("PrivacyState"));
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout nav = new LinearLayout(ctx);
        TextView back = new TextView(ctx);
        back.setText("返回  ");
        back.setOnClickListener(v -> {
            quitActivity();
            listener.onCancelGetToken();
        });
        TextView title = new TextView(ctx);
        title.setText(text("NavigationTitle"));
        nav.addView(back);
        nav.addView(title);
        TextView number = new TextView(ctx);
        number.setText(masked());
        final Button login = new Button(ctx);
        login.setText(text("LoginBtnText"));
        privacyBox = new CheckBox(ctx);
        privacyBox.setChecked(privacyState);
        final TextView privacy = new TextView(ctx);
        privacy.setText(text("PrivacyTextStart") + "《" + text("ProtocolText") + "》《" + text("Protocol2Text") + "》" + text("PrivacyTextEnd"));
        LinearLayout row = new LinearLayout(ctx);
        row.addView(privacyBox);
        row.addView(privacy);
        root.addView(nav);
        root.addView(number);
        root.addView(login);
        root.addView(row);
        final Dialog page = new Dialog(ctx);
        page.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.setCancelable(Boolean.TRUE.equals(uiConfig.get("BackPressedAvailable")));
        page.setOnCancelListener(d -> listener.onCancelGetToken());
        login.setOnClickListener(v -> {
            if (!privacyBox.isChecked() && !privacyState) {
                Object l = uiConfig.get("LoginListener");
                if (!(l instanceof LoginListener && ((LoginListener) l).onDisagreePrivacy(privacy, login))) {
                    Toast.makeText(v.getContext(), "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            log("token for " + phone());
            listener.onGetTokenSuccess("qt-" + phone(), "qa-" + UUID.randomUUID());
        });
        authPage = page;
        page.show();
    }

    private String text(String name) {
        Object v = uiConfig.get(name);
        return v == null ? "" : v.toString();
    }

    /** Closes the auth page if one is open. */
    public void quitActivity() {
        if (authPage != null && authPage.isShowing()) authPage.dismiss();
        authPage = null;
        privacyBox = null;
    }

    private void log(String msg) {
        if (debug) Log.d("QuickLogin", msg);
    }
}
