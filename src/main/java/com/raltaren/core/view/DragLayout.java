/*
 * Places a right-hand DraggedDrawer from the stored openPx and moves it by touch through a
 * ViewDragHelper, or from code through openDrawerToOffset. Every move passes through
 * onDrawerMoved, which updates openPx and sends the open ratio to the drawer's listener. When the
 * helper goes idle, settled reports the drawer as opened or closed. onLayout restores the openPx
 * position after each layout pass, so a relayout does not undo a drag.
 */
package com.raltaren.core.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the screen's content and a DraggedDrawer that slides in from the right edge. The drawer can be dragged by
 * its handle unless locked, and opened or closed from code; its movement goes to the drawer's listener.
 * Lock modes as the support DrawerLayout's: 0 unlocked, 1 locked closed, 2 locked open.
 */
public class DragLayout extends FrameLayout {

	/**
	 * Only LOCK_MODE_UNLOCKED lets a touch capture the drawer; the other two modes block dragging,
	 * but openDrawer and closeDrawer still move it.
	 */
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	/** DragLayout's children's layout params; the drawer's width and height are set through them. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private final ViewDragHelper dragHelper;
	private DraggedDrawer drawer;
	/** How far the panel (beyond the handle) is in sight, in px; 0 is closed. */
	private int openPx;
	private int lockMode = LOCK_MODE_UNLOCKED;
	/**
	 * Cleared after its one message, so only the first settle with the drawer open sends it, until
	 * a new handler is set.
	 */
	private Handler firstOpenHandler;
	/**
	 * True from the first opening move out of the closed position until the next settle, so
	 * onDrawerOpening is sent once per opening.
	 */
	private boolean opening;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
		// Edge tracking lets a drag that starts at the right edge pull the drawer in even when no
		// handle is under the finger.
		dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
	}

	public void setDrawerLockMode(int mode) {
		lockMode = mode;
	}

	/** The handler is sent one empty message the first time the drawer opens. */
	public void setHandler(Handler handler) {
		firstOpenHandler = handler;
	}

	public boolean isDrawerVisible(View drawerView) {
		return drawerView == findDrawer() && openPx > 0;
	}

	public void openDrawer(View drawerView) {
		openDrawerToOffset(drawerView, drawerView.getWidth());
	}

	public void closeDrawer(View drawerView) {
		openDrawerToOffset(drawerView, 0);
	}

	/** Slides the drawer so that px of it, the handle included, are in sight (0 closes it). */
	public void openDrawerToOffset(View drawerView, int px) {
		DraggedDrawer d = findDrawer();
		if (d == null || drawerView != d) {
			return;
		}
		// With this view 1080 px wide, a 600 px drawer and a 40 px handle, px 300 gives left 780
		// and later openPx 260; px 0 is raised to the handle width, giving left 1040, which is
		// closed.
		int left = clampLeft(d, getWidth() - Math.max(px, d.getPeekWidth()));
		if (left < d.getLeft()) {
			notifyOpening(d);
		}
		// Returns false when the drawer already sits at left, so the move and settle are reported
		// here; otherwise computeScroll drives the slide and the idle state reports the settle.
		if (dragHelper.smoothSlideViewTo(d, left, d.getTop())) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			onDrawerMoved(d, left);
			settled(d);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		DraggedDrawer d = findDrawer();
		if (d != null) {
			int width = d.getMeasuredWidth();
			// Clamps openPx to the range the drawer's current width allows, then places the drawer
			// over the position FrameLayout just gave it.
			openPx = Math.min(openPx, Math.max(0, width - d.getPeekWidth()));
			int left = getWidth() - d.getPeekWidth() - openPx;
			d.layout(left, d.getTop(), left + width, d.getBottom());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	private DraggedDrawer findDrawer() {
		if (drawer == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof DraggedDrawer) {
					drawer = (DraggedDrawer) getChildAt(i);
				}
			}
		}
		return drawer;
	}

	private int clampLeft(DraggedDrawer d, int left) {
		return Math.max(getWidth() - d.getWidth(), Math.min(left, getWidth() - d.getPeekWidth()));
	}

	private void onDrawerMoved(DraggedDrawer d, int left) {
		openPx = getWidth() - d.getPeekWidth() - left;
		int range = d.getWidth() - d.getPeekWidth();
		if (d.getDrawerListener() != null) {
			// Ranges from 0 when closed to 1 when fully open; a drawer no wider than its handle
			// has range 0 and reports 0.
			d.getDrawerListener().onDrawerSlide(range > 0 ? (float) openPx / range : 0f);
		}
	}

	private void notifyOpening(DraggedDrawer d) {
		// Fires only for a move that starts from fully closed and has not already been reported
		// since the last settle.
		if (!opening && openPx == 0) {
			opening = true;
			if (d.getDrawerListener() != null) {
				d.getDrawerListener().onDrawerOpening();
			}
		}
	}

	private void settled(DraggedDrawer d) {
		opening = false;
		DraggedDrawer.DrawerListener listener = d.getDrawerListener();
		if (openPx > 0 && firstOpenHandler != null) {
			firstOpenHandler.sendEmptyMessage(0);
			firstOpenHandler = null;
		}
		if (listener != null) {
			if (openPx > 0) {
				listener.onDrawerOpened();
			} else {
				listener.onDrawerClosed();
			}
			listener.onDrawerStateChanged(ViewDragHelper.STATE_IDLE);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == findDrawer() && lockMode == LOCK_MODE_UNLOCKED && ((DraggedDrawer) child).isEdgeDraggable();
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			DraggedDrawer d = findDrawer();
			if (d != null && tryCaptureView(d, pointerId)) {
				dragHelper.captureChildView(d, pointerId);
			}
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (left < child.getLeft()) {
				notifyOpening((DraggedDrawer) child);
			}
			return clampLeft((DraggedDrawer) child, left);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return child.getWidth();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			onDrawerMoved((DraggedDrawer) changedView, left);
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			DraggedDrawer d = (DraggedDrawer) releasedChild;
			int range = d.getWidth() - d.getPeekWidth();
			// A leftward fling opens, a rightward one closes, and with no velocity the nearer end
			// wins: with range 560, openPx 300 passes 280 and opens.
			boolean open = xvel < 0 || (xvel == 0 && openPx > range / 2);
			int left = open ? getWidth() - d.getWidth() : getWidth() - d.getPeekWidth();
			dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			DraggedDrawer d = findDrawer();
			if (d == null) {
				return;
			}
			if (state == ViewDragHelper.STATE_IDLE) {
				settled(d);
			} else if (d.getDrawerListener() != null) {
				d.getDrawerListener().onDrawerStateChanged(state);
			}
		}
	}
}
