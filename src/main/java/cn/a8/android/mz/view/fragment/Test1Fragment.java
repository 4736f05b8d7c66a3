/*
 * Shows the integer passed to newInstance in a single text view and logs each lifecycle callback
 * through RingtoneHelper under the tag TestFragment1. The helper is fetched in onAttach, which the
 * framework calls before onCreate and the other logged callbacks, so each of them finds it set.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.utils.RingtoneHelper;

public class Test1Fragment extends BaseFragment {
	private static final String TAG = "TestFragment1";
	private RingtoneHelper helper;
	private int mNum;

	/**
	 * Factory that stores num in the arguments bundle, which onCreate reads back.
	 */
	public static Test1Fragment newInstance(int num) {
		Test1Fragment f = new Test1Fragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helper.logv(TAG, "---------onCreateView---------");
		View contentView;
		contentView = inflater.inflate(R.layout.test, container, false);
		TextView test = (TextView) contentView.findViewById(R.id.text);
		// Concatenating with an empty string turns the int into text, e.g. 5 becomes "5".
		test.setText(mNum + "");
		return contentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper.logv(TAG, "---------onCreate---------");
		// Falls back to 1 when the fragment was created directly instead of through newInstance
		// and so has no arguments.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must come before the log call below and every other callback's logging, since helper
		// stays null until this assignment.
		helper = RingtoneHelper.getInstance(getActivity());
		helper.logv(TAG, "---------onAttach---------");
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.logv(TAG, "---------onPause---------");
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.logv(TAG, "---------onResume---------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.logv(TAG, "---------onDestroy---------");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		helper.logv(TAG, "---------onDestroyView---------");
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.logv(TAG, "---------onStart---------");
	}

	@Override
	public void onStop() {
		super.onStop();
		helper.logv(TAG, "---------onStop---------");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		helper.logv(TAG, "---------onDetach---------");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		helper.logv(TAG, "---------onActivityCreated---------");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		helper.logv(TAG, "---------onSaveInstanceState---------");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		helper.logv(TAG, "---------onViewCreated---------");
	}
	
	@Override
	public Fragment getParent() {
		// Returns the fragment tagged main_home_shop_group_view when the activity's fragment
		// manager has one, and otherwise whatever BaseFragment.getParent returns.
		Fragment fragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("main_home_shop_group_view");
		if (fragment == null) {
			return super.getParent();
		} else {
			return fragment;
		}
	}

}
