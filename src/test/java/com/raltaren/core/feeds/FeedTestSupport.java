/*
 * Builds the fixture the feed tests share. makeData writes sources.json with seven sources, one
 * per id constant, plus a JSON file for six of them in a folder named after the source's pageurl.
 * startServer serves that folder on ports 80 and 443 with the key store target/standin.p12.
 * prepare stores the service keys in the preferences and resets FeedDataSource; load runs
 * LoadFeedsAsycnTask to its end on the calling thread; waitFor polls a condition while idling the
 * main looper. HostActivity builds the drawer views in code under the ids the tests look up.
 */
package com.raltaren.core.feeds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raltaren.core.R;
import com.raltaren.core.activity.FeedListFragment;
import com.raltaren.core.adapter.FeedSourcesAdapter;
import com.raltaren.core.feeds.utils.IFeedView;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * Shared by the feed tests: a stand-in data folder with one source of each kind, the stand-in server on it, the
 * service keys in the preferences, a host activity with the drawer views, and waiting for background work.
 */
public final class FeedTestSupport {

    /**
     * Source ids. Each is written as the source's "id" in sources.json and is what the tests look
     * sources up by.
     */
    static final int ALBUM = 1, GROUP = 2, PAGE = 3, TWEETS = 4, PLAYLIST = 5, CHANNEL = 6, SITE = 7;
    /**
     * makeData writes this many album photos, p1 to p30, and the grid test expects this many
     * items.
     */
    static final int ALBUM_PHOTOS = 30;

    private FeedTestSupport() {
    }

    /** The feed list, and the data behind each source, as the real services would hold it. */
    static File makeData() throws IOException {
        // Each call gets a new temporary folder, so one test's rewrites never reach another test's
        // data.
        File dir = Files.createTempDirectory("feeds").toFile();
        // Sources are listed out of id order, each with an order value from 0 to 6. The second
        // argument is written as feed_type.
        write(dir, "feeds/sources.json", "["
                + source(SITE, 1, "Site", "http://www.example.com", 0) + ","
                + source(ALBUM, 7, "Album", "album1", 1) + ","
                + source(GROUP, 8, "Group", "group1", 2) + ","
                + source(PAGE, 9, "Page", "page1", 3) + ","
                + source(TWEETS, 6, "Tweets", "raltaren", 4) + ","
                + source(PLAYLIST, 5, "Playlist", "PL1", 5) + ","
                + source(CHANNEL, 3, "Channel", "UC1", 6) + "]");
        // Each photo has a 960 by 720 image and a 173 by 130 one, and all photos belong to album1,
        // named Summer.
        List<String> photos = new ArrayList<>();
        for (int i = 1; i <= ALBUM_PHOTOS; i++) {
            photos.add("{\"id\":\"p" + i + "\",\"album\":{\"id\":\"album1\",\"name\":\"Summer\"},\"images\":["
                    + "{\"source\":\"http://files-s3.vendor-one.example/p" + i + "_720.jpg\",\"height\":720,\"width\":960},"
                    + "{\"source\":\"http://files-s3.vendor-one.example/p" + i + "_130.jpg\",\"height\":130,\"width\":173}]}");
        }
        write(dir, "social/facebook/album1/photos.json", "[" + String.join(",", photos) + "]");
        // g2 has no message, so the group feed includes a post without text.
        write(dir, "social/facebook/group1/feed.json", "["
                + "{\"id\":\"g1\",\"message\":\"Meeting on Monday\",\"created_time\":\"2015-03-02T10:00:00+0000\"},"
                + "{\"id\":\"g2\",\"created_time\":\"2015-03-01T10:00:00+0000\"},"
                + "{\"id\":\"g3\",\"message\":\"Welcome\",\"created_time\":\"2015-02-28T10:00:00+0000\"}]");
        // a1 carries one album attachment whose three photo subattachments back the photo album
        // test; a2 has a single photo attachment.
        write(dir, "social/facebook/page1/posts.json", "["
                + "{\"id\":\"a1\",\"message\":\"Our trip\",\"picture\":\"http://files-s3.vendor-one.example/a1.jpg\","
                + "\"created_time\":\"2015-03-02T10:00:00+0000\",\"attachments\":{\"data\":[{\"type\":\"album\","
                + "\"target\":{\"id\":\"alb9\",\"url\":\"http://www.example.com/alb9\"},\"subattachments\":{\"data\":["
                + attachment("s1") + "," + attachment("s2") + "," + attachment("s3") + "]}}]}},"
                + "{\"id\":\"a2\",\"created_time\":\"2015-03-01T10:00:00+0000\",\"attachments\":{\"data\":["
                + attachment("s4") + "]}}]");
        // The same two tweets the refresh test later rewrites with a third added.
        write(dir, "social/twitter/raltaren.json", "[" + tweet(101, "Hello readers", false) + ","
                + tweet(102, "New issue out https://t.co/abc https://t.co/m", true) + "]");
        write(dir, "social/youtube/playlistItems/PL1.json", "["
                + video("pi1", "\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":\"v1\"}", "First", "2015-03-01T10:00:00.000Z") + ","
                + video("pi2", "\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":\"v2\"}", "Second", "2015-03-02T10:00:00.000Z") + "]");
        // The channel search puts a channel result between two videos, and the published times are
        // not in order.
        write(dir, "social/youtube/search/UC1.json", "["
                + video("{\"kind\":\"youtube#video\",\"videoId\":\"old\"}", null, "Older", "2015-01-01T10:00:00.000Z") + ","
                + video("{\"kind\":\"youtube#channel\",\"channelId\":\"UC1\"}", null, "The channel", "2014-01-01T10:00:00.000Z") + ","
                + video("{\"kind\":\"youtube#video\",\"videoId\":\"new\"}", null, "Newer", "2015-02-01T10:00:00.000Z") + "]");
        return dir;
    }

