/*
 * Holds a card's photo as raw bytes plus a text autograph, and maps both to ContentValues so they
 * can be stored as one row. The object is Serializable, so the byte array travels with it.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 功能介绍 : party card class
 *
 */
public class SpiritCardMode  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "_id";
	public static String FIELD_PHOTO = "photo";
	public static String FIELD_AUTOGRAPH = "autograph";
	private byte[] photoBytes;
	private String autograph;

	/**
	 * The photo byte array goes in as a blob under "photo". The FIELD_ID column is not set.
	 */
	public ContentValues getContentValues() {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(FIELD_PHOTO, photoBytes);
		contentvalues.put(FIELD_AUTOGRAPH, autograph);
		return contentvalues;
	}

	public byte[] getPhotoBytes() {
		return photoBytes;
	}

	public void setPhotoBytes(byte[] photoBytes) {
		this.photoBytes = photoBytes;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}
}
