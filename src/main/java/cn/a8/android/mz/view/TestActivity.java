/*
 * Shows the test layout and nothing else; all other behaviour comes from BaseFragmentActivity.
 */
package cn.a8.android.mz.view;

import android.os.Bundle;

import cn.a8.android.mz.R;

public class TestActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}

}
