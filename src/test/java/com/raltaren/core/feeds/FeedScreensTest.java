/*
 * Drives the feed screens against a StandInServer that serves files from a temporary data folder.
 * The drawer's source list opens a FeedItemsListFragment, pull to refresh reloads it, a row with
 * attachments starts PhotoAlbumActivity, and FeedsGridViewActivity loads an album. setUp writes
 * the data, starts the server, builds HostActivity, stores the keys and runs one full feed load,
 * so each test begins with every source loaded; tearDown stops the server. Tests rewrite a data
 * file to change what the next fetch returns. They wait on AsyncTask.SERIAL_EXECUTOR to know that
 * background work has ended.
 */
package com.raltaren.core.feeds;

import static com.raltaren.core.feeds.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.activity.FeedItemsListFragment;
import com.raltaren.core.business.BuFeed;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** A source's list in the drawer with pull to refresh, the album grid with paging, the photo album. */
@RunWith(RobolectricTestRunner.class)
// The stand-in server runs in this JVM: with Robolectric's Conscrypt provider its TLS handshakes fail.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedScreensTest {

    private File data;
    private StandInServer server;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        data = makeData();
        server = startServer(data);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        prepare(host);
        load(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the source in the drawer's list and returns the list fragment it opens. */
    private FeedItemsListFragment openSource(int sourceId) {
        ListView sources = (ListView) host.findViewById(R.id.list_drawer);
        for (int i = 0; i < sources.getCount(); i++) {
            // Rows are matched on the source id, so the source's position in the drawer does not
            // matter. The id is also passed as the click's row id.
            if (((EnFeedSource) sources.getItemAtPosition(i)).getId() == sourceId) {
                sources.performItemClick(null, i, sourceId);
            }
        }
        // Idling the main looper lets the click's fragment transaction commit before
        // findFragmentById looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (FeedItemsListFragment) host.getSupportFragmentManager().findFragmentById(R.id.right_content);
    }

    @Test
    public void sourceListShowsRowsAndPullToRefreshReloads() throws Exception {
        FeedItemsListFragment list = openSource(TWEETS);
        // The two tweets in the initial data give two rows.
        assertEquals(2, list.getListAdapter().getCount());
        View row = list.getListAdapter().getView(0, null, list.getListView());
        TextView text = (TextView) row.findViewById(R.id.text);
        // Row 0 is tweet 102, the newer one. Its first link is shown as its display_url and the
        // media link is removed from the text.
        assertEquals("New issue out example.com/story", text.getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().startsWith("Twitter · "));

        // Adds tweet 103, so after the refresh the list must grow to three rows with 103 first.
        write(data, "social/twitter/raltaren.json", "[" + tweet(101, "Hello readers", false) + ","
                + tweet(102, "New issue out https://t.co/abc https://t.co/m", true) + "," + tweet(103, "Out now", false) + "]");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getView();
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reflection calls
        // onRefresh directly, as a pull gesture would, after setRefreshing(true) turns on the
        // spinner the fragment must clear.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Polls until the background fetch has updated the adapter, within waitFor's limit.
        waitFor(() -> list.getListAdapter().getCount() == 3);

        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("103", ((EnFeedItem) list.getListAdapter().getItem(0)).getId());
        // The shared FeedDataSource list and the database, read through retriveFeed, must hold the
        // new item as well. So a refresh updates every store, not just the adapter.
        assertEquals("103", FeedDataSource.getInstance().getFeedItemListForSource(TWEETS).get(0).getId());
        assertFalse(swipe.isRefreshing());
        EnFeedSource tweets = BuFeed.getFeedSourceByIdFromDatabase(host, String.valueOf(TWEETS));
        assertEquals(3, BuFeed.retriveFeed(host, tweets, false).size());
    }

    @Test
    public void aRightFlingDuringARefreshLeavesTheList() throws Exception {
        FeedItemsListFragment list = openSource(TWEETS);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getView())).onRefresh();
        CountDownLatch fetched = new CountDownLatch(1);
        // Queuing an empty task on the serial executor and awaiting it guarantees that tasks
        // queued before it, here the refresh fetch, have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(15, TimeUnit.SECONDS));

        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN, MOVE and UP at x 10, 105 and 200, 10 ms apart on a fixed y of 50, make a quick
            // swipe to the right across the list.
            list.getListView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 10 + 95 * i, 50, 0));
        }
        // A null activity shows the fragment has been detached by the swipe.
        assertNull(list.getActivity());
        // the refresh's end comes after the list has left
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void rowWithAttachmentsOpensThePhotoAlbumWherePrevAndNextStopAtTheEnds() {
        FeedItemsListFragment list = openSource(PAGE);
        // Row 0 is post a1, whose album attachment holds the three photos s1, s2 and s3.
        list.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the feed item's id under KEY_FEED_ITEM.
        assertEquals("a1", intent.getStringExtra("KEY_FEED_ITEM"));

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) album.findViewById(R.id.gallery_view_pager_sample_gallery);
        // The three subattachments give three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // prevPhoto on page 0 stays on 0. Three nextPhoto calls from 0 stop at the last page, 2,
        // rather than passing it.
        album.prevPhoto(null);
        assertEquals(0, pager.getCurrentItem());
        album.nextPhoto(null);
        album.nextPhoto(null);
        album.nextPhoto(null);
        assertEquals(2, pager.getCurrentItem());
        // while the feeds reload the source has no list yet: the album closes
        FeedDataSource.getInstance().getFeedsData().clear();
        // Only create() runs here. The activity is already finishing when FeedDataSource has no
        // list for its source.
        assertTrue(Robolectric.buildActivity(PhotoAlbumActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void albumGridShowsThePhotosAndLoadsTheNextPageThroughTheCursor() throws Exception {
        // ALBUM is the source id passed under KEY_FEED_SOURCE.
        Intent intent = new Intent(host, FeedsGridViewActivity.class).putExtra("KEY_FEED_SOURCE", ALBUM);
        FeedsGridViewActivity grid = Robolectric.buildActivity(FeedsGridViewActivity.class, intent).setup().visible().get();
        GridView gv = (GridView) grid.findViewById(R.id.grid_view);
        // The action bar's album name comes from album.name in the photos data.
        assertEquals("Summer", ((TextView) grid.getActionBar().getCustomView().findViewById(R.id.actionbar_albumname)).getText().toString());

        // The count reaching ALBUM_PHOTOS shows every photo in the data has arrived in the grid.
        waitFor(() -> gv.getAdapter().getCount() == ALBUM_PHOTOS);
        // The grid shows the shared list before the task has saved it: wait for the task to end.
        CountDownLatch saved = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(15, TimeUnit.SECONDS));

        assertEquals(ALBUM_PHOTOS, gv.getAdapter().getCount());
        List<EnFeedItem> items = FeedDataSource.getInstance().getFeedItemListForSource(ALBUM);
        // The photos in the data have no name, so each item's name reads as an empty string.
        assertEquals("", items.get(24).getName());
        // Index 25 holding p26 shows the items keep the data's order.
        assertEquals("p26", items.get(25).getId());
        EnFeedSource album = BuFeed.getFeedSourceByIdFromDatabase(host, String.valueOf(ALBUM));
        // The database holds all 30 photos too, which is only true once the task has saved them.
        assertEquals(ALBUM_PHOTOS, BuFeed.retriveFeed(host, album, false).size());
        assertTrue(gv.getAdapter().getItem(ALBUM_PHOTOS - 1) instanceof EnFeedItem);
    }
}
