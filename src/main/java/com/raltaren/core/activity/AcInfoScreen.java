package com.raltaren.core.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.util.Utils;

import java.io.IOException;

/**
 * The phones' info screen: the publisher's about page (asset android_assets/app_config/about/about.html) when there
 * is one, otherwise the app's name and version. It offers to log out (the covers screen's logout dialog) while the
 * server allows the subscriber's deregistration.
 */
public class AcInfoScreen extends AppActivity {

	/** The covers screen's request: a RESULT_OK asks it for its logout dialog. */
	public static final int REQUEST_LOGOUT = 44;

	private static final String ABOUT_PAGE = "android_assets/app_config/about/about.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_content);
		View logout = findViewById(R.id.btn_logout);
		logout.setVisibility(getPreferenceManager().getBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", false)
				? View.VISIBLE : View.GONE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		WebView about = (WebView) findViewById(R.id.info_webview);
		TextView text = (TextView) findViewById(R.id.info_text);
		try {
			getAssets().open(ABOUT_PAGE).close();
			text.setVisibility(View.GONE);
			about.loadUrl("file:///android_asset/" + ABOUT_PAGE);
		} catch (IOException e) {
			about.setVisibility(View.GONE);
			text.setText(getString(R.string.app_name) + "\n" + getString(R.string.infoVersion, Utils.getClientVersion(this)));
		}
	}
}
