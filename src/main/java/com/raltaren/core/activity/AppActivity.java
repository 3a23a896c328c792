package com.raltaren.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.raltaren.core.R;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Base of every screen: the app's preferences, the device kind, the target publication, and the alerts and
 * start-up dialogs the splash flow (BuGlobals) shows on it.
 */
public class AppActivity extends FragmentActivity {

	/** How long the "receiving configuration" dialog waits before the timeout handler is told. */
	private static final long RECEIVE_SUBCRIBER_CONFIG_TIMEOUT = 30000;

	private PreferenceManager preferenceManager;
	private ProgressDialog receiveSubcriberConfigDialog;
	private Handler receiveSubcriberConfigTimeoutHandler;
	private Dialog connectionErrorDialog;

	public PreferenceManager getPreferenceManager() {
		if (preferenceManager == null) {
			preferenceManager = new PreferenceManager(this);
		}
		return preferenceManager;
	}

	public boolean isTablet() {
		return Utils.isTabletDevice(this);
	}

	/** The publication id the issues are listed, downloaded and named under. */
	public String getTargetPublication() {
		return getPreferenceManager().getString(GlobalConstants.KEY_PUBLICATION_ID, "");
	}

	public String getTargetPublicationFolder() {
		return getPreferenceManager().getString(GlobalConstants.KEY_PUBLICATION_FOLDER, "");
	}

	public void showAlert(int stringResId) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(stringResId).setPositiveButton(R.string.buttonOK, null).show();
	}

	public void closeApplication() {
		finish();
	}

	/**
	 * Shows the "receiving configuration" dialog; if it is still up after RECEIVE_SUBCRIBER_CONFIG_TIMEOUT, the
	 * timeout handler gets a message.
	 */
	public void showReceiveSubcliberConfigDialog(Handler timeoutHandler) {
		dismissReceiveSubcliberConfigDialog();
		receiveSubcriberConfigDialog = ProgressDialog.show(this, null, getString(R.string.msgReceivingSubscriberConfig));
		receiveSubcriberConfigTimeoutHandler = timeoutHandler;
		if (timeoutHandler != null) {
			timeoutHandler.sendEmptyMessageDelayed(0, RECEIVE_SUBCRIBER_CONFIG_TIMEOUT);
		}
	}

	public void dismissReceiveSubcliberConfigDialog() {
		if (receiveSubcriberConfigTimeoutHandler != null) {
			receiveSubcriberConfigTimeoutHandler.removeMessages(0);
			receiveSubcriberConfigTimeoutHandler = null;
		}
		if (receiveSubcriberConfigDialog != null) {
			receiveSubcriberConfigDialog.dismiss();
			receiveSubcriberConfigDialog = null;
		}
	}

	/**
	 * Shows the no-connection dialog. Each of its buttons sends the handler a message whose data holds
	 * KEY_CONNECTION_ERROR_SELECT = the button's id (R.id.btn_try_again or R.id.btn_settings); "try again" also
	 * closes the dialog, "settings" leaves it up for the return.
	 */
	public void showConnectionErrorDialog(final Handler selectionHandler) {
		dismissConnectionErrorDialog();
		if (isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_connection_error);
		dialog.setCancelable(false);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_try_again) {
					dismissConnectionErrorDialog();
				}
				Message msg = selectionHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt(GlobalConstants.KEY_CONNECTION_ERROR_SELECT, v.getId());
				msg.setData(data);
				selectionHandler.sendMessage(msg);
			}
		};
		dialog.findViewById(R.id.btn_try_again).setOnClickListener(onClick);
		dialog.findViewById(R.id.btn_settings).setOnClickListener(onClick);
		connectionErrorDialog = dialog;
		dialog.show();
	}

	public void dismissConnectionErrorDialog() {
		if (connectionErrorDialog != null) {
			connectionErrorDialog.dismiss();
			connectionErrorDialog = null;
		}
	}
}