    /**
     * pageurl matches the folder or file name used for the source's data below, for example album1
     * for the album's photos.json.
     */
    private static String source(int id, int type, String title, String pageurl, int order) {
        return "{\"id\":" + id + ",\"feed_type\":" + type + ",\"title\":\"" + title + "\",\"pageurl\":\"" + pageurl
                + "\",\"order\":" + order + "}";
    }

    private static String attachment(String id) {
        return "{\"type\":\"photo\",\"target\":{\"id\":\"" + id + "\",\"url\":\"http://www.example.com/" + id + "\"},"
                + "\"media\":{\"image\":{\"src\":\"http://files-s3.vendor-one.example/" + id + ".jpg\",\"height\":720,\"width\":720}}}";
    }

    static String tweet(long id, String text, boolean withMedia) {
        String entities = "{\"urls\":[],\"user_mentions\":[],\"hashtags\":[]}";
        if (withMedia) {
            int u = text.indexOf("https://t.co/abc");
            int m = text.indexOf("https://t.co/m");
            entities = "{\"urls\":[{\"url\":\"https://t.co/abc\",\"expanded_url\":\"http://www.example.com/story\","
                    + "\"display_url\":\"example.com/story\",\"indices\":[" + u + "," + (u + 16) + "]}],"
                    + "\"user_mentions\":[],\"hashtags\":[],\"media\":[{\"id\":900,\"id_str\":\"900\",\"indices\":["
                    + m + "," + (m + 14) + "],\"media_url\":\"http://files-s3.vendor-one.example/m900.jpg\","
                    + "\"media_url_https\":\"https://files-s3.vendor-one.example/m900.jpg\",\"url\":\"https://t.co/m\","
                    + "\"display_url\":\"pic.twitter.com/m\",\"expanded_url\":\"https://twitter.com/raltaren/status/" + id
                    + "/photo/1\",\"type\":\"photo\",\"sizes\":{\"thumb\":{\"w\":150,\"h\":150,\"resize\":\"crop\"},"
                    + "\"small\":{\"w\":340,\"h\":255,\"resize\":\"fit\"},\"medium\":{\"w\":600,\"h\":450,\"resize\":\"fit\"},"
                    + "\"large\":{\"w\":1024,\"h\":768,\"resize\":\"fit\"}}}]}";
        }
        // The created_at seconds are id % 60: 101 gives 41, 102 gives 42 and 103 gives 43. So a
        // higher id here is also a later time.
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"Mon Mar 02 10:00:" + (id % 60)
                + " +0000 2015\",\"text\":\"" + text + "\",\"source\":\"web\",\"truncated\":false,"
                + "\"user\":{\"id\":77,\"id_str\":\"77\",\"name\":\"Raltaren\",\"screen_name\":\"raltaren\","
                + "\"profile_image_url\":\"http://files-s3.vendor-one.example/avatar.png\",\"created_at\":\"Mon Jan 05 10:00:00 +0000 2015\"},"
                + "\"entities\":" + entities + "}";
    }

