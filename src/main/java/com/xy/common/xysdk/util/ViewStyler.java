/*
 * Applies theme values to views. It parses colour strings, converts dp to pixels through
 * DensityUtils, builds GradientDrawable backgrounds that can also resize the target view, and
 * loads background images from the theme's assets. The password strength indicator attaches one
 * TextWatcher per EditText. The watchers are remembered in a weak map so that rebinding replaces
 * the old one, and each edit repaints three cells and a label from XYTheme colours. Empty or
 * invalid colour strings are ignored rather than thrown, so a view keeps its previous look.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按主题给控件上样式：文字字号颜色、圆角/描边背景、assets背景图、密码强度提示。
 * <p>
 * 约定：尺寸、圆角、描边宽度单位为dp，字号单位为sp；颜色为 "#RRGGBB"/"#AARRGGBB"，
 * "" 表示不设颜色（背景透明、无描边）；宽高传0表示不改控件大小，否则把控件设为该大小。
 */
public class ViewStyler {
    /**
     * Weak keys let a discarded EditText be collected along with the watcher and views it holds.
     * The map is used only to find the previous watcher when a field is rebound.
     */
    private static final Map<EditText, TextWatcher> STRENGTH_WATCHERS = new WeakHashMap<>();

    /** 密码强度提示的显示状态回调 */
    public interface ThemeStateCallback {
        /** 密码达到6位，已给出强度 */
        void onShow();

        /** 密码不足6位，暂无强度 */
        void onHide();

        /** 密码已清空 */
        void onClear();
    }

    // ---------------- 文字 ----------------

    /** 设置文字字号（sp，≤0不改）与颜色；非文字控件（如分隔线）则把颜色设为背景色 */
    public static void setTextStyle(View view, int size, String color) {
        // A parsed colour of null means nothing is changed. Non-text views such as divider lines
        // take the colour as their background.
        Integer c = parse(color);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (size > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
            if (c != null) {
                tv.setTextColor(c);
            }
        } else if (view != null && c != null) {
            view.setBackgroundColor(c);
        }
    }

    /** 输入框：字号、文字颜色与提示文字颜色 */
    public static void setTextStyle(TextView view, int size, String color, String hintColor) {
        setTextStyle((View) view, size, color);
        Integer h = parse(hintColor);
        // The hint colour is applied after the main style, and only when it parses.
        if (view != null && h != null) {
            view.setHintTextColor(h);
        }
    }

    // ---------------- 形状背景 ----------------

