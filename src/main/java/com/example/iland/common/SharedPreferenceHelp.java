/*
 * Wraps the app's private preferences file named by PREFERENCE_NAME, giving out the preferences
 * object and a new editor on each call.
 */
package com.example.iland.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Every caller reads and writes its keys through this helper
 * (and util.SharePreferenceUtils uses the same file).
 */
public class SharedPreferenceHelp {

	public static final String PREFERENCE_NAME = "iland_config";

	private SharedPreferences mSharedPreferences;

	public SharedPreferenceHelp(Context context) {
		// Android returns the same object for the same name within a process, so every helper sees
		// the same values.
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreference() {
		return mSharedPreferences;
	}

	/**
	 * A new editor on each call; the caller commits it.
	 */
	public SharedPreferences.Editor getEditor() {
		return mSharedPreferences.edit();
	}
}
