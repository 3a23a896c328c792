package com.raltaren.core.feeds.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view zoomed by pinching (1x to 4x) and panned by dragging while zoomed. Back at 1x the
 * image fits the view again. A zoomed view carries ZOOMED_TAG, so its GalleryViewPager leaves the
 * drag to it.
 */
public class TouchImageView extends ImageView {

	static final String ZOOMED_TAG = "zoomed";

	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector scaleDetector;
	private final Matrix zoom = new Matrix();
	private float scale = 1f;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyZoom();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (scale > 1f && !scaleDetector.isInProgress()) {
					zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
					applyZoom();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
		}
		return super.onTouchEvent(event) || scale > 1f;
	}

	private void applyZoom() {
		if (scale <= 1f) {
			scale = 1f;
			zoom.reset();
			setScaleType(ScaleType.FIT_CENTER);
			setTag(null);
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// start from the fitted image, so zooming continues from what is shown
			Matrix fitted = new Matrix(getImageMatrix());
			fitted.postConcat(zoom);
			zoom.set(fitted);
			setScaleType(ScaleType.MATRIX);
		}
		setImageMatrix(zoom);
		setTag(ZOOMED_TAG);
	}
}
