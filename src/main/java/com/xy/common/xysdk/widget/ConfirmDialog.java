/*
 * Builds a modal two-button confirmation dialog in a transparent, untitled, undimmed window, with
 * its layout and view IDs looked up by name through ResourceUtils. The Builder collects the
 * message and button labels, then the private constructor configures the window, inflates the
 * views and styles them from XYTheme, in that order. Callers attach handlers with
 * setAgreeClickListener for the ok button and setDisagreeClickListener for the cancel button;
 * since back presses and outside touches do not close the dialog, those handlers must dismiss it.
 * show sizes the window after it appears, using the same dimensions as the background image.
 */
package com.xy.common.xysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

/**
 * SelectDialog
 * 对话框
 */
public class ConfirmDialog extends Dialog {

    private String contentText = "";
    private String okText = "";
    private String cancelText = "";

    private TextView contentTextView;
    private TextView okButton;
    private TextView cancelButton;
    private RelativeLayout contentLayout;
    private RelativeLayout backgroundLayout;

    private Context context;

    /**
     * Holds the constructor arguments; build returns a dialog whose views are already inflated and
     * styled.
     */
    public static class Builder {
        private Context context;
        private String contentText;
        private String okText;
        private String cancelText;
        private int style = 0;

        public Builder(Context context, String contentText, String okText, String cancelText) {
            this.context = context;
            this.contentText = contentText;
            this.okText = okText;
            this.cancelText = cancelText;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(context, this);
        }

    }

    /**
     * Exceptions thrown while dismissing are printed and swallowed, so callers never see them;
     * hide does the same.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            super.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ConfirmDialog(Context context, Builder builder) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.contentText = builder.contentText;
        this.okText = builder.okText;
        this.cancelText = builder.cancelText;
        // Order matters: configureWindow requests a window feature, which must happen before
        // initViews calls setContentView, and applyTheme needs the views that initViews finds.
        configureWindow();
        initViews();
        applyTheme();
    }


    private void configureWindow() {
        // Neither back presses nor outside touches close the dialog, leaving that to the button
        // listeners.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0f);
        //去掉头部
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou_dialog_select"), null);
        backgroundLayout = view.findViewById(ResourceUtils.getResId(context, "id", "rl_dialog_back"));
        contentLayout = view.findViewById(ResourceUtils.getResId(context, "id", "xyyou_lly_content_dialog"));
        contentTextView = view.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_content_dialog"));
        okButton = view.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_ok_dialog"));
        cancelButton = view.findViewById(ResourceUtils.getResId(context, "id", "xyyou_tv_cancel_dialog"));
        setContentView(view);
    }

    private void applyTheme() {
        String topIcon = "";
        // The three cases trace as follows: XY theme in portrait gets no top image and the default
        // size; XY theme in landscape gets the image at 450 by 370 with a transparent content
        // area; any other theme gets the image at the default size with backgroundColor.
        boolean xyTheme = AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(context);
        if (!xyTheme) {
            topIcon = "xyyou2_bigdialogbackground.png";
        }

        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(context)) {
            ViewStyler.setBackgroundImage(context, backgroundLayout, 450, 370, topIcon);
            contentLayout.setBackground(ViewStyler.createBackground(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(context, backgroundLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, topIcon);
            contentLayout.setBackground(ViewStyler.createBackground(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));

        }
        okButton.setText(okText);
        cancelButton.setText(cancelText);
        ViewStyler.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Cancel is drawn filled in mainColor, while ok is a 1-wide mainColor outline with
        // mainColor text.
        cancelButton.setBackground(ViewStyler.createBackground(context, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        okButton.setBackground(ViewStyler.createStrokeBackground(context, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyler.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
        contentTextView.setText(contentText);
        ViewStyler.setTextStyle(contentTextView, XYTheme.loginTipSize, XYTheme.primaryColor);
    }

    /**
     * Works only after build, because the button exists only then; the dialog stays open unless
     * the listener dismisses it.
     */
    public void setAgreeClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setDisagreeClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        try {
            super.show();
            // The window size is set after super.show, and the 450 by 370 dp case matches the
            // background applyTheme set; at density 2.0 this gives 900 by 740 px.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(context)) {
                getWindow().setLayout(DensityUtils.dp2px(context, 450.0F), DensityUtils.dp2px(context, 370.0F));
            } else {
                getWindow().setLayout(DensityUtils.dp2px(context, XYTheme.bigdialogbackgroundColorWidth), DensityUtils.dp2px(context, XYTheme.bigdialogbackgroundColorHeight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
