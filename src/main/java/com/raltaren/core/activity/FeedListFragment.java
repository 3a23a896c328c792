package com.raltaren.core.activity;

import android.support.v4.app.ListFragment;

/**
 * A feed list shown in the drawer of its host activity, which decides what the back key does.
 */
public class FeedListFragment extends ListFragment {

	/** Implemented by the activity hosting feed lists. */
	public interface OnBackKeyListener {
		/** True when the back key was handled (the drawer went back or closed). */
		boolean onBackKeyPressed();
	}
}
