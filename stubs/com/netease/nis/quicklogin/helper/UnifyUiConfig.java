// Stand-in for the carrier one-click login SDK's auth-page UI configuration.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.netease.nis.quicklogin.listener.LoginListener;

import java.util.HashMap;
import java.util.Map;

/** Holds what the builder set, by setter name without "set" (e.g. "LoginBtnText"), and the page's context. */
public class UnifyUiConfig {
    private final Map<String, Object> values;
    private final Context context;

    private UnifyUiConfig(Map<String, Object> values, Context context) {
        this.values = values;
        this.context = context;
    }

    /**
     * A generic lookup by setter name exists only in this stub; the real class keeps each setting
     * in its own field, read through its own getter.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Map<String, Object> v = new HashMap<>();

        private Builder put(String name, Object value) {
            v.put(name, value);
            return this;
        }

        public Builder setStatusBarColor(int c) { return put("StatusBarColor", c); }
        public Builder setStatusBarDarkColor(boolean b) { return put("StatusBarDarkColor", b); }
        public Builder setNavigationHeight(int h) { return put("NavigationHeight", h); }
        public Builder setNavigationTitle(String s) { return put("NavigationTitle", s); }
        public Builder setNavTitleSize(int s) { return put("NavTitleSize", s); }
        public Builder setNavigationTitleColor(int c) { return put("NavigationTitleColor", c); }
        public Builder setNavigationIcon(String s) { return put("NavigationIcon", s); }
        public Builder setNavigationIconGravity(int g) { return put("NavigationIconGravity", g); }
        public Builder setNavTitleBold(boolean b) { return put("NavTitleBold", b); }
        public Builder setHideLogo(boolean b) { return put("HideLogo", b); }
        public Builder setMaskNumberColor(int c) { return put("MaskNumberColor", c); }
        public Builder setMaskNumberSize(int s) { return put("MaskNumberSize", s); }
        public Builder setMaskNumberTypeface(Typeface t) { return put("MaskNumberTypeface", t); }
        public Builder setMaskNumberTopYOffset(int y) { return put("MaskNumberTopYOffset", y); }
        public Builder setSloganSize(int s) { return put("SloganSize", s); }
        public Builder setSloganColor(int c) { return put("SloganColor", c); }
        public Builder setSloganTopYOffset(int y) { return put("SloganTopYOffset", y); }
        public Builder setLoginBtnText(String s) { return put("LoginBtnText", s); }
        public Builder setLoginBtnTextColor(int c) { return put("LoginBtnTextColor", c); }
        public Builder setLoginBtnBackgroundRes(String s) { return put("LoginBtnBackgroundRes", s); }
        public Builder setLoginBtnWidth(int w) { return put("LoginBtnWidth", w); }
        public Builder setLoginBtnHeight(int h) { return put("LoginBtnHeight", h); }
        public Builder setLoginBtnTextSize(int s) { return put("LoginBtnTextSize", s); }
        public Builder setLoginBtnTopYOffset(int y) { return put("LoginBtnTopYOffset", y); }
        public Builder setPrivacyTextStart(String s) { return put("PrivacyTextStart", s); }
        public Builder setProtocolText(String s) { return put("ProtocolText", s); }
        public Builder setProtocolLink(String s) { return put("ProtocolLink", s); }
        public Builder setProtocol2Text(String s) { return put("Protocol2Text", s); }
        public Builder setProtocol2Link(String s) { return put("Protocol2Link", s); }
        public Builder setPrivacyTextEnd(String s) { return put("PrivacyTextEnd", s); }
        public Builder setPrivacyTextColor(int c) { return put("PrivacyTextColor", c); }
        public Builder setPrivacyProtocolColor(int c) { return put("PrivacyProtocolColor", c); }
        public Builder setPrivacySize(int s) { return put("PrivacySize", s); }
        public Builder setPrivacyBottomYOffset(int y) { return put("PrivacyBottomYOffset", y); }
        public Builder setPrivacyMarginLeft(int m) { return put("PrivacyMarginLeft", m); }
        public Builder setPrivacyMarginRight(int m) { return put("PrivacyMarginRight", m); }
        public Builder setPrivacyTextMarginLeft(int m) { return put("PrivacyTextMarginLeft", m); }
        public Builder setPrivacyTextGravityCenter(boolean b) { return put("PrivacyTextGravityCenter", b); }
        public Builder setPrivacyTextLayoutGravity(int g) { return put("PrivacyTextLayoutGravity", g); }
        public Builder setPrivacyCheckBoxWidth(int w) { return put("PrivacyCheckBoxWidth", w); }
        public Builder setPrivacyCheckBoxHeight(int h) { return put("PrivacyCheckBoxHeight", h); }
        public Builder setHidePrivacySmh(boolean b) { return put("HidePrivacySmh", b); }
        public Builder setPrivacyState(boolean b) { return put("PrivacyState", b); }
        public Builder setCheckedImageName(String s) { return put("CheckedImageName", s); }
        public Builder setUnCheckedImageName(String s) { return put("UnCheckedImageName", s); }
        public Builder setProtocolPageNavTitle(String cm, String cu, String ct) { return put("ProtocolPageNavTitle", new String[]{cm, cu, ct}); }
        public Builder setProtocolPageNavColor(int c) { return put("ProtocolPageNavColor", c); }
        /**
         * The six arguments are kept together as one Object[] in argument order; nothing here
         * reads them, whereas the real SDK uses them to show its auth page as a dialog.
         */
        public Builder setDialogMode(boolean on, int w, int h, int x, int y, boolean bottom) { return put("DialogMode", new Object[]{on, w, h, x, y, bottom}); }
        public Builder setProtocolDialogMode(boolean b) { return put("ProtocolDialogMode", b); }
        public Builder setBackgroundImage(String s) { return put("BackgroundImage", s); }
        public Builder setProtocolBackgroundImage(String s) { return put("ProtocolBackgroundImage", s); }
        public Builder setActivityTranslateAnimation(String in, String out) { return put("ActivityTranslateAnimation", new String[]{in, out}); }
        public Builder setBackPressedAvailable(boolean b) { return put("BackPressedAvailable", b); }
        public Builder setPrivacyDialogAuto(boolean b) { return put("PrivacyDialogAuto", b); }
        public Builder setLoginListener(LoginListener l) { return put("LoginListener", l); }

        /**
         * The stub only records the settings and the context; it never builds or draws an auth
         * page, unlike the real SDK, which lays out its login page from these values.
         */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(new HashMap<>(v), context);
        }
    }
}
