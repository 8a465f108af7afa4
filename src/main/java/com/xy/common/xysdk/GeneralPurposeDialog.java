/*
 * Shows a fixed-size confirmation dialog whose confirm button starts an AppDownloader when the
 * network is up. onCreate inflates the layout by name, finds the views and then calls applyTheme,
 * which styles the views and binds the click handlers.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;

/**
 * The context passed in must be an Activity, because the confirm handler casts it to one.
 */
public class GeneralPurposeDialog extends AlertDialog {
    private Context context;

    public GeneralPurposeDialog(Context context) {
        super(context);
        this.context = context;
    }

    /** 对话框内容*/
    private View dialogView;

    /** 屏幕信息内容*/
    private TextView infoText;

    /** 取消按钮*/
    private TextView cancelButton;

    /** 确认按钮*/
    private TextView confirmButton;

    /**
     * Must run after onCreate has found the views. It first colours the texts from XYTheme, but
     * the fixed colours set next replace the theme colours of the info text and the cancel button.
     */
    public void applyTheme() {
        confirmButton.setTextColor(Color.parseColor(XYTheme.mainColor));
        infoText.setTextColor(Color.parseColor(XYTheme.primaryColor));
        cancelButton.setTextColor(Color.parseColor(XYTheme.secondaryColor));

        infoText.setTextColor(Color.parseColor("#333333"));
        cancelButton.setTextColor(Color.parseColor("#666666"));
        ViewStyler.setTextStyle(confirmButton,XYTheme.buttonSize,XYTheme.buttonColor);
        // The confirm background is built by ViewStyler from the theme's main colour and UIRadius.
        confirmButton.setBackground(ViewStyler.createBackground(context, confirmButton, 0, 0,XYTheme.mainColor, 0, 0, 0,XYTheme.UIRadius ));

        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a network, a toast is shown and the dialog stays open. The click is
                // reported through openisclick in both cases.
                if(StringUtils.isNetworkConnected((Activity) context)){
                    dismiss();
                    new AppDownloader(context).start();
                }else {
                    StringUtils.toastActivity(context,"请检查网络连接");
                }
                StringUtils.openisclick(context,"1", XYSdkPresenter.userInfo.id,"CodeAppDown","1");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime through ResourceUtils, not
        // through R constants.
        int layoutId = ResourceUtils.getResId(getContext(), "layout", "dialog_general_purpose");
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        dialogView = layoutInflater.inflate(layoutId, null);
        setContentView(dialogView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置对话框的宽高
        int width = DensityUtils.dp2px(context, 250);
        int height = DensityUtils.dp2px(context, 141);
        getWindow().setLayout(width, height);

        // Touching outside the dialog does not dismiss it, so the user must pick a button.
        setCanceledOnTouchOutside(false);

        cancelButton = (TextView) dialogView.findViewById(ResourceUtils.getResId(dialogView.getContext(), "id", "tv_cancle"));

        confirmButton = (TextView) dialogView.findViewById(ResourceUtils.getResId(dialogView.getContext(), "id", "tv_ok"));

        infoText = (TextView) dialogView.findViewById(ResourceUtils.getResId(dialogView.getContext(), "id", "tv_info"));

        dialogView.findViewById(ResourceUtils.getResId(dialogView.getContext(), "id", "line_one"));
        dialogView.findViewById(ResourceUtils.getResId(dialogView.getContext(), "id", "line_two"));

        applyTheme();
    }

}
