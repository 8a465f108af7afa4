/*
 * Builds a user-center panel whose layout and extra rows depend on StringUtils.vipType: "3", "2",
 * or any other value for the default layout. onCreate picks the layout and looks up views, then
 * updateViews styles them, calls loadMenuItems and finally bindListeners. loadMenuItems turns the
 * settings' floatSwitchSet codes into the static menuItems list, and setupGridView copies up to
 * four cells into the static dataList that backs the grid. onItemClick then dispatches on the
 * "tag" stored in each cell. When vipType is "1", loadUserStatus sends an encrypted status request
 * and shows the real-name state, or hides the grid when the server reports failure. Views that are
 * looked up only for certain vipType values are used only behind the same vipType checks, so those
 * checks must stay paired.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.AssetLoader;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.MenuItem;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.adapter.IconListAdapter;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DialogUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.floatingitem.FloatItemConfig;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYUserCenterActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {

    private TextView accountText;
    private TextView vipLevelText;
    private TextView accountLabel;
    private TextView tokenOldText;
    private TextView switchText;
    private TextView loginTipText;
    private TextView uidText;
    private TextView phoneText;
    private TextView realNameText;
    /**
     * closeIcon is found by the id "iv_usercenter_switch" and finishes the activity when clicked;
     * helpIcon is found by "iv_zi_account" and opens the help service.
     */
    private ImageView closeIcon;
    private ImageView helpIcon;
    /**
     * Looked up only when vipType is "2" or "3"; in the default layout it stays null.
     */
    private RelativeLayout titleLayout;
    private RelativeLayout bgLayout;
    private RelativeLayout realNameLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout uidLayout;
    /**
     * realNameBackLayout and uidBackLayout are looked up only when vipType is "1" and stay null
     * otherwise, so every use of them is gated on that value.
     */
    private RelativeLayout realNameBackLayout;
    private RelativeLayout switchLayout;
    private RelativeLayout switchBackLayout;
    private RelativeLayout uidBackLayout;
    private IconListAdapter adapter;
    private GridView gridView;
    /**
     * Inflated with no parent in onCreate and given layoutParams in setupGridView, but this class
     * never adds it to any container.
     */
    private View itemView;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set INVISIBLE when account management opens from the grid, and made visible again by
     * onResume when the user returns.
     */
    private RelativeLayout contentLayout;

    /**
     * Both lists are static; loadMenuItems clears them, so each opening rebuilds them from the
     * current settings.
     */
    private static List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Holds one entry per recognized code, in floatSwitchSet order; code "9" and unknown codes add
     * nothing.
     */
    private static List<MenuItem> menuItems = new ArrayList<>();


    /**
     * Turns menuItems into grid cells, with at most three real entries plus a "more" cell, then
     * installs the adapter and listeners. It is called only from loadMenuItems after both lists
     * are cleared, so the size check below always finds dataList empty. If menuItems is empty, the
     * grid gets an adapter with no cells.
     */
    private void setupGridView() {
        // The grid data is built only while dataList is empty (loadMenuItems has just cleared it).
        if (dataList.size() == 0) {
            // The i <= 2 bound caps the copied entries at three. For example, five menu items give
            // cells for indexes 0, 1 and 2.
            for (int i = 0; i < menuItems.size() && i <= 2; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("img", menuItems.get(i).imageRes);
                map.put("text", menuItems.get(i).text);
                map.put("tag", menuItems.get(i).tag);
                map.put("icon", menuItems.get(i).iconName);
                dataList.add(map);
            }
            // The "more" cell is added only when at least four items exist. Five items give 3
            // cells plus "more", 4 in total; exactly three items give 3 cells and no "more".
            if (menuItems.size() > 3) {
                Map<String, Object> map = new HashMap<>();
                map.put("img", ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_more"));
                map.put("text", "更多功能");
                // Tag 88 is the value onItemClick maps to XYUserCenterMoreActivity.
                map.put("tag", 88);
                map.put("icon", "xyyou3_usercenter_more.png");
                dataList.add(map);
            }
        }


        LogUtils.debug("dataList.size():" + dataList.size());
        // Only "img" and "text" are bound to the two views in the item layout; "tag" stays in each
        // map so onItemClick can read it back by position.
        String[] from = {"img", "text"};
        int[] to = {ResourceUtils.getResId(this, "id", "iv_usercener_icon"),
                ResourceUtils.getResId(this, "id", "tv_usercener_txt")};
        adapter = new IconListAdapter(this, dataList, ResourceUtils.getResId(this, "layout", "xyyou2_item_usercenter"), from,
                to);
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the move action stops the grid from scrolling,
                // while down and up still reach it, so item clicks keep working.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                }
                return false;
            }

        });
        // With floatSwitchSet at four entries or fewer, the column count equals the cell count, so
        // every cell sits in a single row. Example: 3 items give 3 columns. Otherwise the grid
        // keeps the column count from its layout.
        if (!FloatItemConfig.largeMenu) {
            gridView.setNumColumns(dataList.size());
        }
        // A transparent selector stops the grid from drawing a pressed or selected highlight
        // behind cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Sizes itemView at 70 by 100 dp, vertically centered. The values are converted to pixels
        // for the current screen density.
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 70.0F), DensityUtils.dp2px(this, 100.0F));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the menu from the current settings and then the grid. If the settings or
     * floatSwitchSet is null, it returns before clearing anything, and in that case setupGridView
     * never runs for this activity, so the grid gets no adapter.
     */
    private void loadMenuItems() {
        if (XYSdkPresenter.getSettings(this) == null) {
            return;
        }

        if (XYSdkPresenter.getSettings(this).floatSwitchSet == null) {
            return;
        }
        // largeMenu uses the raw code count, including "9" and unknown codes. Example:
        // ["1","3","4","5","9"] has size 5, so largeMenu is true even though only four items are
        // created.
        if (XYSdkPresenter.getSettings(this).floatSwitchSet.size() > 4) {
            FloatItemConfig.largeMenu = true;
        } else {
            FloatItemConfig.largeMenu = false;
        }
        // Both static lists are cleared before the loop so that setupGridView's empty check
        // rebuilds dataList from the new menuItems.
        menuItems.clear();
        dataList.clear();
        // Each code creates a fresh MenuItem, but only matching cases add it. An unrecognized code
        // leaves the item unused and the loop moves on.
        for (int i = 0; i < XYSdkPresenter.getSettings(this).floatSwitchSet.size(); i++) {
            MenuItem menuItem = new MenuItem();
            switch (XYSdkPresenter.getSettings(this).floatSwitchSet.get(i)) {
                //账号管理
                case "1":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_account");
                    // Unlike the other entries, the label comes from StringUtils.account instead
                    // of a literal.
                    menuItem.text = StringUtils.account;
                    menuItem.iconName = "xyyou3_usercenter_account.png";
                    menuItem.tag = 1;
                    menuItems.add(menuItem);
                    break;
                //游戏礼包
                case "3":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_gift");
                    menuItem.text = "游戏礼包";
                    menuItem.tag = 3;
                    menuItem.iconName = "xyyou3_usercenter_gift.png";
                    menuItems.add(menuItem);
                    break;
                //客服
                case "4":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_help");
                    menuItem.text = "客服";
                    menuItem.tag = 4;
                    menuItem.iconName = "xyyou3_usercenter_help.png";
                    menuItems.add(menuItem);
                    break;
                //助手
                case "5":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_gamehelp");
                    menuItem.text = "游戏助手";
                    menuItem.tag = 5;
                    menuItem.iconName = "xyyou3_usercenter_gamehelp.png";
                    menuItems.add(menuItem);
                    break;
                //平台
                case "6":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_home");
                    menuItem.text = "首页";
                    menuItem.tag = 6;
                    menuItem.iconName = "xyyou3_usercenter_home.png";
                    menuItems.add(menuItem);
                    break;
                //刷新
                case "7":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_refresh");
                    menuItem.text = "刷新";
                    menuItem.tag = 7;
                    menuItem.iconName = "xyyou3_usercenter_refresh.png";
                    menuItems.add(menuItem);
                    break;
                //实名认证
                case "8":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_realname");
                    menuItem.text = "实名认证";
                    menuItem.tag = 8;
                    menuItem.iconName = "xyyou3_usercenter_realname.png";
                    menuItems.add(menuItem);
                    break;
                //注销
                case "9":
                    // Code "9" only raises the isAccountCancel flag and adds no grid cell. Nothing
                    // in this class sets the flag back to false.
                    StringUtils.isAccountCancel = true;
                    break;
                //协议说明
                case "11":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_xieyi");
                    menuItem.text = "协议说明";
                    menuItem.tag = 11;
                    menuItem.iconName = "xyyou3_usercenter_xieyi.png";
                    menuItems.add(menuItem);
                    break;
                case "12":
                    menuItem.imageRes = ResourceUtils.getResId(this, "drawable", "xyyou3_usercenter_share");
                    menuItem.text = "分享";
                    menuItem.tag = 12;
                    menuItem.iconName = "xyyou3_usercenter_share.png";
                    menuItems.add(menuItem);
                    LogUtils.debug("dataList.size():" + menuItem.text);
                    break;
            }
        }
        // Runs after every code is processed, so the grid sees the complete list.
        setupGridView();
    }

    /**
     * Applies theme styling, visibility by child-account and vipType, and then loads the menu and
     * binds listeners. It is called only from onCreate, after every view lookup it depends on.
     */
    private void updateViews() {
        gridView.setVisibility(View.VISIBLE);
        tokenOldText.setVisibility(View.GONE);

        // vipType "2" and "3" each get their own title image; titleLayout is looked up in onCreate
        // for exactly these two values.
        if (StringUtils.vipType.equals("2")) {
            titleLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou3_rl_vip_back.png"));
        }

        if (StringUtils.vipType.equals("3")) {
            titleLayout.setBackground(AssetLoader.loadAssetDrawable(this, "xyyou3_vip_levels.png"));
        }

        switchLayout.setBackground(ViewStyler.createStrokeBackground(this, switchLayout, 90, 20, 0, "", XYTheme.mainColor, 9, 9, 9, 9));
        // Drawable alpha runs from 0 to 255, so 20 makes the stroke background about 8% opaque (20
        // / 255 ≈ 0.078).
        switchLayout.getBackground().setAlpha(20);


        if (StringUtils.vipType.equals("1")) {
            uidLayout.setBackground(ViewStyler.createStrokeBackground(this, uidLayout, 120, 20, 0, "", XYTheme.mainColor, 9, 9, 9, 9));
            realNameLayout.setBackground(ViewStyler.createStrokeBackground(this, realNameLayout, 60, 20, 0, "", XYTheme.mainColor, 9, 9, 9, 9));
        }
        // The background image is empty only when the theme prefix matches and the screen is
        // portrait. Traced cases: matching theme in landscape gives the png at 450 by 370 with a
        // transparent inner background; matching theme in portrait gives "" through the else
        // branch; a non-matching theme gives the png through the else branch.
        String themeBackground = AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this) ? "" : "xyyou2_bigdialogbackground.png";
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, contentLayout, 450, 370, themeBackground);
            bgLayout.setBackground(ViewStyler.createBackground(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, themeBackground);
            bgLayout.setBackground(ViewStyler.createBackground(this, bgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        // A child account ("1") hides the grid and shows accountLayout; any other value, including
        // empty, does the reverse. A later failed status response can still hide the grid.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) && XYSdkPresenter.userInfo.ischild.equals("1")) {
            gridView.setVisibility(View.GONE);
            // realNameLayout exists in every layout, but its visibility is changed only for
            // vipType "1".
            if (StringUtils.vipType.equals("1")) {
                realNameLayout.setVisibility(View.GONE);
            }
            accountLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (StringUtils.vipType.equals("1")) {
                realNameLayout.setVisibility(View.VISIBLE);
            }
            accountLayout.setVisibility(View.GONE);
        }

        // For vipType "1" this fetches status without a loading dialog. onResume fetches again, so
        // opening the screen sends the request from both onCreate and onResume.
        if (StringUtils.vipType.equals("1")) {
            uidText.setText("UID " + XYSdkPresenter.userInfo.id);
            loadUserStatus(false);
            ViewStyler.setTextStyle(loginTipText, XYTheme.loginTipSize, XYTheme.mainColor);
            ViewStyler.setTextStyle(uidText, XYTheme.buttonSize, XYTheme.buttonColor);
            ViewStyler.setTextStyle(realNameText, XYTheme.buttonSize, XYTheme.buttonColor);
        }
        ViewStyler.setTextStyle(accountLabel, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyler.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyler.setTextStyle(tokenOldText, XYTheme.buttonSize, XYTheme.supportColor);

        helpIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou3_usercenter_help.png"));
        closeIcon.setImageBitmap(AssetLoader.loadAssetBitmap(this, "xyyou2_new_cloes.png"));
        ViewStyler.setTextStyle(phoneText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyler.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.mainColor);
        // The menu is loaded after styling, and listeners are bound last, once every view they
        // reference has been looked up.
        loadMenuItems();
        bindListeners();
    }

    /**
     * Chooses the content layout from vipType and looks up views. It runs the lookups for the
     * vipType-specific rows only where that layout has them, then hands off to updateViews, which
     * expects all lookups to be finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //填充布局
        if (StringUtils.vipType.equals("3")) {
            setContentView(ResourceUtils.getResId(this, "layout", "activity_usercenter_vip"));
        } else if (StringUtils.vipType.equals("2")) {
            setContentView(ResourceUtils.getResId(this, "layout", "activity_usercenter_getvip"));
        } else {
            setContentView(ResourceUtils.getResId(this, "layout", "activity_usercenter"));
        }
        // Lookups without a vipType check are used for every vipType, so every layout variant must
        // provide these ids.
        contentLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_usercenter"));
        bgLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_bg"));
        realNameLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_realname"));
        accountLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_zi_account"));
        switchLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_switch"));
        switchBackLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_switch_bck"));
        gridView = (GridView) findViewById(ResourceUtils.getResId(this, "id", "gird_usercenter"));
        // itemView is inflated here with no parent. The grid's own cells come from the adapter,
        // not from this view.
        itemView = LayoutInflater.from(this).inflate(ResourceUtils.getResId(this, "layout", "xyyou2_item_usercenter"), null);

        tokenOldText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_token_old"));
        helpIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_zi_account"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_usercenter_switch"));
        switchText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_usercenter_switch"));
        phoneText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_usercenter_phone"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_zi_account"));
        accountLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_zi_account_txt"));
        // These rows exist only in the vipType "1" layout. Other layouts leave the fields null,
        // which is why updateViews, bindListeners and loadUserStatus check the same value.
        if (StringUtils.vipType.equals("1")) {
            uidBackLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_uid_bck"));
            uidLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_uid"));
            loginTipText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_usercenter_login"));
            uidText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_usercenter_uid_name"));
            realNameText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_usercenter_relaname"));
            realNameBackLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_usercenter_realname_bck"));
            // Made visible here, before the status request; a failed response hides it again.
            realNameBackLayout.setVisibility(View.VISIBLE);
        }

        if (StringUtils.vipType.equals("3")) {
            vipLevelText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_vip_level"));
            titleLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_title"));
            // The level is shown with a "V" prefix. For example, membershipLevel 5 displays "V5".
            vipLevelText.setText("V" + XYSdkPresenter.userInfo.membershipLevel);
        }

        if (StringUtils.vipType.equals("2")) {
            titleLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_usercenter_title"));
        }
        updateViews();
    }

    /**
     * position indexes the same dataList given to the adapter, so the tag read here matches the
     * tapped cell as long as dataList isn't rebuilt while the grid is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int tag = (Integer) dataList.get(position).get("tag");
        switch (tag) {
            case 88:
                startActivity(new Intent(this, XYUserCenterMoreActivity.class));
                break;
            case 12:
                // Copies the share link and shows a toast. If shareUrl is null or empty, nothing
                // is copied and only an error is logged.
                if (!TextUtils.isEmpty(XYSdkPresenter.getSettings(this).shareUrl)) {
                    StringUtils.copyText(XYSdkPresenter.getSettings(this).shareUrl, this);
                    ToastUtils.showToast(this, "游戏下载链接已复制，快去分享给好友吧~", 3);
                } else {
                    Log.e("xysdk", "shareUrl is null");
                }
                break;
            //账号管理
            case 1:
                // Hides the panel while account management is open; onResume restores it when this
                // activity returns to the foreground.
                contentLayout.setVisibility(View.INVISIBLE);
                XYLoginCenter.instance().accountManagement(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_account", "1");
                break;
            case 2:
                ToastUtils.showToast(this, "该功能已下架", 2);
                break;
            //礼包
            case 3:
                XYLoginCenter.instance().getGift(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_Gift", "1");
                break;
            //客服
            case 4:
                XYLoginCenter.instance().getHelpServiceTwo(this);
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
                break;
            //助手
            case 5:
                XYLoginCenter.instance().getAppHelp(this, "BallFunction_DownApp_Android");
                break;
            //平台
            case 6:
                XYLoginCenter.instance().callback.indexWeb();
                StringUtils.openisclick(this, "0", XYSdkPresenter.userInfo.id, "BallFunction_home", "1");
                break;
            //刷新
            case 7:
                XYLoginCenter.instance().callback.refresh();
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_refresh", "1");
                break;
            //实名认证
            case 8:
                // With isRealName set, the float ball is hidden and the real-name activity opens
                // directly. Otherwise isFromManger is set before getRealName, and both paths are
                // tracked with the same event.
                if (StringUtils.isRealName) {
                    XYLoginCenter.instance().hideFloatball(XYUserCenterActivity.this);
                    openRealName();
                } else {
                    StringUtils.isFromManger = true;
                    XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
                }
                StringUtils.openisclick(this, "1", XYSdkPresenter.userInfo.id, "BallFunction_realname", "1");
                break;
            //协议说明
            case 11:
                startActivity(new Intent(this, XYPrivatDescriptionActivity.class));
                break;
            default:
                Toast.makeText(this, "" + tag, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * For vipType "1" this refreshes the real-name status on every return, shows the panel again
     * if account management hid it, and refreshes the displayed account.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.vipType.equals("1")) {
            loadUserStatus(false);
        }

        if (contentLayout.getVisibility() == View.INVISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (XYSdkPresenter.userInfo.type.equals("1") || StringUtils.isMobileNO(XYSdkPresenter.userInfo.account)) {
            // Keeps the first three and last four characters, for example "12345678901" becomes
            // "123****8901". Both substrings require the account to have at least four characters.
            String phoneNumber = XYSdkPresenter.userInfo.account.substring(0, 3) + "****" + XYSdkPresenter.userInfo.account.substring(XYSdkPresenter.userInfo.account.length() - 4, XYSdkPresenter.userInfo.account.length());
            phoneText.setText(phoneNumber);
        } else {
            phoneText.setText(XYSdkPresenter.userInfo.account);
        }
    }

    /**
     * 查询用户状态
     *
     * @param showLoadingDialog 是否需要显示Loading Diloag
     */
    private void loadUserStatus(final Boolean showLoadingDialog) {
        // With no userInfo, it returns before showing any dialog or sending the request.
        if (XYSdkPresenter.userInfo == null) return;
        if (showLoadingDialog) {
            showLoading();
        }
        // The query carries bd_vid, design_id, token and uid in that order. AESencryption combines
        // it with the endpoint to produce the URL that is requested.
        StringBuilder paramsBuffer = new StringBuilder();
        paramsBuffer.append("bd_vid=" + StringUtils.bdVid);
        paramsBuffer.append("&design_id=" + StringUtils.desginId);
        paramsBuffer.append("&token=" + XYSdkPresenter.userInfo.token);
        paramsBuffer.append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(this, paramsBuffer, "https://sdk.example/sdkv3/profile/getUserStatus");

        // The anonymous TypeToken subclass keeps the full generic type, XYCommonResp of
        // EncryptedResult, so the callback can parse the body into it.
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                try {
                    // Dismisses only when the caller showed the dialog; every call in this class
                    // passes false.
                    if (showLoadingDialog) {
                        XYUserCenterActivity.this.dismissLoading();
                    }
                    XYCommonResp<EncryptedResult> resp = response.body();
                    // On success, result.data is decrypted with result.key, parsed as JSON, and
                    // its real-name and phone fields are copied into StringUtils statics for use
                    // elsewhere.
                    if (response.body().isSuccess()) {
                        realNameBackLayout.setVisibility(View.VISIBLE);
                        tokenOldText.setVisibility(View.GONE);
                        String strUserInfo = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                        Gson gson = new Gson();
                        XY2AccountManagement userInfo = gson.fromJson(strUserInfo, XY2AccountManagement.class);
                        StringUtils.realcard = userInfo.realcard;
                        StringUtils.realname = userInfo.realname;
                        StringUtils.pwdPhone = userInfo.pwdPhone;
                        StringUtils.loginPhone = userInfo.loginMobile;

                        // TextUtils.equals tolerates null, so a missing isbang falls into the
                        // "未实名" branch. isbang is stored in both branches.
                        if (TextUtils.equals(userInfo.isbang, "1")) {
                            StringUtils.isbang = userInfo.isbang;
                            realNameText.setText("已实名");
                        } else {
                            StringUtils.isbang = userInfo.isbang;
                            realNameText.setText("未实名");
                        }
                    } else {
                        // On a failed response, the grid and real-name row are hidden and
                        // tokenOldText, hidden by updateViews, is shown in their place.
                        realNameBackLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        tokenOldText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }


    public void openRealName() {
        startActivity(new Intent(XYUserCenterActivity.this, XYRealNamedActivity.class));
    }

    /**
     * Builds and shows a confirmation dialog for switching accounts, styled with the same theme
     * and landscape rules as the main panel.
     */
    public void showSwitchAccountDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, ResourceUtils.getResId(this, "style", "XYyouTranslucentDialogTheme"))
                .create();
        DialogUtils.setupDialog(dialog);
        // show() runs before setLayout and setContentView, so the custom layout replaces the
        // dialog's own content after it is shown.
        dialog.show();

        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0F), DensityUtils.dp2px(this, 370.0F));
        }

        dialog.setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout bgLayout = (RelativeLayout) dialog.getWindow()
                .findViewById(ResourceUtils.getResId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = (RelativeLayout) dialog.getWindow()
                .findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_content_dialog"));
        // Uses the same background choice as updateViews: an empty image only for a matching theme
        // in portrait, and 450 by 370 dp in the landscape theme case.
        String themeBackground = AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && !DeviceUtils.isLandscape(this) ? ""
                : "xyyou2_bigdialogbackground.png";
        if (AssetLoader.assetPrefix.contains(StringUtils.XYThemeName) && DeviceUtils.isLandscape(this)) {
            ViewStyler.setBackgroundImage(this, bgLayout, 450, 370, themeBackground);
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.systemWidth,
                    XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyler.setBackgroundImage(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, themeBackground);
            contentLayout.setBackground(ViewStyler.createBackground(this, contentLayout, XYTheme.systemWidth,
                    XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        TextView text = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_content_dialog"));
        // The view labelled cancel is found by "xyyou_tv_ok_dialog" and confirm by
        // "xyyou_tv_cancel_dialog"; the texts and listeners set below decide what each one does.
        TextView cancel = (TextView) dialog.getWindow()
                .findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirm = (TextView) dialog.getWindow()
                .findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_cancel_dialog"));

        ViewStyler.setTextStyle(text, XYTheme.loginTipSize, XYTheme.primaryColor);
        cancel.setText("取消");
        confirm.setText("确定");

        ViewStyler.setTextStyle(confirm, XYTheme.buttonSize, XYTheme.buttonColor);
        confirm.setBackground(ViewStyler.createBackground(this, confirm, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        cancel.setBackground(ViewStyler.createStrokeBackground(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyler.setTextStyle(cancel, XYTheme.buttonSize, XYTheme.mainColor);
        text.setText("确定切换其他账号？");

        // Confirm sets loginType to 1, closes the dialog, finishes this activity and then calls
        // logout with this activity.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYUserCenterActivity.this.finish();
                XYLoginCenter.instance().logout(XYUserCenterActivity.this);
            }
        });
        // Cancel only closes the dialog and leaves the session and screen unchanged.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Wires click handlers for the fixed rows. The vipType-gated blocks match the gated lookups in
     * onCreate, because those fields are null in other layouts.
     */
    public void bindListeners() {
        switchBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchAccountDialog();
            }
        });

        if (StringUtils.vipType.equals("1")) {
            uidBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the user's id to the clipboard, passing "UID已复制" along with it.
                    StringUtils.copyText(XYSdkPresenter.userInfo.id, XYUserCenterActivity.this, "UID已复制");
                }
            });

            // Uses the same real-name branching as grid tag 8, but sends no tracking event.
            realNameBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isRealName) {
                        XYLoginCenter.instance().hideFloatball(XYUserCenterActivity.this);
                        openRealName();
                    } else {
                        StringUtils.isFromManger = true;
                        XYLoginCenter.instance().getRealName(XYUserCenterActivity.this);
                    }
                }
            });
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This icon calls getHelpService, while grid tag 4 calls getHelpServiceTwo; both send the
        // "BallFunction_support" event.
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XYLoginCenter.instance().getHelpService(XYUserCenterActivity.this);
                StringUtils.openisclick(XYUserCenterActivity.this, "1", XYSdkPresenter.userInfo.id, "BallFunction_support", "1");
            }
        });


        // For vipType "2", tapping the title opens CardClickTracker and records "clickInviteCard".
        if (StringUtils.vipType.equals("2")) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardClickTracker.getInstance().open(XYUserCenterActivity.this);
                    CardClickTracker.getInstance().trackEvent(XYUserCenterActivity.this, "clickInviteCard");
                }
            });
        }

        // For vipType "3", the same action records "clickPrivilegeCard" instead.
        if (StringUtils.vipType.equals("3")) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardClickTracker.getInstance().open(XYUserCenterActivity.this);
                    CardClickTracker.getInstance().trackEvent(XYUserCenterActivity.this, "clickPrivilegeCard");
                }
            });
        }
    }

}
