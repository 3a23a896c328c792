/*
 * Supplies the cover flow's issues and their small cover images. Each getView reuses an
 * ItemCoverImage when it can. It shows the cover cached under the issue id, or else the ic_stub
 * placeholder and, when the issue's smallcoverimg file exists plain or as .padcloud, starts
 * HeadlineImagesLoader with this adapter's cache and the id. The app key is read once in the
 * constructor and stays null when it cannot be read.
 */
package com.raltaren.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.encrypted.image.loader.HeadlineImagesLoader;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.ItemCoverImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * The issues of the cover flow: each item is its EnPublicationIssue and shows the issue's small cover from the
 * issue folder (plain or encrypted), or the placeholder while there is none.
 */
public class ResourceImageAdapter extends BaseAdapter {

	private final Context context;
	private final List<EnPublicationIssue> issues;
	private final PreferenceManager preferenceManager;
	private final byte[] appKey;
	/** Cover bitmaps by issue id; the adapter is made anew for each new issue list. */
	private final LruCache<String, Bitmap> covers = new LruCache<String, Bitmap>(32);

	public ResourceImageAdapter(Context context, List<EnPublicationIssue> issues) {
		this.context = context;
		this.issues = issues;
		preferenceManager = new PreferenceManager(context);
		byte[] key = null;
		// getAppKey gives null when there is no app.key; an IOException also leaves the key null.
		try {
			key = BuEncryption.getAppKey(context, preferenceManager, "0000");
		} catch (IOException e) {
			// without the key only plain covers show
			APGLog.d("ResourceImageAdapter no app key: " + e.getMessage());
		}
		appKey = key;
	}

	@Override
	public int getCount() {
		return issues.size();
	}

	@Override
	public EnPublicationIssue getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemCoverImage cover = convertView instanceof ItemCoverImage ? (ItemCoverImage) convertView
				: new ItemCoverImage(context);
		// FIT_XY stretches the cover to whatever size the view is given.
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		EnPublicationIssue issue = getItem(position);
		String id = issue.getUniqueID();
		// The LruCache counts entries by default, so it keeps at most 32 covers. A hit returns at
		// once without touching the files.
		Bitmap cached = covers.get(id);
		if (cached != null) {
			cover.setImageBitmap(cached);
			return cover;
		}
		// The placeholder goes on first so a recycled view does not keep another issue's cover
		// while loading, or when no file exists.
		cover.setImageResource(R.drawable.ic_stub);
		String folder = Utils.getIssueFolderPathInInternal(context,
				preferenceManager.getString("KEY_PUBLICATION_FOLDER", ""), id);
		// The name is built from "smallcoverimg", the publication id, the issue id and ".jpg".
		// Only the plain path is passed on, even when just the .padcloud copy exists.
		File plain = new File(folder, Utils.getIssueResource("", "smallcoverimg",
				preferenceManager.getString("KEY_PUBLICATION_ID", ""), id, ".jpg"));
		if (plain.exists() || new File(plain.getPath() + ".padcloud").exists()) {
			// Covers have no progress bar here. The same password strings as the reader's
			// decryption are used.
			HeadlineImagesLoader.loadBitmap(context, plain.getAbsolutePath(), cover, null, null, appKey, "0000",
					"0000", covers, id);
		}
		return cover;
	}
}
