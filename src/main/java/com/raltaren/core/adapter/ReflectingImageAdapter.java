package com.raltaren.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.raltaren.core.view.CoverFlow;
import com.raltaren.core.view.ItemCoverImage;

/**
 * Wraps the covers of a ResourceImageAdapter for the CoverFlow: each cover gets the flow's image size with a
 * mirror image beneath it, and the centred one is marked selected.
 */
@SuppressWarnings("deprecation")
public class ReflectingImageAdapter extends BaseAdapter {

	/** The mirror image's height as a part of the cover's. */
	private static final float REFLECTION_RATIO = 0.25f;

	private final Context context;
	private final ResourceImageAdapter covers;
	private int centerPosition;

	public ReflectingImageAdapter(Context context, ResourceImageAdapter covers) {
		this.context = context;
		this.covers = covers;
	}

	public void setCenterPosition(int position) {
		centerPosition = position;
	}

	@Override
	public int getCount() {
		return covers.getCount();
	}

	@Override
	public Object getItem(int position) {
		return covers.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return covers.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemCoverImage cover = (ItemCoverImage) covers.getView(position, convertView, parent);
		if (parent instanceof CoverFlow) {
			CoverFlow flow = (CoverFlow) parent;
			int width = (int) flow.getImageWidth();
			int height = (int) flow.getImageHeight();
			if (width > 0 && height > 0) {
				int reflection = (int) (height * REFLECTION_RATIO);
				cover.setLayoutParams(new Gallery.LayoutParams(width, height + reflection));
				cover.setReflectionHeight(reflection);
			}
		}
		cover.setSelected(position == centerPosition);
		return cover;
	}
}
