package com.raltaren.core.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raltaren.core.R;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.util.NetworkUtils;

import vn.kloon.android.core.util.StringUtils;

/**
 * The subscriber's lock screen: login and password, or, with SUBSCRIBER_REGISTRATION_CODE set, one registration code
 * "LLLLL-PPPPP" (login and password of 5 characters each). The entry is checked as the automatic login checks the
 * hard-coded passcode, then logged in with BuGlobals' own subscriber login (/subscrlogin). "yes" finishes the
 * registration and opens the covers screen; "url:<page>" opens that landing page; a second line of the answer (or
 * the login's error) is shown as a message.
 */
public class AcLockScreen extends AppActivity implements View.OnClickListener {

	private EditText edtLogin;
	private EditText edtPassword;
	private EditText edtRegistrationCode;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_lock_screen);
		edtLogin = (EditText) findViewById(R.id.edt_login);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtRegistrationCode = (EditText) findViewById(R.id.edt_registration_code);
		boolean withCode = getPreferenceManager().getBoolean("SUBSCRIBER_REGISTRATION_CODE", false);
		edtRegistrationCode.setVisibility(withCode ? View.VISIBLE : View.GONE);
		edtLogin.setVisibility(withCode ? View.GONE : View.VISIBLE);
		edtPassword.setVisibility(withCode ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	/**
	 * Splits the entry and checks it for the empty fields and the code's form (as the automatic login checks the
	 * hard-coded passcode): {login, password}, or null with the error's string id in error[0]. BuGlobals' login
	 * checks the characters.
	 */
	static String[] checkInput(boolean withCode, String code, String login, String password, int[] error) {
		if (withCode) {
			if (StringUtils.isBlank(code)) {
				error[0] = R.string.subscriptionCodeEmptyFieldsError;
				return null;
			}
			if (code.length() != 11 || code.charAt(5) != '-') {
				error[0] = R.string.subscriptionCodeFormatError;
				return null;
			}
			login = code.substring(0, 5);
			password = code.substring(6);
		} else if (StringUtils.isBlank(login) || StringUtils.isBlank(password)) {
			error[0] = R.string.subscriptionLoginEmptyFieldsError;
			return null;
		}
		return new String[] { login, password };
	}

	@Override
	public void onClick(View v) {
		int[] error = new int[1];
		String[] entry = checkInput(getPreferenceManager().getBoolean("SUBSCRIBER_REGISTRATION_CODE", false),
				edtRegistrationCode.getText().toString().trim(), edtLogin.getText().toString().trim(),
				edtPassword.getText().toString().trim(), error);
		if (entry == null) {
			showAlert(error[0]);
		} else if (!NetworkUtils.hasInternetConnection(this)) {
			showAlert(R.string.subscriptionLoginNoInternet);
		} else {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.msgPleaseWait));
			new LoginAsyncTask().execute(entry[0], entry[1]);
		}
	}

	/** BuGlobals' subscriber login (/subscrlogin) with the entry; true on "yes". */
	private class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {
		private final BuGlobals globals = BuGlobals.getInstance(AcLockScreen.this);

		@Override
		protected Boolean doInBackground(String... params) {
			return globals.doSubscriberLoginForLogin(params[0], params[1], getTargetPublication(), AcLockScreen.this);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (success) {
				getPreferenceManager().saveBoolean("appState_lockScreenRegistrationFinished", true);
			}
			final String target = globals.urlOpen;
			String message = globals.message;
			if (StringUtils.isNotBlank(message) && !isFinishing()) {
				new AlertDialog.Builder(AcLockScreen.this).setMessage(message).setCancelable(false)
						.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								leave(success, target);
							}
						}).show();
			} else {
				leave(success, target);
			}
		}
	}

	/** To the landing page if there is one, else to the covers screen after a success; else stays. */
	private void leave(boolean success, String landingPage) {
		if (landingPage != null) {
			BuGlobals.getInstance(this).gotoAcLandingPageURL(landingPage, this);
		} else if (success) {
			Intent intent = new Intent(this, AcTitleCoversView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("NEEDS_TO_SHOW_LOCATION_ALERT", true);
			startActivity(intent);
			finish();
		}
	}
}
