/*
 * Runs the app's WebSocketService against a PushServer started from the BackendServer, with an
 * in-memory Contacts provider under the contacts authority. startService launches the app, takes
 * the service intent it started, builds the service from it and waits until the push server sees
 * IMSI connected. The server then pushes notify, updcard, chagestatus or callback messages. Those
 * arrive on another thread at no fixed time, so tests poll with await until an effect shows:
 * notification 5555, a photo row, the spirit_contact row in com.a8.db, or an upgrade dialog.
 */
package cn.a8.android.mz.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import backend.PushServer;
import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.SpiritCardContact;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.wxapi.WXEntryActivity;

/** WebSocketService, started as the app starts it, against the push stand-in. */
public class PushTest extends PhoneTest {
	/** The contact of card 201 and change 1 in data.xml. */
	private static final String FRIEND = "13800138001";
	private PushServer push;
	private ServiceController<WebSocketService> service;
	private Contacts contacts;

	@Before
	public void startPush() throws Exception {
		push = server.startPush();
		// Registered under ContactsContract.AUTHORITY, so the app's contact queries and photo
		// writes reach this provider's single table.
		contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// Closing the in-memory database drops every contact row the test added.
		contacts.db.close();
	}

	/** The app's start, with push on: the service that it starts, connected. */
	private void startService() throws Exception {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		// The app must have started the service during its start. Robolectric only records started
		// services, so the intent is replayed into a ServiceController.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(WebSocketService.class, started).create().startCommand(0, 1);
		await(() -> push.connected(IMSI));
	}

	/** Runs the main thread until done, for at most 15 s. */
	private static void await(Callable<Boolean> done) throws Exception {
		// 300 rounds of 50 ms of looper time plus 50 ms of sleep give about 15 s of wall time
		// before fail.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("not done in time");
	}

