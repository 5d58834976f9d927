/*
 * Hosts the portal website in a full-screen WebView and connects it to native app features. The
 * page flow drives the app. Leaving the login page for the home page captures the submitted
 * credentials if auto-login was checked. Reopening the login page refills the form from the stored
 * credentials and submits it. Reaching the member main page starts the beacon service, and a
 * logout link clears the credentials and stops that service. On startup a background thread
 * compares the server's published version with this build and may offer to download and install a
 * newer package. JavaScript alerts, confirms, main-frame load errors and the back button all use
 * the app's own dialogs.
 */
package kr.dalranor.smartyimdo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kr.dalranor.smartyimdo.BuildConfig;
import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.js.UserJSInterface;
import kr.dalranor.smartyimdo.manager.UserManager;
import kr.dalranor.smartyimdo.service.BeaconService;
import kr.dalranor.smartyimdo.utils.HttpUtil;
import kr.dalranor.smartyimdo.utils.Logger;
import kr.dalranor.smartyimdo.utils.StringUtils;

import org.json.JSONObject;

/**
 * The single screen of the app. Every field below is set in `onCreate` before any WebView callback
 * can use it.
 */
public class WebActivity extends Activity {

    /**
     * Time in milliseconds of the previous back press. Zero means none yet, so the first press can
     * never open the exit dialog.
     */
    private long mBackBtnPressTime;
    private WebView mWvMain;
    private UserJSInterface mUserJSInterface;
    /**
     * Reads, saves and clears the stored auto-login credentials used by `CustomWebViewClient`.
     */
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        init();
    }

    // region :: Initialize

    private void init() {
        // `initUI` uses the WebView and the JS interface, so the variables must be created first.
        initVariables();
        initUI();

        // 앱 업데이트 확인
        new Thread(mUpdateCheckRunnable).start();
    }

    private void initVariables() {
        mWvMain = findViewById(R.id.wv_main);
        // The interface is attached to the page in `initUI` and detached in `onDestroy`.
        mUserJSInterface = new UserJSInterface(this, mWvMain);
        mUserManager = new UserManager(getApplicationContext());
    }

    private void initUI() {
        // Cookies and cache are wiped on every launch, so the web session always starts logged
        // out. Only the stored credentials let the user return without typing them again.
        CookieManager.getInstance().removeAllCookies(null);
        mWvMain.clearCache(true);

        mWvMain.setWebViewClient(new CustomWebViewClient());
        mWvMain.setWebChromeClient(new CustomChromeClient(this));

        WebSettings settings = mWvMain.getSettings();
        // Pages loaded from file URLs may not read other files or other origins. JavaScript stays
        // on because the login, capture and form-filling steps all run scripts in the page.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // https 페이지 안의 http 컨텐츠는 브라우저 호환 범위(이미지 등)에서 허용
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Connected before the first load so the page can reach the interface from its first
        // script.
        mUserJSInterface.connect();
        mWvMain.loadUrl("https://portal.example/general/login.do");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the interface attached in `initUI`, so it does not outlive the activity.
        mUserJSInterface.disconnect();
    }

    // endregion

    // region :: Custom Classes

    class CustomWebViewClient extends WebViewClient {


        // region :: Events

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);

            //현재 어딘가를 클릭한 경우
            Logger.dmesg("shouldOverrideUrlLoading : " + request.getUrl().toString());
            String url = request.getUrl().toString();

            // A logout link clears the saved credentials and stops beacon scanning. The URL is
            // still loaded, because the method always returns false.
            if(url.contains("portal.example/general/logout.do"))
            {
                logout();
                stopBeaconService();
            }
            else if(url.contains("portal.example/general/home.do")) { //로그인 완료
                // `view.getUrl()` is the page being left. Credentials are captured only when that
                // page is the login form, not when the home page is reached from elsewhere.
                String currURL = view.getUrl();
                Logger.dmesg("CURRENT URL : " + currURL);

                //웹 페이지에 있는 Element 값 가져오기
                if(currURL.contains("portal.example/general/login.do")) {
                    // Filled asynchronously by the first two script callbacks and read by the
                    // third.
                    final Map<String, String> loginInfo = new HashMap<>();

                    //아이디
                    String loginIDScript = "javascript:document.getElementById('loginId').value;";
                    // `evaluateJavascript` returns the result JSON-encoded, so a string comes back
                    // wrapped in quotes. It is cleaned with `removeJsStringTag` before being
                    // saved.
                    view.evaluateJavascript(loginIDScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String valueGet) {
                            loginInfo.put("loginId", valueGet);
                            Logger.dmesg("AudoLogin ID : " + valueGet);
                        }
                    });

                    //비밀번호
                    String loginPWDScript = "javascript:document.getElementById('loginPasswd').value;";
                    view.evaluateJavascript(loginPWDScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String valueGet) {
                            loginInfo.put("loginPasswd",valueGet);
                            Logger.dmesg("AudoLogin PW received");
                        }
                    });

                    //자동로그인 체크여부
                    String autoLoginScript = "javascript:document.getElementById('autoLogin').checked;";
                    view.evaluateJavascript(autoLoginScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String valueGet) {
                            Logger.dmesg("AudoLogin Bool : " + valueGet);
                            // The login is saved only if the checkbox script returned exactly true
                            // and both earlier callbacks have already put their values in the map.
                            // Otherwise nothing is stored.
                            if("true".equals(valueGet) && loginInfo.containsKey("loginId") &&
                                    loginInfo.containsKey("loginPasswd")) {
                                String ID = loginInfo.get("loginId");
                                String PW = loginInfo.get("loginPasswd");
                                String refID = StringUtils.removeJsStringTag(ID);
                                String refPW = StringUtils.removeJsStringTag(PW);
                                // Blank credentials are never saved, so an empty form cannot
                                // trigger auto-login later.
                                if(!StringUtils.isNullOrEmpty(refID, refPW)) {
                                    mUserManager.saveLoginInfo(refID, refPW);
                                }
                            }
                        }
                    });
                }
            }
            // False lets the WebView load every URL itself. The branches above only observe
            // navigation.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.dmesg("onPageStarted() : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.dmesg("onPageFinished() : " + url);

            // Each time the login page finishes loading, its download button is hidden and saved
            // credentials, if any, are submitted automatically.
            if (url.contains("portal.example/general/login.do")) {
                // 앱 다운로드 버튼 숨김
                view.evaluateJavascript("javascript:document.getElementById('appDownload').style.visibility = \"hidden\";",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });

                // 자동로그인을 위해 로컬에 저장된 ID, PW 읽어옴
                String id = mUserManager.getID();
                String password = mUserManager.getPassword();

                // 기존의 저장된 ID, PW가 있다면
                if (!StringUtils.isNullOrEmpty(id, password)) {
                    // Runs only when both stored values are non-empty. After a logout,
                    // `clearLoginInfo` leaves the login page idle.
                    login(view, id, password);
                }
            }
            else if (url.contains("portal.example/member/main.do")) {
                // Reaching the member main page counts as a completed login and sends the
                // restart-scan command to the beacon service.
                startBeaconService();
            }

            Logger.dmesg("onPageFinished() : " + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            Logger.dmesg("onReceivedError() : " + error.getErrorCode());

            // 이미지 등 하위 리소스 오류는 페이지를 그대로 둠
            if (!request.isForMainFrame()) {
                // Sub-resource failures, such as an image, leave the page as it is. Only a
                // main-frame failure blanks the view and shows the network error dialog.
                return;
            }

            // Replaces the browser's built-in error page before the dialog is shown.
            mWvMain.loadUrl("about:blank");

            try {
                Dialog dialog = new Dialog(WebActivity.this);
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tvMessage = dialog.findViewById(R.id.dialog_tv_message);
                Button buttonOk = dialog.findViewById(R.id.dialog_bt_ok);

                tvMessage.setText(R.string.mg_network_error);

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                    }
                });

                dialog.findViewById(R.id.dialog_fl_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                    }
                });

                // The dialog cannot be dismissed with back or an outside tap. OK and close both
                // finish the activity, so after a main-frame error the user can only leave.
                dialog.setCancelable(false);
                dialog.show();
            }
            catch (Exception e) {
                Logger.dmesg(e);
            }
            catch (Error e) {
                Logger.dmesg(e);
            }
            catch (Throwable e) {
                Logger.dmesg(e);
            }

        }

        // endregion

        // region :: Functions

        private void login(WebView view, String id, String password) {
            // 값을 JS 문자열 리터럴로 이스케이프하여 넣음
            view.evaluateJavascript("javascript:document.getElementById('loginId').value=" + JSONObject.quote(id) + ";",  new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.dmesg("loginId : " + value);
                }
            });

            view.evaluateJavascript("javascript:document.getElementById('loginPasswd').value=" + JSONObject.quote(password) + ";",  new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.dmesg("loginPw set");
                }
            });

            // Starts the page's own login function once both fields are set. The page then moves
            // on, and `shouldOverrideUrlLoading` sees the home URL.
            view.loadUrl("javascript:doLogin()");
        }

        private void logout() {
            mUserManager.clearLoginInfo();
        }

        // endregion

    }

    class CustomChromeClient extends WebChromeClient {

        private Context mContext;

        public CustomChromeClient(Context context) {
            mContext = context;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // 포털 페이지가 요청한 권한만 허용, 다른 출처는 거부
            Uri origin = request.getOrigin();
            // Grants every requested resource only to an HTTPS origin whose host is exactly the
            // portal host. Any other scheme or host is denied.
            if ("https".equals(origin.getScheme()) && "portal.example".equals(origin.getHost())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            Logger.dmesg("onJsAlert()");
            // Returning true below tells the WebView the app shows the alert itself. The page
            // stays paused until `result.confirm()` is called from one of the dialog buttons.
            Logger.dmesg("================================" + url + "===================================");

            try {
                final Dialog dialog = new Dialog(WebActivity.this);
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tvMessage = dialog.findViewById(R.id.dialog_tv_message);
                Button buttonOk = dialog.findViewById(R.id.dialog_bt_ok);

                tvMessage.setText(message);

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK and the close control both confirm, because an alert has only one
                        // outcome.
                        result.confirm();
                        dialog.cancel();
                    }
                });

                dialog.findViewById(R.id.dialog_fl_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        dialog.cancel();
                    }
                });

                dialog.setCancelable(false);
                dialog.show();

            }
            catch (Exception e) {
                Logger.dmesg(e);
            }
            catch (Error e) {
                Logger.dmesg(e);
            }
            catch (Throwable e) {
                Logger.dmesg(e);
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Logger.dmesg("onJsConfirm()");

            try {
                final Dialog dialog = new Dialog(WebActivity.this);
                dialog.setContentView(R.layout.dialog_query);
                TextView tvMessage = dialog.findViewById(R.id.dialog_tv_message);
                Button buttonYes = dialog.findViewById(R.id.dialog_bt_yes);
                Button buttonNo = dialog.findViewById(R.id.dialog_bt_no);

                tvMessage.setText(message);

                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes confirms and No cancels, which the page sees as true or false from
                        // `confirm()`. The dialog is not cancelable, so one of these two buttons
                        // must be pressed.
                        result.confirm();
                        dialog.cancel();
                    }
                });

                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        dialog.cancel();
                    }
                });

                dialog.setCancelable(false);
                dialog.show();

            }
            catch (Exception e) {
                Logger.dmesg(e);
            }
            catch (Error e) {
                Logger.dmesg(e);
            }
            catch (Throwable e) {
                Logger.dmesg(e);
            }

            return true;
        }

    }

    // endregion

    // 뒤로 가기 버튼 클릭 처리
    @Override
    public void onBackPressed() {
        long time  = System.currentTimeMillis();
        // A second press within `BACK_PRESS_INTERVAL_EXIT` of the previous one opens an exit
        // confirmation. Any other press only shows a toast. For example, with an interval of 2000
        // ms, presses at t and t+1500 open the dialog, while a press at t+2500 shows the toast
        // again.
        if (mBackBtnPressTime != 0 && (time - mBackBtnPressTime) <= Constants.BACK_PRESS_INTERVAL_EXIT) {

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_query);
            TextView tvMessage = dialog.findViewById(R.id.dialog_tv_message);
            Button buttonYes = dialog.findViewById(R.id.dialog_bt_yes);
            Button buttonNo = dialog.findViewById(R.id.dialog_bt_no);

            tvMessage.setText(R.string.mg_exit);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.mg_back_press_exit, Toast.LENGTH_LONG).show();
        }

        // Updated on every press, including the one that opened the dialog. A third quick press
        // therefore opens another dialog.
        mBackBtnPressTime = time;
    }

    // region :: Version Check

    private Runnable mUpdateCheckRunnable = new Runnable() {

        // Set when the user accepts the update and read later by `downloadCompleteReceiver` to
        // query the finished download.
        private DownloadManager dm;

        @Override
        public void run() {
            // Runs on the worker thread started in `init`. Any failure here, such as a non-JSON
            // reply, a missing key or a non-numeric version part, ends in the outer catch and no
            // dialog appears.
            String getVersionReq = HttpUtil.get("https://portal.example/mobileVersion", null);

            Logger.dmesg("App Version : " + getVersionReq);

            boolean isNeedUpdated = false;
            try {
                JSONObject jsonResponse = new JSONObject(getVersionReq);
                String convertedVerName = jsonResponse.getString(Constants.KEY_ANDROID);
                // Versions are compared part by part as integers. For example, server 1.3 against
                // build 1.2.5 finds 3 > 2 at index 1, so an update is offered. Server 1.2 against
                // 1.2.5 finds no larger part and stops with no update.
                String[] splitedVerName = convertedVerName.split("\\.");
                String[] splitedCurrentVersion = BuildConfig.VERSION_NAME.split("\\.");
                Logger.dmesg("splitedCurrentVersion : " + splitedCurrentVersion.length);
                // The loop runs to the longer of the two lengths so that extra server parts are
                // still examined.
                int maxLoop = Math.max(splitedVerName.length, splitedCurrentVersion.length);
                for(int index = 0; index < maxLoop; index++) {
                    if(index < splitedVerName.length) {
                        if (index < splitedCurrentVersion.length) {
                            if (Integer.parseInt(splitedVerName[index]) > Integer.parseInt(splitedCurrentVersion[index])) {
                                isNeedUpdated = true;
                                break;
                            }
                            else if (Integer.parseInt(splitedVerName[index]) < Integer.parseInt(splitedCurrentVersion[index])) {
                                break;
                            }
                        }
                        else if (Integer.parseInt(splitedVerName[index]) > 0) {
                            isNeedUpdated = true;
                            break;
                        }
                    }
                }

                // 새로운 버전의 앱이 존재한다면
                if (isNeedUpdated) {

                    // Dialogs must be created on the UI thread, so the prompt is posted there from
                    // the worker thread.
                    WebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final Dialog dialog = new Dialog(WebActivity.this);
                                dialog.setContentView(R.layout.dialog_query);
                                TextView tvMessage = dialog.findViewById(R.id.dialog_tv_message);
                                Button buttonYes = dialog.findViewById(R.id.dialog_bt_yes);
                                Button buttonNo = dialog.findViewById(R.id.dialog_bt_no);

                                tvMessage.setText(R.string.mg_new_ver_exist);

                                buttonYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();

                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse("https://portal.example/app/smartyimdo.apk"));

                                        request.setTitle(getString(R.string.lb_app_name));
                                        request.setDescription(getString(R.string.mg_app_downloading));
                                        request.allowScanningByMediaScanner();
                                        request.setAllowedOverMetered(true);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                        // The download goes to the public Downloads folder under a
                                        // fixed name. An old file at that path is deleted first so
                                        // the new one keeps the same name.
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "smartyimdo.apk");
                                        File f = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), "smartyimdo.apk");
                                        f.delete();

                                        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                                        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                        // Registered before `enqueue`, so a fast completion
                                        // broadcast cannot be missed.
                                        registerReceiver(downloadCompleteReceiver, intentFilter);

                                        dm.enqueue(request);
                                    }
                                });

                                buttonNo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });

                                dialog.setCancelable(false);
                                dialog.show();

                            } catch (Throwable t) {
                                // do nothing...
                            }
                        }
                    });
                }

            } catch (Throwable t) {
                // do nothing...
            }
        }

        // Handles the first download-complete broadcast after registration and unregisters itself
        // at once. A second broadcast therefore needs another press of Yes.
        private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    unregisterReceiver(this);
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    DownloadManager.Query query = new DownloadManager.Query();
                    // Looks up the row for the ID carried by the broadcast. If the extra is
                    // absent, the ID is -1.
                    query.setFilterById(referenceId);
                    Cursor cursor = dm.query(query);
                    cursor.moveToFirst();

                    // status
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // reason
                    int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    // path
                    int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    int downloadStatus = cursor.getInt(statusIndex);
                    // The local URI column gives the file path. That path is wrapped below as a
                    // content URI for the installer.
                    Uri fileUri = Uri.parse(cursor.getString(uriIndex));
                    Logger.dmesg("Download File Name : " + fileUri.getPath());

                    cursor.close();

                    // download success
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        // 설치작업을 수행한다
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            // Without permission to install packages, the user is sent to this
                            // app's unknown-sources settings screen instead. The install is not
                            // retried after returning.
                            Intent intentForUnknownOK = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            intentForUnknownOK.setData(Uri.parse(String.format("package:%s", BuildConfig.APPLICATION_ID)));
                            WebActivity.this.startActivity(intentForUnknownOK);
                        }
                        else {
                            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                            // The package installer gets a content URI from the app's FileProvider
                            // plus a read grant, rather than a raw file path.
                            Uri fileUriInstall = FileProvider.getUriForFile(context, "kr.dalranor.smartyimdo.provider", new File(fileUri.getPath()));
                            intentInstall.setDataAndType(fileUriInstall, "application/vnd.android.package-archive");
                            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                            context.startActivity(intentInstall);
                        }
                    }

                } catch (Throwable t) {
                    Logger.dmesg(t);
                }
            }
        };

    };

    // endregion

    // region :: Functions

    private void startBeaconService() {
        // Sends the restart-scan command through `startForegroundService`. The service chooses its
        // action from the command extra.
        Intent beaconIntent = new Intent(WebActivity.this, BeaconService.class);
        beaconIntent.putExtra(Constants.KEY_COMMAND, Constants.KEY_RESTART_SCAN_BEACON);
        startForegroundService(beaconIntent);
    }

    /**
     * Uses the same start call as `startBeaconService`. Only the command extra differs, asking the
     * service to stop scanning.
     */
    private void stopBeaconService() {
        Intent beaconIntent = new Intent(WebActivity.this, BeaconService.class);
        beaconIntent.putExtra(Constants.KEY_COMMAND, Constants.KEY_STOP_SCAN_BEACON);
        startForegroundService(beaconIntent);
    }

    // endregion

}
