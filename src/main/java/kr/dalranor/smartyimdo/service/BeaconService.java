/*
 * Runs as a started foreground service that scans for beacon advertisements through the AltBeacon
 * library. When a beacon whose name starts with the gate prefix comes within the opening distance,
 * it posts an open-gate request and, at intervals, a battery report to a server on background
 * threads. onStartCommand reads a command extra to start, restart or stop scanning, and each
 * ranging cycle flows from the range notifier into checkBeacon, which picks the gate ID and
 * battery value and launches the worker threads. The server reply becomes either an authentication
 * sound or a spoken and toasted message. The ongoing notification switches between a scanning text
 * and an open-request text, and a polling thread switches it back once detections stop. Gate ID,
 * timestamps and flags are shared across the ranging callback, worker threads and main-thread
 * handler; only checkBeacon and startThread are synchronized.
 */
package kr.dalranor.smartyimdo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.manager.UserManager;
import kr.dalranor.smartyimdo.utils.HttpUtil;
import kr.dalranor.smartyimdo.utils.Logger;
import kr.dalranor.smartyimdo.utils.StringUtils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.InternalBeaconConsumer;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;

public class BeaconService extends Service {

    /**
     * One ID is used for startForeground and for every later notify call, so each notify replaces
     * the text of the foreground notification instead of adding a second notification.
     */
    private final static int CODE_FOREGROUND = 802565553;

    /**
     * Each field is non-null while its worker runs, and each runnable sets it back to null on
     * exit. The null checks on these fields are what stop a second open-gate, battery or polling
     * thread from starting. Because they are static, they are shared by every instance in the
     * process.
     */
    private static Thread mOpenGateThread;
    private static Thread mBeaconInfoUpdateThread;
    private static Thread mScanNotiThread;

    private Context mCtx;
    private Handler mHandler;

    private Notification mNotification;

    private MediaPlayer mMediaPlayer;
    private TextToSpeech mTTS;

    private org.altbeacon.beacon.BeaconManager mBeaconManager;
    private kr.dalranor.smartyimdo.manager.BeaconManager mIdeaBeaconManager;
    private UserManager mUserManager;

    private String mGateID;
    private Long mBeaconBattery;
    /**
     * These are wall-clock millisecond stamps: the last open-gate request, the last spoken and
     * toasted server message, and the last time checkBeacon found a gate in range. Each starts at
     * 0, so the first interval comparison against it always passes.
     */
    private long mLastReqTimeOpenGate,
            mLastToastMsgTime,
            mLastBeaconDetectTime;
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * A reference to the current toast is kept so that a new server message cancels the toast
     * still on screen. It is only touched inside runnables posted to the main-looper handler.
     */
    private Toast mToast;

    /**
     * This flag is true while the notification shows the open-request text. checkBeacon sets it
     * after notifying, and the polling thread clears it when it restores the scanning text.
     */
    private boolean mLastNotiIsReqOpen;
    /**
     * The flag is held for the whole of checkBeacon, so a ranging callback that arrives during a
     * check is dropped rather than queued.
     */
    private boolean mIsChecking;
    /**
     * The flag keeps a repeated start command from binding the scanner again. Restart, stop and
     * onDestroy clear it.
     */
    private boolean mIsScanning;

