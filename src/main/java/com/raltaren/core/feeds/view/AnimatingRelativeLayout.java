package com.raltaren.core.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A panel that fades in when shown and fades out when hidden.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	private static final long DURATION = 300;

	public AnimatingRelativeLayout(Context context) {
		super(context);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(DURATION);
		startAnimation(fadeIn);
	}

	/** Gone at once, so a later show() animates it in again; the fade plays over the change. */
	public void hide() {
		Animation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(DURATION);
		startAnimation(fadeOut);
		setVisibility(View.GONE);
	}
}
