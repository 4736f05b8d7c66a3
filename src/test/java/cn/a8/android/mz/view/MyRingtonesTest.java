/*
 * Drives the ring-tone screens end to end. Songs are ordered through the API client, synced into
 * the local database and list, expanded row by row, played through StreamingService, deleted, and
 * presented to a typed number or to a contact served by PhoneContacts. Helpers build each starting
 * state: open() orders songs, synced() also taps sync and settles, row() clicks a list item, and
 * tap() presses a button in a tagged dialog fragment. After clicks the main looper is idled, so
 * listeners and posted UI updates have run before views are read.
 */
package cn.a8.android.mz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.ContactPerson;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.widget.QuickAlphabeticBar;
import xml.ParseXmlData;
import xml.MyRingtoneStateHandler;

/** My ring tones, its rows, and presenting a tone to a typed number or a picked contact. */
public class MyRingtonesTest extends PhoneTest {

	/** My ring tones opened for a user who bought songs (through the shop's order request). */
	private RingToneActivity open(boolean paid, String... songs) throws Exception {
		// Sets the service flag for this IMSI before any request is made.
		// userWithoutTheServiceIsToldAndMarked shows that sync reads it.
		server.setPaid(IMSI, paid);
		for (String song : songs) {
			// Each song is ordered with the same request the shop sends, so the server counts it
			// as bought. The list itself stays empty until sync, as the first test shows.
			post(RingtoneApi.getClient(app).orderRbt(song));
		}
		return (RingToneActivity) launch(new Intent(app, RingToneActivity.class));
	}

	private RingToneActivity synced(String... songs) throws Exception {
		// Always opens as a paid user, then syncs, so the list rows exist for the row and dialog
		// helpers.
		RingToneActivity activity = open(true, songs);
		activity.findViewById(R.id.synchro).performClick();
		settle();
		return activity;
	}

	private static ListView list(RingToneActivity activity) {
		return (ListView) activity.findViewById(R.id.detailLayout);
	}

