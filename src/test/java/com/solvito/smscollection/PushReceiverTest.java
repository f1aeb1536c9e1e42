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

/** Pushed content updates (J18). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	@Test
	public void pushedRowsAreStoredAndMarkedNew() throws Exception {
		new DatabaseHelper(app()).getWritableDatabase().execSQL("UPDATE data SET isnew=1 WHERE _id=40");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("data", "INSERT INTO data (cid, data) VALUES (24, 'Первая новинка');"
						+ "INSERT INTO data (cid, data) VALUES (24, 'Вторая новинка');");
		app().sendBroadcast(push, Manifest.permission.C2D_MESSAGE);
		idle();

		Activity list = open(intent(MessagesActivity.class).putExtra("id", 24).putExtra("name", "Обо всём"));
		assertArrayEquals(new String[] { "Вторая новинка", "Первая новинка", "Как дела? Давно не виделись, давай встретимся.",
				"Просто хотел напомнить, что ты замечательный человек.", "Хорошего дня и отличного настроения!" },
				CategoryActivityTest.rows(list));
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 2, CategoryActivityTest.markedNew(list, i));
		}
	}
}
