/*
 * Static wrapper over one private preferences file. init must run before any read or write, since
 * sp is null until then.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void commitBoolean(String key, boolean value) {
		// commit writes synchronously, and its success result is dropped.
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
