/*
 * Reads and writes app-wide settings in one private SharedPreferences file named share_data. The
 * instance is cached in the static sp on the first call, so only the first context passed is used
 * for the lookup. A missing key reads as the given default, or as "" for getString without one and
 * 0 for getInt.
 */
package com.quanonor.bsuw.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils
{
	private static SharedPreferences sp;
	public static final String FILE_NAME = "share_data";

	public static SharedPreferences getSp(Context context)
	{
		if (sp == null)
		{
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}
	public static boolean getBoolean(Context context, String key,
			boolean defaultValue)
	{
		sp = getSp(context);
		return sp.getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key)
	{
		sp = getSp(context);
		return sp.getString(key, "");
	}

	public static String getString(Context context, String key,
			String defaultValue)
	{
		sp = getSp(context);
		return sp.getString(key, defaultValue);
	}

	public static int getInt(Context context, String key)
	{
		sp = getSp(context);
		return sp.getInt(key, 0);
	}

	public static void putString(Context context, String key, String val)
	{
		sp = getSp(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, val);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after it already sees the new value.
		edit.apply();
	}

	public static void putInt(Context context, String key, int val)
	{
		sp = getSp(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, val);
		edit.apply();
	}

	public static void putBoolean(Context context, String key, boolean val)
	{
		sp = getSp(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, val);
		edit.apply();
	}

	public static void remove(Context context, String key)
	{
		sp = getSp(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove(key);
		edit.apply();
	}

	public static void cleanAll(Context context)
	{
		sp = getSp(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.apply();
	}
}
