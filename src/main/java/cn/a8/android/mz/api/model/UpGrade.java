/*
 * Keeps the result of an upgrade check in static fields, so every caller in the process reads and
 * overwrites the same shared values.
 */
package cn.a8.android.mz.api.model;

public class UpGrade {
	/**
	 * This constant is a String, while the two constants below it are ints.
	 */
	public static final String UPGRADE_DO_NOT_UPGRADE="0";
	public static final int UPGRADE_UPGRADE=1;
	public static final int UPGRADE_FORCE_UPGRADE=2;
	public static String result="";
	public static String updTag = "";//1:需要更新 2:强制更新 0:不需要更新
	public static String updVer = "";// 最新版本号
	public static String updUrl = "";// 升级包URL地址
	public static String updInfo = "";// 描述 
	public static String scenetm = "";// 情景模式数据更新时间
	public static String rbtstoretm = "";// 彩币商店数据更新时间
}
