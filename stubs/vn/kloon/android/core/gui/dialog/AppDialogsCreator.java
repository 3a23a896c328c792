// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): builds the app's
// dialogs, written from its callers. Called members only.
package vn.kloon.android.core.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import vn.kloon.android.core.interfaces.IOnDialogButtonClick;

public class AppDialogsCreator {

	/**
	 * A yes/no dialog: the positive button calls onConfirm, the negative one onDecline, each with
	 * the button's text. Either callback may be null.
	 */
	public Dialog getConfirmDialog(Context context, int titleResId, int messageResId,
			final IOnDialogButtonClick onConfirm, final IOnDialogButtonClick onDecline) {
		final String yes = context.getString(android.R.string.yes);
		final String no = context.getString(android.R.string.no);
		return new AlertDialog.Builder(context)
				.setTitle(titleResId)
				.setMessage(messageResId)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onConfirm != null) {
							onConfirm.onClickEvent(yes);
						}
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onDecline != null) {
							onDecline.onClickEvent(no);
						}
					}
				})
				.create();
	}
}
