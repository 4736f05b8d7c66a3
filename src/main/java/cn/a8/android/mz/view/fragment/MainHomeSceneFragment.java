/*
 * Drives a home screen where the user picks a scene profile and the song that goes with it, then
 * saves both to a server and applies them on the device. On first run GetNetworkDataTask fetches
 * the scene list and seeds default settings in the database. Later runs read the active scene from
 * DBAdapter. Picks made in the path menu and the song gallery change the shared fields
 * curSceneStateModel, gallerySlideIndex, currentStatu, perCurScene and orginalScene. The OK button
 * then sends a request through AddSceneTask, and the parsed reply arrives at
 * setRingtoneBackResult, setAddSceneInfo or setDredgeRingtoneResult, which update the database,
 * sound profile, brightness and notification. onResume loads data and registers the player
 * receiver; onPause unregisters it and stops playback, so the two must stay paired.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.api.model.SceneSettingMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.api.model.WidgetSettingMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.service.FloatingWindowService;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RemindUtils;
import cn.a8.android.mz.utils.RingProfile;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.utils.ScreenBrightnessTool;
import cn.a8.android.mz.view.adapter.SceneGalleryAdapter;
import cn.a8.android.mz.widget.CanNotScrollGallery;
import cn.a8.android.mz.widget.CustomDialogFragment;
import cn.a8.android.mz.widget.PathMenuViewTwo;
import cn.a8.android.mz.widget.SceneTipDialog;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xml.AddSceneHandler;
import xml.DredgeRingtoneHandler;
import xml.MainHomeSceneHandler;
import xml.ParseXmlData;
import xml.SetRingtoneHandler;

/**
 * Acts as the listener for three sources: touches in the scene path menu, clicks on the status
 * area and the OK button, and the play buttons inside gallery items. Each of them feeds the same
 * shared selection state.
 */
