/*
 * Stores login credentials and an auth key in a private preference file, encrypting the password
 * and auth key with Crypto before writing and decrypting them on read. Encryption or decryption
 * failures are logged and become a null value rather than an exception, so callers see false from
 * the save methods or null from the getters.
 */
package kr.dalranor.smartyimdo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.utils.Crypto;
import kr.dalranor.smartyimdo.utils.Logger;
import kr.dalranor.smartyimdo.utils.StringUtils;

public class UserManager extends Manager {

	private static final String PREF_NAME = "UserManager";

	private Context mCtx;
	private Crypto mCrypto;

	public UserManager(Context ctx) {
		super(ctx, ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
		mCtx = ctx;
		mCrypto = new Crypto();
	}

	public boolean saveLoginInfo(String id, String passwd) {
		String encryptedPasswd = null;
		try {
			encryptedPasswd = mCrypto.encrypt(passwd);
		} catch (Exception e) {
			Logger.dmesg("Crypto.encrypt Exception");
		}

		// If encryption failed, encryptedPasswd is null and setValue rejects it, so the method
		// returns false even though the ID has already been written; a null id instead
		// short-circuits and writes nothing.
		return setValue(Constants.KEY_LOGIN_ID, id) &&
				setValue(Constants.KEY_LOGIN_PASSWORD, encryptedPasswd);
	}

	public String getID() {
		return mPref.getString(Constants.KEY_LOGIN_ID, null);
	}

	public String getPassword() {
		String encryptedPasswd = mPref.getString(Constants.KEY_LOGIN_PASSWORD, null);

		// A null or empty stored value is returned as it is, without decryption.
		if (StringUtils.isNullOrEmpty(encryptedPasswd))
			return encryptedPasswd;

		String plainPasswd = null;
		try {
			plainPasswd = mCrypto.decrypt(encryptedPasswd);
		} catch (Exception e) {
			Logger.dmesg("Crypto.decrypt Exception");
		}

		return plainPasswd;
	}

	/**
	 * Both keys are removed in one edit and one commit, so they are cleared together.
	 */
	public boolean clearLoginInfo() {
		SharedPreferences.Editor edit = mPref.edit();
		edit.remove(Constants.KEY_LOGIN_ID);
		edit.remove(Constants.KEY_LOGIN_PASSWORD);

		return edit.commit();
	}

	public boolean updateAuthKey(String authKey) {
		String encryptedAuthKey = null;
		try {
			encryptedAuthKey = mCrypto.encrypt(authKey);
		} catch (Exception e) {
			Logger.dmesg("Crypto.encrypt Exception");
		}

		return setValue(Constants.KEY_AUTH_KEY, encryptedAuthKey);
	}

	public String getAuthKey() {
		String encryptedAuthKey = mPref.getString(Constants.KEY_AUTH_KEY, null);

		if (StringUtils.isNullOrEmpty(encryptedAuthKey))
			return encryptedAuthKey;

		String plainAuthKey = null;
		try {
			plainAuthKey = mCrypto.decrypt(encryptedAuthKey);
		} catch (Exception e) {
			Logger.dmesg("Crypto.decrypt Exception");
		}

		return plainAuthKey;
	}

}
