/*
 * Holds one integer setting and turns it into ContentValues under the "shield_sms" column, for
 * writing a single database row.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

public class ShieldSmsMode {

	public static String FIELD_ID="id";
	public static String FIELD_SHIELD_SMS="shield_sms";
	
	private int shieldSmsSetting;
	
	/**
	 * FIELD_ID gets no value here, so a caller that needs it must set the id itself.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SHIELD_SMS,this.shieldSmsSetting);
		return cv;
	}
	
	public int getShieldSmsSetting() {
		return shieldSmsSetting;
	}

	public void setShieldSmsSetting(int shieldSmsSetting) {
		this.shieldSmsSetting = shieldSmsSetting;
	}

}
