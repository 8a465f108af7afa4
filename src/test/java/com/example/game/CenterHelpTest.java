/*
 * Covers the assistant page in the user centre. The page loads a fixed address rather than one
 * from the server. The test calls the page's download bridge three times. With no token app
 * installed, the call asks the server's update check for that package and logs a click. Once the
 * app is installed with a launcher entry, the call starts it and logs a different event. It still
 * starts it when no player is logged in.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.xy.common.xysdk.ui.XYHelpActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserCenterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 5: the assistant page — its page loaded; its script's download asks the server for the token app, or opens the installed app. */
public class CenterHelpTest extends CenterBase {
    @BeforeClass
    public static void assistantSwitch() {
        // These float-switch values are set for the whole class, and with them the centre offers
        // the assistant cell.
        server.setting("floatSwitchSet", List.of("5", "3", "4"));
    }

    @Test
    public void assistantPageDownloadsTheTokenAppOrOpensIt() throws Exception {
        GameActivity game = startLoggedIn("help01");
        XYUserCenterActivity centre = openCentre(game);
        tap(centre, "gird_usercenter", "游戏助手");
        XYHelpActivity help = Host.next(XYHelpActivity.class);
        WebView page = Host.view(help, "wb_app_download");
        // The page's address is fixed, not built from the server's base URL.
        assertEquals("https://token.vendor.example/Lpage/index.html", shadowOf(page).getLastLoadedUrl());

        // An inner-class bridge is created on the help screen, and the method the page's script
        // calls is run directly.
        help.new JsBridge(help, page).appDownload();
        // With the app missing, the download asks the update check for the app's package.
        Host.waitFor(() -> server.requests("/sdkv3/forcedupdate/checkUpdate").stream().anyMatch(r -> "com.xy.mobiletoken".equals(r.get("package"))));
        Host.waitFor(() -> server.requests("/sdkv3/log/click").stream().anyMatch(r -> "BallFunction_DownApp_Android".equals(r.get("event"))));

        PackageInfo token = new PackageInfo();
        token.packageName = "com.xy.mobiletoken";
        // Installing the package alone is not enough for a launch, so a launcher activity is also
        // registered for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(token);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.xy.mobiletoken");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.xy.mobiletoken";
        main.activityInfo.name = "com.xy.mobiletoken.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, main);
        help.new JsBridge(help, page).appDownload();
        // With the app installed, the same call opens it instead of downloading.
        assertEquals("com.xy.mobiletoken", shadowOf(help).getNextStartedActivity().getComponent().getPackageName());
        Host.waitFor(() -> server.requests("/sdkv3/log/click").stream().anyMatch(r -> "CodeClick".equals(r.get("event"))));

        // No player logged in, as when the forgot-password screen opens this page: the installed app still opens.
        XYSdkPresenter.userInfo = null;
        // The user info is cleared, so this call runs as if no player is logged in; the app must
        // still open.
        help.new JsBridge(help, page).appDownload();
        assertEquals("com.xy.mobiletoken", shadowOf(help).getNextStartedActivity().getComponent().getPackageName());
    }
}
