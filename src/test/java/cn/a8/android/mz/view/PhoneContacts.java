/*
 * Backs the contacts authority with an in-memory SQLite database. onCreate makes the tables, add()
 * writes a contact row plus its name row and optional phone row in data, and query() serves data
 * reads through SQL and photo reads with a fixed image. Writes through the provider API are not
 * supported: insert, update, delete and getType answer null or 0. Tests register the provider, add
 * contacts, and only then open the screen that reads them.
 */
package cn.a8.android.mz.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts for a run: the contacts provider's two tables that the contact list reads
 * (contacts, and data with one name row and one phone row per contact), and each contact's photo.
 */
public class PhoneContacts extends ContentProvider {
	/** A 1x1 PNG. */
	private static final byte[] PHOTO = java.util.Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) makes an in-memory database, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, has_phone_number text)");
		db.execSQL("create table data (_id integer primary key, raw_contact_id text, contact_id text, mimetype text,"
				+ " data1 text, sort_key text, photo_id text, is_super_primary integer)");
		return true;
	}

	/** A contact with its name, sort key and number (null: a contact without a number). */
	public void add(String name, String sortKey, String number) {
		// The contacts row's generated id becomes both raw_contact_id and contact_id of its data
		// rows, which is how they are linked.
		long id = db.insert("contacts", null, values("has_phone_number", number == null ? "0" : "1"));
		db.insert("data", null, values("raw_contact_id", "" + id, "contact_id", "" + id, "mimetype",
				"vnd.android.cursor.item/name", "data1", name, "sort_key", sortKey));
		// A contact without a number gets only a name row, with has_phone_number set to 0.
		if (number != null) {
			db.insert("data", null, values("raw_contact_id", "" + id, "contact_id", "" + id, "mimetype",
					"vnd.android.cursor.item/phone_v2", "data1", number, "sort_key", sortKey));
		}
	}

	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		// Reads the arguments as key, value pairs, so it needs an even count.
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Any path ending in /photo gets one row holding the PNG bytes in the single column that
		// was asked for.
		if (uri.getPath().endsWith("/photo")) {
			MatrixCursor photo = new MatrixCursor(projection);
			photo.addRow(new Object[] { PHOTO });
			return photo;
		}
		// Only /data is served from SQL. The contacts table is written by add() but never queried
		// here, and every other path returns null.
		return uri.getPath().equals("/data") ? db.query("data", projection, selection, args, null, null, order) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
