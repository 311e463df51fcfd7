/*
 * Thin wrapper over one private preferences file; getInstance builds a new wrapper on each call.
 */
package com.solrovel.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one file: puts are collected in an editor until commit().
 */
public class SimpleSharedPreferences {

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	private SimpleSharedPreferences(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor collects every put made on this wrapper, so getString does not see values
		// from putString until commit() has written them.
		mEditor = mPreferences.edit();
	}

	public static SimpleSharedPreferences getInstance(Context context, String name) {
		return new SimpleSharedPreferences(context, name);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mEditor.putString(key, value);
	}

	public boolean commit() {
		// commit() writes synchronously and returns whether the write succeeded.
		return mEditor.commit();
	}
}
