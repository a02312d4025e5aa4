package com.example.iland.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.iland.common.SharedPreferenceHelp;

/**
 * Typed access to the app's preferences file: a value is stored by its runtime type and read back
 * by the type of the default.
 */
public class SharePreferenceUtils {

	/**
	 * Integer and Boolean keep their type; anything else is stored as its text, and
	 * a null value removes the key.
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = new SharedPreferenceHelp(context).getEditor();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	/**
	 * The default's type chooses the getter; a null or String default reads a String.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = new SharedPreferenceHelp(context).getSharedPreference();
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
