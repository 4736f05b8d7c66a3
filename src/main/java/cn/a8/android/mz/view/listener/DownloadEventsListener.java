package cn.a8.android.mz.view.listener;

/**
 * 下载等监听器
 */
public interface DownloadEventsListener {
	/**
	 * 事件分发
	 * @param eventName 事件名称
	 * @param argv 参数
	 */
	void onDownloadEvent(String eventName,Object argv);
}
