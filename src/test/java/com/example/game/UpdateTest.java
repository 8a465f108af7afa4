/*
 * Makes the test server offer a newer version before the game starts. The init's forced-update
 * intent is built into a real activity, and its dialog's update button is tapped. The test waits
 * for the download to reach 100 percent and for the button to offer install. Tapping it starts a
 * view intent for an APK file that is not empty. The problem link opens the help page under the
 * server's base URL. Destroying the screen must leave no non-daemon Timer thread running.
 * startUpdate and view are static so that UpdateRefusedTest can reuse them.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.DownloadUpTipWebActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job 3: a newer game version found after init is downloaded from the server, its MD5 checked, and offered for install. */
public class UpdateTest extends GameTest {
    @BeforeClass
    public static void newerVersion() {
        server.setUpdate(7);
    }

    /**
     * Kept, so the end of the test can drive this screen through pause, stop and destroy.
     */
    static ActivityController<DownloadUpActivity> update;

    /** The forced-update screen the init opens, its dialog's button tapped with storage permission granted. */
    static Dialog startUpdate() {
        // Storage permission is granted before the game starts, so tapping update goes straight to
        // the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startGame();
        // Robolectric does not launch started activities itself, so the intent the init started is
        // taken and built into the screen.
        update = Robolectric.buildActivity(DownloadUpActivity.class, Host.nextIntent(DownloadUpActivity.class)).setup();
        Dialog dialog = Host.dialog();
        // Lets work already posted on the main looper run, so the dialog is ready before its
        // button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view(dialog, "xy_btn_action_update").performClick();
        return dialog;
    }

    static TextView view(Dialog dialog, String id) {
        // Ids are looked up by name through ResourceUtils, so the views are found by their
        // resource names.
        return dialog.findViewById(ResourceUtils.getResId(dialog.getContext(), "id", id));
    }

    @Test
    public void updateIsDownloadedCheckedAndOfferedForInstall() {
        Dialog dialog = startUpdate();
        Host.waitFor(() -> "点击安装".contentEquals(view(dialog, "xy_btn_action_update").getText()));
        assertEquals("100%", view(dialog, "xy_tv_percent_update").getText().toString());
        // Only one update check was made for the whole start-up and download.
        assertEquals(1, server.requests("/sdkv3/forcedupdate/checkUpdate").size());

        view(dialog, "xy_btn_action_update").performClick();
        Intent install;
        // Started activities are taken in order until the first one with ACTION_VIEW, which is the
        // install request.
        while (!Intent.ACTION_VIEW.equals((install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAction())) {
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        view(dialog, "xy_tv_problem_update").performClick();
        assertEquals(server.baseUrl() + "/page/update_help.html", Host.next(DownloadUpTipWebActivity.class).getIntent().getStringExtra("url"));

        // Closing the screen stops the thread of its rotating tips.
        update.pause().stop().destroy();
        // java.util.Timer names its threads "Timer-" followed by a number, so none left running
        // means the tips timer was cancelled.
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon()));
    }
}
