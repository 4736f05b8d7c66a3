/*
 * Shows one song passed in as the "MusicMode" argument and lets the user audition, set, add,
 * present or share it. The set, add and present buttons go through promptDialog. Its confirm
 * handler starts an RbtOrderInfo task, which posts a request built by RingtoneApi and acts on the
 * rescode and resinfo tags of the XML reply, storing the song through DBAdapter on success.
 * Audition clicks send commands through startStreamingService. A receiver registered in onResume
 * and unregistered in onPause redraws the play button and buffering bar from player broadcasts.
 * The fragment field assigned by the default-song click is read again when a "set" order succeeds.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.OperateString;
import cn.a8.android.mz.utils.RemindUtils;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.PresentActivity;
import cn.a8.android.mz.view.RingtoneContactActivity;
import cn.a8.android.mz.view.adapter.ShareDialogListAdapter;
import cn.a8.android.mz.view.listener.OnMusicSelectedListener;
import cn.a8.android.mz.widget.CustomDialogFragment;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import com.github.droidfu.widgets.WebImageView;
import com.umeng.analytics.MobclickAgent;

public class MyShopDetailInfoFragment extends BaseFragment{
	private static final String TAG = "FinalPageFragment";
	private MusicMode musicMode;
	OnMusicSelectedListener mListener;
	RingtoneHelper helper;
	private View musicBuffingBar;
	private Button playButton;
	private Button shareImg;
	private BroadcastReceiver receiver = null;
	/**
	 * Main scene fragment, looked up by tag on each default-song click and null until then;
	 * onPostExecute reads it to pick the scene title for a successful "set".
	 */
	private MainHomeSceneFragment fragment;
	private DBAdapter dbAdapter;
	private RemindUtils remindUtils;
	/**
	 * Operation type of the latest request, written by doInBackground on the worker thread and
	 * read in onPostExecute; it lives on the fragment, so all RbtOrderInfo tasks share it.
	 */
	private String settingString;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnMusicSelectedListener, or this cast throws
		// ClassCastException during attach.
		mListener = (OnMusicSelectedListener) activity;
		helper = RingtoneHelper.getInstance();
		remindUtils = new RemindUtils(this);
		dbAdapter = new DBAdapter(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper.logv(TAG, "onCreate");
		 // Every view setup and click handler reads musicMode, so the argument bundle must carry a
		 // MusicMode under this key.
		 musicMode = (MusicMode) getArguments().get("MusicMode");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.shop_song_detail_information, container, false);
        WebImageView imageView = (WebImageView) mView.findViewById(R.id.shop_song_detail_img);
        imageView.setImageUrl(musicMode.getImageUrl());
        imageView.loadImage();
        TextView nameView = (TextView) mView.findViewById(R.id.shop_song_detail_name);
        nameView.setText(musicMode.getMusicTitle());
        TextView singerView = (TextView) mView.findViewById(R.id.shop_song_detail_swan);
        singerView.setText(musicMode.getSinger());
        Drawable sceneIcon;
        // Scene ids map to icons: "1" standard, "2" no disturbance, "3" travel, "4" meeting, "5"
        // sport, and any other id falls back to general; the id is the receiver of equals, so it
        // must be non-null.
        if(musicMode.getSceneId().equals("1")){
        	sceneIcon = getActivity().getResources().getDrawable(R.drawable.standard);
        }else if(musicMode.getSceneId().equals("4")){
        	sceneIcon = getActivity().getResources().getDrawable(R.drawable.meeting);
        }else if(musicMode.getSceneId().equals("2")){
        	sceneIcon = getActivity().getResources().getDrawable(R.drawable.no_disturbance);
		}else if(musicMode.getSceneId().equals("3")){
			sceneIcon = getActivity().getResources().getDrawable(R.drawable.travel);
		}else if(musicMode.getSceneId().equals("5")){
			sceneIcon = getActivity().getResources().getDrawable(R.drawable.sport);
		}else{
			sceneIcon = getActivity().getResources().getDrawable(R.drawable.general);
		}
		// A compound drawable needs bounds before it is drawn; the width is the minimum plus 10,
		// so a 32x32 icon gets bounds 0,0,42,32.
		sceneIcon.setBounds(0, 0, sceneIcon.getMinimumWidth()+10, sceneIcon.getMinimumHeight());
		singerView.setCompoundDrawables(sceneIcon, null, null, null);
        TextView validityView = (TextView) mView.findViewById(R.id.shop_song_detail_validity);
        validityView.setText(musicMode.getValidData());
        TextView priceView = (TextView) mView.findViewById(R.id.shop_song_detail_price);
        priceView.setText(String.format(getResources().getString(R.string.shop_song_price), musicMode.getMusicPrice()));
        playButton = (Button) mView.findViewById(R.id.shop_song_detail_audition_button);
        playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click only sends PLAY_MUSIC_MSG; the button image changes when the player's
				// broadcast reaches the receiver.
				startStreamingService(getActivity(), musicMode, Constants.PlayerMsg.PLAY_MUSIC_MSG);
			}
		});
        musicBuffingBar = mView.findViewById(R.id.musicBuffing);
		View defaultMusic = mView.findViewById(R.id.shop_song_detail_default_song);
		defaultMusic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only CMCC users may order; everyone else gets the non-mobile reminder and no
				// dialog.
				if(((RingtoneApplication) getActivity().getApplication()).isCMCC()){
					 fragment = (MainHomeSceneFragment) getActivity().getSupportFragmentManager().findFragmentByTag("main_home_scene_view");
					// The song can be made default when it belongs to standard scene "1" or to the
					// scene the main fragment currently shows; otherwise the toast names that
					// current scene.
					if("1".equals(musicMode.getSceneId())||musicMode.getSceneId().equals(fragment.getCurSceneStateModel().getSceneId())){
						promptDialog("rbt_set", 0);
					}else{
						Toast.makeText(getActivity(), String.format(getString(R.string.can_not_add_to_curscene), fragment.getCurSceneStateModel().getSceneTitle()), Toast.LENGTH_LONG).show();
					}
				}else{
					remindUtils.noMobileUserRemind();
					
				}
				}
		});
		View addSong = mView.findViewById(R.id.shop_song_detail_add_song);
		addSong.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(((RingtoneApplication) getActivity().getApplication()).isCMCC()){
					// Style 0 gives the plain confirm dialog; presenting below uses style 2.
					promptDialog("rbt_order", 0);
					MobclickAgent.onEvent(getActivity(),"AddToMyRingtone",musicMode.getMusicTitle());
				}else{
					remindUtils.noMobileUserRemind();
				}
				}
		});
		View presentSong = mView.findViewById(R.id.shop_song_detail_presen_song);
		presentSong.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Presenting skips the CMCC check and needs no server call here, since both dialog
				// buttons just open another activity.
				promptDialog("rbt_present", 2);
				}
		});
		helper.logv(TAG, "onCreateView");
		
		shareImg = (Button) mView.findViewById(R.id.shop_song_share_img);
		shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getShareDialog();
			}
		});
		
        return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.logv(TAG, "onDestroy");
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		helper.logv(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		helper.logv(TAG, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.logv(TAG, "onPause");
		// Unregistering pairs with the registration in onResume; stopping playback and resetting
		// the bar and button leaves no audition running and no stale state for the next resume.
		getActivity().unregisterReceiver(receiver);
		startStreamingService(getActivity(), musicMode, Constants.PlayerMsg.STOP_MSG);
		musicBuffingBar.setVisibility(View.GONE);
		playButton.setBackgroundResource(R.drawable.shop_song_audition_button);
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.logv(TAG, "onResume");
		// A fresh receiver on each resume, so each pause unregisters exactly the one registered
		// here.
		receiver = new mediaPlayerBrodCastReceiver();
		getActivity().registerReceiver(receiver, getIntentFileter());
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.logv(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		helper.logv(TAG, "onStop");
	}
	@Override
	public Fragment getParent() {
		// Returns the shop group fragment when the tag lookup finds it, and falls back to the base
		// implementation otherwise.
		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_shop_group_view");
        if (f != null) {
                return f;
        }
        return super.getParent();
	}
	// Keeps the audition button and buffering bar in sync with the player's state broadcasts
	class mediaPlayerBrodCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stop, completion and pause all return to idle, with no buffering bar and the
			// audition image. start.play shows the bar with the stop image while loading, play
			// hides the bar and keeps the stop image, and error resets and toasts.
			if (intent.getAction().equals("mp3player.playermusic_stop.action") 
					||intent.getAction().equals("mp3player.streaming.completion.action")
					|| intent.getAction().equals("mp3player.playermusic_pause.action")) {
				musicBuffingBar.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.shop_song_audition_button);
			}else if(intent.getAction().equals("mp3player.streaming.start.play.action")){
				musicBuffingBar.setVisibility(View.VISIBLE);
				playButton.setBackgroundResource(R.drawable.shop_song_audition_button_stop);
			}else if(intent.getAction().equals("mp3player.streaming.play.action")){
				musicBuffingBar.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.shop_song_audition_button_stop);
			}else if(intent.getAction().equals("mp3player.streaming.error.action")){
				musicBuffingBar.setVisibility(View.GONE);
				playButton.setBackgroundResource(R.drawable.shop_song_audition_button);
				Toast.makeText(context, getString(R.string.player_error), Toast.LENGTH_LONG).show();
			}

		}

	}
	/**
	 * Builds the message and buttons from promptType. An unrecognised type gets an empty message
	 * with submit and cancel. Only the positive button sends requests; the neutral one acts only
	 * for "rbt_present". type and activity are final copies so the listeners can capture them.
	 */
	private void promptDialog(String promptType, int DialogStyle) {
		final String type = promptType;
		final Activity activity = getActivity();
		String message = "";
		String title = getString(R.string.nice_tip);
		String positiveString = getString(R.string.submit);
		String negativeString = getString(R.string.cancel);
		// Both the set and order messages are format strings filled with the song's price.
		if (promptType.equals("rbt_set")) {
			message = String.format(getString(R.string.rbt_setting), musicMode.getMusicPrice());
		} else if (promptType.equals("rbt_order")) {
			message = String.format(getString(R.string.rbt_order), musicMode.getMusicPrice());
		}else if (promptType.equals("rbt_present")) {
			message = getString(R.string.rbt_present);
			positiveString = getString(R.string.enter_num);
			negativeString = getString(R.string.contacts);
		} else if (promptType.equals("rbt_open")) {
			message = getString(R.string.rbt_open);
		}
		CustomDialogFragment offerDialog = new CustomDialogFragment(
				new CustomDialogFragment.Builder(getActivity())
						.setTitle(title).setMessage(message)
						.setPositiveButton(positiveString,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (type.equals("rbt_set")) {
											// The second execute argument becomes params[1] and
											// drives the success handling in onPostExecute; "set"
											// orders the song for its own scene id.
											new RbtOrderInfo().execute(RingtoneApi.getClient(getActivity()).setOrderRbt(musicMode.getSceneId(),musicMode.getMusicId()),"set");
											MobclickAgent.onEvent(getActivity(),"OrderRbt",musicMode.getMusicTitle());
										} else if (type.equals("rbt_order")) {
											new RbtOrderInfo().execute(RingtoneApi.getClient(getActivity()).orderRbt(musicMode.getMusicId()),"add");
											MobclickAgent.onEvent(getActivity(),"OrderRbt",musicMode.getMusicTitle());
										} else if (type.equals("rbt_present")) {
											// "Enter number" opens PresentActivity and the
											// contacts button opens RingtoneContactActivity, both
											// with the song serialized under "presentMusic".
											Intent intent = new Intent(activity, PresentActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("presentMusic", musicMode);
											intent.putExtras(bundle);
											activity.startActivity(intent);
										}else if (type.equals("rbt_open")) {
											new RbtOrderInfo().execute(RingtoneApi.getClient(getActivity()).openRbt(),"dredge");
											MobclickAgent.onEvent(getActivity(),"OpenRbt");
										}
									}
								}).setNeutralButton(negativeString,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (type.equals("rbt_present")) {
											Intent intent = new Intent(activity,RingtoneContactActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("presentMusic",musicMode);
											intent.putExtras(bundle);
											activity.startActivity(intent);
										}
									}
								}), DialogStyle);
		offerDialog.show(getActivity().getSupportFragmentManager(),"offerdialog");
	}
	// params[0]: request body, params[1]: operation type ("set", "add" or "dredge")
	class RbtOrderInfo extends AsyncTask<String, Void, String>{
		/**
		 * Built when the task is constructed, so the task must be created while the fragment is
		 * attached and getActivity() is non-null.
		 */
		ProgressDialog mDialog = new ProgressDialog(getActivity());
		boolean isAddToDb;
		{
			this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mDialog.setMessage("\u8bf7\u7a0d\u540e...");
			this.mDialog.setIndeterminate(false);
			this.mDialog.setCancelable(false);
			isAddToDb = false;
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on the worker thread; a null result stands for a failed request and is handled
			// as such in onPostExecute.
			String resultString = HttpGetString.httpGetXMLString(getActivity(), RingtoneApi.ht, params[0], "post");
			settingString = params[1];
			// Any non-null type sets the flag, and every caller in this class passes "set", "add"
			// or "dredge", so it is true for all of them.
			isAddToDb = params[1] == null ? false:true;
			return resultString;
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so every result path, including a null response, clears the spinner.
			// A page that left its activity meanwhile shows and stores nothing.
			mDialog.dismiss();
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if(result != null){
				// The text between the tags is extracted. M301001 offers to open the service,
				// M302003 only shows the info, and M302011 shows it and stores the song.
				String resCode = OperateString.find(result, "<rescode>", "</rescode>");
				String resInfo = OperateString.find(result, "<resinfo>", "</resinfo>");
				if(resCode.equals("M301001")){
					promptDialog("rbt_open", 0);
				}else if(resCode.equals("M302003")){
					Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG).show();
				}else if(resCode.equals("M302011")){
					Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG).show();
					// Stored with the same value 2 that a "1" result uses below.
					dbAdapter.insertMusicMode(musicMode, 2);
					MobclickAgent.onEvent(getActivity(),"OrderRbtSuccess");
				}else{
					Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG).show();
					// Code "1" stores the song for "set" and "add" but not for "dredge". "set"
					// also makes it the default of its own scene: the standard one, or else the
					// scene shown in the fragment field that the default-song click assigned.
					if(resCode.equals("1")&&isAddToDb&&!"dredge".equals(settingString)){
						dbAdapter.insertMusicMode(musicMode, 2);
						MobclickAgent.onEvent(getActivity(),"OrderRbtSuccess");
						if("set".equals(settingString)){
							dbAdapter.updateSceneDefaultMusic(musicMode.getMusicId(), "1".equals(musicMode.getSceneId()) ? Constants.SceneStateTitle.SCENE_STANDARD : fragment.getCurSceneStateModel().getSceneTitle());
							MobclickAgent.onEvent(getActivity(),"SettingRbt",musicMode.getMusicTitle());
						}
					}
				}
				
			}else{
				// A null response gives the same failure toast whatever the operation was.
				Toast.makeText(getActivity(), getString(R.string.present_fail), Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			mDialog.show();
		}
		
	}
	/**
	 * Builds a share dialog listing targets from ShareDialogListAdapter. A pick dismisses the
	 * dialog and dispatches on which substring the item's share_title text contains, checking in
	 * order so the first match wins. The host activity must be a WXEntryActivity, or the casts
	 * throw. SMS gets only singer and title, while the other targets also get the stream URL.
	 */
	protected void getShareDialog() {
		final CustomDialogFragment shareDialog = new CustomDialogFragment();
		CustomDialogFragment.Builder customBuilder = new CustomDialogFragment.Builder(
				getActivity());

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ListView shareListView = (ListView) inflater.inflate(R.layout.share_dialog,
				null);
		shareListView.setAdapter(new ShareDialogListAdapter(getActivity()));
		
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				shareDialog.dismiss();
				TextView textview = (TextView) view.findViewById(R.id.share_title);
				String stringTitle = textview.getText().toString();
				if(stringTitle.contains("\u77ed\u4fe1")){
					((WXEntryActivity) getActivity()).shareToSMS(
							musicMode.getSinger(), musicMode.getMusicTitle());
				}else if(stringTitle.contains("\u65b0\u6d6a")){
					((WXEntryActivity) getActivity()).shareToWeiBo(
							musicMode.getStreamUrl(),musicMode.getMusicTitle(), musicMode.getSinger());
				}else if(stringTitle.contains("\u670b\u53cb\u5708")){
					((WXEntryActivity) getActivity()).shareToWXTimeline(true,
							musicMode.getStreamUrl(),musicMode.getMusicTitle(), musicMode.getSinger());
				}else if(stringTitle.contains("\u597d\u53cb")){
					((WXEntryActivity) getActivity()).shareToWXTimeline(false,
							musicMode.getStreamUrl(),musicMode.getMusicTitle(), musicMode.getSinger());
				}
			}
		});
		customBuilder
				.setTitle(R.string.share_to)
				.setContentView(shareListView)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		
		// The builder must be attached before show, since the dialog is laid out from it.
		shareDialog.setBuilder(customBuilder);

		shareDialog.show(getActivity().getSupportFragmentManager(),"shareDialog");
	}
}
