/*
 * A progress dialog fragment that inflates the progress layout and, when a message is set, writes
 * it into the text view. The message and the context come from the two-argument constructor and
 * live only in fields. show() requires that context to be a BaseFragmentActivity, since it casts
 * it before delegating to DialogFragment.show.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.view.BaseFragmentActivity;

public class ProgressDialogFragment extends DialogFragment {
	private String progressMessage;
	private Context context;

	public ProgressDialogFragment() {
	}

	/**
	 * Values are kept only in fields, not in fragment arguments, so an instance rebuilt through
	 * the empty constructor has neither.
	 */
	public ProgressDialogFragment(Context context, String progressMessage) {
		this.progressMessage = progressMessage;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View progressView = inflater.inflate(R.layout.progress, null);
		// A null or empty message leaves the layout's own text unchanged. setProgressMessage only
		// affects views created after it is called.
		if (!TextUtils.isEmpty(progressMessage)) {
			TextView progressTV = (TextView) progressView
					.findViewById(R.id.progressTextView);
			progressTV.setText(progressMessage);
		}
		return progressView;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		((BaseFragmentActivity) context).getPostResume();
		super.show(manager, tag);
	}
}
