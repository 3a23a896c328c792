package com.raltaren.core.feeds;

import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The feed sources and items of the running app, shared by the drawer, the feed screens and
 * LoadFeedsAsycnTask.
 */
public class FeedDataSource {

	private static FeedDataSource instance;

	private volatile boolean loading;

	private List<EnFeedSource> feedSourceList;

	private HashMap<Integer, List<EnFeedItem>> feedsData = new HashMap<Integer, List<EnFeedItem>>();

	/** One of LoadFeedsAsycnTask.STATUS_*, set when a load is complete. */
	private int statusSourceRetrieved = LoadFeedsAsycnTask.STATUS_NO_SOURCES_RETRIEVED;

	public static synchronized FeedDataSource getInstance() {
		if (instance == null) {
			instance = new FeedDataSource();
		}
		return instance;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public HashMap<Integer, List<EnFeedItem>> getFeedsData() {
		return feedsData;
	}

	public void setFeedsData(HashMap<Integer, List<EnFeedItem>> feedsData) {
		this.feedsData = feedsData != null ? feedsData : new HashMap<Integer, List<EnFeedItem>>();
	}

	public List<EnFeedSource> getFeedSourceList() {
		return feedSourceList;
	}

	public void setFeedSourceList(List<EnFeedSource> feedSourceList) {
		this.feedSourceList = feedSourceList;
	}

	public List<EnFeedItem> getFeedItemListForSource(int sourceId) {
		return feedsData.get(sourceId);
	}

	/**
	 * Appends a page to the list held for the source. The list object is kept, so adapters built
	 * on it see the new items after notifyDataSetChanged.
	 */
	public void addDataForSource(int sourceId, List<EnFeedItem> items) {
		if (items == null) {
			return;
		}
		List<EnFeedItem> list = feedsData.get(sourceId);
		if (list == null) {
			list = new ArrayList<EnFeedItem>();
			feedsData.put(sourceId, list);
		}
		list.addAll(items);
	}

	public int getStatusSourceRetrieved() {
		return statusSourceRetrieved;
	}

	public void setStatusSourceRetrieved(int statusSourceRetrieved) {
		this.statusSourceRetrieved = statusSourceRetrieved;
	}

	/** True when exactly one source has something to show. */
	public boolean isOneFeedRetrieved() {
		return feedsData.size() == 1;
	}

	/** The type of the only source with something to show, or null when there is not exactly one. */
	public FeedType getOneFeedSourceType() {
		if (!isOneFeedRetrieved() || feedSourceList == null) {
			return null;
		}
		for (EnFeedSource source : feedSourceList) {
			if (feedsData.containsKey(source.getId())) {
				return FeedType.forValue(source.getFeedType());
			}
		}
		return null;
	}

	/** The sources that have something to show, in the list's order. */
	public List<EnFeedSource> getRetrievedSources() {
		List<EnFeedSource> sources = new ArrayList<EnFeedSource>();
		if (feedSourceList != null) {
			for (EnFeedSource source : feedSourceList) {
				if (feedsData.containsKey(source.getId())) {
					sources.add(source);
				}
			}
		}
		return sources;
	}

	/** Forgets all sources and items. The loading flag is left as it is. */
	public void clearFeeds() {
		feedsData.clear();
		feedSourceList = null;
		statusSourceRetrieved = LoadFeedsAsycnTask.STATUS_NO_SOURCES_RETRIEVED;
	}
}
