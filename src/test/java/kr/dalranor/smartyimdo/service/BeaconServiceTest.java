/*
 * Exercises BeaconService under Robolectric against the StubServer from Device.server, whose
 * requests list logs every call the app makes. Tests start the service with a "command" intent
 * extra and feed it fake beacons by calling each ranging notifier registered on the altbeacon
 * BeaconManager. They then check the server's log, the foreground notification, toasts, speech and
 * media player shadows. Since requests arrive asynchronously, the checks wait with
 * Device.idleUntil on a condition or with short sleeps, not a single idle.
 */
package kr.dalranor.smartyimdo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.R;
import kr.dalranor.smartyimdo.manager.UserManager;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    /**
     * Every media player shadow created during a test, in creation order; the gate test waits on
     * the last one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private StubServer server;

    @Before
    public void device() throws Exception {
        Device.set(true, true, true, true);
        server = Device.server();
        // The server object outlives each test, so keys issued in an earlier test would otherwise
        // refuse later open requests.
        server.authKeys.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes a call in a wrong player state behave as the platform's error path
            // instead of being ignored or failing the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // Every source is reported as lasting 400 ms with no preparation delay, so sounds finish
        // quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // A device gives each service a fresh process; this JVM keeps the static thread fields
        // that an earlier test's service set.
        for (String name : new String[]{"mOpenGateThread", "mScanNotiThread"}) {
            Field field = BeaconService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Counts live threads running code of any nested or anonymous BeaconService class. The restart
     * test uses it to prove that old worker threads end rather than pile up.
     */
    private static long serviceThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(BeaconService.class.getName() + "$"))).count();
    }

    private static ServiceController<BeaconService> command(ServiceController<BeaconService> service, String command) {
        // A null controller means building and creating a fresh service; idling afterwards runs
        // whatever the command posted to the main looper.
        if (service == null) service = Robolectric.buildService(BeaconService.class).create();
        service.withIntent(new Intent().putExtra("command", command)).startCommand(0, 1);
        Device.idle();
        return service;
    }

    private static List<RangeNotifier> notifiers() {
        // Copied, so iterating in range is unaffected if the set of notifiers changes during a
        // callback.
        return new ArrayList<>(BeaconManager.getInstanceForApplication(Device.app()).getRangingNotifiers());
    }

    private static Beacon gate(String name, long battery) {
        // An iBeacon with fixed ids whose single data field carries the battery value; this fits
        // the d:13-13 term of the layout the service registers.
        return new Beacon.Builder().setBluetoothName(name).setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
                .setId2("12").setId3("34").setDataFields(List.of(battery)).setRssi(-60).setTxPower(-59).build();
    }

    private static void range(Beacon... beacons) {
        // Hands the same beacons to every notifier, as a scan would, with a region that has no
        // ids.
        for (RangeNotifier n : notifiers()) n.didRangeBeaconsInRegion(List.of(beacons), new Region("all", null, null, null));
    }

    private static void login(String authKey) {
        login("kim", authKey);
    }

    private static void login(String id, String authKey) {
        // Stores id, password and auth key where the service reads them; the password is never
        // sent in the checked requests.
        new UserManager(Device.app()).saveLoginInfo(id, "secret");
        new UserManager(Device.app()).updateAuthKey(authKey);
    }

    private String notificationText(BeaconService service) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification, looked up by the id it posts under, reduced to its text
        // line.
        return shadowOf(nm).getNotification(802565553).extras.getString(Notification.EXTRA_TEXT);
    }

    private int count(int from, String part) {
        // A synchronized list must be locked by hand while it is iterated. subList plus stream
        // walks it, so a request added by the server thread cannot interleave. For example, from =
        // 3 with five requests checks indices 3 and 4 only.
        synchronized (server.requests) {
            return (int) server.requests.subList(from, server.requests.size()).stream().filter(r -> r.contains(part)).count();
        }
    }

    private void waitFor(int from, String part, int times) throws Exception {
        // Counts only requests after index from, so matches from earlier in the test do not count
        // twice.
        Device.idleUntil(() -> count(from, part) >= times);
    }

    private void waitForRequests(int count) throws Exception {
        Device.idleUntil(() -> server.requests.size() >= count);
        // After the server has the requests, this gives the app's response handling time to post
        // its UI work; the idle then runs it.
        Thread.sleep(200);
        Device.idle();
    }

    @Test
    public void startScansWithTheIBeaconLayoutAndRestartRebinds() throws Exception {
        long threads = serviceThreads();
        ServiceController<BeaconService> controller = command(null, "beaconScanStart");
        BeaconService service = controller.get();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(service.getString(R.string.mg_beacon_scanning), notificationText(service));
        assertEquals(R.drawable.ic_notification, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        BeaconManager beacons = BeaconManager.getInstanceForApplication(Device.app());
        // The altbeacon layout matches iBeacon frames: three identifiers, the power byte at 24 and
        // one data field at byte 13.
        assertEquals("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:13-13", beacons.getBeaconParsers().get(0).getLayout());
        assertEquals(1, notifiers().size());
        BeaconParser parser = beacons.getBeaconParsers().get(0);

        command(controller, "beaconScanStart");
        // A repeated start keeps the very same parser object, so it must not rebuild the scan
        // setup.
        assertSame(parser, beacons.getBeaconParsers().get(0));
        command(controller, "beaconScanRestart");
        // A restart builds a new parser but removes the old one and its notifier, so each count
        // stays one.
        assertNotSame(parser, beacons.getBeaconParsers().get(0));
        assertEquals(1, beacons.getBeaconParsers().size());
        assertEquals(1, notifiers().size());
        assertFalse(shadowOf(service).isForegroundStopped());
        command(controller, "beaconScanRestart");
        // Gives threads from the earlier starts time to end before counting.
        Thread.sleep(300);
        // Exactly one service thread beyond the baseline must survive two restarts.
        assertEquals(threads + 1, serviceThreads());
    }

    @Test
    public void bluetoothTurningOnRestartsScanning() {
        BeaconService service = command(null, "beaconScanStart").get();
        // Only the STATE_ON value of the state-change broadcast is sent; the service answers by
        // starting itself again with the restart command.
        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Device.idle();
        Intent restart = shadowOf(Device.app()).getNextStartedService();
        assertEquals("beaconScanRestart", restart.getStringExtra("command"));
    }

    @Test
    public void aGateBeaconOpensTheGateAndPlaysTheSound() throws Exception {
        login("KEY-1");
        BeaconService service = command(null, "beaconScanStart").get();
        int before = server.requests.size();

        // "Other" sits in the same batch to show that only SGate names count. The two requests
        // awaited are the open request and the battery report for SGate_0101.
        range(gate("Other", 1), gate("SGate_0101", 87));
        waitForRequests(before + 2);
        assertTrue(server.requests.contains("POST /beacon {\"USER_ID\":\"kim\",\"BREAKER_ID\":\"SGate_0101\",\"AUTH_KEY\":\"KEY-1\",\"STATE\":\"OPEN\"}"));
        assertEquals("87", server.batteries.get("SGate_0101"));
        // The sound counts as played once the newest player reaches STARTED.
        Device.idleUntil(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(service.getString(R.string.mg_req_open_gate), notificationText(service));

        long seen = System.currentTimeMillis();
        // Polls every 100 ms for up to 15 s (150 tries) until the notification reverts to the
        // scanning text.
        for (int i = 0; i < 150 && !service.getString(R.string.mg_beacon_scanning).equals(notificationText(service)); i++) {
            Thread.sleep(100);
        }
        assertEquals(service.getString(R.string.mg_beacon_scanning), notificationText(service));
        // The open-gate text must have stayed up at least 9 s after the sound started.
        assertTrue(System.currentTimeMillis() - seen >= 9000);
    }

    @Test
    public void gateNamesFollowTheRulesAndBatteryIsSentAtMostOnceASecond() throws Exception {
        login("KEY-1");
        command(null, "beaconScanStart");
        int before = server.requests.size();
        // Two sightings within a second: the one battery report counted below proves the second is
        // held back.
        range(gate("SGate_Test7", 50));
        range(gate("SGate_Test7", 50));
        // The service sends the open request for this beacon name under the BREAKER_ID
        // SGate_24062401.
        waitFor(before, "/beacon {\"USER_ID\":\"kim\",\"BREAKER_ID\":\"SGate_24062401\"", 1);
        // Waits past one second so the next battery report is not held back.
        Thread.sleep(1100);
        // A bare "SGate_" is sent as BREAKER_ID SGate_1234.
        range(gate("SGate_", 60));
        waitFor(before, "/beacon {\"USER_ID\":\"kim\",\"BREAKER_ID\":\"SGate_1234\"", 1);
        Thread.sleep(1100);
        range(gate("SGate_00001", 70));
        // "SGate_00001" also maps to SGate_1234, giving a second open request under that id.
        waitFor(before, "/beacon {\"USER_ID\":\"kim\",\"BREAKER_ID\":\"SGate_1234\"", 2);
        waitFor(before, "/updateBeaconInfo {\"BREAKER_ID\":\"SGate_1234\",\"battery\":\"70\"}", 1);
        assertEquals(1, count(before, "/updateBeaconInfo {\"BREAKER_ID\":\"SGate_24062401\""));
        assertEquals("50", server.batteries.get("SGate_24062401"));
    }

    @Test
    public void withoutCredentialsOrAGateNoOpenRequestIsSent() throws Exception {
        command(null, "beaconScanStart");
        int before = server.requests.size();
        // Neither beacon may trigger an open request without stored login data; the SGate one
        // still reports its battery.
        range(gate("Other", 1));
        range(gate("SGate_0202", 40));
        waitForRequests(before + 1);
        // Extra time for any late open request to show up before the exact list of requests is
        // checked.
        Thread.sleep(500);
        assertEquals(List.of("POST /updateBeaconInfo {\"BREAKER_ID\":\"SGate_0202\",\"battery\":\"40\"}"),
                server.requests.subList(before, server.requests.size()));
    }

    @Test
    public void anyOtherAnswerIsSpokenAndShown() throws Exception {
        login("김민수", "OLD-KEY");
        // The server holds a different key for this user than the app stored, so openGate answers
        // with its refusal message instead of the success text.
        server.authKeys.put("김민수", "KEY-1");
        BeaconService service = command(null, "beaconScanStart").get();
        int before = server.requests.size();
        range(gate("SGate_0101", 87));
        waitForRequests(before + 1);
        Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Whatever message the server returns is both shown as a toast and spoken through text to
        // speech.
        assertEquals("인증키가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("인증키가 올바르지 않습니다.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
