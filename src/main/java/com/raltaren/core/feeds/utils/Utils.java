package com.raltaren.core.feeds.utils;

import android.text.TextUtils;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * Text helpers of the feed screens.
 */
public class Utils {

	/**
	 * The tweet as HTML: the text escaped, each shortened link replaced by an anchor to its
	 * expanded address showing its display text, media links dropped (the media are shown as
	 * attachments) and line breaks kept.
	 */
	public static String formatStatusText(Status status) {
		String text = status.getText();
		if (text == null) {
			return "";
		}
		String html = TextUtils.htmlEncode(text);
		for (URLEntity url : status.getURLEntities()) {
			String anchor = "<a href=\"" + TextUtils.htmlEncode(url.getExpandedURL()) + "\">"
					+ TextUtils.htmlEncode(url.getDisplayURL()) + "</a>";
			html = html.replace(TextUtils.htmlEncode(url.getURL()), anchor);
		}
		for (MediaEntity media : status.getMediaEntities()) {
			html = html.replace(TextUtils.htmlEncode(media.getURL()), "");
		}
		return html.trim().replace("\n", "<br/>");
	}
}
