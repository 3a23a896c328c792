package com.raltaren.core.feeds;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.utils.FeedUtils;
import com.raltaren.core.feeds.utils.IFeedView;

/**
 * A tap on a source in the drawer's source list opens that source; a list opened in the drawer
 * goes on the back stack, so back returns to the sources.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;
	private final IFeedView feedView;

	public DrawerItemClickListener(Context context, IFeedView feedView) {
		this.context = context;
		this.feedView = feedView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeedUtils.showSource(context, feedView, (EnFeedSource) parent.getItemAtPosition(position), true);
	}
}
