/*
 * Only the source id and a position travel in the arguments; the photos are looked up in the
 * FeedDataSource singleton each time the view is created, so the gallery shows whatever that
 * source holds at that moment and opens at the given position.
 */
package com.raltaren.core.feeds.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.adapter.FullScreenImageAdapter;
import com.raltaren.core.feeds.view.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of an album source full screen, opened at the tapped one.
 */
public class DetailFragment extends Fragment {

	private static final String KEY_FEED_SOURCE = "KEY_FEED_SOURCE";
	private static final String KEY_POSITION = "KEY_POSITION";

	public static DetailFragment newInstance(int feedSourceId, int position) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_FEED_SOURCE, feedSourceId);
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<EnFeedItem> items = FeedDataSource.getInstance().getFeedItemListForSource(getArguments().getInt(KEY_FEED_SOURCE));
		GalleryViewPager pager = new GalleryViewPager(getActivity());
		pager.setId(R.id.gallery_view_pager_sample_gallery);
		// An unknown or unloaded source gives null, which becomes an empty list so the pager shows
		// nothing instead of failing.
		pager.setAdapter(new FullScreenImageAdapter(getActivity(), items != null ? items : new ArrayList<EnFeedItem>()));
		// false skips the scroll animation so the gallery opens directly on the tapped photo;
		// ViewPager clamps a position outside the list.
		pager.setCurrentItem(getArguments().getInt(KEY_POSITION), false);
		return pager;
	}
}
