/*
 * Keeps the last battery-update time for beacons in its own private preference file, instead of
 * the default preferences the base class would otherwise open.
 */
package kr.dalranor.smartyimdo.manager;

import android.content.Context;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.utils.Crypto;

public class BeaconManager extends Manager {

	private static final String PREF_NAME = "BeaconManager";

	private Crypto mCrypto;
	private Context mCtx;

	public BeaconManager(Context ctx) {
		super(ctx, ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
		mCtx = ctx;
	}

	public long getBatteryLastUpdate() {
		return mPref.getLong(Constants.KEY_BEACON_INFO_LAST_UPDATE, 0L);
	}

	/**
	 * Writes synchronously through commit and returns false when the write does not reach storage.
	 */
	public boolean setBatteryLastUpdate(long millis) {
		return mPref.edit().putLong(Constants.KEY_BEACON_INFO_LAST_UPDATE, millis).commit();
	}
}
