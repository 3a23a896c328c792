/*
 * Feeds a pager with full-screen images. Each constructor turns its input into a list of urls,
 * taken from attachments or from item image urls, and getItem builds a GalleryFragment for the url
 * at that position. The page count is the size of that list.
 */
package com.raltaren.core.feeds.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.feeds.fragments.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAdapter extends FragmentStatePagerAdapter {

	private List<String> urls = new ArrayList<String>();

	public FullScreenImageAdapter(FragmentActivity activity,
			ArrayList<EnFeedAttachment> attachments) {
		super(activity.getSupportFragmentManager());
		for (EnFeedAttachment enFeedAttachment : attachments) {
			urls.add(enFeedAttachment.getUrl());
		}
	}

	public FullScreenImageAdapter(FragmentActivity activity, List<EnFeedItem> list) {
		super(activity.getSupportFragmentManager());
		for (EnFeedItem enFeedItem : list) {
			urls.add(enFeedItem.getImageUrl());
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Position runs from 0 to getCount() - 1, matching the order of the input list.
		return GalleryFragment.getInstance(urls.get(position));
	}

	@Override
	public int getCount() {
		return urls.size();
	}

}