    /**
     * 生成矩形背景，并按需设定控件大小。
     *
     * @param view        要设定大小的控件，可为null
     * @param width       控件宽（dp），0不改
     * @param height      控件高（dp），0不改
     * @param strokeWidth 描边宽（dp），0无描边
     * @param topLeft     四角圆角（dp）：左上、右上、左下、右下
     */
    private static Drawable shape(Context context, View view, int width, int height, float strokeWidth,
                                  String strokeColor, String fillColor,
                                  float topLeft, float topRight, float bottomLeft, float bottomRight) {
        // The view is resized before the drawable is built. The drawable itself carries no size
        // and takes the view's bounds.
        setSize(context, view, width, height);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        Integer fill = parse(fillColor);
        // An empty or invalid fill paints transparent, so stroke-only backgrounds show what lies
        // behind them.
        drawable.setColor(fill != null ? fill : Color.TRANSPARENT);
        Integer stroke = parse(strokeColor);
        if (strokeWidth > 0 && stroke != null) {
            // The stroke is at least 1 px, so a small dp width that converts to 0 px still shows.
            drawable.setStroke(Math.max(1, px(context, strokeWidth)), stroke);
        }
        float tl = px(context, topLeft), tr = px(context, topRight), bl = px(context, bottomLeft), br = px(context, bottomRight);
        // GradientDrawable takes x,y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left and the parameters are reordered. topLeft 8, topRight 8, bottomLeft
        // 0, bottomRight 0 rounds only the top corners.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    /** 填充色圆角矩形；width/height 非0时把 view 设为该大小（dp） */
    public static Drawable createBackground(Context context, View view, int width, int height, String fillColor, int radius) {
        return shape(context, view, width, height, 0, "", fillColor, radius, radius, radius, radius);
    }

    /** 填充色矩形，四角分别圆角：左上、右上、左下、右下 */
    public static Drawable createBackground(Context context, View view, int width, int height, String fillColor,
                                            int topLeft, int topRight, int bottomLeft, int bottomRight) {
        return shape(context, view, width, height, 0, "", fillColor, topLeft, topRight, bottomLeft, bottomRight);
    }

    /** 描边圆角矩形（不改控件大小），fillColor 为 "" 时中间透明 */
    public static Drawable createStrokeBackground(Context context, int strokeWidth, String strokeColor, String fillColor, int radius) {
        // A null view skips resizing.
        return shape(context, null, 0, 0, strokeWidth, strokeColor, fillColor, radius, radius, radius, radius);
    }

    /** 描边+填充矩形，四角分别圆角（左上、右上、左下、右下）；width/height 非0时设定 view 大小 */
    public static Drawable createStrokeBackground(Context context, View view, int width, int height, int strokeWidth,
                                                  String strokeColor, String fillColor,
                                                  float topLeft, float topRight, float bottomLeft, float bottomRight) {
        return shape(context, view, width, height, strokeWidth, strokeColor, fillColor, topLeft, topRight, bottomLeft, bottomRight);
    }

    // ---------------- assets 背景图 ----------------

    /**
     * 把当前主题目录（AssetLoader.assetPrefix）下的图片拉伸铺满控件背景；width/height 非0时先把控件设为该大小（dp）。
     * imageName 为 "" 表示不用图片，清掉背景；图片不存在时背景不变。
     */
    public static void setBackgroundImage(Context context, View view, int width, int height, String imageName) {
        if (view == null) {
            return;
        }
        // Resizing runs before the image check, so the view is resized even when its background is
        // being cleared.
        setSize(context, view, width, height);
        if (TextUtils.isEmpty(imageName)) {
            view.setBackground(null);
            return;
        }
        // The name is resolved by AssetLoader within the theme folder, unlike getAssetBitmap,
        // which takes a full asset path. A null result leaves the existing background in place.
        Bitmap bitmap = AssetLoader.loadAssetBitmap(context, imageName);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    /** 不改控件大小的背景图 */
    public static void setBackgroundImage(Context context, View view, String imageName) {
        setBackgroundImage(context, view, 0, 0, imageName);
    }

    /** 读取 assets 下完整路径的图片，不存在或无法解码时返回null */
    public static Bitmap getAssetBitmap(Context context, String assetPath) {
        // try-with-resources closes the stream even when decoding fails. A missing file throws
        // IOException and returns null, and data that cannot be decoded makes decodeStream return
        // null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------- 密码强度 ----------------

    /**
     * 跟随输入显示密码强度：满6位后按包含的字符种类（数字、字母、其他符号）计 1~3 级，
     * low/middle/high 三格依次点亮为主色，其余为分隔线色，explain 显示 "弱"/"中"/"强"。
     * 同一输入框重复绑定时只保留最后一次。
     */
    public static void bindStrengthIndicator(Activity activity, final EditText edit, final TextView low, final TextView middle,
                                             final TextView high, final TextView explain, final ThemeStateCallback callback) {
        if (edit == null) {
            return;
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The strength is recomputed from the full text after every edit, so pasting and
                // deleting are handled the same as typing.
                showStrength(s.toString(), low, middle, high, explain, callback);
            }
        };
        // put returns the watcher already bound to this field. It is removed before the new one is
        // added, so only one indicator updates per field.
        TextWatcher old = STRENGTH_WATCHERS.put(edit, watcher);
        if (old != null) {
            edit.removeTextChangedListener(old);
        }
        edit.addTextChangedListener(watcher);
        // The indicator is painted once immediately, so pre-filled text or a rebind shows the
        // right state before the next edit.
        showStrength(edit.getText().toString(), low, middle, high, explain, callback);
    }

    public static void bindPasswordStrength(Activity activity, EditText edit, TextView low, TextView middle,
                                            TextView high, TextView explain) {
        bindStrengthIndicator(activity, edit, low, middle, high, explain, null);
    }

    /**
     * Same binding as bindPasswordStrength, with no callback.
     */
    public static void applySecurityLevelStyle(Activity activity, EditText edit, TextView low, TextView middle,
                                               TextView high, TextView explain) {
        bindStrengthIndicator(activity, edit, low, middle, high, explain, null);
    }

    private static void showStrength(String pwd, TextView low, TextView middle, TextView high, TextView explain,
                                     ThemeStateCallback callback) {
        int level = 0;
        // Under six characters the level stays 0 whatever the content.
        if (pwd.length() >= 6) {
            // One point each for a digit, a letter and any other character. "abc123" gives 1+1+0 =
            // 2, "abc12!" gives 3, and a space counts as another character.
            level = (pwd.matches(".*\\d.*") ? 1 : 0) + (pwd.matches(".*[a-zA-Z].*") ? 1 : 0)
                    + (pwd.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        }
        TextView[] cells = {low, middle, high};
        for (int i = 0; i < cells.length; i++) {
            // Cells below the level take the main colour and the rest take the divider colour. The
            // colours are read from XYTheme on every call, so a theme change shows on the next
            // keystroke. A colour that does not parse leaves its cell unchanged.
            Integer c = parse(i < level ? XYTheme.mainColor : XYTheme.theDividerColor);
            if (cells[i] != null && c != null) {
                cells[i].setBackgroundColor(c);
            }
        }
        if (explain != null) {
            // Levels 1 to 3 map to indexes 0 to 2. With level 2, cells low and middle are lit and
            // the label reads 中.
            explain.setText(level == 0 ? "" : new String[]{"弱", "中", "强"}[level - 1]);
        }
        if (callback != null) {
            // Checked in order: empty text calls onClear, text shorter than six such as "abc"
            // calls onHide, and anything else calls onShow.
            if (pwd.isEmpty()) {
                callback.onClear();
            } else if (level == 0) {
                callback.onHide();
            } else {
                callback.onShow();
            }
        }
    }

    // ---------------- 工具 ----------------

    /** 颜色串转颜色值，空串或格式不对返回null */
    private static Integer parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // Trimming lets " #FF0000 " parse. Strings that Color.parseColor rejects throw
            // IllegalArgumentException and come back as null.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /** 宽、高非0时把控件设为该大小（dp） */
    private static void setSize(Context context, View view, int width, int height) {
        // Only positive sizes apply. Width 100 with height 0 sets the width alone and keeps the
        // current height.
        if (view == null || (width <= 0 && height <= 0)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view without layout params gets wrap_content defaults to hold the new size.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) {
            lp.width = px(context, width);
        }
        if (height > 0) {
            lp.height = px(context, height);
        }
        view.setLayoutParams(lp);
    }
}
