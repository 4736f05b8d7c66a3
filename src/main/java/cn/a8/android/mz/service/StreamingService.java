/*
 * Service that keeps one Player for its lifetime, toggling a stream on each play command and
 * stopping on a stop command; it is only started, never bound.
 */
package cn.a8.android.mz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.utils.Constants;

import player.Player;

/**
 * 试听: plays a song's stream through Player. PLAY_MSG 5 plays music_mode, or stops it when it is
 * the song that is playing; 3 stops. Player's broadcasts tell the screens what happens.
 */
public class StreamingService extends Service {
	private Player player;

	@Override
	public void onCreate() {
		super.onCreate();
		player = new Player(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command, so nothing is played.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		int msg = intent.getIntExtra("PLAY_MSG", -1);
		MusicMode music = (MusicMode) intent.getSerializableExtra(Constants.INTENT_MUSICMODE_KEY);
		if (msg == Constants.PlayerMsg.PLAY_MUSIC_MSG && music != null) {
			// A second play of the song that is still playing acts as a stop, so one button can
			// both start and stop a preview.
			if (music.getMusicId().equals(player.getLastMusicId()) && player.isStartPlaying()) {
				player.stop(false);
			} else {
				// The current id is set before play and the last id after it, so the toggle check
				// above compares against the song last started.
				player.setCurMusicId(music.getMusicId());
				player.play(music.getStreamUrl());
				player.setLastMusicId(music.getMusicId());
			}
		} else if (msg == Constants.PlayerMsg.STOP_MSG) {
			player.stop(false);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Player's completion: nothing is left to play, so the service ends.
	 */
	public void onPlayComp() {
		stopSelf();
	}

	@Override
	public void onDestroy() {
		player.stop(false);
		// mediaPlayer is a static field of Player, so this release ends the player shared by every
		// Player object.
		Player.mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
