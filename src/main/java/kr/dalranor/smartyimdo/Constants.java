/*
 * Holds the app's shared constants: log tags, preference and message keys, pieces of the service's
 * web addresses, network timeouts, request codes for system screens and permission prompts, and
 * beacon intervals and thresholds. Every field is public static final, so values cannot be
 * reassigned at run time.
 */
package kr.dalranor.smartyimdo;

public class Constants {
    // Debug mode flag
    public static final boolean DEBUG_MODE = true;
    public static final String TAG = "idea";
    public static final String TAG2 = "IDEA";

    /**
     * Set to the largest finite double, so no finite distance can exceed it.
     */
    public static final double MAX_DISTANCE_OPEN_GATE = Double.MAX_VALUE;
    public static final String GATE_PREFIX = "SGate_";

    public static final String KEY_LOGIN_ID = "loginId";

    public static final String KEY_LOGIN_PASSWORD = "loginPasswd";
    public static final String KEY_AUTH_KEY = "AUTH_KEY";
    public static final String KEY_STATE = "STATE";
    public static final String KEY_BREAKER_ID = "BREAKER_ID";
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_AUTO_LOGIN = "autoLogin";
    public static final String KEY_RESTART_SCAN_BEACON = "beaconScanRestart";
    public static final String KEY_START_SCAN_BEACON = "beaconScanStart";
    public static final String KEY_STOP_SCAN_BEACON = "beaconScanStop";

    public static final String VALUE_OPEN = "OPEN";
    public static final String VALUE_CLOSE = "CLOSE";

    public static final int MAX_RETRY_WRITE_PREF = 1;
    public static final String WEB_PROTOCOL = "https://";
    public static final String URL_PREFIX = "service.example";
    public static final String URL_SUFFIX_APP = "/app/";
    /**
     * URL_SUFFIX_APP ends with "/" and this name has no leading slash, so joining the two gives
     * "/app/smartyimdo.apk".
     */
    public static final String URL_SUFFIX_APK_FILE = "smartyimdo.apk";
    public static final String URL_SUFFIX_MAIN = "/member/main.do";
    public static final String URL_SUFFIX_HOME = "/general/home.do";
    public static final String URL_SUFFIX_LOGIN = "/general/login.do";
    public static final String URL_SUFFIX_LOGOUT = "/general/logout.do";
    public static final String URL_SUFFIX_BEACON_DETECTION = "/beacon";
    public static final String URL_SUFFIX_UPDATE_BEACON_INFO = "/updateBeaconInfo";
    public static final String URL_SUFFIX_VERSION = "/mobileVersion";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_ANDROID = "android";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_APP_DOWNLOAD = "appDownload";
    /**
     * Both timeouts are 2000 ms, i.e. two seconds for connecting and two seconds for reading.
     */
    public static final int TIMEOUT_NET_CONNECTION_MS = 2000;
    public static final int TIMEOUT_NET_READ_MS = 2000;
    public static final int SIZE_BUFF_STRING = 1024;

    /**
     * These four codes must stay distinct: PermCheckActivity's onActivityResult switch uses them
     * to tell which system screen returned. CODE_REQUEST_PERMISSION goes to requestPermissions,
     * and the other three go to startActivityForResult or startResolutionForResult.
     */
    public static final int CODE_REQUEST_PERMISSION = 1001;
    public static final int CODE_GPS_ON = 1002;
    public static final int CODE_BLUETOOTH_ON = 1003;
    public static final int CODE_IGNORE_BATTERY_OPT = 1004;
    //beacon 관련 주기 Constants
    public static final long INTERVAL_REQ_OPEN_GATE = 500;
    public static final long INTERVAL_TOAST_MSG = 7000;
    public static final long INTERVAL_BEACON_BATTERY_UPDATE = 1000;
    /**
     * The product 10 * 1000 is computed as the int 10000 and then widened to long.
     */
    public static final long INTERVAL_SCAN_NOTIFICATION = 10 * 1000;

    // 마지막 비콘 정보 업데이트 시간
    public final static String KEY_BEACON_INFO_LAST_UPDATE = "beaconBatteryLastUpdate";
    public static final int BACK_PRESS_INTERVAL_EXIT = 1500;

    // 비콘 배터리 경고 값
    public static final Integer VALUE_BEACON_BATTERY_WARN = 20;

    public static final String KEY_BATTERY = "battery";
    public static final String KEY_MAX_DISTANCE_OPEN_GATE = "MaxDistanceOpenGate";

}
