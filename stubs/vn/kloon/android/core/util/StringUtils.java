// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): null-safe string
// helpers, written from their callers. Called members only.
package vn.kloon.android.core.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** True for null, the empty string and whitespace only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** Trims whitespace from both ends; null stays null. */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}
}
