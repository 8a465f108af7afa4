/*
 * Lets a test class replace the app's assets/xyconfig.json. If the static string is set, the base
 * context's AssetManager gets an extra asset path. That path is a temporary zip holding only that
 * file, written under the same assets/ prefix an APK uses.
 */
package com.example.game;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The example game packed with another assets/xyconfig.json (channel lock, "onEvent"), as a channel's build of the game
 * would carry it: {@link #xyconfig} (set in a test's @BeforeClass) is laid over the app's assets before the plug-in reads them.
 */
public class PackedApp extends GameApp {
    /**
     * Static and read when the application attaches, so it has to be set before the app is
     * created. Null leaves the assets unchanged.
     */
    public static String xyconfig;

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass attaches first, so the base context's assets are ready before a path is
        // added.
        super.attachBaseContext(base);
        if (xyconfig == null) {
            return;
        }
        try {
            File zip = File.createTempFile("xyconfig", ".zip");
            // The zip only needs to live for the run and is removed when the JVM exits.
            zip.deleteOnExit();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("assets/xyconfig.json"));
                out.write(xyconfig.getBytes(StandardCharsets.UTF_8));
            }
            AssetManager assets = base.getAssets();
            // addAssetPath is not public API, so it is looked up and called by reflection on the
            // runtime AssetManager class.
            assets.getClass().getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        } catch (IOException | ReflectiveOperationException e) {
            // Any failure stops app startup instead of running the tests with the default config.
            throw new IllegalStateException(e);
        }
    }
}
