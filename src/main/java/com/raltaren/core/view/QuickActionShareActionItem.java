package com.raltaren.core.view;

import android.graphics.drawable.Drawable;

/**
 * One entry of a quick action popup: its action id, title and optional icon.
 */
public class QuickActionShareActionItem {

	private final int actionId;
	private final String title;
	private final Drawable icon;

	public QuickActionShareActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
