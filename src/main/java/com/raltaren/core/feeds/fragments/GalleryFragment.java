/*
 * Shows one image from a url passed as an argument, loaded by Universal Image Loader into a
 * touch-enabled image view. A tap toggles the host activity's panels: it hides them when the
 * action bar is showing and shows them otherwise. A scroll hides them if they are visible. The
 * host must be an AlbumFragmentActivity, because it is cast to that type.
 */
package com.raltaren.core.feeds.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.raltaren.core.R;
import com.raltaren.core.feeds.AlbumFragmentActivity;
import com.raltaren.core.feeds.view.TouchGestureDetector;
import com.raltaren.core.feeds.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryFragment extends Fragment {

	/**
	 * Argument key for the image url
	 */
	private static final String KEY_URL = "imageUrl";

	/**
	 * Image view of the fragment
	 */
	private TouchImageView image;
	
	/** Progress bar view */
	private ProgressBar progress;
	
	/**
	 * Object of image loader
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Options for image visualization
	 */
	private DisplayImageOptions options;
	
	/**
	 * This is the object to get gestures options like onfling, scroll, double tap, onlongpress and so on.
	 */
	private TouchGestureDetector mTouchGestureDetector;
	
	/**
	 * The url goes into the arguments Bundle, so it is still there when the framework recreates
	 * the fragment with its no-argument constructor.
	 */
	public static GalleryFragment getInstance(String imageUrl) {
		GalleryFragment galleryFragment = new GalleryFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, imageUrl);
		galleryFragment.setArguments(args);
		return galleryFragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the layout is inflated without a parent, the root's layout parameters from XML
		// are not applied.
		View v = inflater.inflate(R.layout.gallery_view_pager_sample_item, null);
		image = (TouchImageView) v
				.findViewById(R.id.gallery_view_pager_sample_item_image);
		String url = getArguments().getString(KEY_URL);

		// Progress bar
		progress = (ProgressBar) v.findViewById(R.id.gallery_view_pager_sample_item_progress);

		imageLoader.displayImage(url, image, options, null);
	
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// read actionbar visibility.
				if (getActivity().getActionBar().isShowing()) {
					// hides the panel's 
					((AlbumFragmentActivity) getActivity()).hidePanels();
				} else {
					((AlbumFragmentActivity) getActivity()).showPanels();
				}
			}
		});

		
		TouchGestureDetector.OnTouchGestureListener listener = new TouchGestureDetector.OnTouchGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				// The cast throws ClassCastException if the fragment sits in any other activity.
				AlbumFragmentActivity albumFragmentActivity = ((AlbumFragmentActivity) getActivity());
				if (albumFragmentActivity.isPanelsVisible())
					albumFragmentActivity.hidePanels();

				return super.onScroll(e1, e2, distanceX, distanceY);
			}

		};

		
		mTouchGestureDetector = new TouchGestureDetector(getActivity(), listener);

		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchGestureDetector.onTouchEvent(event);
				// Returning false lets the view handle the event as well, so the click listener
				// still fires after the detector has seen the touch.
				return false;
			}
		});

		
		return v;
	}
}
