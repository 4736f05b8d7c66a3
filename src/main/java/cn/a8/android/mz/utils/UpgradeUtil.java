/*
 * Checks for an app update on a background thread and reports the result to the caller's Handler
 * as a message code. It can also start UpgradeService, passing the app name as an extra. The
 * thread is created together with the object, so each instance can run the check only once.
 */
package cn.a8.android.mz.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.service.UpgradeService;

import xml.ParseXmlData;
import xml.UpgradeHandler;

public class UpgradeUtil {

	public Context mContext;
	public Handler mHandler;
	private RingtoneHelper helper;
	
	public UpgradeUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		helper = RingtoneHelper.getInstance();
	}

	/**
	 * The check starts only while the thread field is set and not yet started: each UpgradeUtil
	 * checks once, and later calls do nothing.
	 */
	public void checkIsNeedUpgrade() {
		if (checkIsNeedUpgradeThread != null
				&& checkIsNeedUpgradeThread.getState() == Thread.State.NEW) {
			checkIsNeedUpgradeThread.start();
		}
	}

	Thread checkIsNeedUpgradeThread = new Thread() {
		public void run() {

			helper.logv("UpgradeUtil", "checkIsNeedUpgradeThread");

			// Fetches the upgrade XML over HTTP and parses it with UpgradeHandler. The decision is
			// then read from the static UpGrade.updTag.
			String result = HttpGetString.httpGetXMLString(mContext, RingtoneApi.ht, RingtoneApi.getClient(mContext).getUpgradeInfo(), "post");
			if (result != null)
				ParseXmlData.parseXml(new UpgradeHandler(mContext), result);

			// With no response or an empty tag, the method returns and the Handler gets nothing.
			// The thread has already run, so a later call to checkIsNeedUpgrade does not start it
			// again.
			if (result == null || UpGrade.updTag==null || "".equals(UpGrade.updTag))
				return;

			// Falls back to 1 when the tag is not an integer. For example, updTag "2" sends
			// what=2, and "abc" sends what=1.
			int needUpgrad = 1;

			try {
				needUpgrad = Integer.parseInt(UpGrade.updTag);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The Handler receives the number as the message's what value, with no other data.
			mHandler.sendEmptyMessage(needUpgrad);

			checkIsNeedUpgradeThread = null;

		};
	};

	public void sendMsgToService(boolean isStart, int progressValue) {

		// A false isStart does nothing, and progressValue is not read here.
		if (isStart) {
			String app_name = mContext.getResources().getString(
					R.string.app_name);
			Intent intent = new Intent(mContext, UpgradeService.class);
			intent.putExtra("app_name", app_name);
			mContext.startService(intent);

		}

	}
}
