package com.solvito.smscollection;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.solvito.smscollection.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * Started by the alarm of a schedule: sends its SMS and records the results as the schedule's
 * status (1 sent, 4 not sent, 2 delivered, 3 not delivered).
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendSMS(intent.getIntExtra("id", 0), intent.getStringExtra("number"), intent.getStringExtra("message"));
		return START_NOT_STICKY;
	}

	private void sendSMS(int id, String phoneNumber, String message) {
		// The schedule id is in the actions, so the results of two schedules are never mixed up.
		final String SENT = "SMS_SENT_" + id;
		final String DELIVERED = "SMS_DELIVERED_" + id;

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		record(id, SENT, 1, 4);
		record(id, DELIVERED, 2, 3);

		try {
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(message);
			ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sentPendingIntents.add(sentPI);
				deliveredPendingIntents.add(deliveredPI);
			}
			sms.sendMultipartTextMessage(phoneNumber, null, parts, sentPendingIntents, deliveredPendingIntents);
		} catch (Exception e) {
			new DatabaseHelper(this).changeStatus(id, 4);
		}
	}

	/** Records the first result broadcast for the action as status ok or failed, then stops listening. */
	private void record(final int id, String action, final int ok, final int failed) {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				new DatabaseHelper(AlarmService.this).changeStatus(id, getResultCode() == Activity.RESULT_OK ? ok : failed);
			}
		}, new IntentFilter(action));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
