/*
 * Each test gives AppRun a new folder from the rule and starts the app to the covers screen with
 * one issue on the server and headline mode 1. It then changes the server's files and drives the
 * screen with broadcasts, lifecycle steps or configuration changes, and settles the main looper
 * and background tasks before it checks the views. Closing the AppRun in try-with-resources stops
 * its server after every test, including a failed one.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.view.CoverFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.stream.IntStream;

import vn.kloon.android.core.util.PreferenceManager;

/** The covers screen from the app's start: broadcast refreshes, resume, rotation, analytics. */
@RunWith(RobolectricTestRunner.class)
public class CoversScreenTest {

    /**
     * A new folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joined into JSON arrays by the tests: "[" + ISSUE_1 + "," + ISSUE_2 + "]" lists two issues.
     */
    private static final String ISSUE_1 = "{\"uniqueID\":\"issue-1\",\"title\":\"Spring Issue\",\"issueServerIndex\":1}";
    private static final String ISSUE_2 = "{\"uniqueID\":\"issue-2\",\"title\":\"Summer Issue\",\"issueServerIndex\":2}";

    /** The app started from its launcher, keeping the covers screen's controller. */
    private static ActivityController<AcTitleCoversView> start(AppRun run, int mode, String issues) throws Exception {
        // Both files are written before startToCoversController, so the server already serves them
        // when the launcher runs.
        run.write("subscriber_config.properties", "headline_ui_type=" + mode + "\nhas_lock_screen=false\n");
        run.write("issues.json", issues);
        return run.startToCoversController();
    }

    @Test
    public void broadcastsRefreshCoversAndHeadlines() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            // One issue on the server gives one cover.
            AcTitleCoversView covers = start(run, 1, "[" + ISSUE_1 + "]").get();
            AdapterView<?> coverFlow = covers.findViewById(R.id.cover_flow_view);
            assertEquals(1, coverFlow.getCount());

            // a new issue on the server: the refresh broadcast reloads from it
            run.write("issues.json", "[" + ISSUE_1 + "," + ISSUE_2 + "]");
            // Sent only after issues.json has been rewritten; the settle lets the reload finish,
            // so the count can go from 1 to 2.
            covers.sendBroadcast(new Intent("com.raltaren.core.action.REFRESH_COVERFLOW").addCategory(covers.getPackageName()));
            AppRun.settle();
            assertEquals(2, coverFlow.getCount());

            // headlines on the server: the device's unlock reloads them as the grid
            run.write("headlines.json", "[{\"id\":\"1\",\"title\":\"News\"},{\"id\":\"2\",\"title\":\"Sport\"}]");
            // ACTION_USER_PRESENT is the system broadcast sent when the device is unlocked.
            covers.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            AppRun.settle();
            assertEquals(android.view.View.GONE, coverFlow.getVisibility());
            // The grid's first child is a row, and both headlines sit in it.
            assertEquals(2, ((ViewGroup) ((ViewGroup) covers.findViewById(R.id.lin_headlines_grid)).getChildAt(0)).getChildCount());

