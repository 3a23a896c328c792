/*
 * Lists the feed sources FeedDataSource has retrieved, one row each with the source's title and,
 * only for sources with a custom image, that image loaded through the shared ImageLoader. The list
 * is fetched again on every notifyDataSetChanged, so callers show new sources by calling it after
 * a load.
 */
package com.raltaren.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedDataSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The drawer's list of the feed sources that have something to show, read from FeedDataSource, so
 * notifyDataSetChanged after a load shows the new sources. A row shows the source's title and,
 * when it has one, its image.
 */
public class FeedSourcesAdapter extends BaseAdapter {

	private final Context context;
	private final int layoutResId;
	private List<EnFeedSource> sources;

	public FeedSourcesAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.sources = FeedDataSource.getInstance().getRetrievedSources();
	}

	@Override
	public void notifyDataSetChanged() {
		// Fetched before super's call, so the list view then asks counts and rows of the new list.
		sources = FeedDataSource.getInstance().getRetrievedSources();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sources.size();
	}

	@Override
	public EnFeedSource getItem(int position) {
		return sources.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the sources' own ids, not positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		EnFeedSource source = getItem(position);
		((TextView) convertView.findViewById(R.id.feed_source_title)).setText(source.getTitle());
		ImageView image = (ImageView) convertView.findViewById(R.id.feed_source_image);
		if (source.hasCustomImage()) {
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(source.getImageUrl(), image);
		} else {
			// Hidden explicitly because a recycled row may still show an earlier source's image.
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
