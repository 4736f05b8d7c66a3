/*
 * Stores the app's scenes, music lists, states, albums, ads, per-scene settings, widget setting,
 * init timestamps and a spirit card with its contacts in one SQLite file, and maps rows to and
 * from the api model objects. Each public method takes the instance lock, opens the database
 * through the nested helper and runs its queries, and most then close the helper, so a connection
 * rarely outlives a call. Existence checks such as judgeMusicIsIntoBuyTable close the helper
 * themselves, which is why the inserts that call them reopen it afterward. Bulk inserts run their
 * duplicate checks and inserts inside one transaction on a single open connection.
 */
package cn.a8.android.mz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.a8.android.mz.api.model.AdMode;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.InitMode;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.api.model.SceneSettingMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.api.model.SpiritCardContact;
import cn.a8.android.mz.api.model.SpiritCardMode;
import cn.a8.android.mz.api.model.WidgetSettingMode;
import cn.a8.android.mz.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All public methods are synchronized on this instance, so the lock only orders calls made through
 * the same DBAdapter; separate instances share the static path fields but not the lock.
 */
public class DBAdapter {
	private final static String THIS_FILE = "MZ_DB";
	/**
	 * Built once in the constructor; methods reopen its database on every call because they close
	 * the helper before returning.
	 */
	private DatabaseHelper databaseHelper;
	private final Context context;
	/**
	 * Static, so each new DBAdapter overwrites it; DatabaseHelper's constructor reads it, so it
	 * has to be set before the helper is created.
	 */
	private static String database_path;
	private static String old_path;

	private static final String DATABASE_NAME = "com.a8.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, which here
	 * only reruns the CREATE TABLE IF NOT EXISTS statements.
	 */
	private static final int DATABASE_VERSION = 7;

	private static final String SCENE_DEFAULT_MUSICS_TABLE_NAME = "scene_default_musics";
	private static final String STATE_DEFAULT_MUSICS_TABLE_NAME = "state_default_musics";
	private static final String BUY_MUSICS = "buy_musics";
	private static final String SCENE_TABLE_NAME = "scenes";
	private static final String ALBUM_TABLE_NAME = "albums";
	private static final String LEFT_STATE_TABLE_NAME = "states";
	private static final String AD_TABLE_NAME = "ad";
	private static final String SCENE_SETTING_TABLE_NAME = "scene_setting";
	private static final String SCENE_WIDGET_TABLE_NAME = "scene_widget_setting";
	private static final String INIT_DATABSE_TIMESTAMP = "init";
	private static final String SPIRIT_CARD_TABLE_NAME = "spirit";
	private static final String SPIRIT_CARD_CONATCT_STATE = "spirit_contact";

	/**
	 * Reassigned at the start of each method, it holds only the connection of the call in
	 * progress, and that connection is closed once the call closes the helper.
	 */
	private SQLiteDatabase db;

	/**
	 * The scene default, state default and bought music tables share this column layout, so one
	 * MusicMode.getContentValues() fits all three and insertMusicMode only has to pick the table
	 * name. The music id is TEXT and is the value every duplicate check compares on.
	 */
	private static final String TABLE_SCENE_DEFAULT_MUSIC_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SCENE_DEFAULT_MUSICS_TABLE_NAME
			+ " ("
			+ MusicMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MusicMode.FIELD_SCENE_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_MUSIC_STATUS
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_ID
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_TITLE
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_SINGER
			+ " TEXT,"
			+ MusicMode.FIELD_STREAM_URL
			+ " TEXT,"
			+ MusicMode.FIELD_IMAGE_URL
			+ " TEXT,"
			+

			MusicMode.FIELD_FILE_TYPE
			+ " TEXT,"
			+ MusicMode.FIELD_FILE_SIZE
			+ " TEXT,"
			+ MusicMode.FIELD_IS_LOCATION
			+ " BOOLEAN,"
			+ MusicMode.FIELD_LOCAL_URL
			+ " TEXT,"
			+ MusicMode.FIELD_DOWNLOAD_URL
			+ " TEXT,"
			+ MusicMode.FIELD_SUPER_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_PRICE
			+ " TEXT" + ");";

	private static final String TABLE_STATE_DEFAULT_MUSIC_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ STATE_DEFAULT_MUSICS_TABLE_NAME
			+ " ("
			+ MusicMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MusicMode.FIELD_SCENE_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_MUSIC_STATUS
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_ID
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_TITLE
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_SINGER
			+ " TEXT,"
			+ MusicMode.FIELD_STREAM_URL
			+ " TEXT,"
			+ MusicMode.FIELD_IMAGE_URL
			+ " TEXT,"
			+ MusicMode.FIELD_FILE_TYPE
			+ " TEXT,"
			+ MusicMode.FIELD_FILE_SIZE
			+ " TEXT,"
			+ MusicMode.FIELD_IS_LOCATION
			+ " BOOLEAN,"
			+ MusicMode.FIELD_LOCAL_URL
			+ " TEXT,"
			+ MusicMode.FIELD_DOWNLOAD_URL
			+ " TEXT,"
			+ MusicMode.FIELD_SUPER_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_PRICE + " TEXT" + ");";

	private static final String TABLE_BUY_MUSIC_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ BUY_MUSICS
			+ " ("
			+ MusicMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MusicMode.FIELD_SCENE_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_MUSIC_STATUS
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_ID
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_TITLE
			+ " TEXT,"
			+ MusicMode.FIELD_MUSIC_SINGER
			+ " TEXT,"
			+ MusicMode.FIELD_STREAM_URL
			+ " TEXT,"
			+ MusicMode.FIELD_IMAGE_URL
			+ " TEXT,"
			+ MusicMode.FIELD_FILE_TYPE
			+ " TEXT,"
			+ MusicMode.FIELD_FILE_SIZE
			+ " TEXT,"
			+ MusicMode.FIELD_IS_LOCATION
			+ " BOOLEAN,"
			+ MusicMode.FIELD_LOCAL_URL
			+ " TEXT,"
			+ MusicMode.FIELD_DOWNLOAD_URL
			+ " TEXT,"
			+ MusicMode.FIELD_SUPER_ID
			+ " INTEGER,"
			+ MusicMode.FIELD_PRICE + " TEXT" + ");";

	/**
	 * Scene rows: current-scene holds the text "0" or "1" written by updateDefaultScene, and
	 * is-remind is an integer that updateCurrentSceneIsRemindBySceneId sets to 1.
	 */
	private static final String TABLE_SCENE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SCENE_TABLE_NAME
			+ " ("
			+ SceneStateModel.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SceneStateModel.FIELD_SCENE_ID
			+ " INTEGER,"
			+ SceneStateModel.FIELD_SCENE_TITLE
			+ " TEXT,"
			+ SceneStateModel.FIELD_SCENE_TYPE
			+ " TEXT,"
			+ SceneStateModel.FIELD_SCENE_DEFAULT_MUSIC_ID
			+ " TEXT,"
			+ SceneStateModel.FIELD_SCENE_CURRENT_SCENE
			+ " TEXT,"
			+ SceneStateModel.FIELD_SCENE_IS_REMIND
			+ " INTEGER"
			+ ");";

