/*
 * Tests pushed content updates: a batch of SQL statements is broadcast to the app's push receiver,
 * then category 24's message list shows what was stored and which rows carry the new mark.
 */
package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.app;
import static com.solvito.smscollection.Phone.idle;
import static com.solvito.smscollection.Phone.intent;
import static com.solvito.smscollection.Phone.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.solvito.smscollection.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushed content updates (J18), and a batch that fails. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/** Marks row 40 new, pushes the statements through the registered receiver, then opens category 24's list. */
	private static Activity pushAndList(String data) throws Exception {
		// Row 40 is marked new before each push, so the tests can see whether a push keeps or
		// clears an earlier mark.
		new DatabaseHelper(app()).getWritableDatabase().execSQL("UPDATE data SET isnew=1 WHERE _id=40");
		// A C2DM RECEIVE broadcast in the app's category, sent with C2D_MESSAGE, so it reaches the
		// receiver the manifest registers for that action.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("data", data);
		app().sendBroadcast(push, Manifest.permission.C2D_MESSAGE);
		idle();
		return open(intent(MessagesActivity.class).putExtra("id", 24).putExtra("name", "Обо всём"));
	}

	@Test
	public void pushedRowsAreStoredAndMarkedNew() throws Exception {
		Activity list = pushAndList("INSERT INTO data (cid, data) VALUES (24, 'Первая новинка');"
				+ "INSERT INTO data (cid, data) VALUES (24, 'Вторая новинка');");
		// Pushed rows come first and only they are marked; the row marked before the push has lost
		// its mark.
		assertArrayEquals(new String[] { "Вторая новинка", "Первая новинка", "Как дела? Давно не виделись, давай встретимся.",
				"Просто хотел напомнить, что ты замечательный человек.", "Хорошего дня и отличного настроения!" },
				CategoryActivityTest.rows(list));
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 2, CategoryActivityTest.markedNew(list, i));
		}
	}

	@Test
	public void failingBatchRollsBackAndLeavesTheAppWorking() throws Exception {
		// The second statement names a missing table, so the batch fails; the first insert is gone
		// too and the earlier mark, now at position 2, stays, so the whole batch is undone.
		Activity list = pushAndList("INSERT INTO data (cid, data) VALUES (24, 'Новинка');INSERT INTO nosuch (x) VALUES (1);");
		assertArrayEquals(new String[] { "Как дела? Давно не виделись, давай встретимся.",
				"Просто хотел напомнить, что ты замечательный человек.", "Хорошего дня и отличного настроения!" },
				CategoryActivityTest.rows(list));
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2, CategoryActivityTest.markedNew(list, i));
		}
	}
}
