/*
 * Checks the wake-up receiver's alarm. Setting it schedules one RTC wakeup alarm about thirty
 * seconds ahead, and the alarm's broadcast is addressed back to the receiver. Receiving it starts
 * the beacon service with a start command, and cancelling removes the alarm.
 */
package kr.dalranor.smartyimdo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import kr.dalranor.smartyimdo.Device;
import kr.dalranor.smartyimdo.service.BeaconService;

@RunWith(RobolectricTestRunner.class)
public class WakeUpReceiverTest {

    @Test
    public void theAlarmIsSetThirtySecondsAheadReplacedCancelledAndStartsScanning() {
        Context app = Device.app();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        WakeUpReceiver receiver = new WakeUpReceiver();

        long now = System.currentTimeMillis();
        receiver.setAlarm(app);
        // Setting the alarm twice must leave one scheduled alarm, so the second one replaces the
        // first.
        receiver.setAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must land within one second of now plus 30,000 ms; with now at 1,000 the
        // accepted range is 30,001 to 31,999 ms.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30_000) < 1_000);

        // The pending intent's saved intent shows what will be broadcast when the alarm fires.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WakeUpReceiver.class.getName(), broadcast.getComponent().getClassName());
        // Delivering that intent by hand plays the part of the alarm firing.
        receiver.onReceive(app, broadcast);
        Intent start = shadowOf(Device.app()).getNextStartedService();
        assertEquals(BeaconService.class.getName(), start.getComponent().getClassName());
        assertEquals("beaconScanStart", start.getStringExtra("command"));

        receiver.cancelAlarm(app);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
