/*
 * Tests search from the home header: the first tap on btSearch shows the field, a second tap or
 * Enter starts the results screen with the typed text as its query extra, and a spoken search
 * lists the heard phrases in a dialog and searches the chosen one.
 */
package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.click;
import static com.solvito.smscollection.Phone.idle;
import static com.solvito.smscollection.Phone.next;
import static com.solvito.smscollection.Phone.open;
import static com.solvito.smscollection.Phone.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Search from the header, typed or spoken (J14, J15). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static EditText field(Activity screen) {
		return (EditText) screen.findViewById(R.id.etSearch);
	}

	@Test
	public void searchListsMatchesAndPagesThroughThem() throws Exception {
		Activity home = Launcher.launch();
		// The first tap only reveals the field; the second tap below starts the search.
		click(home, R.id.btSearch);
		assertEquals(View.VISIBLE, field(home).getVisibility());
		field(home).setText("ДОБРОЕ");
		click(home, R.id.btSearch);
		Intent search = next();
		assertEquals("ДОБРОЕ", search.getStringExtra("query"));

		Activity results = open(search);
		assertEquals("Результаты поиска - ДОБРОЕ", ViewActivityTest.text(results, R.id.tvNumber));
		// Matching ignores case, as ДОБРОЕ finds the Доброе row.
		assertArrayEquals(new String[] { "Доброе утро, солнышко! Ты самая красивая на свете.", ViewActivityTest.FIRST },
				CategoryActivityTest.rows(results));

		tapRow(results, R.id.listView1, 1);
		Intent opened = next();
		// Opening a result keeps the query, so the viewer pages through the two matches only.
		assertEquals("ДОБРОЕ", opened.getStringExtra("query"));
		Phone.withSim();
		Activity view = open(opened);
		assertEquals(ViewActivityTest.FIRST, ViewActivityTest.text(view, R.id.etMessage));
		// The counter shows position and total among the matches: result row 1 reads 2 из 2.
		assertEquals("2 из 2", ViewActivityTest.text(view, R.id.counter));
	}

	@Test
	public void blankInputStartsNothingAndEnterSearches() throws Exception {
		Activity home = Launcher.launch();
		click(home, R.id.btSearch);
		// Whitespace-only text starts nothing, so blanks do not count as a query.
		field(home).setText("   ");
		click(home, R.id.btSearch);
		assertNull(next());

		click(home, R.id.btSearch);
		field(home).setText("утро");
		// Only ACTION_UP of Enter is sent, so the field must search on key up.
		field(home).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("утро", next().getStringExtra("query"));
	}

	@Test
	public void heardPhrasesAreOfferedAndSearched() throws Exception {
		Activity home = Launcher.launch();
		click(home, R.id.btSearch);
		click(home, R.id.btVoice);
		ShadowActivity.IntentForResult listen = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());

		// Two heard phrases come back and the dialog lists one row for each.
		shadowOf(home).receiveResult(listen.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("утро", "ночь"))));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The phrase list is the first child of the dialog's content area.
		ListView phrases = (ListView) ((LinearLayout) dialog.findViewById(R.id.dlgAltContent)).getChildAt(0);
		assertEquals(2, phrases.getAdapter().getCount());
		phrases.performItemClick(phrases.getAdapter().getView(1, null, phrases), 1, 0);
		idle();
		assertEquals("ночь", next().getStringExtra("query"));
		// Choosing a phrase also closes the dialog.
		assertEquals(false, dialog.isShowing());
	}
}
