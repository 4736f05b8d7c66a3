/*
 * Serializable record of one track: its ids, title, singer, URLs, file type and size, price and a
 * local flag. getContentValues copies these into fourteen columns named by the FIELD_ constants.
 * FIELD_ID and validData are left out of that row. Every string field starts as "" and isLocation
 * starts false, so an unfilled track produces a row of empty strings rather than nulls. The two
 * setLocation overloads let the local flag be set alone or together with the local path.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 音乐实体 Music Model
 * 
 */
public class MusicMode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared for the primary-key column, but getContentValues leaves it unset.
	 */
	public static String FIELD_ID = "id";
	public static String FIELD_SCENE_ID = "scene_id";
	public static String FIELD_MUSIC_STATUS = "music_status";
	public static String FIELD_MUSIC_ID = "music_id";
	public static String FIELD_MUSIC_TITLE = "music_title";
	public static String FIELD_MUSIC_SINGER = "music_singer";
	public static String FIELD_STREAM_URL = "stream_url";
	public static String FIELD_IMAGE_URL = "image_url";
	public static String FIELD_FILE_TYPE = "file_type";
	public static String FIELD_FILE_SIZE = "file_size";
	public static String FIELD_IS_LOCATION = "is_location";// 是否是本地音乐，是为true,否为false
	public static String FIELD_LOCAL_URL = "local_url";
	public static String FIELD_DOWNLOAD_URL = "download_url";
	public static String FIELD_SUPER_ID = "super_id";
	public static String FIELD_PRICE = "price";

	/**
	 * Empty-string defaults keep the getters from returning null until a setter is given null.
	 */
	private String sceneId = "";

	private String musicStatus = "";
	private String musicId = "";
	private String musicTitle = "";
	private String singer = "";
	private String streamUrl = "";
	private String imageUrl = "";
	private String fileType = "";
	private String fileSize = "";
	private boolean isLocation = false;
	private String localUrl = "";
	private String downloadUrl = "";
	private String superId = "";
	/**
	 * Has a getter and setter but is never written by getContentValues.
	 */
	private String validData = "有效期到2013.12.30";
	private String musicPrice = "";

	/**
	 * Explicit no-argument constructor; the field initializers above supply all defaults.
	 */
	public MusicMode() {
	}

	/**
	 * Each call builds a new ContentValues holding the current values of the fourteen mapped
	 * fields.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SCENE_ID, this.sceneId);
		cv.put(FIELD_MUSIC_STATUS, this.musicStatus);
		cv.put(FIELD_MUSIC_ID, this.musicId);
		cv.put(FIELD_MUSIC_TITLE, this.musicTitle);
		cv.put(FIELD_MUSIC_SINGER, this.singer);
		cv.put(FIELD_STREAM_URL, this.streamUrl);
		cv.put(FIELD_IMAGE_URL, this.imageUrl);
		cv.put(FIELD_FILE_TYPE, this.fileType);
		cv.put(FIELD_FILE_SIZE, this.fileSize);
		// Put as a boolean value, unlike the other columns, which are all strings.
		cv.put(FIELD_IS_LOCATION, this.isLocation);
		cv.put(FIELD_LOCAL_URL, this.localUrl);
		cv.put(FIELD_DOWNLOAD_URL, this.downloadUrl);
		cv.put(FIELD_SUPER_ID, this.superId);
		cv.put(FIELD_PRICE, this.musicPrice);
		return cv;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	/**
	 * Sets the local flag and the local path in one call, for example setLocation(true, path) for
	 * a stored file; setLocation(false, "") clears both.
	 */
	public void setLocation(boolean isLocation, String localUrl) {
		this.isLocation = isLocation;
		setLocalUrl(localUrl);
	}

	public boolean isLocation() {
		return isLocation;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	/**
	 * Changes only the flag and leaves localUrl as it was.
	 */
	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMusicStatus() {
		return musicStatus;
	}

	public void setMusicStatus(String musicStatus) {
		this.musicStatus = musicStatus;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getMusicTitle() {
		return musicTitle;
	}

	public void setMusicTitle(String musicTitle) {
		this.musicTitle = musicTitle;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public String getValidData() {
		return validData;
	}

	public void setValidData(String validData) {
		this.validData = validData;
	}

	public String getMusicPrice() {
		return musicPrice;
	}

	public void setMusicPrice(String musicPrice) {
		this.musicPrice = musicPrice;
	}

}
