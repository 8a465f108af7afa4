package com.example.game;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: with a SIM number and one-click allowed, the "免密登录" entry logs in with that number. */
public class LoginOneClickTest extends LoginBase {
    @BeforeClass
    public static void simNumber() {
        System.setProperty("quicklogin.phone", "13700000007");
        server.config("ydappid", "demo-yd");
        server.setting("yd_autologin", "4");
    }

    @AfterClass
    public static void noSim() {
        System.clearProperty("quicklogin.phone");
    }

    @Test
    public void oneClickLogsInWithTheSimNumber() throws Exception {
        XYLoginThemeActivity login = openLogin(startGame());
        click(login, "xy_ll_mianmi_login");
        tapDialog("本机号码一键登录");
        tapDialog("确定");
        loggedIn("13700000007");
    }
}
