/*
 * Screen that builds a presentRbt request on click and posts it in PresentTask. onCreate fills the
 * title from the MusicMode extra, the receiver from the contact extras and the message from
 * PrefHelper; the click checks the number and builds the body on the UI thread, and the task's
 * onPostExecute reads rescode to pick success or failure.
 */
package cn.a8.android.mz.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.OperateString;
import cn.a8.android.mz.utils.PrefHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 赠送彩铃: sends presentMusic to a number typed here or picked from the contacts (personName,
 * personNumber). On success it broadcasts cn.a8.com.send.message with flag 1, which closes the
 * contact list, and finishes.
 */
public class PresentActivity extends BaseFragmentActivity {

	private MusicMode musicMode;
	private EditText receiverNum;
	private EditText messageBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message);
		// presentMusic is required: the title line below dereferences it.
		musicMode = (MusicMode) getIntent().getSerializableExtra("presentMusic");
		String personName = getIntent().getStringExtra("personName");
		String personNumber = getIntent().getStringExtra("personNumber");

		((TextView) findViewById(R.id.base_title_tv)).setText(musicMode.getMusicTitle() + " - " + musicMode.getSinger());
		((TextView) findViewById(R.id.receiverName)).setText(personName == null ? "" : personName);
		receiverNum = (EditText) findViewById(R.id.receiverNum);
		receiverNum.setText(personNumber == null ? "" : personNumber);
		messageBox = (EditText) findViewById(R.id.messageBox);
		// When no contact name was passed, PrefHelper is asked with an empty name.
		messageBox.setText(PrefHelper.getPresendSMS(this, personName == null ? "" : personName));
		findViewById(R.id.present).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces around the number are trimmed and only an empty result is refused; the
				// number's form is not checked here.
				String number = receiverNum.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(PresentActivity.this, R.string.phone_error, Toast.LENGTH_LONG).show();
					return;
				}
				MobclickAgent.onEvent(PresentActivity.this, "PresentRbt", musicMode.getMusicTitle());
				// The body is built before the task starts, so getClient refreshes the IMSI on the
				// UI thread and the task only sends the finished string.
				new PresentTask().execute(RingtoneApi.getClient(PresentActivity.this)
						.presentRbt(musicMode.getMusicId(), number, messageBox.getText().toString()));
			}
		});
	}

	private class PresentTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(PresentActivity.this, null, "请稍后...", true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpGetString.httpGetXMLString(PresentActivity.this, RingtoneApi.ht, params[0], "post");
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A null result from httpGetXMLString is reported as present_fail; any other result is
			// judged by its rescode.
			if (result == null) {
				Toast.makeText(PresentActivity.this, R.string.present_fail, Toast.LENGTH_LONG).show();
			} else if ("1".equals(OperateString.find(result, "<rescode>", "</rescode>"))) {
				MobclickAgent.onEvent(PresentActivity.this, "PresentRbtSuccess", musicMode.getMusicTitle());
				Toast.makeText(PresentActivity.this, R.string.send_ringtone_successful, Toast.LENGTH_LONG).show();
				sendBroadcast(new Intent("cn.a8.com.send.message").putExtra("flag", 1));
				finish();
			} else {
				Toast.makeText(PresentActivity.this, getString(R.string.send_ringtone_fail) + " "
						+ OperateString.find(result, "<resinfo>", "</resinfo>"), Toast.LENGTH_LONG).show();
			}
		}
	}
}
