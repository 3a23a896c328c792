/*
 * Builds a PopupWindow around a LinearLayout of text items and shows it below a box on an anchor
 * view. addActionItem adds one clickable view per item; a click calls the click listener with the
 * item's index and action id, then closes the popup. Any dismissal, whether by an item or by an
 * outside touch, reaches the dismiss listener.
 */
package com.raltaren.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltaren.core.entity.EnRect;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of action items (here: delete issue) shown over a tapped area of a view. A tap on an item tells
 * the listener and closes the popup.
 */
public class QuickActionDelete {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionDelete source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout track;
	private final List<QuickActionShareActionItem> items = new ArrayList<QuickActionShareActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickActionDelete(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		// Any orientation value other than HORIZONTAL gives a vertical list.
		track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		track.setBackgroundColor(0xee222222);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, even a transparent one, is needed for outside touches to dismiss
		// the popup.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Reads the field at dismiss time, so a listener set after construction is still
				// called.
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(QuickActionShareActionItem item) {
		// The item's index in add order, fixed when it is added.
		final int pos = items.size();
		final int actionId = item.getActionId();
		items.add(item);
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(0xffffffff);
		view.setPadding(24, 16, 24, 16);
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickActionDelete.this, pos, actionId);
				}
				dismiss();
			}
		});
		track.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the popup under rect, a box in the anchor's coordinates. */
	public void show(View anchor, EnRect rect) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Converts to screen coordinates: an anchor at (0, 200) and a rect at x 50, y 100, height
		// 300 put the popup's top left at (50, 600), just under the box.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + rect.x, location[1] + rect.y + rect.height);
	}

	public void dismiss() {
		window.dismiss();
	}
}
