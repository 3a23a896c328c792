/*
 * Lists the items of one feed source in a swipe-to-refresh list, taking the source id from the
 * fragment arguments. When the fragment attaches, it takes the first items from the shared
 * FeedDataSource cache and shows them once the view exists. A pull to refresh runs a background
 * task that fetches the feed. If the result is not empty, the task replaces the cached and stored
 * items, and in either case the adapter is rebuilt from the result. Tapping an item can open a
 * YouTube video, the photo album, or both. The back key and a rightward fling both hand control to
 * the hosting activity's OnBackKeyListener.
 */
package com.raltaren.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.raltaren.core.R;
import com.raltaren.core.adapter.FeedItemAdapter;
import com.raltaren.core.business.BuFeed;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.PhotoAlbumActivity;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;

import java.util.List;

import vn.kloon.android.core.intents.IntentManager;

public class FeedItemsListFragment extends SwipeRefreshListFragment {

	private static final int LIST_ITEM_COUNT = 20;

	public static final String ARG_FEED_SOURCE_ID = "feed_source_id";

	/**
	 * Stays 0 if the fragment was created without arguments.
	 */
	private int mFeedSourceId;

	private FeedListFragment.OnBackKeyListener mCallback;

	/**
	 * May be null when the cache has no list for this source, which onViewCreated allows for.
	 */
	private List<EnFeedItem> feedItems;

