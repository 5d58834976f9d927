/*
 * Drives BLEService under Robolectric by sending intents whose "command" extra names the action.
 * It then reads the results from shadows of the LE scanner, the service and the alarm manager.
 * Each test starts from Device.set and the shadow of the app's LE scanner, so active scans are
 * read where the service makes them.
 */
package kr.dalranor.smartyimdo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.R;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {
    private ShadowBluetoothLeScanner scanner;

    @Before
    public void device() {
        Device.set(true, true, true, true);
        // Looked up only after Device.set has run, and kept as a shadow so each test can read
        // getActiveScans after the service acts.
        BluetoothLeScanner le = ((BluetoothManager) Device.app().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner();
        scanner = shadowOf(le);
    }

    private static ServiceController<BLEService> command(ServiceController<BLEService> service, String command) {
        // Delivers the intent through onStartCommand with flags 0 and start id 1, and returns the
        // same controller, so later commands reach the one service instance.
        return service.withIntent(new Intent().putExtra("command", command)).startCommand(0, 1);
    }

    @Test
    public void startScansInTheForegroundAndStopEndsScanAndService() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ServiceController<BLEService> service = command(Robolectric.buildService(BLEService.class).create(), "beaconScanStart");
        assertEquals(service.get().getString(R.string.mg_beacon_scanning),
                shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));
        assertEquals(1, scanner.getActiveScans().size());
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scanner.getActiveScans().get(0).scanSettings().getScanMode());
        // No filters means the scan reports every advertising device rather than chosen ones.
        assertTrue(scanner.getActiveScans().get(0).scanFilters().isEmpty());

        // Starting again while scanning must not open a second scan: the count stays one.
        command(service, "beaconScanStart");
        assertEquals(1, scanner.getActiveScans().size());
        command(service, "beaconScanStop");
        assertTrue(scanner.getActiveScans().isEmpty());
        // Stop must also end the service through stopSelf, not only the scan.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutTheScanPermissionNothingIsScanned() {
        shadowOf(Device.app()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // With the permission denied, the start command leaves the shadow's scan list empty.
        command(Robolectric.buildService(BLEService.class).create(), "beaconScanStart");
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void removingTheTaskSchedulesARestartOneSecondLater() {
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        // Read just before onTaskRemoved; the exact equality below holds only if Robolectric's
        // clock does not move between this read and the alarm being set.
        long now = SystemClock.elapsedRealtime();
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 1000, alarm.getTriggerAtMs());
        // True when the PendingIntent was made for a foreground service, so the restart can run
        // while the app is in the background.
        assertTrue(shadowOf(alarm.operation).isForegroundServiceIntent());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BLEService.class.getName(), restart.getComponent().getClassName());
        assertEquals("beaconScanStart", restart.getStringExtra("command"));
    }
}
