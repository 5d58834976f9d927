/*
 * Base for objects exposed to page JavaScript in a WebView. connect registers the instance under
 * its runtime simple class name, so a subclass appears to the page under its own name. disconnect
 * removes that same name and drops both references. showMessage sends text back to the page by
 * calling its showMessage function on the UI thread.
 */
package kr.dalranor.smartyimdo.js;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

import kr.dalranor.smartyimdo.utils.Logger;

public class JSInterface {
	
	protected Activity      mActivity;
	protected WebView mWebview;

	protected JSInterface(Activity activity, WebView webView) {
		mActivity = activity;
		mWebview = webView;
	}

	protected void showMessage(int resId) {

		try {

			// Activity 객체 없이 호출 되어진 경우
			if (mActivity == null) {
				return;
			}

			System.out.println(mActivity);

			// Resolves the string resource and forwards it to the String overload, which makes the
			// WebView call.
			showMessage(mActivity.getString(resId));

		} catch (Exception e) {
			Logger.dmesg(e);
		} catch (Error e) {
			Logger.dmesg(e);
		} catch (Throwable e) {
			Logger.dmesg(e);
		}
	}

	protected void showMessage(final String message) {

		try {
			if (mActivity != null && mWebview != null) {

				// evaluateJavascript must run on the UI thread, while methods called from page
				// JavaScript arrive on a separate thread, so the call is posted.
				mActivity.runOnUiThread(new Runnable() {

					public void run() {

						// the message is quoted as a JS string literal so it cannot break out of the call
						mWebview.evaluateJavascript("javascript:showMessage(" + JSONObject.quote(String.valueOf(message)) + ")", null);
					}
				});
			}
		} catch (Throwable e) {

		}
	}

	public boolean connect() {
		try {
			if (mWebview != null) {
				Logger.dmesg(" class name :  " + this.getClass().getSimpleName());
				mWebview.addJavascriptInterface(this, this.getClass().getSimpleName());
				return true;
			}
		} catch (Exception e) {
			Logger.dmesg(e);
		} catch (Error e) {
			Logger.dmesg(e);
		} catch (Throwable e) {
			Logger.dmesg(e);
		}
		return false;
	}
	
	
	

	public boolean disconnect() {
		try {
			if (mWebview != null) {

				mWebview.removeJavascriptInterface(this.getClass().getSimpleName());

				return true;
			}
		} catch (Exception e) {
			Logger.dmesg(e);
		} catch (Error e) {
			Logger.dmesg(e);
		} catch (Throwable e) {
			Logger.dmesg(e);
		} finally {
			// Cleared on every path, after the interface is removed.
			mActivity = null;
			mWebview = null;
		}

		return false;
	}
}