            // a new headline mode: the mode broadcast shows them as stripes
            new PreferenceManager(covers).saveInt("HIERARCHY_UI_MODE", 3);
            // HIERARCHY_UI_MODE is saved as 3 before the broadcast is sent; afterwards the list is
            // shown and the grid has no rows.
            covers.sendBroadcast(new Intent("com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION")
                    .addCategory(covers.getPackageName()));
            AppRun.settle();
            assertEquals(android.view.View.VISIBLE, covers.findViewById(R.id.headline_list_view).getVisibility());
            assertEquals(0, ((ViewGroup) covers.findViewById(R.id.lin_headlines_grid)).getChildCount());
        }
    }

    @Test
    public void resumeReloadsAfterTheBackgroundAndChecksTheStorage() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            ActivityController<AcTitleCoversView> controller = start(run, 1, "[" + ISSUE_1 + "]");
            AcTitleCoversView covers = controller.get();
            AdapterView<?> coverFlow = covers.findViewById(R.id.cover_flow_view);

            // back from another screen of the app: no recheck, and no refresh broadcast taken while hidden
            run.write("issues.json", "[" + ISSUE_1 + "," + ISSUE_2 + "]");
            // Pause then stop hides the screen before the refresh broadcast is sent.
            controller.pause().stop();
            covers.sendBroadcast(new Intent("com.raltaren.core.action.REFRESH_COVERFLOW").addCategory(covers.getPackageName()));
            controller.restart().resume();
            AppRun.settle();
            // Still 1 although the server lists two issues: the broadcast sent while hidden did
            // nothing, and the resume did not reload.
            assertEquals(1, coverFlow.getCount());

            // back from the background: the issues are rechecked, once
            controller.pause().stop();
            // TRIM_MEMORY_UI_HIDDEN is the system's signal that the app's whole UI went out of
            // view.
            covers.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            controller.restart().resume();
            AppRun.settle();
            assertEquals(2, coverFlow.getCount());
            // The read defaults to true, so a missing key also fails the check.
            assertFalse(new PreferenceManager(covers).getBoolean("APP_BACKGROUND", true));

            // shared storage gone: the screen says so and closes
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            // A pause and resume with the storage state REMOVED is enough to bring up the storage
            // dialog.
            controller.pause().resume();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(covers.getString(R.string.externalStorageIsNotReadable), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The button's work runs on the main looper, so it is idled before isFinishing is
            // checked.
            ShadowLooper.idleMainLooper();
            assertTrue(covers.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void rotatingTheTabletRelaysOutTheHeadlineGrid() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            // The loop puts a comma before every entry but the first, giving
            // [{"id":"1","title":"H1"}, …, {"id":"6","title":"H6"}].
            StringBuilder headlines = new StringBuilder("[");
            for (int i = 1; i <= 6; i++) {
                headlines.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"H").append(i).append("\"}");
            }
            run.write("headlines.json", headlines.append("]").toString());
            ActivityController<AcTitleCoversView> controller = start(run, 1, "[" + ISSUE_1 + "]");
            ViewGroup grid = controller.get().findViewById(R.id.lin_headlines_grid);
            // Six headlines make three rows on this portrait tablet.
            assertEquals(3, grid.getChildCount());

            // The "+" prefix adds landscape to the current qualifiers and keeps the 800dp by
            // 1280dp size.
            RuntimeEnvironment.setQualifiers("+land");
            // grid was looked up before the change, so the next counts hold only if the screen
            // lays out its existing views again instead of new ones.
            controller.configurationChange();
            AppRun.settle();
            // In landscape the same six headlines make two rows, with three in the first.
            assertEquals(2, grid.getChildCount());
            assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());
            assertTrue(controller.get().findViewById(R.id.btn_headline_back) != null);
        }
    }

    @Test
    public void theBottomBarHoldsLabelAndButtonsBelowTheCoverInBothOrientations() throws Exception {
        // a 10" tablet (ButtonConf~sw720.plist), a 7" tablet (ButtonConf~sw600.plist) and an hdpi phone
        for (String device : new String[] {"w800dp-h1280dp-port-mdpi", "w600dp-h960dp-port-mdpi", "w320dp-h533dp-port-hdpi"}) {
            RuntimeEnvironment.setQualifiers(device);
            // An unnamed folder, because the rule's newFolder with the same name a second time
            // would throw.
            try (AppRun run = new AppRun(tmp.newFolder())) {
                ActivityController<AcTitleCoversView> controller = start(run, 1, "[" + ISSUE_1 + "]");
                assertBottomBarGeometry(controller.get());
                RuntimeEnvironment.setQualifiers("+land");
                controller.configurationChange();
                AppRun.settle();
                assertBottomBarGeometry(controller.get());
            }
        }
    }

    /**
     * The label and the buttons, at their size, inside the bottom bar; on tablets the selected cover's body ends above
     * the bar and the Info button's word is its own text, on phones the bar is no taller than the label needs.
     */
    private static void assertBottomBarGeometry(AcTitleCoversView covers) {
        // Positions come from top(), in window coordinates, so views with different parents can be
        // compared.
        View bar = covers.findViewById(R.id.layer_3_view), label = covers.findViewById(R.id.issue_name_text_view);
        View read = covers.findViewById(R.id.btn_read);
        CoverFlow coverFlow = covers.findViewById(R.id.cover_flow_view);
        assertTrue(read.isShown());
        // 48dp in pixels, within 1 px: 48 at mdpi (density 1) and 72 at hdpi (density 1.5).
        assertEquals(48 * covers.getResources().getDisplayMetrics().density, read.getHeight(), 1);
        int barTop = top(bar), labelTop = top(label);
        // The label starts at or below the bar's top, and the Read button's bottom edge stays
        // inside the bar.
        assertTrue(labelTop >= barTop && top(read) + read.getHeight() <= barTop + bar.getHeight());
        // Tablet: the selected cover's top plus its image height ends at or above the bar. Phone:
        // the label starts less than its own height below the bar's top.
        assertTrue(covers.isTablet() ? top(coverFlow.getSelectedView()) + coverFlow.getImageHeight() <= barTop
                : labelTop - barTop < label.getHeight());
        Button info = covers.findViewById(R.id.btn_info);
        assertEquals(covers.isTablet() ? "Info" : "", info.getText().toString());
        // All of the Info background's pixels are read to count their distinct colours.
        Bitmap infoArt = ((BitmapDrawable) info.getBackground()).getBitmap();
        int[] pixels = new int[infoArt.getWidth() * infoArt.getHeight()];
        infoArt.getPixels(pixels, 0, infoArt.getWidth(), 0, 0, infoArt.getWidth(), infoArt.getHeight());
        // Tablets: one single colour, since the word is the button's text. Phones: more than one
        // colour.
        assertEquals(covers.isTablet(), IntStream.of(pixels).distinct().count() == 1);
    }

    private static int top(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills x and then y, and only y is returned.
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void startSendsTheJourneyEvent() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 1, "[" + ISSUE_1 + "]").get();
            // The first hit sent through the application's APP_TRACKER.
            Map<String, String> hit = ((AppPadPublisher) covers.getApplication())
                    .getTracker(AppPadPublisher.TrackerName.APP_TRACKER).getSentHits().get(0);
            // The "&t", "&ec" and "&ea" keys hold the hit's type, event category and event action.
            assertEquals("event", hit.get("&t"));
            assertEquals("Journey Events", hit.get("&ec"));
            assertEquals("Pressed Start Button", hit.get("&ea"));
        }
    }
}
