/*
 * Fetches a Facebook Graph API listing for one feed source and turns it into feed items. doLoad
 * picks one of three URL builders by the loader's feed type and the source's page URL value, reads
 * the whole response, and hands its "data" array to the album or post parser. Post attachments go
 * through parseAttachment and, for albums, the JSONObject overload of parseAlbumItems. The offset
 * field, set through setOffset, is the only state kept between calls, and it only shapes album
 * requests; the next album cursor comes back in the last item's name.
 */
package com.raltaren.core.feeds.loaders;

import android.content.Context;
import android.net.Uri;

import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedLoader;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.util.APGLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.kloon.android.core.util.PreferenceManager;

public class FacebookFeedLoader extends FeedLoader {

    /**
     * Page size sent as limit for album requests only; both post URLs ask for 10 items.
     */
    public static final int FACEBOOK_PAGE_LIMIT = 25;

    /**
     * Album paging cursor; the empty default means the first page.
     */
    private String offset = "";

    public FacebookFeedLoader(EnFeedSource feedSource, Context context) {
        super(FeedType.forValue(feedSource.getFeedType()), context);
        construct(feedSource);
    }

    @Override
    protected void construct(EnFeedSource feedSource) {
        fs = feedSource;
    }

    /**
     * Reads both preferences on every call and joins them with a "|" between them; a preference
     * that is not stored contributes an empty string on its side of the bar.
     */
    private String getAccessToken() {
        PreferenceManager preferenceManager = new PreferenceManager(getContext());
        String accessToken = preferenceManager.getString("FACEBOOK_KEY", "");
        accessToken += "|";
        accessToken += preferenceManager.getString("FACEBOOK_SECRET_KEY", "");
        return accessToken;
    }

