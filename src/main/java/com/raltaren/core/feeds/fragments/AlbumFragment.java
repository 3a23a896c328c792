/*
 * Puts a list of attachments into the fragment's arguments, then, when the view is created, builds
 * a paging gallery over that list in code with no layout inflation.
 */
package com.raltaren.core.feeds.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.feeds.adapter.FullScreenImageAdapter;
import com.raltaren.core.feeds.view.GalleryViewPager;

import java.util.ArrayList;

/**
 * The attachments of one feed item, one full-screen page each.
 */
public class AlbumFragment extends Fragment {

	private static final String KEY_ATTACHMENTS = "attachments";

	public static AlbumFragment newInstance(ArrayList<EnFeedAttachment> attachments) {
		AlbumFragment fragment = new AlbumFragment();
		Bundle args = new Bundle();
		// Kept as Serializable so the list comes back when the fragment is recreated from its
		// arguments; its elements must therefore be serializable.
		args.putSerializable(KEY_ATTACHMENTS, attachments);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GalleryViewPager pager = new GalleryViewPager(getActivity());
		// The framework saves and restores a view's state, such as the current page, only when the
		// view has an id.
		pager.setId(R.id.gallery_view_pager_sample_gallery);
		// Precondition: the fragment was built by newInstance, since getArguments() is otherwise
		// null.
		ArrayList<EnFeedAttachment> attachments = (ArrayList<EnFeedAttachment>) getArguments().getSerializable(KEY_ATTACHMENTS);
		pager.setAdapter(new FullScreenImageAdapter(getActivity(), attachments));
		return pager;
	}
}
