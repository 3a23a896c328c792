package com.raltaren.core.feeds;

import android.widget.AbsListView;

/**
 * Asks for the next page when the user scrolls to within visibleThreshold items of the end. One
 * request at a time: the next is asked for only after the item count has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private final int visibleThreshold;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = false;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			// the list was replaced by a shorter one: start over
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			loading = false;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			previousTotalItemCount = totalItemCount;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** Loads the page after the totalItemsCount items shown. */
	public abstract void onLoadMore(int page, int totalItemsCount);
}
