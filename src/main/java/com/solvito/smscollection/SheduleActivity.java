/*
 * Shows one stored SMS schedule for editing, looked up by the "id" extra of the launching intent,
 * and saves or deletes it. onCreate loads the record through DatabaseHelper and showShedule copies
 * it into the fields. The bare number, the contact name and the photo URI are kept in the views'
 * content descriptions and tag, not in the visible text, and onActivityResult rewrites them when a
 * contact is picked. saveShedule and removeShedule read that same view state and the intent id,
 * then set or cancel an AlarmManager alarm aimed at AlarmService before closing the screen.
 */
package com.solvito.smscollection;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.Shedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SheduleActivity extends BaseActivity {

	private EditText setMessage;
	/**
	 * The visible text is only for display; the bare phone number lives in the content description
	 * and the contact name in the tag, and saveShedule reads both from there.
	 */
	private EditText setNumber;
	/**
	 * Its content description carries the contact photo URI, or an empty string while the default
	 * icon is shown; that string is saved and passed to the alarm as is.
	 */
	private ImageView sbtContactMgr;
	private EditText setWhen;
	private ImageView sbtWhen;

	/**
	 * Only a result with this request code and RESULT_OK is handled in onActivityResult.
	 */
	private static final int REQUEST_CONTACTPICKER_S = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shedule);

		setMessage = (EditText) findViewById(R.id.setMessage);
		setNumber = (EditText) findViewById(R.id.setNumber);
		sbtContactMgr = (ImageView) findViewById(R.id.sbtContactMgr);
		setWhen = (EditText) findViewById(R.id.setWhen);
		sbtWhen = (ImageView) findViewById(R.id.sbtWhen);

		// Counter in the form "characters/parts", refreshed after every edit of the message;
		// tapping it shows a toast explaining the two numbers.
		final TextView tvNums = (TextView) findViewById(R.id.tvNums);
		tvNums.setOnClickListener(this);
		tvNums.setTypeface(tfr);

		final SmsManager sms = SmsManager.getDefault();
		setMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The part count comes from SmsManager.divideMessage on the full text, so it follows
			// the platform's own splitting rules; a 100-character message that divides into two
			// parts shows "100/2".
			public void afterTextChanged(Editable s) {
				ArrayList<String> parts = sms
						.divideMessage(setMessage.getText().toString());
				tvNums.setText(setMessage.length() + "/" + parts.size());
			}
		});

		setWhen.setOnClickListener(this);

		TextView timeTitle = (TextView) findViewById(R.id.TextView05);
		timeTitle.setTypeface(tfr);

		TextView numberTitle = (TextView) findViewById(R.id.TextView02);
		numberTitle.setTypeface(tfr);

		// banner
		AdView adview = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		try {
			adview.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DatabaseHelper dbh = new DatabaseHelper(this);
		// The same "id" extra is read again in saveShedule and removeShedule, so the record, the
		// database row and the alarm all share one key.
		showShedule(dbh.getShedule(getIntent().getExtras().getInt("id")));

		setFonts();
	}

	private void setFonts() {
		TextView tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		tvFirstName.setTypeface(tfb);
		TextView tvLastName = (TextView) findViewById(R.id.tvLastName);
		tvLastName.setTypeface(tfr);
		setMessage.setTypeface(tfr);
		setNumber.setTypeface(tfr);
		setWhen.setTypeface(tfr);
	}

	/**
	 * Also receives the add, remove, contact and date buttons, but only after showShedule has
	 * registered this activity as their listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btVoice:
			startVoiceRecognitionActivity();
			break;
		case R.id.btSearch:
			if (etSearch.getVisibility() == View.GONE) {
				tvFirstName.setVisibility(View.GONE);
				tvLastName.setVisibility(View.GONE);
				etSearch.setVisibility(View.VISIBLE);
				btVoice.setVisibility(View.VISIBLE);
				etSearch.setText("");
				etSearch.requestFocus();
			} else {
				etSearch.setVisibility(View.GONE);
				btVoice.setVisibility(View.GONE);
				tvFirstName.setVisibility(View.VISIBLE);
				tvLastName.setVisibility(View.VISIBLE);
				search();
			}
			// A menu button tag equal to the Integer 1 is taken as the menu being open, so
			// starting a search also calls mh.hideMenu().
			if (btMenu.getTag().equals(1))
				mh.hideMenu();
			break;
		case R.id.btMenu:
			if (btMenu.getTag().equals(1)) {
				mh.hideMenu();
			} else {
				mh.showMenu();
			}
			break;
		case R.id.tvNums:
			Toast.makeText(
					this,
					"Кол-во символов/Кол-во смс\n\nДлина 1 сообщения не может привышать 70 символов",
					Toast.LENGTH_LONG).show();
			break;
		case R.id.setWhen:
		case R.id.sbtWhen:
			selectDateTime();
			break;
		case R.id.sbtContactMgr:
			Intent scontactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(scontactPickerIntent,
					REQUEST_CONTACTPICKER_S);
			break;
		case R.id.sbtRemoveShedule:
			removeShedule();
			break;
		case R.id.sbtAddShedule:
			// All three fields must be non-empty before anything is written; otherwise a short
			// toast is shown and nothing is saved.
			if (setNumber.getText().length() == 0
					|| setMessage.getText().length() == 0
					|| setWhen.getText().length() == 0) {
				Toast.makeText(
						this,
						"Поля \"Сообщение\", \"Когда\" и \"Кому\" не должны быть пустыми",
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				saveShedule();
			}
			break;

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void saveShedule() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		// The final 0 is passed as a constant; the alarm is only scheduled when the database call
		// reports success.
		if (dbh.saveShedule(
				getIntent().getExtras().getInt("id"),
				setMessage.getText().toString(),
				setWhen.getText().toString(),
				setNumber.getContentDescription().toString(),
				(String) setNumber.getTag(),
				sbtContactMgr.getContentDescription().toString(),
				0)
				) {
			Toast.makeText(this, "Задание сохранено",
				Toast.LENGTH_SHORT).show();

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent pi = new Intent(this, AlarmService.class);
			pi.putExtra("id", getIntent().getExtras().getInt("id"));
			pi.putExtra("message", setMessage.getText().toString());
			pi.putExtra("time", setWhen.getText().toString());
			pi.putExtra("number", setNumber.getContentDescription().toString());
			pi.putExtra("name", (String) setNumber.getTag());
			pi.putExtra("photo", sbtContactMgr.getContentDescription().toString());
			// Stays 0 if the "yyyy-MM-dd HH:mm" text cannot be parsed, in which case no alarm is
			// set but the record is still saved and the screen closes.
			long time = 0;
			try {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(
						setWhen.getText().toString()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (time > 0) {
				// The schedule id is used as the PendingIntent request code, so each schedule has
				// its own alarm, and FLAG_UPDATE_CURRENT replaces the extras of an existing one
				// when the same schedule is saved again.
				am.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getService(
						this,
						getIntent().getExtras().getInt("id"),
						pi, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			finish();
		}
	}

	private void removeShedule() {
		DatabaseHelper dbh = new DatabaseHelper(this);
		if (dbh.removeShedule(getIntent().getExtras().getInt("id"))) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent pi = new Intent(this, AlarmService.class);
			// The intent is built without extras, which is enough to match the saved alarm,
			// because PendingIntent matching compares the target component and request code, not
			// the extras.
			am.cancel(PendingIntent.getService(
					this,
					getIntent().getExtras().getInt("id"),
					pi, 
					PendingIntent.FLAG_UPDATE_CURRENT));
			Toast.makeText(this, "Задание удалено",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void selectDateTime() {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_when);

		final Calendar c = Calendar.getInstance();

		TextView dateTitle = (TextView) dialog.findViewById(R.id.textView1);
		dateTitle.setTypeface(tfr);

		Button btOk = (Button) dialog.findViewById(R.id.btOk);
		btOk.setTypeface(tfr);

		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setTypeface(tfr);

		((TimePicker) dialog.findViewById(R.id.timePicker1))
				.setIs24HourView(true);

		// An existing time is parsed back into the pickers; with an empty field only the hour is
		// set to the current hour and the date picker keeps its default.
		if (!setWhen.getText().toString().equals("")) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(setWhen
						.getText().toString()));
				((TimePicker) dialog.findViewById(R.id.timePicker1))
						.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				((TimePicker) dialog.findViewById(R.id.timePicker1))
						.setCurrentMinute(c.get(Calendar.MINUTE));
				((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(
						c.get(Calendar.YEAR),
						c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			((TimePicker) dialog.findViewById(R.id.timePicker1))
					.setCurrentHour(Calendar.getInstance().get(
							Calendar.HOUR_OF_DAY));
		}

		// Runs the same read-and-commit steps as the click handler once the OK button gains focus,
		// and plays the click sound itself.
		btOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					
					int mYear = ((DatePicker) dialog
							.findViewById(R.id.datePicker1)).getYear();
					int mMonth = ((DatePicker) dialog
							.findViewById(R.id.datePicker1)).getMonth();
					int mDay = ((DatePicker) dialog
							.findViewById(R.id.datePicker1)).getDayOfMonth();
					int mHour = ((TimePicker) dialog
							.findViewById(R.id.timePicker1)).getCurrentHour();
					int mMinute = ((TimePicker) dialog
							.findViewById(R.id.timePicker1)).getCurrentMinute();
					
					// DatePicker months are zero-based like Calendar's, so month index 0 is
					// written directly and formatted as "01".
					c.set(mYear, mMonth, mDay, mHour, mMinute);
					v.playSoundEffect(SoundEffectConstants.CLICK);
					String timestamp = f.format(c.getTime());
					setTime(timestamp);
					dialog.dismiss();
				}
			}
		});
		btOk.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				int mYear = ((DatePicker) dialog
						.findViewById(R.id.datePicker1)).getYear();
				int mMonth = ((DatePicker) dialog
						.findViewById(R.id.datePicker1)).getMonth();
				int mDay = ((DatePicker) dialog
						.findViewById(R.id.datePicker1)).getDayOfMonth();
				int mHour = ((TimePicker) dialog
						.findViewById(R.id.timePicker1)).getCurrentHour();
				int mMinute = ((TimePicker) dialog
						.findViewById(R.id.timePicker1)).getCurrentMinute();
				
				c.set(mYear, mMonth, mDay, mHour, mMinute);
				
				String timestamp = f.format(c.getTime());
				setTime(timestamp);
				dialog.dismiss();
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void setTime(String timestamp) {
		setWhen.setText(timestamp);
	}

	/**
	 * Fills the form from the stored record and registers this activity as the click listener for
	 * the add, remove, contact and date buttons.
	 */
	private void showShedule(Shedule shedule) {
		Button sbtAddShedule = (Button) findViewById(R.id.sbtAddShedule);
		sbtAddShedule.setTypeface(tfr);

		Button sbtRemoveShedule = (Button) findViewById(R.id.sbtRemoveShedule);
		sbtRemoveShedule.setTypeface(tfr);

		setMessage.setText(shedule.getMessage());
		setWhen.setText(shedule.getStamp());

		// The name is shown in brackets only when it is non-empty, e.g. a number with an empty
		// name shows the number alone.
		setNumber.setText(shedule.getNumber()
				+ (!shedule.getName().equals("") ? " (" + shedule.getName() + ")" : ""));

		setNumber.setTag(shedule.getName());
		setNumber.setContentDescription(shedule.getNumber());

		if (shedule.getPhoto().equals("")) {
			sbtContactMgr.setImageResource(R.drawable.ic_action_contact);
			sbtContactMgr.setContentDescription("");
		} else {
			sbtContactMgr.setImageURI(Uri.parse(shedule.getPhoto()));
			sbtContactMgr.setContentDescription(shedule.getPhoto());
		}

		sbtAddShedule.setOnClickListener(this);
		sbtRemoveShedule.setOnClickListener(this);
		sbtContactMgr.setOnClickListener(this);
		sbtWhen.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String phoneNumber = "";
		String phoneName = "";
		String phoneUri = "";
		if (requestCode == REQUEST_CONTACTPICKER_S && resultCode == RESULT_OK) {
			Uri contentUri = data.getData();
			// The picker returns a Phone row URI whose last segment is that row's _ID, used here
			// as the query argument.
			String id = contentUri.getLastPathSegment();
			Cursor cursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[] { id }, null);
			startManagingCursor(cursor);
			boolean numbersExist = cursor.moveToFirst();
			int phoneNumberColumnIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int phoneNameColumnIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int phonePhotoColumnIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
			// Each row overwrites the three values, so the last row wins; phoneUri is reset to
			// null first so a failed photo read is treated as having no photo.
			for (; numbersExist; numbersExist = cursor.moveToNext()) {
				phoneNumber = cursor.getString(phoneNumberColumnIndex).trim();
				phoneName = cursor.getString(phoneNameColumnIndex);
				phoneUri = null;
				try {
					phoneUri = cursor.getString(phonePhotoColumnIndex);
				} catch (Exception e) {
				}
			}
			stopManagingCursor(cursor);
			cursor.close();
			// With an empty number nothing is changed, leaving the earlier recipient in place.
			if (!phoneNumber.equals("")) {
				setNumber.setText(phoneNumber + " (" + phoneName + ")");
				setNumber.setTag(phoneName);
				setNumber.setContentDescription(phoneNumber);
				if (phoneUri != null) {
					sbtContactMgr.setImageURI(Uri.parse(phoneUri));
					sbtContactMgr.setContentDescription(phoneUri);
				} else {
					sbtContactMgr.setImageResource(R.drawable.ic_action_contact);
					sbtContactMgr.setContentDescription("");
				}
			}
		}
	}
}