	/**
	 * Super id is TEXT here but INTEGER in the music tables; both are matched with LIKE against a
	 * string argument.
	 */
	private static final String TABLE_ALBUM_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ALBUM_TABLE_NAME
			+ " ("
			+ Album.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Album.FIELD_SUPER_ID
			+ " TEXT,"
			+ Album.FIELD_SOURCE_ID
			+ " TEXT,"
			+ Album.FIELD_TITLE
			+ " TEXT,"
			+ Album.FIELD_ALBUM_IMAGE_URL
			+ " TEXT,"
			+ Album.FIELD_SINGER
			+ " TEXT,"
			+ Album.FIELD_ALBUM_TYPE
			+ " TEXT"
			+ ");";

	private static final String TABLE_STATE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ LEFT_STATE_TABLE_NAME
			+ " ("
			+ LeftState.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ LeftState.FIELD_SOURCE_ID + " TEXT,"
			+ LeftState.FIELD_STATE_TITLE + " TEXT,"
			+ LeftState.FIELD_STATE_HOT_WORD + " TEXT,"
			+ LeftState.FIELD_STATE_TYPE + " TEXT"
			+ ");";

	private static final String TABLE_AD_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ AD_TABLE_NAME
			+ " ("
			+ AdMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ AdMode.FIELD_AD_TITLE + " TEXT,"
			+ AdMode.FIELD_AD_IMAGE_URL + " TEXT,"
			+ AdMode.FIELD_AD_URL + " TEXT"
			+ ");";

	private static final String TABLE_SCENE_SETTING_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SCENE_SETTING_TABLE_NAME
			+ " ("
			+ SceneSettingMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SceneSettingMode.FIELD_SCENE_TYPE
			+ " TEXT,"
			+ SceneSettingMode.FIELD_RINGTONE
			+ " INTEGER,"
			+ SceneSettingMode.FIELD_VIBRATE
			+ " INTEGER,"
			+ SceneSettingMode.FIELD_VOLUME
			+ " INTEGER,"
			+ SceneSettingMode.FIELD_AUTO_HUNGUP
			+ " INTEGER,"
			+ SceneSettingMode.FIELD_LIGHT
			+ " INTEGER,"
			+ SceneSettingMode.FIELD_DURATION + " INTEGER" + ");";

	private static final String TABLE_SCENE_WIDGET_CREAGE = "CREATE TABLE IF NOT EXISTS "
			+ SCENE_WIDGET_TABLE_NAME
			+ " ("
			+ WidgetSettingMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ WidgetSettingMode.FIELD_WIDGET + " INTEGER" + ");";

	/**
	 * updataInitMode only ever updates the row whose id is 1, so insertInitMode has to have
	 * created that row first or the update changes nothing.
	 */
	private static final String TABLE_INTI_CREAGE = "CREATE TABLE IF NOT EXISTS "
			+ INIT_DATABSE_TIMESTAMP
			+ " ("
			+ InitMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+

			InitMode.FIELD_SCENE_TIMESTAMP + " TEXT,"
			+ InitMode.FIELD_STATE_TIMESTAMP
			+ " TEXT,"
			+ InitMode.FIELD_SCENE_UPDATE_FLAG
			+ " TEXT,"
			+ InitMode.FIELD_STATE_UPDATE_FLAG
			+ " TEXT,"
			+
			InitMode.FIELD_IMSI
			+ " TEXT" + ");";
	/**
	 * The photo is kept as raw bytes in a BLOB column and read back with getBlob in
	 * getSpiritCardMode.
	 */
	private static final String TABLE_SPIRIT_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SPIRIT_CARD_TABLE_NAME
			+ " ("
			+ SpiritCardMode.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SpiritCardMode.FIELD_PHOTO
			+ " BLOB,"
			+ SpiritCardMode.FIELD_AUTOGRAPH + " TEXT" + ");";

	/**
	 * Contact rows are found by their number column: lookup, update and delete-by-contact all
	 * match on it with LIKE.
	 */
	private static final String TABLE_SPIRIT_CONTACT_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SPIRIT_CARD_CONATCT_STATE
			+ " ("
			+ SpiritCardContact.FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SpiritCardContact.FIELD_CONTACT_NUMBER
			+ " TEXT,"
			+ SpiritCardContact.FIELD_CONTACT_TEXT + " TEXT,"
			+ SpiritCardContact.FIELD_CONTACT_SCENDID + " TEXT,"
			+ SpiritCardContact.FIELD_CONTACT_CARD_ID + " TEXT" + ");";

