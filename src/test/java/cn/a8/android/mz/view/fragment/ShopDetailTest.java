/*
 * Checks the shop's song detail page: buying and setting a song as the standard scene's tone for
 * paid and unpaid users, presenting, sharing, and streaming an audition. Each test reaches the
 * page through ShopPhone's openShop and tap, acts with click and clickDialog, which both settle
 * afterwards, then checks toasts, dialog messages, the DBAdapter's bought list, the server's
 * recorded tones and Player.mediaPlayer. Every play tap must be followed by runStreaming, since
 * the service start is only recorded until ShopPhone hands it to StreamingService.
 */
package cn.a8.android.mz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.view.PresentActivity;
import cn.a8.android.mz.view.RingtoneContactActivity;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import com.github.droidfu.widgets.WebImageView;

import player.Player;

public class ShopDetailTest extends ShopPhone {

	private void openSong(String title) throws Exception {
		openShop();
		tap(title);
	}

	/**
	 * A linear scan of every bought song; true only when one has exactly this id.
	 */
	private boolean bought(String id) {
		for (MusicMode song : new DBAdapter(app).getAllBuyMusic()) {
			if (song.getMusicId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private String message(String tag) {
		return ((TextView) dialog(tag).findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void theDetailShowsTheSongItsPriceAndItsCover() throws Exception {
		openSong("春日来信");
		assertTrue(shows("春日来信") && shows("何夕") && shows("价格：3元"));
		assertTrue(((WebImageView) main.findViewById(R.id.shop_song_detail_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aPaidOrderIsStoredAndAnUnpaidOneIsOfferedTheService() throws Exception {
		openSong("奔跑吧");
		// An unpaid user gets two dialogs in turn under the same offerdialog tag: the price
		// confirmation, then the offer to open the service.
		click(R.id.shop_song_detail_add_song);
		assertEquals("订购该彩铃需2元，确定吗？", message("offerdialog"));
		clickDialog("offerdialog", R.id.positiveButton);
		assertEquals("您还没有开通彩铃业务，是否现在开通？", message("offerdialog"));
		clickDialog("offerdialog", R.id.positiveButton);
		assertEquals("开通失败：彩铃业务需付费订购", ShadowToast.getTextOfLatestToast());
		// The failed open leaves song 109 unbought.
		assertFalse(bought("109"));

		// Once the SIM is paid, one confirmation is enough and the order is stored both locally
		// and on the server.
		server.setPaid(IMSI, true);
		click(R.id.shop_song_detail_add_song);
		clickDialog("offerdialog", R.id.positiveButton);
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bought("109"));
		assertEquals(Arrays.asList("109"), server.getTones(IMSI));
	}

	@Test
	public void aPaidSetMakesTheSongTheCurrentScenesTone() throws Exception {
		server.setPaid(IMSI, true);
		openSong("夜色温柔");
		// 夜色温柔 cannot go into 标准, so only this toast appears and no dialog opens.
		click(R.id.shop_song_detail_default_song);
		assertEquals("不能添加到「标准」情景", ShadowToast.getTextOfLatestToast());
		// Back returns to the list so the next song can be tapped.
		main.onBackPressed();
		settle();

		tap("春日来信");
		click(R.id.shop_song_detail_default_song);
		assertEquals("设置该彩铃需3元，确定吗？", message("offerdialog"));
		clickDialog("offerdialog", R.id.positiveButton);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bought("111"));
		assertEquals("111", new DBAdapter(app).getCurrentSceneByActive("标准", 1).getDefaultMusicModeId());
	}

	/** A standard song set while the home page shows another scene is the standard scene's tone. */
	@Test
	public void aSetStandardSongIsTheStandardScenesToneWhicheverSceneTheHomeShows() throws Exception {
		server.setPaid(IMSI, true);
		openMain();
		((MainHomeSceneFragment) main.getSupportFragmentManager().findFragmentByTag("main_home_scene_view"))
				.onStatuTouch("旅游");
		// onStatuTouch above moved the home page to 旅游 without saving; the set below must still go
		// to 标准 and leave 旅游's tone at 105.
		click(R.id.nav_right_btn);
		tap("春日来信");
		click(R.id.shop_song_detail_default_song);
		clickDialog("offerdialog", R.id.positiveButton);
		assertEquals("111", new DBAdapter(app).getCurrentSceneByActive("标准", 1).getDefaultMusicModeId());
		assertEquals("105", new DBAdapter(app).getCurrentSceneByActive("旅游", 1).getDefaultMusicModeId());
	}

	/** A request answered after the user left the screen is no crash. */
	@Test
	public void aRequestAnsweredAfterTheScreenIsLeftIsNoCrash() throws Exception {
		openMain();
		// A second screen under a controller lets the test destroy it while the order request is
		// still out.
		ActivityController<WXEntryActivity> screen = Robolectric.buildActivity(WXEntryActivity.class).setup();
		main = screen.get();
		settle();
		click(R.id.nav_right_btn);
		tap("奔跑吧");
		click(R.id.shop_song_detail_add_song);
		// With the server stopped, the order request can only fail.
		server.stop();
		dialog("offerdialog").findViewById(R.id.positiveButton).performClick();
		Thread.sleep(1000);
		// The screen is destroyed before settle delivers the failed answer, which must then
		// neither crash nor raise present_fail.
		screen.pause().stop().destroy();
		settle();
		assertFalse(app.getString(R.string.present_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void presentOffersANumberOrAContact() throws Exception {
		openSong("春日来信");
		click(R.id.shop_song_detail_presen_song);
		clickDialog("offerdialog", R.id.positiveButton);
		// The positive button opens PresentActivity for a number and the neutral one
		// RingtoneContactActivity; both carry song 111 as presentMusic.
		Intent number = shadowOf(app).getNextStartedActivity();
		assertEquals(PresentActivity.class.getName(), number.getComponent().getClassName());
		assertEquals("111", ((MusicMode) number.getSerializableExtra("presentMusic")).getMusicId());
		click(R.id.shop_song_detail_presen_song);
		clickDialog("offerdialog", R.id.neutralButton);
		Intent contact = shadowOf(app).getNextStartedActivity();
		assertEquals(RingtoneContactActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("111", ((MusicMode) contact.getSerializableExtra("presentMusic")).getMusicId());
	}

	private void share(int row) throws InterruptedException {
		click(R.id.shop_song_share_img);
		ViewGroup content = (ViewGroup) dialog("shareDialog").findViewById(R.id.dialog_content);
		// The list of share targets is the last child of the dialog's content, and the row index
		// is passed as both position and id.
		ListView rows = (ListView) content.getChildAt(content.getChildCount() - 1);
		rows.performItemClick(rows.getChildAt(row), row, row);
		settle();
	}

	@Test
	public void eachShareRowCallsItsShare() throws Exception {
		openSong("春日来信");
		share(0);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("我在情景彩铃听到何夕的《春日来信》，推荐给你！", sms.getStringExtra("sms_body"));
		// Rows 1 and 2 both only toast that WeChat is missing; resetting the toasts first makes
		// each check see its own toast.
		for (int row = 1; row <= 2; row++) {
			ShadowToast.reset();
			share(row);
			assertEquals("您还没有安装微信或版本太低", ShadowToast.getTextOfLatestToast());
		}
		// Only the SMS row started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void auditionPlaysTheStreamAndASecondTapStopsIt() throws Exception {
		// Media info is registered before the first play: 60000 ms long and 300 ms to prepare, so
		// buffering is still shown after runStreaming's 100 ms and gone after settle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/stream/111.wav"),
				new ShadowMediaPlayer.MediaInfo(60000, 300));
		openSong("春日来信");
		View play = main.findViewById(R.id.shop_song_detail_audition_button);
		play.performClick();
		runStreaming();
		assertTrue(main.findViewById(R.id.musicBuffing).isShown());
		settle();
		assertTrue(Player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.shop_song_audition_button_stop, shadowOf(play.getBackground()).getCreatedFromResId());
		assertFalse(main.findViewById(R.id.musicBuffing).isShown());
		play.performClick();
		runStreaming();
		assertFalse(Player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.shop_song_audition_button, shadowOf(play.getBackground()).getCreatedFromResId());

		// leaving the shop stops its preview
		play.performClick();
		runStreaming();
		// Leaving through nav_left_btn must stop the playing preview.
		click(R.id.nav_left_btn);
		runStreaming();
		assertFalse(Player.mediaPlayer.isPlaying());
	}

	@Test
	public void aStreamThePlayerCannotPlayShowsTheError() throws Exception {
		openSong("奔跑吧");
		View play = main.findViewById(R.id.shop_song_detail_audition_button);
		// No media info is registered for this stream, unlike the audition test, and the page must
		// turn the failure into 播放失败 and reset the button.
		play.performClick();
		runStreaming();
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
		assertFalse(Player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.shop_song_audition_button, shadowOf(play.getBackground()).getCreatedFromResId());
	}
}
