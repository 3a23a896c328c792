/*
 * Shows one feed source's items in a grid, reading them from the shared FeedDataSource cache by
 * the KEY_FEED_SOURCE extra, and opens a DetailFragment when an item is tapped. As the grid
 * scrolls, EndlessScrollListener passes the last item to customLoadMoreDataFromApi, which starts
 * DownloadFeedBackgroundTask when online. The task fetches the next page, hands it to
 * FeedDataSource, rewrites the stored items, and on completion onRefreshComplete asks the adapter
 * to redraw. Back navigation pops detail fragments before finishing the activity.
 */
package com.raltaren.core.feeds;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuFeed;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.adapter.SampleGridViewAdapter;
import com.raltaren.core.feeds.fragments.DetailFragment;
import com.raltaren.core.feeds.view.AnimatingRelativeLayout;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedsGridViewActivity extends AlbumFragmentActivity{
	private SampleGridViewAdapter adapter;
	private GridView gv;
	private DownloadFeedBackgroundTask mDownloadFeedItemsTask;
	
	/**
	 * Posted 1000 ms after a detail opens, so the bottom bar is shown before the 4000 ms hide in
	 * mRunnable fires.
	 */
	Runnable mRunnbleShowPanelFirstTime = new Runnable() {
		@Override
		public void run() {
			showBottomPanel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws; the overlay
		// flag lets the action bar float above the content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.sample_gridview_activity);
		
		int feedSourceId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays 0 when there are no extras, and Bundle.getInt also returns 0 when the key is
			// missing.
			feedSourceId = extras.getInt("KEY_FEED_SOURCE");
		}
		
		final HashMap<Integer, List<EnFeedItem>> items = FeedDataSource.getInstance().getFeedsData();
		
		//custom actionbar
		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_top);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		final TextView albumNameTxtView = (TextView)findViewById(R.id.actionbar_albumname);
		gv = (GridView) findViewById(R.id.grid_view);
		final List<EnFeedItem> list = items.get(feedSourceId);
		
		// A null or empty list for this source leaves the action bar title unset.
		if(list != null && !list.isEmpty()){
			String albumName = list.get(0).getScreenName();
			if(albumNameTxtView != null)
				albumNameTxtView.setText(albumName);
		}
		
		// The cast requires the cached list to be an ArrayList; a null list passes the cast
		// without error.
		adapter = new SampleGridViewAdapter(this, (ArrayList<EnFeedItem>) list);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Uses the tapped item's own source id, and position indexes into the same list
				// the adapter was built from.
				int feedSourceId = list.get(position).getFeedSourceId();
				showDetails(feedSourceId, position);
			}
		});
		
		//listener for more items
		gv.setOnScrollListener(new EndlessScrollListener(25) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            		APGLog.d("onLoadMore page:" + page + " totalCount" + totalItemsCount);
            		
            		// If totalItemsCount is 25, this reads position 24, the last item, whose name
            		// the task checks for a paging marker.
            		EnFeedItem feedItem = (EnFeedItem) gv.getAdapter().getItem(totalItemsCount-1);
            		customLoadMoreDataFromApi(feedItem);            	
            }
        });
		
        gv.setAdapter(adapter);
	}

	public void customLoadMoreDataFromApi(EnFeedItem feedItem) {
		APGLog.d("customLoadMoreDataFromApi" + feedItem);
		
		boolean isOnline = NetworkUtils.hasInternetConnection(getApplicationContext());
		// No task is started while offline.
		if(isOnline){
	        // A new AsyncTask is built per call because an AsyncTask instance can execute only
	        // once; the field keeps just the latest one.
	        mDownloadFeedItemsTask = new DownloadFeedBackgroundTask();
	        mDownloadFeedItemsTask.execute(feedItem);
		}
	}
	
	private void onRefreshComplete(List<EnFeedItem> result) {
		APGLog.d("onRefreshComplete");
		for(EnFeedItem enFeedItem : result){
			APGLog.d(enFeedItem.getId() + " : " + enFeedItem.getName());
		}
		// Only tells the adapter to redraw. The new page was already passed to FeedDataSource
		// inside the task.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// Cancels the pending panel hide and reshows the action bar before leaving or popping a
		// detail, so the grid is not left without its bar.
		mHandler.removeCallbacks(mRunnable);
		getActionBar().show();
	    // With no detail fragment on the back stack the activity finishes; otherwise only the top
	    // detail is popped.
	    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
	        super.onBackPressed();
	       
	    }else {
	        getSupportFragmentManager().popBackStack();
	    }
	}
	
	public void showBottomPanel(){
		AnimatingRelativeLayout layout = (AnimatingRelativeLayout) findViewById(R.id.bottom_bar_layout);
		// Shows the bar only when it is GONE; an INVISIBLE layout is left as it is.
		if (layout != null && layout.getVisibility() == View.GONE) {
			layout.show();
		}
	}

	private void showDetails(int feedSourceId, int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_down_enter, R.anim.slide_down_exit, R.anim.slide_up_enter, R.anim.slide_up_exit);
		// addToBackStack lets onBackPressed return to the grid by popping this transaction.
		transaction.replace(R.id.sample_content, DetailFragment.newInstance(feedSourceId, position))
			.addToBackStack(null).commit();
		// Unlike restorePanelTimeout, these posts do not remove earlier callbacks first. The bar
		// appears after 1000 ms and the hide runs after 4000 ms.
		mHandler.postDelayed(mRunnable, 4000);
		mHandler.postDelayed(mRunnbleShowPanelFirstTime, 1000);
	}
	
	
	
	private class DownloadFeedBackgroundTask extends AsyncTask<EnFeedItem, Integer, List<EnFeedItem>> {
        @Override
        protected List<EnFeedItem> doInBackground(EnFeedItem... items) {
        	// Only items[0] is read. Its name is just logged, because a fetch happens only with
        	// the cached last item's marker.
        	EnFeedItem item = items[0];
        	String after = item.getName();
        	APGLog.d("doInBackground: " + after);
        	boolean isOnline = NetworkUtils.hasInternetConnection(getApplicationContext());
        	List<EnFeedItem> feedData = null;
        	EnFeedSource feedSource = null;
        	
        	try {
				feedSource = BuFeed.getFeedSourceByIdFromDatabase(getApplicationContext(), 
						String.valueOf(item.getFeedSourceId()));
			} catch (Throwable e) {
				// A lookup failure leaves feedSource null, which skips the whole download and
				// returns null.
				e.printStackTrace();
			}
        	
        	
        	List<EnFeedItem> oldFeedData;
        	// The cached list for this source must be non-empty here, since its last element is
        	// read below.
        	if(feedSource != null && isOnline){
				oldFeedData = FeedDataSource.getInstance().getFeedItemListForSource(feedSource.getId());
				APGLog.d("found feed items: " + oldFeedData.size());
				for(EnFeedItem enFeedItem : oldFeedData){
					APGLog.d(enFeedItem.getId() + " : " + enFeedItem.getName());
				}
				// the last item's name holds the paging marker for the next request
				EnFeedItem lastItem = oldFeedData.get(oldFeedData.size()-1);
				// An empty name means the marker was already used, so no page is requested and
				// feedData stays null.
				if(!lastItem.getName().equalsIgnoreCase("")){
					after = lastItem.getName();
					// Clearing and storing the marker before fetching makes a later scroll find an
					// empty name and skip a repeat request for the same page.
					lastItem.setName("");
					try {
						BuFeed.updateFeedItem(getApplicationContext(), lastItem);
						oldFeedData.set(oldFeedData.size()-1, lastItem);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					feedData = BuFeed.retriveFeed(getApplicationContext(), feedSource, isOnline, after);
					APGLog.d("loaded after " + after + ": " + feedData.size());
				}
				// Runs even when no page was fetched, and then passes null to addDataForSource.
				FeedDataSource.getInstance().addDataForSource(feedSource.getId(), feedData);
			}
        	
        	// Only a non-empty new page leads to the database rewrite. feedSource is non-null
        	// whenever feedData is, because feedData is only set inside the block above.
        	if(feedData != null && !feedData.isEmpty() && feedData.size() > 0){
        		// The rewrite runs in this order: old items are deleted, then the cached list is
        		// read back after addDataForSource and saved.
        		BuFeed.deleteOldItemsFromDatabase(feedSource, getApplicationContext());
        		
        		oldFeedData = FeedDataSource.getInstance().getFeedItemListForSource(feedSource.getId());
        		APGLog.d("found in DB: " + oldFeedData.size());
        		for(EnFeedItem enFeedItem : oldFeedData){
					APGLog.d(enFeedItem.getId() + " : " + enFeedItem.getName());
				}
    			try {
    				BuFeed.saveItemListToDatabase(oldFeedData, getApplicationContext());
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
        	}
        	
			return feedData;
        }

		@Override
		protected void onPostExecute(List<EnFeedItem> result) {
			super.onPostExecute(result);
			// A null result means nothing was fetched, so no refresh happens. onPostExecute runs
			// on the UI thread, which notifyDataSetChanged requires.
			if(result != null){
				onRefreshComplete(result);
			}
        }
    }
	
}
