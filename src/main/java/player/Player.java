/*
 * Drives one shared static MediaPlayer for streamed tracks and mirrors its lifecycle in the status
 * field using PlayerStatus codes. play and stop move the player between states, and the
 * MediaPlayer callbacks registered in initMediaPlayer advance status asynchronously. Every
 * transition is reported as a broadcast Intent through context, which must be a StreamingService
 * because onCompletion casts it. Callers set curMusicId and lastMusicId beforehand; when the two
 * match, play resumes the loaded track instead of loading path.
 */
package player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.Constants.PlayerStatus;

import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener{
	public static MediaPlayer mediaPlayer;
	TimerTask mTimerTask;
	private Context context = null;
	private String curMusicId = "";
	private String lastMusicId = "";
	private int status = PlayerStatus.PLAYER_STATUS_NONE;

	public Player(Context context) {
		this.context = context;
		initMediaPlayer();
	}

	public  void play(String path) {
		try {
			// With the same non-empty id as the loaded track, a paused track restarts from
			// position 0, a stopped one must be prepared again before it can start, and a
			// completed one starts over directly. In any other status nothing changes, and the
			// play action is still broadcast.
			if(!curMusicId.equals("")&&curMusicId.equals(lastMusicId)){
				if(status==PlayerStatus.PLAYER_STATUS_PAUSED){
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
					status=PlayerStatus.PLAYER_STATUS_STARTED;
				}else if(status==PlayerStatus.PLAYER_STATUS_STOPED){
					status=PlayerStatus.PLAYER_STATUS_INITIALIZED;
					mediaPlayer.prepareAsync();
					status=PlayerStatus.PLAYER_STATUS_PREPARING;	
				}else if(status == PlayerStatus.PLAYER_STATUS_PLAYBACKCOMPLETED){
					mediaPlayer.start();
					status=PlayerStatus.PLAYER_STATUS_STARTED;
				}
			}else{
				// For a new track, reset returns the player to idle so setDataSource is accepted.
				// Any failure here resets again, broadcasts the error action and skips the play
				// broadcasts.
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					status=PlayerStatus.PLAYER_STATUS_INITIALIZED;
					mediaPlayer.prepareAsync();
					status=PlayerStatus.PLAYER_STATUS_PREPARING;	
				}catch(Exception e){
					reset();
					sendMessageToFragment(-1, -1, -1,
							"mp3player.streaming.error.action");
					return;
				}
			}
			if(status==PlayerStatus.PLAYER_STATUS_PREPARING){
				sendMessageToFragment(-1, -1, -1,
						"mp3player.streaming.start.play.action");
			}else{
				sendMessageToFragment(-1, -1, -1,
						"mp3player.streaming.play.action");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only while status lies between INITIALIZED and PAUSED, treating the status codes as
	 * ordered numbers. With isPause, a started track pauses and a prepared one is stopped.
	 * Otherwise, a pending async prepare is handled by releasing the player and building a new
	 * one, and any other state is reset to idle.
	 */
	public  void stop(boolean isPause) {
		try {
			if(mediaPlayer!=null&&status>=PlayerStatus.PLAYER_STATUS_INITIALIZED&&status<=PlayerStatus.PLAYER_STATUS_PAUSED){
			if(isPause){
				if(status==PlayerStatus.PLAYER_STATUS_STARTED){
				mediaPlayer.pause();
				status=PlayerStatus.PLAYER_STATUS_PAUSED;
				sendMessageToFragment(-1, -1, -1,
						"mp3player.playermusic_pause.action");
				}else if(status==PlayerStatus.PLAYER_STATUS_PREPARED){
					mediaPlayer.stop();
					status = PlayerStatus.PLAYER_STATUS_STOPED;
					sendMessageToFragment(-1, -1, -1,
							"mp3player.playermusic_stop.action");
				}
			}else{
				if(status==PlayerStatus.PLAYER_STATUS_PREPARING){
					mediaPlayer.release();
					initMediaPlayer();
					sendMessageToFragment(-1, -1, -1,
							"mp3player.playermusic_stop.action");
				}else{
					reset();	
					sendMessageToFragment(-1, -1, -1,
							"mp3player.playermusic_stop.action");
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clearing lastMusicId makes the next play take the reload branch, even for the same id.
	 */
	private  void reset() {
		mediaPlayer.reset();
		status=PlayerStatus.PLAYER_STATUS_IDLE;
		lastMusicId="";
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		status=PlayerStatus.PLAYER_STATUS_PREPARED;
		mp.start();
		status=PlayerStatus.PLAYER_STATUS_STARTED;
		Log.e("mediaPlayer1", "onPrepared");
		sendMessageToFragment(-1, -1, -1,
				"mp3player.streaming.play.action");	
	}


	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion="+status);
		status = PlayerStatus.PLAYER_STATUS_PLAYBACKCOMPLETED ;
		sendMessageToFragment(-1, -1, -1,
				"mp3player.streaming.completion.action");
		Log.e("mediaPlayer", "onCompletion");
		((StreamingService) context).onPlayComp();
	}

	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		reset();
		sendMessageToFragment(-1, -1, -1,
				"mp3player.streaming.error.action");
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		// Any info code other than buffering start is broadcast as the buffering-end action, not
		// only buffering end.
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
			
			sendMessageToFragment(-1, -1, -1,
					"mp3player.buffing.start.action");
		}else{
			sendMessageToFragment(-1, -1, -1,
					"mp3player.buffing.end.action");
		}
		return false;
	}
	



	public boolean isStartPlaying() {
		
		if(mediaPlayer==null)
			return false;
		
		// A pending prepare counts as playing, so this reports true before sound starts; outside
		// that range it asks MediaPlayer.
		if(status>=PlayerStatus.PLAYER_STATUS_PREPARING&&status<=PlayerStatus.PLAYER_STATUS_STARTED){
			return true;
		}else {
			return mediaPlayer.isPlaying();
		}
	}


	public int getPlayerStatus() {
		return status;
	}
    
    /**
     * Replaces the static instance shared by every Player, resets status to IDLE and clears
     * lastMusicId, then routes all five callbacks to this object.
     */
    public void initMediaPlayer(){
    	try {
    		   mediaPlayer = new MediaPlayer();
    		   reset();
		       mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		       mediaPlayer.setOnBufferingUpdateListener(this);
		       mediaPlayer.setOnPreparedListener(this);
		       mediaPlayer.setOnCompletionListener(this);
		       mediaPlayer.setOnErrorListener(this);
		       mediaPlayer.setOnInfoListener(this);
		      } catch (Exception e) {
		    	  Log.e("mediaPlayer1", "error", e);
		      }
    }
	
    public void setCurMusicId(String id){
    	this.curMusicId = id;
    }
    public void setLastMusicId(String id){
    	this.lastMusicId = id;
    }
    public String getLastMusicId(){
    	return this.lastMusicId;
    }
	private void sendMessageToFragment(int duration, int currentTime,
			int mainCurrentTime, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
}
