/*
 * Holds one album and the tracks that belong to it, and is Serializable so it can be passed whole
 * between components. getContentValues builds a database row from the six scalar fields, keyed by
 * the FIELD_ column-name constants. The row leaves out FIELD_ID, albumId and the track list, so
 * those are kept or rebuilt by other code.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "id";// 数据库主键id
	public static String FIELD_SUPER_ID = "album_super_id";// 专辑在所属音乐状态或者音乐场景的id
	public static String FIELD_SOURCE_ID = "album_source_id";// 专辑在服务器上的id
	public static String FIELD_TITLE = "album_title";// 专辑标题
	public static String FIELD_SINGER = "album_singer";// 专辑中的歌曲的歌手
	public static String FIELD_ALBUM_IMAGE_URL = "album_image_url";// 专辑封面
	public static String FIELD_ALBUM_TYPE = "album_type";// 专辑类型(个性专辑，推荐专辑)

	private String superId;
	private String sourceid;
	private String albumTitle;
	private String albumSinger;
	private String albumImageUrl;
	private String albumType;
	private String albumId;

	/**
	 * Starts empty rather than null, but setMusicModeList can replace it with any list, including
	 * null.
	 */
	private List<MusicMode> musicModeList = new ArrayList<MusicMode>();

	/**
	 * Builds a new ContentValues on each call; FIELD_ID gets no value and albumId is never
	 * written, and unset fields are put as null values.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SUPER_ID, this.superId);
		cv.put(FIELD_SOURCE_ID, this.sourceid);
		cv.put(FIELD_TITLE, this.albumTitle);
		cv.put(FIELD_SINGER, this.albumSinger);
		cv.put(FIELD_ALBUM_IMAGE_URL, this.albumImageUrl);
		cv.put(FIELD_ALBUM_TYPE, this.albumType);
		return cv;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	/**
	 * Returns the live list, so adding to it changes this album's tracks.
	 */
	public List<MusicMode> getMusicModeList() {
		return musicModeList;
	}

	/**
	 * Stores the given reference as is, so later changes to that list show up here.
	 */
	public void setMusicModeList(List<MusicMode> musicModeList) {
		this.musicModeList = musicModeList;
	}

	public String getAlbumSinger() {
		return albumSinger;
	}

	public void setAlbumSinger(String albumSinger) {
		this.albumSinger = albumSinger;
	}

	public String getAlbumImageUrl() {
		return albumImageUrl;
	}

	public void setAlbumImageUrl(String albumImageUrl) {
		this.albumImageUrl = albumImageUrl;
	}

	public String getAlbumType() {
		return albumType;
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

}
