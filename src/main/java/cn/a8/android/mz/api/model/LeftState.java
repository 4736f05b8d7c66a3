/*
 * Serializable model of one music state. It holds a title, a server id, a type, a hot word and a
 * search word, an AdMode, an ad album and three lists of tracks and albums. getContentValues
 * writes only four scalar columns: source id, title, type and hot word. The lists, the ad album,
 * adMode and searchWord are not in that row, so they must be kept or rebuilt separately. Getters
 * return the live objects, and setters store the given references.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐状态的实体
 * 
 */
public class LeftState implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Declared for the primary-key column but not written by getContentValues.
	 */
	public static String FIELD_ID = "id";// ////NOSONAR
	public static String FIELD_SOURCE_ID = "state_source_id";// NOSONAR
	public static String FIELD_STATE_TITLE = "state_title";
	public static String FIELD_STATE_TYPE = "state_type";
	public static String FIELD_STATE_HOT_WORD = "state_hot_word";
	// 音乐状态标题
	private String stateTitle;
	// 音乐状态在服务器上的id
	private String sourceid;
	/**
	 * Not included in getContentValues.
	 */
	private AdMode adMode;
	private String stateType;
	// 音乐状态中的广告专辑
	private Album adPositonAlbum;
	// 热词
	private String hotWord = "";
	// 搜索词

	private String searchWord = "";
	/**
	 * The three lists start empty rather than null; setters can replace them with any list,
	 * including null.
	 */
	private List<MusicMode> musicModeList = new ArrayList<MusicMode>();
	private List<Album> albums = new ArrayList<Album>();
	private List<Album> individualityAlbums = new ArrayList<Album>();

	/**
	 * hotWord defaults to an empty string, so its column gets "" rather than null unless
	 * setHotWord was given null.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SOURCE_ID, this.sourceid);
		cv.put(FIELD_STATE_TITLE, this.stateTitle);
		cv.put(FIELD_STATE_TYPE, this.stateType);
		cv.put(FIELD_STATE_HOT_WORD, this.hotWord);
		return cv;
	}

	public String getStateTitle() {
		return stateTitle;
	}

	public void setStateTitle(String stateTitle) {
		this.stateTitle = stateTitle;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public List<MusicMode> getMusicModeList() {
		return musicModeList;
	}

	public void setMusicModeList(List<MusicMode> musicModeList) {
		this.musicModeList = musicModeList;
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	public List<Album> getIndividualityAlbums() {
		return individualityAlbums;
	}

	public void setIndividualityAlbums(List<Album> individualityAlbums) {
		this.individualityAlbums = individualityAlbums;
	}

	public AdMode getAdMode() {
		return adMode;
	}

	public void setAdMode(AdMode adMode) {
		this.adMode = adMode;
	}

	public String getStateType() {
		return stateType;
	}

	public void setStateType(String stateType) {
		this.stateType = stateType;
	}

	public Album getAdPositonAlbum() {
		return adPositonAlbum;
	}

	public void setAdPositonAlbum(Album adPositonAlbum) {
		this.adPositonAlbum = adPositonAlbum;
	}

	public String getHotWord() {
		return hotWord;
	}

	public void setHotWord(String hotWord) {
		this.hotWord = hotWord;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public void setSearchWord(String searchWord) {
		// searchWord has a getter and setter but no column in getContentValues.
		this.searchWord = searchWord;
	}

}
