package com.raltaren.core.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.util.Utils;

/**
 * The tablet info popup with the app's name and version, used when there is no about page.
 * It offers to log out (the screen's logout dialog) while the server allows the subscriber's deregistration.
 */
public class QuickActionInfoDefault extends QuickActionInfoCustom {

	public QuickActionInfoDefault(Context context, AcTitleCoversView screen) {
		super(context, screen);
	}

	@Override
	protected void showInfo(Context context, View content) {
		content.findViewById(R.id.info_webview).setVisibility(View.GONE);
		((TextView) content.findViewById(R.id.info_text)).setText(context.getString(R.string.app_name) + "\n"
				+ context.getString(R.string.infoVersion, Utils.getClientVersion(context)));
	}
}