    private static String video(String id, String resourceId, String title, String publishedAt) {
        // A null resourceId builds a search result whose id is the raw JSON object passed in.
        // Otherwise it builds a playlist item with a quoted id whose snippet gains the resourceId
        // fragment. The thumbnail file is named after the title.
        boolean search = resourceId == null;
        return "{\"kind\":\"" + (search ? "youtube#searchResult" : "youtube#playlistItem") + "\",\"id\":"
                + (search ? id : "\"" + id + "\"") + ",\"snippet\":{\"publishedAt\":\"" + publishedAt + "\",\"title\":\""
                + title + "\",\"channelTitle\":\"Raltaren TV\",\"thumbnails\":{\"high\":{\"url\":"
                + "\"http://files-s3.vendor-one.example/" + title + ".jpg\",\"width\":480,\"height\":360}}"
                + (search ? "" : "," + resourceId) + "}}";
    }

    static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        // mkdirs creates missing folders. Files.write with no options creates or truncates, so
        // rewriting a path replaces the old content, which the refresh test relies on.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static StandInServer startServer(File data) throws Exception {
        // start() is chained so callers get the running server to stop later.
        return new StandInServer(data, 80, 443, new File("target/standin.p12")).start();
    }

    /** The service keys and publisher address the app keeps in its preferences; a fresh feed state. */
    static void prepare(Context context) {
        PreferenceManager pm = new PreferenceManager(context);
        pm.saveString("SERVER_API", "https://api.vendor-one.example");
        pm.saveString("FACEBOOK_KEY", "app");
        pm.saveString("FACEBOOK_SECRET_KEY", "secret");
        pm.saveString("TWITTER_CONSUMER_KEY", "ck");
        pm.saveString("TWITTER_SECRET_KEY", "cs");
        pm.saveString("TWITTER_ACCESS_TOKEN", "at");
        pm.saveString("TWITTER_ACCESS_TOKEN_SECRET", "as");
        pm.saveString("GOOGLE_API_ACCESS_KEY", "gk");
        // Clearing the feeds and the loading flag on the FeedDataSource instance keeps an earlier
        // test's feeds or loading state from carrying over.
        FeedDataSource.getInstance().clearFeeds();
        FeedDataSource.getInstance().setLoading(false);
        // The check stops init from running again once an earlier test has configured ImageLoader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** Runs a LoadFeedsAsycnTask to its end on this thread. */
    static void load(HostActivity host) {
        // Runnable::run as the executor runs the background work on the calling thread, with 0 as
        // its one argument. Idling then delivers whatever the task posted to the main looper.
        new LoadFeedsAsycnTask(host, host).executeOnExecutor(Runnable::run, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background tasks run until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of a 20 ms sleep give the 15 second limit. If the condition never holds, the
        // loop simply ends without failing, leaving the caller's assertions to fail.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted after the condition first held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hosts the feed drawer the way the home screen does: drawer layout, drawer, its content, source list, handle. */
    public static class HostActivity extends FragmentActivity implements FeedListFragment.OnBackKeyListener, IFeedView {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // openSource finds the source list by R.id.list_drawer and the opened fragment inside
            // R.id.right_content.
            DragLayout drawerLayout = new DragLayout(this);
            drawerLayout.setId(R.id.drawer_layout);
            DraggedDrawer drawer = new DraggedDrawer(this);
            drawer.setId(R.id.right);
            LinearLayout content = new LinearLayout(this);
            content.setId(R.id.right_content);
            ListView list = new ListView(this);
            list.setId(R.id.list_drawer);
            list.setAdapter(new FeedSourcesAdapter(this, R.layout.feed_source_list_item));
            list.setOnItemClickListener(new DrawerItemClickListener(this, this));
            content.addView(list, new LinearLayout.LayoutParams(-1, -1));
            drawer.addView(content, new LinearLayout.LayoutParams(-1, -1));
            // -1 is MATCH_PARENT, so the drawer is 600 px wide and full height, and the handle is
            // 40 by 40.
            drawerLayout.addView(drawer, new DragLayout.LayoutParams(600, -1));
            ImageView handle = new ImageView(this);
            handle.setId(R.id.right_handle);
            drawerLayout.addView(handle, new DragLayout.LayoutParams(40, 40));
            setContentView(drawerLayout);
        }

        @Override
        public boolean onBackKeyPressed() {
            // Back pops the fragment back stack at once and reports whether there was an entry to
            // pop.
            return getSupportFragmentManager().popBackStackImmediate();
        }

        @Override
        public View requestViewByID(int id) {
            return findViewById(id);
        }

        @Override
        public boolean viewMode() {
            return false;
        }

        @Override
        public FragmentManager getActivityFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public PreferenceManager getPreferencesManager() {
            return new PreferenceManager(this);
        }
    }
}
