/*
 * Models a spirit-card contact and maps four of its text fields (phone, text, scene, card id) to
 * ContentValues columns for a database write. The other fields (photo bitmap, contact id, sort
 * key, name, photo URL) are held only in memory and are never written by getContentValues. The
 * class is Serializable, but the photo is marked transient, so it is left out of serialized
 * copies.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.Serializable;

public class SpiritCardContact  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static String FIELD_ID = "_id";
	public static String FIELD_CONTACT_NUMBER = "spirit_phone";
	public static String FIELD_CONTACT_TEXT = "spirit_text";
	public static String FIELD_CONTACT_SCENDID = "spirit_scene";
	public static String FIELD_CONTACT_CARD_ID = "spirit_card_id";

	private String spiritPhone;
	private String spiritText;
	private String spiritScene;
	private String spiritCardId;
	/**
	 * A Bitmap cannot be serialized with the object, so after deserialization this field is null
	 * and must be loaded again.
	 */
	private transient Bitmap photo;
	private Long contactId;
	private String sortKey;
	private String name;
	private String photoUrl;

	/**
	 * Only the four spirit_* columns are put, and a null field is stored as a SQL NULL. FIELD_ID,
	 * contactId, sortKey, name, photo and photoUrl are never written here.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CONTACT_NUMBER, this.spiritPhone);
		cv.put(FIELD_CONTACT_TEXT, this.spiritText);
		cv.put(FIELD_CONTACT_SCENDID, this.spiritScene);
		cv.put(FIELD_CONTACT_CARD_ID, this.spiritCardId);
		return cv;
	}

	public String getSpiritPhone() {
		return spiritPhone;
	}

	public void setSpiritPhone(String spiritPhone) {
		this.spiritPhone = spiritPhone;
	}

	public String getSpiritText() {
		return spiritText;
	}

	public void setSpiritText(String spiritText) {
		this.spiritText = spiritText;
	}

	public String getSpiritScene() {
		return spiritScene;
	}

	/**
	 * Stores the argument in spiritScene, which is written under the spirit_scene column.
	 */
	public void setSpiritScene(String spiritSceneId) {
		this.spiritScene = spiritSceneId;
	}

	public String getSpiritCardId() {
		return spiritCardId;
	}

	public void setSpiritCardId(String spiritCardId) {
		this.spiritCardId = spiritCardId;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public Long getContactId() {
		return contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
