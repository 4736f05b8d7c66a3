/*
 * Serializable record of scene and state timestamps, their update flags and an identifier stored
 * as misi, all held as strings. getContentValues copies them into a ContentValues row under the
 * FIELD_ column names, leaving FIELD_ID unset. The fields have no defaults, so any field left
 * unset is written as a null value.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

public class InitMode implements Serializable {
	/**
	 * 初始化实体 用来记录 数据的 updatetime 和 使用的Imsi
	 */
	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "id";
	public static String FIELD_SCENE_TIMESTAMP = "scene_tm";
	public static String FIELD_STATE_TIMESTAMP = "state_tm";
	/**
	 * Column name used for the value held in the misi field.
	 */
	public static String FIELD_IMSI = "imsi";
	public static String FIELD_SCENE_UPDATE_FLAG = "scene_update";
	public static String FIELD_STATE_UPDATE_FLAG = "state_update";

	private String sceneTimestamp;
	private String stateTimestamp;
	/**
	 * Exposed through getMisi and setMisi and stored under FIELD_IMSI.
	 */
	private String misi;
	private String sceneUpdateFlag;
	private String stateUpdateFlag;

	/**
	 * Writes five columns in one new ContentValues; the order of the puts has no effect on the
	 * row.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(FIELD_SCENE_TIMESTAMP, this.sceneTimestamp);
		cv.put(FIELD_STATE_TIMESTAMP, this.stateTimestamp);
		cv.put(FIELD_SCENE_UPDATE_FLAG, this.sceneUpdateFlag);
		cv.put(FIELD_STATE_UPDATE_FLAG, this.stateUpdateFlag);
		cv.put(FIELD_IMSI, this.misi);
		return cv;
	}

	public String getSceneTimestamp() {
		return sceneTimestamp;
	}

	public void setSceneTimestamp(String sceneTimestamp) {
		this.sceneTimestamp = sceneTimestamp;
	}

	public String getStateTimestamp() {
		return stateTimestamp;
	}

	public void setStateTimestamp(String stateTimestamp) {
		this.stateTimestamp = stateTimestamp;
	}

	public String getMisi() {
		return misi;
	}

	public void setMisi(String misi) {
		this.misi = misi;
	}

	public String getSceneUpdateFlag() {
		return sceneUpdateFlag;
	}

	public void setSceneUpdateFlag(String sceneUpdateFlag) {
		this.sceneUpdateFlag = sceneUpdateFlag;
	}

	public String getStateUpdateFlag() {
		return stateUpdateFlag;
	}

	public void setStateUpdateFlag(String stateUpdateFlag) {
		this.stateUpdateFlag = stateUpdateFlag;
	}

}
