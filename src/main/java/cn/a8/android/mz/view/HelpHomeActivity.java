/*
 * Shows a help image. Tapping it clears the welcome flag through PrefHelper, starts
 * WXEntryActivity with a slide transition and finishes. A back press ends the whole process when
 * the activity was started with the first-help action; otherwise back behaves as normal.
 */
package cn.a8.android.mz.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.wxapi.WXEntryActivity;

public class HelpHomeActivity extends BaseFragmentActivity {

	private final static String THIS_FILE = "HelpHomeActivity";
	private ImageView helpImg;
	private RingtoneHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_home);
		helper = RingtoneHelper.getInstance();
		helper.logi(THIS_FILE, "action=" + getIntent().getAction());

		helpImg = (ImageView) findViewById(R.id.help_view);
		helpImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The welcome preference is written before navigation starts, so it is stored even
				// though the activity is already finishing.
				PrefHelper.setWelcome(HelpHomeActivity.this, false);
				startMainTabActivity();

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	private void startMainTabActivity() {
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Only the first delivery of a back press is handled here; key repeats (getRepeatCount
		// above 0) go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The launching intent must carry an action, because equals is called on getAction()
			// directly.
			if (getIntent().getAction().equals(
					"cn.a8.android.view.first.help.page.action")) {
				exit();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void exit() {
		finish();

		android.os.Process.killProcess(android.os.Process.myPid());

		System.exit(0);
	}
}
