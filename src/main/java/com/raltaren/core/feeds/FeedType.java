package com.raltaren.core.feeds;

/**
 * Kinds of feed source. The int value is the "feed_type" of the server's feed list and the feedType
 * column of the feedsources and feeditems tables.
 */
public enum FeedType {
	FEED_TYPE_WEBSITE(1),
	FEED_TYPE_YOUTUBE_SINGLE_VIDEO(2),
	FEED_TYPE_YOUTUBE_CHANNEL(3),
	FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS(4),
	FEED_TYPE_YOUTUBE_PLAYLIST(5),
	FEED_TYPE_TWITTER_USERS_LATEST_TWEETS(6),
	FEED_TYPE_FACEBOOK_PAGE_ALBUM(7),
	FEED_TYPE_FACEBOOK_PAGE_GROUP_POSTS(8),
	FEED_TYPE_FACEBOOK_PAGE_PUBLIC_POSTS(9);

	private final int value;

	FeedType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Never null, because callers switch on the result: an unknown value (such as the -1 default
	 * of EnFeedSource) is treated as a website, which no loader fetches.
	 */
	public static FeedType forValue(int value) {
		for (FeedType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return FEED_TYPE_WEBSITE;
	}
}
