package com.raltaren.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raltaren.core.R;

/**
 * A tile of the headline grid (hierarchy mode 1): image with progress, or description, and the title.
 */
public class HeadlineGridItem extends LinearLayout {

	public HeadlineGridItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.headline_grid_item, this, true);
	}
}
