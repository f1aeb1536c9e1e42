/*
 * Robolectric tests of the home screen: each test starts it the way the launcher does, acts
 * through the Phone helpers, and checks the screen's views or the intents it starts. Schedule rows
 * are written with DatabaseHelper before launch, and the home screen shows them once it is up.
 */
package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.app;
import static com.solvito.smscollection.Phone.back;
import static com.solvito.smscollection.Phone.click;
import static com.solvito.smscollection.Phone.idle;
import static com.solvito.smscollection.Phone.next;
import static com.solvito.smscollection.Phone.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.smscollection.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen: tiles, queued schedules, menu and the closing ad (J1, J11, J16, J17). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsShortenedCategoriesAndFavourites() throws Exception {
		Activity home = Launcher.launch();
		// Eight category tiles with their captions, then favourites as the ninth and last.
		assertArrayEquals(new String[] { "ПАРНЮ", "ДЕВУШКЕ", "ПРИКОЛЬНЫЕ", "ГРУСТНЫЕ", "ДЛЯ АРМИИ", "ПОЗДРАВЛЕНИЯ",
				"ЛЮБОВНЫЕ", "РАЗНЫЕ", "ИЗБРАННЫЕ" }, Launcher.tiles(home));

		tapRow(home, R.id.gridView1, 1);
		Intent category = next();
		assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
		// A top tile is its own root: tile 1 opens category 2 with parent 2.
		assertEquals(2, category.getIntExtra("id", 0));
		assertEquals(2, category.getIntExtra("parent", 0));
		assertEquals("ДЕВУШКЕ", category.getStringExtra("name"));

		// Favourites bypass categories and open the message list with the favorites flag.
		tapRow(home, R.id.gridView1, 8);
		Intent favourites = next();
		assertEquals(MessagesActivity.class.getName(), favourites.getComponent().getClassName());
		assertTrue(favourites.getBooleanExtra("favorites", false));
	}

	@Test
	public void queuedSchedulesArePagesThatOpenTheirForm() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app());
		// Two queued rows (status 0) and one sent row (status 1); only queued rows become pages,
		// hence a count of 2.
		int first = db.addShedule("Привет", "2027-01-05 09:07", "+79001234567", "Аня", "", 0);
		db.addShedule("Пока", "2027-03-15 18:30", "112", "", "", 0);
		db.addShedule("Уже отправлено", "2026-01-01 10:00", "112", "", "", 1);
		Activity home = Launcher.launch();

		LinearLayout area = (LinearLayout) home.findViewById(R.id.lShedules);
		assertEquals(View.VISIBLE, area.getVisibility());
		ViewPager pager = (ViewPager) area.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// Pages are found by the schedule's id, so each page's view id must be its row id; the
		// second row is taken as first + 1, which needs consecutive ids.
		View page = pager.findViewById(first);
		assertEquals("Привет", text(page, R.id.tvMessage));
		// Number and name join as number (name); the stamp 2027-01-05 09:07 splits into 05.01.2027
		// and 09:07.
		assertEquals("+79001234567 (Аня)", text(page, R.id.tvNumber));
		assertEquals("05.01.2027", text(page, R.id.tvDate));
		assertEquals("09:07", text(page, R.id.tvTime));
		pager.setCurrentItem(1);
		assertEquals("112", text(pager.findViewById(first + 1), R.id.tvNumber));

		// The page found before paging still opens the form, on that page's row id.
		page.performClick();
		Intent form = next();
		assertEquals(SheduleActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(first, form.getIntExtra("id", 0));
	}

	@Test
	public void noQueuedScheduleHidesTheArea() throws Exception {
		// With only a sent row there is nothing queued, so the whole area is hidden, not shown as
		// an empty pager.
		new DatabaseHelper(app()).addShedule("Уже отправлено", "2026-01-01 10:00", "112", "", "", 1);
		assertEquals(View.GONE, Launcher.launch().findViewById(R.id.lShedules).getVisibility());
	}

	/**
	 * Takes any view, not only an activity, so pager pages can be read too.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensItsScreensAndBackHidesIt() throws Exception {
		Activity home = Launcher.launch();
		click(home, R.id.btMenu);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lMenu).getVisibility());
		// Back closes the open menu first and must not finish the home screen.
		back(home);
		assertEquals(View.GONE, home.findViewById(R.id.lMenu).getVisibility());
		assertTrue(!home.isFinishing());

		click(home, R.id.tvFavorite);
		assertTrue(next().getBooleanExtra("favorites", false));
		click(home, R.id.tvShedule);
		assertEquals(ShedulesActivity.class.getName(), next().getComponent().getClassName());
		click(home, R.id.tvShare);
		// Share goes through a chooser whose title is shareCaption; the send intent sits inside it
		// under EXTRA_INTENT.
		Intent chooser = next();
		assertEquals(app().getString(R.string.shareCaption), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app().getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app().getString(R.string.shareBody), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void closingHomeShowsAdScreenThatGivesUpWithoutNetwork() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Destroying the home screen must start AdsActivity.
		home.pause().stop().destroy();
		Intent ads = next();
		assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());
		Activity ad = Robolectric.buildActivity(AdsActivity.class, ads).create().get();
		assertTrue(!ad.isFinishing());
		// Under Robolectric no network answers, so once the main looper runs its queued work the
		// ad screen has finished itself.
		idle();
		assertTrue(ad.isFinishing());
	}
}
