/*
 * Walks the permission activity through its launch checks: BLE support, a prompt followed by
 * permission requests, a battery-exemption prompt and settings screen, a Bluetooth enable request
 * and the location settings screen. Each test sets the device state through Device and launches
 * the activity. It answers each dialog by button and each system screen with a chosen result code.
 * It then checks whether the activity finished and whether it opened the web activity. A finish in
 * which no started intent names a component counts as ending without reaching the portal.
 */
package kr.dalranor.smartyimdo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.R;

@RunWith(RobolectricTestRunner.class)
public class PermCheckActivityTest {

    /**
     * Builds the activity from a launcher intent and idles the main looper, so work queued during
     * startup has run before a test looks for dialogs.
     */
    private static PermCheckActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PermCheckActivity activity = Robolectric.buildActivity(PermCheckActivity.class, main).setup().get();
        Device.idle();
        return activity;
    }

    /**
     * Returns the latest dialog and fails unless its message is the given string resource, which
     * ties each click to the step the test expects.
     */
    private static AlertDialog dialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Device.app().getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Idling after the click lets the activity's reaction, such as its next dialog or request, run
     * before the next check.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Device.idle();
    }

    /** Answers the screen that the activity opened for a result, checking what it asked for. */
    private static void answer(Activity activity, String action, int code, int result) {
        // Takes the next started-for-result intent, so screens must be answered in the order the
        // activity opened them; a wrong action or request code fails here.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        assertEquals(code, asked.requestCode);
        // The result goes back through the activity's result handler with the given code; the
        // caller sets whatever device state that screen would have changed beforehand.
        shadowOf(activity).receiveResult(asked.intent, result, null);
        Device.idle();
    }

    /**
     * Fails unless the activity is finishing and no intent it started names a component, which
     * rules out the explicit start of the web activity.
     */
    private static void assertEndedWithoutPortal(Activity activity) {
        assertTrue(activity.isFinishing());
        // Drains every started intent; a null return ends the loop.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void aUserWhoSaysYesToEverythingReachesThePortal() {
        // Bluetooth and location are off and there is no battery exemption, so every step after
        // the permissions needs an answer.
        Device.set(true, false, false, false);
        PermCheckActivity activity = launch();

        click(dialog(R.string.mg_perms_required), DialogInterface.BUTTON_POSITIVE);
        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest request;
        // Each grant may lead to the next request; answerPermission returns false on a request it
        // already answered, which ends the loop once nothing new is asked.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && Device.answerPermission(activity, true)) {
            asked.addAll(Arrays.asList(request.requestedPermissions));
        }
        // The permissions gathered across all requests must equal PERMISSIONS, in the same order.
        assertEquals(Arrays.asList(PERMISSIONS), asked);

        click(dialog(R.string.mg_ignore_battery_opt), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult battery = shadowOf(activity).peekNextStartedActivityForResult();
        // The battery screen is addressed to this app's own package through a package: data URI.
        assertEquals("package:kr.dalranor.smartyimdo", battery.intent.getDataString());
        // The exemption is switched on before the result, and the CANCELED code that follows still
        // lets the flow go on; the refusal test shows the reverse case, where OK without the
        // exemption ends the activity.
        Device.set(true, false, false, true);
        answer(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Constants.CODE_IGNORE_BATTERY_OPT, Activity.RESULT_CANCELED);

        // Bluetooth is turned on before its request is answered, then location before its screen
        // is answered, matching the order the activity opens them.
        Device.set(true, true, false, true);
        answer(activity, BluetoothAdapter.ACTION_REQUEST_ENABLE, Constants.CODE_BLUETOOTH_ON, Activity.RESULT_OK);

        Device.set(true, true, true, true);
        answer(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS, Constants.CODE_GPS_ON, Activity.RESULT_OK);

        // After the last screen the activity starts the web activity explicitly and finishes.
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeviceWithoutBleIsToldSoAndTheAppEnds() {
        // Every other capability is present, so only the missing BLE feature can lead to the
        // not-supported dialog.
        Device.set(false, true, true, true);
        PermCheckActivity activity = launch();
        click(dialog(R.string.mg_not_supported_dev), DialogInterface.BUTTON_POSITIVE);
        assertEndedWithoutPortal(activity);
    }

    @Test
    public void refusingThePermissionsDialogOrAPermissionEndsTheApp() {
        Device.set(true, true, true, true);
        PermCheckActivity activity = launch();
        // Refusing the first prompt finishes the activity at once.
        click(dialog(R.string.mg_perms_required), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // A fresh launch gets its own activity and shadow, so the refused run's requests and
        // intents do not carry over.
        activity = launch();
        click(dialog(R.string.mg_perms_required), DialogInterface.BUTTON_POSITIVE);
        // Denies the first request. The next call finds that same request still last, so its false
        // result shows the activity asked nothing more after the denial.
        Device.answerPermission(activity, false);
        assertTrue(!Device.answerPermission(activity, true));
        assertEndedWithoutPortal(activity);
    }

    @Test
    public void refusingBatteryBluetoothOrLocationEndsTheApp() {
        // With all permissions granted beforehand, the permissions prompt is skipped and the
        // battery prompt comes first.
        shadowOf(Device.app()).grantPermissions(PERMISSIONS);
        Device.set(true, true, true, false);
        PermCheckActivity activity = launch();
        click(dialog(R.string.mg_ignore_battery_opt), DialogInterface.BUTTON_POSITIVE);
        // RESULT_OK while the device still reports no exemption ends the activity.
        answer(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Constants.CODE_IGNORE_BATTERY_OPT, Activity.RESULT_OK);
        assertTrue(activity.isFinishing());

        // From here the exemption and permissions hold, so each launch goes straight to the one
        // system screen whose state is off.
        Device.set(true, false, true, true);
        activity = launch();
        // Cancelling the Bluetooth request finishes the activity.
        answer(activity, BluetoothAdapter.ACTION_REQUEST_ENABLE, Constants.CODE_BLUETOOTH_ON, Activity.RESULT_CANCELED);
        assertTrue(activity.isFinishing());

        Device.set(true, true, false, true);
        activity = launch();
        answer(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS, Constants.CODE_GPS_ON, Activity.RESULT_CANCELED);
        assertEndedWithoutPortal(activity);
    }

    /**
     * Order matters: the first test compares the requested permissions with this array element by
     * element.
     */
    static final String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.FOREGROUND_SERVICE, android.Manifest.permission.POST_NOTIFICATIONS,
            android.Manifest.permission.CAMERA};
}
