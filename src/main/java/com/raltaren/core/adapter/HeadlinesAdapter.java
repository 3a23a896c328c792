/*
 * Shows one row per headline: its title always, then its image when "headline<id>.jpg" exists
 * plain or as ".padcloud" in the headlines folder, otherwise its description. An image comes from
 * memoryCache, keyed by headline id, unless the headline is marked updated or nothing is cached.
 * Otherwise HeadlineImagesLoader is handed the plain path, the keys and passwords, the progress
 * bar, the cache and the id. Rows fade in while the animation flag is set. updateHeadlinesList
 * replaces the whole list with a single refresh.
 */
package com.raltaren.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.encrypted.image.loader.HeadlineImagesLoader;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The headline stripes (hierarchy mode 3): one row per headline with its title and its image
 * (headline<id>.jpg, plain or .padcloud, from the headlines folder) or, without an image, its description.
 */
public class HeadlinesAdapter extends ArrayAdapter<EnHeadline> {

	private final int layoutResId;
	private final File headlinesFolder;
	private final byte[] appKey;
	private final String pwd1;
	private final String pwd2;
	private final LruCache<String, Bitmap> memoryCache;
	private boolean showHeadLineStripesModeAnimation = true;

	public HeadlinesAdapter(Context context, int layoutResId, List<EnHeadline> headlines, String publicationFolder,
			byte[] appKey, String pwd1, String pwd2, LruCache<String, Bitmap> memoryCache) {
		// The list is copied, so later changes to the caller's list do not reach the adapter until
		// updateHeadlinesList.
		super(context, layoutResId, new ArrayList<EnHeadline>(headlines));
		this.layoutResId = layoutResId;
		this.headlinesFolder = new File(Utils.getHeadlinesFolderPathInInternal(context, publicationFolder));
		this.appKey = appKey;
		this.pwd1 = pwd1;
		this.pwd2 = pwd2;
		this.memoryCache = memoryCache;
	}

	/** Whether rows fade in as they are shown. */
	public void setShowHeadLineStripesModeAnimation(boolean show) {
		showHeadLineStripesModeAnimation = show;
	}

	public void updateHeadlinesList(List<EnHeadline> headlines) {
		// Turned off so clear and addAll do not each refresh the view; the one
		// notifyDataSetChanged below does it.
		setNotifyOnChange(false);
		clear();
		addAll(headlines);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		EnHeadline item = getItem(position);
		ImageView image = (ImageView) row.findViewById(R.id.headline_image_view);
		TextView title = (TextView) row.findViewById(R.id.headline_title_text_view);
		TextView description = (TextView) row.findViewById(R.id.headline_description_text_view);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.prg_loading);

		title.setText(item.getTitle() == null ? "" : item.getTitle());
		File plain = new File(headlinesFolder, "headline" + item.getId() + ".jpg");
		// The plain path is what the loader gets, even when only the encrypted copy exists.
		if (plain.exists() || new File(plain.getPath() + ".padcloud").exists()) {
			image.setVisibility(View.VISIBLE);
			description.setVisibility(View.GONE);
			// With no cache every image row goes to the loader.
			Bitmap cached = memoryCache == null ? null : memoryCache.get(item.getId());
			// An updated image is loaded again even when an older bitmap is cached, so the stale
			// one is not shown.
			if (!item.isImageUpdated() && cached != null) {
				image.setImageBitmap(cached);
				progress.setVisibility(View.GONE);
			} else {
				HeadlineImagesLoader.loadBitmap(getContext(), plain.getAbsolutePath(), image, progress, null, appKey,
						pwd1, pwd2, memoryCache, item.getId());
			}
		} else {
			// The progress bar is hidden here too, since a recycled row may carry a spinner from
			// an image row.
			image.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			description.setVisibility(View.VISIBLE);
			description.setText(item.getDescription() == null ? "" : item.getDescription());
		}
		// Runs on every getView, so rows scrolled back into view fade in again.
		if (showHeadLineStripesModeAnimation) {
			row.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.headline_fade_in));
		}
		return row;
	}
}
