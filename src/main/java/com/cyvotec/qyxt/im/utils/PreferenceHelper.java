/*
 * Each fileName is its own private SharedPreferences file. write commits synchronously, so a read
 * right after sees the value, and the three-argument read gives null for a missing key.
 */
package com.cyvotec.qyxt.im.utils;

import android.content.Context;

public class PreferenceHelper {

	public static void write(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String readString(Context context, String fileName, String key) {
		return readString(context, fileName, key, null);
	}

	public static String readString(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
