/*
 * Builds XML request bodies for the ring-tone server but does not send them; callers post the
 * returned string to ht, as PresentActivity does. getClient makes a client on the application
 * context and refreshes the static IMSI, and every public method funnels into request, which
 * stamps that IMSI and the app's versionName into the body. Because IMSI is static, every body
 * carries the value read by the latest getClient.
 */
package cn.a8.android.mz.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Builds the body of each request that is posted to {@link #ht}. Every body has one shape:
 * &lt;request&gt;&lt;op&gt;operation&lt;/op&gt;&lt;imsi/&gt;&lt;ver/&gt;&lt;args&gt;one element
 * per argument&lt;/args&gt;&lt;/request&gt;.
 */
public class RingtoneApi {

	/**
	 * The server of every request. The first request goes to the address of the setting
	 * "mz.server" (this machine by default); the init answer's userserv replaces it.
	 */
	public static String ht = System.getProperty("mz.server", "http://127.0.0.1:8090/mz");
	/**
	 * The SIM's IMSI, read again by each getClient; "" when the phone gives none.
	 */
	public static String IMSI = "";

	private Context context;

	private RingtoneApi(Context context) {
		this.context = context;
	}

	public static RingtoneApi getClient(Context context) {
		// The application context is kept, so a client held by a background task does not hold on
		// to an activity.
		RingtoneApi client = new RingtoneApi(context.getApplicationContext());
		IMSI = client.readImsi();
		return client;
	}

	private String readImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	private String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * names and values alternate: request("setRbt", "sceneid", "1", "musicid", "7").
	 */
	private String request(String op, String... args) {
		// op and the argument names go in unescaped, so they must be plain tag names; only IMSI,
		// version and argument values are HTML-escaped.
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><op>")
				.append(op).append("</op><imsi>").append(TextUtils.htmlEncode(IMSI))
				.append("</imsi><ver>").append(TextUtils.htmlEncode(getVersion())).append("</ver><args>");
		// args must come in name/value pairs, since an odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException. Example: orderRbt("7") yields
		// <args><musicid>7</musicid></args>, and a null value yields an empty element.
		for (int i = 0; i < args.length; i += 2) {
			body.append('<').append(args[i]).append('>')
					.append(args[i + 1] == null ? "" : TextUtils.htmlEncode(args[i + 1]))
					.append("</").append(args[i]).append('>');
		}
		return body.append("</args></request>").toString();
	}

	public String getInitInfo() {
		return request("getInitInfo");
	}

	/**
	 * code: the China Mobile music SDK's init code.
	 */
	public String sendInitResult(String code) {
		return request("sendInitResult", "code", code);
	}

	public String getUpgradeInfo() {
		return request("getUpgradeInfo");
	}

	public String getSceneStateInfo() {
		return request("getSceneStateInfo");
	}

	public String setRbt(String sceneId, String musicId, String sceneTitle) {
		return request("setRbt", "sceneid", sceneId, "musicid", musicId, "scenetitle", sceneTitle);
	}

	public String addSceneInfo(String sceneId, String sceneTitle) {
		return request("addSceneInfo", "sceneid", sceneId, "scenetitle", sceneTitle);
	}

	public String openRbt() {
		return request("openRbt");
	}

	public String setOrderRbt(String sceneId, String musicId) {
		return request("setOrderRbt", "sceneid", sceneId, "musicid", musicId);
	}

	public String orderRbt(String musicId) {
		return request("orderRbt", "musicid", musicId);
	}

	public String getSearchResultStateInfo(String searchWord) {
		return request("getSearchResultStateInfo", "word", searchWord);
	}

	public String getRbtStoreInfo() {
		return request("getRbtStoreInfo");
	}

	public String getQueryRbtStateInfo() {
		return request("getQueryRbtStateInfo");
	}

	/**
	 * 赠送彩铃: the tone, the receiver's number and the message that goes with it.
	 */
	public String presentRbt(String musicId, String receiverNumber, String message) {
		return request("presentRbt", "musicid", musicId, "phone", receiverNumber, "message", message);
	}
}
