package com.raltaren.core.feeds;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuFeed;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.utils.FeedUtils;
import com.raltaren.core.feeds.utils.IFeedView;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;

import java.util.HashMap;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Reloads feed sources and their items off the UI thread and returns one of the STATUS_ constants.
 * It also holds the shared FeedDataSource loading flag for the length of the load.
 */
public class LoadFeedsAsycnTask extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * When sources exist but none of them yields entries, the counter stays 0 and
	 * STATUS_ONE_SOURCE_RETRIEVED is returned, not STATUS_NO_SOURCES_RETRIEVED.
	 */
	public static final int STATUS_NO_SOURCES_RETRIEVED = 0;
	public static final int STATUS_ONE_SOURCE_RETRIEVED = 1;
	public static final int STATUS_MANY_SOURCES_RETRIEVED = 2;
	
	public Context mContext;
	public DragLayout mDrawerLayout;
	public DraggedDrawer rightDrawer;
	public ImageView btnShowFeeds;
	public IFeedView feedView;
	private boolean showHandlerOnComplete;
	
	public LoadFeedsAsycnTask(Context _context, IFeedView _feedView) {
		mContext = _context;
		feedView = _feedView;
		
		// Views are fetched through feedView at construction time, so they must already exist when
		// the task is created.
		rightDrawer = (DraggedDrawer) findViewById(R.id.right);
		mDrawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
		btnShowFeeds = (ImageView) findViewById(R.id.right_handle);
		showHandlerOnComplete = true;
	}
	
	public LoadFeedsAsycnTask(Context _context, IFeedView _feedView, boolean showHandler) {
		mContext = _context;
		feedView = _feedView;
		
		rightDrawer = (DraggedDrawer) findViewById(R.id.right);
		mDrawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
		btnShowFeeds = (ImageView) findViewById(R.id.right_handle);
		showHandlerOnComplete = showHandler;
	}
	
	private View findViewById(int id) {
		return feedView.requestViewByID(id);
	}

	private boolean isTablet() {
		return feedView.viewMode();
	}

	private FragmentManager getSupportFragmentManager() {
		return feedView.getActivityFragmentManager();
	}

	private PreferenceManager getPreferenceManager() {
		return feedView.getPreferencesManager();
	}

	@Override
	protected void onPreExecute() {
		// Set before any work begins and cleared in onPostExecute, or in onCancelled after a
		// cancel.
		FeedDataSource.getInstance().setLoading(true);

		btnShowFeeds.setVisibility(View.INVISIBLE);
		mDrawerLayout.setDrawerLockMode(DragLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		// Stays STATUS_NO_SOURCES_RETRIEVED (0) when the task is cancelled or retrieval throws.
		Integer retValue = STATUS_NO_SOURCES_RETRIEVED;
		if (!isCancelled()) {
			// Connectivity is checked once. The same flag decides between server and database for
			// the sources and is passed to every retriveFeed call.
			boolean isOnline = NetworkUtils.hasInternetConnection(mContext);
			// Checked again so that a cancel during the connectivity check skips retrieval.
			if(!isCancelled()) {
				try {
					retValue = retrieveFeeds(isOnline);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return retValue;
	}
	
	
	@Override
	protected void onPostExecute(Integer result) {
		//complete the setup
		try{
		// Errors are swallowed so the loading flag below is always cleared.
		FeedUtils.initSources(mContext, feedView, showHandlerOnComplete);
		} catch(Throwable e) {
		}
				
		//mark the load as done
		FeedDataSource.getInstance().setLoading(false);
	}

	@Override
	protected void onCancelled(Integer result) {
		FeedDataSource.getInstance().setLoading(false);
	}

	//retrieve feeds - online and from memory
	private int retrieveFeeds(boolean isOnline) {
		int retValue = STATUS_ONE_SOURCE_RETRIEVED;
		// The shared map is cleared in place, and feedDataSet is that same map, so readers see it
		// empty until retrieval refills it.
		FeedDataSource.getInstance().getFeedsData().clear();
		HashMap<Integer, List<EnFeedItem>> feedDataSet = FeedDataSource.getInstance().getFeedsData();

		List<EnFeedSource> feedSourcesList = FeedDataSource.getInstance().getFeedSourceList();
		if(isOnline) {
			try{
				// If this throws, feedSourcesList keeps the in-memory list, and that list is
				// written back to the database below.
				feedSourcesList = BuFeed.retriveFeedSourcesFromServer(mContext);
			} catch(Throwable e){
				e.printStackTrace();
			}
			
			// Stored sources are replaced only by a non-empty list. A null or empty result still
			// replaces the in-memory list below.
			if (feedSourcesList!=null && !feedSourcesList.isEmpty() && feedSourcesList.size() > 0) {
				//delete the old source meta data
				BuFeed.deleteOldFeedSourcesFromDatabase(mContext);
				//now save the new feed source list
				try{
					// The delete has already run, so a failed save leaves the database with no
					// sources.
					BuFeed.saveFeedSourcesListToDatabase(feedSourcesList, mContext);
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		} else {
			//if device is offline then pick up feed source meta data from the database
			feedSourcesList = BuFeed.retriveFeedSourcesFromDatabase(mContext);
		}
		
		//now set feed source list in application context
		FeedDataSource.getInstance().setFeedSourceList(feedSourcesList);
				
		// Retrieve feeds
		if (feedSourcesList != null && !feedSourcesList.isEmpty() && feedSourcesList.size() != 0) {
			//Lets keep a counter for number of feeds retrieved
			int counter = 0;
			// A source whose retrieval throws is skipped and the loop goes on.
			for (EnFeedSource feedSource : feedSourcesList) {
				List<EnFeedItem> feedItemList = null;
				try{
					feedItemList = BuFeed.retriveFeed(mContext, feedSource, isOnline);
				}catch(Throwable e){
					e.printStackTrace();
				}
				//it is either a single video / website or an atom feed
				if ((feedItemList != null && !feedItemList.isEmpty() && feedItemList.size() > 0) || (feedSource.getIsWebsite() && isOnline) || (feedSource.getIsSingleVideo() && isOnline)) {
					// Website and single-video sources are counted while online even with a null
					// item list, so the map can hold null values.
					feedDataSet.put(feedSource.getId(), feedItemList);
					//increment counter
					counter++;
				}
			}
			
			// Set feed data in application context
			FeedDataSource.getInstance().setFeedsData(feedDataSet);
			//check if we have many feeds in which case update return value
			if(counter > 1) {
				// This counts sources, not items. Two sources with entries give MANY; zero or one
				// give ONE.
				retValue = STATUS_MANY_SOURCES_RETRIEVED;	
			} else {
				retValue = STATUS_ONE_SOURCE_RETRIEVED;
			}
		} else {
			//there are no feed source retrieved
			retValue = STATUS_NO_SOURCES_RETRIEVED;
		}
		
		return retValue;
	
	}
	
}
