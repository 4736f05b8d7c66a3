/*
 * Holds one integer widget setting and maps it to the "widget" column of a ContentValues for a
 * database write.
 */
package cn.a8.android.mz.api.model;

import android.content.ContentValues;

import java.io.Serializable;

public class WidgetSettingMode implements Serializable{

	private static final long serialVersionUID = 1L;
	public static String FIELD_ID="id";
	public static String FIELD_WIDGET="widget";
	
	private int widgetSetting;
	
	/**
	 * Only the widget column is set. The id column named by FIELD_ID is left for the caller.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(FIELD_WIDGET, this.widgetSetting);
		return cv;
	}
	
	public int getWidgetSetting() {
		return widgetSetting;
	}

	public void setWidgetSetting(int widgetSetting) {
		this.widgetSetting = widgetSetting;
	}

	

}
