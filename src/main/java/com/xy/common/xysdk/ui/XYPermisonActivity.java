/*
 * Asks the player to accept a permission request, with a fixed explanatory message, before moving
 * on to RequestWithExplainActivity. The caller's int "type" extra is read into requestType and
 * forwarded unchanged when the player agrees. Disagreeing clears the presenter's pending
 * permission flags, cancels the request through PermissionChecker, stores a time stamp and reports
 * -1 with "denied" to the requester's callback when one is registered. The back key is consumed,
 * so the dialog cannot be dismissed with it.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.OaidStore;
import com.xy.common.xysdk.util.PermissionChecker;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.ClickableSpanUtils;

public class XYPermisonActivity extends BaseControlActivity {
    private TextView tipText;
    private TextView disagreeButton;
    private TextView agreeButton;
    /**
     * Stays 0 when the intent carries no "type" extra, and that 0 is what gets forwarded.
     */
    private int requestType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                ResourceUtils.getResId(this, "layout", "xyyou_dialog_permission"));
        tipText = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_tv_dialogpermission"));
        disagreeButton = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_tv_permission_disagree"));
        agreeButton = findViewById(
                ResourceUtils.getResId(this, "id", "xyyou_tv_permission_agree"));

        String message="本游戏为玩家提供历史账号查询服务，此功能需获取设备权限和存储权限";
        try {
            requestType=getIntent().getIntExtra("type", 0);
            LogUtils.debug("XYPermisonActivity type:"+requestType);
        }catch (Exception e){
            e.printStackTrace();
        }
        ClickableSpanUtils.setSpanText(this,tipText,message,false,"#333333",23,message.length(),0,true,23,message.length(),null);
        setListeners();
    }

    @Override
    public void setListeners() {
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the cleanup below still runs within this
                // handler.
                finish();
                if (!TextUtils.isEmpty(StringUtils.channelLock) && TextUtils.equals("TT",StringUtils.channelLock)){
                    XYSdkPresenter.isRequestImeiPermission=false;
                    XYSdkPresenter.isRequestWriteStoragePermission=false;
                    PermissionChecker.getInstance().cancelRequest(XYPermisonActivity.this);
                    PreferenceUtils.setPermissionsWriteTime(XYPermisonActivity.this);
                    // The requester may have no callback registered; the check skips the
                    // notification in that case instead of dereferencing null.
                    if (PermissionRequester.getInstance().callback!=null){
                        PermissionRequester.getInstance().callback.onResult(-1,"denied");
                    }
                }else {
                    XYSdkPresenter.isRequestImeiPermission=false;
                    XYSdkPresenter.isRequestWriteStoragePermission=false;
                    PermissionChecker.getInstance().cancelRequest(XYPermisonActivity.this);
                    PreferenceUtils.setPermissionsWriteTime(XYPermisonActivity.this);
                    if (PermissionRequester.getInstance().callback!=null){
                        PermissionRequester.getInstance().callback.onResult(-1,"denied");
                    }
                }
                LogUtils.debug("disagree onClick");
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 1 through OaidStore, then replaces this dialog with the explanation
                // screen, carrying the same type along.
                OaidStore.save(XYPermisonActivity.this,1);
                finish();
                Intent intent=new Intent(XYPermisonActivity.this,RequestWithExplainActivity.class);
                intent.putExtra("type",requestType);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back marks it handled, so the default back behavior never closes the
        // dialog; other keys return false without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
