/*
 * Robolectric tests that start the app through AppRun with a written headline tree and issue list,
 * then drive the covers screen with taps, keys and drags and check what it shows. Each test writes
 * the subscriber config, the headlines and issues JSON and one headline image before starting,
 * with headline_ui_type 3 giving the stripe list and 1 the tile grid, as the views the tests read
 * show. Helpers read titles from the list adapter between its header and footer rows, collect grid
 * tiles row by row, answer the password dialog and synthesize a vertical drag. Each interaction is
 * followed by AppRun.settle or a looper idle so that posted work runs before the assertions.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.view.HeadlineGridItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/** Headlines from the app's start: stripes and grid, levels, passwords, web links, bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class HeadlinesTest {

    /**
     * Each test asks this rule for a new folder and hands it to AppRun as its data root, so files
     * written by one test don't carry over to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Top level: News (image), Secret (password pw), Web (url); News holds Local and Sport (tag sport). */
    private static final String HEADLINES = "[{\"id\":\"1\",\"title\":\"News\"},"
            + "{\"id\":\"2\",\"title\":\"Secret\",\"password\":\"pw\",\"description\":\"Members\"},"
            + "{\"id\":\"3\",\"title\":\"Web\",\"url\":\"example.org/page\"},"
            + "{\"id\":\"4\",\"parentId\":\"1\",\"title\":\"Local\"},"
            + "{\"id\":\"5\",\"parentId\":\"1\",\"title\":\"Sport\",\"tagText\":\"sport\"},"
            + "{\"id\":\"6\",\"parentId\":\"2\",\"title\":\"Hidden\"}]";
    /**
     * Only issue-1 carries the tag sport, so drilling into Sport, whose tagText is sport, leaves
     * exactly one cover in the flow.
     */
    private static final String ISSUES = "[{\"uniqueID\":\"issue-1\",\"title\":\"Spring Issue\",\"issueServerIndex\":1,"
            + "\"tags\":[\"sport\"]},{\"uniqueID\":\"issue-2\",\"title\":\"Summer Issue\",\"issueServerIndex\":2}]";

    /**
     * Everything the covers screen loads at start is written before startToCovers is called; mode
     * becomes the headline_ui_type value, and the lock screen is switched off in the same file.
     */
    private AcTitleCoversView start(AppRun run, int mode, String headlines) throws Exception {
        run.write("subscriber_config.properties", "headline_ui_type=" + mode + "\nhas_lock_screen=false\n");
        run.write("headlines.json", headlines);
        run.write("issues.json", ISSUES);
        // run.write creates the target file with empty content and returns it, and
        // REPLACE_EXISTING lets the copied cover overwrite that file as headline 1's image.
        Files.copy(new File("stubs/standin-data/files/issues/issue-1/cover.jpg").toPath(),
                run.write("files/headlines/1.jpg", "").toPath(), StandardCopyOption.REPLACE_EXISTING);
        return run.startToCovers();
    }

    @Test
    public void stripesShowHeadlinesAndDrillToChildrenThenToIssuesByTag() throws Exception {
        // try-with-resources closes the AppRun when the test ends, whether it passes or fails.
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 3, HEADLINES);
            ListView list = covers.findViewById(R.id.headline_list_view);
            assertEquals(View.VISIBLE, list.getVisibility());
            // Only the entries without a parentId appear at the first level, and they keep their
            // JSON order.
            assertEquals("[News, Secret, Web]", titles(list).toString());
            // the downloaded image (60x80) in the first stripe, the description where there is none
            assertEquals(60, ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.headline_image_view))
                    .getDrawable()).getBitmap().getWidth());
            // Child views are indexed with the spacer header at 0, so child 2 is Secret, the only
            // headline that has a description.
            assertEquals("Members", ((TextView) list.getChildAt(2).findViewById(R.id.headline_description_text_view)).getText());

            // News has children, so the tap replaces the list with Local and Sport and shows the
            // back button.
            tapStripe(list, "News");
            assertEquals("[Local, Sport]", titles(list).toString());
            assertEquals(View.VISIBLE, covers.findViewById(R.id.btn_headline_back).getVisibility());

            // Sport has no children, so the tap switches to the cover flow filtered by its
            // tagText, and only issue-1 matches it.
            tapStripe(list, "Sport");
            AdapterView<?> coverFlow = covers.findViewById(R.id.cover_flow_view);
            assertEquals(View.VISIBLE, coverFlow.getVisibility());
            assertEquals(1, coverFlow.getCount());
            // The path taken is stored in preferences as headline ids joined by semicolons: News
            // (1), then Sport (5).
            assertEquals("1;5", new PreferenceManager(covers).getString("headline_flow", ""));
        }
    }

    @Test
    public void backGoesUpOneLevelAndClosesAtTheTop() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 3, HEADLINES);
            ListView list = covers.findViewById(R.id.headline_list_view);
            tapStripe(list, "News");
            tapStripe(list, "Sport");

            // From the cover flow the back key returns to the last headline level instead of
            // leaving the screen.
            covers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppRun.settle();
            assertEquals("[Local, Sport]", titles(list).toString());

            // The on-screen back button goes up one more level and hides itself once the top level
            // is reached.
            covers.findViewById(R.id.btn_headline_back).performClick();
            AppRun.settle();
            assertEquals("[News, Secret, Web]", titles(list).toString());
            assertEquals(View.GONE, covers.findViewById(R.id.btn_headline_back).getVisibility());

            // At the top level there is no path left to go back along, so the back key finishes
            // the activity.
            covers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(covers.isFinishing());
        }
    }

    @Test
    public void gridTilesShowPlainAndEncryptedImagesAndDrillIn() throws Exception {
        // an encryption client keeps its downloaded headline images encrypted (.padcloud)
        new PreferenceManager(RuntimeEnvironment.getApplication()).saveBoolean("DOCUMENT_ENCRYPTION_CLIENT", true);
        // The preference is saved before AppRun starts, so the headline images are encrypted on
        // their first download.
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 1, HEADLINES);
            List<HeadlineGridItem> tiles = tiles(covers);
            // Mode 1 lays out the three top-level headlines as tiles.
            assertEquals(3, tiles.size());
            // Downloaded images are stored under the files dir in publisherdemo/headlines as
            // headline<id>.jpg, with .padcloud appended when encrypted.
            File folder = new File(covers.getFilesDir(), "publisherdemo/headlines");
            assertTrue(new File(folder, "headline1.jpg.padcloud").exists());
            ImageView image = tiles.get(0).findViewById(R.id.headline_image_view);
            // A height of 80, taken from the 60x80 source, shows that the encrypted file was read
            // back into a usable bitmap.
            assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

            // Tile 0 is News; clicking it rebuilds the grid with its two children, so the tiles
            // are collected again instead of reusing the old list.
            tiles.get(0).performClick();
            AppRun.settle();
            assertEquals(2, tiles(covers).size());
            assertEquals("Sport", ((TextView) tiles(covers).get(1).findViewById(R.id.headline_title_text_view)).getText());
        }
    }

    @Test
    public void protectedHeadlineAsksItsPassword() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 3, HEADLINES);
            ListView list = covers.findViewById(R.id.headline_list_view);
            // Secret has a password, so the tap opens the password dialog rather than drilling
            // into the level.
            tapStripe(list, "Secret");

            // An empty entry and a wrong entry each show their own message and leave the top level
            // unchanged.
            password("", R.string.msg_headline_password_empty);
            password("nope", R.string.msg_headline_password_wrong);
            assertEquals("[News, Secret, Web]", titles(list).toString());
            // 0 means no follow-up message is expected; with the right password the level opens
            // and shows its one child, Hidden.
            password("pw", 0);
            AppRun.settle();
            assertEquals("[Hidden]", titles(list).toString());
        }
    }

    @Test
    public void webLinkTileOpensThePageAndBackReturnsToCovers() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 1, HEADLINES);
            // without a connection the link only tells so
            ConnectivityManager connectivity = covers.getSystemService(ConnectivityManager.class);
            // The current network is saved so that it can be restored after the offline check.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // Tile 2 is Web; with no active network, no activity starts and an alert with
            // websiteNoInternet appears instead.
            tiles(covers).get(2).performClick();
            assertEquals(null, shadowOf(covers).getNextStartedActivity());
            assertEquals(covers.getString(R.string.websiteNoInternet),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            tiles(covers).get(2).performClick();
            Intent page = shadowOf(covers).getNextStartedActivity();
            assertEquals(AcWebViewPageURL.class.getName(), page.getComponent().getClassName());
            assertEquals("http://example.org/page", page.getStringExtra("pageURL"));

            // Robolectric records started activities without running them, so the web screen is
            // built by hand from the captured intent.
            AcWebViewPageURL web = Robolectric.buildActivity(AcWebViewPageURL.class, page).setup().get();
            web.findViewById(R.id.btn_back_landingpage).performClick();
            Intent back = AppRun.nextScreen(web);
            assertEquals(AcTitleCoversView.class.getName(), back.getComponent().getClassName());
            // Both flags together clear the task and start a new one, so the covers screen is
            // started afresh rather than resumed.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
            assertTrue(web.isFinishing());

            web = Robolectric.buildActivity(AcWebViewPageURL.class, page).setup().get();
            // A second web screen checks the back key path, this time with a full down and up
            // press.
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(AcTitleCoversView.class.getName(), AppRun.nextScreen(web).getComponent().getClassName());
        }
    }

    @Test
    public void swipeOverStripesHidesAndShowsTheBottomBar() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, 3, HEADLINES);
            // headline_layer_view is the view these checks treat as the bottom bar.
            View bar = covers.findViewById(R.id.headline_layer_view);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // Dragging up over the list, from 80% to 10% of its height, hides the bar; the reverse
            // drag shows it again.
            swipe(covers, 0.8f, 0.1f);
            assertEquals(View.GONE, bar.getVisibility());
            swipe(covers, 0.1f, 0.8f);
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
    }

    /**
     * Adapter positions 0 and count-1 are the spacer rows; with three headlines the count is 5, so
     * positions 1 to 3 are read.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) { // between the spacer header and footer
            titles.add(((EnHeadline) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void tapStripe(ListView list, String title) throws InterruptedException {
        // titles() leaves out the header, so adding 1 turns a title index into an adapter
        // position; an unknown title gives -1+1 = 0, which is the header.
        int i = titles(list).indexOf(title) + 1;
        // getChildAt(i) matches adapter position i only while the list hasn't scrolled, which
        // holds for these short lists.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        AppRun.settle();
    }

    /**
     * The grid is a group of row groups, each holding HeadlineGridItem tiles; they are flattened
     * in row order, so index 0 is the first tile of the first row.
     */
    private static List<HeadlineGridItem> tiles(AcTitleCoversView covers) {
        List<HeadlineGridItem> tiles = new ArrayList<>();
        ViewGroup grid = covers.findViewById(R.id.lin_headlines_grid);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                tiles.add((HeadlineGridItem) row.getChildAt(c));
            }
        }
        return tiles;
    }

    /** Enters the password in its dialog; a message that follows must be the given one, and its OK is tapped. */
    private static void password(String password, int message) {
        // The password dialog is taken to be the latest alert and is identified by its title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_Headline_password),
                shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        // The positive button submits the entry, and idling the main looper runs what the click
        // posted, such as the next message dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After an empty or wrong entry, the message dialog is now the latest alert, and its OK
        // button is tapped to close it.
        if (message != 0) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** A finger drag over the stripes, from and to a fraction of their height (x in the middle). */
    private static void swipe(AcTitleCoversView covers, float from, float to) {
        View list = covers.findViewById(R.id.headline_list_view);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The y values are window positions: for a list at y 100 with height 500, from 0.8 gives
        // 500 and to 0.1 gives 150.
        float fromY = at[1] + list.getHeight() * from;
        float toY = at[1] + list.getHeight() * to;
        long down = SystemClock.uptimeMillis();
        covers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        // Ten moves, 10 ms apart, step evenly from fromY to toY, and the up event follows at 110
        // ms at toY.
        for (int i = 1; i <= 10; i++) {
            covers.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 160,
                    fromY + (toY - fromY) * i / 10f, 0));
        }
        covers.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 160, toY, 0));
        // Two seconds of looper time let the delayed work posted by the gesture run before the
        // caller checks the bar.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }
}
