package com.raltaren.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.raltaren.core.R;

/**
 * The side drawer a DragLayout slides in from its right edge. A handle (R.id.right_handle) inside it stays in sight
 * while the drawer is closed; without one the drawer hides fully and is dragged in from the edge. The DragLayout
 * reports the drawer's movement to the listener.
 */
public class DraggedDrawer extends LinearLayout {

	/** Told how the drawer moves; a state is one of ViewDragHelper's (0 idle/settled, 1 dragging, 2 settling). */
	public interface DrawerListener {
		void onDrawerSlide(float openRatio);

		void onDrawerStateChanged(int state);

		void onDrawerOpened();

		void onDrawerOpening();

		void onDrawerClosed();
	}

	/** A DrawerListener doing nothing, to override in part. */
	public static class SimpleDrawerListener implements DrawerListener {
		@Override
		public void onDrawerSlide(float openRatio) {
		}

		@Override
		public void onDrawerStateChanged(int state) {
		}

		@Override
		public void onDrawerOpened() {
		}

		@Override
		public void onDrawerOpening() {
		}

		@Override
		public void onDrawerClosed() {
		}
	}

	private DrawerListener drawerListener;
	private boolean edgeDraggable;

	public DraggedDrawer(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DraggedDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setDrawerListener(DrawerListener listener) {
		drawerListener = listener;
	}

	public DrawerListener getDrawerListener() {
		return drawerListener;
	}

	/** Whether the user may drag the drawer by its handle. */
	public void setEdgeDraggable(boolean draggable) {
		edgeDraggable = draggable;
	}

	public boolean isEdgeDraggable() {
		return edgeDraggable;
	}

	/** The width left in sight when the drawer is closed: its handle's, if it holds one. */
	int getPeekWidth() {
		View handle = findViewById(R.id.right_handle);
		return handle == null || handle.getVisibility() == GONE ? 0 : handle.getMeasuredWidth();
	}
}
