package com.raltaren.core.feeds.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pages through full-screen images. While the shown image is zoomed in, a drag pans the image
 * instead of turning the page.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		TouchImageView image = (TouchImageView) findViewWithTag(TouchImageView.ZOOMED_TAG);
		if (image != null) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
