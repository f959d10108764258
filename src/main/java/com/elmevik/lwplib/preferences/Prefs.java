package com.elmevik.lwplib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, read by the string resource id of each key.
 */
public class Prefs {
	private static Context mContext;
	private static SharedPreferences mPrefs;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static SharedPreferences get() {
		return mPrefs;
	}

	public static boolean getBoolean(int keyId) {
		return mPrefs.getBoolean(mContext.getString(keyId), false);
	}

	/**
	 * List preferences store strings, e.g. "150" reads as 150.
	 */
	public static int getInt(int keyId) {
		return Integer.parseInt(mPrefs.getString(mContext.getString(keyId), "0"));
	}
}