public class MainHomeSceneFragment extends BaseFragment implements
		PathMenuViewTwo.OnTouchStatusListener, View.OnClickListener,
		SceneGalleryAdapter.OnPlayButtonListener {
	private static final String Tag = "MainHomeSceneFragment";
	private CanNotScrollGallery adGallery;
	private PathMenuViewTwo mPathMenuViewTwo;
	private LinearLayout linearLayout;
	private TextView mSceneTextView;
	private ImageView mOkImageView,mNoClickView;
	private SceneGalleryAdapter galleryAdapter;
	private TextView mSceneSong;
	private boolean isSaveStateFlag = false; // 标记是否要保存状态
	private ImageView playButton,prevPlayButton;
	/**
	 * Scene title chosen in the path menu or given to a newly added scene. A successful save
	 * writes it as the default scene, and it is filled from the current model when it is null or
	 * empty.
	 */
	private String currentStatu;
	private String addSceneTitle, addSceneId;
	private List<String> sceneCustomModeIdList;
	private HashMap<String, SceneStateModel> sceneStateModeMap;
	private SceneStateModel curSceneStateModel;
	private DBAdapter dbAdapter;

	/**
	 * Title of the scene last loaded as the saved one. onStatuTouch compares each pick with it to
	 * tell a return to the saved scene from a real change.
	 */
	private String orginalScene;
	/**
	 * Comma-separated scene titles. They are passed to the path menu and split by containAddScene
	 * to reject duplicate names.
	 */
	private String stateString;

	private View musicBuffingBar,prevBuffingBar;

	private BroadcastReceiver receiver = null;

	/**
	 * Index of the scene's default song in its music list, taken from indexOf, so it is -1 when
	 * the default is not in the list. Selecting this index does not count as a song change.
	 */
	private int currentSceneIndex = 0;
	/**
	 * Gallery position last selected. Saving, and the result of a save, read the song at this
	 * index.
	 */
	private int gallerySlideIndex = 0;
	/**
	 * onResume sets it true, so the first selection event (the one setSelection fires) goes to the
	 * branch that clears it without showing the OK button. Only later slides can show OK.
	 */
	private boolean isGallerySlide = true; // 是否左右滑动
	/**
	 * Once a different scene is picked, landing back on that scene's default song still keeps the
	 * OK button visible.
	 */
	private boolean isScenecChange = false; // 用来标记滑动界面的时候是否改变

	private boolean isFirstFlag = false;
	/**
	 * True when the latest selection moved to a new position. This gates the fourth navigation
	 * step.
	 */
	private boolean isNeedNavigationFour = false;

	private Notification mNotification;
	/**
	 * A fixed id, so each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFICATIN_ID = 333;
	private BaseGroupFragment baseGroupFragment;
	private RingtoneHelper listenHelper;

	private AudioManager audio;
	private RemindUtils remindUtils;
	/**
	 * currentSongId is the id of the song whose play button was tapped last. lastSongId holds the
	 * id recorded at the last player broadcast, and the two are compared to reset the old button.
	 */
	private String currentSongId;
	private String lastSongId;
	
	/**
	 * Last gallery position seen by the selection listener. Every programmatic setSelection also
	 * writes it, so that jump does not count as a move.
	 */
	private int lastPosition = 0;

	/**
	 * Posts timed steps of the guided navigation. Message 2 follows initData and message 3 follows
	 * a song change while navigation is needed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Returns to the status view showing the current scene title, with the OK button
			// hidden.
			case 1:
				linearLayout.setVisibility(View.VISIBLE);
				setTextToTextView(curSceneStateModel.getSceneTitle());
				mPathMenuViewTwo.setVisibility(View.GONE);
				mOkImageView.setVisibility(View.GONE);
				mNoClickView.setVisibility(View.VISIBLE);
				break;

			// Disables the parent's buttons, shows the navigation overlay and locks the gallery.
			case 2:
				baseGroupFragment.setButtonNoClickble();
				baseGroupFragment.showNavigation();
				setGalleryCanScroll(false, false);
				break;

			// Fourth step: the gallery and status area are locked and only the OK button can be
			// clicked.
			case 3:
				baseGroupFragment.setNavigationBg(Constants.NavigationStepId.NAVIGATION_STEP_FOUR);
				setGalleryCanScroll(false, false);
				linearLayout.setClickable(false);
				mOkImageView.setVisibility(View.VISIBLE);
				mOkImageView.setClickable(true);
				helper.logv(Tag, "mNoClickView "+mNoClickView);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Title of the scene that was current when the path menu was last touched. It is compared with
	 * currentStatu to tell a song-only change from a scene change.
	 */
	private String perCurScene;
	private RingProfile ringProfile;
	/**
	 * Assigned in both onAttach and onCreate. onAttach runs first, so logging works from either
	 * callback onward.
	 */
	RingtoneHelper helper ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = RingtoneHelper.getInstance();
		ringProfile = RingProfile.getInstance();
		remindUtils = new RemindUtils(this);
		helper.logv(Tag, "onCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		helper = RingtoneHelper.getInstance();
		helper.logv(Tag, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.main_home_scene,
				container, false);
		init(fragmentView);

		helper.logv(Tag, "onCreateView");

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.logv(Tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		helper.logv(Tag, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		helper.logv(Tag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.logv(Tag, "onPause");

		// Pairs with the registration in onResume; each resume registers a fresh receiver
		// instance.
		getActivity().unregisterReceiver(receiver);

		// Stops any preview playback and resets the play icon, so no button is left in its playing
		// state when the screen returns.
		startStreamingService(getActivity(), null, Constants.PlayerMsg.STOP_MSG);
		changeCurrentSongIconState(false, false);
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the receiver and widget checks. On later runs it loads the scene from the
		// database at once; on first run it starts an async fetch.
		getNetworkData();
		MyshopGroupFragment.isRingtonFlag = false;
		helper.logv(Tag, "onResume");
		receiver = new mediaPlayerBrodCastReceiver();

		getActivity().registerReceiver(receiver, getIntentFileter());

		isGallerySlide = true;

		dbAdapter = new DBAdapter(getActivity());
		// A widget setting of 1 starts the floating window service. The first-run seeding inserts
		// a widget setting with value 1.
		int widgetSetting = dbAdapter.getWidgetSettingById(1);
		if (widgetSetting == 1) {
			Intent floatService = new Intent(getActivity(),
					FloatingWindowService.class);
			getActivity().startService(floatService);
			MobclickAgent.onEvent(getActivity(), "WidgetFeature");
		} else {
			helper.logv(Tag, "widget setting close");
		}
		// On first run the fetch is still in flight here, so the model can be null and the profile
		// is applied later, after a save.
		if (curSceneStateModel != null) {
			setSceneRingtone(curSceneStateModel.getSceneId());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.logv(Tag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		helper.logv(Tag, "onStop");
	}

	@Override
	public void init(View fragmentView) {
		super.init(fragmentView);
		listenHelper = RingtoneHelper.getInstance();
		adGallery = (CanNotScrollGallery) fragmentView
				.findViewById(R.id.gallery);
		// 左边距设为屏幕宽度的负1/4
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) adGallery
				.getLayoutParams();
		// Pulls the gallery left by a quarter of the screen width; for example, a width of 1080 px
		// gives a left margin of -270.
		mlp.setMargins(-(dm.widthPixels / 4),
				mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

		linearLayout = (LinearLayout) fragmentView
				.findViewById(R.id.linearLayout);

		mSceneTextView = (TextView) fragmentView.findViewById(R.id.sceneStatu);
		mSceneSong = (TextView) fragmentView.findViewById(R.id.sceneSong);
		mOkImageView = (ImageView) fragmentView.findViewById(R.id.okButton);
		mNoClickView = (ImageView) fragmentView.findViewById(R.id.noClickButton);

		mPathMenuViewTwo = (PathMenuViewTwo) fragmentView
				.findViewById(R.id.pathMenu);
		
		mOkImageView.setOnClickListener(this);
		mPathMenuViewTwo.setOnTurnplateListener(this);
		linearLayout.setOnClickListener(this);
		
		audio = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		
		// Found by fragment tag first, falling back to the base lookup. The navigation calls below
		// depend on it.
		baseGroupFragment = (BaseGroupFragment) getParent();
		
		if(baseGroupFragment.isNeedNavigation()){
			baseGroupFragment.setButtonNoClickble();
		}
		
	}

	@Override
	public void initData() {
		super.initData();

		galleryAdapter = new SceneGalleryAdapter(getActivity(),
				curSceneStateModel.getMusicList());
		adGallery.setAdapter(galleryAdapter);
		galleryAdapter.notifyDataSetChanged();
		galleryAdapter.setOnPlayButtonListener(this);

		adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				helper.logv(Tag, "onItemClick;position value is" + position
						+ ";id=" + id);
				// The gallery has one slot after the last song. A click on it opens the add tab,
				// except while navigation is needed.
				if (position == curSceneStateModel.getMusicList().size()) {
					helper.logv(Tag, "click add button");
					if(!baseGroupFragment.isNeedNavigation()){
						baseGroupFragment.setTabHostCurrentTab(1);
					}
					MobclickAgent.onEvent(getActivity(), "AddRbt");
				}
			}
		});

		adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				helper.logi(Tag, "setOnItemSelectedListener;position value is" + position
						+ ";id=" + id+ ";lastPosition="+lastPosition+";adGallery.getCount()="+adGallery.getCount());

				// Compared before lastPosition is overwritten, so it records whether the user
				// actually moved.
				if(position != lastPosition){
					isNeedNavigationFour = true;
				}else {
					isNeedNavigationFour = false;
				}
				
				lastPosition = position;
				gallerySlideIndex = position;
				helper.logi(Tag, "isSaveStateFlag value is " + isSaveStateFlag);
				helper.logi(Tag, "xx value is " + currentSceneIndex);
				// Recomputed on every selection because refreshGalleryAdapter can replace the
				// model between events.
				currentSceneIndex = curSceneStateModel.getMusicList().indexOf(
						curSceneStateModel.getDefaultMusicMode());
				helper.logi(Tag, "xxjjjj value is " + currentSceneIndex);

				// The trailing add slot has no song, so the default song's title stays shown.
				if (position < curSceneStateModel.getMusicList().size()) {
					mSceneSong.setText(curSceneStateModel.getMusicList()
							.get(position).getMusicTitle());
				} else {
					if (curSceneStateModel.getDefaultMusicMode() != null)
						mSceneSong.setText(curSceneStateModel
								.getDefaultMusicMode().getMusicTitle());
				}

				// OK appears only for a real user slide to another song that is not the add slot.
				// For example, with default index 1 and three songs, selecting 2 after the first
				// event shows OK, while selecting 3 (the add slot) does not.
				if (position != currentSceneIndex
						&& position != curSceneStateModel.getMusicList().size()
						&& !isGallerySlide ) {
					helper.logi(Tag, "position value is " + isGallerySlide);
					
						mOkImageView.setVisibility(View.VISIBLE);
						mNoClickView.setVisibility(View.INVISIBLE);
						isSaveStateFlag = true;
					
				} else {
					helper.loge(Tag, "into else method elseelse");
					// After a scene change, returning to that scene's default song still needs a
					// save, so OK stays up.
					if (position == currentSceneIndex && isScenecChange) {

						helper.loge(Tag,
								"into else method position == currentSceneIndex && isScenecChange");
						
							mOkImageView.setVisibility(View.VISIBLE);
							mNoClickView.setVisibility(View.INVISIBLE);
						
					} else {
						
						
						// During navigation OK stays visible but not clickable until message 3
						// enables it.
						if(baseGroupFragment.isNeedNavigation()){
							mOkImageView.setVisibility(View.VISIBLE);
							mOkImageView.setClickable(false);
							mNoClickView.setVisibility(View.INVISIBLE);
						}else{
							mOkImageView.setVisibility(View.GONE);
							mNoClickView.setVisibility(View.VISIBLE);
						}
						isSaveStateFlag = false;
						isGallerySlide = false;
						}
				}
				
				// Only a real move that leaves OK visible triggers the fourth navigation step,
				// posted one second later.
				if(baseGroupFragment.isNeedNavigation() && isNeedNavigationFour && mOkImageView.getVisibility() == View.VISIBLE){
					helper.logi(Tag, "setOnItemSelectedListener to show fourth navigation pic");
					mHandler.sendEmptyMessageDelayed(3, 1000);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 设置默认选中铃声
		if (curSceneStateModel.getDefaultMusicMode() == null) {
			// With no default song the first item becomes the selection.
			lastPosition = 0;
			adGallery.setSelection(0);
			currentSceneIndex = 0;
		} else {
			currentSceneIndex = curSceneStateModel.getMusicList().indexOf(
					curSceneStateModel.getDefaultMusicMode());
		}

		helper.loge(Tag, "currentSceneIndex value is" + currentSceneIndex);
	
		// Written before setSelection so the event that follows sees no move.
		lastPosition = currentSceneIndex;
		adGallery.setSelection(currentSceneIndex);

		// Joins the titles and drops the trailing comma; ids mapping to "A" and "B" give "A,B,",
		// then "A,B". The empty-list case uses the database string, so the substring never runs on
		// an empty builder.
		if (sceneCustomModeIdList != null && sceneCustomModeIdList.size() > 0) {
			StringBuilder sbuilder = new StringBuilder();
			for (int i = 0; i < sceneCustomModeIdList.size(); i++) {
				SceneStateModel ssm = sceneStateModeMap
						.get(sceneCustomModeIdList.get(i));
				sbuilder.append(ssm.getSceneTitle());
				sbuilder.append(",");
			}
			stateString = sbuilder.toString().substring(0,
					sbuilder.toString().length() - 1);
			// The custom-entry label is appended only while there are fewer than 12 ids.
			if (sceneCustomModeIdList.size() < 12) {
				stateString += ",自定义";
			}
		} else {
			if (dbAdapter == null) {
				dbAdapter = new DBAdapter(getActivity());
			}
			stateString = dbAdapter.getAllSenceMode();
		}
		if (curSceneStateModel != null) {
			setTextToTextView(curSceneStateModel.getSceneTitle());
		}
		helper.logi(Tag, "initData;curSceneStateModel.getSceneTitle();mNoClickView.getTop()="+mNoClickView.getTop());
		// The third setupViews argument is false while navigation is needed and true otherwise.
		if(baseGroupFragment.isNeedNavigation()){
			mPathMenuViewTwo.setupViews(stateString,
				curSceneStateModel.getSceneTitle(),false);
		}else {
			mPathMenuViewTwo.setupViews(stateString,
					curSceneStateModel.getSceneTitle(),true);
		}

		setCurSceneMusicSong();
		
		if(baseGroupFragment.isNeedNavigation()){
			mHandler.sendEmptyMessageDelayed(2, 800);
		}
	}

	/**
	 * Shows the default song's title, falling back to the first song when the default has no title
	 * or there is no default. A NullPointerException, such as a null model, is caught and only
	 * printed.
	 */
	private void setCurSceneMusicSong() {
		try {
			if (curSceneStateModel != null
					&& curSceneStateModel.getDefaultMusicMode() != null) {
				String curMusicTitle = curSceneStateModel.getDefaultMusicMode()
						.getMusicTitle();
				if (curMusicTitle != null) {
					mSceneSong.setText(curMusicTitle);
				} else {
					if (curSceneStateModel.getMusicList().size() > 0) {
						mSceneSong.setText(curSceneStateModel.getMusicList()
								.get(0).getMusicTitle());
					}
				}

			} else {
				if (curSceneStateModel.getMusicList().size() > 0) {
					if (curSceneStateModel.getMusicList().size() > 0) {
						mSceneSong.setText(curSceneStateModel.getMusicList()
								.get(0).getMusicTitle());
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-character titles use 42sp and all other lengths 37sp; for example, a three-character
	 * custom title gets 37sp.
	 */
	private void setTextToTextView(String curStatu){
		mSceneTextView.setText(curStatu);
		if (curStatu.length() == 2) {
			mSceneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 42);
		} else {
			mSceneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 37);
		}
	}
	
	@Override
	public void onStatuTouch(String statu) {
		helper.loge(Tag, "onStatuTouch;statu="+statu);
		if(baseGroupFragment.isNeedNavigation()){
			baseGroupFragment.setNavigationBg(Constants.NavigationStepId.NAVIGATION_STEP_THREE);
			linearLayout.setClickable(false);
			mOkImageView.setClickable(false);
		}
		currentStatu = statu;
		// Captured before refreshGalleryAdapter replaces the model, so it holds the scene shown
		// before this pick.
		perCurScene = curSceneStateModel.getSceneTitle();
		linearLayout.setVisibility(View.VISIBLE);
		setTextToTextView(statu);
		mPathMenuViewTwo.setVisibility(View.GONE);

		// Same scene as both the current and the saved one: nothing to save and no reload.
		if (currentStatu.equals(perCurScene)&& statu.equals(orginalScene)) {
		    mOkImageView.setVisibility(View.GONE);
			mNoClickView.setVisibility(View.VISIBLE);
		} else {
			// Back to the saved scene after browsing another: all change flags reset and its songs
			// reload.
			if (statu.equals(orginalScene)) {
				isSaveStateFlag = false;
				isGallerySlide = true;
				isScenecChange = false;
				
				mOkImageView.setVisibility(View.GONE);
				mNoClickView.setVisibility(View.VISIBLE);
				helper.logv(Tag, "more click ");
				refreshGalleryAdapter(statu);
			} else {
				// A different scene: it is marked changed and OK is shown at once, even before a
				// song is chosen.
				isScenecChange = true;
				isSaveStateFlag = true;
				mOkImageView.setVisibility(View.VISIBLE);
				mNoClickView.setVisibility(View.GONE);
				refreshGalleryAdapter(statu);
			}
		}
		setGalleryCanScroll(true, false);
	}

	/**
	 * Clears the gallery before replacing the model, then loads the named scene and its songs from
	 * the database. It reselects that scene's default song and updates the song title;
	 * lastPosition is set before setSelection so the jump is not taken as a move.
	 */
	private void refreshGalleryAdapter(String statu) {
		galleryAdapter.clear();
		galleryAdapter.notifyDataSetChanged();
		setMusicModeToCurScene(statu, 1);
		galleryAdapter.addItems(curSceneStateModel.getMusicList());
		currentSceneIndex = curSceneStateModel.getMusicList().indexOf(
				curSceneStateModel.getDefaultMusicMode());

		helper.loge(Tag, "refreshGalleryAdapter;currentSceneIndex value is"
				+ currentSceneIndex);
		
		lastPosition = currentSceneIndex;
		adGallery.setSelection(currentSceneIndex);
		galleryAdapter.notifyDataSetChanged();
		// 设置歌曲名
		setCurSceneMusicSong();
	}

	/**
	 * 首次进入情景模式弹出提示的方法
	 * 
	 */
	private void defaultSceneFristRemind(String sceneId) {
		// Only ids 1 to 5 get a tip. Any other id returns before the database flag is written, so
		// it is never marked as reminded.
		if (sceneId.equals("1")) {
			sceneTipDialog("标准", "开启", "开启", "系统值", null, null);
		} else if (sceneId.equals("4")) {
			sceneTipDialog("会议", "关闭", "开启", "最小", null, "开启");
		} else if (sceneId.equals("5")) {
			sceneTipDialog("运动", "开启", "开启", "最大", null, null);
		} else if (sceneId.equals("3")) {
			sceneTipDialog("旅游", "关闭", "关闭", "最小", "最大", "开启");
		} else if (sceneId.equals("2")) {
			sceneTipDialog("勿扰", "关闭", "关闭", "最小", null, "开启");
		}else{
			return;
		}
		dbAdapter.updateCurrentSceneIsRemindBySceneId(sceneId);
	}

	// 情景模式提示对话框
	private void sceneTipDialog(String curStatu, String ring, String vibrate,
			String volume, String screen, String humgup) {
		// The negative button only dismisses; nothing else is changed.
		SceneTipDialog tipDialog = new SceneTipDialog(getActivity(), curStatu,
				ring, vibrate, volume, screen, humgup);
		tipDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		tipDialog.show(getActivity().getSupportFragmentManager(),
				"settingDialog");
	}

	@Override
	public void onClickBackButton() {
		helper.loge(Tag, "onClickBackButton");
		// 更多界面点击返回按钮调用
		isScenecChange = false;
		linearLayout.setVisibility(View.VISIBLE);
		setTextToTextView(orginalScene);
		mPathMenuViewTwo.setVisibility(View.GONE);
		mOkImageView.setVisibility(View.GONE);
		mNoClickView.setVisibility(View.VISIBLE);
		setGalleryCanScroll(true, false);
		refreshGalleryAdapter(orginalScene);
	}

	@Override
	public void onClickCustomStatu() {
		// Starts the custom scene flow, which continues in promptAddSceneDialog and, after the
		// server replies, in setAddSceneInfo.
		listenHelper.loge(Tag, "onClickCustomStatu");
		// 创建自定义情景模式功能在这里
		MobclickAgent.onEvent(getActivity(), "CreateCustomState");
		promptAddSceneDialog();
	}

	/**
	 * Each character is drawn from the ten digits, so length 4 can give "0472"; a leading zero is
	 * handled in setAddSceneInfo.
	 */
	private static synchronized String getRandomString(int length) {// length表示生成字符串的长度
		String base = "0123456789";
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int range = base.length();
		for (int i = 0; i < length; i++) {
			sb.append(base.charAt(r.nextInt(range)));
		}
		return sb.toString();
	}

	// 判断添加的新情景是否重复
	private boolean containAddScene(String addScene) {
		// Falls back to the database list when stateString is empty. The trimmed name must equal
		// one title exactly; for "A,B", the input " B " matches and "BB" does not.
		if (stateString == null || "".equals(stateString)) {
			stateString = dbAdapter.getAllSenceMode();
		}

		String[] status = stateString.split(",");
		for (int i = 0; i < status.length; i++) {
			if (addScene.trim().equals(status[i])) {
				return true;
			}
		}
		return false;
	}

	// 自定义情景模式
	private void promptAddSceneDialog() {
		// Asks for a custom scene name. It checks the name on submit, generates a four-digit id,
		// and sends the add request with a progress dialog.
		final EditText editText = new EditText(getActivity());
		editText.setHint(R.string.add_scene_prompt);
		CustomDialogFragment addSceneDialog = new CustomDialogFragment(
				new CustomDialogFragment.Builder(getActivity())
						.setTitle(getString(R.string.add_scene))
						.setContentView(editText)
						.setPositiveButton(getString(R.string.submit),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										addSceneTitle = editText.getText()
												.toString();
										// Matches zero or more characters from the CJK ideograph
										// range only; the empty case is caught by the check before
										// it.
										String chineseRegex="^[\u4e00-\u9fa5]{0,}$";
										Pattern mPattern = Pattern.compile(chineseRegex);
										Matcher matcher = mPattern
												.matcher(addSceneTitle);
										helper.logv(Tag,
												"addSceneTitle value is"
														+ addSceneTitle);
										// Checks run in order: empty, characters outside the
										// range, more than three characters after trimming,
										// duplicate name. Only a name that passes all four reaches
										// the request.
										if (TextUtils.isEmpty(addSceneTitle)) {
											Toast.makeText(
													getActivity(),
													R.string.keyword_cannot_null,
													Toast.LENGTH_SHORT).show();
										} else if (!matcher.matches()) {
											Toast.makeText(
													getActivity(),
													R.string.invalid_add_scene_prompt,
													Toast.LENGTH_SHORT).show();
										} else if (addSceneTitle.trim()
												.length() > 3) {
											Toast.makeText(
													getActivity(),
													R.string.more_add_scene_prompt,
													Toast.LENGTH_SHORT).show();
										} else if (containAddScene(addSceneTitle)) {
											Toast.makeText(
													getActivity(),
													R.string.same_add_scene_prompt,
													Toast.LENGTH_SHORT).show();
										} else {
											addSceneId = getRandomString(4);
											helper.logv(Tag,
													"addSceneId value is"
															+ addSceneId);
											dialog.dismiss();
											// false makes the task show a blocking progress
											// dialog; the flag "add" selects the add-scene parser.
											new AddSceneTask(false)
													.execute(
															RingtoneApi
																	.getClient(getActivity())
																	.addSceneInfo(
																			addSceneId,
																			addSceneTitle),
															"add");
										}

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

		addSceneDialog.show(getActivity().getSupportFragmentManager(), "exitDialog");

		// Unlocks the gallery as soon as the dialog is shown, whichever button is pressed later.
		setGalleryCanScroll(true, false);
	}

	/**
	 * A result code of "1" creates the scene locally on the UI thread. It inserts the scene and
	 * its default settings, loads its songs, selects the default and leaves OK visible so the user
	 * can save it. Any other code only shows the server message.
	 */
	public void setAddSceneInfo(final String resCode, final String resInfo,
			final String defaltMusicId) {
		if ("1".equals(resCode)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MobclickAgent.onEvent(getActivity(),
							"CreateCustomStateSuccess", addSceneTitle);
					linearLayout.setVisibility(View.VISIBLE);
					setTextToTextView(addSceneTitle);
					mPathMenuViewTwo.setVisibility(View.GONE);
					mOkImageView.setVisibility(View.GONE);
					mNoClickView.setVisibility(View.VISIBLE);
					galleryAdapter.clear();
					galleryAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG)
							.show();
					SceneStateModel sceneStateModel = new SceneStateModel();
					// Drops one leading zero from the generated id; "0472" becomes "472", while
					// "0047" becomes "047".
					String firstStirng = (String) addSceneId.subSequence(0, 1);
					helper.logv(Tag, "firstStirng" + firstStirng);
					if (firstStirng.equals("0")) {
						addSceneId = addSceneId.substring(1, addSceneId.length());
					}
					sceneStateModel.setSceneId(addSceneId);
					sceneStateModel.setSceneTitle(addSceneTitle);
					sceneStateModel.setDefaultMusicModeId(defaltMusicId);
					if (dbAdapter == null) {
						dbAdapter = new DBAdapter(getActivity());
					}
					dbAdapter.insertSceneMode(sceneStateModel);

					// 设置默认
					int screenLight = ScreenBrightnessTool
							.getScreenBrightness(getActivity());
					SceneSettingMode sceneSettingMode = new SceneSettingMode();
					sceneSettingMode.setSceneType(addSceneId);
					sceneSettingMode.setRingtoneSetting(1);
					sceneSettingMode.setVibrateSetting(1);
					sceneSettingMode.setVolumeSetting(4);
					sceneSettingMode.setAutoHungupSetting(0);
					sceneSettingMode.setLightSetting(screenLight);
					// These defaults match the custom branch in initSettingModelOnFirst.
					sceneSettingMode.setDurationSetting(28800);
					dbAdapter.insertSceneSettingMode(sceneSettingMode);

					dbAdapter.setAllMusicBySceneId(sceneStateModel);
					galleryAdapter.addItems(sceneStateModel.getMusicList());
					int setPosition = sceneStateModel.getMusicList().indexOf(
							sceneStateModel.getDefaultMusicMode());
					
					// Set before setSelection so the jump is not taken as a user move.
					lastPosition = setPosition;
					adGallery.setSelection(setPosition);
					galleryAdapter.notifyDataSetChanged();
					mOkImageView.setVisibility(View.VISIBLE);
					mNoClickView.setVisibility(View.INVISIBLE);

					// Replaces curSceneStateModel with the new scene, so the next OK press saves
					// this scene.
					setMusicModeToCurScene(addSceneTitle, 1);
					currentStatu = addSceneTitle;
					// 设置歌曲名
					if (sceneStateModel != null
							&& sceneStateModel.getDefaultMusicMode() != null) {
						String curMusicTitle = sceneStateModel
								.getDefaultMusicMode().getMusicTitle();
						mSceneSong.setText(curMusicTitle);
					} else {
						if (sceneStateModel.getMusicList().size() > 0) {
							mSceneSong.setText(sceneStateModel.getMusicList()
									.get(0).getMusicTitle());
						}
					}
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

	/**
	 * Does nothing until a play button has been tapped, since playButton starts null.
	 */
	private void stopMusic() {
		if (playButton != null) {
			startStreamingService(getActivity(), null, Constants.PlayerMsg.STOP_MSG);
			playButton.setBackgroundResource(R.drawable.play);
			galleryAdapter.setPlayFlag(false);
			musicBuffingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		helper.logi(Tag, "onClick==" + v.getId());
		switch (v.getId()) {
		case R.id.linearLayout:
			helper.logi(Tag, "onClick==sceneStatu");
			
			if(baseGroupFragment.isNeedNavigation()){
				baseGroupFragment.setNavigationBg(Constants.NavigationStepId.NAVIGATION_STEP_TWO);
			}
			
			if (dbAdapter == null) {
				dbAdapter = new DBAdapter(getActivity());
			}
			// Reloads the titles from the database each time, so scenes added since initData
			// appear.
			stateString = dbAdapter.getAllSenceMode();
			
			if(baseGroupFragment.isNeedNavigation()){
				mPathMenuViewTwo.setupViews(stateString,
						curSceneStateModel.getSceneTitle(),false);
			}else {
				mPathMenuViewTwo.setupViews(stateString,
						curSceneStateModel.getSceneTitle(),true);
			}
			linearLayout.setVisibility(View.GONE);
			mOkImageView.setVisibility(View.GONE);
			mNoClickView.setVisibility(View.INVISIBLE);
			mPathMenuViewTwo.setVisibility(View.VISIBLE);
			// The gallery is locked while the menu is open, and any preview is stopped.
			setGalleryCanScroll(false, false);
			
			if(playButton != null){
				stopMusic();
			}
			
			break;
		case R.id.okButton:
			helper.logi(Tag, "onClick==tosaveScenecChange");
			
			if(baseGroupFragment.isNeedNavigation()){
				setGalleryCanScroll(true, false);
				linearLayout.setClickable(true);
				baseGroupFragment.setButtonClickble();
			}
			
			// Only when the application's isCMCC check passes is the save sent. Otherwise the
			// pending change is dropped and a reminder is shown.
			if(((RingtoneApplication) getActivity().getApplication()).isCMCC()){
				saveScenecChange();
			} else {
				isSaveStateFlag = false;
				isScenecChange = false;
				mOkImageView.setVisibility(View.GONE);
				mNoClickView.setVisibility(View.VISIBLE);
				remindUtils.noMobileUserRemind();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Commits the current pick. It clears the change flags, shows a first-time tip, sends the song
	 * chosen at gallerySlideIndex to the server and posts a pending notification. If the index is
	 * the add slot, for example 3 with three songs, get throws before anything is sent.
	 */
	private void saveScenecChange(){
		isSaveStateFlag = false;
		isScenecChange = false;
		mOkImageView.setVisibility(View.GONE);
		mNoClickView.setVisibility(View.VISIBLE);
		// An isRemind of 0 means the scene's tip was never shown; the flag is set in memory before
		// the tip is shown.
		int isRemind = curSceneStateModel.getIsRemind();
		if (isRemind == 0) {
			curSceneStateModel.setIsRemind(1);
			defaultSceneFristRemind(curSceneStateModel.getSceneId());
		}
		// The current model becomes the saved scene before the request, so a later onStatuTouch
		// compares against it.
		orginalScene = curSceneStateModel.getSceneTitle();

		String musicId;
		try {
			musicId = curSceneStateModel.getMusicList()
					.get(gallerySlideIndex).getMusicId();
			String musicName = curSceneStateModel.getMusicList()
					.get(gallerySlideIndex).getMusicTitle();
			
			// An empty or null song id falls back to the first song's id.
			if(musicId == null || "".equals(musicId)){
				musicId = curSceneStateModel.getMusicList()
						.get(0).getMusicId();
			}
			mSceneSong.setText(musicName);
			// With no earlier menu touch, only a song change is logged.
			if (perCurScene != null) {
				if (perCurScene.equals(orginalScene)) {// 更换铃声
					
					helper.logv(Tag, "铃声发生变化");
					MobclickAgent.onEvent(getActivity(), "SettingRbt", musicName);
				} else {// 更换情景模式，同时更换铃声
					
					helper.logv(Tag, "状态发生变化");
					MobclickAgent.onEvent(getActivity(), "SettingRbt", musicName);
					MobclickAgent.onEvent(getActivity(),
							"ChangeSceneStatus", currentStatu);
				}
			} else {
				helper.logv(Tag, "铃声发生变化");
				MobclickAgent.onEvent(getActivity(), "SettingRbt", musicName);
			}
			
			// isClick true builds text of the form status prefix + scene + " - " + song.
			createNotification(orginalScene, musicName, true, false);
			
			// true means no progress dialog. A null reply makes onPostExecute roll back.
			new AddSceneTask(true).execute(
					RingtoneApi.getClient(getActivity()).setRbt(
							curSceneStateModel.getSceneId(), musicId,
							orginalScene), "setRingtone");
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// Nothing was sent: back to the saved scene.
			rollbackSceneStatu();
		}
	}

	/**
	 * Applies the stored ring, vibrate and volume settings through RingProfile and forces manual
	 * brightness. A stored brightness below 10 is raised to 10, so 5 becomes 10. Combinations
	 * other than 0 or 1 leave the profile unchanged but still set brightness.
	 */
	private void setSceneRingtone(String sceneId) {
		SceneSettingMode settingMode = dbAdapter
				.getSceneSettingModeBySceneType(sceneId);
		int ringtoneSetting = settingMode.getRingtoneSetting();
		int vibrateSetting = settingMode.getVibrateSetting();
		int volumeSetting = settingMode.getVolumeSetting();
		int lightSetting = settingMode.getLightSetting();
		if (lightSetting < 10) {
			lightSetting = 10;
		}

		if (ringtoneSetting == 1 && vibrateSetting == 1) {
			ringProfile.ringAndVibrate(audio, volumeSetting);
		} else if (ringtoneSetting == 1 && vibrateSetting == 0) {
			ringProfile.ring(audio, volumeSetting);
		} else if (ringtoneSetting == 0 && vibrateSetting == 0) {
			ringProfile.silent(audio);
		} else if (ringtoneSetting == 0 && vibrateSetting == 1) {
			ringProfile.vibrate(audio);
		}

		ScreenBrightnessTool.setScreenMode(getActivity(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		ScreenBrightnessTool.saveScreenBrightness(getActivity(), lightSetting);
		ScreenBrightnessTool.setScreenBrightness(getActivity(), lightSetting);
	}

	/**
	 * Code "1" commits the save locally, "M301001" offers to open the service first, and anything
	 * else rolls back. Each path runs on the UI thread.
	 */
	public void setRingtoneBackResult(final String resCode, final String resInfo) {
		helper.logv(Tag, "setRingtoneBackResult" + resInfo);
		if ("1".equals(resCode)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dbAdapter == null){
						dbAdapter = new DBAdapter(getActivity());
					}	
					helper.logv(Tag, "currentStatu value is " + currentStatu);
					helper.logv(Tag, "perCurScene value is " + perCurScene);
					
					// 更新默认情景模式状态
					if (currentStatu != null && perCurScene != null) {
						dbAdapter.updateDefaultScene(currentStatu,
								dbAdapter.getCurrentSceneTitle());
					}

					// 更新铃声
					int size = curSceneStateModel.getMusicList().size();
					// Clamps an index that points past the list, for example the add slot 3 with
					// three songs becomes 2.
					if (gallerySlideIndex >= size) {
						gallerySlideIndex = size - 1;
					}

					MusicMode musicMode = curSceneStateModel.getMusicList()
							.get(gallerySlideIndex);
					helper.logv(Tag, "musicMode value is "
							+ musicMode.getMusicId());
					if (musicMode != null) {
						// 本地默认铃声
						String musicId = musicMode.getMusicId();
						if (currentStatu != null) {
							dbAdapter.updateSceneDefaultMusic(musicId,
									currentStatu);
						} else {
							dbAdapter.updateSceneDefaultMusic(musicId,
									curSceneStateModel.getSceneTitle());
						}
						// 插入音乐
						dbAdapter.insertMusicMode(musicMode,2);
					}
					// Set before setSelection so the selection listener sees no move.
					lastPosition = gallerySlideIndex;
					adGallery.setSelection(gallerySlideIndex);

					if (currentStatu == null || "".equals(currentStatu)) {
						helper.logv(Tag, "currentStatu value is == null"
								+ currentStatu);
						currentStatu = curSceneStateModel.getSceneTitle();
					}

					// 发送设置场景
					sendBroadcastToFloatService(curSceneStateModel.getSceneId());

					// 发送同步到朋友圈
					boolean isWXSync = PrefHelper
							.getWXSync(getActivity());
					// Shares to the timeline only when the scene itself changed and the preference
					// is on; the cast requires the host activity to be WXEntryActivity.
					if (currentStatu != null && perCurScene != null
							&& !currentStatu.equals(perCurScene) && isWXSync) {
						((WXEntryActivity) getActivity())
								.syncToWXTimeline(currentStatu);
					}
					// 发送通知
					createNotification(currentStatu, "", false, true);

					// 更新本地铃声模式
					setSceneRingtone(curSceneStateModel.getSceneId());
					
					// Reloads the scene from the database after the updates above, so the new
					// default song becomes the selection.
					refreshGalleryAdapter(currentStatu);
					
					// Updated last, so the next comparison treats the new scene as the previous
					// one.
					perCurScene = currentStatu;
				}
			});
		} else if ("M301001".equals(resCode)) {
			// A prompt offering to open the service comes before any local change.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dredgeDialog();
				}
			});

		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any other code restores the saved scene and posts a failure notification.
					rollbackSceneStatu();
				}
			});
		}
	}

	/**
	 * The positive button sends the open request with a progress dialog and the "dredge" flag;
	 * cancel only dismisses.
	 */
	private void dredgeDialog() {
		CustomDialogFragment dialog = new CustomDialogFragment(
				new CustomDialogFragment.Builder(getActivity())
						.setTitle(getString(R.string.nice_tip))
						.setMessage(getString(R.string.rbt_open))
						.setPositiveButton(getString(R.string.dredge),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										new AddSceneTask(false).execute(
												RingtoneApi.getClient(
														getActivity())
														.openRbt(), "dredge");
										MobclickAgent.onEvent(getActivity(),
												"OpenRbt");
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

		dialog.show(getActivity().getSupportFragmentManager(), "dredgeDialog");
	}

	/**
	 * The server message is always shown. Code "0" records the scene and the selected song and
	 * stores the opened flag in preferences.
	 */
	public void setDredgeRingtoneResult(final String resCode,
			final String resInfo) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), resInfo, Toast.LENGTH_LONG)
						.show();
				if ("0".equals(resCode)) {
					// 更新默认情景模式状态
					if (currentStatu != null && perCurScene != null) {
						dbAdapter.updateDefaultScene(currentStatu,
								dbAdapter.getCurrentSceneTitle());
					}

					MusicMode musicMode = curSceneStateModel.getMusicList()
							.get(gallerySlideIndex);
					if (dbAdapter == null) {
						dbAdapter = new DBAdapter(getActivity());
					}
					dbAdapter.insertMusicMode(musicMode,2);
					PrefHelper
							.setDredgeRingTone(getActivity(), true);
				}
			}
		});

	}

	/**
	 * Broadcasts the scene id under the extra "state" so the floating window can follow the active
	 * scene.
	 */
	private void sendBroadcastToFloatService(String sceneState) {
		helper.logv(Tag, "sendBroadcastToFloatService;currentStatu="+sceneState);
		Intent sceneChangeIntent = new Intent("cn.a8.com.scene.change");
		sceneChangeIntent.putExtra("state", sceneState);
		getActivity().sendBroadcast(sceneChangeIntent);
	}

	@Override
	public void getNetworkData() {
		boolean isFirst = PrefHelper.isSceneFirst(getActivity());
		if (isFirst) {
			helper.logv(Tag, "first login");
			if (dbAdapter == null) {
				dbAdapter = new DBAdapter(getActivity());
			}
			new GetNetworkDataTask().execute(RingtoneApi.getClient(
					getActivity()).getSceneStateInfo());
		} else {
			helper.logv(Tag, "no first login");
			// The ("1", 0) form is used wherever the code reloads the scene it then treats as
			// saved.
			setMusicModeToCurScene("1", 0);
			orginalScene = curSceneStateModel.getSceneTitle();
			initData();
			progressLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads a scene from the database by tag and flag, then its songs, replacing
	 * curSceneStateModel. The other calls pass a scene title with flag 1.
	 */
	private void setMusicModeToCurScene(String tag, int flag) {
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(getActivity());
		}
		curSceneStateModel = dbAdapter.getCurrentSceneByActive(tag, flag);
		curSceneStateModel = dbAdapter.setAllMusicBySceneId(curSceneStateModel);
	}

	/**
	 * Parsing runs in the background and fills the scene map through setNetWorkData. The map stays
	 * null when the answer does not parse, and the default scene null when it names none;
	 * onPostExecute treats either as no data.
	 */
	private class GetNetworkDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The request body comes in params[0] and is posted to RingtoneApi.ht.
			String url = RingtoneApi.ht;
			String strResult = HttpGetString.httpGetXMLString(getActivity(),
					url, params[0], "post");
			if (strResult != null) {
				ParseXmlData.parseXml(new MainHomeSceneHandler(
						MainHomeSceneFragment.this), strResult);
				// Runs in the background. It depends on the map and id list that parseXml has just
				// filled, and is skipped when no scene data arrived.
				if (sceneStateModeMap != null) {
					initSettingModelOnFirst();
				}
			}

			return strResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			
			if (result == null) {
				errorLayout.setVisibility(View.VISIBLE);
			} else if(sceneStateModeMap == null || curSceneStateModel == null){
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				detailLayout.setVisibility(View.VISIBLE);
				if(dbAdapter == null){
					dbAdapter = new DBAdapter(getActivity());
				}
				
				dbAdapter.setAllMusicBySceneId(curSceneStateModel);
				initData();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) progressLayout.findViewById(R.id.progressTextView);
			
			tv.setText(getActivity().getString(R.string.init_home_scene));
			errorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Posts one request (params[0]) and picks its reply parser by flag (params[1]): "setRingtone",
	 * "dredge", or anything else for adding a scene. When isSetRingtone is true mDialog stays
	 * null, so every dialog call is guarded by that flag.
	 */
	private class AddSceneTask extends AsyncTask<String, Integer, String> {
		ProgressDialog mDialog;
		String setRingtoneFlag = "";
		private boolean isSetRingtone = false;

		AddSceneTask(boolean isSetRingtone) {
			this.isSetRingtone = isSetRingtone;

			if (!isSetRingtone) {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setMessage("请稍后...");
				mDialog.setIndeterminate(false);
				mDialog.setCancelable(false);
			} else {
				helper.logv(Tag, "设置彩铃");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = RingtoneApi.ht;
			String strResult;
			// Read in the background and kept for onPostExecute to choose how to report a null
			// reply.
			setRingtoneFlag = params[1];
			if ("setRingtone".equals(setRingtoneFlag)) {
				strResult = HttpGetString.httpGetXMLString(getActivity(), url,
						params[0], "post");
				if (strResult != null)
					ParseXmlData.parseXml(new SetRingtoneHandler(
							MainHomeSceneFragment.this), strResult);

			} else if ("dredge".equals(setRingtoneFlag)) {
				strResult = HttpGetString.httpGetXMLString(getActivity(), url,
						params[0], "post");
				if (strResult != null)
					ParseXmlData.parseXml(new DredgeRingtoneHandler(
							MainHomeSceneFragment.this), strResult);
			} else {
				strResult = HttpGetString.httpGetXMLString(getActivity(), url,
						params[0], "post");
				if (strResult != null)
					ParseXmlData.parseXml(
							new AddSceneHandler(MainHomeSceneFragment.this),
							strResult);
			}
			return strResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isSetRingtone) {
				mDialog.dismiss();
			}

			if (result == null) {
				// A failed save restores the saved scene; other failed requests show a toast.
				if ("setRingtone".equals(setRingtoneFlag)) {
					rollbackSceneStatu();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.present_fail),
							Toast.LENGTH_LONG).show();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isSetRingtone) {
				mDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Exposes whether a pick is waiting to be saved; setSaveStateFalse clears both change flags.
	 */
	public boolean isSaveState() {
		return isSaveStateFlag;
	}

	public void setSaveStateFalse() {
		isSaveStateFlag = false;
		isScenecChange = false;
	}

	/**
	 * Writes one settings row per fetched scene, with fixed values for ids 1 to 5 and custom
	 * defaults for the rest, all using the current brightness. It then inserts a widget setting of
	 * 1. The id list and the map are read by the same index.
	 */
	private void initSettingModelOnFirst() {
		int screenLight = ScreenBrightnessTool
				.getScreenBrightness(getActivity());
		// One instance is refilled on every pass and inserted, so every field is set again in each
		// branch.
		SceneSettingMode sceneSettingMode = new SceneSettingMode();
		for (int i = 0; i < sceneStateModeMap.size(); i++) {
			SceneStateModel ssm = sceneStateModeMap.get(sceneCustomModeIdList
					.get(i));
			String sceneId = ssm.getSceneId();
			if (sceneId.equals("1")) { // 标准
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(1);
				sceneSettingMode.setVibrateSetting(1);
				sceneSettingMode.setVolumeSetting(4);
				sceneSettingMode.setAutoHungupSetting(0);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(-1);
			} else if (sceneId.equals("4")) { // 会议
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(0);
				sceneSettingMode.setVibrateSetting(1);
				sceneSettingMode.setVolumeSetting(0);
				sceneSettingMode.setAutoHungupSetting(1);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(10800);
			} else if (sceneId.equals("5")) { // 运动
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(1);
				sceneSettingMode.setVibrateSetting(1);
				sceneSettingMode.setVolumeSetting(7);
				sceneSettingMode.setAutoHungupSetting(0);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(10800);
			} else if (sceneId.equals("3")) { // 旅游
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(0);
				sceneSettingMode.setVibrateSetting(0);
				sceneSettingMode.setVolumeSetting(0);
				sceneSettingMode.setAutoHungupSetting(1);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(86400);
			} else if (sceneId.equals("2")) { // 勿扰
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(0);
				sceneSettingMode.setVibrateSetting(0);
				sceneSettingMode.setVolumeSetting(0);
				sceneSettingMode.setAutoHungupSetting(1);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(28800);
			} else { // 自定义情景
				sceneSettingMode.setSceneType(sceneId);
				sceneSettingMode.setRingtoneSetting(1);
				sceneSettingMode.setVibrateSetting(1);
				sceneSettingMode.setVolumeSetting(4);
				sceneSettingMode.setAutoHungupSetting(0);
				sceneSettingMode.setLightSetting(screenLight);
				sceneSettingMode.setDurationSetting(28800);
			}
			dbAdapter.insertSceneSettingMode(sceneSettingMode);
		}

		WidgetSettingMode widgetSettingMode = new WidgetSettingMode();
		widgetSettingMode.setWidgetSetting(1);
		dbAdapter.insertWidgetSceneMode(widgetSettingMode);
	}

	/**
	 * Stores the parsed scene map, default scene and id list. With a default scene present it also
	 * records the saved title and broadcasts the scene id.
	 */
	public void setNetWorkData(HashMap<String, SceneStateModel> map,
							   SceneStateModel defaultSceneState, List<String> idList) {
		helper.logv(Tag, "setNetWorkData;model="+defaultSceneState);
		sceneStateModeMap = map;
		curSceneStateModel = defaultSceneState;
		sceneCustomModeIdList = idList;
		if (curSceneStateModel != null) {
			orginalScene = curSceneStateModel.getSceneTitle();
			sendBroadcastToFloatService(curSceneStateModel.getSceneId());
		}
	}

	@Override
	public Fragment getParent() {
		Fragment parentFragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("main_home_group_view");
		if (parentFragment == null) {
			parentFragment = super.getParent();
		}

		return parentFragment;
	}

	/**
	 * Maps player broadcasts to the play icon and buffering bar. Stop, pause, completion and error
	 * show the play icon. Start playing also shows the buffering bar. A scene timer change reloads
	 * the saved scene.
	 */
	class mediaPlayerBrodCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			helper.logv(Tag,
					"onReceive play;intent.getAction()=" + intent.getAction());

			if (intent.getAction().equals("mp3player.playermusic_stop.action")
					|| intent.getAction().equals(
							"mp3player.streaming.completion.action")
					|| intent.getAction()
							.equals("mp3player.playermusic_pause.action")) { // 音乐停止
				helper.logv(Tag, "onReceive play 1");
				changeCurrentSongIconState(false, false);

			} else if (intent.getAction().equals(
					"mp3player.streaming.start.play.action")) { // 音乐开始播放
				helper.logv(Tag, "onReceive play 2");
				changeCurrentSongIconState(true, true);
			} else if (intent.getAction().equals("mp3player.streaming.play.action")) { // 音乐播放
				helper.logv(Tag, "onReceive play 3");
				changeCurrentSongIconState(true, false);
			} else if (intent.getAction().equals("mp3player.streaming.error.action")) { // 播放出错
				helper.logv(Tag, "onReceive play 4");
				changeCurrentSongIconState(false, false);
				Toast.makeText(context, getString(R.string.player_error),
						Toast.LENGTH_LONG).show();
			} else if (intent.getAction().equals(
					"mp3player.buffing.end.action")) {// buffing end
				helper.logv(Tag, "onReceive play 5");
				changeCurrentSongIconState(true, false);
			} else if (intent.getAction().equals(
					"cn.a8.com.scene.timedown.change")) {// 更换情景模式；
				setMusicModeToCurScene("1", 0);
				orginalScene = curSceneStateModel.getSceneTitle();
				initData();
			}
			
			// Runs after every broadcast, so the button just updated becomes the one to reset when
			// another song is tapped.
			saveLastSelectedImage();
		}
	}

	@Override
	public void onPlayButton(ImageView view, MusicMode musicMode,
			View musicBuffingBar) {
		helper.logv(Tag, "onPlayButton;getMusicname()="
				+ musicMode.getMusicTitle());
		
		currentSongId = musicMode.getMusicId();
		changeLastSongIconState();
		playButton = view;
		this.musicBuffingBar = musicBuffingBar;
		startStreamingService(getActivity(), musicMode, Constants.PlayerMsg.PLAY_MUSIC_MSG);

	}

	public SceneStateModel getCurSceneStateModel() {
		return curSceneStateModel;
	}

	/**
	 * Does nothing until the first broadcast sets lastSongId, or when the same song is tapped
	 * again.
	 */
	private void changeLastSongIconState(){
		helper.logv(Tag, "changeLastSongState; lastSongId="+lastSongId+";currentSongId="+currentSongId);
		if(lastSongId != null && !lastSongId.equals(currentSongId)){
			if(prevPlayButton !=null){
				prevPlayButton.setImageResource(R.drawable.play);
			}
			if(prevBuffingBar != null){
				prevBuffingBar.setVisibility(View.GONE);
			}
		}
	}
	
	private void saveLastSelectedImage(){
		 lastSongId = currentSongId;
		 prevPlayButton = playButton;
		 prevBuffingBar =  musicBuffingBar;			 
	}
	
	/**
	 * Does nothing before any play button was tapped. The adapter's play flag follows the icon.
	 */
	private void changeCurrentSongIconState(boolean isPlaying,
			boolean isBufferingBarShowing) {
		helper.logv(Tag, "changeCurrentSongIconState;isPlaying="+isPlaying+";isBufferingBarShowing="+isBufferingBarShowing);
		if (playButton != null) {
			if (isPlaying) {
				playButton.setImageResource(R.drawable.play_stop);
			} else {
				playButton.setImageResource(R.drawable.play);
			}

			if (isBufferingBarShowing) {
				musicBuffingBar.setVisibility(View.VISIBLE);
			} else {				
				musicBuffingBar.setVisibility(View.GONE);
			}
			
			galleryAdapter.setPlayFlag(isPlaying);

		}
	}

	/**
	 * The adapter's selected-item state is always the opposite of the gallery's scroll state.
	 */
	private void setGalleryCanScroll(boolean state, boolean isShowToast) {
		adGallery.setScrollState(state, isShowToast);
		galleryAdapter.setSelectedItemState(!state);
	}
	
	/**
	 * Builds an auto-cancelling, vibrating notification that opens WXEntryActivity. The text is a
	 * pending status with the song when isClick is set, otherwise a success or failure line.
	 */
	private void createNotification(String statuString, String songName,
			boolean isClick, boolean isSuccess) {
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_notifi;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.when = System.currentTimeMillis();
		Intent startIntent = new Intent(getActivity(), WXEntryActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0,
				startIntent, 0);

		String notifiyString;
		if (isClick) {
			notifiyString = getActivity()
					.getString(R.string.scene_notifi_status)
					+ statuString + " - " + songName;
		} else {
			if (isSuccess) {
				notifiyString = statuString
						+ getActivity().getString(
								R.string.scene_notifi_success);
			} else {
				notifiyString = getActivity().getString(
						R.string.scene_notifi_fail);
			}

		}
		mNotification.tickerText = notifiyString;
		mNotification.setLatestEventInfo(getActivity(),
				getActivity().getString(R.string.app_name), notifiyString,
				contentIntent);
		RingtoneApplication rap = (RingtoneApplication) (getActivity()
				.getApplication());
		NotificationManager nm = (NotificationManager) rap
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATIN_ID, mNotification);
		mNotification = null;
	}

	
	/**
	 * Marks the scene unchanged, posts a failure notification, reloads the saved scene and
	 * rebuilds the screen through initData.
	 */
	private void rollbackSceneStatu() {
		isScenecChange = false;
		createNotification(currentStatu, "", false, false);
		setMusicModeToCurScene("1", 0);
		orginalScene = curSceneStateModel.getSceneTitle();
		initData();
	}
}
