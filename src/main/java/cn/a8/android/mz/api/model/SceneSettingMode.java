/*
 * Serializable settings record for one scene type: ringtone, vibrate, volume, auto-hangup, light
 * and duration, each an int, plus the scene type string. getContentValues copies all seven values
 * into a ContentValues row under the FIELD_ column names and leaves FIELD_ID unset. The int
 * settings default to 0, and the setters store any int without range checks.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

public class SceneSettingMode implements Serializable {
	/**
	 * 这里是场景模式的相关实体 包括 铃声模式 自动接听 等 每一个场景模式都有自己唯一的一套 sceneSettingObj
	 */
	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "id";
	public static String FIELD_SCENE_TYPE = "scene_type";
	public static String FIELD_RINGTONE = "ringtone";// NOSONAR
	public static String FIELD_VIBRATE = "vibrate";
	public static String FIELD_VOLUME = "volume";
	/**
	 * Column name spelled auto_hungup; stored data is read back under this exact key.
	 */
	public static String FIELD_AUTO_HUNGUP = "auto_hungup";
	public static String FIELD_LIGHT = "light";
	public static String FIELD_DURATION = "duration";

	// 场景状态设置
	private String sceneType;
	/**
	 * Each int setting starts at 0, so a freshly built object writes 0 into every numeric column.
	 */
	private int ringtoneSetting;
	private int vibrateSetting;
	private int autoHungupSetting;
	private int volumeSetting;
	private int lightSetting;
	private int durationSetting;

	/**
	 * Numeric settings are put as Integer values and sceneType as a string, which is null unless
	 * set.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(FIELD_SCENE_TYPE, this.sceneType);
		cv.put(FIELD_RINGTONE, this.ringtoneSetting);
		cv.put(FIELD_VIBRATE, this.vibrateSetting);
		cv.put(FIELD_VOLUME, this.volumeSetting);
		cv.put(FIELD_AUTO_HUNGUP, this.autoHungupSetting);
		cv.put(FIELD_LIGHT, this.lightSetting);
		cv.put(FIELD_DURATION, this.durationSetting);

		return cv;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public int getVolumeSetting() {
		return volumeSetting;
	}

	public void setVolumeSetting(int volumeSetting) {
		this.volumeSetting = volumeSetting;
	}

	public int getLightSetting() {
		return lightSetting;
	}

	public void setLightSetting(int lightSetting) {
		this.lightSetting = lightSetting;
	}

	public int getRingtoneSetting() {
		return ringtoneSetting;
	}

	public void setRingtoneSetting(int ringtoneSetting) {
		this.ringtoneSetting = ringtoneSetting;
	}

	public int getVibrateSetting() {
		return vibrateSetting;
	}

	public void setVibrateSetting(int vibrateSetting) {
		this.vibrateSetting = vibrateSetting;
	}

	public int getAutoHungupSetting() {
		return autoHungupSetting;
	}

	public void setAutoHungupSetting(int autoHungupSetting) {
		this.autoHungupSetting = autoHungupSetting;
	}

	public int getDurationSetting() {
		return durationSetting;
	}

	public void setDurationSetting(int durationSetting) {
		this.durationSetting = durationSetting;
	}
}
