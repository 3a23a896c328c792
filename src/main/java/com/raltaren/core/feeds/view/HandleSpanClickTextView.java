package com.raltaren.core.feeds.view;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view that follows taps on its link spans itself, without a movement method (which would
 * take the row's own clicks and scrolling). With a FeedsLinkify set, every text set is linked.
 */
public class HandleSpanClickTextView extends TextView {

	private FeedsLinkify linkify;
	private long accountId;
	private boolean isPossiblySensitive;

	public HandleSpanClickTextView(Context context) {
		super(context);
	}

	public HandleSpanClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setLinkify(FeedsLinkify linkify, long accountId, boolean isPossiblySensitive) {
		this.linkify = linkify;
		this.accountId = accountId;
		this.isPossiblySensitive = isPossiblySensitive;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// linkify is still null while the TextView constructor sets the first text
		super.setText(linkify == null ? text : linkify.addLinks(text, accountId, isPossiblySensitive), type);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ClickableSpan span = spanAt(event);
		if (span != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				span.onClick(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan spanAt(MotionEvent event) {
		if (!(getText() instanceof Spanned) || getLayout() == null) {
			return null;
		}
		int offset = getOffsetForPosition(event.getX(), event.getY());
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
