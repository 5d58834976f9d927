/*
 * Schedules a one-off wake-up alarm 30 seconds ahead and, when it fires, starts BeaconService in
 * the foreground with the start-scan command. Because am.set fires once, setAlarm has to be called
 * again to schedule another wake-up.
 */
package kr.dalranor.smartyimdo.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.dalranor.smartyimdo.Constants;
import kr.dalranor.smartyimdo.service.BeaconService;
import kr.dalranor.smartyimdo.utils.Logger;

public class WakeUpReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Logger.dmesg("**************************************************** Alarm Received! *******************************************************");
		Intent i = new Intent(ctx, BeaconService.class);
		i.putExtra(Constants.KEY_COMMAND, Constants.KEY_START_SCAN_BEACON);
		ctx.startForegroundService(i);
	}

	public void setAlarm(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ctx, WakeUpReceiver.class);

		// Request code 0 with the same intent yields the same PendingIntent on each call, so a new
		// setAlarm replaces a pending alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 1000, pi); // 30 Sec.
	}

	public void cancelAlarm(Context ctx) {
		Intent i = new Intent(ctx, WakeUpReceiver.class);
		// Built from the same intent and request code as in setAlarm so cancel matches the
		// scheduled PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
}
