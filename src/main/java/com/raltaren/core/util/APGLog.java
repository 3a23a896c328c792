package com.raltaren.core.util;

import android.util.Log;

/**
 * Static logger over android.util.Log. A null message is logged as "null".
 */
public final class APGLog {

	private static final String TAG = "APG";

	private APGLog() {
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
