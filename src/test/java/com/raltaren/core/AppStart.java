/*
 * Copies the sample data into a new temporary folder and runs the server on that copy through
 * AppRun, then walks the app one screen at a time. For each screen it settles the background work,
 * records the screen, then polls for the activity that screen started and builds that activity
 * from its own intent. The walk ends after six screens, or sooner when a screen starts nothing.
 * Recording lays the window out at a fixed 800 by 1280 pixels whatever the device configuration,
 * and prints the visible texts depth-first.
 */
package com.raltaren.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The README's start command (not part of the test suite): runs the app from its launcher in Robolectric with the
 * stand-in server up on a copy of the sample data in stubs/standin-data, follows the activities the app itself
 * starts, and leaves a PNG screenshot and the visible texts of each screen reached under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory; it is created before the first screen is recorded, and
     * each screen writes two files into it.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        // The server is given the temporary copy, never the sample folder itself.
        Path data = Files.createTempDirectory("standin");
        copy(new File("stubs/standin-data").toPath(), data);
        try (AppRun run = new AppRun(data.toFile())) {
            out.mkdirs();
            // Together with the 1000000 total blocks that AppRun registers, this shows the
            // internal storage as completely free.
            Activity activity = AppRun.startSplash(1000000);
            for (int screen = 1; activity != null && screen <= 6; screen++) {
                AppRun.settle();
                record(screen, activity);
                Intent next = null;
                // Up to 40 settle rounds of up to 20 s each. getNextStartedActivity removes the
                // intent it returns, so each started screen is taken only once.
                for (int i = 0; i < 40 && next == null; i++) {
                    AppRun.settle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                // The activity class is loaded by the name in the intent's component and built
                // with that same intent, so it gets its extras; a class that is not an Activity
                // makes asSubclass throw.
                activity = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
    }

    private void record(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact specs force the 800 by 1280 pixel size; the bitmap has the same size, so the whole
        // window is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the splash as first screen gives 1-AcSplash.png and 1-AcSplash.txt.
        String name = screen + "-" + activity.getClass().getSimpleName();
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts(root, texts);
        }
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) ends the walk for its whole subtree. Buttons
     * are TextViews, so their labels are printed too.
     */
    private static void texts(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Files.walk lists each directory before its contents, so each target folder exists before its
     * files are copied; the root itself maps onto the destination folder.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
