/*
 * Base for preference-backed managers: each subclass supplies a SharedPreferences store in mPref,
 * and writes single typed values through setValue, which reports whether the write reached
 * storage.
 */
package kr.dalranor.smartyimdo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kr.dalranor.smartyimdo.Constants;

class Manager {

	protected SharedPreferences mPref;

	Manager(Context ctx) {
		mPref = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	Manager(Context ctx, SharedPreferences pref) {
		mPref = pref;
	}

	/**
	 * Synchronized so concurrent writers on one manager don't interleave edits; null or an
	 * unsupported type (for example a Double) returns false without touching storage.
	 */
	protected synchronized boolean setValue(String name, Object value) {
		if (value == null)
			return false;

		int count = Constants.MAX_RETRY_WRITE_PREF;
		SharedPreferences.Editor pEdit = mPref.edit();

		if (value instanceof Boolean)           pEdit.putBoolean(name, (Boolean)value);
		else if (value instanceof Float)        pEdit.putFloat(name, (Float)value);
		else if (value instanceof Integer)      pEdit.putInt(name, (Integer)value);
		else if (value instanceof Long)         pEdit.putLong(name, (Long)value);
		else if (value instanceof String)       pEdit.putString(name, (String)value);
		else return false;

		// With MAX_RETRY_WRITE_PREF at 1, commit is tried once.
		for (int loop = 0; loop < count; loop++) {
			if (pEdit.commit()) {
				return true;
			}
		}

		return false;
	}
}
