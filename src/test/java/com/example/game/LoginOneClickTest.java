/*
 * With a SIM number given by system property, a carrier app id and one-click allowed in the
 * settings, checks the one-click entry, including when the login screen is built before the
 * settings load. First the property is cleared during a tap, so the carrier refuses the token, the
 * login screen reopens and a toast shows. Then, with the number back, the entry and two dialog
 * confirmations log in as that number.
 */
package com.example.game;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 7: with a SIM number and one-click allowed, the "免密登录" entry logs in with that number. The login screen opens
 * with its entry while the settings are not loaded, and a token the carrier refuses goes back to the login screen.
 */
public class LoginOneClickTest extends LoginBase {
    @BeforeClass
    public static void simNumber() {
        // The one-click path reads the SIM number from this property.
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
        GameActivity game = startGame();
        GameApp.PLUGIN.login(game);
        // Only the intent is taken, so the screen can be built by hand below with the settings
        // removed.
        Intent intent = Host.nextIntent(XYLoginThemeActivity.class);
        XY2Settings loaded = XYSdkPresenter.getSettings(game);
        XYSdkPresenter.setSettings(null); // not loaded yet when the screen is created
        // Built from the same intent while the settings are null; they are put back right after,
        // for the login that follows.
        XYLoginThemeActivity login = Robolectric.buildActivity(XYLoginThemeActivity.class, intent).setup().get();
        XYSdkPresenter.setSettings(loaded);
        // The entry must show even though the screen was created without settings.
        assertTrue(Host.view(login, "xy_ll_mianmi_login").isShown());

        System.clearProperty("quicklogin.phone"); // the carrier refuses the token
        click(login, "xy_ll_mianmi_login");
        // Restored right after the tap, so the next attempt gets a token.
        System.setProperty("quicklogin.phone", "13700000007");
        // The refused token ends in a new login screen, which the test goes on with.
        login = Host.next(XYLoginThemeActivity.class);
        toast("未检测到SIM卡");

        click(login, "xy_ll_mianmi_login");
        tapDialog("本机号码一键登录");
        tapDialog("确定");
        // The account that logs in is the one named after the SIM number.
        loggedIn("13700000007");
    }
}
