package com.raltaren.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A cover in the cover flow. It remembers the last touch on it (where the quick action popup opens) and, when a
 * reflection height is set, draws the cover in the top part and its fading mirror image below.
 */
public class ItemCoverImage extends ImageView {

	private MotionEvent motionEvent;
	private int reflectionHeight;
	private final Paint coverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint fadePaint = new Paint();

	public ItemCoverImage(Context context) {
		super(context);
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/** The last touch on this cover, or null before the first. */
	public MotionEvent getMotionEvent() {
		return motionEvent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (motionEvent != null) {
			motionEvent.recycle();
		}
		motionEvent = MotionEvent.obtain(event);
		return super.dispatchTouchEvent(event);
	}

	/** Height in px of the mirror image under the cover; 0 draws the cover alone. */
	public void setReflectionHeight(int px) {
		reflectionHeight = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (reflectionHeight <= 0 || !(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		int w = getWidth();
		int coverHeight = getHeight() - reflectionHeight;
		if (w <= 0 || coverHeight <= 0) {
			return;
		}
		android.graphics.Rect dst = new android.graphics.Rect(0, 0, w, coverHeight);
		canvas.drawBitmap(bitmap, null, dst, coverPaint);

		int layer = canvas.saveLayer(0, coverHeight, w, getHeight(), null);
		int mirror = canvas.save();
		canvas.translate(0, 2 * coverHeight);
		canvas.scale(1, -1);
		canvas.drawBitmap(bitmap, null, dst, coverPaint);
		canvas.restoreToCount(mirror);
		fadePaint.setShader(new LinearGradient(0, coverHeight, 0, getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, coverHeight, w, getHeight(), fadePaint);
		canvas.restoreToCount(layer);
	}
}
