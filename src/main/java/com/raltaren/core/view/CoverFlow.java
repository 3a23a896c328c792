package com.raltaren.core.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * The home screen's row of issue covers: a Gallery whose covers are turned away and pushed back the further they
 * are from the centre. The adapter sizes each cover from getImageWidth()/getImageHeight().
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/** The most a side cover is turned, in degrees. */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** How far back (camera z) a side cover is pushed at most. */
	private static final float MAX_ZOOM = 120f;

	private final Camera camera = new Camera();
	private float imageWidth;
	private float imageHeight;

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setImageWidth(float width) {
		imageWidth = width;
		requestLayout();
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public void setImageHeight(float height) {
		imageHeight = height;
		requestLayout();
	}

	public float getImageHeight() {
		return imageHeight;
	}

	/** The centred cover is drawn last, over its neighbours. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return selected;
		}
		return i >= selected ? i + 1 : i;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = Math.max(1, child.getWidth());
		float offset = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		camera.save();
		Matrix matrix = t.getMatrix();
		camera.translate(0f, 0f, Math.abs(offset) * MAX_ZOOM);
		camera.rotateY(offset * MAX_ROTATION_ANGLE);
		camera.getMatrix(matrix);
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		camera.restore();
		return true;
	}
}