	private static View row(RingToneActivity activity, int position) {
		ListView list = list(activity);
		View row = list.getChildAt(position);
		// Fires the list's item listener with the row as the view and the position as both
		// position and id. The looper is then drained so the expand or collapse has been applied.
		list.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private static void tap(RingToneActivity activity, String dialog, int button) {
		shadowOf(Looper.getMainLooper()).idle();
		// The looper is idled first because the fragment that shows a dialog is added on the main
		// looper, and it would not be found under its tag before then.
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog);
		fragment.getDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shown(View view) {
		return view.getVisibility();
	}

	private static int background(View view) {
		// Gives the drawable resource id that Robolectric recorded for the background, so an icon
		// can be compared with an R.drawable constant.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private List<String> ids(List<MusicMode> musics) {
		List<String> ids = new ArrayList<String>();
		// Keeps database order, so the assertions also check the order in which tones are stored.
		for (MusicMode music : musics) {
			ids.add(music.getMusicId());
		}
		return ids;
	}

	@Test
	public void syncShowsTheStandInsTonesKeepsThemAndBackLeaves() throws Exception {
		RingToneActivity activity = open(true, "105", "109");
		// Bought songs do not appear before a sync: the empty text is shown.
		assertEquals(View.VISIBLE, shown(activity.findViewById(R.id.noDataText)));
		activity.findViewById(R.id.synchro).performClick();
		settle();
		assertEquals(View.GONE, shown(activity.findViewById(R.id.noDataText)));
		assertEquals(2, list(activity).getCount());
		assertEquals("远方的路", ((TextView) list(activity).getChildAt(0).findViewById(R.id.song_name)).getText().toString());
		// Sync stores the tones in the database in the server's order.
		assertEquals(List.of("105", "109"), ids(new DBAdapter(app).getAllBuyMusic()));

		// A fresh screen launched without syncing reads the stored tones back, so the list
		// survives leaving the screen.
		activity = (RingToneActivity) launch(new Intent(app, RingToneActivity.class));
		assertEquals("奔跑吧", ((MusicMode) list(activity).getItemAtPosition(1)).getMusicTitle());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Back finishes the screen with the left-out exit animation.
		assertEquals(R.anim.ringtone_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void userWithoutTheServiceIsToldAndMarked() throws Exception {
		RingToneActivity activity = open(false);
		activity.findViewById(R.id.synchro).performClick();
		settle();
		// The server's refusal text is shown as a toast, the list stays hidden, and the
		// not-subscribed state is saved to preferences.
		assertEquals("您还没有开通彩铃业务", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, shown(activity.findViewById(R.id.noDataText)));
		assertEquals(View.GONE, shown(list(activity)));
		assertFalse(PrefHelper.isDredgeRingTone(app));
	}

	@Test
	public void errorViewRetriesAndAnEmptyListShowsItsText() throws Exception {
		RingToneActivity activity = open(true);
		// An unreachable base URL makes sync fail into the error view. Restoring server.url()
		// before retry lets the same request succeed.
		RingtoneApi.ht = "http://127.0.0.1:1/mz";
		activity.findViewById(R.id.synchro).performClick();
		settle();
		assertEquals(View.VISIBLE, shown(activity.errorLayout));
		RingtoneApi.ht = server.url();
		activity.findViewById(R.id.btn_retry).performClick();
		settle();
		assertEquals(View.GONE, shown(activity.errorLayout));
		// A paid user with no songs gets the empty layout, not the error layout.
		assertEquals(View.VISIBLE, shown(activity.noDataLayout));
	}

	@Test
	public void rowsOpenOneAtATimeAndListenFollowsThePlayer() throws Exception {
		RingToneActivity activity = synced("105", "109");
		View second = row(activity, 1);
		// Opening the second row shows its actions and turns its arrow down. Opening the first row
		// then collapses the second, so only one row is open at a time.
		assertEquals(View.VISIBLE, shown(second.findViewById(R.id.operate_ringtone)));
		assertEquals(R.drawable.down_arrow, background(second.findViewById(R.id.arrow)));
		View first = row(activity, 0);
		assertEquals(View.GONE, shown(second.findViewById(R.id.operate_ringtone)));
		assertEquals(R.drawable.right_arrow, background(second.findViewById(R.id.arrow)));

		// Registers the stream URL with the shadow player as 1000 ms long with no preparation
		// delay, so playback can finish within idled looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/stream/105.wav"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Clears earlier service starts so that the next started service is the play request from
		// the listen button.
		shadowOf(app).clearStartedServices();
		View stream = first.findViewById(R.id.stream);
		stream.performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(5, play.getIntExtra("PLAY_MSG", 0));
		// The service is run by hand. Its player state then drives the row's icon from stream to
		// stop and back.
		Robolectric.buildService(StreamingService.class, play).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.my_ringtone_stop, background(stream));
		// Two seconds is past the one-second clip, so the icon is back to stream once playback has
		// ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.my_ringtone_stream, background(stream));
	}

	@Test
	public void deleteAsksThenRemovesTheTone() throws Exception {
		RingToneActivity activity = synced("105", "109");
		row(activity, 0).findViewById(R.id.delete).performClick();
		tap(activity, "deleteItemDialog", R.id.positiveButton);
		// Confirming removes 105 from the database and from the list, leaving only 109.
		assertEquals(List.of("109"), ids(new DBAdapter(app).getAllBuyMusic()));
		assertEquals(1, list(activity).getCount());
	}

	private PresentActivity present(PresentActivity activity, String number) throws Exception {
		// A null number keeps whatever the receiver field was given by the previous screen, as in
		// the picked-contact case.
		if (number != null) {
			((TextView) activity.findViewById(R.id.receiverNum)).setText(number);
		}
		activity.findViewById(R.id.present).performClick();
		settle();
		return activity;
	}

	private boolean closeSent() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Looks for the close broadcast. Flag 1 is the value the contact list finishes on, as
			// onlyFlagOneClosesTheContactList shows.
			if (intent.getAction().equals("cn.a8.com.send.message") && intent.getIntExtra("flag", 0) == 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void presentToATypedNumber() throws Exception {
		RingToneActivity activity = synced("105");
		row(activity, 0).findViewById(R.id.offer).performClick();
		tap(activity, "offerItemDialog", R.id.positiveButton);
		PresentActivity present = present((PresentActivity) launchNext(), "13900001111");
		// The server records each present as the receiver's number followed by the song id.
		String[] sent = server.getPresents(IMSI).get(0);
		assertEquals(List.of("13900001111", "105"), List.of(sent[0], sent[1]));
		assertEquals(app.getString(R.string.send_ringtone_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(closeSent());
		// On success the screen toasts, broadcasts the close and finishes itself.
		assertTrue(present.isFinishing());
	}

	private PhoneContacts contacts() {
		// Registers PhoneContacts under the contacts authority, so the app's contact queries reach
		// its in-memory tables.
		return Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
	}

	@Test
	public void presentToAPickedContactClosesTheContactList() throws Exception {
		contacts().add("Bob", "Bob", "13700000002");
		RingToneActivity activity = synced("105");
		row(activity, 0).findViewById(R.id.offer).performClick();
		// The neutral button of the offer dialog opens the contact picker instead of the number
		// screen.
		tap(activity, "offerItemDialog", R.id.neutralButton);
		RingtoneContactActivity picker = (RingtoneContactActivity) launchNext();
		settle();
		ListView list = (ListView) picker.findViewById(R.id.cont_list);
		// Picking a contact opens the present screen with the name filled in. Sending from there
		// must also finish the picker, through the close broadcast.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PresentActivity present = (PresentActivity) launchNext();
		assertEquals("Bob", ((TextView) present.findViewById(R.id.receiverName)).getText().toString());
		present(present, null);
		assertEquals("13700000002", server.getPresents(IMSI).get(0)[0]);
		assertTrue(picker.isFinishing());
	}

	private RingtoneContactActivity picker() throws Exception {
		RingtoneContactActivity picker = (RingtoneContactActivity) launch(
				new Intent(app, RingtoneContactActivity.class).putExtra("presentMusic", new MusicMode()));
		settle();
		return picker;
	}

	@Test
	public void contactListHasLetterHeadersAndJumpsToALetter() throws Exception {
		PhoneContacts contacts = contacts();
		// Nobody has no number and is left out. 110 sorts under #, and Anna and Alex share A. That
		// gives 26 letter contacts plus Anna plus 110, which makes 28 rows.
		contacts.add("Nobody", "Nobody", null);
		contacts.add("110", "110", "110");
		contacts.add("Anna", "Anna", "13700000001");
		for (char c = 'A'; c <= 'Z'; c++) {
			contacts.add(c + "lex", c + "lex", "1370000" + (int) c);
		}
		RingtoneContactActivity picker = picker();
		ListView list = (ListView) picker.findViewById(R.id.cont_list);
		assertEquals(28, list.getCount());
		// Rows 0 to 3 are 110, the two A contacts and Blex. The second A row repeats its letter,
		// so its header is hidden.
		String[] headers = { "#", "A", null, "B" };
		for (int i = 0; i < headers.length; i++) {
			TextView separator = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.separator);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, separator.getVisibility());
			if (headers[i] != null) {
				assertEquals(headers[i], separator.getText().toString());
			}
		}

		QuickAlphabeticBar bar = (QuickAlphabeticBar) picker.findViewById(R.id.fast_scroller);
		// Aims at the middle of M's slot, assuming the bar splits its height evenly over # and 26
		// letters. M is at index 13, so y is 13.5/27 of the height, which is exactly half.
		float y = bar.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('M') + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView popup = (TextView) picker.findViewById(R.id.fast_position);
		assertEquals("M", popup.getText().toString());
		// The touch both shows the letter in the popup and scrolls the list so that Mlex is the
		// first visible row.
		assertEquals("Mlex", ((ContactPerson) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		// Lifting the finger hides the popup again.
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void onlyFlagOneClosesTheContactList() throws Exception {
		contacts().add("Bob", "Bob", "13700000002");
		RingtoneContactActivity picker = picker();
		// Flag 0 is ignored. Only flag 1 finishes the picker.
		app.sendBroadcast(new Intent("cn.a8.com.send.message").putExtra("flag", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isFinishing());
		app.sendBroadcast(new Intent("cn.a8.com.send.message").putExtra("flag", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void presentNeedsANumberAPaidUserAndAnAnswer() throws Exception {
		MusicMode song = new MusicMode();
		song.setMusicId("105");
		PresentActivity activity = (PresentActivity) launch(new Intent(app, PresentActivity.class).putExtra("presentMusic", song));
		// An empty number is refused locally with the phone-error toast.
		present(activity, "");
		assertEquals(app.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		present(activity, "13900001111");
		// An unpaid user's present fails with a toast that appends the server's text. Nothing is
		// recorded, no close is sent and the screen stays open for another try.
		assertEquals(app.getString(R.string.send_ringtone_fail) + " 您还没有开通彩铃业务", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getPresents(IMSI).isEmpty());
		assertFalse(closeSent() || activity.isFinishing());
		// With no reachable server, the generic present-failure toast is shown instead.
		RingtoneApi.ht = "http://127.0.0.1:1/mz";
		present(activity, "13900001111");
		assertEquals(app.getString(R.string.present_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIndentedToneAnswerInPiecesKeepsWholeSongs() throws Exception {
		RingToneActivity activity = open(true, "105");
		// Fetches the server's real state answer and feeds the handler its indented form, so
		// whitespace and split text reach the parser. The stored song must still keep its whole id
		// and cover URL.
		String answer = post(RingtoneApi.getClient(app).getQueryRbtStateInfo());
		ParseXmlData.parseXml(new MyRingtoneStateHandler(activity), indented(answer));
		MusicMode song = new DBAdapter(app).getAllBuyMusic().get(0);
		assertEquals("105", song.getMusicId());
		assertEquals(server.url() + "/cover/105.png", song.getImageUrl());
	}
}
