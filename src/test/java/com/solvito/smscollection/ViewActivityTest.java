package com.solvito.smscollection;

import static com.solvito.smscollection.Phone.app;
import static com.solvito.smscollection.Phone.back;
import static com.solvito.smscollection.Phone.click;
import static com.solvito.smscollection.Phone.idle;
import static com.solvito.smscollection.Phone.intent;
import static com.solvito.smscollection.Phone.next;
import static com.solvito.smscollection.Phone.open;
import static com.solvito.smscollection.Phone.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.smscollection.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Reading, starring, copying, sharing and sending messages (J4 to J8). */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
	// Category 10 holds messages 1 to 3; its list and pager show them newest first.
	static final String FIRST = "Доброе утро, любимый! Пусть этот день будет таким же тёплым, как твоя улыбка.";
	static final String SECOND = "Просыпайся, соня! Кофе уже ждёт, а я скучаю.";
	static final String THIRD = "С добрым утром! Сегодня у тебя всё получится.";

	@Before
	public void sim() {
		Phone.withSim();
	}

	static ViewActivity view(int id) throws Exception {
		return open(intent(ViewActivity.class).putExtra("id", id).putExtra("name", ""));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ViewPager pager(Activity activity) {
		return (ViewPager) ((LinearLayout) activity.findViewById(R.id.flipcontainer)).getChildAt(0);
	}

	static int star(ViewActivity activity) {
		ImageButton star = (ImageButton) activity.findViewById(R.id.btFavorite);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappedMessageOpensPagerOverItsCategory() throws Exception {
		new DatabaseHelper(app()).setFavorite(1, 1);
		MessagesActivity list = open(intent(MessagesActivity.class).putExtra("id", 10).putExtra("name", "Доброе утро")
				.putExtra("parent", 1));
		tapRow(list, R.id.listView1, 1);
		ViewActivity view = open(next());

		assertEquals(SECOND, text(view, R.id.etMessage));
		assertEquals("2 из 3", text(view, R.id.counter));
		assertEquals(R.drawable.ic_action_favorite, star(view));

		pager(view).setCurrentItem(2);
		assertEquals(FIRST, text(view, R.id.etMessage));
		assertEquals("3 из 3", text(view, R.id.counter));
		assertEquals(R.drawable.ic_action_favorite_active, star(view));
	}

	@Test
	public void pagesTurnWhileDragged() throws Exception {
		ViewPager pager = pager(view(3));
		// AddPage gives each page its position as id.
		View page = pager.findViewById(0);
		assertEquals(0f, page.getRotation(), 0f);
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() / 4f);
		assertNotEquals(0f, page.getRotation(), 0f);
	}

	@Test
	public void starTogglesFavoriteAndFavouritesListFollows() throws Exception {
		ViewActivity view = view(3);
		click(view, R.id.btFavorite);
		assertEquals(R.drawable.ic_action_favorite_active, star(view));

		MessagesActivity favourites = open(intent(MessagesActivity.class).putExtra("favorites", true));
		assertEquals(1, ((ListView) favourites.findViewById(R.id.listView1)).getAdapter().getCount());
		tapRow(favourites, R.id.listView1, 0);
		ViewActivity starred = open(next());
		assertEquals(THIRD, text(starred, R.id.etMessage));
		assertEquals("1 из 1", text(starred, R.id.counter));

		click(starred, R.id.btFavorite);
		assertEquals(R.drawable.ic_action_favorite, star(starred));
		favourites.onResume();
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void copyPutsTextOnClipboard() throws Exception {
		ViewActivity view = view(2);
		click(view, R.id.btCopy);
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(SECOND, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Сообщение скопировано в буфер обмена.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTextToOtherApps() throws Exception {
		click(view(2), R.id.btShare);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(SECOND, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendBubbleSendsToPickedContact() throws Exception {
		ViewActivity view = view(2);
		click(view, R.id.btSend);
		assertEquals(View.VISIBLE, view.findViewById(R.id.lSend).getVisibility());
		assertEquals(SECOND.length() + "/1", text(view, R.id.tvNums));

		click(view, R.id.btContactMgr);
		Phone.pickContact(view, "+79001234567", "Аня");
		assertEquals("+79001234567 (Аня)", text(view, R.id.etNumber));

		click(view, R.id.btSendSMS);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("+79001234567", sent.getDestinationAddress());
		assertEquals(SECOND, String.join("", sent.getParts()));

		result(sent.getSentIntents().get(0), Activity.RESULT_OK);
		assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());
		ShadowContentResolver resolver = shadowOf(view.getContentResolver());
		ShadowContentResolver.InsertStatement box = resolver.getInsertStatements().get(0);
		assertEquals("content://sms/sent/", box.getUri().toString());
		assertEquals(SECOND, box.getContentValues().getAsString("body"));
		assertEquals("", text(view, R.id.etNumber));

		result(sent.getDeliveryIntents().get(0), Activity.RESULT_CANCELED);
		assertEquals("Сообщение не доставлено", ShadowToast.getTextOfLatestToast());

		// A second send is answered once: the first send's receivers no longer listen.
		click(view, R.id.btSend);
		((EditText) view.findViewById(R.id.etNumber)).setText("112");
		click(view, R.id.btSendSMS);
		int toasts = ShadowToast.shownToastCount();
		result(sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0), Activity.RESULT_OK);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(2, resolver.getInsertStatements().size());
		assertEquals("112", resolver.getInsertStatements().get(1).getContentValues().getAsString("address"));
	}

	/** The radio's answer to a sent or delivery intent. */
	static void result(PendingIntent radio, int code) {
		app().sendOrderedBroadcast(shadowOf(radio).getSavedIntent(), null, null, null, code, null, null);
		idle();
	}

	@Test
	public void sendNeedsNumberAndMessage() throws Exception {
		ViewActivity view = view(2);
		click(view, R.id.btSend);
		click(view, R.id.btSendSMS);
		assertEquals("Поля \"Сообщение\" и \"Кому\" не должны быть пустыми", ShadowToast.getTextOfLatestToast());
		((EditText) view.findViewById(R.id.etNumber)).setText("112");
		((EditText) view.findViewById(R.id.etMessage)).setText("");
		click(view, R.id.btSendSMS);
		assertEquals("Поля \"Сообщение\" и \"Кому\" не должны быть пустыми", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void counterShowsCharsAndParts() throws Exception {
		ViewActivity view = view(2);
		EditText message = (EditText) view.findViewById(R.id.etMessage);
		message.setText("Привет");
		assertEquals("6/1", text(view, R.id.tvNums));
		String longer = new String(new char[71]).replace('\0', 'я');
		message.setText(longer);
		assertEquals("71/2", text(view, R.id.tvNums));
		((EditText) view.findViewById(R.id.setMessage)).setText(longer);
		assertEquals("71/2", text(view, R.id.stvNums));
	}

	@Test
	public void backClosesMenuThenBubblesThenScreen() throws Exception {
		ViewActivity view = view(2);
		click(view, R.id.btShedule);
		click(view, R.id.btSend);
		click(view, R.id.btMenu);
		assertEquals(View.VISIBLE, view.findViewById(R.id.lMenu).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.lSend).getVisibility());

		back(view);
		assertEquals(View.GONE, view.findViewById(R.id.lMenu).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.lSend).getVisibility());
		back(view);
		assertEquals(View.GONE, view.findViewById(R.id.lSend).getVisibility());
		assertTrue(!view.isFinishing());
		back(view);
		assertTrue(view.isFinishing());
	}
}
