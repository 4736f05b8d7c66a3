/*
 * Hosts the home group fragment, asks before exiting, shares music to SMS, WeChat and Weibo, and
 * shows their share results. onCreate puts MainGroupFragment, tagged "main_home_group_view", into
 * content_main and may start a background init task. It then registers with both SDKs and hands
 * them the launching intent, so that a returning share result reaches onResp or onResponse.
 * onNewIntent repeats that hand-off for intents that arrive while the activity already exists.
 * Back presses go to the tagged group fragment first, and the exit dialog appears only when the
 * fragment does not consume them.
 */
package cn.a8.android.mz.wxapi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.FilesUtil;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.BaseFragmentActivity;
import cn.a8.android.mz.view.fragment.BaseFragment;
import cn.a8.android.mz.view.fragment.BaseGroupFragment;
import cn.a8.android.mz.view.fragment.MainGroupFragment;
import cn.a8.android.mz.view.listener.OnMusicSelectedListener;
import cn.a8.android.mz.widget.CustomDialogFragment;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.utils.Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Hashtable;

public class WXEntryActivity extends BaseFragmentActivity
		implements OnMusicSelectedListener, IWXAPIEventHandler,IWeiboHandler.Response {
	private static final String TAG = "MainFragmentActivity";
	private RingtoneHelper helper;
	// 微信
	private IWXAPI wxApi;
	// 微博
	private IWeiboAPI weiboAPI; // 微博
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
		helper = RingtoneHelper.getInstance(this);
		// The init task runs only when isCMCC holds, a network is connected and initCheck reports
		// false. Short-circuiting skips the network check when isCMCC is false.
		if (((RingtoneApplication) getApplication()).isCMCC()
				&& isNetworkConneted()
				&& !InitCmmInterface.initCheck(this)) {
			new InitCMMusic().execute();
		}
		// The app id is registered before handleIntent so the SDK can route a pending response to
		// this handler.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		weiboAPI = WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboAPI.registerApp(); // 将应用注册到微博客户端
		// The Weibo API gets the launching intent so that a returning share result is passed to
		// onResponse.
		weiboAPI.responseListener(getIntent(), this);
		
	}

	@Override
	public void onBackPressed() {
		helper.logv(TAG, "---------onBackPressed---------");
		// The fragment is found by the tag given in addFragmentToMiddle. onFragmentBackPressed
		// returns false when it did not handle the press, and that case opens the exit
		// confirmation.
		BaseGroupFragment groupFragment = (BaseGroupFragment) getSupportFragmentManager().findFragmentByTag("main_home_group_view");
		if(!groupFragment.onFragmentBackPressed()){
			exit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Acts on the top back-stack entry, whose name must equal its fragment's tag. A fragment that
	 * implements the listener is told about the press and then popped. Otherwise its parent is
	 * told about the press, and the entry is popped only when the parent does not implement the
	 * listener. An empty stack opens the exit dialog.
	 */
	private void back() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			BaseFragment fragment = (BaseFragment) fm
					.findFragmentByTag(fm.getBackStackEntryAt(
							fm.getBackStackEntryCount() - 1).getName());
			if (fragment instanceof OnFragmentBackPressedListener) {
				((OnFragmentBackPressedListener) fragment)
						.onFragmentBackPressed();
				popBackStackFragment();
			}else{
				Fragment parent = fragment.getParent();
				if(parent!=null&&parent instanceof OnFragmentBackPressedListener){
					((OnFragmentBackPressedListener) parent).onFragmentBackPressed();
				}else{
					popBackStackFragment();
				}
				
			}
		} else {
			exit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// Position 1 is the only one with a fragment and tag.
		addFragmentToMiddle(1);
	}

	public void popBackStackFragment() {
		getSupportFragmentManager().popBackStackImmediate();
	}
	
	
	private void addFragmentToMiddle(int position) {
		Fragment homeFragment = null;
		String tag = null;
		switch (position) {
		case 1:
			homeFragment = new MainGroupFragment();
			tag = "main_home_group_view";
			break;
		default:
			break;
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The transaction is not added to the back stack, so popping entries never removes the
		// home fragment.
		ft.replace(R.id.content_main, homeFragment, tag);
		ft.commit();
	}

	public void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
		// ends once the stack is empty.
		while (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	public void exit() {
		// The positive button stops StreamingService, sets the first-into-spirit preference to
		// true, and clears the back stack before exitDirect. The negative button only closes the
		// dialog.
		CustomDialogFragment exitdialog = new CustomDialogFragment(
				new CustomDialogFragment.Builder(this).setTitle(getString(R.string.nice_tip))
						.setMessage(String.format(getString(R.string.exit_message), getString(R.string.app_name)))
						.setPositiveButton(getString(R.string.submit),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										stopService(new Intent(
												WXEntryActivity.this,
												StreamingService.class));
										helper.logv(TAG,
												"---------退出---------");
										PrefHelper
												.setFirstIntoSpirit(WXEntryActivity.this,
														true);
										clearBackStack();
										exitDirect();
										dialog.dismiss();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}));
		exitdialog.show(getSupportFragmentManager(), "exitDialog");
	}
	@Override
	public void OnMusicSelected() {
	}

	

	public boolean isNetworkConneted() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent call below return this new intent, not
		// the original launch intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
		weiboAPI.responseListener(getIntent(), this);
	}
	
	
	public void shareToSMS(String singer,String musicTitle){
		Intent it = new Intent(Intent.ACTION_VIEW);  
		// The stored SMS template is formatted with singer first and title second.
		it.putExtra("sms_body", String.format(PrefHelper.getShareSMS(this),singer,musicTitle));  
		// This MIME type asks for the system SMS composer.
		it.setType("vnd.android-dir/mms-sms");  
		startActivity(it); 
	}
	
	public void shareToWeiBo(String musicUrl,String musicTitle,String singer) {
		// 微博客户端不支持SDK分享时只提示
		if (!weiboAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(this, "当前微博版本不支持SDK分享", Toast.LENGTH_LONG)
			.show();
			return;
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		MusicObject musicObject = new MusicObject();
		// Each share gets a fresh identify. The thumbnail is the launch image.
		musicObject.identify = Util.generateId();
		musicObject.title = musicTitle;
		musicObject.description = singer;
		musicObject.setThumbImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.lunch_image));
		musicObject.actionUrl = musicUrl;
		musicObject.dataUrl = "http://app.example";
		musicObject.dataHdUrl = "www.weibo.com";
		musicObject.duration = 10;
		musicObject.defaultText = "music默认文案";
		weiboMessage.mediaObject = musicObject;

		SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
		// The current time in milliseconds becomes the transaction string that labels this
		// request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = weiboMessage;
		weiboAPI.sendRequest(this, req);
	}
	
	public void shareToWXTimeline(boolean toTimeline, String musicUrl,String musicTitle,String singer) {
		// Sharing goes ahead only when the API level reported by the installed client is at least
		// this constant. Otherwise share_no_wx is shown.
		if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
			WXMusicObject music = new WXMusicObject();
			music.musicUrl= musicUrl ;
			WXMediaMessage msg = new WXMediaMessage(music);
			msg.title = musicTitle;
			msg.description = singer;
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),R.drawable.lunch_image);
			msg.thumbData = FilesUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The "music" prefix tells these transactions apart from the "web" ones sent by
			// syncToWXTimeline.
			req.transaction = "music" + System.currentTimeMillis();
			req.message = msg;
			// toTimeline true posts to the timeline, and false sends to a chat session.
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}else{
			Toast.makeText(this, getString(R.string.share_no_wx), Toast.LENGTH_LONG)
			.show();
		}
		
	}
	
	public void syncToWXTimeline(String title) {
		if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://app.example";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The given title is replaced by the stored sync template with that title filled in.
			title=String.format(PrefHelper.getSyncToWX(this),title);
			msg.title = title;
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),R.drawable.lunch_image);
			msg.thumbData = FilesUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "web" + System.currentTimeMillis();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}else{
			Toast.makeText(this, getString(R.string.share_no_wx), Toast.LENGTH_LONG)
			.show();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Any code other than the three listed falls to errcode_unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		// This Toast.makeText overload takes a string resource id, which is why result holds an
		// R.string value.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	private class InitCMMusic extends
			AsyncTask<Void, Integer, Hashtable<String, String>> {

		@Override
		protected Hashtable<String, String> doInBackground(Void... params) {
			// Runs on a worker thread. It sets up the environment, sends its "code" entry in a
			// request posted to RingtoneApi.ht, logs the reply, and returns the environment table.
			Hashtable<String, String> cmmEnv = InitCmmInterface
					.initCmmEnv(WXEntryActivity.this);
			String codeResult = cmmEnv.get("code");
			String quest = RingtoneApi.getClient(WXEntryActivity.this)
					.sendInitResult(codeResult);
			String result = HttpGetString.httpGetXMLString(
					WXEntryActivity.this, RingtoneApi.ht, quest, "post");
			helper.logv(TAG, "result value is "+result);
			return cmmEnv;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> result) {
			// The returned table is not used once the task finishes.
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 用户取消, 2: 失败
		switch (baseResp.errCode) {
		// Codes other than 0, 1 and 2 show no toast.
		case 0:
			Toast.makeText(this, "成功！！", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "用户取消！！", Toast.LENGTH_LONG).show();
			break;
		case 2:
			// errMsg from the SDK is put before the failure text.
			Toast.makeText(this, baseResp.errMsg + ":失败！！", Toast.LENGTH_LONG)
					.show();
			break;
		}

	}

	/**
	 * Lets a fragment on the back stack, or its parent, react to back presses. back() checks for
	 * this interface before it pops an entry.
	 */
	public  interface OnFragmentBackPressedListener {
		public void onFragmentBackPressed();
	}
}
