/*
 * Serializable record of one contact; name, phoneNum and sortKey start as empty strings, while
 * contactId and photo start null.
 */
package cn.a8.android.mz.api.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 联系人 保存电话和名字。
 * 
 */
public class ContactPerson implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 联系人id
	 */
	public String contactId;

	public String name = "";
	public String phoneNum = "";
	public String sortKey = "";// 联系人的排序键
	public Bitmap photo;
}
