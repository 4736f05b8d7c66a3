/*
 * Stores and reads the app's settings as typed values in one private SharedPreferences file,
 * "mz_preference". Each setting has a setter and a getter that share one literal key. Every setter
 * opens an editor, writes one key and commits at once. Every getter supplies its own default for a
 * key that was never written. Nothing is cached, so every call goes back through getPreference.
 */
package cn.a8.android.mz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.a8.android.mz.R;

public class PrefHelper {

	/**
	 * Every accessor below goes through this method. With MODE_PRIVATE, only this app's uid can
	 * read or write the file.
	 */
	public static SharedPreferences getPreference(Context context) {
		return context
				.getSharedPreferences("mz_preference", Context.MODE_PRIVATE);
	}

	public static void setWBSync(Context context, boolean isWBSync) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isWBSync", isWBSync);
		// commit() writes to storage before it returns, so a getter called right after sees the
		// new value. Its boolean success result is ignored here and in every other setter.
		editor.commit();
	}

	public static boolean getWBSync(Context context) {
		// Defaults to false, so the flag reads as off until a setter has stored true.
		return getPreference(context).getBoolean("isWBSync", false);
	}

	public static void setWXSync(Context context, boolean isWXSync) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isWXSync", isWXSync);
		editor.commit();
	}

	public static boolean getWXSync(Context context) {
		return getPreference(context).getBoolean("isWXSync", false);
	}

	public static void setShieldSms(Context context, boolean isShieldSms) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isShieldSms", isShieldSms);
		editor.commit();
	}

	public static boolean isShieldSms(Context context) {
		// Unlike the sync flags, this defaults to true, so shielding counts as on until false is
		// stored.
		return getPreference(context).getBoolean("isShieldSms", true);
	}

	public static void setIMSI(Context context, String imsi) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("imsi", imsi);
		editor.commit();
	}

	public static String getIMSI(Context context) {
		// Returns null when nothing is stored, so callers can tell "never saved" apart from a
		// saved empty value.
		return getPreference(context).getString("imsi", null);
	}

	public static void setOwnPhone(Context context, String ownPhoneNumber) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("ownPhoneNumber", ownPhoneNumber);
		editor.commit();
	}

	public static String getOwnPhone(Context context) {
		return getPreference(context).getString("ownPhoneNumber", null);
	}

	public static void setPushServ(Context context,String pushserv){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("pushserv", pushserv);
		editor.commit();
	}

	public static String getPushServ(Context context){
		// Unlike getIMSI, this falls back to an empty string instead of null when the key is
		// missing.
		return getPreference(context).getString("pushserv", "");
	}

	public static void setNotifId(Context context, String notifId) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("notifId", notifId);
		editor.commit();
	}

	public static String getNotifId(Context context) {
		// The id is kept as a String, and "0" is the fallback. A caller that parses it as a number
		// gets 0 before any id has been saved.
		return getPreference(context).getString("notifId", "0");
	}

	public static void setNavigation(Context context, boolean isNavigation) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isNavigation", isNavigation);
		editor.commit();
	}

	public static boolean isNavigation(Context context) {
		// Defaults to true, as do the other "First", welcome and navigation flags, so each reads
		// as pending until it is set to false.
		return getPreference(context).getBoolean("isNavigation", true);
	}

	public static void setDredgeRingTone(Context context, boolean isDredgeRingTone) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isDredgeRingTone", isDredgeRingTone);
		editor.commit();
	}

	public static boolean isDredgeRingTone(Context context) {
		return getPreference(context).getBoolean("isDredgeRingTone", false);
	}

	public static void setSceneFirst(Context context, boolean isSceneFirst) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isSceneFirst", isSceneFirst);
		editor.commit();
	}

	public static boolean isSceneFirst(Context context) {
		return getPreference(context).getBoolean("isSceneFirst", true);
	}

	public static void setLeftStateFirst(Context context, boolean isLeftStateFirst) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isLeftStateFirst", isLeftStateFirst);
		editor.commit();
	}

	public static boolean isLeftStateFirst(Context context) {
		return getPreference(context).getBoolean("isLeftStateFirst", true);
	}

	public static void setCheckPhoneNumber(Context context, boolean checkPhoneNumber) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("checkPhoneNumber", checkPhoneNumber);
		editor.commit();
	}

	/**
	 * Reads the key "checkPhoneNumber" that setCheckPhoneNumber writes. The getter's name differs
	 * only in the case of its "c".
	 */
	public static boolean getcheckPhoneNumber(Context context) {
		return getPreference(context).getBoolean("checkPhoneNumber", false);
	}

	public static void setUploadSpirit(Context context, boolean isUploadSpirit) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isUploadSpirit", isUploadSpirit);
		editor.commit();
	}

	public static boolean isUploadSpirit(Context context) {
		return getPreference(context).getBoolean("isUploadSpirit", false);
	}

	public static void setMd5PhoneNumber(Context context, String md5PhoneNumber) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("md5PhoneNumber", md5PhoneNumber);
		editor.commit();
	}

	public static String getMd5PhoneNumber(Context context) {
		// An empty string is returned when no hash is stored, so callers check for emptiness
		// rather than null.
		return getPreference(context).getString("md5PhoneNumber", "");
	}

	public static void setFirstIntoSpirit(Context context, boolean isFirstIntoSpirit) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isFirstIntoSpirit", isFirstIntoSpirit);
		editor.commit();
	}

	public static boolean isFirstIntoSpirit(Context context) {
		return getPreference(context).getBoolean("isFirstIntoSpirit", true);
	}

	public static void setWelcome(Context context, boolean isWelcome) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isWelcome", isWelcome);
		editor.commit();
	}

	public static boolean isWelcome(Context context) {
		return getPreference(context).getBoolean("isWelcome", true);
	}

	public static void setPresendSMS(Context context, String presendsms) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("presendsms", presendsms);
		editor.commit();
	}

	public static String getPresendSMS(Context context,String personName) {
		// The fallback is the wap_set_ring resource formatted with personName. Java evaluates
		// arguments first, so this formatting runs on every call, even when a stored value exists.
		return getPreference(context).getString("presendsms",String.format(context.getResources().getString(R.string.wap_set_ring), personName));
	}

	public static void setDredgeRingToneSuc(Context context, boolean dredgeRingToneSuc) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("dredgeRingToneSuc", dredgeRingToneSuc);
		editor.commit();
	}

	public static boolean getDredgeRingToneSuc(Context context) {
		// Defaults to true, unlike isDredgeRingTone, so success is assumed until false is stored.
		return getPreference(context).getBoolean("dredgeRingToneSuc", true);
	}

	public static void setProtocalurl(Context context,String protocalurl){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("protocalurl", protocalurl);
		editor.commit();
	}

	public static String getProtocalurl(Context context){
		// Returns null until a URL has been stored; the QA URL getter below follows the same rule.
		return getPreference(context).getString("protocalurl", null);
	}

	public static void setQaurl(Context context,String qaurl){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("qaurl", qaurl);
		editor.commit();
	}

	public static String getQaurl(Context context){
		return getPreference(context).getString("qaurl", null);
	}

	public static void setInitFirst(Context context, boolean isInitFirst) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isInitFirst", isInitFirst);
		editor.commit();
	}

	public static boolean isInitFirst(Context context) {
		return getPreference(context).getBoolean("isInitFirst", true);
	}

	public static void setOpenPush(Context context, boolean isOpenPush) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isOpenPush", isOpenPush);
		editor.commit();
	}

	public static boolean isOpenPush(Context context) {
		return getPreference(context).getBoolean("isOpenPush", false);
	}

	public static void setServiceFirst(Context context, boolean isServiceFirst) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean("isServiceFirst", isServiceFirst);
		editor.commit();
	}

	public static boolean isServiceFirst(Context context) {
		return getPreference(context).getBoolean("isServiceFirst", false);
	}

	public static void setRbtOpen(Context context, boolean isRbtOpen) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		// The stored key is "rbtopen", which does not follow the method name. Any code that reads
		// the file directly must use this exact key.
		editor.putBoolean("rbtopen", isRbtOpen);
		editor.commit();
	}

	public static boolean isRbtOpen(Context context) {
		return getPreference(context).getBoolean("rbtopen", false);
	}

	public static void setSyncToWX(Context context,String syncToWX){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("syncToWX", syncToWX);
		editor.commit();
	}

	public static String getSyncToWX(Context context){
		// Both sync-text getters and getShareSMS return null when unset. They do not fall back to
		// a resource string.
		return getPreference(context).getString("syncToWX", null);
	}

	public static void setSyncToWB(Context context,String syncToWB){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("syncToWB", syncToWB);
		editor.commit();
	}

	public static String getSyncToWB(Context context){
		return getPreference(context).getString("syncToWB", null);
	}

	public static void setShareSMS(Context context,String shareSMS){
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString("shareSMS", shareSMS);
		editor.commit();
	}

	public static String getShareSMS(Context context){
		return getPreference(context).getString("shareSMS", null);
	}


}
