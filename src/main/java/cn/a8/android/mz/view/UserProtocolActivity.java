/*
 * Shows a web page under a title in a WebView, with a blocking spinner until the page finishes
 * loading. The "from" intent extra picks both the title and the address, each read from
 * PrefHelper.
 */
package cn.a8.android.mz.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.utils.PrefHelper;

public class UserProtocolActivity extends BaseFragmentActivity{
	
	private TextView title;
	private WebView webView;
	private String url;
	private String from;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
		title=(TextView) findViewById(R.id.title);
		webView=(WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.bg);
        // Shown before loading starts and not cancelable, so the screen stays covered until
        // onPageFinished dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("请稍后...");
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(false);
        mDialog.show();
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mDialog.dismiss();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    view.loadUrl(url);
			    return true;
			}
		});
		from=  getIntent().getStringExtra("from");
		// "about" gives the user protocol title and address; any other value gives the help title
		// and the Q&A address.
		if(from.equals("about")){
			title.setText(getString(R.string.user_protocol));
			url=PrefHelper.getProtocalurl(this);
		}
		else{
			title.setText(getString(R.string.help));
			url=PrefHelper.getQaurl(this);
		}
		webView.loadUrl(url);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sets the exit animation as the screen goes away.
		overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}


}
