/*
 * Serializable model of one music scene: server id, title, type, default track, current-scene
 * marker, remind flag and a track list. getContentValues writes six columns and leaves out
 * FIELD_ID, the default MusicMode object and the list. isCurSceneState turns the stored string
 * into a boolean by comparing it with "1".
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景实体
 * 
 */
public class SceneStateModel implements Serializable {
	/**
	 * 音乐场景
	 */
	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "id";
	public static String FIELD_SCENE_ID = "scene_id";
	public static String FIELD_SCENE_TITLE = "scene_title";
	public static String FIELD_SCENE_TYPE = "scene_type";
	public static String FIELD_SCENE_DEFAULT_MUSIC_ID = "default_music";
	public static String FIELD_SCENE_CURRENT_SCENE = "current_scene";
	public static String FIELD_SCENE_IS_REMIND = "scene_remind";

	// 记录场景的ID (服务器上ID)
	private String sceneId = "1";
	private String sceneTitle = "";
	private String sceneType = "";
	private String defaultMusicModeId = "";
	/**
	 * Set independently of defaultMusicModeId and not written to ContentValues, so the object and
	 * the id can disagree.
	 */
	private MusicMode defaultMusicMode;
	// 标识当前音乐场景，"1" 表示是当前场景
	private String isCurSceneState = "";
	/**
	 * Int flag written as is to scene_remind; it starts at 0.
	 */
	private int isRemind = 0;

	// 用于记录正常场景的列表
	private ArrayList<MusicMode> musicList = new ArrayList<MusicMode>();

	/**
	 * Writes the current-scene marker as the raw string, not the boolean from isCurSceneState.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SCENE_ID, this.sceneId);
		cv.put(FIELD_SCENE_TITLE, this.sceneTitle);
		cv.put(FIELD_SCENE_TYPE, this.sceneType);
		cv.put(FIELD_SCENE_DEFAULT_MUSIC_ID, this.defaultMusicModeId);
		cv.put(FIELD_SCENE_CURRENT_SCENE, this.isCurSceneState);
		cv.put(FIELD_SCENE_IS_REMIND, this.isRemind);
		return cv;
	}

	public ArrayList<MusicMode> getMusicList() {
		return musicList;
	}

	/**
	 * Appends to the current list rather than replacing it, so calling it twice with the same list
	 * duplicates every entry; a null argument throws NullPointerException from addAll.
	 */
	public void setAllNormMusicToMusicList(ArrayList<MusicMode> normMusic) {
		musicList.addAll(normMusic);
	}

	/**
	 * Replaces the list reference, so later appends go into the caller's list.
	 */
	public void setMusicList(ArrayList<MusicMode> musicList) {
		this.musicList = musicList;
	}

	/**
	 * True only for exactly "1"; "" or "0" give false, and a null set through setCurSceneState
	 * throws NullPointerException here.
	 */
	public boolean isCurSceneState() {
		return isCurSceneState.equals("1");
	}

	public void setCurSceneState(String isCurSceneState) {
		this.isCurSceneState = isCurSceneState;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getSceneTitle() {
		return sceneTitle;
	}

	public void setSceneTitle(String sceneTitle) {
		this.sceneTitle = sceneTitle;
	}

	public MusicMode getDefaultMusicMode() {
		return defaultMusicMode;
	}

	public void setDefaultMusicMode(MusicMode defaultMusicMode) {
		this.defaultMusicMode = defaultMusicMode;
	}

	public void setDefaultMusicModeId(String id) {
		this.defaultMusicModeId = id;
	}

	public String getDefaultMusicModeId() {
		return defaultMusicModeId;
	}

	public int getIsRemind() {
		return isRemind;
	}

	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}
}
