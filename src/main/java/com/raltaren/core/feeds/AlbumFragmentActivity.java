/*
 * Base activity for gallery screens that steps a pager backwards and forwards and auto-hides the
 * action bar and bottom bar. mHandler and mRunnable form one pending hide: restorePanelTimeout
 * cancels it and reposts it 4000 ms out, showPanels restarts that timer, and hidePanels cancels it
 * after hiding. The pager is looked up again on every step instead of being cached.
 */
package com.raltaren.core.feeds;

import android.app.ActionBar;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltaren.core.R;
import com.raltaren.core.feeds.view.AnimatingRelativeLayout;
import com.raltaren.core.feeds.view.GalleryViewPager;

public abstract class AlbumFragmentActivity extends FragmentActivity {
	
	protected ViewPager viewPager;
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
	    @Override
	    public void run() {
	        hidePanels();
	    }
	};
	
	public void goBack(View v){
		onBackPressed();
	}
	
	public void prevPhoto(View v){
		restorePanelTimeout();
		// The lookup casts to GalleryViewPager, so a view with this id of another type throws
		// ClassCastException. A missing view gives null and the step is skipped.
		viewPager = (GalleryViewPager) findViewById(R.id.gallery_view_pager_sample_gallery);
		if(viewPager != null){
			if(viewPager.getCurrentItem() != 0)
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
		}
	}
	
	public void nextPhoto(View v){
		restorePanelTimeout();
		viewPager = (GalleryViewPager) findViewById(R.id.gallery_view_pager_sample_gallery);
		if(viewPager != null){
			// The last index is count - 1; with 5 pages, a press on index 4 does nothing.
			if(viewPager.getCurrentItem() != (viewPager.getAdapter().getCount()-1))
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	}
	
	public boolean isPanelsVisible()
	{
		return getActionBar().isShowing();
	}
	
	public void hidePanels() {
		ActionBar bar = getActionBar();
		if (bar.isShowing()) {
			AnimatingRelativeLayout layout = (AnimatingRelativeLayout) findViewById(R.id.bottom_bar_layout);
			// Both panels are hidden together only when the bottom layout exists. Otherwise
			// nothing is hidden, but the pending hide is still cancelled below.
			if(layout != null && bar != null)
			{
				layout.hide();
				bar.hide();
			}
		}
		mHandler.removeCallbacks(mRunnable);
	}

	public void restorePanelTimeout() {
		mHandler.removeCallbacks(mRunnable);
		// Removing first keeps at most one hide pending, so repeated presses move the deadline to
		// 4000 ms after the last press.
		mHandler.postDelayed(mRunnable, 4000);
	}

	public void showPanels() {
		ActionBar bar = getActionBar();
		if(!bar.isShowing()) {
			AnimatingRelativeLayout layout = (AnimatingRelativeLayout) findViewById(R.id.bottom_bar_layout);
			if (layout != null && bar != null) {
				layout.show();
				bar.show();
			}
		}
		restorePanelTimeout();
	}
}
