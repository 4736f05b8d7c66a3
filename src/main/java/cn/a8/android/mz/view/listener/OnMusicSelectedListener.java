/*
 * Callback with no arguments for reporting that music was selected.
 */
package cn.a8.android.mz.view.listener;

/**
 * 音乐选中监听器
 */
public interface OnMusicSelectedListener {
	public void OnMusicSelected();
}
