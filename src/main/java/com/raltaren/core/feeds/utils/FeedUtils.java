package com.raltaren.core.feeds.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raltaren.core.R;
import com.raltaren.core.activity.AcWebViewPageURL;
import com.raltaren.core.activity.FeedItemsListFragment;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.FeedsGridViewActivity;
import com.raltaren.core.feeds.LoadFeedsAsycnTask;
import com.raltaren.core.view.DragLayout;

import java.util.List;

import vn.kloon.android.core.intents.IntentManager;

/**
 * Sets up the feed drawer from the FeedDataSource data and opens a feed source.
 */
public class FeedUtils {

	/**
	 * Runs after a load. The status follows LoadFeedsAsycnTask's rule: no sources gives NO, more
	 * than one source with something to show gives MANY, otherwise ONE. The handle shows (when
	 * showHandler) and the drawer unlocks only when a source has something to show; the source
	 * list is refreshed, and a single list-type source is put straight into the drawer.
	 */
	public static void initSources(Context context, IFeedView feedView, boolean showHandler) {
		FeedDataSource dataSource = FeedDataSource.getInstance();
		List<EnFeedSource> sources = dataSource.getFeedSourceList();
		List<EnFeedSource> retrieved = dataSource.getRetrievedSources();
		int status;
		if (sources == null || sources.isEmpty()) {
			status = LoadFeedsAsycnTask.STATUS_NO_SOURCES_RETRIEVED;
		} else if (retrieved.size() > 1) {
			status = LoadFeedsAsycnTask.STATUS_MANY_SOURCES_RETRIEVED;
		} else {
			status = LoadFeedsAsycnTask.STATUS_ONE_SOURCE_RETRIEVED;
		}
		dataSource.setStatusSourceRetrieved(status);

		ListView list = (ListView) feedView.requestViewByID(R.id.list_drawer);
		if (list != null && list.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
		boolean anyRetrieved = !retrieved.isEmpty();
		feedView.requestViewByID(R.id.right_handle).setVisibility(showHandler && anyRetrieved ? View.VISIBLE : View.INVISIBLE);
		((DragLayout) feedView.requestViewByID(R.id.drawer_layout)).setDrawerLockMode(
				anyRetrieved ? DragLayout.LOCK_MODE_UNLOCKED : DragLayout.LOCK_MODE_LOCKED_CLOSED);

		if (retrieved.size() == 1 && isListSource(retrieved.get(0))) {
			showSource(context, feedView, retrieved.get(0), false);
		} else if (list != null) {
			list.setVisibility(View.VISIBLE);
		}
	}

	/** Sources whose items are read in the drawer's list (not a website, video or album). */
	private static boolean isListSource(EnFeedSource source) {
		switch (FeedType.forValue(source.getFeedType())) {
			case FEED_TYPE_WEBSITE:
			case FEED_TYPE_YOUTUBE_SINGLE_VIDEO:
			case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Opens a source: a website in the web page screen, a single video in the YouTube app, an
	 * album in the photo grid, any other source as its item list in the drawer in place of the
	 * source list (on the back stack when addToBackStack, so back returns to the list).
	 */
	public static void showSource(Context context, IFeedView feedView, EnFeedSource source, boolean addToBackStack) {
		Bundle extras = new Bundle();
		switch (FeedType.forValue(source.getFeedType())) {
			case FEED_TYPE_WEBSITE:
				extras.putString(AcWebViewPageURL.PAGE_URL, source.getPageurl());
				IntentManager.startActivity(context, AcWebViewPageURL.class, extras);
				return;
			case FEED_TYPE_YOUTUBE_SINGLE_VIDEO:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + source.getPageurl()));
				intent.putExtra("VIDEO_ID", source.getPageurl());
				intent.putExtra("force_fullscreen", true);
				context.startActivity(intent);
				return;
			case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
				extras.putInt("KEY_FEED_SOURCE", source.getId());
				IntentManager.startActivity(context, FeedsGridViewActivity.class, extras);
				return;
			default:
				break;
		}
		extras.putInt(FeedItemsListFragment.ARG_FEED_SOURCE_ID, source.getId());
		FeedItemsListFragment fragment = new FeedItemsListFragment();
		fragment.setArguments(extras);
		FragmentTransaction transaction = feedView.getActivityFragmentManager().beginTransaction()
				.replace(R.id.right_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commitAllowingStateLoss();
		View list = feedView.requestViewByID(R.id.list_drawer);
		if (list != null) {
			list.setVisibility(View.GONE);
		}
	}
}
