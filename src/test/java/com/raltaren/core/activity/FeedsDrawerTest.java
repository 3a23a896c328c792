/*
 * Each test starts the app with a list of feed sources and item files for them written under the
 * server's folder, then works the right-hand drawer of the covers screen. Input goes through
 * helpers: tap, back and tapSource each end with frames, which moves the main looper and clock
 * along frame by frame and draws the window, so slides and fades finish before the test checks the
 * drawer. drawerOpen asks the DragLayout whether the right panel shows, and items finds the item
 * list of the source that is shown. The AppRun made by start is closed after each test, and that
 * stops its server.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedsGridViewActivity;
import com.raltaren.core.feeds.PhotoAlbumActivity;
import com.raltaren.core.view.DragLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * The feeds drawer of the home screen from the app's start: the feeds load in
 * the background, the handle opens the drawer, a source's tap opens it, expand and back, back and fling close.
 */
@RunWith(RobolectricTestRunner.class)
// real text measures, so a tap at a link's place on a row lands on the link
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsDrawerTest {

    /**
     * A new folder for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used alone for the single-source test and first in all(). Its pageurl "rp" matches the
     * rp.json item file written by start, and the tests expect that file's one item.
     */
    private static final String TWEETS = "{\"id\":1,\"feed_type\":6,\"title\":\"Tweets\",\"pageurl\":\"rp\"}";

    /**
     * Set by start, which every test calls first, and closed by stopServer.
     */
    private AppRun run;

    @After
    public void stopServer() {
        run.close();
    }

    /** Starts the app with these feed sources, and items for them at the services; returns the home screen. */
    private AcTitleCoversView start(String sources) throws Exception {
        run = new AppRun(tmp.newFolder("standin"));
        run.write("feeds/sources.json", "[" + sources + "]");
        // Indices 5 to 19 mark the 14-character short link after "Read "; the link test expects a
        // tap on it to open the expanded_url.
        run.write("social/twitter/rp.json", "[{\"id\":5,\"created_at\":\"Fri Mar 20 09:05:00 +0000 2015\","
                + "\"text\":\"Read https://t.co/a now\",\"user\":{\"id\":9,\"screen_name\":\"rp\",\"name\":\"RP\"},"
                + "\"entities\":{\"urls\":[{\"url\":\"https://t.co/a\",\"expanded_url\":\"http://www.example.com/story\","
                + "\"display_url\":\"example.com/story\",\"indices\":[5,19]}],\"user_mentions\":[],\"hashtags\":[]}}]");
        // One post, id p1, with a photo attachment; tapping its row is expected to pass p1 as
        // KEY_FEED_ITEM.
        run.write("social/facebook/pg/posts.json", "[{\"id\":\"p1\",\"message\":\"Photos\",\"created_time\":\"2015-03-02T10:00:00+0000\","
                + "\"attachments\":{\"data\":[{\"type\":\"photo\",\"target\":{\"id\":\"s1\",\"url\":\"http://www.example.com/s1\"},"
                + "\"media\":{\"image\":{\"src\":\"http://files-s3.vendor-one.example/s1.jpg\",\"height\":720,\"width\":720}}}]}}]");
        run.write("social/facebook/alb/photos.json", "[{\"id\":\"f1\",\"album\":{\"id\":\"alb\",\"name\":\"Summer\"},\"images\":"
                + "[{\"source\":\"http://files-s3.vendor-one.example/f1.jpg\",\"height\":720,\"width\":960}]}]");
        // A single playlist item for video v1, which its row is expected to open.
        run.write("social/youtube/playlistItems/PL.json", "[{\"kind\":\"youtube#playlistItem\",\"id\":\"i1\",\"snippet\":{"
                + "\"publishedAt\":\"2015-03-01T10:00:00.000Z\",\"title\":\"Inside\",\"channelTitle\":\"TV\","
                + "\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":\"v1\"}}}]");
        return run.startToCovers();
    }

    /** Sources of every kind the drawer opens in its own way. */
    private static String all() {
        // Six sources with ids 1 to 6. The album is id 6, which the album test expects as
        // KEY_FEED_SOURCE.
        return TWEETS + ",{\"id\":2,\"feed_type\":1,\"title\":\"Site\",\"pageurl\":\"http://www.example.com\"},"
                + "{\"id\":3,\"feed_type\":9,\"title\":\"Page\",\"pageurl\":\"pg\"},"
                + "{\"id\":4,\"feed_type\":5,\"title\":\"Playlist\",\"pageurl\":\"PL\"},"
                + "{\"id\":5,\"feed_type\":2,\"title\":\"Video\",\"pageurl\":\"vid1\"},"
                + "{\"id\":6,\"feed_type\":7,\"title\":\"Album\",\"pageurl\":\"alb\"}";
    }

    /**
     * Lets the screen draw its frames for a second, which moves a sliding drawer to its place; tells whether the
     * source list was animated meanwhile.
     */
    private static boolean frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is only a drawing target the size of the window; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        boolean animated = false;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 60 frames of 17 ms each is about a second. A zero next-task time ends the inner loop
        // when nothing is scheduled.
        for (int i = 0; i < 60; i++) {
            long frame = SystemClock.uptimeMillis() + 17;
            while (main.getNextScheduledTaskTime().toMillis() > 0 && main.getNextScheduledTaskTime().toMillis() <= frame) {
                main.runOneTask();
                // Checked after every task, since an animation set and cleared between frames
                // would be missed by a single check at the end.
                animated |= activity.findViewById(R.id.list_drawer).getAnimation() != null;
            }
            // The clock moves on only by what is left of the frame, never by a negative amount
            // when tasks already passed its end.
            main.idleFor(Duration.ofMillis(Math.max(0, frame - SystemClock.uptimeMillis())));
            // View animations advance as the view is drawn, so each frame draws the window.
            decor.draw(canvas);
        }
        return animated;
    }

    private static boolean tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Tells whether the drawer's source list was animated after the click.
        return frames(activity);
    }

    private static void back(Activity activity) {
        // Followed by a second of frames, so the drawer's closing slide has ended before the test
        // checks it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(activity);
    }

    private static boolean drawerOpen(Activity activity) {
        return ((DragLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(activity.findViewById(R.id.right));
    }

    /** Taps the source of that title in the drawer's list. */
    private static void tapSource(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.list_drawer);
        // Child index i is the row at position i only while the list starts at its first row, as
        // it does for these short lists.
        for (int i = 0; i < list.getCount(); i++) {
            if (((EnFeedSource) list.getItemAtPosition(i)).getTitle().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        frames(activity);
    }

    private static ListView items(Activity activity) {
        // The list inside right_content shows the items of the chosen source, apart from the
        // drawer's source list.
        return (ListView) activity.findViewById(R.id.right_content).findViewById(android.R.id.list);
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down time and event time are the same, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** A quick swipe to the right across the view. */
    private static void flingRight(View view) {
        // A 190 px move in 20 ms along the view's vertical middle, far quicker than a drag.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, t, 10, y);
        touch(view, MotionEvent.ACTION_MOVE, t + 10, 100, y);
        touch(view, MotionEvent.ACTION_UP, t + 20, 200, y);
    }

    /** Taps the text where its first link is: the first point the text view maps into a link. */
    private static void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        float y = text.getHeight() / 2f;
        int x = 0;
        // Moves right one pixel at a time along the vertical middle until the character under x
        // lies in a ClickableSpan; if no link is found, x ends at the view's width.
        while (x < text.getWidth() && spanned.getSpans(text.getOffsetForPosition(x, y), text.getOffsetForPosition(x, y), ClickableSpan.class).length == 0) {
            x++;
        }
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a short tap.
        touch(text, MotionEvent.ACTION_DOWN, t, x, y);
        touch(text, MotionEvent.ACTION_UP, t + 50, x, y);
    }

    @Test
    public void feedsLoadAtStartAndTheHandleOpensTheSourcesWithTheHintOnlyTheFirstTime() throws Exception {
        AcTitleCoversView covers = start(all());
        ListView sources = (ListView) covers.findViewById(R.id.list_drawer);
        assertEquals(View.VISIBLE, covers.findViewById(R.id.right_handle).getVisibility());
        // One row for each of the six sources in all().
        assertEquals(6, sources.getCount());
        assertFalse(drawerOpen(covers));

        // the first time the list fades in as a hint
        assertTrue(tap(covers, R.id.right_handle));
        assertTrue(drawerOpen(covers));
        // Tweets is the first source in all(), so it is on the first row.
        assertEquals("Tweets", ((TextView) sources.getChildAt(0).findViewById(R.id.feed_source_title)).getText().toString());
        assertTrue(new PreferenceManager(covers).getBoolean("feedAnimationShowed", false));

        back(covers);
        assertFalse(drawerOpen(covers));
        // False now: the hint is not shown again once feedAnimationShowed is saved.
        assertFalse(tap(covers, R.id.right_handle));
        assertTrue(drawerOpen(covers));
    }

    @Test
    public void aSourceShowsItsItemsExpandsToFullScreenAndGoesBackByHandleFlingAndBack() throws Exception {
        AcTitleCoversView covers = start(all());
        View right = covers.findViewById(R.id.right);
        tap(covers, R.id.right_handle);
        tapSource(covers, "Tweets");
        // The single item from rp.json, with the source list hidden while it shows.
        assertEquals(1, items(covers).getCount());
        assertEquals(View.GONE, covers.findViewById(R.id.list_drawer).getVisibility());

        // With a source shown, the handle expands the panel to the whole window width, starting at
        // 0, with the drawer background colour.
        tap(covers, R.id.right_handle);
        assertEquals(covers.getWindow().getDecorView().getWidth(), right.getWidth());
        assertEquals(0, right.getLeft());
        assertEquals(covers.getResources().getColor(R.color.drawer_background), ((ColorDrawable) right.getBackground()).getColor());

        // A second handle tap shrinks the panel back with a transparent background.
        tap(covers, R.id.right_handle);
        assertTrue(drawerOpen(covers));
        assertEquals(View.VISIBLE, covers.findViewById(R.id.list_drawer).getVisibility());
        assertEquals(0, ((ColorDrawable) right.getBackground()).getColor());
        // 80% of the window width, rounded down and kept at the right edge: a 480 px window gives
        // (int) (480 * 0.8) = 384 px.
        assertEquals((int) (covers.getWindow().getDecorView().getWidth() * 0.8), right.getWidth());
        assertEquals(covers.getWindow().getDecorView().getWidth(), right.getRight());

        tapSource(covers, "Tweets");
        // A right fling on the items goes back to the source list and leaves the drawer open.
        flingRight(items(covers));
        frames(covers);
        assertEquals(View.VISIBLE, covers.findViewById(R.id.list_drawer).getVisibility());
        assertTrue(drawerOpen(covers));
        back(covers);
        assertFalse(drawerOpen(covers));
    }

    @Test
    public void websiteVideoAndAlbumSourcesOpenTheirScreens() throws Exception {
        AcTitleCoversView covers = start(all());
        tap(covers, R.id.right_handle);
        tapSource(covers, "Site");
        // Each tap is checked at once, since getNextStartedActivity removes the intent it returns.
        Intent site = shadowOf(covers).getNextStartedActivity();
        assertEquals(AcWebViewPageURL.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.example.com", site.getStringExtra(AcWebViewPageURL.PAGE_URL));
        tapSource(covers, "Video");
        Intent video = shadowOf(covers).getNextStartedActivity();
        // The Video source's pageurl vid1 becomes the intent's data.
        assertEquals("vnd.youtube:vid1", video.getDataString());
        tapSource(covers, "Album");
        Intent album = shadowOf(covers).getNextStartedActivity();
        assertEquals(FeedsGridViewActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(6, album.getIntExtra("KEY_FEED_SOURCE", 0));
    }

    @Test
    public void rowsOpenTheirLinkPhotosAndVideo() throws Exception {
        AcTitleCoversView covers = start(all());
        tap(covers, R.id.right_handle);
        tapSource(covers, "Tweets");
        // The first row's text holds the tweet, whose link tapLink finds.
        tapLink((TextView) items(covers).getChildAt(0).findViewById(R.id.text));
        Intent link = shadowOf(covers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/story", link.getDataString());
        // The next tapSource relies on the back key leaving the items for the source list.
        back(covers);

        tapSource(covers, "Page");
        // The Page source's single row, at position 0, is the photo post p1.
        items(covers).performItemClick(items(covers).getChildAt(0), 0, 0);
        Intent photos = shadowOf(covers).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("p1", photos.getStringExtra("KEY_FEED_ITEM"));
        back(covers);

        tapSource(covers, "Playlist");
        items(covers).performItemClick(items(covers).getChildAt(0), 0, 0);
        // The playlist row opens its item's video, v1.
        assertEquals("vnd.youtube:v1", shadowOf(covers).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSingleSourceOpensFullScreenAtOnceAndARightFlingClosesIt() throws Exception {
        AcTitleCoversView covers = start(TWEETS);
        // With a single source its items are already loaded before the drawer is opened.
        assertEquals(1, items(covers).getCount());
        tap(covers, R.id.right_handle);
        assertTrue(drawerOpen(covers));
        // The panel opens at full width, starting at 0, with no source list to go back to.
        assertEquals(0, covers.findViewById(R.id.right).getLeft());
        flingRight(items(covers));
        frames(covers);
        // Here a right fling closes the whole drawer.
        assertFalse(drawerOpen(covers));
    }
}
