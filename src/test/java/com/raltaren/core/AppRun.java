package com.raltaren.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.raltaren.core.activity.AcSplash;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.business.BuGlobals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Test support: the stand-in server on a data folder, and the app run from its launcher as a person starts it, on a
 * device with its shared storage mounted and room on its internal storage.
 */
public class AppRun implements AutoCloseable {

    public final File data;
    private final StandInServer server;

    public AppRun(File data) throws Exception {
        this.data = data;
        server = new StandInServer(data, 80, 443, new File("target/standin.p12")).start();
    }

    @Override
    public void close() {
        server.stop();
    }

    /** Writes a file of the data folder (folders made as needed). */
    public File write(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the app from its launcher and returns the covers screen once its start-up work is done. */
    public AcTitleCoversView startToCovers() throws Exception {
        return startToCoversController().get();
    }

    /** As startToCovers, keeping the covers screen's controller (pause, resume, configuration changes). */
    public ActivityController<AcTitleCoversView> startToCoversController() throws Exception {
        Intent next = nextScreen(startSplash(1000000));
        ActivityController<AcTitleCoversView> covers = Robolectric.buildActivity(AcTitleCoversView.class, next).setup();
        settle();
        return covers;
    }

    /** Starts the launcher, on a device with its shared storage mounted and this many 4 KB blocks free inside. */
    public static Activity startSplash(int freeBlocks) {
        BuGlobals.sharedGlobalsManager = null;
        // Robolectric keeps a screen started for a result in the started list too: drop those left from before.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, freeBlocks, freeBlocks);
        return Robolectric.buildActivity(AcSplash.class).setup().get();
    }

    /** Runs the app's background work and main looper until the activity starts another one (at most 15 s). */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        assertNotNull("no next screen", null);
        return null;
    }

    /** Runs the main looper and the app's background tasks until both are quiet (at most 20 s). */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
