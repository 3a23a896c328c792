package com.raltaren.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.raltaren.core.R;
import com.raltaren.core.activity.AcTitleCoversView;

/**
 * The tablet info popup showing the publisher's own about page (asset android_assets/app_config/about/about.html).
 * It offers to log out (the screen's logout dialog) while the server allows the subscriber's deregistration.
 */
public class QuickActionInfoCustom {

	public interface OnDismissListener {
		void onDismiss();
	}

	private final PopupWindow window;
	private OnDismissListener dismissListener;

	public QuickActionInfoCustom(Context context, final AcTitleCoversView screen) {
		View content = LayoutInflater.from(context).inflate(R.layout.info_content, null);
		showInfo(context, content);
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

	/** Fills the popup's content: the about page. */
	protected void showInfo(Context context, View content) {
		content.findViewById(R.id.info_text).setVisibility(View.GONE);
		((WebView) content.findViewById(R.id.info_webview))
				.loadUrl("file:///android_asset/android_assets/app_config/about/about.html");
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
