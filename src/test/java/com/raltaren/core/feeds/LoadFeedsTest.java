/*
 * Runs LoadFeedsAsycnTask through load(host) against a server that one class-level setup starts on
 * a shared data folder, then checks what the load left in the FeedDataSource singleton, the
 * database and the host's drawer views. Each test gets a fresh host prepared before loading, but
 * the server, the data folder and FeedDataSource outlive a single test. Any test that rewrites a
 * served file must put it back. The offline case relies on an online load first filling the
 * database.
 */
package com.raltaren.core.feeds;

import static com.raltaren.core.feeds.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.raltaren.core.R;
import com.raltaren.core.activity.FeedItemsListFragment;
import com.raltaren.core.business.BuFeed;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;
import vn.kloon.android.core.util.PreferenceManager;

/** LoadFeedsAsycnTask fetches the feed list and every source's items, or reads them back offline. */
@RunWith(RobolectricTestRunner.class)
// The stand-in server runs in this JVM: with Robolectric's Conscrypt provider its TLS handshakes fail.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoadFeedsTest {

    /**
     * Shared by every test: a test that rewrites a file here restores it before returning, as the
     * status test does in its finally block.
     */
    private static File data;
    private static StandInServer server;
    private HostActivity host;

    /**
     * One server for the whole class, started before any setUp, so every load in every test
     * reaches the same data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        data = makeData();
        server = FeedTestSupport.startServer(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A new host per test, prepared before any load, so the drawer and fragment checks see
        // only this test's load.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        prepare(host);
    }

    /**
     * Reads the singleton, so the result reflects whichever load ran last.
     */
    private static List<EnFeedItem> items(int sourceId) {
        return FeedDataSource.getInstance().getFeedItemListForSource(sourceId);
    }

    @Test
    public void onlineLoadFetchesSourcesAndEveryKindOfFeed() {
        // The default time zone is switched only around the load and restored in finally. The
        // group date check compares epoch milliseconds, which do not depend on the zone, so the
        // zone only affects how the load itself reads dates.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            load(host);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(LoadFeedsAsycnTask.STATUS_MANY_SOURCES_RETRIEVED, FeedDataSource.getInstance().getStatusSourceRetrieved());
        List<EnFeedSource> stored = BuFeed.retriveFeedSourcesFromDatabase(host);
        // All seven sources are stored, including the website, which has no items.
        assertEquals(7, stored.size());
        assertEquals("Site", stored.get(0).getTitle());
        // Facebook album: first page of 25, thumbnail as text, largest image, album name, cursor on the last item
        List<EnFeedItem> album = items(ALBUM);
        assertEquals(25, album.size());
        assertEquals("Summer", album.get(0).getScreenName());
        assertTrue(album.get(0).getText().endsWith("p1_130.jpg"));
        assertTrue(album.get(0).getImageUrl().endsWith("p1_720.jpg"));
        // The 25th item (index 24) carries the paging cursor as its name, Base64 of "p25".
        assertEquals(Base64.getEncoder().encodeToString("p25".getBytes()), album.get(24).getName());
        // group posts without a message are skipped
        assertEquals(2, items(GROUP).size());
        assertEquals("Meeting on Monday", items(GROUP).get(0).getText());
        assertEquals(Instant.parse("2015-03-02T10:00:00Z").toEpochMilli(), items(GROUP).get(0).getDate().getTime());
        // user posts: an album attachment expands to its photos, a post with only a photo is kept
        assertEquals(3, items(PAGE).get(0).getAttachments().size());
        assertEquals(1, items(PAGE).get(1).getAttachments().size());
        // Twitter: newest first, links as anchors, media as attachments
        EnFeedItem tweet = items(TWEETS).get(0);
        assertEquals("102", tweet.getId());
        assertTrue(tweet.getText().contains("<a href=\"http://www.example.com/story\">example.com/story</a>"));
        assertFalse(tweet.getText().contains("t.co/m"));
        assertEquals("http://files-s3.vendor-one.example/m900.jpg", tweet.getAttachments().get(0).getUrl());
        // YouTube: the video id as screen name; a channel's search keeps videos only, newest first
        assertEquals("v1", items(PLAYLIST).get(0).getScreenName());
        assertEquals(2, items(CHANNEL).size());
        assertEquals("new", items(CHANNEL).get(0).getScreenName());
        // a website counts while online, with no items
        assertTrue(FeedDataSource.getInstance().getFeedsData().containsKey(SITE));
        // The drawer lists one row per source, seven in all.
        assertEquals(7, ((ListView) host.findViewById(R.id.list_drawer)).getAdapter().getCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.right_handle).getVisibility());
        assertFalse(FeedDataSource.getInstance().isLoading());
    }

    @Test
    public void offlineLoadReadsSourcesAndItemsBackFromTheDatabase() {
        load(host);
        // A null active network makes the second load take the offline path. It can only read back
        // what the first, online load saved.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load(host);

        assertEquals(7, FeedDataSource.getInstance().getFeedSourceList().size());
        assertEquals(25, items(ALBUM).size());
        assertEquals(Base64.getEncoder().encodeToString("p25".getBytes()), items(ALBUM).get(24).getName());
        assertEquals("102", items(TWEETS).get(0).getId());
        // The tweet's account id survives the round trip through the database.
        assertEquals(77, items(TWEETS).get(0).getAccountId());
        assertEquals(2, items(CHANNEL).size());
        // no website offline
        assertFalse(FeedDataSource.getInstance().getFeedsData().containsKey(SITE));
    }

    @Test
    public void statusIsOneForAtMostOneSourceWithItemsAndNoneWithoutSources() throws Exception {
        // The original bytes are kept so the finally block can restore the file the other tests
        // also read from the shared folder.
        File sources = new File(data, "feeds/sources.json");
        byte[] all = java.nio.file.Files.readAllBytes(sources.toPath());
        try {
            // an unknown Twitter account yields nothing, so only the group counts
            write(data, "feeds/sources.json", "[{\"id\":2,\"feed_type\":8,\"title\":\"Group\",\"pageurl\":\"group1\"},"
                    + "{\"id\":9,\"feed_type\":6,\"title\":\"Nobody\",\"pageurl\":\"nobody\"}]");
            load(host);
            assertEquals(LoadFeedsAsycnTask.STATUS_ONE_SOURCE_RETRIEVED, FeedDataSource.getInstance().getStatusSourceRetrieved());
            // the single list goes straight into the drawer
            assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.right_content) instanceof FeedItemsListFragment);
            assertEquals(View.GONE, host.findViewById(R.id.list_drawer).getVisibility());

            // An empty source list gives the no-sources status and hides the drawer handle
            // (INVISIBLE, not GONE).
            write(data, "feeds/sources.json", "[]");
            load(host);
            assertEquals(LoadFeedsAsycnTask.STATUS_NO_SOURCES_RETRIEVED, FeedDataSource.getInstance().getStatusSourceRetrieved());
            assertEquals(View.INVISIBLE, host.findViewById(R.id.right_handle).getVisibility());
        } finally {
            java.nio.file.Files.write(sources.toPath(), all);
        }
    }

    @Test
    public void failedRequestsGiveNoItems() {
        EnFeedSource nobody = new EnFeedSource();
        nobody.setFeedType(FeedType.FEED_TYPE_TWITTER_USERS_LATEST_TWEETS.getValue());
        nobody.setPageurl("nobody");
        // An unknown account gives an empty list rather than null.
        assertTrue(BuFeed.retriveFeed(host, nobody, true).isEmpty());

        EnFeedSource playlist = new EnFeedSource();
        playlist.setFeedType(FeedType.FEED_TYPE_YOUTUBE_PLAYLIST.getValue());
        playlist.setPageurl("PL1");
        // With an empty API key saved, the playlist request also yields an empty list.
        new PreferenceManager(host).saveString("GOOGLE_API_ACCESS_KEY", "");
        assertTrue(BuFeed.retriveFeed(host, playlist, true).isEmpty());

        // A null source is the one case that returns null instead of an empty list.
        assertNull(BuFeed.retriveFeed(host, null, true));
    }
}
