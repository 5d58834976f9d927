package kr.dalranor.smartyimdo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stub.StubServer;

/** The host's part: what a device has and what the system answers. */
public final class Device {
    private static StubServer sServer;
    private static ShadowActivity.PermissionsRequest sAnswered;

    private Device() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** BLE present, Bluetooth and location on, exempt from battery optimisation, as given. */
    public static void set(boolean ble, boolean bluetoothOn, boolean locationOn, boolean batteryExempt) {
        Application app = app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothOn) bm.getAdapter().enable(); else bm.getAdapter().disable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(locationOn);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), batteryExempt);
    }

    /** Answers the pending permission request as the user would; false when none is pending. */
    public static boolean answerPermission(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == sAnswered) return false;
        sAnswered = request;
        if (grant) shadowOf(app()).grantPermissions(request.requestedPermissions);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** The stand-in portal and gate server, started once for all tests. */
    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = new StubServer(443, "1.0.7", System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword")).start();
        }
        return sServer;
    }
}
