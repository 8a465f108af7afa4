/*
 * Opens the user centre with every float switch on and walks its menu: the account cell's dialog
 * (cancelled once, then used for its password item), gifts, service, and each item of the more
 * screen. A proxy around the host's login callback records every callback method the centre calls
 * while still forwarding it. Finally the switch-account row and its dialog finish the centre, send
 * result 7 to the host and open the change-account screen.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYHelpActivity;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPrivatDescriptionActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.ui.XYUserCenterMoreActivity;
import com.xy.common.xysdk.ui.XYVIPServiceTwoActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 2: the user centre — account, real-name badge, the menu from the settings' switches and what each item opens; switch account. */
public class CenterUserCentreTest extends CenterBase {
    /**
     * The switch ids the menus are built from; with this list the test expects four cells in the
     * main grid.
     */
    @BeforeClass
    public static void allSwitches() {
        server.setting("floatSwitchSet", List.of("1", "3", "4", "5", "6", "7", "8", "11", "12"));
    }

    @Test
    public void eachMenuItemOpensItsFeatureAndSwitchAccountLogsOut() {
        GameActivity game = startLoggedIn("centre01");
        // A thread-safe list, because the proxy appends to it while the assertion below reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        XYLoginCallback host = XYLoginCenter.callback;
        // Installed before the centre opens, so every callback caused by menu taps is recorded by
        // method name and then invoked on the original callback with the same arguments.
        XYLoginCenter.callback = (XYLoginCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XYLoginCallback.class},
                (p, m, a) -> {
                    calls.add(m.getName());
                    return m.invoke(host, a);
                });
        XYUserCenterActivity centre = openCentre(game);
        assertEquals("centre01", ((TextView) Host.view(centre, "tv_usercenter_phone")).getText().toString());
        // The real-name badge is filled from a later query, so its text is awaited.
        Host.waitFor(() -> "未实名".equals(((TextView) Host.view(centre, "tv_usercenter_relaname")).getText().toString()));
        assertEquals(4, ((GridView) Host.view(centre, "gird_usercenter")).getAdapter().getCount());

        tap(centre, "gird_usercenter", "账号管理");
        // Cancelling the account dialog has to bring the centre's main layout back to visible
        // before the next tap is made.
        Host.dialog().cancel();
        Host.waitFor(() -> Host.view(centre, "xyyou_usercenter").getVisibility() == View.VISIBLE);
        tap(centre, "gird_usercenter", "账号管理");
        chooseItem("修改密码");
        assertEquals("1", Host.next(XYSetthePasswordActivity.class).getIntent().getStringExtra("isetpass"));
        tap(centre, "gird_usercenter", "游戏礼包");
        Host.next(XYGiftActivity.class);
        tap(centre, "gird_usercenter", "客服");
        Host.next(XYVIPServiceTwoActivity.class);
        tap(centre, "gird_usercenter", "更多功能");
        XYUserCenterMoreActivity more = Host.next(XYUserCenterMoreActivity.class);
        tap(more, "gird_usercenter_more", "游戏助手");
        assertEquals("BallFunction_DownApp_Android", Host.next(XYHelpActivity.class).getIntent().getStringExtra("10001"));
        tap(more, "gird_usercenter_more", "首页");
        tap(more, "gird_usercenter_more", "刷新");
        // The home and refresh items open no screen. They only call indexWeb and then refresh on
        // the host callback, and no other callback has been made since the proxy was installed.
        assertEquals(List.of("indexWeb", "refresh"), calls);
        tap(more, "gird_usercenter_more", "实名认证");
        Host.next(XYRealNameActivity.class);
        tap(more, "gird_usercenter_more", "协议说明");
        Host.next(XYPrivatDescriptionActivity.class);
        tap(more, "gird_usercenter_more", "分享");
        // Share copies the share page's address to the clipboard instead of opening a screen.
        assertEquals(server.baseUrl() + "/page/share.html", clipboard());

        Host.view(centre, "rl_usercenter_switch_bck").performClick();
        // Switching is confirmed by the dialog view with the id xyyou_tv_cancel_dialog. After it,
        // the centre finishes, the host gets result 7 and the change-account screen opens.
        Host.dialog().findViewById(ResourceUtils.getResId(centre, "id", "xyyou_tv_cancel_dialog")).performClick();
        assertTrue(centre.isFinishing());
        Host.awaitResult("result:7");
        Host.next(XYChangeAccountActivity.class);
    }
}
