/*
 * Shows the about screen: onCreate inflates the layout, puts the installed package's versionName
 * into the version label with a "V" prefix, and registers this activity as click listener on the
 * protocol view, so onClick opens UserProtocolActivity with the extra "from" set to "about".
 */
package cn.a8.android.mz.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.a8.android.mz.R;

public class AboutHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView about_version;
	private View userProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_home);

		about_version = (TextView) findViewById(R.id.about_version);
		userProtocol = findViewById(R.id.user_protocol);
		userProtocol.setOnClickListener(this);

		this.getPackageName();
		// This is the fallback when the package lookup throws; the empty catch leaves it in place,
		// so the label reads "V1.0.00".
		String versionName = "1.0.00";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_INSTRUMENTATION);
			versionName = pi.versionName;
		} catch (Exception e) {

		}

		about_version.setText("V" + versionName);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the no_anim / push_right_out pair is used whenever this screen
		// leaves the foreground.
		overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_protocol:
			Intent intent = new Intent(this, UserProtocolActivity.class);
			intent.putExtra("from", "about");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
