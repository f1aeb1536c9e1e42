/*
 * Robolectric tests of category and message lists: each test opens a screen with the extras its
 * parent screen would pass, reads rows through the list's adapter, and follows taps through the
 * intent the app starts next. The expected ids, captions and order depend on the rows the database
 * holds when a test starts.
 */
package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.app;
import static com.solvito.smscollection.Phone.intent;
import static com.solvito.smscollection.Phone.next;
import static com.solvito.smscollection.Phone.open;
import static com.solvito.smscollection.Phone.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvito.smscollection.utils.DatabaseHelper;
import com.solvito.smscollection.utils.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Categories and message lists (J2, J3). */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/**
	 * Casts each adapter item to Model, so it fits only lists backed by Model rows; captions come
	 * back in adapter order.
	 */
	static String[] rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Model) list.getAdapter().getItem(i)).getName();
		}
		return names;
	}

	/**
	 * Builds a fresh row view for the position, with no view to recycle, and counts the row as new
	 * only when its ivNew badge is VISIBLE.
	 */
	static boolean markedNew(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.ivNew).getVisibility() == View.VISIBLE;
	}

	@Test
	public void subcategoriesLeadDownToMessages() throws Exception {
		Activity holidays = open(intent(CategoryActivity.class).putExtra("id", 6).putExtra("parent", 6)
				.putExtra("name", "ПОЗДРАВЛЕНИЯ"));
		assertArrayEquals(new String[] { "Праздники" }, rows(holidays));
		ImageView icon = (ImageView) holidays.findViewById(R.id.icon);
		assertEquals(R.drawable.holiday, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Row 0 of category 6 is subcategory 18; it opens another CategoryActivity and keeps
		// parent 6, the top tile.
		tapRow(holidays, R.id.listView1, 0);
		Intent deeper = next();
		assertEquals(CategoryActivity.class.getName(), deeper.getComponent().getClassName());
		assertEquals(18, deeper.getIntExtra("id", 0));
		assertEquals(6, deeper.getIntExtra("parent", 0));

		Activity feasts = open(deeper);
		assertArrayEquals(new String[] { "8 Марта", "День рождения", "Новый год" }, rows(feasts));
		// Row 2 has no subcategories, so it leads to MessagesActivity with its id, name and the
		// same parent.
		tapRow(feasts, R.id.listView1, 2);
		Intent leaf = next();
		assertEquals(MessagesActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals(19, leaf.getIntExtra("id", 0));
		assertEquals("Новый год", leaf.getStringExtra("name"));
		assertEquals(6, leaf.getIntExtra("parent", 0));
	}

	@Test
	public void messagesNewestFirstWithNewMark() throws Exception {
		// The mark is set in the database before the screen opens, so the list must read isnew as
		// it loads; position 1 below is expected to be that row.
		new DatabaseHelper(app()).getWritableDatabase().execSQL("UPDATE data SET isnew=1 WHERE _id=2");
		Activity list = open(intent(MessagesActivity.class).putExtra("id", 10).putExtra("name", "Доброе утро")
				.putExtra("parent", 1));
		assertArrayEquals(new String[] { ViewActivityTest.THIRD, ViewActivityTest.SECOND, ViewActivityTest.FIRST },
				rows(list));
		assertEquals(false, markedNew(list, 0));
		assertEquals(true, markedNew(list, 1));
		assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void categoryWithoutMessagesShowsEmptyText() throws Exception {
		// Category 18 holds only subcategories, so its message list is empty and the empty text
		// replaces the hidden list.
		Activity list = open(intent(MessagesActivity.class).putExtra("id", 18).putExtra("name", "Праздники"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listView1).getVisibility());
		assertEquals("По вашему запросу ничего не найдено :(", ViewActivityTest.text(list, R.id.empty));
	}
}
