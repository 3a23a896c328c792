// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): starts activities,
// written from its callers. Called members only.
package vn.kloon.android.core.intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class IntentManager {

	private IntentManager() {
	}

	/**
	 * Starts cls with the extras (may be null) and every given flag added; flags itself may be
	 * null and a flag 0 adds nothing.
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle extras, Integer... flags) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (flags != null) {
			for (Integer flag : flags) {
				if (flag != null) {
					intent.addFlags(flag);
				}
			}
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
