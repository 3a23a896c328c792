package com.raltaren.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.raltaren.core.R;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.util.Utils;

/**
 * The tablet info popup with the app's name and version, used when there is no about page.
 * It offers to log out (the screen's logout dialog) while the server allows the subscriber's deregistration.
 */
public class QuickActionInfoDefault {

	public interface OnDismissListener {
		void onDismiss();
	}

	private final PopupWindow window;
	private OnDismissListener dismissListener;

	public QuickActionInfoDefault(Context context, final AcTitleCoversView screen) {
		View content = LayoutInflater.from(context).inflate(R.layout.info_content, null);
		content.findViewById(R.id.info_webview).setVisibility(View.GONE);
		((TextView) content.findViewById(R.id.info_text)).setText(context.getString(R.string.app_name) + "\n"
				+ context.getString(R.string.infoVersion, Utils.getClientVersion(context)));
		View logout = content.findViewById(R.id.btn_logout);
		logout.setVisibility(screen.getPreferenceManager().getBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", false)
				? View.VISIBLE : View.GONE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				screen.showDialogLogout();
			}
		});
		int width = context.getResources().getDimensionPixelSize(R.dimen.info_popup_width);
		int height = context.getResources().getDimensionPixelSize(R.dimen.info_popup_height);
		window = new PopupWindow(content, width, height, true);
		window.setBackgroundDrawable(new ColorDrawable(0xff202020));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the popup under the anchor (the info button). */
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
