/*
 * Serializable holder of one banner's title, image address and link; getContentValues maps the
 * three onto the FIELD_ column names for a ContentValues write.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 广告: the shop's banner, with its title, image and the link it opens.
 */
public class AdMode implements Serializable {

	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "id";
	public static String FIELD_AD_TITLE = "ad_title";
	public static String FIELD_AD_IMAGE_URL = "ad_image_url";
	public static String FIELD_AD_URL = "ad_url";

	private String adTitle;
	private String adImageUrl;
	private String adUrl;

	/**
	 * FIELD_ID is never put, so the values carry no id; a null field is stored as a null value.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_AD_TITLE, this.adTitle);
		cv.put(FIELD_AD_IMAGE_URL, this.adImageUrl);
		cv.put(FIELD_AD_URL, this.adUrl);
		return cv;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdImageUrl() {
		return adImageUrl;
	}

	public void setAdImageUrl(String adImageUrl) {
		this.adImageUrl = adImageUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
