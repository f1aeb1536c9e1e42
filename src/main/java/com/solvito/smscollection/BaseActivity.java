/*
 * Base screen for the app's activities: it loads two shared fonts, wires the title bar's menu,
 * search and voice buttons once a layout is set, and sends typed or spoken text as a search to
 * MessagesActivity. Subclasses must call super.onCreate before setContentView, so the fonts and
 * MenuHelper exist when onContentChanged looks up the views. The btMenu tag carries the menu
 * state: a tag equal to 1 leads to hideMenu, and any other value leads to showMenu. Voice input
 * goes out with request code 300 and returns in onActivityResult as a dialog that lists the
 * candidate phrases.
 */
package com.solvito.smscollection;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvito.smscollection.utils.MenuHelper;
import com.solvito.smscollection.utils.VoiceAdapter;
import com.solvito.smscollection.utils.VoiceModel;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
	protected LinearLayout lMenu;
	protected ImageButton btMenu;
	protected ImageButton btVoice;
	protected TextView tvFirstName;
	protected TextView tvLastName;
	protected EditText etSearch;
	protected InterstitialAd interstitial;
	protected AdRequest request;
	protected MenuHelper mh;	
	/**
	 * Static, so other classes read them as BaseActivity.tfr and tfb. They are reloaded from the
	 * two asset files each time any subclass is created.
	 */
	public static Typeface tfr;                                                        // Шрифты
	public static Typeface tfb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tfr=Typeface.createFromAsset(getAssets(), "mpr.otf");
		tfb=Typeface.createFromAsset(getAssets(), "mpb.otf");
		mh=new MenuHelper();
		super.onCreate(savedInstanceState);
	}
	/**
	 * Runs after every setContentView, so each layout a subclass uses must contain all the views
	 * looked up here. A missing id returns null and the next call on it throws.
	 */
	@Override
	public void onContentChanged() {
		// МЕНЮ ПРИЛОЖЕНИЯ	
		btMenu=(ImageButton)findViewById(R.id.btMenu);              // Кнопка "Меню"
		// Starts at 2, so the first menu press goes to showMenu. The code treats only the value 1
		// as an open menu.
		btMenu.setTag(2);
		btMenu.setOnClickListener(this);	
		ImageButton btSearch=(ImageButton)findViewById(R.id.btSearch);   // Кнопка "Искать"
		btSearch.setOnClickListener(this);
		btVoice=(ImageButton)findViewById(R.id.btVoice);              // Кнопка "Поиск голосом"
		btVoice.setOnClickListener(this);     
		etSearch=(EditText)findViewById(R.id.etSearch);               // Поле для поиска
		etSearch.setTypeface(BaseActivity.tfr);
		etSearch.setOnKeyListener(this);
		tvFirstName=(TextView)findViewById(R.id.tvFirstName);         // Часть названия приложение
		tvLastName=(TextView)findViewById(R.id.tvLastName);           // Вторая часть названия
		tvFirstName.setTypeface(BaseActivity.tfb);
		tvLastName.setTypeface(BaseActivity.tfr);
		lMenu=(LinearLayout) findViewById(R.id.lMenu);
		mh.setMenu(this);
		super.onContentChanged();
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.btVoice:
			startVoiceRecognitionActivity();
			break;
		case R.id.btSearch:
			// The search button toggles. The first press replaces the title with an empty, focused
			// search box and the voice button. The second press restores the title and runs
			// search() with the typed text.
			if (etSearch.getVisibility()==View.GONE) {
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
			// On either branch, an open menu is closed.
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
		}
	}
	protected void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks for free-form recognition in Russian, with a Russian prompt.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Произнесите слово");                                                
		// The same code, 300, is checked in onActivityResult to pick out this result.
		startActivityForResult(intent, 300);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==300) {
			// A cancelled or failed recognition shows nothing; every result is still passed to
			// super.
			if (resultCode==RESULT_OK) {
				ArrayList<String> matches=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				final Dialog dialog=new Dialog(this,R.style.dialog);                                     	                 // Создаем новый диалог                                                     
				LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);                // Получаем поток лейаутов
				View lay=inflater.inflate(R.layout.dialog_voice, null);                                                    // Попучаем разметку из лейаута
				TextView dlgCaption=(TextView) lay.findViewById(R.id.dlgCaption);   // ...Заголовок    
				LinearLayout dlgContent=(LinearLayout) lay.findViewById(R.id.dlgAltContent); 
				ListView list=new ListView(dialog.getContext());
				list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				list.setDivider(getResources().getDrawable(R.color.grey_light));
				list.setDividerHeight(1);
				ArrayAdapter<VoiceModel> adapter= new VoiceAdapter(this, getModel(matches));
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The search text comes from the tapped row view's content description,
						// not from the adapter item. The dialog closes after the search starts.
						etSearch.setText(view.getContentDescription());
						search();
						dialog.dismiss();
						
					}
				});
				// Must come before the dialog gets its content view, as Android requires window
				// features to be requested first.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);             // Убираем заголовок с диалога
				dlgCaption.setText("Варианты");
				dlgContent.addView(list);
				dialog.setContentView(lay);                                		 // Присваиваем созданный лейаут 
				dialog.show();

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Wraps each recognised phrase in a VoiceModel with sid 0, keeping the recognizer's order. No
	 * matches gives an empty list in the dialog.
	 */
	private List<VoiceModel> getModel(ArrayList<String> matches) {
		List<VoiceModel> list=new ArrayList<VoiceModel>();
		for (int i=0;i<matches.size();i++) {
			list.add(get(matches.get(i), 0));
		}
		return list;
	}
	private VoiceModel get(String name, int sid) {
		return new VoiceModel(name, sid);
	}
	/**
	 * Only non-blank text starts MessagesActivity, with search=true and the untrimmed text as
	 * query. For example, "  " does nothing, while " hi " is sent as " hi ".
	 */
	public void search() {
		if (!etSearch.getText().toString().trim().equals("")) {
			Intent search=new Intent(this,MessagesActivity.class);
			search.putExtra("search", true);
			search.putExtra("query", etSearch.getText().toString());
			startActivity(search);
		}
	}	
	@Override
	protected void onStop() {
		// Resets the title bar while the activity is hidden, so returning shows the title and not
		// a stale search box.
		if (etSearch.getVisibility()==View.VISIBLE) {
			etSearch.setVisibility(View.GONE);
			btVoice.setVisibility(View.GONE);
			tvFirstName.setVisibility(View.VISIBLE);
			tvLastName.setVisibility(View.VISIBLE);
			etSearch.setText("");
		}
		if (btMenu.getTag().equals(1)) {
			mh.hideMenu();
		}
		super.onStop();
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the menu is visible, Back only closes it. super.onKeyUp is skipped, so the press
		// never reaches the activity's default back handling.
		if ((keyCode==KeyEvent.KEYCODE_BACK)&&(lMenu.getVisibility()==View.VISIBLE)) {
			mh.hideMenu();
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int id=v.getId();
		switch (id) {
		case R.id.etSearch:
			// Enter on key release uses the same blank check and extras as search(). Returning
			// false lets the EditText still handle the key.
			if ((event.getAction()==KeyEvent.ACTION_UP)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {
				if (!etSearch.getText().toString().trim().equals("")) {
					Intent search=new Intent(this,MessagesActivity.class);
					search.putExtra("search", true);
					search.putExtra("query", etSearch.getText().toString());
					startActivity(search);
				}
				return false;
			}
			break;
	}
	return false;
	}
}