    /**
     * The fields parameter restricts each photo to its album and its images list, the two keys
     * parseAlbumItems(JSONArray) reads.
     */
    public String getUrlForAlbum(String albumId) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                .path("v2.0/" + albumId + "/photos").appendQueryParameter("fields", "album,images")
                .appendQueryParameter("limit", String.valueOf(FACEBOOK_PAGE_LIMIT))
                .appendQueryParameter("access_token", getAccessToken());
        // Only a non-empty offset adds the after parameter, so a loader whose offset was never set
        // requests the first page.
        if (!offset.equalsIgnoreCase("")) {
            builder.appendQueryParameter("after", offset);
        }
        Uri url = builder.build();
        return url.toString();
    }

    /**
     * Requests only id, message and created_time, so parsePageItems gets no picture or attachments
     * here and keeps only group posts that have a message.
     */
    public String getUrlForGroupPosts(String groupId) {
        Uri url = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                .path("v2.0/" + groupId + "/feed").appendQueryParameter("fields", "id,message,created_time")
                .appendQueryParameter("limit", "10").appendQueryParameter("access_token", getAccessToken()).build();
        return url.toString();
    }

    /**
     * Adds picture and attachments to the fields, which parsePageItems stores as the cover image
     * and parseAttachment turns into attachments.
     */
    public String getUrlForUserPosts(String userId) {
        Uri url = new Uri.Builder().scheme("https").authority("graph.facebook.com").path("v2.3/" + userId + "/posts")
                .appendQueryParameter("fields", "message,picture,created_time,attachments").appendQueryParameter("limit", "10")
                .appendQueryParameter("access_token", getAccessToken()).build();
        return url.toString();
    }

    @Override
    public List<EnFeedItem> doLoad() {
        List<EnFeedItem> feedItems = new ArrayList<EnFeedItem>();
        String requestUrl = "";
        // Any type other than these three leaves requestUrl empty, so the check below returns an
        // empty list without sending a request.
        switch (getType()) {
            case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
                requestUrl = getUrlForAlbum(fs.getPageurl());
                break;
            case FEED_TYPE_FACEBOOK_PAGE_GROUP_POSTS:
                requestUrl = getUrlForGroupPosts(fs.getPageurl());
                break;
            case FEED_TYPE_FACEBOOK_PAGE_PUBLIC_POSTS:
                requestUrl = getUrlForUserPosts(fs.getPageurl());
                break;
        }

        if (requestUrl == null || requestUrl.isEmpty()) {
            return feedItems;
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL request = new URL(requestUrl);
            connection = (HttpURLConnection) request.openConnection();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();

            String line;
            // readLine drops the line breaks; the JSON is parsed from the joined text.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject json = new JSONObject(sb.toString());

            // A response with no data array throws JSONException, and the method returns the empty
            // list it started with.
            JSONArray jsonArray = json.getJSONArray("data");
            switch (getType()) {
                case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
                    feedItems = this.parseAlbumItems(jsonArray);
                    // If paging is absent, getJSONObject throws. feedItems was already assigned on
                    // the line above, so the parsed photos are still returned, only without a
                    // cursor.
                    JSONObject jsonPaging = json.getJSONObject("paging");
                    if (jsonPaging != null && jsonPaging.has("next") && jsonPaging.has("cursors")) {
                        // the cursor for the next page is carried in the last item's name
                        JSONObject jsonCursor = jsonPaging.getJSONObject("cursors");
                        feedItems.get(feedItems.size() - 1).setName(jsonCursor.getString("after"));
                    }
                    break;
                case FEED_TYPE_FACEBOOK_PAGE_GROUP_POSTS:
                case FEED_TYPE_FACEBOOK_PAGE_PUBLIC_POSTS:
                    feedItems = this.parsePageItems(jsonArray);
                    break;
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            // A failed request or an error status such as an expired token. Only the class is
            // logged: the message holds the request URL with its access token.
            APGLog.e("DRW", "feed not loaded: " + e.getClass().getName());
        } catch (JSONException e) {
            APGLog.d("DRW", e.getMessage());
        } finally {
            // The reader is closed before disconnecting. Both are still null if the failure came
            // before the connection opened.
            try {
                if (reader != null) reader.close();
                if (connection != null) connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return feedItems;
    }

    /**
     * Makes one item per photo that has an images list. The images are sorted by ascending height,
     * so the smallest becomes the thumbnail in text and the largest the full-size URL in imageUrl.
     * For heights 130, 480 and 720, text gets the 130 source and imageUrl gets the 720 one. A
     * photo without album.name or id throws out of the whole method.
     */
    private List<EnFeedItem> parseAlbumItems(JSONArray jsonArray) throws JSONException {
        List<EnFeedItem> feedItems = new ArrayList<EnFeedItem>();
        EnFeedItem fi;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            if (jsonObject.has("images")) {
                JSONArray imgArray = jsonObject.getJSONArray("images");
                String albumName = jsonObject.getJSONObject("album").getString("name");

                ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>(imgArray.length());
                for (int k = 0; k < imgArray.length(); k++) {
                    arrayList.add(imgArray.getJSONObject(k));
                }

                String id = jsonObject.getString("id");
                Collections.sort(arrayList, new ImgHeightComparator());
                String thumbUrl = arrayList.get(0).getString("source");
                String fullsizeUrl = arrayList.get(arrayList.size() - 1).getString("source");

                if (thumbUrl != null && fullsizeUrl != null) { // in case that data is missing or error
                    fi = new EnFeedItem();

                    fi.setId(id);
                    fi.setFeedType(fs.getFeedType());
                    fi.setText(thumbUrl);
                    fi.setImageUrl(fullsizeUrl);
                    fi.setFeedSourceId(fs.getId());
                    fi.setScreenName(albumName);

                    feedItems.add(fi);
                }
            }
        }
        return feedItems;
    }

    /**
     * Keeps a post only if it has a message or a non-empty attachments list. Each post is parsed
     * inside its own try, so a post with no id or created_time, or with a date that does not
     * parse, is dropped and the loop moves on to the next one.
     */
    private List<EnFeedItem> parsePageItems(JSONArray jsonArray) throws JSONException {
        List<EnFeedItem> feedItems = new ArrayList<EnFeedItem>();
        EnFeedItem fi;
        Date d;
        SimpleDateFormat df;
        String gid = fs.getPageurl(); // gid in this case
        JSONArray attachmentsObj;
        ArrayList<EnFeedAttachment> attachments;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                attachmentsObj = null;
                if (jsonObject.has("attachments")) {
                    attachmentsObj = jsonObject.getJSONObject("attachments").getJSONArray("data");
                }


                if (jsonObject.has("message") || (attachmentsObj != null && attachmentsObj.length() != 0)) { // in case message is missing
                    String date_str = jsonObject.getString("created_time");
                    // Attachment-only posts keep an empty message.
                    String message = "";
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    String id = jsonObject.getString("id");

                    String coverImage = "";
                    if (jsonObject.has("picture")) {
                        coverImage = jsonObject.getString("picture");
                    }
                    // Every item gets the square picture of the source id as its image, not a
                    // picture from the post; the post's own picture goes to coverImage.
                    String thumbUrl = "http://graph.facebook.com/" + gid + "/picture?type=square";


                    fi = new EnFeedItem();

                    fi.setId(id);
                    fi.setFeedType(fs.getFeedType());
                    fi.setText(message);
                    fi.setImageUrl(thumbUrl);
                    fi.setFeedSourceId(fs.getId());
                    d = new Date();
                    // The timestamp ends in its zone's offset, e.g. "+0000".
                    df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    d = df.parse(date_str);
                    fi.setDate(d);
                    // Attachments are set only when present, so otherwise the item keeps whatever
                    // EnFeedItem starts with.
                    if (attachmentsObj != null && attachmentsObj.length() != 0) {
                        attachments = parseAttachment(attachmentsObj);
                        fi.setAttachments(attachments);
                    }
                    fi.setCoverImage(coverImage);

                    feedItems.add(fi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        APGLog.d("Facebook Feed parsePageItems feedItems size " + feedItems.size());
        return feedItems;
    }

    /**
     * Reads only the first attachment. "album" expands into its subattachments, "photo" and
     * "video_inline" give one attachment each, "share" gives one only when it has a media image,
     * and any other type gives an empty list. A target object must hold both url and id, or
     * JSONException ends that post.
     */
    private ArrayList<EnFeedAttachment> parseAttachment(JSONArray attachmentsObj) throws JSONException {
        ArrayList<EnFeedAttachment> feedItemAttachments = new ArrayList<EnFeedAttachment>();

        JSONObject jsonObject = attachmentsObj.getJSONObject(0);
        String type = jsonObject.getString("type");
        String targetUrl = "", targetId = "";
        if (jsonObject.has("target")) {
            targetUrl = jsonObject.getJSONObject("target").getString("url");
            targetId = jsonObject.getJSONObject("target").getString("id");
        } else if (jsonObject.has("url")) {
            targetUrl = jsonObject.getString("url");
        }
        String url = "";
        if (jsonObject.has("media")) {
            url = jsonObject.getJSONObject("media").getJSONObject("image").getString("src");
        }
        if (type.equalsIgnoreCase("album")) {
            feedItemAttachments = parseAlbumItems(jsonObject);
        } else if (type.equalsIgnoreCase("photo")) {
            EnFeedAttachment at = new EnFeedAttachment();
            at.setTargetId(targetId);
            at.setTargetUrl(targetUrl);
            at.setType(type);
            at.setUrl(url);
            feedItemAttachments.add(at);
        } else if (type.equalsIgnoreCase("share") && !url.equalsIgnoreCase("")) {
            EnFeedAttachment at = new EnFeedAttachment();
            at.setTargetId(targetId);
            at.setTargetUrl(targetUrl);
            at.setType(type);
            at.setUrl(url);
            feedItemAttachments.add(at);
        } else if (type.equalsIgnoreCase("video_inline")) {
            EnFeedAttachment at = new EnFeedAttachment();
            at.setTargetId(targetId);
            at.setTargetUrl(targetUrl);
            at.setType(type);
            at.setUrl(url);
            feedItemAttachments.add(at);
        }
        return feedItemAttachments;
    }

    /**
     * Every subattachment needs "target" and "media.image". Otherwise the JSONException reaches
     * the per-post catch in parsePageItems, and that post is dropped. An album without
     * subattachments gives no attachments.
     */
    private ArrayList<EnFeedAttachment> parseAlbumItems(JSONObject jsonObject) throws JSONException {
        ArrayList<EnFeedAttachment> feedItemAttachments = new ArrayList<EnFeedAttachment>();
        JSONArray attachmentsArray = new JSONArray();
        EnFeedAttachment at;
        try {
            attachmentsArray = jsonObject.getJSONObject("subattachments").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int k = 0; k < attachmentsArray.length(); k++) {
            JSONObject item = attachmentsArray.getJSONObject(k);
            String type = item.getString("type");
            String targetUrl = item.getJSONObject("target").getString("url");
            String targetId = item.getJSONObject("target").getString("id");
            String url = item.getJSONObject("media").getJSONObject("image").getString("src");
            at = new EnFeedAttachment();
            at.setTargetId(targetId);
            at.setTargetUrl(targetUrl);
            at.setType(type);
            at.setUrl(url);
            feedItemAttachments.add(at);
        }
        return feedItemAttachments;
    }

    /**
     * Stores the cursor that the next getUrlForAlbum call sends as after; the post URLs ignore it.
     */
    @Override
    public void setOffset(String pageAfter) {
        this.offset = pageAfter;

    }

    /**
     * Orders image objects by ascending height for the sort in parseAlbumItems. If obj1 has no
     * height, neither value is read and the pair compares equal. If only obj2 lacks one, it counts
     * as 0.
     */
    private class ImgHeightComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject obj1, JSONObject obj2) {
            int h1, h2;
            h1 = 0;
            h2 = 0;
            try {
                h1 = obj1.getInt("height");
                h2 = obj2.getInt("height");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return h1 - h2;
        }
    }
}
