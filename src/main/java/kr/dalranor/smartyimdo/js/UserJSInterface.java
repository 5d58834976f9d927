/*
 * Exposes updateAuthKey to page JavaScript. A non-empty key is stored through UserManager, and a
 * fixed message is then echoed to the page through showMessage.
 */
package kr.dalranor.smartyimdo.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.dalranor.smartyimdo.manager.UserManager;
import kr.dalranor.smartyimdo.utils.Logger;
import kr.dalranor.smartyimdo.utils.StringUtils;

public class UserJSInterface extends JSInterface {

	private UserManager  mUserManager;
	
	public UserJSInterface(Activity activity, WebView webView) {
		super(activity, webView);
		
		// UserManager receives the application context, not the activity itself.
		mUserManager = new UserManager(activity.getApplicationContext());
	}
	
	@JavascriptInterface
	public void updateAuthKey(String authKey) {

		Logger.dmesg("updateAuthKey : " + authKey);
		
		if(StringUtils.isNullOrEmpty(authKey))
			return;
		
		mUserManager.updateAuthKey(authKey);
		
		showMessage("WEB ALERT : authKey");
	}

}
