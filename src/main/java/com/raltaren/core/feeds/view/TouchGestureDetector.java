package com.raltaren.core.feeds.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports taps, scrolls, flings and long presses of the touches it is given to its listener.
 */
public class TouchGestureDetector {

	/** Override the gestures of interest; the others do nothing. */
	public static class OnTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
	}

	private final GestureDetector detector;

	public TouchGestureDetector(Context context, OnTouchGestureListener listener) {
		detector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
