/*
 * Runs a foreground service that performs a low-power Bluetooth LE scan with no filters and logs
 * each device reported. onStartCommand first puts the service in the foreground with an ongoing
 * notification, then starts or stops the scan according to the command extra; the stop command
 * also ends the service. Results go to a BLEScanCallback created for each scan along with its own
 * map. Removing the app's task schedules a restart with the start command.
 */
package kr.dalranor.smartyimdo.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.manager.UserManager;
import kr.dalranor.smartyimdo.utils.Logger;

public class BLEService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Notification ID passed to startForeground; Android rejects 0 here, and reusing one ID keeps
	 * a single notification.
	 */
	private static final int CODE_FOREGROUND = -663907078;

	public static final String MAC_ADDR = "78:A5:04:58:A7:92";
	public static String SERVICE_STRING = "0000aab0-f845-40fa-995d-658a43feea4c";
	public static UUID UUID_TDCS_SERVICE = UUID.fromString(SERVICE_STRING);
	public static String CHARACTERISTIC_COMMAND_STRING = "0000AAB1-F845-40FA-995D-658A43FEEA4C";
	public static UUID UUID_CTRL_COMMAND = UUID.fromString(CHARACTERISTIC_COMMAND_STRING);
	public static String CHARACTERISTIC_RESPONSE_STRING = "0000AAB2-F845-40FA-995D-658A43FEEA4C";
	public static UUID UUID_CTRL_RESPONSE = UUID.fromString(CHARACTERISTIC_RESPONSE_STRING);

	private UserManager mUserManager;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mBLEScanner;
	private ScanCallback mScanCallback;
	/**
	 * Map handed to the current scan's callback; replaced on each startScanning call.
	 */
	private Map<String, BluetoothDevice> mScanResults;

	private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.dmesg("BLE Service Started!!");

		// Fetched once here; the scan methods rely on these being set before any command arrives.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();

		mUserManager = new UserManager(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// getStringExtra returns null when no command was put in; neither equals check then
		// matches, so the service only stays in the foreground.
		String command = intent.getStringExtra(Constants.KEY_COMMAND);
		Logger.dmesg("Beacon service command : " + command);

		// Called before either branch because a service launched with startForegroundService must
		// call startForeground promptly, and this holds even for the stop command.
		startForeground();

		if (Constants.KEY_START_SCAN_BEACON.equals(command)) {
			Logger.dmesg("Start scanning");
			startScanning();
		} else if (Constants.KEY_STOP_SCAN_BEACON.equals(command)) {
			Logger.dmesg("Stop scanning");
			stopScanning();
			stopSelf();
		}

		// If the system kills the process the service is not recreated on its own; restarts come
		// from a new start request or onTaskRemoved's alarm.
		return START_NOT_STICKY;
	}

	public void startScanning() {
		List<ScanFilter> filters = new ArrayList<>();
		// An empty filter list reports every advertising device, and low-power mode scans at the
		// slowest rate.
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();

		// Each start replaces the map and callback, so a running scan is stopped first; otherwise
		// stopScanning could stop only the most recent scan.
		if (mScanCallback != null) {
			stopScanning();
		}
		mScanResults = new HashMap<>();

		// The callback gets the freshly created map, so each scan has its own.
		mScanCallback = new BLEScanCallback(mScanResults);

		// Scanning silently does nothing without the permission
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mBLEScanner.startScan(filters, settings, mScanCallback);
	}

	public void stopScanning() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Stops only the scan registered with this callback instance, which must be the one passed
		// to startScan.
		mBLEScanner.stopScan(mScanCallback);
	}

	/**
	 * Handles results for one scan; it only logs each device and its address.
	 */
	private class BLEScanCallback extends ScanCallback {

		private Map<String, BluetoothDevice> mScanResult;

		BLEScanCallback(Map<String, BluetoothDevice> scanResult) {
			mScanResult = scanResult;
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Logger.dmesg("onScanResult");

			BluetoothDevice device = result.getDevice();
			String deviceAddress = device.getAddress();

			Logger.dmesg("onScanResult(device) : " + device);
			Logger.dmesg("onScanResult(address) : " + deviceAddress);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			Logger.dmesg("onBatchScanResults");

			for (ScanResult result : results) {
				BluetoothDevice device = result.getDevice();
				String deviceAddress = device.getAddress();

				Logger.dmesg("onBatchScanResults(device) : " + device);
				Logger.dmesg("onBatchScanResults(address) : " + deviceAddress);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			// Only logs the error code; the scan is not retried and mScanCallback still refers to
			// this callback.
			Logger.dmesg("onScanFailed : " + errorCode);
		}
	}

	private void startForeground() {
		try {
			// API 29 and later take an explicit foreground service type, here connected device;
			// older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= 29) {
				startForeground(CODE_FOREGROUND, createNotification(getString(R.string.mg_beacon_scanning)), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
			} else {
				startForeground(CODE_FOREGROUND, createNotification(getString(R.string.mg_beacon_scanning)));
			}
		} catch (Exception e) {
			Logger.dmesg(e);
		} catch (Error e) {
			Logger.dmesg(e);
		} catch (Throwable e) {
			Logger.dmesg(e);
		}
	}

	/**
	 * Calls stopSelf, which ends the service, and its foreground notification goes with it.
	 */
	private void stopForeground() {
		try {
			stopSelf();
		} catch (Exception e) {
			Logger.dmesg(e);
		} catch (Error e) {
			Logger.dmesg(e);
		} catch (Throwable e) {
			Logger.dmesg(e);
		}
	}

	/**
	 * Returns null when any step throws; the error is logged through dmesg2.
	 */
	private Notification createNotification(String text) {
		Notification result = null;

		try {
			PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			// Creating a channel whose ID already exists does not add a second one, so this can
			// run on every start.
			NotificationChannel channel = new NotificationChannel("beaconScanStart", "beaconScanStart", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(text);
			channel.enableLights(false);
			nm.createNotificationChannel(channel);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "beaconScanStart");
			builder.setChannelId("beaconScanStart");

			builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
			builder.setSilent(true);

			builder.setContentTitle(getString(R.string.lb_app_name));
			builder.setContentText(text);
			// Ongoing and not auto-cancelled, so the notification stays while the service is in
			// the foreground.
			builder.setAutoCancel(false);
			builder.setOngoing(true);

			builder.setSmallIcon(R.drawable.ic_launcher_foreground);
			builder.setContentIntent(mPendingIntent);

			result = builder.build();
		} catch (Exception e) {
			Logger.dmesg2(e);
		} catch (Error e) {
			Logger.dmesg2(e);
		} catch (Throwable e) {
			Logger.dmesg2(e);
		}

		return result;
	}

	/**
	 * When the user removes the task, schedules a foreground beaconScanStart restart one second
	 * later.
	 * Request code 1 keeps this PendingIntent apart from those using 0. ELAPSED_REALTIME does not
	 * wake the device, so a sleeping device runs it only after it wakes.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger.dmesg("============================== RESTART SERVICE ======================================");

		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.putExtra(Constants.KEY_COMMAND, Constants.KEY_START_SCAN_BEACON);

		// getForegroundService launches through startForegroundService, so the restarted service
		// reaches onStartCommand and its startForeground call with the start-scan command.
		PendingIntent pi = PendingIntent.getForegroundService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		alarmManager.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				pi);
	}
}
