/*
 * Shows a non-cancelable update dialog that downloads a new APK and then installs it. onCreate
 * stores the download URL and MD5 in static StringUtils fields and builds the dialog once through
 * initViews. If the screen is recreated in the install state, it shows that state; otherwise it
 * shows the update prompt. The action button checks the network, asks for write-storage
 * permission, then calls startDownload, whose ApkDownloader listener switches the dialog to
 * progress, finished or failed; each state rebinds the same button's click handler. Meanwhile
 * requestUpdateTips fills updateTips, a Timer rotates three fixed messages, and a connectivity
 * receiver warns when the network drops during a download.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.PermissionCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.xy.common.xysdk.widget.XY_SpringProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {
    Timer tipTimer;
    private RelativeLayout mainLayout, downloadingLayout, showTextLayout;
    private XY_SpringProgressView progressView;
    Context context;
    private TextView percentText, sizeText, statusText, statusTextOne, tryText, titleText, contentText, problemText,
            actionButton;
    public ApkDownloader downloader;
    /**
     * Registered in onResume and unregistered in onPause, so the two calls must stay paired;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    NetworkListeningBroadcastReceiver receiver = new NetworkListeningBroadcastReceiver();
    /**
     * Set true when startDownload begins and false in onComplete; the network receiver reads it to
     * decide whether a lost connection deserves a toast.
     */
    public boolean isDownloading = false;
    /**
     * Shown in contentText one after another by startTipRotation, with tipIndex as the cursor.
     */
    String tipMessages[] = {"马不停蹄更新中，快乐游戏马上来！", "建议wifi环境更新下载游戏~", "更新遇到问题，可以联系客服哦！"};
    AlertDialog updateDialog = null;
    private View dialogView;
    private View backgroundView;
    /**
     * Holds the action button label restored from saved state; it is only compared against the
     * install label in onCreate.
     */
    private String action = "";
    /**
     * Stays null until the tips request succeeds and parses, so every reader checks it for null
     * first.
     */
    UpdateTipsData updateTips = null;
    int tipIndex = 0;
    /**
     * Static, so it is shared by all instances in the process; onComplete measures from the most
     * recent startDownload call.
     */
    private static long downloadStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_download_up"));
        context = this;
        // On recreation the URL comes from the saved bundle; on first launch it comes from the
        // intent.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            StringUtils.downloadUrl = savedInstanceState.getString("downloadUrl");
        } else {
            StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
        }
        // The MD5 is always read from the intent, which the system keeps when the activity is
        // recreated.
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");
        initViews();
        // The install label is saved from the button text in onSaveInstanceState. When the screen
        // is recreated after a finished download, it skips the prompt and builds a new downloader
        // with the same URL and MD5, so the install button has an object to call install() on.
        if ("点击安装".equals(action)) {
            showDownloadFinished();
            downloader = new ApkDownloader(context, StringUtils.downloadUrl, context.getResources().getString
                    (ResourceUtils.getResId(context, "string", "xyyou_download_title")), "", StringUtils.fileMd5);
            // initViews has just created the dialog, so it is non-null here. The custom view is
            // set after show(), so it replaces the alert layout that show() installs.
            if (updateDialog != null) {
                updateDialog.show();
                updateDialog.setContentView(dialogView);
                // The themed landscape layout uses a fixed 450 by 370 dp window; all other cases
                // keep the dialog's default size.
                if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                    updateDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
                }
            }

        } else {
            showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
        }
        // Tips are fetched in both branches, so the tip links and later states can use them.
        requestUpdateTips();
        LogUtils.debug("DownloadUpActivity is onCreate" + StringUtils.downloadUrl);
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug("onPause...");
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("onResume...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 只监听网络状态的改变
        registerReceiver(receiver, filter); // 注册监听函数
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tip timer runs on its own thread and holds this screen's views. It is started once
        // from onCreate, so it is cancelled here, when the screen is finished or recreated.
        tipTimer.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the visible label is how onCreate later tells the install state apart from the
        // prompt state.
        outState.putString("action", actionButton.getText().toString());
        outState.putString("downloadUrl", StringUtils.downloadUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * 描述：显示更新弹窗
     */
    private void showUpdateDialog(final String url, final String md5) {
        LogUtils.debug("dialog is showUpdateDialog");
        // Prevents a second show and a second listener binding if the dialog is already on screen.
        if (!updateDialog.isShowing()) {
            LogUtils.debug("dialog is not showing");
            titleText.setText("游戏更新提示");
            actionButton.setText("立即更新");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline presses stop at a toast, before any permission request or download
                    // starts.
                    if (!StringUtils.isNetworkAvailable(DownloadUpActivity.this.context)) {
                        ToastUtils.showToast(context, "网络异常，请检查网络连接", 2);
                        return;
                    }
                    //判断权限，安装的时候需要写存储权限才可以
                    requestInstallPermission((Activity) context, url, md5);
                }
            });
            updateDialog.show();
            updateDialog.setContentView(dialogView);
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                updateDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
            }

        }
    }

    //下载完成，可以安装的状态
    private void showDownloadFinished() {
        // The finished state hides the progress block and shows the text block. The button now
        // installs through the current downloader, which startDownload or the onCreate restore
        // path must already have set.
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏下载完毕");
        actionButton.setText("点击安装");
        if (updateTips != null && !TextUtils.isEmpty(updateTips.tips)) {
            tryText.setText(updateTips.tips);
        }
        statusText.setText("游戏下载完成");
        statusTextOne.setText("请点击【立即安装】");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloader.install();
            }
        });
    }


    //初始化UI
    private void initViews() {
        // The null guard makes every inflation and lookup below run once per instance. All the
        // state methods reuse these view fields.
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme")).create();
            DialogUtils.setupDialog(updateDialog);
            updateDialog.setCancelable(false);
            updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou2_update_cancel"), null);
            backgroundView = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_view_bg_update"));
            mainLayout = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_rl_downloading_update"));
            showTextLayout = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_rl_showtext_update"));

            percentText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_percent_update"));
            progressView = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_progress_update"));
            titleText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_title_update"));
            contentText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_content_update"));
            problemText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_problem_update"));
            sizeText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_size_update"));
            statusText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_context_update"));
            statusTextOne = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_context_updateone"));
            tryText = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_tv_download_try"));
            actionButton = dialogView.findViewById(ResourceUtils.getResId(context, "id", "xy_btn_action_update"));
            // The first status text depends on the network at dialog creation: on a mobile network
            // it advises Wi-Fi, and on any other network, including none, it announces the new
            // version.
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) context).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                statusText.setText("当前为移动网络，");
                statusTextOne.setText("建议连WIFI后立即更新。");
            } else {
                statusText.setText("游戏发现【新版本】");
                statusTextOne.setText("立即更新，即刻畅玩~");
            }
            // With the theme in portrait, the background image name is empty. With the theme in
            // landscape, or with no theme, the big dialog background is used.
            String imageName = "";
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this)) {
                imageName = "";
            } else {
                imageName = "xyyou2_bigdialogbackground.png";
            }
            // For example, the theme in landscape gets the big image at 450x370 and a transparent
            // main layout. The theme in portrait gets an empty image name with the theme sizes and
            // background color. No theme gets the big image with the theme sizes and background
            // color.
            if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
                ViewStyler.setBackgroundImage(this, backgroundView, 450, 370, imageName);
                mainLayout.setBackground(ViewStyler.createBackground(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent,
                        XYTheme.UIRadius));
            } else {
                ViewStyler.setBackgroundImage(context, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, imageName);
                mainLayout.setBackground(ViewStyler.createBackground(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor,
                        XYTheme.UIRadius));
            }
            ViewStyler.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ViewStyler.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ViewStyler.setTextStyle(statusText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyler.setTextStyle(statusTextOne, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyler.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.mainColor);
            ViewStyler.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyler.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ViewStyler.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            ViewStyler.setTextStyle(tryText, XYTheme.buttonSize, XYTheme.secondaryColor);
            actionButton.setBackground(ViewStyler.createBackground(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    XYTheme.mainColor, XYTheme.buttonRadius));

            // The maximum is 100, so the downloader's percentage can go straight into
            // setCurrentCount.
            progressView.setMaxCount(100.0F);
            // Called inside the build guard, so only one timer is created per instance.
            startTipRotation();
            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTipPage();
                }
            });

            tryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTipPage();
                }
            });

        }
    }

    /**
     * Tip type "2" opens the web page at link, and type "3" opens the window page at notice_url.
     * An empty URL for either type shows a toast and opens nothing. Any other type, or no tips
     * yet, opens the customer service screen.
     */
    private void openTipPage() {
        // 跳转提示页面
        if (updateTips != null && updateTips.type.equals("2")) {
            Intent intent = new Intent(context, DownloadUpTipWebActivity.class);
            intent.putExtra("url", updateTips.link);
            if (TextUtils.isEmpty(updateTips.link)) {
                ToastUtils.showToast(context, "跳转页面异常，请联系客服", 2);
                return;
            }
            context.startActivity(intent);
        } else if (updateTips != null && updateTips.type.equals("3")) {
            Intent intent = new Intent(context, DownloadUpTipWindowtActivity.class);
            intent.putExtra("url", updateTips.notice_url);
            if (TextUtils.isEmpty(updateTips.notice_url)) {
                ToastUtils.showToast(context, "跳转页面异常，请联系客服", 2);
                return;
            }
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, XYServiceActivity.class));
        }
    }

    /**
     * 描述：启动文案循环
     */
    private void startTipRotation() {
        // The Handler is created from onCreate, so it is bound to the main looper. That lets the
        // timer thread post messages while the TextView is updated on the UI thread.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The index is used, then advanced and wrapped, so the messages cycle 0, 1, 2, 0
                // and so on.
                contentText.setText(tipMessages[tipIndex++]);
                if (tipIndex >= tipMessages.length) {
                    tipIndex = 0;
                }
                return false;
            }
        });
        tipTimer = new Timer();
        // The first tip appears after 5 ms, then a new one every 4000 ms, until onDestroy cancels
        // the timer.
        tipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }, 5, (long) 1000 * 4);
    }

    //检查权限
    private void requestInstallPermission(final Activity activity, final String url, final String md5) {
        // 4099 is the request code handed to PermissionRequester. A grant starts the download, and
        // a denial is handed back to PermissionRequester.
        PermissionRequester.getInstance().request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4099, new PermissionCallback() {
            @Override
            public void onGranted(String s) {
                startDownload(url, md5);
            }

            @Override
            public void onDenied(int i, String s) {
                LogUtils.debug("XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = onFail");
                PermissionRequester.getInstance().handleDenied(activity);
            }
        });
    }

    /**
     * Each call, including each retry, builds a new ApkDownloader. The listener is attached before
     * start() so that no early callback is missed.
     */
    private void startDownload(final String url, final String md5) {
        isDownloading = true;
        downloadStartTime = System.currentTimeMillis();
        downloadingLayout.setVisibility(View.VISIBLE);
        showTextLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");
        tryText.setVisibility(View.VISIBLE);
        downloader = new ApkDownloader(context, url, context.getResources().getString
                (ResourceUtils.getResId(context, "string", "xyyou_download_title")), "", md5);
        downloader.listener = new UpdateChecker.DownloadListener() {
            @Override
            public void onProgress(int progress, String currentSize, String totalSize) {
                LogUtils.debug("progress = " + progress + "currSize：" + currentSize + "totalSize：" + totalSize);
                if (progressView != null) {
                    progressView.setCurrentCount(progress);
                    percentText.setText(progress + "%");
                }
                // The sizes arrive as strings from the downloader and are shown with an M suffix,
                // for example "12/80M" style text built as current + "M/" + total + "M".
                sizeText.setText(currentSize + "M" + "/" + totalSize + "M");

            }

            @Override
            public void onComplete() {
                isDownloading = false;
                if (progressView != null) {
                    progressView.setCurrentCount(100.0F);
                    percentText.setText("100%");
                }
                long downloadEndTime = System.currentTimeMillis();
                // Integer division gives whole seconds; for example, 95400 ms becomes 95, which is
                // reported as "PackUpdateTime-95".
                long downloadTime = (downloadEndTime - downloadStartTime) / 1000;
                StringUtils.openisclick(context, "1", "", "PackUpdateTime-" + downloadTime, "1");
                showDownloadFinished();
            }

            @Override
            public void onFailed(int failType, int requestSize) {
                // Only fail type 1 passes the downloader's requestSize on, for the storage check
                // on retry. Every other failure uses size 0 and local type 2.
                if (failType == 1) {
                    showDownloadFailed(url, md5, requestSize, 1);
                } else {
                    showDownloadFailed(url, md5, 0, 2);
                }
            }
        };
        downloader.start();
    }

    /**
     * The request URL is run through StringUtils.AESencryption with a fresh StringBuilder. The
     * reply's result carries data and key, which AESdecrypt turns into JSON for UpdateTipsData.
     */
    public void requestUpdateTips() {
        StringBuilder builder = new StringBuilder();
        Soul.loopGet(StringUtils.AESencryption(context, builder, "https://sdk.example" + "/sdkv3" +
                "/forcedupdate/getUpdateTips"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        // An unsuccessful response leaves updateTips as it was, so the fallback
                        // paths stay in use.
                        if (!response.body().isSuccess()) {
                            return;
                        }
                        EncryptedResult encryptedResult = resp.result;
                        String data = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                        //这里开始解析data
                        try {
                            Gson gson = new Gson();
                            // Any exception while parsing or reading the tips is caught and
                            // printed, and problemText keeps its layout text.
                            updateTips = gson.fromJson(data, UpdateTipsData.class);

                            if (!TextUtils.isEmpty(updateTips.tips)) {
                                problemText.setText(updateTips.tips);
                            } else {
                                LogUtils.debug("未获取到提示文案");
                            }
                        } catch (Exception e) {
                            // 解析失败时只打印异常
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The failed state reuses the text block with a "retry" label. Its message depends on
     * failType: 1 means not enough storage, and anything else means a download error.
     */
    private void showDownloadFailed(final String url, final String md5, int requestSize, final int failType) {
        downloadingLayout.setVisibility(View.GONE);
        showTextLayout.setVisibility(View.VISIBLE);
        titleText.setText("游戏更新提示");
        actionButton.setText("重新尝试");
        if (updateTips != null && !TextUtils.isEmpty(updateTips.tips)) {
            tryText.setText(updateTips.tips);
        }

        if (failType == 1) {
            statusText.setText("可用存储空间不足，");
            statusTextOne.setText("请检查存储空间");
        } else {
            statusText.setText("下载失败，请检查");
            statusTextOne.setText("【下载环境】或【联系客服】");
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isNetworkAvailable(DownloadUpActivity.this.context)) {
                    ToastUtils.showToast(context, "网络异常，请检查网络连接", 2);
                    return;
                }
                // The available size is truncated to int and compared with requestSize in whatever
                // unit each source reports.
                int avail = (int) StringUtils.availROMSize();
                // A storage retry needs more than three times the requested size free. For
                // example, requestSize 200 with avail 500 gives 600 >= 500, which is blocked with
                // a toast; avail 700 lets it proceed. Type 2 failures skip this check.
                if (failType == 1 && requestSize * 3 >= avail) {
                    ToastUtils.showToast(context, "可用存储空间不足，请检查存储", 2);
                } else {
                    //判断权限，安装的时候需要写存储权限才可以
                    requestInstallPermission((Activity) context, url, md5);
                }
            }
        });
    }


    /**
     * An inner class, so it reads the activity's isDownloading flag directly.
     */
    public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {

        /**
         * Refreshed on every onReceive before checkNetworkState uses it for the system service and
         * toasts.
         */
        Context context;
        boolean networkStatus = false;

        /**
         * Check network state.
         */
        private void checkNetworkState() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 得到网络连接信息
            // A null active network means the device is disconnected. The user is only told while
            // a download is running.
            if (networkInfo == null) {
                //网络断开
                LogUtils.debug("Network is inavailable");
                if (isDownloading) {
                    ToastUtils.showToast(context, "网络异常，请检查网络连接", 2);
                }
            } else {
                // Mobile and Wi-Fi connections are only logged; they do not change the dialog.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtils.debug("Network is TYPE_MOBILE  isDownLoadStart:" + isDownloading + "||networkStatus:" + networkStatus);
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtils.debug("Network is TYPE_WIFI");
                }
            }
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            LogUtils.debug("onReceive...");
            this.context = context;
            // The filter registers only this action, and the check keeps other intents from
            // triggering the state check.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                checkNetworkState();
            }
        }
    }

}
