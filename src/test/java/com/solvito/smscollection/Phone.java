/*
 * Helpers that act as the user and the phone's other apps in Robolectric tests. open builds a
 * screen from an intent; click, tapRow and back act on it; next reads what the app started; each
 * of these idles the main looper so posted work has run before the test checks. withSim lets
 * SmsManager reach a telephony binder, and pickContact answers a contact pick from the Contacts
 * provider.
 */
package com.solvito.smscollection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * What the user and the phone's other apps do in the tests.
 */
class Phone {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with a SIM that has sent nothing yet: SmsManager reaches a telephony service answering defaults. */
	static void withSim() {
		// Forgets any earlier multipart send, so a later read sees only this test's message.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// A dynamic proxy answers every ISms call with a default value, so SmsManager finds a
		// service under isms instead of failing.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> answer(method.getReturnType())));
	}

	/**
	 * A binder type gets a new Binder; other primitives get their zero value, read from a fresh
	 * one-element array (0, false); void and object types get null.
	 */
	private static Object answer(Class<?> type) {
		if (type == IBinder.class) {
			return new Binder();
		}
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the screen that the intent names, then lets it settle. */
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must name one; T is whatever
		// type the caller assigns the result to.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(app(), screen);
	}

	/** The activity started last by the app, or null. */
	static Intent next() {
		// Each call removes the intent it returns from the shadow's record, so a second call does
		// not return it again.
		return shadowOf(app()).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void tapRow(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// A fresh row view and the adapter's item id give the same item click a real tap fires,
		// without the list being laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	static void back(Activity activity) {
		// Both down and up are sent, so a screen reacting on either edge of the key sees it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The contacts app: answers the pick that the activity started last with one phone row. */
	static void pickContact(Activity activity, String number, String name) {
		// Registers the provider under the contacts authority with row 7, then answers the
		// activity's pending pick with a Phone content URI ending in 7.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts").get().add(7, number, name);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_URI, "7")));
	}

	/** Stands in for the contacts app's provider: its Phone rows, looked up by _ID. */
	public static class Contacts extends ContentProvider {
		private final MatrixCursor rows = new MatrixCursor(new String[] { CommonDataKinds.Phone._ID,
				CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.PHOTO_URI });

		Contacts add(int id, String number, String name) {
			rows.addRow(new Object[] { id, number, name, null });
			return this;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores uri, projection, selection and sort; keeps rows whose _ID text equals
			// args[0], so the caller must pass the id as the first argument.
			MatrixCursor found = new MatrixCursor(rows.getColumnNames());
			for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
				if (rows.getString(0).equals(args[0])) {
					found.addRow(new Object[] { rows.getInt(0), rows.getString(1), rows.getString(2), null });
				}
			}
			return found;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
