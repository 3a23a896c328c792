package com.raltaren.core.feeds.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.raltaren.core.feeds.OnLinkClickHandler;

/**
 * Turns the links of a feed row's text into spans that hand a tap to the OnLinkClickHandler: the
 * anchors of an HTML text, or else the web addresses of a plain one.
 */
public class FeedsLinkify {

	private final OnLinkClickHandler handler;

	public FeedsLinkify(OnLinkClickHandler handler) {
		this.handler = handler;
	}

	/**
	 * Links the view's text now and every text set on it later, so it may be called before or
	 * after setText.
	 */
	public void applyAllLinks(HandleSpanClickTextView view, long accountId, boolean isPossiblySensitive) {
		view.setLinkify(this, accountId, isPossiblySensitive);
	}

	CharSequence addLinks(CharSequence text, final long accountId, final boolean isPossiblySensitive) {
		if (text == null) {
			return null;
		}
		Spannable spannable = new SpannableString(text);
		URLSpan[] anchors = spannable.getSpans(0, spannable.length(), URLSpan.class);
		if (anchors.length == 0) {
			Linkify.addLinks(spannable, Linkify.WEB_URLS);
			anchors = spannable.getSpans(0, spannable.length(), URLSpan.class);
		}
		for (URLSpan anchor : anchors) {
			final String url = anchor.getURL();
			int start = spannable.getSpanStart(anchor);
			int end = spannable.getSpanEnd(anchor);
			spannable.removeSpan(anchor);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					handler.onLinkClick(url, accountId, isPossiblySensitive);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