	/**
	 * Holds only the most recently started refresh, which the back key and onDestroy cancel.
	 */
	private RefreshBackgroundTask mDownloadFeedItemsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		if (extras != null) {
			mFeedSourceId = extras.getInt(ARG_FEED_SOURCE_ID);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments are read here as well because onAttach runs before onCreate, and mFeedSourceId
		// must be set before the first item list is loaded below.
		Bundle extras = getArguments();
		if (extras != null) {
			mFeedSourceId = extras.getInt(ARG_FEED_SOURCE_ID);
		}
		// the hosting activity must handle the back key
		try {
			mCallback = (FeedListFragment.OnBackKeyListener)activity;
		}
		catch (ClassCastException e)	{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
		// The first list comes from the cache and is not fetched again here.
		feedItems = FeedDataSource.getInstance().getFeedItemListForSource(mFeedSourceId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The view must be focusable in touch mode, or it gets no key events and the listener
		// below never fires.
		getView().setFocusableInTouchMode(true);
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBackPressed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDownloadFeedItemsTask != null) {
						mDownloadFeedItemsTask.cancel(true);
					}
					isBackPressed = mCallback.onBackKeyPressed();
				}
				// Returns whatever the activity reports, so the key is consumed only when the
				// activity has handled it.
				return isBackPressed;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FeedItemAdapter adapter = new FeedItemAdapter(getActivity());
		adapter.clear();
		if(feedItems!=null)
			adapter.addAll(feedItems);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EnFeedItem rowItem = (EnFeedItem) getListAdapter().getItem(position);

				boolean isOnline = NetworkUtils.hasInternetConnection(getActivity());
				// Channel and latest-videos items open without checking connectivity, but playlist
				// items open only when online, because the isOnline test is grouped with the
				// playlist test alone.
				if (rowItem.getFeedType() == FeedType.FEED_TYPE_YOUTUBE_CHANNEL.getValue() || rowItem.getFeedType() == FeedType.FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS.getValue() || (rowItem.getFeedType() == FeedType.FEED_TYPE_YOUTUBE_PLAYLIST.getValue() && isOnline)) {
					// The item's screen name is passed on as the video id.
					String videoId = rowItem.getScreenName();

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					intent.putExtra("force_fullscreen", true);
					getActivity().startActivity(intent);
				}

				// This check is separate from the video check, so an item of a video type that
				// also has attachments opens both.
				if (rowItem.hasAttachments()) {
					showGallery(rowItem);

				}

			}

		});
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				APGLog.d("onRefresh called from SwipeRefreshLayout");
				initiateRefresh(mFeedSourceId);
			}
		});

		setColorScheme(R.color.color_scheme_2_1, R.color.color_scheme_2_2, R.color.color_scheme_2_3, R.color.color_scheme_2_4);
		getListView().setDivider(null);
		// With the divider drawable removed, the height of 17 pixels leaves an empty gap between
		// rows.
		getListView().setDividerHeight(17);
		GestureDetector gd = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gl = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The touch listener returns the detector's result, so a fling the detector
				// handles is consumed before the list sees it.
				return gd.onTouchEvent(event);
			}
		};
		getListView().setOnTouchListener(gl);
	}

	protected void showGallery(EnFeedItem feedItem) {
		Bundle extras = new Bundle();
		extras.putInt("KEY_FEED_SOURCE", feedItem.getFeedSourceId());
		extras.putString("KEY_FEED_ITEM", feedItem.getId());
		IntentManager.startActivity(getActivity(), PhotoAlbumActivity.class, extras, Integer.valueOf(0));
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			boolean isFlingHandled = false;

			// Only single-pointer flings count, and e1 can be null when the detector did not see
			// the gesture start.
			if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
				try {
					// Both thresholds must pass: a fling from x=500 to x=350 moves 150 px, which
					// is more than 100, and at velocityX −1200 (absolute value 1200, more than
					// 800) it counts as a left swipe.
					if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 800) { // swipe left
						swipeLeft();
						isFlingHandled = true;
						return isFlingHandled;
					} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 800) { // swipe right
						swipeRight();
						isFlingHandled = true;
						return isFlingHandled;
					}

				} catch (Exception e) { // nothing
				}
			}
			return isFlingHandled;
		}
	}

	private void swipeLeft() {

	}

	private void swipeRight() {
		// A rightward fling acts like the back key by calling the activity's handler; its result
		// is ignored.
		mCallback.onBackKeyPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that is used for the fragment arguments.
		outState.putInt(ARG_FEED_SOURCE_ID, mFeedSourceId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A refresh still running when the list is left must not end on a detached fragment.
		if (mDownloadFeedItemsTask != null) {
			mDownloadFeedItemsTask.cancel(true);
		}
	}

	private void initiateRefresh(int feedSourceId) {
		APGLog.d("initiateRefresh");
		mDownloadFeedItemsTask = new RefreshBackgroundTask();
		// The id is passed to the task boxed; doInBackground reads only the first value.
		mDownloadFeedItemsTask.execute(Integer.valueOf(feedSourceId));
	}

	/**
	 * When the AsyncTask finishes, it calls onRefreshComplete(), which
	 * updates the data in the ListAdapter and turns off the progress bar.
	 */
	private void onRefreshComplete(List<EnFeedItem> result) {
		APGLog.d("onRefreshComplete");

		// A new adapter replaces the old one, so a null result leaves the list empty even though
		// the cache keeps its old items.
		FeedItemAdapter adapter = new FeedItemAdapter(getActivity());
		adapter.clear();
		if (result != null)
			adapter.addAll(result);
		setListAdapter(adapter);

		// Stop the refreshing indicator
		setRefreshing(false);
	}

	/**
	 * {@link AsyncTask} which fetches the items of a feed source and stores them in the database.
	 */
	private class RefreshBackgroundTask extends AsyncTask<Integer, Integer, List<EnFeedItem>> {
		@Override
		protected List<EnFeedItem> doInBackground(Integer... sources) {
			int source = sources[0];
			EnFeedSource feedSource = null;
			try {
				// If the lookup fails, feedSource stays null and is still passed to retriveFeed.
				feedSource = BuFeed.getFeedSourceByIdFromDatabase(getActivity(), String.valueOf(source));
			} catch (Throwable e1) {
				e1.printStackTrace();
			}

			List<EnFeedItem> feedData = BuFeed.retriveFeed(getActivity(), feedSource, true);

			// Stored and shared items are replaced only when the fetch returns at least one item
			// (the photo album looks a tapped item up in the shared list). An empty or null result
			// leaves both unchanged.
			if (feedData != null && !feedData.isEmpty() && feedData.size() > 0) {
				FeedDataSource.getInstance().getFeedsData().put(source, feedData);

				// Old stored items are deleted before the new list is saved, so the database holds
				// only the latest fetch.
				BuFeed.deleteOldItemsFromDatabase(feedSource, getActivity());

				try {
					BuFeed.saveItemListToDatabase(feedData, getActivity());
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
			// The result is returned even when it is null or empty, so onRefreshComplete still
			// runs and stops the refresh indicator.
			return feedData;
		}

		@Override
		protected void onPostExecute(List<EnFeedItem> result) {
			super.onPostExecute(result);
			onRefreshComplete(result);
		}

	}

}
