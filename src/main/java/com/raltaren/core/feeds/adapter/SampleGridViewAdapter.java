/*
 * Builds one image cell per feed item for a grid: a cell is created and sized only when no
 * reusable view is passed in, and every getView call then points the shared ImageLoader at the
 * item's text with this adapter's display options.
 */
package com.raltaren.core.feeds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square thumbnails of an album's photos (an album item's text is its thumbnail URL). The list is
 * the one FeedDataSource holds, so pages added to it show after notifyDataSetChanged; null shows
 * nothing.
 */
public class SampleGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<EnFeedItem> items;
	/**
	 * One options object serves every cell: a stub drawable while loading, an empty drawable for a
	 * null or empty URI, an error drawable on failure, and results kept in memory and on disk so
	 * scrolling back does not fetch again.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public SampleGridViewAdapter(Context context, ArrayList<EnFeedItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public EnFeedItem getItem(int position) {
		// Callers must stay below getCount(); a null list reports 0, so the grid asks for no
		// position.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			// Cell height is a third of the screen width, e.g. 1080 px wide gives 360 px, while
			// the width follows the grid column.
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for reused cells too, so a recycled view is pointed at the new position's image.
		ImageLoader.getInstance().displayImage(getItem(position).getText(), view, options);
		return view;
	}
}
