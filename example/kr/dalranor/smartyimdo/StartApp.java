/*
 * Drives the app through its launch path under Robolectric. It starts the permission-check
 * activity from a launcher intent, then loops: it answers yes to each dialog, grants each
 * permission request and returns OK from each system screen until the activity finishes. The
 * intent that activity started is then used to build the web activity. Its loaded URL, JavaScript
 * setting and registered interface are printed. Device holds the shared setup: the local server,
 * the device features and the main-looper idling that follows each simulated user action.
 */
package kr.dalranor.smartyimdo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dalranor.smartyimdo.activity.PermCheckActivity;
import kr.dalranor.smartyimdo.activity.WebActivity;

/**
 * Starts the app from its launcher under Robolectric, the host. The host's part only: a device
 * with BLE, Bluetooth and location on, and a user who says yes and grants each permission.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the shared local server on first use; later calls reuse it, so the app's network
        // calls during this run get answers.
        Device.server();
        // BLE, Bluetooth and location are on but the battery exemption is off, so the exemption
        // has to be obtained through the activity's own prompts.
        Device.set(true, true, true, false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its first checks have
        // run before the loop starts.
        PermCheckActivity checks = Robolectric.buildActivity(PermCheckActivity.class, launcher).setup().get();
        Device.idle();

        // Each round handles whatever the activity is waiting on; the cap of 20 rounds ends the
        // loop if the activity never finishes.
        for (int step = 0; step < 20 && !checks.isFinishing(); step++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[PermCheckActivity] dialog: " + shadowOf(dialog).getMessage() + " -> yes");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Device.idle();
            }
            ShadowActivity.PermissionsRequest asked;
            // answerPermission returns false for a request it already answered, so this stops once
            // the activity has asked for nothing new instead of granting the last request again.
            while ((asked = shadowOf(checks).getLastRequestedPermission()) != null
                    && Device.answerPermission(checks, true)) {
                System.out.println("[PermCheckActivity] permission asked and granted: " + asked.requestedPermissions[0]);
            }
            ShadowActivity.IntentForResult screen = shadowOf(checks).getNextStartedActivityForResult();
            // Permission requests also show up as started intents with the permission-request
            // action; those were answered above, so only other system screens are handled here.
            if (screen != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.intent.getAction())) {
                System.out.println("[PermCheckActivity] system screen: " + screen.intent.getAction() + " -> allowed");
                // The device is made exempt before the OK result arrives, as if the user had
                // allowed the screen, so the activity sees the changed state when it gets the
                // result.
                Device.set(true, true, true, true);
                shadowOf(checks).receiveResult(screen.intent, Activity.RESULT_OK, null);
                Device.idle();
            }
        }

        // The intent the finished activity started is used to build the next activity, as the
        // system would.
        Intent next = shadowOf(checks).getNextStartedActivity();
        System.out.println("[PermCheckActivity] finished, opens " + next.getComponent().getShortClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView page = web.findViewById(R.id.wv_main);
        System.out.println("[WebActivity] loads " + shadowOf(page).getLastLoadedUrl()
                + " with JavaScript " + (page.getSettings().getJavaScriptEnabled() ? "on" : "off")
                + " and UserJSInterface " + (shadowOf(page).getJavascriptInterface("UserJSInterface") != null ? "registered" : "missing"));
        // Gives other threads a second to hand their work to the main looper, which idle() then
        // runs before the test ends.
        Thread.sleep(1000);
        Device.idle();
    }
}
