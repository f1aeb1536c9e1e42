/*
 * Tests scheduled SMS end to end: a schedule saved from the viewer's bubble or from
 * SheduleActivity is stored with an RTC_WAKEUP alarm whose intent starts AlarmService; firing that
 * alarm runs the service, and the sent and delivery results update the row's status and a
 * notification. The list screen shows rows, opens them on tap and deletes them on swipe. A SIM is
 * set up before every test so sending reaches a service.
 */
package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.app;
import static com.solvito.smscollection.Phone.click;
import static com.solvito.smscollection.Phone.idle;
import static com.solvito.smscollection.Phone.intent;
import static com.solvito.smscollection.Phone.next;
import static com.solvito.smscollection.Phone.open;
import static com.solvito.smscollection.Phone.tapRow;
import static com.solvito.smscollection.ViewActivityTest.result;
import static com.solvito.smscollection.ViewActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.Shedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

/** Scheduling, scheduled sending, and the schedules' list and form (J9, J10, J12, J13). */
@RunWith(RobolectricTestRunner.class)
public class ShedulesTest {
	/**
	 * Toast expected whenever the message, the time or the number is missing.
	 */
	static final String EMPTY = "Поля \"Сообщение\", \"Когда\" и \"Кому\" не должны быть пустыми";

