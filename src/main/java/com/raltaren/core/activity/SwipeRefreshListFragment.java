package com.raltaren.core.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListFragment whose list is wrapped in a SwipeRefreshLayout, so pulling the list down past its
 * top starts a refresh.
 */
public class SwipeRefreshListFragment extends ListFragment {

	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
		mSwipeRefreshLayout = new ListSwipeRefreshLayout(inflater.getContext());
		mSwipeRefreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mSwipeRefreshLayout;
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mSwipeRefreshLayout.setOnRefreshListener(listener);
	}

	/** The four colours (resource ids) of the progress animation. */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		mSwipeRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
	}

	/** Shows or hides the refresh progress. */
	public void setRefreshing(boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}

	/**
	 * The layout's child is the list fragment's container, not the list, so the list is asked
	 * whether it can still scroll up before a pull counts as a refresh.
	 */
	private class ListSwipeRefreshLayout extends SwipeRefreshLayout {

		ListSwipeRefreshLayout(android.content.Context context) {
			super(context);
		}

		@Override
		public boolean canChildScrollUp() {
			ListView listView = getListView();
			return listView.getVisibility() == View.VISIBLE && listView.canScrollVertically(-1);
		}
	}
}
