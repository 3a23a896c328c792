/*
 * Opens the attachments of one feed item as an album. The source id and item id come from intent
 * extras, the source's items come from the shared FeedDataSource singleton, and the matching
 * item's attachments go to an AlbumFragment, which is placed in the content container and added to
 * the back stack. After that, two callbacks are posted on the inherited mHandler: one shows the
 * bottom panel after one second, the other runs mRunnable after four. A back press removes
 * mRunnable and shows the action bar again.
 */
package com.raltaren.core.feeds;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.feeds.adapter.SampleGridViewAdapter;
import com.raltaren.core.feeds.fragments.AlbumFragment;
import com.raltaren.core.feeds.view.AnimatingRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends AlbumFragmentActivity {

	private ViewPager viewPager;

	private SampleGridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws. In overlay
		// mode the action bar is drawn over the content, so hiding it does not resize the layout.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.sample_album_activity);
		
		int feed_source_id = 0;
		String feed_item_id = "";

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With a missing key, getInt gives 0 and getString gives null. A null id never matches
			// equalsIgnoreCase, so the last item is picked.
			feed_source_id = extras.getInt("KEY_FEED_SOURCE");
			feed_item_id = extras.getString("KEY_FEED_ITEM");
		}

		List<EnFeedItem> feed_items = FeedDataSource
				.getInstance().getFeedItemListForSource(feed_source_id);
		// While the feeds reload, or for a source without items, there is nothing to show.
		if (feed_items == null || feed_items.isEmpty()) {
			finish();
			return;
		}

		ActionBar actionBar = getActionBar();
		
		actionBar.setCustomView(R.layout.actionbar_top);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView titleTxtView = (TextView) findViewById(R.id.actionbar_albumname);
		
		// The list holds at least one item here, as index 0 is read before the loop. Ids are
		// compared ignoring case, and with no match the last item is shown.
		int i = 0, length = feed_items.size();
		EnFeedItem feedItem;
		
		// Look up the requested item, falling back to the last one
		feedItem = feed_items.get(i);
		boolean found = feedItem.getId().equalsIgnoreCase(feed_item_id);
		// With ids "a", "b" and "c", a request for "B" stops at index 1. A request for "x" keeps
		// going until i reaches 2, which is length - 1, and "c" is shown.
		while (!found && i < length - 1) {
			feedItem = feed_items.get(++i);
			found = feedItem.getId().equalsIgnoreCase(feed_item_id);
		}		
		
		// Show the attachments of the selected item
		showDetails(feedItem.getAttachments());
	}

	@Override
	public void onBackPressed() {
		mHandler.removeCallbacks(mRunnable);
		getActionBar().show();
		// With no fragment on the back stack, the default back handling runs. Otherwise the top
		// transaction is popped first.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
			super.onBackPressed();
		else {
			getSupportFragmentManager().popBackStack();
			super.onBackPressed();
		}

	}

	Runnable mRunnbleShowPanelFirstTime = new Runnable() {
		@Override
		public void run() {
			showBottomPanel();
		}
	};

	public void showBottomPanel() {
		AnimatingRelativeLayout bottomPanel = (AnimatingRelativeLayout) findViewById(R.id.bottom_bar_layout);
		// The panel is shown only when it is GONE, so a panel that is already visible is not
		// animated again.
		if (bottomPanel != null && bottomPanel.getVisibility() == View.GONE)
			bottomPanel.show();
	}

	private void showDetails(ArrayList<EnFeedAttachment> attachments) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction put = fragmentManager.beginTransaction();

		// The first pair animates the replace, and the second pair runs when the transaction is
		// popped on back.
		put.setCustomAnimations(R.anim.slide_down_enter, R.anim.slide_down_exit,
				R.anim.slide_up_enter, R.anim.slide_up_exit);
		put.replace(R.id.sample_content, AlbumFragment.newInstance(attachments))
				.addToBackStack(null).commit();
		// Delays are in milliseconds.
		mHandler.postDelayed(mRunnable, 4000);
		mHandler.postDelayed(mRunnbleShowPanelFirstTime, 1000);
	}

	@Override
	public boolean isPanelsVisible() {
		// Panel visibility is read from the action bar's state.
		return getActionBar().isShowing();
	}
}