	/**
	 * Computes the database file path from the directory Android reports for DATABASE_NAME,
	 * creates that directory when it is missing, and only then builds the helper, because the
	 * helper's constructor reads the static database_path.
	 */
	public DBAdapter(Context aContext) {
		context = aContext;

		old_path = context.getFilesDir().getAbsolutePath().replace("files",
				"databases/") + DATABASE_NAME;

		String rootPath = context.getDatabasePath(DATABASE_NAME).getParent();
		database_path = rootPath + "/" + DATABASE_NAME;
		File rootFile = new File(rootPath);
		if (!rootFile.exists()){
			rootFile.mkdirs();
		}

		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Reads every contact row into a new list; on an empty table moveToFirst leaves the cursor
	 * after the last row, so the loop never runs and an empty list comes back. Only the text,
	 * scene id and number columns are copied; the card id column is not read.
	 */
	public synchronized List<SpiritCardContact> getAllSpiritCardContact() {
		db = databaseHelper.getWritableDatabase();
		String getAllSpiritCardContactSql = "select * from "
				+ SPIRIT_CARD_CONATCT_STATE;
		Cursor spiritContactCursor = db.rawQuery(getAllSpiritCardContactSql,
				null);
		List<SpiritCardContact> cardContacts = new ArrayList<SpiritCardContact>();
		spiritContactCursor.moveToFirst();
		while (!spiritContactCursor.isAfterLast()) {
			SpiritCardContact cardContact = new SpiritCardContact();
			cardContact.setSpiritText(spiritContactCursor
					.getString(spiritContactCursor
							.getColumnIndex(SpiritCardContact.FIELD_CONTACT_TEXT)));
			cardContact.setSpiritScene(spiritContactCursor
					.getString(spiritContactCursor
							.getColumnIndex(SpiritCardContact.FIELD_CONTACT_SCENDID)));
			cardContact.setSpiritPhone(spiritContactCursor
					.getString(spiritContactCursor
							.getColumnIndex(SpiritCardContact.FIELD_CONTACT_NUMBER)));

			cardContacts.add(cardContact);
			spiritContactCursor.moveToNext();
		}
		spiritContactCursor.close();
		return cardContacts;
	}

	/**
	 * Copies text and scene id from rows whose number matches the given contact's phone into that
	 * same object, which is returned. With several matches the last row wins; with none the object
	 * comes back unchanged. LIKE with no wildcard acts as an ASCII case-insensitive match, while a
	 * % or _ in the value acts as a wildcard.
	 */
	public synchronized SpiritCardContact getSpiritCardContact(
			SpiritCardContact cardContact) {
		db = databaseHelper.getWritableDatabase();
		String getOneSpiritCardContactSql = "select * from "
				+ SPIRIT_CARD_CONATCT_STATE + " where "
				+ SpiritCardContact.FIELD_CONTACT_NUMBER + " like ?";
		Cursor spiritContactCursor = db.rawQuery(getOneSpiritCardContactSql,
				new String[] { String.valueOf(cardContact.getSpiritPhone()) });
		while (spiritContactCursor.moveToNext()) {
			cardContact
					.setSpiritText(spiritContactCursor.getString(spiritContactCursor
							.getColumnIndex(SpiritCardContact.FIELD_CONTACT_TEXT)));
			cardContact
					.setSpiritScene(spiritContactCursor.getString(spiritContactCursor
							.getColumnIndex(SpiritCardContact.FIELD_CONTACT_SCENDID)));
		}
		spiritContactCursor.close();
		databaseHelper.close();
		return cardContact;
	}

	/**
	 * whichLine 1 writes the text and card id; any other value writes only the scene id. Every row
	 * whose number LIKE-matches the contact's phone is updated; if none match, nothing is written
	 * and no row is inserted.
	 */
	public synchronized void updateSpiritCardContact(
			SpiritCardContact cardContact, int whichLine) {
		db = databaseHelper.getWritableDatabase();
		ContentValues updatedValues = new ContentValues();
		if (whichLine == 1) {
			updatedValues.put(SpiritCardContact.FIELD_CONTACT_TEXT,
					cardContact.getSpiritText());
			updatedValues.put(SpiritCardContact.FIELD_CONTACT_CARD_ID,
					cardContact.getSpiritCardId());
		} else {
			updatedValues.put(SpiritCardContact.FIELD_CONTACT_SCENDID,
					cardContact.getSpiritScene());
		}
		String where = SpiritCardContact.FIELD_CONTACT_NUMBER + " like ?";

		db.update(SPIRIT_CARD_CONATCT_STATE, updatedValues, where,
				new String[] { String.valueOf(cardContact.getSpiritPhone()) });
		databaseHelper.close();

	}

	/**
	 * Passing a null where clause to delete removes every contact row.
	 */
	public synchronized void deleteSpiritCardContact() {
		db = databaseHelper.getWritableDatabase();
		db.delete(SPIRIT_CARD_CONATCT_STATE, null, null);
		databaseHelper.close();
	}

	public synchronized void insertSpiritCardContact(
			SpiritCardContact spiritCardContact) {
		db = databaseHelper.getWritableDatabase();
		db.insert(SPIRIT_CARD_CONATCT_STATE, null,
				spiritCardContact.getContentValues());
		databaseHelper.close();

	}

	/**
	 * All contacts are committed together in one transaction; unlike the scene, music and state
	 * bulk inserts there is no duplicate check, so calling it twice with the same list doubles the
	 * rows.
	 */
	public synchronized void insertBulkSpiritCardContact(
			ArrayList<SpiritCardContact> cardContactList) {
		db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		for (SpiritCardContact cardContact : cardContactList) {
			db.insert(SPIRIT_CARD_CONATCT_STATE, null,
					cardContact.getContentValues());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.close();
	}

	/**
	 * Copies photo and autograph from every row into one object, so with several rows the last one
	 * read wins, and an empty table returns a fresh SpiritCardMode. Calling deleteSpiritCard
	 * before insertSpiritCard leaves exactly one row for this to read.
	 */
	public synchronized SpiritCardMode getSpiritCardMode() {
		db = databaseHelper.getWritableDatabase();
		String getOneSpiritCardSql = "select * from " + SPIRIT_CARD_TABLE_NAME;

		Cursor spiritCursor = db.rawQuery(getOneSpiritCardSql, null);
		SpiritCardMode spiritCardMode = new SpiritCardMode();
		while (spiritCursor.moveToNext()) {
			spiritCardMode.setPhotoBytes(spiritCursor.getBlob(spiritCursor
					.getColumnIndex(SpiritCardMode.FIELD_PHOTO)));
			spiritCardMode.setAutograph(spiritCursor
					.getString(spiritCursor
							.getColumnIndex(SpiritCardMode.FIELD_AUTOGRAPH)));
		}
		spiritCursor.close();
		databaseHelper.close();
		return spiritCardMode;
	}

	public synchronized void deleteSpiritCard() {
		db = databaseHelper.getWritableDatabase();
		db.delete(SPIRIT_CARD_TABLE_NAME, null, null);
		databaseHelper.close();
	}

	public synchronized void insertSpiritCard(SpiritCardMode spiritCardMode) {
		db = databaseHelper.getWritableDatabase();
		db.insert(SPIRIT_CARD_TABLE_NAME, null,
				spiritCardMode.getContentValues());
		databaseHelper.close();

	}

	/**
	 * 删除所有已购买歌曲
	 * 
	 */
	public synchronized void deleteAllBuyMusic() {
		db = databaseHelper.getWritableDatabase();
		db.delete(BUY_MUSICS, null, null);
		databaseHelper.close();
	}

	/**
	 * Clears the state side: states, state default musics, albums and the ad table. Each delete
	 * runs on its own with no transaction, so a failure partway leaves the earlier tables already
	 * empty.
	 */
	public synchronized void deleteAllState() {
		db = databaseHelper.getWritableDatabase();
		db.delete(LEFT_STATE_TABLE_NAME, null, null);
		db.delete(STATE_DEFAULT_MUSICS_TABLE_NAME, null, null);
		db.delete(ALBUM_TABLE_NAME, null, null);
		db.delete(AD_TABLE_NAME, null, null);
		databaseHelper.close();
	}

	/**
	 * Clears the scene side: scenes, bought musics and scene default musics, so bought musics are
	 * wiped here as well as by deleteAllBuyMusic.
	 */
	public synchronized void deleteAllScene() {
		db = databaseHelper.getWritableDatabase();
		db.delete(SCENE_TABLE_NAME, null, null);
		db.delete(BUY_MUSICS, null, null);
		db.delete(SCENE_DEFAULT_MUSICS_TABLE_NAME, null, null);
		databaseHelper.close();
	}

	/**
	 * field is used as the column name, so it must be one of the init table's columns; the value
	 * is written to the row with id 1 and no other.
	 */
	public synchronized void updataInitMode(String field, String falg) {
		db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(field, falg);
		db.update(INIT_DATABSE_TIMESTAMP, values, WidgetSettingMode.FIELD_ID
				+ " = " + 1, null);

		databaseHelper.close();
	}

	/**
	 * The int id is concatenated into the SQL. If no row matches, a fresh InitMode on which no
	 * setter was called is returned; with several matches the last row wins.
	 */
	public synchronized InitMode getInitMode(int id) {
		db = databaseHelper.getWritableDatabase();
		InitMode initMode = new InitMode();
		String sql = "select * from " + INIT_DATABSE_TIMESTAMP + " where "
				+ InitMode.FIELD_ID + " = " + id;
		Cursor initModeCursor = db.rawQuery(sql, null);
		while (initModeCursor.moveToNext()) {
			initMode.setSceneTimestamp(initModeCursor.getString(initModeCursor
					.getColumnIndex(InitMode.FIELD_SCENE_TIMESTAMP)));
			initMode.setStateTimestamp(initModeCursor.getString(initModeCursor
					.getColumnIndex(InitMode.FIELD_STATE_TIMESTAMP)));
			initMode.setSceneUpdateFlag(initModeCursor
					.getString(initModeCursor
							.getColumnIndex(InitMode.FIELD_SCENE_UPDATE_FLAG)));
			initMode.setStateUpdateFlag(initModeCursor
					.getString(initModeCursor
							.getColumnIndex(InitMode.FIELD_STATE_UPDATE_FLAG)));
			initMode.setMisi(initModeCursor.getString(initModeCursor
					.getColumnIndex(InitMode.FIELD_IMSI)));

		}
		initModeCursor.close();
		databaseHelper.close();
		return initMode;
	}

	public synchronized void insertInitMode(InitMode initMode) {
		db = databaseHelper.getWritableDatabase();
		db.insert(INIT_DATABSE_TIMESTAMP, null, initMode.getContentValues());
		databaseHelper.close();
	}

	/**
	 * Every bought row whose music id LIKE-matches musicId is removed, not just the first.
	 */
	public synchronized void deleteBuyMusicByMusicId(String musicId) {
		db = databaseHelper.getWritableDatabase();
		db.delete(BUY_MUSICS, MusicMode.FIELD_MUSIC_ID + " like ?",
				new String[] { String.valueOf(musicId) });
		databaseHelper.close();
	}

	/**
	 * 获取所有已购买的歌曲
	 */
	public synchronized List<MusicMode> getAllBuyMusic() {
		// Only id, title, singer, image, stream and scene id are copied; price, file and download
		// columns stay unset on the returned models.
		List<MusicMode> musicModes = new ArrayList<MusicMode>();
		db = databaseHelper.getWritableDatabase();
		String getAllBuyMusicSql = "select * from " + BUY_MUSICS;
		Cursor musicCursor = db.rawQuery(getAllBuyMusicSql, null);
		musicCursor.moveToFirst();
		while (musicCursor.isAfterLast() == false) {
			MusicMode musicMode = new MusicMode();
			String musicId = musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_ID));
			musicMode.setMusicId(musicId);
			musicMode.setMusicTitle(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_TITLE)));
			musicMode.setSinger(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_SINGER)));
			musicMode.setImageUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_IMAGE_URL)));
			musicMode.setStreamUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_STREAM_URL)));
			musicMode.setSceneId(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_SCENE_ID)));
			musicModes.add(musicMode);
			musicCursor.moveToNext();
		}
		musicCursor.close();
		databaseHelper.close();
		return musicModes;
	}

	/**
	 * Returns the widget column of the row with this id; when no row exists the loop never runs
	 * and the result is whatever a fresh WidgetSettingMode reports.
	 */
	public synchronized int getWidgetSettingById(int id) {
		db = databaseHelper.getWritableDatabase();
		String seletSceneWidgetSql = "select * from " + SCENE_WIDGET_TABLE_NAME
				+ " where " + WidgetSettingMode.FIELD_ID + " = " + id;
		Cursor widgetCursor = db.rawQuery(seletSceneWidgetSql, null);
		WidgetSettingMode widgetMode = new WidgetSettingMode();
		while (widgetCursor.moveToNext()) {
			widgetMode.setWidgetSetting(widgetCursor.getInt(widgetCursor
					.getColumnIndex(WidgetSettingMode.FIELD_WIDGET)));
		}
		widgetCursor.close();
		databaseHelper.close();
		return widgetMode.getWidgetSetting();
	}

	public synchronized void insertWidgetSceneMode(WidgetSettingMode widget) {
		db = databaseHelper.getWritableDatabase();
		db.insert(SCENE_WIDGET_TABLE_NAME, null, widget.getContentValues());
		databaseHelper.close();
	}

	/**
	 * Overwrites the widget value of the row with this id; with no such row nothing is stored, so
	 * insertWidgetSceneMode has to have created it.
	 */
	public synchronized void updageWidgetScene(int id, int widgetValue) {
		db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WidgetSettingMode.FIELD_WIDGET, widgetValue);
		db.update(SCENE_WIDGET_TABLE_NAME, values, WidgetSettingMode.FIELD_ID
				+ " = " + id, null);
		databaseHelper.close();
	}

	public synchronized void insertSceneSettingMode(SceneSettingMode setting) {
		db = databaseHelper.getWritableDatabase();
		db.insert(SCENE_SETTING_TABLE_NAME, null, setting.getContentValues());
		databaseHelper.close();
	}

	/**
	 * setting_field names the column to change, so it must be one of the scene setting columns;
	 * every row whose scene type LIKE-matches sceneType gets settingValue.
	 */
	public synchronized void updateSceneSetting(String sceneType,
			int settingValue, String setting_field) {
		db = databaseHelper.getWritableDatabase();
		ContentValues curValues = new ContentValues();
		curValues.put(setting_field, settingValue);
		db.update(SCENE_SETTING_TABLE_NAME, curValues,
				SceneSettingMode.FIELD_SCENE_TYPE + " like ?",
				new String[] { String.valueOf(sceneType) });
		databaseHelper.close();
	}

	/**
	 * Uses = rather than LIKE, so the scene type must match exactly, case included, whereas
	 * updateSceneSetting's LIKE ignores ASCII case. All seven columns are copied; with no row a
	 * fresh SceneSettingMode is returned.
	 */
	public synchronized SceneSettingMode getSceneSettingModeBySceneType(String sceneType) {
		db = databaseHelper.getWritableDatabase();
		String sql = "select * from " + SCENE_SETTING_TABLE_NAME + " where "
				+ SceneSettingMode.FIELD_SCENE_TYPE + " = ?";
		Cursor settingModecursor = db.rawQuery(sql,
				new String[] { String.valueOf(sceneType) });
		SceneSettingMode settingMode = new SceneSettingMode();
		while (settingModecursor.moveToNext()) {
			settingMode.setRingtoneSetting(settingModecursor
					.getInt(settingModecursor
							.getColumnIndex(SceneSettingMode.FIELD_RINGTONE)));
			settingMode.setVibrateSetting(settingModecursor
					.getInt(settingModecursor
							.getColumnIndex(SceneSettingMode.FIELD_VIBRATE)));
			settingMode.setVolumeSetting(settingModecursor
					.getInt(settingModecursor
							.getColumnIndex(SceneSettingMode.FIELD_VOLUME)));
			settingMode
					.setAutoHungupSetting(settingModecursor
							.getInt(settingModecursor
									.getColumnIndex(SceneSettingMode.FIELD_AUTO_HUNGUP)));
			settingMode.setLightSetting(settingModecursor
					.getInt(settingModecursor
							.getColumnIndex(SceneSettingMode.FIELD_LIGHT)));
			settingMode
					.setDurationSetting(settingModecursor
							.getInt(settingModecursor
									.getColumnIndex(SceneSettingMode.FIELD_DURATION)));
			settingMode.setSceneType(settingModecursor
					.getString(settingModecursor
							.getColumnIndex(SceneSettingMode.FIELD_SCENE_TYPE)));
		}
		settingModecursor.close();
		databaseHelper.close();
		return settingMode;
	}

	/**
	 * SCENE_DEFAULT_MUSICS and STATE_DEFAULT_MUSICS map to their own tables and any other flag
	 * value falls to the bought table. The row is inserted only when that table holds no row with
	 * the same music id.
	 */
	public synchronized void insertMusicMode(MusicMode musicMode, int sceneFlag) {
		String currentTadbleName;
		if (sceneFlag == Constants.InsertMusicFlag.SCENE_DEFAULT_MUSICS) {
			currentTadbleName = SCENE_DEFAULT_MUSICS_TABLE_NAME;
		} else if (sceneFlag == Constants.InsertMusicFlag.STATE_DEFAULT_MUSICS) {
			currentTadbleName = STATE_DEFAULT_MUSICS_TABLE_NAME;
		} else {
			currentTadbleName = BUY_MUSICS;
		}
		if (!judgeMusicIsIntoBuyTable(currentTadbleName, musicMode.getMusicId())) {
			// judgeMusicIsIntoBuyTable closed the helper before returning, so the database is
			// reopened here for the insert.
			db = databaseHelper.getWritableDatabase();
			db.insert(currentTadbleName, null, musicMode.getContentValues());
			databaseHelper.close();
		}
	}

	/**
	 * Same table choice as insertMusicMode, but the duplicate check runs on the open connection
	 * inside the transaction; rows inserted earlier in the loop are visible to later checks, so a
	 * repeated id is stored once. Example: ids [x, y, x] with x already stored inserts only y.
	 */
	public synchronized void insertBulkMusicMode(
			ArrayList<MusicMode> musicModeList, int sceneFlag) {
		String currentTadbleName;
		if (sceneFlag == Constants.InsertMusicFlag.SCENE_DEFAULT_MUSICS) {
			currentTadbleName = SCENE_DEFAULT_MUSICS_TABLE_NAME;
		} else if (sceneFlag == Constants.InsertMusicFlag.STATE_DEFAULT_MUSICS) {
			currentTadbleName = STATE_DEFAULT_MUSICS_TABLE_NAME;
		} else {
			currentTadbleName = BUY_MUSICS;
		}
		db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		for (MusicMode musicMode : musicModeList) {
			String getBuyMusicCountSql = "select * from "
					+ currentTadbleName + " where " + MusicMode.FIELD_MUSIC_ID
					+ " = ?";
			Cursor buyMusicCursor = db
					.rawQuery(getBuyMusicCountSql,
							new String[] { String.valueOf(musicMode.getMusicId()) });
			int musicCount = buyMusicCursor.getCount();
			buyMusicCursor.close();
			if (musicCount <= 0) {
				db.insert(currentTadbleName, null,
						musicMode.getContentValues());
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.close();
	}

	/**
	 * Counts rows in tableName whose music id equals musicId exactly; tableName is concatenated
	 * into the SQL, so callers pass one of the table constants. Closes the helper before
	 * returning.
	 */
	public synchronized boolean judgeMusicIsIntoBuyTable(String tableName,
			String musicId) {
		db = databaseHelper.getWritableDatabase();
		String getBuyMusicCountSql = "select * from " + tableName + " where "
				+ MusicMode.FIELD_MUSIC_ID + " = ?";
		Cursor buyMusicCursor = db.rawQuery(getBuyMusicCountSql,
				new String[] { String.valueOf(musicId) });
		int musicCount = buyMusicCursor.getCount();
		buyMusicCursor.close();
		databaseHelper.close();
		if (musicCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Joins all scene titles with commas, then drops the trailing comma with substring; Math.max
	 * keeps the end index at 0 when no title was appended.
	 */
	public synchronized String getAllSenceMode() {
		db = databaseHelper.getWritableDatabase();
		String selectSql = "select * from " + SCENE_TABLE_NAME;
		Cursor cursor = db.rawQuery(selectSql, null);
		StringBuilder builder = new StringBuilder();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			builder.append(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_TITLE)) + ",");
			cursor.moveToNext();
		}
		String stateString = builder.toString().substring(0,
				Math.max(0, builder.toString().length() - 1));
		// When fewer than 12 rows exist, the result is rebuilt from the builder, which still ends
		// in a comma, with 自定义 appended. Example: titles A, B give "A,B," in the builder and
		// "A,B,自定义" as the result; an empty table gives "自定义"; twelve or more rows give the plain
		// joined list.
		if (cursor.getCount() < 12) {
			stateString = builder.append("自定义").toString();
		}
		cursor.close();
		databaseHelper.close();
		return stateString;
	}

	/**
	 * Returns every scene row as a model without the extra entry getAllSenceMode appends; the
	 * is-remind column is not copied here.
	 */
	public synchronized ArrayList<SceneStateModel> getAllSenceModeWithoutCustom() {
		db = databaseHelper.getWritableDatabase();
		String selectSql = "select * from " + SCENE_TABLE_NAME;
		Cursor cursor = db.rawQuery(selectSql, null);
		ArrayList<SceneStateModel> sceneStateModeList = new ArrayList<SceneStateModel>();
		while (cursor.moveToNext()) {
			SceneStateModel sceneStateMode = new SceneStateModel();
			sceneStateMode.setSceneId(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_ID)));
			sceneStateMode.setSceneTitle(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_TITLE)));
			sceneStateMode.setSceneType(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_TYPE)));
			sceneStateMode
					.setCurSceneState(cursor.getString(cursor
							.getColumnIndex(SceneStateModel.FIELD_SCENE_CURRENT_SCENE)));
			sceneStateMode
					.setDefaultMusicModeId(cursor.getString(cursor
							.getColumnIndex(SceneStateModel.FIELD_SCENE_DEFAULT_MUSIC_ID)));
			sceneStateModeList.add(sceneStateMode);
		}
		cursor.close();
		databaseHelper.close();
		return sceneStateModeList;
	}

	/**
	 * Inserts only when no scene with the same scene id exists; judgeIsSceneIntoTable closes the
	 * helper, so the database is reopened before the insert.
	 */
	public synchronized void insertSceneMode(SceneStateModel sceneModel) {

		if (!judgeIsSceneIntoTable(sceneModel)) {
			db = databaseHelper.getWritableDatabase();
			db.insert(SCENE_TABLE_NAME, null, sceneModel.getContentValues());
			databaseHelper.close();
		}
	}

	/**
	 * Checks and inserts share one transaction, so a scene id repeated within the list is stored
	 * only once.
	 */
	public synchronized void insertBulkSceneMode(
			ArrayList<SceneStateModel> sceneModelList) {
		db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		for (SceneStateModel sceneModel : sceneModelList) {
			String getSceneCountSql = "select * from "
					+ SCENE_TABLE_NAME
					+ " where "
					+ SceneStateModel.FIELD_SCENE_ID
					+ " = ?";
			Cursor sceneCursor = db.rawQuery(getSceneCountSql,
					new String[] { String.valueOf(sceneModel.getSceneId()) });
			int sceneCount = sceneCursor.getCount();
			sceneCursor.close();
			if (sceneCount <= 0) {
				db.insert(SCENE_TABLE_NAME, null,
						sceneModel.getContentValues());
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.close();
	}

	public synchronized boolean judgeIsSceneIntoTable(SceneStateModel sceneModel) {
		db = databaseHelper.getWritableDatabase();
		String getSceneCountSql = "select * from " + SCENE_TABLE_NAME
				+ " where " + SceneStateModel.FIELD_SCENE_ID + " = ?";
		Cursor sceneCursor = db.rawQuery(getSceneCountSql,
				new String[] { String.valueOf(sceneModel.getSceneId()) });
		int sceneCount = sceneCursor.getCount();
		sceneCursor.close();
		databaseHelper.close();
		if (sceneCount > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sets is-remind to 1 for scenes whose scene id LIKE-matches; nothing in this class sets it
	 * back to 0.
	 */
	public synchronized void updateCurrentSceneIsRemindBySceneId(String sceneId) {
		db = databaseHelper.getWritableDatabase();
		ContentValues curValues = new ContentValues();
		curValues.put(SceneStateModel.FIELD_SCENE_IS_REMIND, 1);
		db.update(SCENE_TABLE_NAME, curValues,
				SceneStateModel.FIELD_SCENE_ID + " like ?",
				new String[] { String.valueOf(sceneId) });
		databaseHelper.close();
	}

	/**
	 * activeFlag above zero matches active against the scene title; zero or below matches it
	 * against the current-scene column, so passing "1" finds the current scene. The last matching
	 * row's fields end up in the model; with no match it is a fresh SceneStateModel.
	 */
	public synchronized SceneStateModel getCurrentSceneByActive(String active,
			int activeFlag) {
		db = databaseHelper.getWritableDatabase();
		SceneStateModel curSceneStateModel = new SceneStateModel();
		String sql;
		if (activeFlag > 0) {
			sql = "select * from " + SCENE_TABLE_NAME + " where "
					+ SceneStateModel.FIELD_SCENE_TITLE + " like ?";
		} else {
			sql = "select * from " + SCENE_TABLE_NAME + " where "
					+ SceneStateModel.FIELD_SCENE_CURRENT_SCENE + " like ?";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(active) });
		while (cursor.moveToNext()) {
			curSceneStateModel.setSceneTitle(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_TITLE)));
			curSceneStateModel.setCurSceneState(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_CURRENT_SCENE)));
			curSceneStateModel.setDefaultMusicModeId(cursor
					.getString(cursor
							.getColumnIndex(SceneStateModel.FIELD_SCENE_DEFAULT_MUSIC_ID)));
			curSceneStateModel.setSceneId(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_ID)));
			curSceneStateModel
					.setIsRemind(cursor.getInt(cursor
							.getColumnIndex(SceneStateModel.FIELD_SCENE_IS_REMIND)));
		}
		cursor.close();
		databaseHelper.close();
		return curSceneStateModel;
	}

	/**
	 * Returns the title of the last row whose current-scene text is '1'; with no such row it
	 * returns the title of a fresh SceneStateModel.
	 */
	public synchronized String getCurrentSceneTitle() {
		db = databaseHelper.getWritableDatabase();
		String sql = "select * from " + SCENE_TABLE_NAME + " where "
				+ SceneStateModel.FIELD_SCENE_CURRENT_SCENE + " like '1'";
		Cursor cursor = db.rawQuery(sql, null);
		SceneStateModel curSceneStateModel = new SceneStateModel();
		while (cursor.moveToNext()) {
			curSceneStateModel.setSceneTitle(cursor.getString(cursor
					.getColumnIndex(SceneStateModel.FIELD_SCENE_TITLE)));
		}
		cursor.close();
		databaseHelper.close();
		return curSceneStateModel.getSceneTitle();
	}

	/**
	 * Builds the scene's music list in two passes: default musics for this scene or scene 1 are
	 * read and their ids collected, then bought musics for the same scenes are added unless their
	 * id was already collected. Example: scene 5, default rows a(5) and b(1), bought rows a(5) and
	 * c(1); pass one adds a, skips b and yields ('a','b'); pass two adds only c, so the list is
	 * [a, c].
	 */
	public synchronized SceneStateModel setAllMusicBySceneId(
			SceneStateModel curModel) {
		db = databaseHelper.getWritableDatabase();
		ArrayList<MusicMode> musicModes = new ArrayList<MusicMode>();
		String sceneId = curModel.getSceneId();
		boolean isStandard = false;
		String getSceneMusicModelSql = "select * from "
				+ SCENE_DEFAULT_MUSICS_TABLE_NAME + " where "
				+ MusicMode.FIELD_SCENE_ID + " = ? or "
				+ MusicMode.FIELD_SCENE_ID + " = 1";
		Cursor musicCursor = db.rawQuery(getSceneMusicModelSql,
				new String[] { String.valueOf(sceneId) });
		// sceneId is dereferenced, so the model's scene id must be non-null; only scene "1" keeps
		// scene 1 rows from the default table in its list.
		if (sceneId.equals("1")) {
			isStandard = true;
		}
		String buySql = setMusicListToCurScene(musicModes, musicCursor,
				curModel, 0, isStandard);
		// buySql is the "(...)" list of music ids already taken from the default table
		String getBuyMusicSql = "select * from " + BUY_MUSICS + " where ("
				+ MusicMode.FIELD_SCENE_ID + " = ?"
				+ " or " + MusicMode.FIELD_SCENE_ID + " = 1) and "
				+ MusicMode.FIELD_MUSIC_ID + " not in " + buySql;
		Cursor buyMusicCursor = db.rawQuery(getBuyMusicSql,
				new String[] { String.valueOf(curModel.getSceneId()) });
		setMusicListToCurScene(musicModes, buyMusicCursor,
				curModel, 2, false);
		curModel.setMusicList(musicModes);
		musicCursor.close();
		buyMusicCursor.close();
		databaseHelper.close();
		return curModel;
	}

	/**
	 * Adds a MusicMode per cursor row and sets curModel's default music when a row's id equals its
	 * default music id, which therefore must be non-null. sceneFlag 0 also builds the escaped id
	 * list; any other flag returns an empty string. Scene 1 rows skipped from the list still count
	 * for the default match and the id list.
	 */
	private synchronized String setMusicListToCurScene(
			ArrayList<MusicMode> musicModes, Cursor musicCursor,
			SceneStateModel curModel, int sceneFlag, boolean isStandard) {
		String str = "";
		StringBuilder builder = null;
		if (sceneFlag == 0) {
			builder = new StringBuilder();
			builder.append("(");
		}
		musicCursor.moveToFirst();
		while (musicCursor.isAfterLast() == false) {
			MusicMode musicMode = new MusicMode();
			String musicId = musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_ID));
			musicMode.setMusicId(musicId);
			musicMode.setMusicTitle(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_TITLE)));
			musicMode.setSinger(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_SINGER)));
			musicMode.setImageUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_IMAGE_URL)));
			musicMode.setStreamUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_STREAM_URL)));
			String musicSceneId = musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_SCENE_ID));
			musicMode.setSceneId(musicSceneId);
			if (isStandard) {
				musicModes.add(musicMode);
			} else {
				// Keeps a row when it is not from scene 1 or when this is not the default-table
				// pass, so scene 1 rows from the bought table are always kept.
				if (!musicSceneId.equals("1") || sceneFlag != 0) {
					musicModes.add(musicMode);
				}
			}
			if (curModel.getDefaultMusicModeId().equals(musicId)) {
				curModel.setDefaultMusicMode(musicMode);
			}
			if (sceneFlag == 0) {
				// sqlEscapeString wraps each id in single quotes and doubles any quote inside it,
				// so the ids can go straight into the NOT IN clause.
				builder.append(DatabaseUtils.sqlEscapeString(String
						.valueOf(musicId)) + ",");
			}
			musicCursor.moveToNext();
		}
		if (builder != null) {
			// Drops the trailing comma and closes the list: "('a','b'," becomes "('a','b')". With
			// no rows the builder is just "(", max(1, 0) keeps that character, and the result is
			// "()", an empty list SQLite accepts, so no bought music is excluded.
			str = builder.substring(0, Math.max(1, builder.length() - 1)).toString() + ")";
		}
		return str;
	}

	/**
	 * Sets the default music id on every scene whose title LIKE-matches currentStatu; the result
	 * is always true, whether or not a row changed.
	 */
	public synchronized boolean updateSceneDefaultMusic(String musicId,
			String currentStatu) {
		db = databaseHelper.getWritableDatabase();
		ContentValues curValues = new ContentValues();
		curValues.put(SceneStateModel.FIELD_SCENE_DEFAULT_MUSIC_ID, musicId);
		db.update(SCENE_TABLE_NAME, curValues,
				SceneStateModel.FIELD_SCENE_TITLE + " like ?",
				new String[] { String.valueOf(currentStatu) });
		databaseHelper.close();
		return true;
	}

	/**
	 * Clears the current flag on oldScene before setting it on newScene; when both titles are the
	 * same this order leaves that scene at "1", while the reverse order would leave it at "0".
	 * Always returns true.
	 */
	public synchronized boolean updateDefaultScene(String newScene,
			String oldScene) {
		db = databaseHelper.getWritableDatabase();

		ContentValues perValues = new ContentValues();
		perValues.put(SceneStateModel.FIELD_SCENE_CURRENT_SCENE, "0");
		db.update(SCENE_TABLE_NAME, perValues,
				SceneStateModel.FIELD_SCENE_TITLE + " like ?",
				new String[] { String.valueOf(oldScene) });

		ContentValues curValues = new ContentValues();
		curValues.put(SceneStateModel.FIELD_SCENE_CURRENT_SCENE, "1");
		db.update(SCENE_TABLE_NAME, curValues,
				SceneStateModel.FIELD_SCENE_TITLE + " like ?",
				new String[] { String.valueOf(newScene) });

		databaseHelper.close();
		return true;
	}

	/**
	 * Inserts only when no state with the same source id exists; the check closes the helper, so
	 * the database is reopened here.
	 */
	public synchronized void insertLeftState(LeftState state) {

		if (!judgeLeftStateIsIntoDatabase(LEFT_STATE_TABLE_NAME,
				LeftState.FIELD_SOURCE_ID, state.getSourceid())) {
			db = databaseHelper.getWritableDatabase();
			db.insert(LEFT_STATE_TABLE_NAME, null, state.getContentValues());
			databaseHelper.close();

		}

	}

	/**
	 * Duplicates by source id are checked on the open connection inside the transaction, so
	 * repeats within the list are skipped as well as rows already stored.
	 */
	public synchronized void insertBulkLeftState(List<LeftState> leftStateList) {
		db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		for (LeftState leftState : leftStateList) {
			String getStateCountSql = "select * from "
					+ LEFT_STATE_TABLE_NAME + " where "
					+ LeftState.FIELD_SOURCE_ID + " = ?";
			Cursor stateCursor = db
					.rawQuery(getStateCountSql,
							new String[] { String.valueOf(leftState.getSourceid()) });
			int stateCount = stateCursor.getCount();
			stateCursor.close();
			if (stateCount <= 0) {
				db.insert(LEFT_STATE_TABLE_NAME, null,
						leftState.getContentValues());
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		databaseHelper.close();
	}

	/**
	 * Generic existence check used for both states and albums: tableName and field are
	 * concatenated into the SQL and only keyId is bound. Returns true when at least one row
	 * matches exactly.
	 */
	public synchronized boolean judgeLeftStateIsIntoDatabase(String tableName,
			String field, String keyId) {
		db = databaseHelper.getWritableDatabase();
		String getLeftStateCountSql = "select * from " + tableName + " where "
				+ field + " = ?";
		Cursor rowCursor = db.rawQuery(getLeftStateCountSql,
				new String[] { String.valueOf(keyId) });
		int rowCount = rowCursor.getCount();
		rowCursor.close();
		databaseHelper.close();
		if (rowCount > 0) {
			return true;
		}
		return false;
	}

	public synchronized void insertAlbum(Album album) {

		if (!judgeLeftStateIsIntoDatabase(ALBUM_TABLE_NAME,
				Album.FIELD_SOURCE_ID, album.getSourceid())) {
			db = databaseHelper.getWritableDatabase();
			db.insert(ALBUM_TABLE_NAME, null, album.getContentValues());
			databaseHelper.close();
		}
	}

	/**
	 * Appends with no duplicate check; getAdMode returns the last row read, so earlier ad rows
	 * stay in the table until deleteAllState clears it.
	 */
	public synchronized void insertAd(AdMode adMode) {

		db = databaseHelper.getWritableDatabase();
		db.insert(AD_TABLE_NAME, null, adMode.getContentValues());
		databaseHelper.close();

	}

	/**
	 * Returns all states with source id, title, type and hot word; an empty table yields an empty
	 * list.
	 */
	public synchronized List<LeftState> getAllLeftState() {
		db = databaseHelper.getWritableDatabase();
		String getAllLeftStateSql = "select * from " + LEFT_STATE_TABLE_NAME;
		Cursor stateCursor = db.rawQuery(getAllLeftStateSql, null);
		List<LeftState> stateList = new ArrayList<LeftState>();
		stateCursor.moveToFirst();
		while (stateCursor.isAfterLast() == false) {
			LeftState leftState = new LeftState();
			leftState.setSourceid(stateCursor.getString(stateCursor
					.getColumnIndex(LeftState.FIELD_SOURCE_ID)));
			leftState.setStateTitle(stateCursor.getString(stateCursor
					.getColumnIndex(LeftState.FIELD_STATE_TITLE)));
			leftState.setStateType(stateCursor.getString(stateCursor
					.getColumnIndex(LeftState.FIELD_STATE_TYPE)));
			leftState.setHotWord(stateCursor.getString(stateCursor
					.getColumnIndex(LeftState.FIELD_STATE_HOT_WORD)));
			stateList.add(leftState);
			stateCursor.moveToNext();
		}
		stateCursor.close();
		databaseHelper.close();
		return stateList;
	}

	/**
	 * Returns state default musics whose super id LIKE-matches sourceId; the column is INTEGER but
	 * LIKE compares its text form. Unlike getAllBuyMusic, the price column is copied too.
	 */
	public synchronized List<MusicMode> getAllMusicModeBySourceId(
			String sourceId) {
		db = databaseHelper.getWritableDatabase();
		String sql = "select * from "
				+ STATE_DEFAULT_MUSICS_TABLE_NAME
				+ " where " + MusicMode.FIELD_SUPER_ID + " like ?";
		List<MusicMode> musicsList = new ArrayList<MusicMode>();
		Cursor musicCursor = db.rawQuery(sql,
				new String[] { String.valueOf(sourceId) });
		musicCursor.moveToFirst();
		while (musicCursor.isAfterLast() == false) {
			MusicMode musicMode = new MusicMode();
			musicMode.setMusicId(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_ID)));
			musicMode.setMusicTitle(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_TITLE)));
			musicMode.setSinger(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_MUSIC_SINGER)));
			musicMode.setImageUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_IMAGE_URL)));
			musicMode.setStreamUrl(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_STREAM_URL)));
			musicMode.setSceneId(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_SCENE_ID)));
			musicMode.setMusicPrice(musicCursor.getString(musicCursor
					.getColumnIndex(MusicMode.FIELD_PRICE)));
			musicsList.add(musicMode);
			musicCursor.moveToNext();
		}
		musicCursor.close();
		databaseHelper.close();
		return musicsList;
	}

	/**
	 * Returns albums whose super id LIKE-matches sourceId, in the order the cursor yields them.
	 */
	public synchronized List<Album> getAllAlbumBySoruceId(String sourceId) {
		db = databaseHelper.getWritableDatabase();
		String sql = "select * from " + ALBUM_TABLE_NAME + " where "
				+ Album.FIELD_SUPER_ID + " like ?";
		List<Album> albumList = new ArrayList<Album>();
		Cursor albumCursor = db.rawQuery(sql,
				new String[] { String.valueOf(sourceId) });
		albumCursor.moveToFirst();
		while (albumCursor.isAfterLast() == false) {
			Album album = new Album();
			album.setSourceid(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_SOURCE_ID)));
			album.setAlbumTitle(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_TITLE)));
			album.setAlbumSinger(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_SINGER)));
			album.setAlbumImageUrl(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_ALBUM_IMAGE_URL)));
			album.setAlbumType(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_ALBUM_TYPE)));
			albumList.add(album);
			albumCursor.moveToNext();
		}
		albumCursor.close();
		databaseHelper.close();
		return albumList;
	}

	/**
	 * Returns null when the ad table is empty, unlike most readers here that return a fresh
	 * object; with several rows the last one read is returned.
	 */
	public synchronized AdMode getAdMode() {
		db = databaseHelper.getWritableDatabase();
		AdMode adMode = null;
		String sql = "select * from " + AD_TABLE_NAME;
		Cursor adCursor = db.rawQuery(sql, null);
		while (adCursor.moveToNext()) {
			adMode = new AdMode();
			adMode.setAdTitle(adCursor.getString(adCursor
					.getColumnIndex(AdMode.FIELD_AD_TITLE)));
			adMode.setAdImageUrl(adCursor.getString(adCursor
					.getColumnIndex(AdMode.FIELD_AD_IMAGE_URL)));
			adMode.setAdUrl(adCursor.getString(adCursor
					.getColumnIndex(AdMode.FIELD_AD_URL)));
		}
		adCursor.close();
		databaseHelper.close();
		return adMode;
	}

	/**
	 * Returns the last album whose type LIKE-matches typeString, or null when none does.
	 */
	public synchronized Album getAlbum(String typeString) {
		db = databaseHelper.getWritableDatabase();
		Album album = null;
		String sql = "select * from " + ALBUM_TABLE_NAME + " where "
				+ Album.FIELD_ALBUM_TYPE + " like ?";
		Cursor albumCursor = db.rawQuery(sql,
				new String[] { String.valueOf(typeString) });
		while (albumCursor.moveToNext()) {
			album = new Album();
			album.setSourceid(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_SOURCE_ID)));
			album.setAlbumTitle(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_TITLE)));
			album.setAlbumSinger(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_SINGER)));
			album.setAlbumImageUrl(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_ALBUM_IMAGE_URL)));
			album.setAlbumType(albumCursor.getString(albumCursor
					.getColumnIndex(Album.FIELD_ALBUM_TYPE)));
		}
		albumCursor.close();
		databaseHelper.close();
		return album;
	}

	/**
	 * Opens the file at database_path, so the outer constructor must have set that static before
	 * creating this helper.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, database_path, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_SCENE_DEFAULT_MUSIC_CREATE);
			db.execSQL(TABLE_STATE_DEFAULT_MUSIC_CREATE);
			db.execSQL(TABLE_BUY_MUSIC_CREATE);
			db.execSQL(TABLE_SCENE_CREATE);
			db.execSQL(TABLE_ALBUM_CREATE);
			db.execSQL(TABLE_STATE_CREATE);
			db.execSQL(TABLE_AD_CREATE);
			db.execSQL(TABLE_SCENE_SETTING_CREATE);
			db.execSQL(TABLE_SCENE_WIDGET_CREAGE);
			db.execSQL(TABLE_INTI_CREAGE);
			db.execSQL(TABLE_SPIRIT_CREATE);
			db.execSQL(TABLE_SPIRIT_CONTACT_CREATE);
		}

		/**
		 * Because existing tables are skipped, a column added to one of the CREATE strings never
		 * reaches a table already present in the file; only whole new tables appear.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// tables are only created when missing, existing data is kept
			this.onCreate(db);
		}
	}

}
