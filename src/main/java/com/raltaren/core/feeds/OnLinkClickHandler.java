package com.raltaren.core.feeds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link tapped in a feed row in the browser.
 */
public class OnLinkClickHandler {

	private final Context context;

	public OnLinkClickHandler(Context context) {
		this.context = context;
	}

	public void onLinkClick(String link, long accountId, boolean sensitive) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
