/*
 * Shared base for fragments: it wires the common loading, error, empty and detail views with a
 * retry button, starts the streaming service with a play request, and supplies a cached filter for
 * playback broadcasts. Subclasses override the empty hooks to load and show their data.
 */
package cn.a8.android.mz.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.service.StreamingService;

public class BaseFragment extends Fragment {
	/**
	 * Set in onCreate, so it is null before the fragment is created.
	 */
	public FragmentActivity hostActivity;

	public View progressLayout;
	public View errorLayout;
	public View noDataLayout;
	public View detailLayout;
	public Button retryBtn;
	private IntentFilter intentFilter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
	}

	/**
	 * The given view must contain a btn_retry view, or setOnClickListener throws a
	 * NullPointerException; the other ids may be absent and their fields then stay null.
	 */
	public void init(View view) {
		progressLayout = view.findViewById(R.id.progressLayout);
		errorLayout = view.findViewById(R.id.errorLayout);
		noDataLayout = view.findViewById(R.id.noDataLayout);
		detailLayout = view.findViewById(R.id.detailLayout);
		retryBtn = (Button) view.findViewById(R.id.btn_retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry runs the subclass override; the base version does nothing.
				getNetworkData();
			}
		});
	}

	public void getNetworkData() {

	}

	public void initData() {

	}

	public Fragment getParent() {
		return null;
	}

	/**
	 * The mode goes in as a Serializable under "music_mode" and the message as an int under
	 * "PLAY_MSG"; putExtras merges the bundle into the intent's extras before the service starts.
	 */
	public static void startStreamingService(Context ctx, MusicMode musicMode,
			int play_message) {
		Intent intent = new Intent();
		intent.setClass(ctx, StreamingService.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("music_mode", musicMode);
		intent.putExtra("PLAY_MSG", play_message);

		intent.putExtras(bundle);

		ctx.startService(intent);
	}

	/**
	 * 播放相关广播的过滤器
	 */
	protected IntentFilter getIntentFileter() {
		// Built on the first call and cached, so later calls return the same filter object.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("mp3player.playermusic_stop.action");
			intentFilter.addAction("mp3player.streaming.start.play.action");
			intentFilter.addAction("mp3player.streaming.play.action");
			intentFilter.addAction("mp3player.streaming.completion.action");
			intentFilter.addAction("mp3player.streaming.error.action");
			intentFilter.addAction("mp3player.playermusic_pause.action");
			intentFilter.addAction("mp3player.buffing.start.action");
			intentFilter.addAction("mp3player.buffing.end.action");
			intentFilter.addAction("cn.a8.com.scene.timedown.change");
		}
		return intentFilter;
	}

}
