/*
 * Walks the device through a fixed chain of checks before opening WebActivity: BLE support,
 * runtime permissions, battery-optimization exemption, Bluetooth on, then location settings. Each
 * step calls the next only when its condition holds. Otherwise it shows a dialog or launches a
 * system screen, and the answer comes back through onRequestPermissionsResult or onActivityResult,
 * which rerun the same step. A refusal at any step finishes the activity. Success in the location
 * check is the only path that reaches startLoginActivity.
 */
package kr.dalranor.smartyimdo.activity;

import static kr.dalranor.smartyimdo.utils.Logger.dmesg;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.R;

public class PermCheckActivity extends AppCompatActivity {

    /**
     * Maps each permission to the lowest SDK level at which it is checked. Insertion order fixes
     * the order of both checking and requesting. The map is static, so it is shared by every
     * instance of this activity.
     */
    private static final LinkedHashMap<String, Integer> mRequiredPermissions = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //공통 초기화
        init();

        // 권한 및 시스템 요구사항 체크
        checkRequirements();
    }

    private void init() {
        // put replaces the value for a key that is already present, so calling init again in a
        // later onCreate adds no duplicate entries. BASE is the lowest SDK level, so
        // ACCESS_FINE_LOCATION and CAMERA are checked on every device.
        mRequiredPermissions.put(Manifest.permission.ACCESS_FINE_LOCATION, Build.VERSION_CODES.BASE);
        mRequiredPermissions.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Build.VERSION_CODES.Q);
        mRequiredPermissions.put(Manifest.permission.BLUETOOTH_SCAN, Build.VERSION_CODES.S);
        mRequiredPermissions.put(Manifest.permission.BLUETOOTH_CONNECT, Build.VERSION_CODES.S);
        mRequiredPermissions.put(Manifest.permission.FOREGROUND_SERVICE, Build.VERSION_CODES.P);
        mRequiredPermissions.put(Manifest.permission.POST_NOTIFICATIONS, Build.VERSION_CODES.TIRAMISU);
        mRequiredPermissions.put(Manifest.permission.CAMERA, Build.VERSION_CODES.BASE);
    }

    /****************************************************************************************************
     * 요구모드 전체적으로 체크한다.
     ****************************************************************************************************/
    private void checkRequirements() {
        //1. 장치지원 체크
        checkSupportedDev();
    }

    /****************************************************************************************************
     * 장치지원여부 체크
     ****************************************************************************************************/
    private void checkSupportedDev() {
        if (isSupportDev()) {
            //2. 권한 체크
            checkPermissions();
        } else {
            // Both the button and the dismiss listener call finish. The dialog stays cancelable,
            // so leaving it by back press or outside tap also closes the activity instead of
            // leaving it stalled.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.lb_app_name)
                    .setMessage(R.string.mg_not_supported_dev)
                    .setPositiveButton(R.string.lb_app_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    /****************************************************************************************************
     * 권한 체크
     ****************************************************************************************************/
    private void checkPermissions() {
        if (getPermsGrantState()) {
            //3.배터리 최적화 예외
            checkIgnoreBatteryOpt();
        } else {
            // setCancelable(false) below forces the user to pick yes or no. Yes starts the request
            // loop in requestPermission, and no finishes the activity.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.lb_app_name)
                    .setMessage(R.string.mg_perms_required)
                    .setPositiveButton(R.string.lb_app_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermission();
                        }
                    })
                    .setNegativeButton(R.string.lb_app_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /****************************************************************************************************
     * 배터리 최적화 예외 체크
     ****************************************************************************************************/
    private void checkIgnoreBatteryOpt() {
        if (isIgnoringBatteryOptimizations()) {
            //4. 블루투스 상태 체크
            checkBluetooth();
        } else {
            // Same pattern as the permission dialog: yes opens the system exemption screen, whose
            // result is handled under CODE_IGNORE_BATTERY_OPT, and no finishes.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.lb_app_name)
                    .setMessage(R.string.mg_ignore_battery_opt)
                    .setPositiveButton(R.string.lb_app_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            batteryOptIgnore();
                        }
                    })
                    .setNegativeButton(R.string.lb_app_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /****************************************************************************************************
     * 블루투스 상태 체크
     ****************************************************************************************************/
    private void checkBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // If Bluetooth is not enabled, displays a dialog requesting user permission to enable Bluetooth.
        if (bluetoothAdapter.isEnabled()) {
            //5.GPS 상태 체크
            checkGPS();
        } else {
            // The system prompt's answer returns under CODE_BLUETOOTH_ON. RESULT_OK reruns
            // checkBluetooth, which then confirms the adapter is on before moving to checkGPS.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Constants.CODE_BLUETOOTH_ON);
        }
    }

    /****************************************************************************************************
     * GPS 상태 체크
     ****************************************************************************************************/
    public void checkGPS() {
        // This request is used only to ask whether location settings meet high accuracy, with
        // intervals of 10000 ms and 5000 ms. No location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000)
                // 위치 획득후 업데이트 되는 주기
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Passing this activity scopes the listeners to its lifecycle, so they are removed when it
        // stops.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLoginActivity();
            }
        });

        // Only a ResolvableApiException opens the system prompt, and its outcome arrives in
        // onActivityResult as CODE_GPS_ON. RESULT_OK reruns this whole settings check.
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(PermCheckActivity.this, Constants.CODE_GPS_ON);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * 장치 지원여부 체크
     */
    private boolean isSupportDev() {
        // Check to see if the BLE feature is available.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        } else {
            dmesg("This device not supported. (BLE)");
            return false;
        }
    }

    /**
     * 권한 체크
     */
    private boolean getPermsGrantState() {
        // Returns false at the first permission that applies to this SDK level and is not granted,
        // and logs its name. It returns true only when every applicable entry is granted.
        for (String permission : mRequiredPermissions.keySet()) {
            //대상권한이 아닌경우는 수여값 체크하지 않는다.
            Integer minSdk = mRequiredPermissions.get(permission);
            // Skip permissions newer than the running platform, e.g. POST_NOTIFICATIONS (TIRAMISU,
            // SDK 33) is not checked on SDK 31. minSdk is never null because the key comes from the
            // map itself.
            if (minSdk > Build.VERSION.SDK_INT) continue;
            //수여값 체크
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                dmesg(permission);
                return false;
            }
        }

        return true;
    }

    /**
     * 배터리 최적화 예외 확인
     */
    boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * 권한 요청
     */
    private void requestPermission() {
        dmesg("requestPermission()");

        // Asks for one permission per call, the first missing one in insertion order, then stops.
        // For example, on SDK 31 POST_NOTIFICATIONS (33) is skipped but BLUETOOTH_SCAN (31) is
        // included, and ACCESS_FINE_LOCATION is always asked before ACCESS_BACKGROUND_LOCATION.
        for (String permission : mRequiredPermissions.keySet()) {
            //권한별 절차는 순차적으로 실행한다.
            Integer minSdk = mRequiredPermissions.get(permission);
            if (minSdk > Build.VERSION.SDK_INT) continue;

            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, Constants.CODE_REQUEST_PERMISSION);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Because requestPermission asks for a single permission, grantResults normally holds one
        // entry. If it is empty, the loop body does not run and no further step is started.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                // After a grant, any other missing permission is requested next, one per round.
                // When none is left, checkPermissions passes and moves on to the
                // battery-optimization check.
                if (!getPermsGrantState()) {
                    requestPermission();
                } else {
                    checkPermissions();
                }
            }
        }
    }

    //배터리 최적화 예외 추가
    private void batteryOptIgnore() {
        // The "package:" URI names this app, so the system screen asks about this package only.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, Constants.CODE_IGNORE_BATTERY_OPT);
    }

    @Override
    public void onResume() {
        super.onResume();
        dmesg("onResume()");
    }

    private void startLoginActivity() {
        dmesg("Start LoginActivity");
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        startActivity(intent);
        // finish removes this activity, so pressing back from WebActivity does not return to the
        // checks.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dmesg("RequestCode : " + requestCode + " / ResultCode : " + resultCode);
        // Each case reruns the step that launched the screen, so that step itself decides whether
        // to advance. A result code other than RESULT_OK finishes the activity.
        switch (requestCode) {
            case Constants.CODE_GPS_ON:
                if (resultCode == RESULT_OK) {
                    checkGPS();
                } else {
                    finish();
                }
                break;
            case Constants.CODE_BLUETOOTH_ON:
                if (resultCode == RESULT_OK) {
                    checkBluetooth();
                } else {
                    finish();
                }
                break;
            case Constants.CODE_IGNORE_BATTERY_OPT:
                // The resultCode is not read here. Instead the exemption is queried again from
                // PowerManager, and checkIgnoreBatteryOpt then advances to checkBluetooth.
                if (isIgnoringBatteryOptimizations()) {
                    checkIgnoreBatteryOpt();
                } else {
                    finish();
                }
        }
    }
}
