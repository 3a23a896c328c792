package com.raltaren.core.feeds.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a time as a short age ("5 min. ago", "Yesterday", a date), after a prefix.
 */
public class ShortTimeView extends TextView {

	private String prefix = "";
	private long time = -1;

	public ShortTimeView(Context context) {
		super(context);
	}

	public ShortTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimePrefixText(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		update();
	}

	/** The time in milliseconds since the epoch. */
	public void setTime(long millis) {
		this.time = millis;
		update();
	}

	private void update() {
		if (time < 0) {
			setText(prefix);
			return;
		}
		CharSequence age = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
		setText(prefix + age);
	}
}
