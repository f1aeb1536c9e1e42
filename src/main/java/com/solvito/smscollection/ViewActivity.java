/*
 * Shows a set of message texts from the database as swipeable pages and lets the user favorite,
 * copy, share, send as SMS or schedule the text on screen. onCreate wires the editors and buttons.
 * runQuery picks one of three cursors by the intent extras, AddPage builds one view per row, and
 * setPages puts those views in a JazzyViewPager. Per-page state lives in the views themselves:
 * each ScrollView id holds the row id and each TextView content description holds the favorite
 * flag. Page selection copies that state into _id, text, both message editors and btFavorite.
 * Sending goes through SmsManager with one-shot receivers, and scheduling stores a row and sets an
 * AlarmManager alarm for AlarmService.
 */
package com.solvito.smscollection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.JazzyViewPager;
import com.solvito.smscollection.utils.MenuHelper;
import com.solvito.smscollection.utils.SamplePagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ViewActivity extends BaseActivity {
	/**
	 * Its content description, "0" or "1", mirrors the favorite flag of the page on screen and
	 * decides which way setFavorites toggles.
	 */
	private ImageButton btFavorite;
	/**
	 * After a contact is picked, sbtContactMgr's content description holds that contact's photo
	 * URI, or "" when there is none; AddShedule stores it with the schedule.
	 */
	private ImageView sbtWhen, btContactMgr, sbtContactMgr;
	private TextView counterT;
	private EditText etMessage, setMessage, etNumber, setNumber, setWhen;
	/**
	 * Index of the page whose row id matched the id passed in the intent; the runnable posted from
	 * onCreate opens the pager there.
	 */
	private int current;
	private JazzyViewPager pager;
	/**
	 * Text of the page on screen; copyMessage and share use this value, not the editable copies in
	 * etMessage and setMessage.
	 */
	private String text;
	private DatabaseHelper db;
	private ArrayList<View> pages;
	/**
	 * Database id of the message on screen, read from the ScrollView id that AddPage set;
	 * setFavorites writes the flag for this id.
	 */
	private int _id;
	/**
	 * Both stay null until showSendDialog or showSheduleDialog runs once, which is why every other
	 * use checks for null first.
	 */
	private LinearLayout lSend, lShedule;

	/**
	 * The two request codes tell onActivityResult whether the picked contact goes into the send
	 * bubble or the schedule bubble.
	 */
	private static final int REQUEST_CONTACTPICKER = 1001;
	private static final int REQUEST_CONTACTPICKER_S = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view);

		etMessage = (EditText) findViewById(R.id.etMessage);
		setMessage = (EditText) findViewById(R.id.setMessage);
		etNumber = (EditText) findViewById(R.id.etNumber);
		setNumber = (EditText) findViewById(R.id.setNumber);
		btContactMgr = (ImageView) findViewById(R.id.btContactMgr);
		sbtContactMgr = (ImageView) findViewById(R.id.sbtContactMgr);

		setWhen = (EditText) findViewById(R.id.setWhen);
		sbtWhen = (ImageView) findViewById(R.id.sbtWhen);

		final TextView tvNums = (TextView) findViewById(R.id.tvNums);
		final TextView stvNums = (TextView) findViewById(R.id.stvNums);

		tvNums.setOnClickListener(this);
		tvNums.setTypeface(tfr);
		stvNums.setOnClickListener(this);
		stvNums.setTypeface(tfr);

		// If getting SmsManager throws SecurityException, neither watcher is added and the two
		// counters are never updated.
		try {
			final SmsManager sms = SmsManager.getDefault();

			etMessage.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// divideMessage splits the text into SMS segments, and the counter shows
					// "characters/segments"; text that splits into 3 segments shows as its length
					// followed by "/3".
					ArrayList<String> parts = sms.divideMessage(etMessage.getText().toString());
					tvNums.setText(etMessage.getText().length() + "/" + parts.size());
				}

			});

			setMessage.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					ArrayList<String> parts = sms.divideMessage(setMessage.getText().toString());
					stvNums.setText(setMessage.getText().length() + "/" + parts.size());
				}

			});
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		setWhen.setOnClickListener(this);

		TextView timeTitle = (TextView) findViewById(R.id.TextView05);
		timeTitle.setTypeface(tfr);

		TextView numberTitle = (TextView) findViewById(R.id.TextView02);
		numberTitle.setTypeface(tfr);

		TextView messageTitle = (TextView) findViewById(R.id.textView2);
		messageTitle.setTypeface(tfr);

		counterT = (TextView) findViewById(R.id.counter);
		counterT.setTypeface(tfr);

		db = new DatabaseHelper(this);

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();

		try {
			adview.loadAd(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		btFavorite = (ImageButton) findViewById(R.id.btFavorite);

		pages = new ArrayList<View>();

		// Source 1 is the default query by id, 2 reads favorites and 3 runs the search query from
		// the "search" extras.
		int source = 1;

		if (getIntent().hasExtra("favorites")) {
			source = 2;
		} else if (getIntent().hasExtra("search")) {
			source = 3;
		}

		// runQuery always returns true, so the post always happens. The runnable runs after
		// onCreate has returned, then fills the same fields that onPageSelected fills, so the
		// first page shown has its text, id and favorite state set.
		if (runQuery(source, getIntent().getExtras().getInt("id"))) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					pager.setCurrentItem(current, true);

					RelativeLayout page = (RelativeLayout) pages.get(current);
					ScrollView scroll = (ScrollView) page.getChildAt(0);

					// The ScrollView id is the database row id that AddPage assigned.
					_id = scroll.getId();

					text = ((TextView) scroll.getChildAt(0)).getText().toString();

					etMessage.setText(text);
					setMessage.setText(text);

					// The TextView content description is the favorite flag, "0" or "1", that
					// AddPage stored.
					if (((TextView) scroll.getChildAt(0)).getContentDescription().equals("1")) {
						btFavorite.setContentDescription("1");
						btFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_active));
					} else {
						btFavorite.setContentDescription("0");
						btFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite));
					}

				}
			});
		}

		// This runs before the posted runnable, so "0" is only the starting value until the
		// runnable sets the real flag.
		btFavorite.setContentDescription("0");
		btFavorite.setOnClickListener(this);
		// An alpha of 100 out of 255 makes the button backgrounds partly see-through; the other
		// buttons below do the same.
		btFavorite.getBackground().setAlpha(100);

		ImageButton btCopy = (ImageButton) findViewById(R.id.btCopy);
		btCopy.setOnClickListener(this);
		btCopy.getBackground().setAlpha(100);

		ImageButton btShare = (ImageButton) findViewById(R.id.btShare);
		btShare.setOnClickListener(this);
		btShare.getBackground().setAlpha(100);

		ImageButton btSend = (ImageButton) findViewById(R.id.btSend);
		btSend.getBackground().setAlpha(100);
		btSend.setOnClickListener(this);

		ImageButton btShedule = (ImageButton) findViewById(R.id.btShedule);
		btShedule.getBackground().setAlpha(100);
		btShedule.setOnClickListener(this);

		setFonts();
	}

	/**
	 * Must run after every page has been added to pages, because the adapter is built from that
	 * list.
	 */
	private void setPages() {

		pager = new JazzyViewPager(this);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateUp);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based and the counter is 1-based, so position 0 of 5 pages shows
				// as "1 из 5".
				counterT.setText((position + 1) + " из " + pages.size());

				RelativeLayout page = (RelativeLayout) pages.get(position);
				ScrollView scroll = (ScrollView) page.getChildAt(0);

				_id = scroll.getId();

				text = ((TextView) scroll.getChildAt(0)).getText().toString();

				etMessage.setText(text);
				setMessage.setText(text);

				if (((TextView) scroll.getChildAt(0)).getContentDescription().equals("1")) {
					btFavorite.setContentDescription("1");
					btFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_active));
				} else {
					btFavorite.setContentDescription("0");
					btFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite));
				}

			}
		});

		SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(pages);
		pager.setAdapter(pagerAdapter);
		LinearLayout flipcontainer = (LinearLayout) findViewById(R.id.flipcontainer);
		flipcontainer.addView(pager);
		// This sets the counter for the first page before any selection happens, since nothing has
		// fired onPageSelected yet.
		counterT.setText("1 из " + pages.size());
	}

	/**
	 * Picks a cursor by source, adds one page per row, and finally builds the pager. Column 0 is
	 * the text, 1 the row id and 2 the favorite flag.
	 */
	private boolean runQuery(int source, int id) {
		Cursor arr;

		if (source == 1) {
			arr = db.getMessages(id, 1);
		} else if (source == 2) {
			arr = db.getFavorites();
		} else {
			arr = db.getSearchResult(getIntent().getExtras().getString("query"));
		}

		for (int i = 0; i < arr.getCount(); i++) {
			// The cursor starts before the first row, so calling moveToNext at the top of each
			// pass reaches row i.
			arr.moveToNext();
			// The stored text has quotes escaped as \" and this step turns them back into plain
			// quotes.
			AddPage(i, arr.getString(0).replace("\\\"", "\""), arr.getCount(), arr.getInt(1), arr.getInt(2));

			// If no row has the requested id, current keeps its default of 0 and the first page
			// opens.
			if (id == arr.getInt(1)) {
				this.current = i;
			}
		}
		arr.close();

		setPages();

		return true;
	}

	/**
	 * Each page is a RelativeLayout holding a ScrollView that holds a TextView. Other methods
	 * reach the text with getChildAt(0) twice, so this nesting must stay as it is.
	 */
	public void AddPage(int i, String term, int count, int id, int favorite) {
		// create a RelativeLayout instance
		RelativeLayout main = new RelativeLayout(this);

		// The outer layout gets the page index, while the row id goes on the ScrollView below.
		main.setId(i);
		main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = getResources().getDimensionPixelSize(R.dimen.five);
		main.setPadding(padding, padding, padding, padding);

		ScrollView scr = new ScrollView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The database id is stored as the view id, and it is the only place that id is kept for
		// the page.
		scr.setId(id);
		scr.setLayoutParams(lp);

		TextView txt = new TextView(this);
		// Both unescapes the text and deletes every "\">" sequence: a\"b">c becomes a"b">c and
		// then a"bc.
		txt.setText(term.replace("\\\"", "\"").replace("\">", ""));
		txt.setTextSize(18f);
		txt.setTypeface(tfr);
		txt.setLineSpacing(0.0f, 1.5f);
		txt.setTextColor(getResources().getColor(R.color.black));
		// The flag is stored as its string form, "0" or "1", which the onCreate runnable,
		// onPageSelected and setFavorites compare against.
		txt.setContentDescription(favorite + "");

		ViewGroup.LayoutParams tp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		txt.setLayoutParams(tp);
		txt.setBackgroundResource(R.color.white);

		int pad = getResources().getDimensionPixelSize(R.dimen.twenty);
		txt.setPadding(pad, pad, pad, pad);

		scr.addView(txt);

		main.addView(scr);

		pages.add(main);
	}

	private void setFonts() {
		etMessage.setTypeface(tfr);
		setMessage.setTypeface(tfr);
		etNumber.setTypeface(tfr);
		setNumber.setTypeface(tfr);
		setWhen.setTypeface(tfr);
	}

	/**
	 * One handler serves every button and text view that registered this activity as its click
	 * listener, and it dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btVoice:
			startVoiceRecognitionActivity();
			break;

		// The first click opens the search field and clears it. The next click closes the field
		// again and runs search().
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

			// The tag is compared with Integer 1, so the menu counts as open only when the tag
			// holds that boxed integer.
			if (btMenu.getTag().equals(1)) {
				mh.hideMenu();
			}
			break;

		case R.id.btMenu:
			if (btMenu.getTag().equals(1)) {
				mh.hideMenu();
			} else {
				mh.showMenu();
			}
			break;

		case R.id.stvNums:
		case R.id.tvNums:
			Toast.makeText(this, "Кол-во символов/Кол-во смс\n\nДлина 1 сообщения 70 символов",
					Toast.LENGTH_LONG).show();
			break;

		// Tapping either the date field or its icon opens the date and time picker.
		case R.id.setWhen:
		case R.id.sbtWhen:
			selectDateTime();
			break;

		case R.id.sbtContactMgr:
			Intent scontactPickerIntent = new Intent(Intent.ACTION_PICK,
					Phone.CONTENT_URI);
			startActivityForResult(scontactPickerIntent, REQUEST_CONTACTPICKER_S);
			break;

		// A schedule needs all three fields filled in. Otherwise only a toast is shown and nothing
		// is stored.
		case R.id.sbtAddShedule:
			if (setNumber.getText().length() == 0 || setMessage.getText().length() == 0
					|| setWhen.getText().length() == 0) {
				Toast.makeText(this, "Поля \"Сообщение\", \"Когда\" и \"Кому\" не должны быть пустыми",
						Toast.LENGTH_SHORT).show();
			} else {
				AddShedule();
			}
			break;

		case R.id.btFavorite:
			setFavorites(v);

			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			}
			break;

		case R.id.btCopy:
			copyMessage();

			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			}
			break;

		case R.id.btShare:
			share();

			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			}
			break;

		case R.id.btSend:
			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			}

			// This closes the schedule bubble so that only one bubble is open at a time; the
			// schedule case does the same for the send bubble.
			if (lShedule != null && lShedule.getVisibility() == View.VISIBLE) {
				MenuHelper.hideBubble(lShedule);
			}

			showSendDialog(v);
			break;

		case R.id.btShedule:
			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			}

			showSheduleDialog(v);

			if (lSend != null && lSend.getVisibility() == View.VISIBLE) {
				MenuHelper.hideBubble(lSend);
			}

			break;

		case R.id.btContactMgr:
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					Phone.CONTENT_URI);
			startActivityForResult(contactPickerIntent, REQUEST_CONTACTPICKER);
			break;

		case R.id.btSendSMS:
			if (etNumber.getText().length() == 0 || etMessage.getText().length() == 0) {
				Toast.makeText(this, "Поля \"Сообщение\" и \"Кому\" не должны быть пустыми", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The regex removes the " (Name)" suffix that onActivityResult appends, so "+123
				// (Name)" is sent to "+123"; .+? stops at the first ")".
				sendSMS(etNumber.getText().toString().replaceAll(" \\(.+?\\)", ""), etMessage.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The number comes from the content description, which holds the raw picked number, and falls
	 * back to the typed text. The name comes from the tag and the photo from sbtContactMgr; each
	 * falls back to "".
	 */
	private void AddShedule() {
		int id = new DatabaseHelper(this).addShedule(setMessage.getText().toString(), setWhen.getText()
				.toString(),
				setNumber.getContentDescription() != null ? setNumber.getContentDescription().toString()
						: setNumber.getText().toString(),
				setNumber.getTag() != null ? (String) setNumber.getTag() : "",
				sbtContactMgr.getContentDescription() != null ? sbtContactMgr.getContentDescription()
						.toString() : "", 0);

		// The alarm is set and the fields are cleared only when the row was stored with a positive
		// id and the schedule bubble is still open.
		if (id > 0 && lShedule != null && lShedule.getVisibility() == View.VISIBLE) {
			MenuHelper.hideBubble(lShedule);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent pi = new Intent(this, AlarmService.class);

			pi.putExtra("id", id);
			pi.putExtra("message", setMessage.getText().toString());
			pi.putExtra("time", setWhen.getText().toString());
			pi.putExtra("number",
					setNumber.getContentDescription() != null ? setNumber.getContentDescription().toString()
							: setNumber.getText().toString());
			pi.putExtra("name", setNumber.getTag() != null ? (String) setNumber.getTag() : "");
			pi.putExtra("photo", sbtContactMgr.getContentDescription() != null ? sbtContactMgr
					.getContentDescription().toString() : "");

			// If the text doesn't parse as "yyyy-MM-dd HH:mm", time stays 0 and no alarm is set,
			// but the stored row remains.
			long time = 0;

			try {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(setWhen.getText().toString())
						.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Using the row id as the request code keeps one PendingIntent per schedule.
			// FLAG_UPDATE_CURRENT replaces the extras if the same id is used again.
			if (time > 0)
				am.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getService(this, id, pi,
						PendingIntent.FLAG_UPDATE_CURRENT));

			// The recipient, time and contact photo are reset, while setMessage keeps the page
			// text.
			setWhen.setText("");
			setNumber.setText("");
			setNumber.setTag(null);
			setNumber.setContentDescription(null);
			sbtContactMgr.setImageResource(R.drawable.ic_action_contact);
			sbtContactMgr.setContentDescription(null);

			Toast.makeText(this, "Сообщение добавлено в расписание", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a dialog with 24-hour date and time pickers. On OK it writes the chosen moment to
	 * setWhen as "yyyy-MM-dd HH:mm".
	 */
	private void selectDateTime() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_when);

		final Calendar c = Calendar.getInstance();

		TextView dateTitle = (TextView) dialog.findViewById(R.id.textView1);
		dateTitle.setTypeface(tfr);

		Button okBtn = (Button) dialog.findViewById(R.id.btOk);
		okBtn.setTypeface(tfr);

		Button cancelBtn = (Button) dialog.findViewById(R.id.btCancel);
		cancelBtn.setTypeface(tfr);

		((TimePicker) dialog.findViewById(R.id.timePicker1)).setIs24HourView(true);

		// An existing value is parsed back into the pickers. Calendar months are 0-based, the same
		// as DatePicker expects, so the month passes through unchanged.
		if (!setWhen.getText().toString().equals("")) {

			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(setWhen.getText().toString()));

				((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentHour(c
						.get(Calendar.HOUR_OF_DAY));
				((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentMinute(c.get(Calendar.MINUTE));

				((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			((TimePicker) dialog.findViewById(R.id.timePicker1)).setCurrentHour(Calendar.getInstance()
					.get(Calendar.HOUR_OF_DAY));
		}

		// When the OK button gains focus, the same commit runs as on a click and also plays the
		// click sound.
		okBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					int mYear = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getYear();
					int mMonth = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getMonth();
					int mDay = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getDayOfMonth();
					int mHour = ((TimePicker) dialog.findViewById(R.id.timePicker1)).getCurrentHour();
					int mMinute = ((TimePicker) dialog.findViewById(R.id.timePicker1)).getCurrentMinute();

					// c.set leaves the seconds and milliseconds from getInstance in place, but the
					// format below drops them.
					c.set(mYear, mMonth, mDay, mHour, mMinute);

					v.playSoundEffect(SoundEffectConstants.CLICK);

					String timestamp = f.format(c.getTime());

					setTime(timestamp);

					dialog.dismiss();
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				int mYear = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getYear();
				int mMonth = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getMonth();
				int mDay = ((DatePicker) dialog.findViewById(R.id.datePicker1)).getDayOfMonth();
				int mHour = ((TimePicker) dialog.findViewById(R.id.timePicker1)).getCurrentHour();
				int mMinute = ((TimePicker) dialog.findViewById(R.id.timePicker1)).getCurrentMinute();

				c.set(mYear, mMonth, mDay, mHour, mMinute);

				String timestamp = f.format(c.getTime());

				setTime(timestamp);

				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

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
	 * Places the bubble arrow under the tapped button at its left edge plus half its width minus 8
	 * px: left 200 and width 64 gives 224.
	 */
	@SuppressWarnings("deprecation")
	private void showSendDialog(View v) {
		LinearLayout arrow = (LinearLayout) findViewById(R.id.arrow);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		lp.leftMargin = v.getLeft() + v.getWidth() / 2 - 8;
		arrow.setLayoutParams(lp);

		lSend = (LinearLayout) findViewById(R.id.lSend);

		ImageView btClose = (ImageView) findViewById(R.id.btClose);
		Button btSendSMS = (Button) findViewById(R.id.btSendSMS);
		btSendSMS.setTypeface(tfr);

		btClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuHelper.hideBubble(lSend);
			}
		});

		// The listeners are set again on every call, which replaces the earlier ones.
		btSendSMS.setOnClickListener(this);
		btContactMgr.setOnClickListener(this);

		// This works as a toggle: the bubble opens if it is hidden and closes if it is showing.
		if (lSend.getVisibility() == View.GONE) {
			MenuHelper.showBubble(lSend);
		} else {
			MenuHelper.hideBubble(lSend);
		}
	}

	@SuppressWarnings("deprecation")
	private void showSheduleDialog(View v) {
		LinearLayout arrow = (LinearLayout) findViewById(R.id.sarrow);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		lp.leftMargin = v.getLeft() + v.getWidth() / 2 - 8;
		arrow.setLayoutParams(lp);

		lShedule = (LinearLayout) findViewById(R.id.lShedule);

		ImageView sbtClose = (ImageView) findViewById(R.id.sbtClose);
		Button sbtAddShedule = (Button) findViewById(R.id.sbtAddShedule);
		sbtAddShedule.setTypeface(tfr);

		sbtClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuHelper.hideBubble(lShedule);
			}
		});

		sbtAddShedule.setOnClickListener(this);
		sbtContactMgr.setOnClickListener(this);
		sbtWhen.setOnClickListener(this);

		if (lShedule.getVisibility() == View.GONE) {
			MenuHelper.showBubble(lShedule);
		} else {
			MenuHelper.hideBubble(lShedule);
		}
	}

	/**
	 * Registers one receiver for the sent report and one for the delivery report, then sends the
	 * text in segments with those reports attached.
	 */
	private void sendSMS(final String phoneNumber, final String message) {
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";

		final PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		final PendingIntent deliveredPI = PendingIntent
				.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself on its first broadcast, so each send gets one
				// toast.
				unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "Сообщение отправлено", Toast.LENGTH_SHORT)
							.show();

					// A successful send also writes the number and body into the phone's sent SMS
					// folder through the content provider.
					Uri uri = Uri.parse("content://sms/sent/");

					ContentValues values = new ContentValues();
					values.put("address", phoneNumber);
					values.put("body", message);

					getContentResolver().insert(uri, values);
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(), "Ошибка отправки сообщения (Generic failure)",
							Toast.LENGTH_SHORT).show();
					break;

				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(), "Ошибка отправки сообщения (Radio off)",
							Toast.LENGTH_SHORT).show();
					break;

				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(), "Ошибка отправки сообщения (Null PDU)",
							Toast.LENGTH_SHORT).show();
					break;

				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(), "Ошибка. Нет сети", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// The recipient field and contact icon are cleared and the bubble is closed for
				// every result code, including failures.
				etNumber.setText("");
				etNumber.setTag(null);
				etNumber.setContentDescription(null);
				btContactMgr.setImageResource(R.drawable.ic_action_contact);
				btContactMgr.setContentDescription(null);

				MenuHelper.hideBubble(lSend);

			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "Сообщение доставлено", Toast.LENGTH_SHORT)
							.show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "Сообщение не доставлено", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		try {
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(message);
			for (int i = 0; i < parts.size(); i++) {
				// The same PendingIntent is given for every part; the receivers above stop
				// listening after the first result, so each send is answered once.
				sentPendingIntents.add(i, sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}
			// Both lists have one entry per segment, matching parts, as sendMultipartTextMessage
			// expects.
			sms.sendMultipartTextMessage(phoneNumber, null, parts,
					sentPendingIntents, deliveredPendingIntents);
		} catch (Exception e) {
			// Any exception while dividing or sending shows a general error toast.
			Toast.makeText(getBaseContext(), "Ошибка отправки сообщения", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CONTACTPICKER || requestCode == REQUEST_CONTACTPICKER_S) {
			if (resultCode == RESULT_OK) {
				Uri contentUri = data.getData();
				// The picked URI ends with the Phone row _ID, which is used to query that one row.
				String contactId = contentUri.getLastPathSegment();

				Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null,
						Phone._ID + "=?", new String[] { contactId }, null);

				startManagingCursor(cursor);
				boolean numbersExist = cursor.moveToFirst();

				int phoneNumberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
				int phoneNameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				int phonePhotoColumnIndex = cursor.getColumnIndex(Phone.PHOTO_URI);

				String phoneNumber = "";
				String phoneName = "";
				String phoneUri = "";

				// If the query returned several rows, the values from the last row are kept.
				while (numbersExist) {
					phoneNumber = cursor.getString(phoneNumberColumnIndex).trim();
					phoneName = cursor.getString(phoneNameColumnIndex);
					phoneUri = null;

					// Reading the photo column is guarded: a failure leaves phoneUri null, and the
					// icon then falls back to the default.
					try {
						phoneUri = cursor.getString(phonePhotoColumnIndex);
					} catch (Exception e) {
					}

					numbersExist = cursor.moveToNext();
				}

				stopManagingCursor(cursor);
				cursor.close();

				// An empty number, or no rows at all, leaves both bubbles unchanged.
				if (!phoneNumber.equals("")) {
					if (requestCode == REQUEST_CONTACTPICKER) {
						// The field shows "number (name)", which onClick strips before sending.
						// The tag keeps the name and the content description keeps the raw number.
						etNumber.setText(phoneNumber + " (" + phoneName + ")");
						etNumber.setTag(phoneName);
						etNumber.setContentDescription(phoneNumber);

						if (phoneUri != null) {
							btContactMgr.setImageURI(Uri.parse(phoneUri));
							btContactMgr.setContentDescription(phoneUri);
						} else {
							btContactMgr.setImageResource(R.drawable.ic_action_contact);
							btContactMgr.setContentDescription("");
						}
					} else {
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

	}

	@SuppressWarnings("deprecation")
	private void copyMessage() {
		// Before Honeycomb the android.text ClipboardManager is used, and from Honeycomb on the
		// android.content one with ClipData.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copy", text);
			clipboard.setPrimaryClip(clip);
		}

		Toast.makeText(getApplicationContext(), "Сообщение скопировано в буфер обмена.", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Toggles the favorite flag of the page on screen. It writes it to the database, swaps the
	 * icon, and updates the page's TextView so that revisiting the page shows the new state.
	 */
	private void setFavorites(View v) {
		ImageButton bt = (ImageButton) v;

		RelativeLayout page = (RelativeLayout) pages.get(pager.getCurrentItem());
		ScrollView scroll = (ScrollView) page.getChildAt(0);

		if (bt.getContentDescription() == "0") {
			db.setFavorite(_id, 1);
			bt.setContentDescription("1");
			bt.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite_active));
			((TextView) scroll.getChildAt(0)).setContentDescription("1");
		} else {
			db.setFavorite(_id, 0);
			bt.setContentDescription("0");
			bt.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favorite));
			((TextView) scroll.getChildAt(0)).setContentDescription("0");
		}
	}

	/**
	 * Shares the page text through the system chooser as plain text with an empty subject.
	 */
	private void share() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(shareIntent, "Отправить сообщение"));
	}

	/**
	 * Back closes the topmost open layer in this order: menu, send bubble, schedule bubble. Only
	 * when none is open does the default back handling run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lMenu.getVisibility() == View.VISIBLE) {
				mh.hideMenu();
			} else if (lSend != null && lSend.getVisibility() == View.VISIBLE) {
				MenuHelper.hideBubble(lSend);
			} else if (lShedule != null && lShedule.getVisibility() == View.VISIBLE) {
				MenuHelper.hideBubble(lShedule);
			} else {
				return super.onKeyUp(keyCode, event);
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return false;
	}
}
