package com.raltaren.core.feeds.loaders;

import android.content.Context;
import android.net.Uri;

import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedLoader;
import com.raltaren.core.feeds.FeedType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Feed loader for Youtube playlists and channels
 * 
 */
public class YoutubeFeedLoader extends FeedLoader {

	/**
	 * Sent as maxResults. Only one request is made per load and setOffset does nothing, so a load
	 * returns at most this many items.
	 */
	public static final int YOUTUBE_PAGE_LIMIT = 25;
	
	public YoutubeFeedLoader(EnFeedSource fs, Context c) {
		super(FeedType.forValue(fs.getFeedType()), c);
		construct(fs);
	}
	
	@Override
	protected void construct(EnFeedSource fs){
		this.fs = fs;
	}
	
	@Override
	public void setOffset(String offset) {
		//not implemented
	}
	
	/**
	 * Reads the Google API key from the preferences
	 * 
	 * @return Google api access key
	 */
	private String getAccessToken(){
		PreferenceManager pm = new PreferenceManager(getContext());
		return pm.getString("GOOGLE_API_ACCESS_KEY", "");
	}
	
	/**
	 * Construct a url for a Youtube playlist data at given url
	 * 
	 * @param url Youtube playlist id to fetch the youtube upload feed
	 * 
	 * @return Youtube api request url
	 */
	public String getUrlForPlaylist(String url){
		Uri.Builder builder = new Uri.Builder()
			.scheme("https")
			.authority("www.googleapis.com")
			.path("youtube/v3/playlistItems")
			.appendQueryParameter("part", "snippet")
			.appendQueryParameter("maxResults", String.valueOf(YOUTUBE_PAGE_LIMIT))
			.appendQueryParameter("playlistId", url)
			.appendQueryParameter("key", getAccessToken());
		
		Uri apiUri = builder.build();
		return apiUri.toString();
	}
	
	/**
	 * Construct a url for a Youtube ChannelID
	 * 
	 * @param url Youtube channelID data
	 * 
	 * @return Youtube api request url
	 */
	public String getUrlForUser(String url){
		Uri.Builder builder = new Uri.Builder()
			.scheme("https")
			.authority("www.googleapis.com")
			.path("youtube/v3/search")
			.appendQueryParameter("part", "snippet")
			.appendQueryParameter("order", "date")
			.appendQueryParameter("maxResults", String.valueOf(YOUTUBE_PAGE_LIMIT))
			.appendQueryParameter("channelId", url)
			.appendQueryParameter("key", getAccessToken());
		
		Uri apiUri = builder.build();
		return apiUri.toString();
	}
	
	@Override
	public List<EnFeedItem> doLoad() {
		List<EnFeedItem> feedItems = new ArrayList<EnFeedItem>();
		
		// Retrieve original Url 
		String originUrl = "";
		
		// Determine the Youtube request url
		switch (getType()) {
			case FEED_TYPE_YOUTUBE_PLAYLIST: 
				originUrl = getUrlForPlaylist(fs.getPageurl());
				break;
			case FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS:
			case FEED_TYPE_YOUTUBE_CHANNEL:
				originUrl = getUrlForUser(fs.getPageurl());
				break;
		}
		
		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		
		try {
			URL url = new URL(originUrl);
		    urlConnection = (HttpURLConnection) url.openConnection();
		    reader = new BufferedReader(new InputStreamReader(
		    		urlConnection.getInputStream()));
		    
		    // Reads contents returned from youtube API
		    StringBuffer buf = new StringBuffer();
		    String line;
		    while ((line = reader.readLine()) != null) {
		    	buf.append(line);
		    }
		    
		    // Parse youtube result
		    JSONObject json = new JSONObject(buf.toString());
		    JSONArray array = json.getJSONArray("items");
		    
		    // A JSONException anywhere in this loop ends it. Items added before the failing entry
		    // are still returned.
		    for(int i = 0 ; i < array.length(); i++) {
		    	JSONObject object = null;
		    	JSONObject snippet = null;
		    	String videoId = "";
		    	
		    	switch (getType()) {
					case FEED_TYPE_YOUTUBE_PLAYLIST: 
						object = array.getJSONObject(i);
				    	snippet = object.getJSONObject("snippet");
				    	videoId = snippet.getJSONObject("resourceId").getString("videoId");
				    	break;
					case FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS:
					case FEED_TYPE_YOUTUBE_CHANNEL:
						object = array.getJSONObject(i);
				    	snippet = object.getJSONObject("snippet");
				    	JSONObject id = object.getJSONObject("id");
				    	
				    	// Search results can also hold channels and playlists. Only entries of
				    	// kind youtube#video get a videoId, and the rest are skipped below.
				    	if(id.getString("kind").equalsIgnoreCase("youtube#video")){
				    		videoId = id.getString("videoId");
				    	}else {
				    		videoId = "";
				    	}
				    	break;
		    	}
		    	
		    	if(!videoId.equalsIgnoreCase("")) {
					// A search result's id is an object, so its video id stands for the item.
					String feedItemId = object.optJSONObject("id") != null ? videoId : object.getString("id");
					
					// Videos will be titled: {video_title}
					String feedItemTitle = snippet.getString("title");	
					String feedItemAuthor = snippet.getString("channelTitle");
					
					String thumbnail = "";
					// Without thumbnails the image URL stays empty. If thumbnails exists but has
					// no "high" entry, the JSONException ends the whole loop.
					if (snippet.has("thumbnails")){
						// Use the high quality thumbnail
						thumbnail = snippet.getJSONObject("thumbnails").
								getJSONObject("high").getString("url");
					}
					
					// Set the needed attributes
					EnFeedItem fi = new EnFeedItem();
					fi.setId(feedItemId);
					fi.setFeedType(fs.getFeedType());
					fi.setTitle(feedItemTitle);
					fi.setName(feedItemAuthor);
					fi.setImageUrl(thumbnail);
					fi.setFeedSourceId(fs.getId());
					
					// Falls back to the load time when publishedAt is missing or does not match
					// the pattern.
					Date d = new Date();
					try{
						//2012-09-25T22:27:42.000Z -> 2012-09-25T22:27:42.000+0000
						String date_str = snippet.getString("publishedAt").replaceAll("Z$", "+0000");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						d = sdf.parse(date_str);
					}catch(Exception e){
						e.printStackTrace();
					}
					fi.setDate(d);
					// The video id is kept as the screen name. For a playlist item the item id
					// above is the API's item id, not the video id.
					fi.setScreenName(videoId);
					feedItems.add(fi);
		    	}
		    }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		    try {
		    	// The reader is closed before the connection is dropped. Both are null-checked
		    	// because either step may have failed to open.
		    	if(reader!=null) reader.close();
		    	if(urlConnection!=null) urlConnection.disconnect();
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		}
		
		return feedItems;
	}

}