	@Before
	public void sim() {
		// Runs before each test, so every test starts with no recorded send and a service
		// answering SmsManager.
		Phone.withSim();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	static List<Shedule> stored() {
		// Reads rows of both statuses used here; it gives null, not an empty list, when there are
		// none.
		return new DatabaseHelper(app()).getShedules(-2);
	}

	static int add(String message, String stamp, int status) {
		// Every row goes to the same number and contact; the returned id finds the row later.
		return new DatabaseHelper(app()).addShedule(message, stamp, "+79001234567", "Аня", "", status);
	}

	/** Sets the date/time dialog's pickers and confirms them. */
	static void pickTime(int year, int month, int day, int hour, int minute) {
		// Uses the latest dialog, so sbtWhen must have been clicked first; month counts from 0 as
		// in DatePicker, so 0 is January.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentMinute(minute);
		dialog.findViewById(R.id.btOk).performClick();
	}

	@Test
	public void bubbleStoresQueuedRowAndSetsAlarm() throws Exception {
		// The viewer's current message, expected to be SECOND, is what the bubble saves.
		ViewActivity view = ViewActivityTest.view(2);
		click(view, R.id.btShedule);
		assertEquals(View.VISIBLE, view.findViewById(R.id.lShedule).getVisibility());
		click(view, R.id.sbtAddShedule);
		// Nothing is chosen yet, so saving only shows the EMPTY toast and stores no row.
		assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
		assertNull(stored());

		click(view, R.id.sbtWhen);
		pickTime(2027, 0, 5, 9, 7);
		// The picked moment shows as yyyy-MM-dd HH:mm, the same form later stored as the stamp.
		assertEquals("2027-01-05 09:07", text(view, R.id.setWhen));
		click(view, R.id.sbtContactMgr);
		Phone.pickContact(view, "+79001234567", "Аня");
		click(view, R.id.sbtAddShedule);

		Shedule row = stored().get(0);
		assertEquals(ViewActivityTest.SECOND, row.getMessage());
		assertEquals("+79001234567", row.getNumber());
		assertEquals("Аня", row.getName());
		assertEquals("2027-01-05 09:07", row.getStamp());
		assertEquals(0, row.getStatus());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger is the stamp parsed in the default time zone, here 2027-01-05 09:07 local
		// time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-05 09:07").getTime(), alarm.getTriggerAtMs());
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// The alarm carries the row's id, which is how AlarmService knows which row to update.
		assertEquals(row.getId(), service.getIntExtra("id", 0));
	}

	/** Fires the schedule's alarm the way SheduleActivity sets it and runs the service it starts. */
	static ShadowSmsManager.TextMultipartParams fire(int id, String number) throws Exception {
		Activity form = open(intent(SheduleActivity.class).putExtra("id", id));
		// The number is taken from the field's content description, not its text, so setting it
		// there changes what gets sent.
		EditText to = (EditText) form.findViewById(R.id.setNumber);
		to.setContentDescription(number);
		click(form, R.id.sbtAddShedule);
		// Robolectric only records the service start, so the service is built and run here by
		// hand.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		Intent started = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		idle();
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	static Notification notification() {
		// The notification is posted under tag SMS and id 0, and each status change rewrites that
		// same one.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("SMS", 0);
	}

	@Test
	public void alarmSendsAndRecordsSentThenDelivered() throws Exception {
		int id = add("Привет", "2027-01-05 09:07", 0);
		ShadowSmsManager.TextMultipartParams sms = fire(id, "+79001234567");
		assertEquals("+79001234567", sms.getDestinationAddress());
		// Joining the parts back gives the whole message, however divideMessage split it.
		assertEquals("Привет", String.join("", sms.getParts()));

		// Broadcasting the sent intent with RESULT_OK makes AlarmService record status 1.
		result(sms.getSentIntents().get(0), Activity.RESULT_OK);
		assertEquals(1, new DatabaseHelper(app()).getShedule(id).getStatus());
		Notification sent = notification();
		assertEquals("Отправка по расписанию", sent.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Статус: Отправлено", sent.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals(ShedulesActivity.class.getName(),
				shadowOf(sent.contentIntent).getSavedIntent().getComponent().getClassName());

		result(sms.getDeliveryIntents().get(0), Activity.RESULT_OK);
		// The delivery result then moves the status on to 2 and rewrites the notification's
		// subtext.
		assertEquals(2, new DatabaseHelper(app()).getShedule(id).getStatus());
		assertEquals("Статус: Доставлено", notification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		SendNotification.cancel(app());
		assertNull(notification());
	}

	@Test
	public void failuresRecordNotSentAndNotDelivered() throws Exception {
		int id = add("Привет", "2027-01-05 09:07", 0);
		ShadowSmsManager.TextMultipartParams sms = fire(id, "+79001234567");
		// A radio error is not RESULT_OK, so the failed code 4 is recorded.
		result(sms.getSentIntents().get(0), SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(4, new DatabaseHelper(app()).getShedule(id).getStatus());
		assertEquals("Статус: Не отправлено", notification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		result(sms.getDeliveryIntents().get(0), Activity.RESULT_CANCELED);
		// A cancelled delivery records 3, replacing the earlier 4.
		assertEquals(3, new DatabaseHelper(app()).getShedule(id).getStatus());

		// SmsManager refuses an empty number by throwing.
		int refused = add("Пока", "2027-01-06 10:00", 0);
		fire(refused, "");
		// The exception path writes 4 at once, with no broadcast involved.
		assertEquals(4, new DatabaseHelper(app()).getShedule(refused).getStatus());
	}

	@Test
	public void formShowsRowSavesAndResetsAlarm() throws Exception {
		int id = add("Привет", "2027-01-05 09:07", 0);
		Activity form = open(intent(SheduleActivity.class).putExtra("id", id));
		assertEquals("Привет", text(form, R.id.setMessage));
		assertEquals("2027-01-05 09:07", text(form, R.id.setWhen));
		assertEquals("+79001234567 (Аня)", text(form, R.id.setNumber));
		// For the six-character message the counter reads 6/1.
		assertEquals("6/1", text(form, R.id.tvNums));
		Shedule row = new DatabaseHelper(app()).getShedule(id);
		assertEquals("05.01.2027 09:07", row.getDate() + " " + row.getTime());

		((EditText) form.findViewById(R.id.setMessage)).setText("");
		click(form, R.id.sbtAddShedule);
		// An emptied message blocks the save with the EMPTY toast, and the stored row keeps its
		// old text.
		assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
		assertEquals("Привет", stored().get(0).getMessage());

		((EditText) form.findViewById(R.id.setMessage)).setText("Привет снова");
		click(form, R.id.sbtWhen);
		// Month 1 is February, so the new stamp is 2027-02-02 20:15.
		pickTime(2027, 1, 2, 20, 15);
		click(form, R.id.sbtAddShedule);
		assertEquals("Привет снова", stored().get(0).getMessage());
		assertEquals("2027-02-02 20:15", stored().get(0).getStamp());
		// Saving again moves the next alarm to the new stamp.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-02-02 20:15").getTime(),
				alarms().peekNextScheduledAlarm().getTriggerAtMs());
		assertTrue(form.isFinishing());
	}

	@Test
	public void removeDeletesRowAndCancelsAlarm() throws Exception {
		int id = add("Привет", "2027-01-05 09:07", 0);
		// Saving once sets one alarm, which the removal below must cancel.
		click(open(intent(SheduleActivity.class).putExtra("id", id)), R.id.sbtAddShedule);
		assertEquals(1, alarms().getScheduledAlarms().size());
		Activity form = open(intent(SheduleActivity.class).putExtra("id", id));
		click(form, R.id.sbtRemoveShedule);
		// Removal deletes the row, so no rows remain and stored() gives null.
		assertNull(stored());
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals("Задание удалено", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShowsEverySheduleTapOpensSwipeDeletes() throws Exception {
		int sent = add("Отправлено", "2027-01-01 08:00", 1);
		int queued = add("В очереди", "2027-01-05 09:07", 0);
		Activity list = open(intent(ShedulesActivity.class).putExtra("shedules", true));
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		assertEquals(2, rows.getAdapter().getCount());
		// The queued row is listed first even though it was added after the sent one.
		assertEquals(queued, ((Shedule) rows.getAdapter().getItem(0)).getId());

		tapRow(list, R.id.listView1, 1);
		assertEquals(sent, next().getIntExtra("id", 0));

		View row = rows.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// A swipe on row 0 from x=10 past four fifths of the width, over 100 ms, deletes the
		// queued row.
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, rows.getWidth() / 2f, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, rows.getWidth() * 0.8f, y, 0));
		idle();
		assertEquals(1, stored().size());
		assertEquals(sent, stored().get(0).getId());
		// The swipe must not also count as a tap, so no form starts.
		assertNull(next());

		new DatabaseHelper(app()).removeShedule(sent);
		// Opened without the shedules flag and with no rows left, the screen shows its empty view.
		Activity none = open(intent(ShedulesActivity.class));
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
	}
}
