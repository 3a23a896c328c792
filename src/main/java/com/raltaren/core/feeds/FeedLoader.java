package com.raltaren.core.feeds;

import android.content.Context;

import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;

import java.util.List;

/**
 * Loads one page of items of a feed source from its service. Subclasses set the source through
 * construct.
 */
public abstract class FeedLoader {

	protected EnFeedSource fs;

	private final FeedType type;

	private final Context context;

	public FeedLoader(FeedType type, Context context) {
		this.type = type;
		this.context = context;
	}

	protected abstract void construct(EnFeedSource feedSource);

	public abstract List<EnFeedItem> doLoad();

	/** The paging cursor of the next request; loaders without paging ignore it. */
	public abstract void setOffset(String offset);

	protected FeedType getType() {
		return type;
	}

	protected Context getContext() {
		return context;
	}
}
