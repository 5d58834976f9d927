/*
 * Exercises the web activity's WebView clients and JavaScript interface by calling them directly:
 * page-finished and link callbacks, alert, confirm and permission callbacks, load errors and the
 * interface's auth-key call. PageWebView, installed as the WebView shadow, records each evaluated
 * script and its callback, so a test can check the scripts in order and answer them as the page
 * would. A UserManager on the same application context reads and writes the stored login and auth
 * key, so tests can seed a login or see what the activity saved.
 */
package kr.dalranor.smartyimdo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.PageWebView;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.js.UserJSInterface;
import kr.dalranor.smartyimdo.manager.UserManager;
import kr.dalranor.smartyimdo.service.BeaconService;

/**
 * Config installs PageWebView for every WebView here, so the activity's own view records its
 * scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class WebActivityTest {
    private static final String PORTAL = "https://portal.example/general/";

    private WebActivity activity;
    private WebView web;
    private PageWebView page;
    private UserManager users;

    @Before
    public void open() throws Exception {
        // With 1.0.7 reported, no update prompt appears, so the latest dialog is one these tests
        // caused.
        Device.server().setAndroidVersion("1.0.7");
        users = new UserManager(Device.app());
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        web = activity.findViewById(R.id.wv_main);
        // The recorded scripts and callbacks live on this shadow of the activity's own view.
        page = Shadow.extract(web);
    }

    private void link(String url) {
        WebResourceRequest request = request(url);
        // Each link must be left for the WebView to load; the checks are on what the client does
        // alongside.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
    }

    /** The page answers the scripts evaluated since index from, in order. */
    private void pageAnswers(int from, String... values) {
        // Callbacks are indexed across the whole test, so from is the number of scripts evaluated
        // before this step; each home link adds three.
        for (int i = 0; i < values.length; i++) page.callbacks.get(from + i).onReceiveValue(values[i]);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_tv_message)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Device.idle();
    }

    @Test
    public void theLoginPageLoadsWithTheInterfaceAndLogsInWithTheStoredLogin() {
        // The activity opens the portal login page with JavaScript on and the interface registered
        // under the name the page uses.
        assertEquals(PORTAL + "login.do", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("UserJSInterface") instanceof UserJSInterface);

        shadowOf(web).getWebViewClient().onPageFinished(web, PORTAL + "login.do");
        // With no stored login, the only script hides the download element and the page is not
        // submitted.
        assertEquals(1, page.scripts.size());
        assertTrue(page.scripts.get(0).contains("getElementById('appDownload').style.visibility = \"hidden\""));
        assertEquals(PORTAL + "login.do", shadowOf(web).getLastLoadedUrl());

        users.saveLoginInfo("kim\"lee", "pa'ss");
        shadowOf(web).getWebViewClient().onPageFinished(web, PORTAL + "login.do");
        // On the second pass index 1 holds the hide script again, then the id and password
        // scripts; the double quote in the id is escaped, and the single quote in the password
        // stays as is inside double quotes.
        assertEquals("javascript:document.getElementById('loginId').value=\"kim\\\"lee\";", page.scripts.get(2));
        assertEquals("javascript:document.getElementById('loginPasswd').value=\"pa'ss\";", page.scripts.get(3));
        // Submission goes through a javascript: URL load, not an evaluated script.
        assertEquals("javascript:doLogin()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signingInSavesTheLoginWithThePasswordEncrypted() {
        link(PORTAL + "home.do");
        // The page answers id, password and a third value as JSON-encoded strings; with true and
        // both fields filled, the login is saved.
        pageAnswers(0, "\"kim\"", "\"secret\"", "true");
        assertEquals("kim", users.getID());
        assertEquals("secret", users.getPassword());
        String stored = Device.app().getSharedPreferences("UserManager", Context.MODE_PRIVATE).getString("loginPasswd", null);
        // The stored preference must not hold the password in plain text.
        assertFalse(stored.contains("secret"));

        users.clearLoginInfo();
        link(PORTAL + "home.do");
        // An empty password saves nothing, and the next link's false third answer saves nothing
        // either; indices 3 and 6 follow from three scripts per link.
        pageAnswers(3, "\"kim\"", "\"\"", "true");
        assertNull(users.getID());
        link(PORTAL + "home.do");
        pageAnswers(6, "\"kim\"", "\"secret\"", "false");
        assertNull(users.getID());
    }

    @Test
    public void logoutClearsTheLoginAndStopsScanning() {
        users.saveLoginInfo("kim", "secret");
        // Following the logout link clears both stored values and sends the beacon service a stop
        // command.
        link(PORTAL + "logout.do");
        assertNull(users.getID());
        assertNull(users.getPassword());
        Intent stop = shadowOf(Device.app()).getNextStartedService();
        assertEquals(BeaconService.class.getName(), stop.getComponent().getClassName());
        assertEquals("beaconScanStop", stop.getStringExtra("command"));
    }

    @Test
    public void theMainPageStartsScanningInTheForeground() {
        // Finishing the member main page sends the beacon service a restart command.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/member/main.do");
        Intent start = shadowOf(Device.app()).getNextStartedService();
        assertEquals(BeaconService.class.getName(), start.getComponent().getClassName());
        assertEquals("beaconScanRestart", start.getStringExtra("command"));
    }

    @Test
    public void pageAlertsConfirmsErrorsAndPermissionsAreAnswered() {
        JsResult[] answer = new JsResult[1];
        // The receiver records which JsResult reported back, so the test can confirm the close
        // button answers through this same object.
        JsResult alert = new JsResult(r -> answer[0] = r);
        // Returning true tells the WebView the app shows the alert itself.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, PORTAL, "hello", alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("hello", message(dialog));
        click(dialog, R.id.dialog_fl_close);
        // Closing confirms the alert and dismisses its dialog.
        assertTrue(alert.getResult() && answer[0] == alert && !dialog.isShowing());

        JsResult yes = new JsResult(r -> {});
        shadowOf(web).getWebChromeClient().onJsConfirm(web, PORTAL, "sure?", yes);
        assertEquals("sure?", message(ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_bt_yes);
        assertTrue(yes.getResult());
        // A second confirm, answered with no, leaves a false result.
        JsResult no = new JsResult(r -> {});
        shadowOf(web).getWebChromeClient().onJsConfirm(web, PORTAL, "sure?", no);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_bt_no);
        assertFalse(no.getResult());

        List<String> answers = new ArrayList<>();
        // Only the portal's own https origin is granted camera capture; another host and the
        // portal over plain http are denied.
        for (String origin : new String[]{"https://other.example/", "http://portal.example/", PORTAL}) {
            shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add(resources[0]); }
                public void deny() { answers.add("denied"); }
            });
        }
        assertEquals(List.of("denied", "denied", PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);

        WebResourceError noHost = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        // The confirm dialog is the latest one before the errors, so an unchanged latest dialog
        // shows that none was added.
        Dialog confirmDialog = ShadowDialog.getLatestDialog();
        // An error on a resource that is not the main frame is ignored: the page and the dialogs
        // stay as they were.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(PORTAL + "logo.png", false), noHost);
        assertEquals(PORTAL + "login.do", shadowOf(web).getLastLoadedUrl());
        assertSame(confirmDialog, ShadowDialog.getLatestDialog());
        // A host lookup failure on the main frame blanks the page and shows the network error
        // dialog, whose OK button finishes the activity.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(PORTAL + "login.do"), noHost);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mg_network_error), message(dialog));
        click(dialog, R.id.dialog_bt_ok);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackPressWithinTheIntervalAsksToExit() {
        // The first press only shows a toast; a second within the interval opens the exit dialog.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.mg_back_press_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mg_exit), message(dialog));
        click(dialog, R.id.dialog_bt_no);
        // Answering no keeps the activity open.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_bt_yes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAuthKeyFromThePageIsStoredEncryptedAndConfirmed() {
        UserJSInterface js = (UserJSInterface) shadowOf(web).getJavascriptInterface("UserJSInterface");
        // Empty and null keys store nothing and evaluate no script.
        js.updateAuthKey("");
        js.updateAuthKey(null);
        assertNull(users.getAuthKey());
        assertTrue(page.scripts.isEmpty());

        // A real key is stored encrypted, can be read back through UserManager, and the page is
        // sent a confirmation message script.
        js.updateAuthKey("KEY-123");
        assertEquals("KEY-123", users.getAuthKey());
        String stored = Device.app().getSharedPreferences("UserManager", Context.MODE_PRIVATE).getString("AUTH_KEY", null);
        assertFalse(stored.contains("KEY-123"));
        assertEquals("javascript:showMessage(\"WEB ALERT : authKey\")", page.scripts.get(0));
    }

    /**
     * Most requests here are main-frame requests.
     */
    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * Builds a fixed GET request with a gesture, no redirect and no headers; only the URL and the
     * main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