    private Runnable mOpenGateRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop is only a breakable block: every path ends in break, so each run makes at
            // most one request and then clears mOpenGateThread, letting the next detection start a
            // fresh thread.
            while (true) {
                try {
                    // This is the rate limit. For example, if INTERVAL_REQ_OPEN_GATE were 3000 ms,
                    // a detection 1200 ms after the last request would end this run with no
                    // request sent.
                    if(System.currentTimeMillis() - mLastReqTimeOpenGate < Constants.INTERVAL_REQ_OPEN_GATE){
                        Logger.dmesg("Update Message : Open Gate Pending. INTERVAL!!!!");
                        break;
                    }

                    Logger.dmesg("Update Message : Open Gate!!");

                    // The timestamp is taken before the network call, so the interval is counted
                    // from the start of the request, and a slow or failing request still blocks
                    // retries for the full interval.
                    mLastReqTimeOpenGate = System.currentTimeMillis();

                    String ID = mUserManager.getID();
                    String authKey = mUserManager.getAuthKey();
                    // Without a stored ID and auth key no request is sent, but the timestamp has
                    // already been updated, so the next try must also wait out the interval.
                    if (ID == null || ID.isEmpty() || authKey == null || authKey.isEmpty()) {
                        break;
                    }

                    ArrayList<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>(Constants.KEY_USER_ID, ID));
                    // mGateID is whatever value the field holds when this line runs; checkBeacon
                    // sets it before it starts this thread.
                    params.add(new Pair<>(Constants.KEY_BREAKER_ID, mGateID));
                    params.add(new Pair<>(Constants.KEY_AUTH_KEY, authKey));
                    params.add(new Pair<>(Constants.KEY_STATE, Constants.VALUE_OPEN));
                    long timeTest = System.currentTimeMillis();

                    //STEP 1.서버에 게이트 개방 요청한다.
                    String response = HttpUtil.post("https://gate.example/beacon", params);

                    Logger.dmesg("Response : " + response + " TIME : " + (System.currentTimeMillis() - timeTest));
                    // A reply that is not a JSON object throws here. The catch below then ends the
                    // run with no sound, speech or toast.
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields an empty string rather than throwing when the message key
                    // is absent.
                    final String message = jsonObject.optString(Constants.KEY_MESSAGE);

                    //STEP 2.서버의 응답데이터가 '차단기 개방 요청이 완료되었습니다.' 형태면 인증 사운드 재생
                    if ("차단기 개방 요청이 완료되었습니다.".equals(message)) {
                        // The sound plays on this worker thread and reuses the single MediaPlayer
                        // that the service owns.
                        playAuthSound();
                    }
                    //STEP 3.아닐경우 응답받은 메세지를 음성과 토스트로 알린다.
                    else {
                        if(!StringUtils.isNullOrEmpty(message)) {
                            //STEP 4. TTS 발음시간 7초 보장
                            if(System.currentTimeMillis() - mLastToastMsgTime > Constants.INTERVAL_TOAST_MSG) {
                                // The stamp is taken before speaking. Any other message that
                                // arrives within INTERVAL_TOAST_MSG of this one is dropped
                                // entirely, neither spoken nor toasted, rather than queued.
                                mLastToastMsgTime = System.currentTimeMillis();
                                Bundle p = new Bundle();
                                //STEP 5. 음성 재생
                                p.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
                                // QUEUE_FLUSH cuts off anything still being spoken. The utterance
                                // ID is the current time, so calls made in different milliseconds
                                // get distinct IDs.
                                mTTS.speak(message, TextToSpeech.QUEUE_FLUSH, p, String.valueOf(System.currentTimeMillis()));
                                //STEP 6. 화면에 토스트 메세지 출력
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mToast != null) {
                                            mToast.cancel();
                                        }
                                        mToast = Toast.makeText(BeaconService.this, message, Toast.LENGTH_LONG);
                                        mToast.show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Throwable ignore) {
                    //STEP 7. 에러 발생시 아무런 처리 안함
                }
                //STEP 8. 쓰레드 종료
                mOpenGateThread = null;
                break;
            }
            //STEP 9. 쓰레드 종료
            mOpenGateThread = null;
        }
    };

    /**
     * Sends the gate ID and the last battery reading once and only logs the reply. checkBeacon
     * starts this thread only after it has found a non-null battery value.
     */
    private Runnable mBeaconInfoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                //STEP 1. 파라미터 설정 게이트 번호와 배터리값
                ArrayList<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>(Constants.KEY_BREAKER_ID, mGateID));
                params.add(new Pair<>(Constants.KEY_BATTERY, String.valueOf(mBeaconBattery)));
                //STEP 2. 서버에 비콘 데이터 전달
                String response = HttpUtil.post("https://gate.example/updateBeaconInfo", params);
                //STEP 3. 응답받은 데이터 확인
                Logger.dmesg("Update Battery Response : " + response);
            } catch (Throwable ignore) {
                //STEP 4. 예외 발생한 경우 아무 처리 안함
            }
            //STEP 5. 쓰레드 종료
            mBeaconInfoUpdateThread = null;
        }
    };

    /**
     * The AltBeacon library calls this with each ranging cycle's beacons for mRegion. The
     * mIsChecking test drops any cycle that arrives while an earlier check is still running.
     */
    private RangeNotifier mRangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
            Logger.dmesg(" ===== Beacon Detected =====");
            //STEP 1. 비콘 검색 클래스 사용, 차단기 식별 체크 안한 경우에만 동작
            if(!mIsChecking) {
                checkBeacon(collection);
            }
        }
    };

    private MonitorNotifier mMonitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(Region region) {
        }

        @Override
        public void didExitRegion(Region region) {
        }

        @Override
        public void didDetermineStateForRegion(int i, Region region) {
        }
    };

    /**
     * A region with null identifiers matches every beacon the parser decodes, so gate filtering by
     * name happens in checkBeacon.
     */
    private Region mRegion = new Region("kr.dalranor.smartyimdo", null, null, null);

    /**
     * This consumer is handed to bindInternal, and the library calls onBeaconServiceConnect once
     * its scanner is ready. getApplicationContext supplies the context the library works with. The
     * bind and unbind overrides only log, and bindService reports false.
     */
    private InternalBeaconConsumer mBeaconConsumer = new InternalBeaconConsumer() {

        @Override
        public void onBeaconServiceConnect() {
            if (mBeaconManager == null) return;

            //STEP 1. 내부 비콘 클래스에서 비콘을 검색하기 위한 범위 노티파이어 설정
            try { mBeaconManager.removeAllRangeNotifiers(); } catch (Throwable ignore) {}
            try { mBeaconManager.startRangingBeaconsInRegion(mRegion); } catch (Throwable ignore) {}
            try { mBeaconManager.addRangeNotifier(mRangeNotifier); } catch (Throwable ignore) {}
        }

        @Override
        public Context getApplicationContext() {
            return mCtx;
        }

        @Override
        public void unbindService(ServiceConnection serviceConnection) {
            Logger.dmesg("============================= Beacon unbindService() ====================================");
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
            Logger.dmesg("===================================== Beacon bindService() =======================================");
            return false;
        }
    };

    /**
     * Polls once a second. When the open-request text is showing and no gate has been seen for
     * INTERVAL_SCAN_NOTIFICATION ms, it restores the scanning text. For example, with 5000 ms and
     * a gate last seen at t=10000, the change happens at the first poll at or after t=15000. The
     * loop has no exit, so the finally runs only if something outside the inner try throws.
     */
    private Runnable mScanNotiRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                while (true){
                    if(!mLastNotiIsReqOpen || System.currentTimeMillis() - mLastBeaconDetectTime < Constants.INTERVAL_SCAN_NOTIFICATION) {
                        Logger.dmesg(" =========== Wait scan noti ================= ");
                        //1초 대기
                        SystemClock.sleep(1000);
                        continue;
                    }

                    try {
                        // The flag is cleared before notifying, so the next checkBeacon that
                        // starts an open-gate thread switches the text back again.
                        mLastNotiIsReqOpen = false;

                        Notification n = createNotification(getString(R.string.mg_beacon_scanning));
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(CODE_FOREGROUND, n);
                    } catch (Exception | Error e) {
                        Logger.dmesg(e);
                    }
                }
            }catch (Exception | Error e) {
                Logger.dmesg(e);
            }finally {
                Logger.dmesg(" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! stop scan noti trhead !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
                mScanNotiThread = null;
            }
        }
    };

    private IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    /**
     * Only STATE_ON acts; the other states are only logged. It sends the service a restart
     * command, which unbinds and then rebinds the scanner.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.dmesg("Bluetooth off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.dmesg("Bluetooth turning off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.dmesg("Bluetooth on");

                        Intent i = new Intent(getApplicationContext(), BeaconService.class);
                        i.putExtra(Constants.KEY_COMMAND, Constants.KEY_RESTART_SCAN_BEACON);
                        // startForegroundService obliges the service to call startForeground soon
                        // afterwards. The restart command reaches the start branch, which makes
                        // that call.
                        startForegroundService(i);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.dmesg("Bluetooth turning on");
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        //STEP 1. Context 초기화
        mCtx = getApplicationContext();
        //STEP 2. 유저매니저 초기화
        mUserManager = new UserManager(getApplicationContext());
        //STEP 3. 핸들러 초기화
        mHandler = new Handler(Looper.getMainLooper());
        //STEP 4. 노티피케이션 생성
        mNotification = createNotification(getString(R.string.mg_beacon_scanning));

        mBeaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(this);

        mIdeaBeaconManager = new kr.dalranor.smartyimdo.manager.BeaconManager(mCtx);

        // 이전 명령에서 만든 플레이어와 TTS 엔진 해제
        if (mMediaPlayer != null) mMediaPlayer.release();
        if (mTTS != null) mTTS.shutdown();

        mMediaPlayer = new MediaPlayer();

        mTTS =new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR)
                    mTTS.setLanguage(Locale.KOREAN);
            }
        });

        // Every start command rebuilds the context, handler, managers, media player and TTS before
        // the command is read. Objects from earlier calls are replaced; the old player and TTS
        // engine are released first.
        String command = intent.getStringExtra(Constants.KEY_COMMAND);
        Logger.dmesg("Beacon service command : " + command);

        // Restart clears mIsScanning and unbinds the scanner. stopForeground(false, false) removes
        // the notification but neither stops the service nor exits. The command is then rewritten
        // to start, so the branch below runs in the same call.
        if(Constants.KEY_RESTART_SCAN_BEACON.equals(command)){
            mIsScanning = false;
            Logger.dmesg("Restart scanning");

            stopScanning();
            stopForeground(false, false);

            command = Constants.KEY_START_SCAN_BEACON;
        }

        // While scanning is already on, a repeated start command skips this branch, even though
        // the fields above have already been rebuilt.
        if (!mIsScanning && Constants.KEY_START_SCAN_BEACON.equals(command)) {
            mIsScanning = true;
            Logger.dmesg("Start scanning");

            //STEP 7. 스캔 중지상태 -> 스캔 시작중
            startForeground();
            //STEP 8. 비콘 스캔 내부 클래스를 이용한 비콘 스캔 시작
            startScanning();
            //STEP 9. 스캔 노티 쓰레드 시작
            startThread(mScanNotiThread, mScanNotiRunnable);

            // Unregistering first keeps repeated starts from registering the receiver twice. On
            // the first start nothing is registered yet, and the exception this throws is
            // swallowed.
            try{ unregisterReceiver(mBluetoothReceiver); }catch (Throwable ignore){}

            registerReceiver(mBluetoothReceiver, bluetoothFilter);

        } else if (Constants.KEY_STOP_SCAN_BEACON.equals(command)) {
            mIsScanning = false;
            Logger.dmesg("Stop scanning");

            stopScanning();
            stopForeground(true, true);
        }
        //STEP 10. 강제 종료 시 재시작 안함
        return START_NOT_STICKY;
    }

    /**
     * The library's parser list is replaced with a single layout, whose d:13-13 term produces the
     * one data field that checkBeacon reads as the battery value. Ranging itself does not begin
     * until onBeaconServiceConnect runs. The returned value reports only whether binding threw.
     */
    public boolean startScanning() {
        try {
            //STEP 1. 비콘 스캔 클래스 설정, 비콘 리스트 클리어
            mBeaconManager.getBeaconParsers().clear();
            //STEP 2. 비콘 스캔 프로토콜 설정
            mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:13-13"));
            //STEP 3. 내부 교체된 비콘클래스를 이용한 비콘 스캔 시작
            mBeaconManager.bindInternal(mBeaconConsumer);

            //STEP 5. 스캔 시작에 성공하면 true 리턴
            return true;
        } catch (Throwable ignore) {
            // On failure the scanner is unbound, and the foreground notification is started with
            // the scan-failed text.
            stopScanning();
            //STEP 5. 포어그라운드 시작
            startForeground(CODE_FOREGROUND, createNotification(getString(R.string.mg_scan_failed)));
        }
        //STEP 5. 스캔 시작에 실패하면 false 리턴
        return false;
    }

    /**
     * Each step is guarded on its own, so a failed unbind still clears the parsers, and calling
     * this before any bind only swallows the resulting errors.
     */
    public void stopScanning(){
        try {
            //STEP 6. 전파 받지 않음
            try { mBeaconManager.unbindInternal(mBeaconConsumer); } catch (Throwable ignore){}
            //STEP 7. 감지 대상 기기 정리
            try { mBeaconManager.getBeaconParsers().clear(); } catch (Throwable ignore){}

        }catch (Throwable ignore){}
    }

    /**
     * On API 34 and above, the connected-device and location service types are passed; lower
     * versions use the two-argument form. Any failure is only logged.
     */
    private void startForeground(){
        try {
            Logger.dmesg("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Start Foreground !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(CODE_FOREGROUND, mNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(CODE_FOREGROUND, mNotification);
            }
        }catch (Exception e) {
            Logger.dmesg(e);
        }catch (Error e) {
            Logger.dmesg(e);
        }catch (Throwable e) {
            Logger.dmesg(e);
        }
    }
    /**
     * Both stopForeground overloads are tried, each in its own guard. stopSelf and exit add
     * stopping the service and System.exit(0).
     */
    private void stopForeground(boolean stopSelf, boolean exit){
        Logger.dmesg("!!!!!!!=========== STOP FOREGROUND ============!!!!!!!");
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }catch (Throwable ignore){}
        try {
            stopForeground(true);
        }catch (Throwable ignore){}
        if(stopSelf) {
            try {
                stopSelf();
            }catch (Throwable ignore){}
        }

        if(exit) {
            try {
                // System.exit ends the entire app process, including any running open-gate or
                // polling thread.
                System.exit(0);
            } catch (Throwable ignore){}
        }
    }

    /**
     * Starts a new thread only when the given reference is null, and stores it in the matching
     * field before it runs. Returns true when a thread was started.
     */
    private synchronized boolean startThread(Thread thread, Runnable runnable){
        //STEP 1. 동일 쓰레드가 생성되어있지 않으면 생성하고 시작한다.
        if(thread == null && runnable != null) {
            //STEP 2. 쓰레드 생성
            Thread newThread = new Thread(runnable);
            // The field is picked by the runnable's identity; the battery thread is started
            // directly in checkBeacon instead. The lock is the service instance, the same one
            // checkBeacon holds.
            if (runnable == mOpenGateRunnable) mOpenGateThread = newThread;
            if (runnable == mScanNotiRunnable) mScanNotiThread = newThread;
            //STEP 3. 쓰레드 시작
            newThread.start();
            return true;
        }
        return false;
    }

    /**
     * prepare() is synchronous, so the calling open-gate thread blocks until the asset is loaded.
     * Any error is only logged, and no sound plays.
     */
    private void playAuthSound(){
        try {
            //STEP 1. 오디오 플레이어 초기화 (어느 상태에서든 Idle 상태로 되돌림)
            mMediaPlayer.reset();
            //STEP 2. 오디오 파일 로드
            AssetFileDescriptor authSnd = getAssets().openFd("audio/AuthSound.m4a");
            //STEP 3. 오디오 플레이어 초기화
            mMediaPlayer.setDataSource(authSnd.getFileDescriptor(), authSnd.getStartOffset(), authSnd.getLength());
            // The descriptor can be closed once setDataSource returns, because the player has
            // already taken what it needs from it.
            authSnd.close();
            //STEP 4. 플레이어 준비
            mMediaPlayer.prepare();
            //STEP 5. 인증성공 테마 음성 재생
            mMediaPlayer.start();
        }catch (Exception e) {
            Logger.dmesg(e);
        }catch (Error e) {
            Logger.dmesg(e);
        }catch (Throwable e) {
            Logger.dmesg(e);
        }
    }

    private void playCarUndetectedSound(){
        try {
            //STEP 1. 오디오 플레이어 정지
            mMediaPlayer.stop();
            //STEP 2. 오디오 플레이어 생성
            MediaPlayer player = new MediaPlayer();
            //STEP 3. 오디오 파일 로드
            AssetFileDescriptor carUndetectedSnd = getAssets().openFd("audio/car_undetected.mp3");
            //STEP 4. 오디오 플레이어 초기화
            player.setDataSource(carUndetectedSnd.getFileDescriptor(), carUndetectedSnd.getStartOffset(), carUndetectedSnd.getLength());
            carUndetectedSnd.close();
            //STEP 5. 플레이어 준비
            player.prepare();
            //STEP 6. 차량 미확인 테마 음성 재생
            player.start();
        }catch (Exception e) {
            Logger.dmesg(e);
        }catch (Error e) {
            Logger.dmesg(e);
        }catch (Throwable e) {
            Logger.dmesg(e);
        }
    }

    /**
     * The channel is recreated on every call. Re-creating an existing channel ID updates its
     * description, so the description ends up holding the latest text.
     */
    private Notification createNotification(String textMsg){
        try {
            String channelId = "beaconScanStart";
            NotificationManager notificationManager;

            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh one
            // PendingIntent, which sends a start command to this service.
            PendingIntent startIntent = PendingIntent.getService(this,
                    0,
                    new Intent(this, BeaconService.class).putExtra(Constants.KEY_COMMAND, Constants.KEY_START_SCAN_BEACON),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(textMsg);
            notificationChannel.enableLights(false);

            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

            builder.setChannelId(notificationChannel.getId());
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            builder.setSilent(true);
            builder.setContentTitle(getString(R.string.lb_app_name));
            builder.setContentText(textMsg);
            builder.setAutoCancel(false);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            builder.setOngoing(true);
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            builder.setSmallIcon(R.drawable.ic_notification);
            // This second setContentIntent replaces the activity intent set above, so tapping the
            // notification sends the start command.
            builder.setContentIntent(startIntent);

            return builder.build();
        }catch (Exception e) {
            Logger.dmesg(e);
        }catch (Error e) {
            Logger.dmesg(e);
        }catch (Throwable e) {
            Logger.dmesg(e);
        }
        // If building fails, the error is only logged and callers receive null.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mIsScanning = false;

        // 블루투스 리시버, 스캐너 바인딩, TTS, 플레이어 해제
        try { unregisterReceiver(mBluetoothReceiver); } catch (Throwable ignore) {}
        // The receiver was already unregistered above, and any error from that is swallowed if it
        // was never registered. The scanner is then unbound before the TTS engine and the player
        // are released.
        stopScanning();
        if (mTTS != null) mTTS.shutdown();
        if (mMediaPlayer != null) mMediaPlayer.release();
    }

    /**
     * This runs on the library's callback thread. It walks the beacons in iteration order and
     * takes the first one whose name starts with GATE_PREFIX and whose distance is below
     * MAX_DISTANCE_OPEN_GATE.
     */
    private synchronized void checkBeacon(Collection<Beacon> collection){
        mIsChecking = true;
        try {
            if (collection == null || collection.isEmpty()) {
                Logger.dmesg("Beacon empty!!");
                return;
            }

            // Both values are reset first, so a cycle with no matching beacon leaves them null and
            // returns at the null check below.
            mGateID = null;
            mBeaconBattery = null;

            //STEP 1. 최초 감지된 비콘 차단기 식별 코드와 무관한 경우 무시
            for (Beacon beacon : collection) {

                try {
                    String bluetoothName = beacon.getBluetoothName();
                    if (bluetoothName == null || !bluetoothName.startsWith(Constants.GATE_PREFIX)) {
                        continue;
                    }

                    // Any name with the prefix that contains TEST, in any case, is replaced by one
                    // fixed gate name before the checks below.
                    if(bluetoothName.startsWith(Constants.GATE_PREFIX) && bluetoothName.toUpperCase().contains("TEST")) {
                        bluetoothName ="SGate_24062401";
                    }

                    // A name that is only the prefix is completed by appending the toString text
                    // of the second and third identifiers, with no separator.
                    if (bluetoothName.length() == Constants.GATE_PREFIX.length()) {
                        bluetoothName = String.format("%s%s%s", bluetoothName, beacon.getId2().toString(), beacon.getId3().toString());
                    }

                    // One fixed name is rebuilt the same way, from the prefix and the two
                    // identifiers.
                    if (bluetoothName.equals("SGate_00001")) {
                        bluetoothName = String.format("%s%s%s", Constants.GATE_PREFIX, beacon.getId2().toString(), beacon.getId3().toString());
                    }
                    Logger.dmesg("Bluetooth Name : " + bluetoothName);

                    // getDistance is the library's distance estimate, and only beacons strictly
                    // closer than the limit count. A gate at or beyond the limit is skipped, and
                    // the next beacon is tried.
                    double distance =  beacon.getDistance();
                    if(distance < Constants.MAX_DISTANCE_OPEN_GATE) {
                        mGateID = bluetoothName;

                        List<Long> dataFields = beacon.getDataFields();

                        // Battery comes from the first data field. A beacon without data fields
                        // leaves mBeaconBattery null, which skips the battery upload.
                        if(dataFields != null && dataFields.size() > 0) {
                            Logger.dmesg("dataFields Len : " + dataFields.size());
                            mBeaconBattery = dataFields.get(0);
                        }

                        Logger.dmesg("Distance :: Distance : " + distance + " / Gate ID : " + bluetoothName);
                        break;
                    }
                } catch (Exception | Error e) {
                    Logger.dmesg(e);
                }
            }

            if(mGateID == null){
                return;
            }

            // The battery is uploaded at most once per INTERVAL_BEACON_BATTERY_UPDATE, with the
            // last upload time held by the app's BeaconManager. The time is stored before the
            // request, so a failed upload also waits the full interval.
            if(mBeaconBattery != null && mBeaconInfoUpdateThread == null &&
                    (System.currentTimeMillis() - mIdeaBeaconManager.getBatteryLastUpdate() > Constants.INTERVAL_BEACON_BATTERY_UPDATE)){
                mIdeaBeaconManager.setBatteryLastUpdate(System.currentTimeMillis());
                mBeaconInfoUpdateThread = new Thread(mBeaconInfoUpdateRunnable);
                mBeaconInfoUpdateThread.start();
            }

            // This is recorded only when a gate is in range, and the polling thread measures its
            // timeout from it.
            mLastBeaconDetectTime = System.currentTimeMillis();

            // While an open-gate thread is still running, a detection only refreshes the timestamp
            // and may start the battery upload. The notification changes only when a new request
            // thread starts.
            if(!startThread(mOpenGateThread, mOpenGateRunnable)){
                return;
            }

            try {
                // The flag stops the open-request notification from being posted again on every
                // detection while it is already showing.
                if (!mLastNotiIsReqOpen) {
                    Notification n = createNotification(getString(R.string.mg_req_open_gate));
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(CODE_FOREGROUND, n);
                    mLastNotiIsReqOpen = true;
                }
            } catch (Exception | Error e) {
                Logger.dmesg(e);
            }
        }catch (Throwable ignore){
        }finally {
            // The finally clears the flag on every exit, including the early returns and errors
            // swallowed by the catch above, so later ranging cycles are checked again.
            mIsChecking = false;
        }
    }

    /**
     * This only logs; nothing here stops scanning or the service when the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.dmesg("=========== onTaskRemoved() Start ==============");
        Logger.dmesg("=========== onTaskRemoved() End ==============");
    }
}
