/*
 * Drives the scene page of the main screen through Robolectric: each test opens the main screen
 * with a chosen paid state and tour flag, acts as the user would (opening the wheel, tapping an
 * icon, pressing OK, answering dialogs), then checks the views, the DBAdapter tables, the tones
 * the server recorded, the ringer mode and the posted notification. Wheel taps are aimed by
 * reading the private fields of PathMenuViewTwo through reflection, so each touch lands on a
 * point's stored x and y. The main field is replaced whenever a test relaunches an activity, and
 * the text, view and dialog helpers always read from whatever it holds at call time.
 */
package cn.a8.android.mz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.R;
import xml.ParseXmlData;
import xml.MainHomeSceneHandler;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.api.model.SceneSettingMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.widget.CanNotScrollGallery;
import cn.a8.android.mz.widget.PathMenuViewTwo;
import cn.a8.android.mz.wxapi.WXEntryActivity;

/** The scene page (MainHomeSceneFragment) on the main screen, against the backend stand-in. */
public class ScenePageTest extends PhoneTest {
	/**
	 * The activity under test; open and the relaunching tests replace it, and every id lookup goes
	 * to the activity held at the moment of the call.
	 */
	FragmentActivity main;

	/** The gallery's setSelection as on a phone, not Robolectric's direct listener call. */
	@Before
	public void realGallery() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowGallery() {
		// System properties are JVM-wide, so clearing it after each test keeps the real selection
		// path from carrying into other tests run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The main screen as a later run reaches it, its scenes loaded from the stand-in. */
	private void open(boolean paid, boolean tour) throws Exception {
		// Both settings are made before the launch so the screen starts with them; the unpaid/paid
		// split decides whether a save goes straight through or offers the ring-back service.
		server.setPaid(IMSI, paid);
		// Passing true makes the page start in the step-by-step tour that
		// theTourLocksThePageStepByStepAndEndsOnOk walks through.
		PrefHelper.setNavigation(app, tour);
		main = (FragmentActivity) launchMainScreen();
	}

	private String text(int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// id is not in main's current layout.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	/** Opens the wheel and taps the icon of the title on it. */
	private void pick(String title) throws Exception {
		// A click on linearLayout is what opens the wheel; the assertion fails here, naming the
		// real cause, rather than later when a tap hits a hidden view.
		view(R.id.linearLayout).performClick();
		assertEquals(View.VISIBLE, view(R.id.pathMenu).getVisibility());
		tapWheel(title);
	}

	private void tapWheel(String title) throws Exception {
		PathMenuViewTwo wheel = (PathMenuViewTwo) view(R.id.pathMenu);
		// twleveStatus holds the titles, indexed by each point's flag field.
		String[] titles = (String[]) field(wheel, "twleveStatus");
		// points is kept as a plain Object and walked with java.lang.reflect.Array, so this helper
		// never names the point class's type.
		Object points = field(wheel, "points");
		for (int i = 0; i < Array.getLength(points); i++) {
			Object point = Array.get(points, i);
			// Example: a point whose flag is 2 is tapped when twleveStatus[2] equals the wanted
			// title, e.g. "旅游".
			if (titles[(Integer) field(point, "flag")].equals(title)) {
				tap(wheel, (Float) field(point, "x"), (Float) field(point, "y"));
				// Idling the main looper runs the work the tap posted, such as the wheel closing,
				// before the caller checks any view.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no point's flag maps to the title, so the failure names the missing
		// title.
		fail(title + " is not on the wheel");
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the same point and down time, 50 ms apart, so the view sees a short
		// press without movement; aDragOnTheWheelPicksNothing shows that a release 40 px away is
		// no tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private View dialog(String tag) {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null both when no fragment has the tag and when it exists but is not visible, so
		// a dismissed dialog reads the same as one never shown.
		return dialog == null || !dialog.isVisible() ? null : dialog.getView();
	}

	/** The titles of the scenes that the database marks current. */
	private List<String> current() {
		List<String> titles = new ArrayList<String>();
		// The custom entry is excluded by the query, so the result holds only built-in and added
		// scenes in database order, compared by tests as a string such as "[旅游]".
		for (SceneStateModel scene : new DBAdapter(app).getAllSenceModeWithoutCustom()) {
			if (scene.isCurSceneState()) {
				titles.add(scene.getSceneTitle());
			}
		}
		return titles;
	}

	private String notification() {
		// Reads the ticker text of notification 333, the id every save result is checked under,
		// whether it succeeded or failed.
		return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(333).tickerText
				.toString();
	}

	private int ringerMode() {
		// The live ringer mode, which both a save and a resume change; RINGER_MODE_NORMAL is the
		// starting value asserted before any save.
		return ((AudioManager) app.getSystemService("audio")).getRingerMode();
	}

	@Test
	public void theScenesLoadFromTheStandInAndLaterFromTheDatabase() throws Exception {
		open(false, false);
		assertEquals("标准", text(R.id.sceneStatu));
		assertEquals("晨光序曲", text(R.id.sceneSong));
		DBAdapter db = new DBAdapter(app);
		// The database lists the scene titles as one comma-joined string in display order, with
		// 自定义 last.
		assertEquals("标准,勿扰,旅游,会议,运动,自定义", db.getAllSenceMode());
		assertEquals(10800, db.getSceneSettingModeBySceneType("4").getDurationSetting());
		assertEquals(0, db.getSceneSettingModeBySceneType("5").getAutoHungupSetting());
		// With the server stopped, the relaunch below can only fill the page from what the first
		// launch stored.
		server.stop();
		// A fresh WXEntryActivity replaces main, so the lookups below reach the new activity's
		// views and not the first one's.
		main = (FragmentActivity) launch(new Intent(app, WXEntryActivity.class));
		settle();
		assertEquals("标准", text(R.id.sceneStatu));
		// Four songs in the gallery show that the scene's music list also came back from the
		// database.
		assertEquals(4, ((Gallery) view(R.id.gallery)).getCount());
	}

	@Test
	public void aPickedSceneShowsItsSongsWithCoversAndATapOffTheIconsGoesBack() throws Exception {
		open(false, false);
		pick("旅游");
		settle();
		assertEquals("旅游", text(R.id.sceneStatu));
		assertEquals("远方的路", text(R.id.sceneSong));
		assertEquals(View.GONE, view(R.id.pathMenu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.okButton).getVisibility());
		Gallery gallery = (Gallery) view(R.id.gallery);
		assertEquals(4, gallery.getCount());
		View cell = gallery.getSelectedView();
		assertEquals("远方的路", ((TextView) cell.findViewById(R.id.ring_title)).getText().toString());
		// A BitmapDrawable after settle shows the cover image load has completed for the selected
		// cell.
		assertTrue(((ImageView) cell.findViewById(R.id.item_img)).getDrawable() instanceof BitmapDrawable);
		view(R.id.linearLayout).performClick();
		// For an unpaid user, tapping 自定义 only raises the custom_ort_open toast.
		tapWheel("自定义");
		assertEquals(app.getString(R.string.custom_ort_open), ShadowToast.getTextOfLatestToast());
		// A tap at (1,1), away from every icon, dismisses the wheel and drops the unsaved pick, so
		// the page returns to the saved 标准 scene and its song.
		tap(view(R.id.pathMenu), 1, 1);
		settle();
		assertEquals("标准", text(R.id.sceneStatu));
		assertEquals("晨光序曲", text(R.id.sceneSong));
		assertEquals(View.GONE, view(R.id.okButton).getVisibility());
	}

	@Test
	public void thePlayButtonPlaysTheSongThroughTheStreamingServiceAndFollowsThePlayer() throws Exception {
		open(false, false);
		View cell = ((Gallery) view(R.id.gallery)).getSelectedView();
		ImageView play = (ImageView) cell.findViewById(R.id.playButton);
		play.performClick();
		// Other services may be started before StreamingService, so recorded starts are skipped
		// until its intent; if it never started, getNextStartedService returns null and the loop
		// throws NullPointerException.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(StreamingService.class.getName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		assertEquals(5, intent.getIntExtra("PLAY_MSG", 0));
		MusicMode song = (MusicMode) intent.getSerializableExtra("music_mode");
		assertEquals("101", song.getMusicId());
		// ShadowMediaPlayer needs media info for the URL before preparing: 30000 ms long with a
		// 1000 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getStreamUrl()),
				new ShadowMediaPlayer.MediaInfo(30000, 1000));
		// Robolectric records service starts without running them, so the service is built here
		// with the captured intent and given one start command.
		Robolectric.buildService(StreamingService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Only tasks already due have run, so the 1000 ms preparation is still pending and the
		// cell shows its buffering view.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.sceneMusicBuffing).getVisibility());
		settle();
		assertEquals(View.GONE, cell.findViewById(R.id.sceneMusicBuffing).getVisibility());
		// After settle the preparation has finished: buffering is hidden and the play button shows
		// play_stop, so the page follows the player's state.
		assertEquals(R.drawable.play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPaidUsersSaveMakesThePickedSceneCurrentAndSetsThePhone() throws Exception {
		open(true, false);
		// With WeChat sync on, the save also tries to share, which yields the share_no_wx toast
		// asserted below.
		PrefHelper.setWXSync(app, true);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
		// Picking 会议 and then 旅游 checks that only the last pick is saved.
		pick("会议");
		pick("旅游");
		view(R.id.okButton).performClick();
		settle();
		assertNotNull(dialog("settingDialog"));
		assertEquals("[旅游]", current().toString());
		// The server records 105 as the tone, the song that belongs to 旅游 in ShopDetailTest as
		// well.
		assertEquals("[105]", server.getTones(IMSI).toString());
		// Saving 旅游 switches the phone to silent, the same profile
		// eachSceneGivesThePhoneItsProfile expects for 旅游.
		assertEquals(AudioManager.RINGER_MODE_SILENT, ringerMode());
		assertEquals("旅游" + app.getString(R.string.scene_notifi_success), notification());
		assertEquals(app.getString(R.string.share_no_wx), ShadowToast.getTextOfLatestToast());
		assertEquals("旅游", text(R.id.sceneStatu));
		assertEquals(View.GONE, view(R.id.okButton).getVisibility());
	}

	@Test
	public void anUnpaidUsersSaveOffersTheRingBackServiceWhichOpensOncePaid() throws Exception {
		open(false, false);
		for (String scene : new String[] { "会议", "运动" }) {
			// Only the second round, 运动, makes the SIM paid before the offer is accepted; so the
			// first round shows the failure toast and keeps 标准 current, and the second shows
			// success and makes 运动 current.
			boolean paid = scene.equals("运动");
			pick(scene);
			view(R.id.okButton).performClick();
			settle();
			View offer = dialog("dredgeDialog");
			assertEquals(app.getString(R.string.rbt_open), ((TextView) offer.findViewById(R.id.dialog_message)).getText());
			server.setPaid(IMSI, paid);
			offer.findViewById(R.id.positiveButton).performClick();
			settle();
			assertEquals(paid ? "彩铃业务已开通" : "开通失败：彩铃业务需付费订购", ShadowToast.getTextOfLatestToast());
			assertEquals(paid ? "[运动]" : "[标准]", current().toString());
		}
		// The dredge flag is left set by the successful round.
		assertTrue(PrefHelper.isDredgeRingTone(app));
	}

	@Test
	public void aCustomSceneNamedInChineseIsAddedAndAppearsOnTheWheel() throws Exception {
		open(true, false);
		pick("自定义");
		View dialog = dialog("exitDialog");
		// The name field is the second child of the dialog's content view, so index 1 depends on
		// that dialog's layout.
		EditText name = (EditText) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(1);
		// Each pair is an input and the string resource name of the toast it must raise: an empty
		// name, "ab", "读书时光" and the existing 会议 are all refused before "读书" is accepted.
		String[][] checks = { { "", "keyword_cannot_null" }, { "ab", "invalid_add_scene_prompt" },
				{ "读书时光", "more_add_scene_prompt" }, { "会议", "same_add_scene_prompt" } };
		for (String[] check : checks) {
			name.setText(check[0]);
			dialog.findViewById(R.id.positiveButton).performClick();
			// getIdentifier turns the resource name into its id at run time; a misspelt name gives
			// 0 and getString then throws Resources.NotFoundException.
			assertEquals(app.getString(app.getResources().getIdentifier(check[1], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		name.setText("读书");
		dialog.findViewById(R.id.positiveButton).performClick();
		settle();
		assertEquals("情景「读书」已添加", ShadowToast.getTextOfLatestToast());
		assertEquals("读书", text(R.id.sceneStatu));
		// The new scene is stored before 自定义, which is why the wheel lists it and pick can find
		// it.
		assertEquals("标准,勿扰,旅游,会议,运动,读书,自定义", new DBAdapter(app).getAllSenceMode());
		pick("读书");
		assertEquals("读书", text(R.id.sceneStatu));
		// it has no song yet: its save sends nothing and goes back to the saved scene
		view(R.id.okButton).performClick();
		settle();
		assertEquals("标准", text(R.id.sceneStatu));
		// The failed save is reported through notification 333 with scene_notifi_fail.
		assertEquals(app.getString(R.string.scene_notifi_fail), notification());
	}

	@Test
	public void theTourLocksThePageStepByStepAndEndsOnOk() throws Exception {
		open(false, true);
		ImageView tour = (ImageView) view(R.id.help_navigation);
		CanNotScrollGallery gallery = (CanNotScrollGallery) view(R.id.gallery);
		assertEquals(View.VISIBLE, tour.getVisibility());
		// Step 1: leftBtn is disabled and the gallery cannot scroll while the tour runs.
		assertEquals(R.drawable.navigation_step1_bg, shadowOf(tour.getDrawable()).getCreatedFromResId());
		assertFalse(view(R.id.leftBtn).isEnabled());
		assertFalse(gallery.isCanScroll);
		pick("会议");
		// A pick moves the tour straight to step 3 and makes the wheel opener unclickable.
		assertEquals(R.drawable.navigation_step3_bg, shadowOf(tour.getDrawable()).getCreatedFromResId());
		assertFalse(view(R.id.linearLayout).isClickable());
		// setSelection takes the real selection path enabled in realGallery, and that is what
		// advances the tour to step 4.
		gallery.setSelection(1);
		settle();
		assertEquals(R.drawable.navigation_step4_bg, shadowOf(tour.getDrawable()).getCreatedFromResId());
		assertFalse(gallery.isCanScroll);
		assertTrue(view(R.id.okButton).isClickable());
		// OK ends the tour: the hint hides, leftBtn and scrolling come back, and the navigation
		// preference is cleared.
		view(R.id.okButton).performClick();
		assertEquals(View.GONE, tour.getVisibility());
		assertTrue(view(R.id.leftBtn).isEnabled());
		assertTrue(gallery.isCanScroll);
		assertFalse(PrefHelper.isNavigation(app));
	}

	/** Each built-in scene's first settings, applied when the page resumes on it. */
	@Test
	public void eachSceneGivesThePhoneItsProfile() throws Exception {
		open(false, false);
		// A second activity under a controller lets the test pause and resume it; each resume
		// shows and applies the current scene.
		ActivityController<WXEntryActivity> page = Robolectric.buildActivity(WXEntryActivity.class).setup();
		AudioManager audio = (AudioManager) app.getSystemService("audio");
		DBAdapter db = new DBAdapter(app);
		String[] scenes = { "会议", "运动", "旅游", "勿扰", "标准" };
		// Row i holds the ringer mode and ring-stream volume expected for scenes[i]; e.g. 会议 gives
		// vibrate at volume 4 and 标准 normal at volume 4.
		int[][] profiles = { { AudioManager.RINGER_MODE_VIBRATE, 4 }, { AudioManager.RINGER_MODE_NORMAL, 7 },
				{ AudioManager.RINGER_MODE_SILENT, 7 }, { AudioManager.RINGER_MODE_SILENT, 7 },
				{ AudioManager.RINGER_MODE_NORMAL, 4 } };
		for (int i = 0; i < scenes.length; i++) {
			// Makes scenes[i] current in place of the title that is current now, so each round
			// starts from the previous round's scene.
			db.updateDefaultScene(scenes[i], db.getCurrentSceneTitle());
			page.pause().resume();
			assertEquals(scenes[i], ((TextView) page.get().findViewById(R.id.sceneStatu)).getText().toString());
			assertEquals(profiles[i][0], audio.getRingerMode());
			assertEquals(profiles[i][1], audio.getStreamVolume(AudioManager.STREAM_RING));
		}
		// Brightness mode 0 is manual, and the window brightness must equal the system value
		// scaled from 0–255 to 0–1; e.g. a system value of 102 gives 0.4.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f,
				page.get().getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** Another carrier's SIM is reminded; a save the server never answers goes back to the saved scene. */
	@Test
	public void aSaveThatDoesNotGoThroughLeavesTheSavedScene() throws Exception {
		open(true, false);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		// A subscriber id other than IMSI makes the save stop at the noMobileRemind dialog.
		shadowOf(phone).setSubscriberId("460011234567890");
		pick("会议");
		view(R.id.okButton).performClick();
		// Only the main looper is idled, which is enough for the dialog to be shown.
		shadowOf(Looper.getMainLooper()).idle();
		View remind = dialog("noMobileRemind");
		// The message is the no_mobile_remind format with app_name filled in.
		assertEquals(String.format(app.getString(R.string.no_mobile_remind), app.getString(R.string.app_name)),
				((TextView) remind.findViewById(R.id.dialog_message)).getText().toString());
		// IMSI is restored so the next save passes the SIM check, and the server is stopped so
		// that save gets no answer.
		shadowOf(phone).setSubscriberId(IMSI);
		server.stop();
		pick("运动");
		view(R.id.okButton).performClick();
		settle();
		// The unanswered save reports scene_notifi_fail and leaves the saved scene, its song, the
		// database and the ringer mode unchanged.
		assertEquals(app.getString(R.string.scene_notifi_fail), notification());
		assertEquals("标准", text(R.id.sceneStatu));
		assertEquals("晨光序曲", text(R.id.sceneSong));
		assertEquals("[标准]", current().toString());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, ringerMode());
	}

	/** A new scene's id may start with 0: it is kept without it, its settings under the same id. */
	@Test
	public void aCustomSceneWhoseIdStartsWithZeroKeepsItsSettings() throws Exception {
		open(true, false);
		MainHomeSceneFragment page = (MainHomeSceneFragment) main.getSupportFragmentManager()
				.findFragmentByTag("main_home_scene_view");
		Field id = MainHomeSceneFragment.class.getDeclaredField("addSceneId");
		Field title = MainHomeSceneFragment.class.getDeclaredField("addSceneTitle");
		id.setAccessible(true);
		title.setAccessible(true);
		// The private fields are set as if the add request had returned id 0731 and title 读书, then
		// setAddSceneInfo handles the answer.
		id.set(page, "0731");
		title.set(page, "读书");
		page.setAddSceneInfo("1", "ok", "101");
		DBAdapter db = new DBAdapter(app);
		// The stored id is 731 with the leading zero dropped, and the settings below are found
		// under the same 731: ringtone setting 1, volume 4.
		assertEquals("731", db.getCurrentSceneByActive("读书", 1).getSceneId());
		SceneSettingMode setting = db.getSceneSettingModeBySceneType("731");
		assertEquals(1, setting.getRingtoneSetting());
		assertEquals(4, setting.getVolumeSetting());
	}

	@Test
	public void anIndentedSceneAnswerInPiecesLoadsWhole() throws Exception {
		open(false, false);
		MainHomeSceneFragment page = (MainHomeSceneFragment) main.getSupportFragmentManager()
				.findFragmentByTag("main_home_scene_view");
		DBAdapter db = new DBAdapter(app);
		// Clearing the scenes first means the checks below pass only if this parse stores them
		// again.
		db.deleteAllScene();
		// The server's real scene answer is fetched, then passed through indented before
		// MainHomeSceneHandler, bound to the live page, parses it.
		String answer = post(RingtoneApi.getClient(app).getSceneStateInfo());
		ParseXmlData.parseXml(new MainHomeSceneHandler(page), indented(answer));
		assertEquals("标准,勿扰,旅游,会议,运动,自定义", db.getAllSenceMode());
		MusicMode song = db.setAllMusicBySceneId(db.getCurrentSceneByActive("标准", 1)).getDefaultMusicMode();
		// Stream URLs are built as the server url plus /stream/, the music id and .wav; e.g. id
		// 101 gives <url>/stream/101.wav.
		assertEquals(server.url() + "/stream/" + song.getMusicId() + ".wav", song.getStreamUrl());
	}

	/** A first run whose scene answer names no scene, or does not parse, shows the no-data view. */
	@Test
	public void aSceneAnswerWithoutScenesShowsNoData() throws Exception {
		// Two bodies: a root that names no scene, and an unclosed root that cannot parse.
		for (final String answer : new String[] { "<root></root>", "<root>" }) {
			// Port 0 lets the system pick a free port on loopback.
			HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			other.createContext("/", exchange -> {
				byte[] body = ("\0" + answer).getBytes("UTF-8");
				// The declared length is the UTF-8 byte count of the body, NUL character included.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			other.start();
			// Scene-first is set and welcome cleared so this launch runs as a first run past the
			// welcome page.
			PrefHelper.setSceneFirst(app, true);
			PrefHelper.setWelcome(app, false);
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			settle();
			// The address is switched only after the launcher settles and before the next screen
			// opens, so the main screen's scene request goes to this server.
			RingtoneApi.ht = "http://127.0.0.1:" + other.getAddress().getPort() + "/mz";
			main = (FragmentActivity) launchNext();
			settle();
			// stop(0) returns at once without waiting for open exchanges.
			other.stop(0);
			View page = main.getSupportFragmentManager().findFragmentByTag("main_home_scene_view").getView();
			// The body is the assertion message, so a failure names the answer that did not show
			// noDataLayout.
			assertEquals(answer, View.VISIBLE, page.findViewById(R.id.noDataLayout).getVisibility());
		}
	}

	/** A drag on the wheel that ends right of and below its press is no tap. */
	@Test
	public void aDragOnTheWheelPicksNothing() throws Exception {
		open(false, false);
		view(R.id.linearLayout).performClick();
		View wheel = view(R.id.pathMenu);
		long t = SystemClock.uptimeMillis();
		// DOWN at (100,100), MOVE to (120,120), UP at (140,140): the release is 40 px right and
		// below the press, so the wheel must stay open.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 120, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 140, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, wheel.getVisibility());
	}

	/** On a 1080 wide screen a tap on the wheel picks its scene. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aWideScreensWheelPicksTheTappedScene() throws Exception {
		// w360dp at xxhdpi, three pixels per dp, gives a 1080 px wide screen for the wheel's
		// points.
		open(false, false);
		pick("旅游");
		assertEquals("旅游", text(R.id.sceneStatu));
	}
}
