package com.raltaren.core.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltaren.core.database.services.FeedSqliteService;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedLoader;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.loaders.FacebookFeedLoader;
import com.raltaren.core.feeds.loaders.TwitterFeedLoader;
import com.raltaren.core.feeds.loaders.YoutubeFeedLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Feed sources from the server's feed list and feed items from the social services, both kept in
 * the database for offline use.
 */
public class BuFeed {

	/**
	 * GET of BuGlobals.getFeedsURL(): a JSON list of feed sources in EnFeedSource's
	 * {@literal @}SerializedName form.
	 */
	public static List<EnFeedSource> retriveFeedSourcesFromServer(Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(BuGlobals.getInstance(context).getFeedsURL()).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("feeds list: HTTP " + connection.getResponseCode());
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, new TypeToken<List<EnFeedSource>>() {}.getType());
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public static void deleteOldFeedSourcesFromDatabase(Context context) {
		new FeedSqliteService(context).deleteFeedSources();
	}

	public static void saveFeedSourcesListToDatabase(List<EnFeedSource> sources, Context context) {
		new FeedSqliteService(context).saveFeedSources(sources);
	}

	public static List<EnFeedSource> retriveFeedSourcesFromDatabase(Context context) {
		return new FeedSqliteService(context).getFeedSources(null);
	}

	/** The stored source with this id, or null. */
	public static EnFeedSource getFeedSourceByIdFromDatabase(Context context, String id) {
		List<EnFeedSource> sources = new FeedSqliteService(context).getFeedSources(id);
		return sources.isEmpty() ? null : sources.get(0);
	}

	/**
	 * The first page of the source's items: online from its service, and then stored in place of
	 * the old ones when the page is not empty; offline the stored items.
	 */
	public static List<EnFeedItem> retriveFeed(Context context, EnFeedSource source, boolean isOnline) {
		List<EnFeedItem> items = retriveFeed(context, source, isOnline, "");
		if (isOnline && items != null && !items.isEmpty()) {
			deleteOldItemsFromDatabase(source, context);
			saveItemListToDatabase(items, context);
		}
		return items;
	}

	/**
	 * The page of the source's items that follows the paging cursor "after" (empty: the first
	 * page), nothing stored. Null for a missing source and for sources no loader fetches (website,
	 * single video) while online; offline the stored items.
	 */
	public static List<EnFeedItem> retriveFeed(Context context, EnFeedSource source, boolean isOnline, String after) {
		if (source == null) {
			return null;
		}
		if (!isOnline) {
			return new FeedSqliteService(context).getFeedItems(source.getId());
		}
		FeedLoader loader;
		switch (FeedType.forValue(source.getFeedType())) {
			case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
			case FEED_TYPE_FACEBOOK_PAGE_GROUP_POSTS:
			case FEED_TYPE_FACEBOOK_PAGE_PUBLIC_POSTS:
				loader = new FacebookFeedLoader(source, context);
				break;
			case FEED_TYPE_TWITTER_USERS_LATEST_TWEETS:
				loader = new TwitterFeedLoader(source, context);
				break;
			case FEED_TYPE_YOUTUBE_CHANNEL:
			case FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS:
			case FEED_TYPE_YOUTUBE_PLAYLIST:
				loader = new YoutubeFeedLoader(source, context);
				break;
			default:
				return null;
		}
		loader.setOffset(after);
		return loader.doLoad();
	}

	public static void deleteOldItemsFromDatabase(EnFeedSource source, Context context) {
		new FeedSqliteService(context).deleteFeedItems(source.getId());
	}

	public static void saveItemListToDatabase(List<EnFeedItem> items, Context context) {
		new FeedSqliteService(context).saveFeedItems(items);
	}

	public static void updateFeedItem(Context context, EnFeedItem item) {
		new FeedSqliteService(context).updateFeedItem(item);
	}
}