	private Notification notification() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5555);
	}

	private String notificationText() {
		Notification n = notification();
		// Null while notification 5555 is not posted, so tests can compare against null directly.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** A contact on the phone: its raw contact and its aggregate have ids of their own. */
	private void addContact(String name, String number, long rawId) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		// Raw id 7 gives contact id 107. Because the two never coincide, code that uses one where
		// the other belongs finds no row.
		values.put(Phone.CONTACT_ID, rawId + 100);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		app.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	private int photos(long rawId) {
		// Counts photo rows of the raw contact that carry image bytes in data15; the tests wait
		// for this to reach 1.
		Cursor c = app.getContentResolver().query(Data.CONTENT_URI, null,
				"raw_contact_id = ? and mimetype = ? and data15 is not null",
				new String[] { "" + rawId, Photo.CONTENT_ITEM_TYPE }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The spirit-card row of a number, as the spirit-card screen keeps it. */
	private void addCardRow(String phone) {
		SpiritCardContact row = new SpiritCardContact();
		row.setSpiritPhone(phone);
		row.setSpiritText("旧签名");
		// Starts with text 旧签名 and no scene or card id, so later assertions show which fields a
		// push filled.
		new DBAdapter(app).insertSpiritCardContact(row);
	}

	/** The row's text, scene and card id. */
	private String[] cardRow(String phone) {
		File file = app.getDatabasePath("com.a8.db");
		// Opened read-only next to the app's own connection, to see what the service has
		// committed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select spirit_text, spirit_scene, spirit_card_id from spirit_contact where spirit_phone = ?",
				new String[] { phone });
		// The row must exist, or getString fails on the empty cursor.
		c.moveToFirst();
		String[] row = { c.getString(0), c.getString(1), c.getString(2) };
		c.close();
		db.close();
		return row;
	}

	@Test
	public void connectsWithTheImsiNotifiesAndSendsTheNotifyIdAtTheNextConnect() throws Exception {
		startService();
		// The connect line carries IMSI and the last notify id: 0 before any notify, 1 after
		// notify 1.
		assertEquals("connect|" + IMSI + "|0", push.connects().get(0));
		assertTrue(push.notify(IMSI, "1"));
		await(() -> notification() != null);
		assertEquals("新歌上架：《春日来信》，快去设为你的彩铃吧", notificationText());
		assertEquals(WXEntryActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		// the server drops it: the next timer tick connects again
		push.drop(IMSI);
		await(() -> {
			// Each startCommand stands for a timer tick, repeated until the server sees IMSI
			// connected again.
			service.startCommand(0, 2);
			return push.connected(IMSI);
		});
		assertEquals("connect|" + IMSI + "|1", push.connects().get(1));
	}

	@Test
	public void updcardStoresTheCardAndSetsItsImageAsTheContactsPhoto() throws Exception {
		addContact("小李", FRIEND, 7);
		addCardRow(FRIEND);
		startService();
		push.updcard(IMSI, "201");
		await(() -> photos(7) == 1);
		// The push fills the text and card id 201, and the scene stays null.
		assertArrayEquals(new String[] { "今天心情不错，欢迎来电", null, "201" }, cardRow(FRIEND));
	}

	@Test
	public void aCardsPhotoGoesToItsContactThoughACardOfAnotherNumberFollows() throws Exception {
		addContact("小李", FRIEND, 7);
		addCardRow(FRIEND);
		startService();
		push.updcard(IMSI, "201");
		push.updcard(IMSI, "202");
		push.chagestatus(IMSI, "1");
		// the messages are read in turn: when the change has told, card 202 has been read
		for (int i = 0; i < 300 && notification() == null; i++) {
			Thread.sleep(50);
		}
		await(() -> photos(7) == 1);
	}

	@Test
	public void chagestatusStoresTheSceneAndTellsWhoChanged() throws Exception {
		addContact("小李", FRIEND, 7);
		addCardRow(FRIEND);
		startService();
		push.chagestatus(IMSI, "1");
		await(() -> notification() != null);
		assertEquals("小李的情景已切换为：会议", notificationText());
		// Change 1 stores scene 4 on the friend's row. The notification names the contact as the
		// phone's contacts list it.
		assertEquals("4", cardRow(FRIEND)[1]);
	}

	@Test
	public void callbackShowsTheUpgradeDialogWhoseSubmitStartsTheDownload() throws Exception {
		startService();
		// Set after connecting and before the callback, so the callback finds the client older
		// than the served 1.0.00.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.50";
		push.callback(IMSI);
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Submitting starts UpgradeService with the server's apk URL as app_url.
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url() + "/file/mz-1.0.00.apk", download.getStringExtra("app_url"));
	}

	@Test
	public void pushOffStopsTheServiceAndItsConnection() throws Exception {
		startService();
		// the next start is with a SIM whose push the server has turned off
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460007654321098");
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		await(() -> !push.connected(IMSI));
	}

	@Test
	public void messagesWithoutTheirPartsAreLeftAndTheConnectionStays() throws Exception {
		addContact("小李", FRIEND, 7);
		startService();
		// Each of these messages lacks its argument. None may post a notification, move the notify
		// id from 0 or drop the connection, and the updcard after them proves the connection is
		// still read.
		push.send(IMSI, "notify,没有编号的通知");
		push.send(IMSI, "chagestatus");
		push.send(IMSI, "updcard");
		push.send(IMSI, "callback,1.0.00");
		push.updcard(IMSI, "201");
		await(() -> photos(7) == 1);
		assertEquals(null, notification());
		assertEquals("0", PrefHelper.getNotifId(app));
	}

	@Test
	public void aCardGoesToTheContactWhoseNumberMatchesInAnyFormat() throws Exception {
		// Stored with a prefix, spaces and dashes, the number still matches FRIEND. The second
		// contact differs from the card row's number only in its last digit.
		addContact("小李", "+86 138-0013-8001", 7);
		addContact("小王", "13700137009", 8);
		addCardRow("13700137002");
		startService();
		// card 202 is of 13700137002, not on the phone: not stored
		push.updcard(IMSI, "202");
		push.updcard(IMSI, "201");
		await(() -> photos(7) == 1);
		// No photo reaches the second contact, and the row of 13700137002 keeps its old text with
		// no card id.
		assertEquals(0, photos(8));
		assertArrayEquals(new String[] { "旧签名", null, null }, cardRow("13700137002"));
	}

	/** The phone's contacts: one data table, read as ContactsContract's data and data/phones. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, empty each time the provider is created.
			// Its columns carry the ContactsContract.Data names the tests and app use.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table data (_id integer primary key, raw_contact_id integer, contact_id integer,"
					+ " mimetype text, display_name text, data1 text, data15 blob, is_super_primary integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// For data/phones the selection is narrowed to phone rows. The caller's selection is
			// bracketed so its ORs stay inside, and a null selection leaves just the mimetype
			// test.
			if (uri.getPath().endsWith("/phones")) {
				selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " and (" + selection + ")");
			}
			return db.query("data", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the caller's URI.
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("data", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("data", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
