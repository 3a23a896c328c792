/*
 * Shows a web page, whose address comes from the starting intent, in a WebView, with a progress
 * dialog that stays up until the page finishes loading. The on-screen back button and the system
 * back key take the same path: they show the dialog again and run a background task that does no
 * work. When that task completes, the activity finishes and starts the title covers activity in a
 * cleared task. All of these paths share the one dialog field, and each dismisses any dialog it
 * holds before showing a new one.
 */
package com.raltaren.core.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.raltaren.core.R;

import vn.kloon.android.core.intents.IntentManager;

public class AcWebViewPageURL extends AppActivity implements View.OnClickListener {

	public static final String PAGE_URL = "pageURL";
	private String mpageLink;
	private WebView mWebViewInfo;
	private Button mBtnBack;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_landingpageurl);
		// The link must be read here because loadDataView, called at the end of onCreate, builds
		// the address from it.
		mpageLink = getIntent().getExtras().getString(PAGE_URL);
		mBtnBack = (Button) findViewById(R.id.btn_back_landingpage);
		mBtnBack.setOnClickListener(this);
		mWebViewInfo = (WebView) findViewById(R.id.webview_pandingpageurl);
		loadDataView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadDataView() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.msgPleaseWait));
		StringBuilder urlWebView = new StringBuilder();

		if ((mpageLink.startsWith("http://") || mpageLink.startsWith("https://"))) {
			urlWebView.append(mpageLink);
		} else {
			urlWebView.append("http://").append(mpageLink);
		}

		mWebViewInfo.loadUrl(urlWebView.toString());
		// This client keeps link taps inside this WebView and closes the progress dialog once the
		// page has finished loading.
		mWebViewInfo.setWebViewClient(new InfoWebViewClient());
		mWebViewInfo.setVisibility(View.VISIBLE);
		// Initial scale 1, used with overview mode and a wide viewport, makes the page open zoomed
		// out to fit its full width.
		mWebViewInfo.setInitialScale(1);
		mWebViewInfo.getSettings().setJavaScriptEnabled(true);
		mWebViewInfo.getSettings().setLoadWithOverviewMode(true);
		mWebViewInfo.getSettings().setUseWideViewPort(true);
		mWebViewInfo.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebViewInfo.setScrollbarFadingEnabled(false);
	}

	class InfoWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView myWebView, String url) {
			// Returning false lets the WebView load the tapped link itself instead of passing it
			// to another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_landingpage) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.msgPleaseWait));
			executeBackPressAsyncTask();
		}

	}

	/**
	 * The background step only returns 0, so the task's real effect is to run the navigation in
	 * onPostExecute on the main thread after the dialog has been shown.
	 */
	private class BackPressedAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			gotoAcTitleCoversView();
		}
	}

	private void executeBackPressAsyncTask() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new BackPressedAsyncTask().execute(0);
		} else {
			new BackPressedAsyncTask().execute(0);
		}
	}

	@Override
	public void onBackPressed() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.msgPleaseWait));
		executeBackPressAsyncTask();
	}

	private void gotoAcTitleCoversView() {
		// The flags passed are FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_NEW_TASK, which Android
		// combines to clear the existing task and start the title covers activity as its root.
		finish();
		IntentManager
		.startActivity(
				this,
				com.raltaren.core.activity.AcTitleCoversView.class,
				null, Integer.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TASK), Integer.valueOf(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
