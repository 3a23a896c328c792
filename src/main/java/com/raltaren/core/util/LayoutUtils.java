package com.raltaren.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Layout helpers of the home and splash screens: background art picked by screen resolution, and the frames of the
 * custom buttons.
 */
public class LayoutUtils {

	private static final String IMAGES_FOLDER = "android_assets/images";

	/**
	 * The background for a screen whose exact-resolution file is missing: of the assets named
	 * prefix + "WxH_" + (tablet|phone) + ext, the one whose size is nearest to width x height, or null if none.
	 */
	public static Drawable getDrawableFromAssetForScreenRes(Context context, int width, int height, boolean isTablet,
			String prefix, String ext) {
		String name = findNearestAsset(context, width, height, isTablet, prefix, ext);
		if (name == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = context.getAssets().open(IMAGES_FOLDER + "/" + name);
			return new BitmapDrawable(context.getResources(), is);
		} catch (IOException e) {
			APGLog.d("getDrawableFromAssetForScreenRes " + e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The bottom layer's art by screen resolution (see getDrawableFromAssetForScreenRes); the layer is set to the
	 * full width at the image's aspect ratio and aligned to its parent's bottom.
	 */
	public static Drawable adjustBottomHomeScreen(Context context, int width, int height, boolean isTablet,
			String prefix, String ext, RelativeLayout bottomLayer) {
		Drawable d = getDrawableFromAssetForScreenRes(context, width, height, isTablet, prefix, ext);
		if (d instanceof BitmapDrawable && bottomLayer != null) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && bitmap.getWidth() > 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, bitmap.getHeight() * width / bitmap.getWidth());
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bottomLayer.setLayoutParams(params);
			}
		}
		return d;
	}

	private static String findNearestAsset(Context context, int width, int height, boolean isTablet, String prefix,
			String ext) {
		String suffix = (isTablet ? "_tablet" : "_phone") + ext;
		String[] names;
		try {
			names = context.getAssets().list(IMAGES_FOLDER);
		} catch (IOException e) {
			return null;
		}
		if (names == null) {
			return null;
		}
		String best = null;
		long bestDistance = Long.MAX_VALUE;
		for (String name : names) {
			if (!name.startsWith(prefix) || !name.endsWith(suffix)) {
				continue;
			}
			// "title_background_" also starts "title_background_bottom_": only a WxH part may follow the prefix
			String[] size = name.substring(prefix.length(), name.length() - suffix.length()).split("x");
			if (size.length != 2) {
				continue;
			}
			try {
				long dw = Integer.parseInt(size[0]) - width;
				long dh = Integer.parseInt(size[1]) - height;
				long distance = dw * dw + dh * dh;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = name;
				}
			} catch (NumberFormatException e) {
				// not a WxH name
			}
		}
		return best;
	}

	public static void hideSoftKeyBoard(IBinder windowToken, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/** Lifts the issue label and the buttons row above the bottom of the screen by their offsets. */
	public static void setFameForTextAndLayoutBtn(int labelBottomOfs, int buttonBottomOfs, TextView label,
			LinearLayout buttonsLayout) {
		setBottomMargin(label, labelBottomOfs);
		setBottomMargin(buttonsLayout, buttonBottomOfs);
	}

	private static void setBottomMargin(View view, int bottom) {
		if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.bottomMargin = bottom;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Sets a view's margins, and its height and width where given (a size of 0 keeps the layout's); centred in its
	 * parent when asked.
	 */
	public static void setLayout(int leftOfs, int topOfs, int rightOfs, int bottomOfs, int height, int width,
			boolean centerInParent, View view) {
		if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(leftOfs, topOfs, rightOfs, bottomOfs);
		if (height > 0) {
			params.height = height;
		}
		if (width > 0) {
			params.width = width;
		}
		if (centerInParent) {
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
			} else if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
			}
		}
		view.setLayoutParams(params);
	}

	/** Sets the padding of a button's frame and where the button sits in it (left, right, top, bottom, centre). */
	public static void setPropertiesLayoutBtn(int padding, boolean left, boolean right, boolean top, boolean bottom,
			boolean center, LinearLayout layout) {
		if (layout == null) {
			return;
		}
		int gravity = 0;
		if (left) {
			gravity |= Gravity.LEFT;
		}
		if (right) {
			gravity |= Gravity.RIGHT;
		}
		if (top) {
			gravity |= Gravity.TOP;
		}
		if (bottom) {
			gravity |= Gravity.BOTTOM;
		}
		if (center) {
			gravity |= Gravity.CENTER;
		}
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(gravity == 0 ? Gravity.NO_GRAVITY : gravity);
	}
}
