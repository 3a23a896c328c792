package com.raltaren.core.feeds.utils;

import android.support.v4.app.FragmentManager;
import android.view.View;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * What the feed loading and the drawer need from the screen that hosts the feed drawer.
 */
public interface IFeedView {

	View requestViewByID(int id);

	/** True on a tablet. */
	boolean viewMode();

	FragmentManager getActivityFragmentManager();

	PreferenceManager getPreferencesManager();
}
