// Stand-in for the maker's unavailable helper library (vn.kloon.android.core): the app's key/value
// preference store, written from its callers. Called members only.
package vn.kloon.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance works on the same SharedPreferences file, so a value saved through one instance
 * is read at once through any other.
 */
public class PreferenceManager {

	private static final String PREFERENCES_NAME = "app_preferences";

	private final SharedPreferences preferences;

	public PreferenceManager(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void saveFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	/**
	 * SharedPreferences has no double type: the value is kept as its text.
	 */
	public void saveDouble(String key, double value) {
		preferences.edit().putString(key, String.valueOf(value)).commit();
	}
}
