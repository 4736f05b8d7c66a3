/*
 * Keeps a floating scene icon over the home screen, opens a scene picker panel from it, and
 * switches the user's ringtone scene through a remote request. After a switch it applies the
 * matching ringer mode, posts a notification and restarts the lock-screen countdown. A main-thread
 * Handler polls the foreground task every second to add or remove the icon, and it also receives
 * the outcome of the background request thread. The current scene, its id, its settings and its
 * duration are reloaded from DBAdapter after every change and shared by the icon, the panel, the
 * countdown and the broadcast receiver. The receiver also reacts to scene, duration and countdown
 * broadcasts, to screen on and off, and to phone state, showing or removing LockScreenView
 * accordingly.
 */
package cn.a8.android.mz.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.SceneSettingMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.OperateString;
import cn.a8.android.mz.utils.RingProfile;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.LockScreenView;
import cn.a8.android.mz.widget.HorizontialListView;
import cn.a8.android.mz.widget.MZFloatView;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as click listener for the icon and for the panel's into-app buttons, and records from
 * MZFloatView which side the icon was touched on.
 */
public class FloatingWindowService extends Service implements
		android.view.View.OnClickListener,
		MZFloatView.OnLeftOrRightListener {

	private static final String THIS_FILE = "FloatingWindowService";
	/**
	 * Assigned to floatView in onCreate so onClick can tell the icon apart from the layout ids it
	 * also handles.
	 */
	private static final int FLOAT_VIEW_ID = 101010;
	/**
	 * One fixed id, so each new notification replaces the previous one.
	 */
	private static final int NOTIFICATIN_ID = 333;
	private Notification mNotification;
	private static final int HANDLE_CHECK_ACTIVITY = 200;
	private static final int HANDLE_SET_SCENE_SUCCESS = 201;
	private static final int HANDLE_SET_SCENE_FAIL = 202;
	private static final int HANDLE_NETWORK_ERROR = 203;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there even for messages sent
	 * by SetRingtoneThread.
	 */
	private Handler				mHandler;
	
	/**
	 * Scene lists shorter than this hide the panel's scroll arrows.
	 */
	private static final int	SCENE_SIZE	= 6;
	private WindowManager windowManager = null;
	/**
	 * Shared icon layout taken from the application; the panel copies its x and y when it opens.
	 */
	private WindowManager.LayoutParams windowManagerParams = null;
	private MZFloatView	floatView	= null;
	/**
	 * The scene panel inflated from R.layout.widget; the code swaps it with floatView, removing
	 * one before adding the other.
	 */
	private View view;
	/**
	 * The polling step always sets isAdded and isRemoveView together and clears them together;
	 * onDestroy checks isAdded to know whether a window needs removing.
	 */
	private boolean			isAdded					= false;
	private boolean			isRemoveView			= false;
	/**
	 * Side reported by onOrientationTouch; widgetOrientation uses it to pick which half of the
	 * panel to show.
	 */
	private boolean			isRight					= false;
	/**
	 * Set when the countdown's end switches to the first scene, so the success step also resets
	 * the lock screen view.
	 */
	private boolean			isAutoChangeStand		= false;
	/**
	 * Package names of every launcher activity, read once in onCreate; isHome compares the top
	 * task against this list.
	 */
	private List<String>	homeList;
	private ActivityManager	mActivityManager;
	private DBAdapter		dbAdapter;
	/**
	 * The active scene read by getCurrentState; its title feeds notifications, the panel's large
	 * icon and the countdown.
	 */
	private SceneStateModel currentStateModel;

	private LinearLayout	leftLayout;
	private LinearLayout	rightLayout;

	private ImageView		leftArrowsLf;
	private ImageView		leftArrowsRg;
	private ImageView		rightArrowsLf;
	private ImageView		rightArrowsRg;

	private ImageView		leftCurrentScene;
	private ImageView		rightCurrentScene;

	private ImageView		leftIntoApp;
	private ImageView		rightIntoApp;

	private HorizontialListView		leftSceneView;
	private HorizontialListView		rightSceneView;
	
	private SetRingtoneThread		setRingtoneThread;
	private RingtoneHelper helper;
	/**
	 * Scenes without the custom one, in database order; the adapter and both item click handlers
	 * index this same list, so a tapped position maps directly to a scene.
	 */
	private ArrayList<SceneStateModel> sceneStateModeList;
	/**
	 * Shared by both scene lists; whichever side widgetOrientation picks gets it as adapter.
	 */
	private BaseAdapter		sceneAdapter			= new BaseAdapter() {

														@Override
														public int getCount() {
															return sceneStateModeList
																	.size();
														}

														@Override
														public Object getItem(
																int position) {
															return sceneStateModeList
																	.get(position);
														}

														@Override
														public long getItemId(
																int position) {
															return position;
														}

														@Override
														public View getView(
																int position,
																View convertView,
																ViewGroup parent) {
															// A fresh row is inflated for every position; the
															// title picks the active icon, and any title other
															// than the five compared gets the custom icon.
															View retval = LayoutInflater
																	.from(parent
																			.getContext())
																	.inflate(
																			R.layout.widget_view_item,
																			null);
															TextView title = (TextView) retval
																	.findViewById(R.id.widget_senen_title);
															ImageView imageView = (ImageView) retval
																	.findViewById(R.id.widget_senen_image);
															String sceneTitle = sceneStateModeList
																	.get(position)
																	.getSceneTitle();
															int imageResId = -1;
															if ("标准".equals(sceneTitle)) {
																imageResId = R.drawable.widget_standard_icon_active;
															} else if ("勿扰"
																	.equals(sceneTitle)) {
																imageResId = R.drawable.widget_no_disturb_icon_active;
															} else if ("旅游"
																	.equals(sceneTitle)) {
																imageResId = R.drawable.widget_travel_icon_active;
															} else if ("会议"
																	.equals(sceneTitle)) {
																imageResId = R.drawable.widget_conference_icon_active;
															} else if ("运动"
																	.equals(sceneTitle)) {
																imageResId = R.drawable.widget_sports_icon_active;
															} else {
																imageResId = R.drawable.widget_custom_icon_active;
															}
															title.setText(sceneTitle);
															imageView.setImageResource(imageResId);
															return retval;
														}
													};
	/**
	 * Scene id as a string; ids "1" to "5" get their own icons and stored ringer settings, and any
	 * other id is handled as custom.
	 */
	private String				currentSceneId;
	private SceneSettingMode	currentSceneSettingMode;
	private AudioManager		audio;
	private RingProfile			ringProfile;
	private SceneStateChange sceneStateChange;
	/**
	 * Countdown length in seconds from the scene settings; startTimeDown multiplies it by 1000.
	 */
	private int					duration;
	private Timer				mTimer;
	private TimerTask			mTimerTask;
	private LockScreenView screenView;
	private TelephonyManager tManager;
	/**
	 * True while a call rings or is off hook; it keeps the lock screen window from being created
	 * when the screen turns off.
	 */
	private boolean isCalling = false;

	/**
	 * The service is started, not bound; returning null refuses binding.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		helper = RingtoneHelper.getInstance();
		helper.logv(THIS_FILE, "into onCreate method");
		ringProfile = RingProfile.getInstance();
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		screenView = LockScreenView.getInstance();
		// LockScreenView is a shared instance; it receives this service for building its window
		// parameters.
		screenView.setWindowParams(this);
		initHandler();
		sceneStateChange = new SceneStateChange();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.a8.com.scene.change");
		intentFilter.addAction("cn.a8.com.scene.duration.change");
		intentFilter.addAction("cn.a8.com.scene.timedown.complete");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("cn.a8.android.mz.NOTIFICATION_REMOVE_SCREEN_VIEW");
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// A priority of 1000 places this receiver early among receivers of ordered broadcasts for
		// these actions.
		intentFilter.setPriority(1000); 
		// From Android 13 on, other apps can't reach the receiver; the app and the system still can
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sceneStateChange, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sceneStateChange, intentFilter);
		}
		helper.loge(THIS_FILE, "register after");
		
		homeList = getHomes();
		// dbAdapter must exist before getCurrentState, and getCurrentState must run before
		// startTimeDown, because the countdown reads duration and currentStateModel.
		dbAdapter = new DBAdapter(this);
		sceneStateModeList = dbAdapter.getAllSenceModeWithoutCustom();
		getCurrentState();
		// floatView must be created here because onStart's setSmallIcon and the polling step both
		// use it.
		floatView = new MZFloatView(getApplicationContext());
		floatView.setId(FLOAT_VIEW_ID);
		floatView.setOnClickListener(this);
		floatView.setOnLeftOrRightListener(this);
		initWidgetView();
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		windowManagerParams = ((RingtoneApplication) getApplication())
				.getWindowParams();
		startTimeDown();
		// The keyguard is disabled at once, and again on every screen on or off.
		disableScreen();
	}

	/**
	 * Each start sends a check message, which begins the polling loop, and refreshes the icon for
	 * the current scene.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		helper.logv(THIS_FILE, "onStart");
		mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
		setSmallIcon(currentSceneId);
	}

	/**
	 * Tapping the icon swaps it for the scene panel, placed at the icon's height. Tapping either
	 * into-app button swaps the panel back for the icon, restores both halves and opens
	 * WXEntryActivity; the new-task flag is needed because a service has no task of its own.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case FLOAT_VIEW_ID:
			helper.logv(THIS_FILE, "点击了情景状态button");
			windowManager.removeView(floatView);
			WindowManager.LayoutParams wmParams = setWindowParams();
			// widgetOrientation must run before addView so the panel appears with only one half
			// and the right padding.
			widgetOrientation(wmParams, currentStateModel.getSceneTitle());
			windowManager.addView(view, wmParams);
			break;
		case R.id.widget_into_app_left:
		case R.id.widget_into_app_right:
			helper.logv(THIS_FILE, "into app");
			windowManager.removeView(view);
			windowManager.addView(floatView, windowManagerParams);
			showBothLayouts();
			intent = new Intent(this, WXEntryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Only stores the side; it takes effect the next time the panel opens.
	 */
	public void onOrientationTouch(boolean isRight) {
		helper.logv(THIS_FILE, "onOrientationTouch " + isRight);
		this.isRight = isRight;
	}

	private void initHandler() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case HANDLE_CHECK_ACTIVITY:
						// Show the floating icon only while a launcher is in front
						if (isHome()) {
							// The icon is added only when the stored widget setting with id 1
							// equals 1; a new DBAdapter is created for this read and replaces the
							// field.
							if (!isAdded) {
								dbAdapter = new DBAdapter(
										FloatingWindowService.this);
								int widgetSetting = dbAdapter.getWidgetSettingById(1);
								if (widgetSetting == 1) {
									windowManager.addView(floatView,
											windowManagerParams);
									isRemoveView = true;
									isAdded = true;
								}
							}
						} else {
							// Leaving the launcher removes whichever window is showing, the icon
							// or the open panel, and restores both halves so the next opening
							// starts from a known state.
							if (isAdded && isRemoveView) {
								helper.logv(THIS_FILE, "removeView");
								removeIconOrPanel();
								showBothLayouts();
								isAdded = false;
								isRemoveView = false;
							}

						}
						// Reposts itself, so the check repeats about every second until onDestroy
						// clears the queue.
						mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY,
								1000);
						break;
					// Runs after the server accepted a change and the worker updated the database;
					// re-reading state picks up the new active scene before the ringer,
					// notification, icon and countdown follow it.
					case HANDLE_SET_SCENE_SUCCESS:
						getCurrentState();
						setSceneRingtone(currentSceneId);
						createNotification(currentStateModel.getSceneTitle(), "",
								false, true);
						setSmallIcon(currentSceneId);
						sendBroadcast(new Intent("cn.a8.com.scene.timedown.change"));
						
						if (isAutoChangeStand) {
							helper.logv(THIS_FILE, "倒计时结束，修改为标准图标");
							screenView.setCurScene("标准");
							screenView.setViewValue();
						}
						startTimeDown();
						break;
					// resinfo from the server response is shown as the toast text; the
					// notification gets the failure text.
					case HANDLE_SET_SCENE_FAIL:
						Toast.makeText(FloatingWindowService.this,
								msg.obj.toString(), Toast.LENGTH_LONG).show();
						createNotification(currentStateModel.getSceneTitle(), "",
								false, false);
						break;
					case HANDLE_NETWORK_ERROR:
						Toast.makeText(FloatingWindowService.this,
								getString(R.string.present_fail),
								Toast.LENGTH_LONG).show();
						createNotification(currentStateModel.getSceneTitle(), "",
								false, false);
						break;
				}
			}
		};
	}
	/**
	 * Resolves every activity answering the HOME intent with the default category. Two installed
	 * launchers give two package names, and an empty result makes isHome always return false.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * Looks only at the most recent task and reports whether its top activity belongs to a
	 * launcher package.
	 */
	public boolean isHome() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// From Android 5.0 the list holds the app's own tasks at least, and may be empty
		return !rti.isEmpty() && homeList.contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Reads the active scene, then its settings by scene id, then the duration from those
	 * settings, so the four fields change together.
	 */
	private void getCurrentState() {
		currentStateModel = dbAdapter.getCurrentSceneByActive("1", 0);
		currentSceneId = currentStateModel.getSceneId();
		currentSceneSettingMode = dbAdapter
				.getSceneSettingModeBySceneType(currentSceneId);
		duration = currentSceneSettingMode.getDurationSetting();
		helper.logv(THIS_FILE, "curState" + currentStateModel.getSceneTitle()
				+ "duration " + duration);
	}
	/**
	 * Ids "1" to "5" get their own hover icon; any other id, null included, falls through to the
	 * custom icon.
	 */
	private void setSmallIcon(String currentSceneId) {
		if ("1".equals(currentSceneId)) {
			floatView
					.setStateImageResource(R.drawable.widget_standard_icon_hover);
		} else if ("4".equals(currentSceneId)) {
			floatView
					.setStateImageResource(R.drawable.widget_conference_icon_hover);
		} else if ("3".equals(currentSceneId)) {
			floatView
					.setStateImageResource(R.drawable.widget_travel_icon_hover);
		} else if ("5".equals(currentSceneId)) {
			floatView
					.setStateImageResource(R.drawable.widget_sports_icon_hover);
		} else if ("2".equals(currentSceneId)) {
			floatView
					.setStateImageResource(R.drawable.widget_no_disturb_icon_hover);
		} else {
			floatView
					.setStateImageResource(R.drawable.widget_custom_icon_hover);
		}
	}
	/**
	 * The panel is inflated once; each half holds a current-scene icon, two scroll arrows, a
	 * horizontal scene list and an into-app button.
	 */
	private void initWidgetView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.widget, null);

		leftLayout = (LinearLayout) view
				.findViewById(R.id.widget_linearlayout_left);
		rightLayout = (LinearLayout) view
				.findViewById(R.id.widget_linearlayout_right);

		leftCurrentScene = (ImageView) view
				.findViewById(R.id.widget_current_scene_left);
		rightCurrentScene = (ImageView) view
				.findViewById(R.id.widget_current_scene_right);

		leftArrowsLf = (ImageView) view
				.findViewById(R.id.widget_left_arrows_left);
		leftArrowsRg = (ImageView) view
				.findViewById(R.id.widget_left_arrows_right);
		rightArrowsLf = (ImageView) view
				.findViewById(R.id.widget_right_arrows_left);
		rightArrowsRg = (ImageView) view
				.findViewById(R.id.widget_right_arrows_right);

		leftSceneView = (HorizontialListView) view
				.findViewById(R.id.widget_scene_left);
		rightSceneView = (HorizontialListView) view
				.findViewById(R.id.widget_scene_right);

		leftIntoApp = (ImageView) view.findViewById(R.id.widget_into_app_left);
		rightIntoApp = (ImageView) view
				.findViewById(R.id.widget_into_app_right);

		leftIntoApp.setOnClickListener(this);
		rightIntoApp.setOnClickListener(this);

		setViewTouchOrClickListener();
	}
	/**
	 * A press that reaches the panel root closes it and restores the icon; returning false leaves
	 * the event unconsumed. Both lists route the tapped position to setRingToneScene.
	 */
	private void setViewTouchOrClickListener() {
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						helper.logv(THIS_FILE, "ACTION_DOWN");
						windowManager.removeView(view);
						windowManager.addView(floatView, windowManagerParams);
						showBothLayouts();
						break;
				}
				return false;
			}
		});

		leftSceneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				helper.logv(THIS_FILE, "leftSceneView");
				setRingToneScene(position);
			}
		});
		rightSceneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				helper.logv(THIS_FILE, "rightSceneView");
				setRingToneScene(position);
			}
		});
	}
	/**
	 * Undoes the GONE that widgetOrientation set on one half.
	 */
	private void showBothLayouts() {
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);

	}
	// while the scene panel is open, it stands in the icon's place
	private void removeIconOrPanel() {
		windowManager.removeView(floatView.getParent() != null ? floatView : view);
	}
	/**
	 * The panel closes before any network work, so the icon is back even when the request fails or
	 * no network exists.
	 */
	private void setRingToneScene(int position) {
		windowManager.removeView(view);
		windowManager.addView(floatView, windowManagerParams);
		showBothLayouts();

		if (isNetworkConnected()) {
			SceneStateModel stateModel = sceneStateModeList.get(position);
			String sceneTitle = stateModel.getSceneTitle();
			String sceneId = stateModel.getSceneId();
			String sceneDefaltMusicId = stateModel.getDefaultMusicModeId();
			helper.logv(THIS_FILE, "sceneTitle " + sceneTitle
					+ ", sceneId" + sceneId
					+ ", sceneDefaltMusicId " + sceneDefaltMusicId);
			// Only one request runs at a time; a tap while an earlier one is still alive is
			// dropped without notice.
			if (setRingtoneThread == null || !setRingtoneThread.isAlive()) {
				// The string from setRbt becomes the url that saveScenecChange sends on the worker
				// thread.
				setRingtoneThread = new SetRingtoneThread(
						RingtoneApi.getClient(this).setRbt(sceneId,
								sceneDefaltMusicId, sceneTitle), sceneTitle,
						sceneId);
				setRingtoneThread.start();
			}

		} else {
			Toast.makeText(FloatingWindowService.this, "无网络连接，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a full-screen panel layout that takes no focus and is not touch-modal, positioned at
	 * the icon's coordinates. For example, a y of -20 is clamped to 0; with a screen height of 800
	 * and y of 700, only 100 pixels remain, below 180, so y becomes 620.
	 */
	private WindowManager.LayoutParams setWindowParams() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		wmParams.height = WindowManager.LayoutParams.FILL_PARENT;

		wmParams.x = windowManagerParams.x;
		wmParams.y = windowManagerParams.y;
		int screenHeigh = getResources().getDisplayMetrics().heightPixels;
		if (wmParams.y < 0) {
			wmParams.y = 0;
		}
		helper.logv(THIS_FILE, "screenHeigh - wmParams.y"
				+ (screenHeigh - wmParams.y));
		// Keep the scene panel fully on screen for these screen heights
		if ((screenHeigh == 800 || screenHeigh == 320)
				&& (screenHeigh - wmParams.y) < 180) {
			wmParams.y = screenHeigh - 180;
		}
		if (screenHeigh == 1280 && (screenHeigh - wmParams.y) < 250) {
			wmParams.y = screenHeigh - 250;
		}

		return wmParams;
	}
	/**
	 * When isRight is false, the right half is used and the left hidden; otherwise the reverse.
	 * The chosen half is padded down by y so its content lines up with the icon. With 5 scenes the
	 * arrows are hidden; with 6 or more they show.
	 */
	private void widgetOrientation(WindowManager.LayoutParams wmParams,
			String currentScene) {
		helper.logv(THIS_FILE, "widgetOrientation " + wmParams.y);
		if (!isRight) {
			rightLayout.setPadding(0, wmParams.y, 0, 0);
			setWidgetCurrenIcon(rightCurrentScene, currentScene);
			leftLayout.setVisibility(View.GONE);
			if (sceneStateModeList.size() < SCENE_SIZE) {
				rightArrowsLf.setVisibility(View.INVISIBLE);
				rightArrowsRg.setVisibility(View.INVISIBLE);
			} else {
				helper.logv(THIS_FILE, "右边多于5个");
				rightArrowsLf.setVisibility(View.VISIBLE);
				rightArrowsRg.setVisibility(View.VISIBLE);
			}
			rightSceneView.setAdapter(sceneAdapter);
		} else {
			leftLayout.setPadding(0, wmParams.y, 0, 0);
			setWidgetCurrenIcon(leftCurrentScene, currentScene);
			rightLayout.setVisibility(View.GONE);
			if (sceneStateModeList.size() < SCENE_SIZE) {
				leftArrowsLf.setVisibility(View.INVISIBLE);
				leftArrowsRg.setVisibility(View.INVISIBLE);
			} else {
				helper.logv(THIS_FILE, "左边多于5个");
				leftArrowsLf.setVisibility(View.VISIBLE);
				leftArrowsRg.setVisibility(View.VISIBLE);
			}

			leftSceneView.setAdapter(sceneAdapter);
		}

	}
	/**
	 * Picks the large icon for the panel's current-scene slot from the title; unknown titles get
	 * the custom icon.
	 */
	private void setWidgetCurrenIcon(ImageView currentIcon, String currentScene) {
		if ("标准".equals(currentScene)) {
			currentIcon
					.setImageResource(R.drawable.widget_standard_icon_big);
		} else if ("会议".equals(currentScene)) {
			currentIcon
					.setImageResource(R.drawable.widget_conference_icon_big);
		} else if ("旅游".equals(currentScene)) {
			currentIcon.setImageResource(R.drawable.widget_travel_icon_big);
		} else if ("运动".equals(currentScene)) {
			currentIcon.setImageResource(R.drawable.widget_sports_icon_big);
		} else if ("勿扰".equals(currentScene)) {
			currentIcon
					.setImageResource(R.drawable.widget_no_disturb_icon_big);
		} else {
			currentIcon
					.setImageResource(R.drawable.widget_custom_icon_big);
		}
	}
	/**
	 * For ids "1" to "5", the stored ringtone and vibrate flags, each 0 or 1, choose among four
	 * ringer modes; ringtone 1 with vibrate 0, for example, rings at the stored volume. Flag
	 * values other than 0 or 1 match no branch and leave the ringer unchanged. Every other id
	 * rings at volume 8.
	 */
	private void setSceneRingtone(String sceneId) {
		if ("1".equals(sceneId)
				|| "4".equals(sceneId)
				|| "2".equals(sceneId)
				|| "5".equals(sceneId)
				|| "3".equals(sceneId)) {
			helper.logv(THIS_FILE, "INTO DEFAULT SETTING");
			SceneSettingMode settingMode = dbAdapter
					.getSceneSettingModeBySceneType(sceneId);
			int ringtone = settingMode.getRingtoneSetting();
			int vibrate = settingMode.getVibrateSetting();
			int volume = settingMode.getVolumeSetting();
			if (ringtone == 1 && vibrate == 1) {
				ringProfile.ringAndVibrate(audio, volume);
			} else if (ringtone == 1 && vibrate == 0) {
				ringProfile.ring(audio, volume);
			} else if (ringtone == 0 && vibrate == 0) {
				ringProfile.silent(audio);
			} else if (ringtone == 0 && vibrate == 1) {
				ringProfile.vibrate(audio);
			}
		} else {
			helper.logv(THIS_FILE, "INTO CUSTOME SETTING");
			ringProfile.ring(audio, 8);
		}
	}

	/**
	 * Runs on SetRingtoneThread. The response is scanned for the rescode and resinfo tags. A
	 * rescode of "1" updates the database first and then posts success, any other code posts
	 * failure carrying resinfo, and a null response posts a network error.
	 */
	private void saveScenecChange(String url, String sceneTitle, String sceneId) {
		String result = HttpGetString.httpGetXMLString(getBaseContext(),
				RingtoneApi.ht, url, "post");
		if (result != null) {
			String rescode = OperateString.find(result, "<rescode>",
					"</rescode>");
			String resinfo = OperateString.find(result, "<resinfo>",
					"</resinfo>");
			if ("1".equals(rescode)) {
				// Passes the title still held in currentStateModel as the previous scene, because
				// getCurrentState only runs later in the success handler.
				dbAdapter.updateDefaultScene(sceneTitle,
						currentStateModel.getSceneTitle());

				Message message = new Message();
				message.what = HANDLE_SET_SCENE_SUCCESS;
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = HANDLE_SET_SCENE_FAIL;
				message.obj = resinfo;
				mHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.what = HANDLE_NETWORK_ERROR;
			mHandler.sendMessage(message);
		}
	}
	/**
	 * isClick takes precedence over isSuccess. The click text puts a status string before the
	 * title, the success text puts a success string after it, and the failure text leaves the
	 * title out. Auto-cancel dismisses the notification on tap, and its PendingIntent opens
	 * WXEntryActivity.
	 */
	private void createNotification(String nitiText, String songName,
			boolean isClick, boolean isSuccess) {
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_notifi;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.when = System.currentTimeMillis();

		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, 0, intent, 0);
		String notificationText = null;
		if (isClick) {
			notificationText = getString(R.string.scene_notifi_status)
					+ nitiText;
		} else if (isSuccess) {
			notificationText = nitiText
					+ getString(R.string.scene_notifi_success);
		} else {
			notificationText = getString(R.string.scene_notifi_fail);
		}
		mNotification.tickerText = notificationText;
		mNotification.setLatestEventInfo(this, getString(R.string.app_name),
				notificationText, pendingIntent);

		NotificationManager manager = (NotificationManager) ((RingtoneApplication) getApplication())
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATIN_ID, mNotification);
	}

	/**
	 * Any running countdown is stopped before another starts, so only one runs. A duration of 60
	 * starts a 60000 millisecond countdown showing the current title; a duration of 0, or isCMCC
	 * returning false, stops the countdown and sets the lock screen scene to the 标准 title.
	 */
	private void startTimeDown() {
		helper.logv(THIS_FILE, "startTimeDown " + duration);
		if (duration > 0 && ((RingtoneApplication) getApplication()).isCMCC()) {
			screenView.stopThread();
			screenView.startThread(duration * 1000);
			screenView.setCurScene(currentStateModel.getSceneTitle());
			screenView.setViewValue();
		} else {
			screenView.stopThread();
			screenView.setCurScene("标准");
		}
	}

	/**
	 * Only an active network that reports connected counts; no active network gives false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		} else
			return false;
	}

	/**
	 * A new keyguard lock with an empty tag is made on each call and disabled at once.
	 */
	@SuppressWarnings("deprecation")
	private void disableScreen() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
	}

	/**
	 * Holds the url, title and id of a single scene change; run makes the blocking HTTP call off
	 * the main thread.
	 */
	class SetRingtoneThread extends Thread {

		String	url				= "";
		String	sceneTitle		= "";
		String	sceneId			= "";

		public SetRingtoneThread(String url, String sceneTitle, String sceneId) {
			this.url = url;
			this.sceneTitle = sceneTitle;
			this.sceneId = sceneId;
		}

		public void run() {
			saveScenecChange(url, sceneTitle, sceneId);
		}
	}

	class SceneStateChange extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("cn.a8.com.scene.change")) {
				String sceneId = intent.getStringExtra("state");
				helper.logv(THIS_FILE, "onReceive state value is" + sceneId);
				// The same id means only the song changed, so the countdown keeps running; a new
				// id reloads the list and state and restarts it.
				if (!sceneId.equals(currentSceneId)) {
					helper.logv(THIS_FILE, "修改了状态重新开始倒计时");
					setSmallIcon(sceneId);
					sceneStateModeList = dbAdapter
							.getAllSenceModeWithoutCustom();
					getCurrentState();
					startTimeDown();
				} else {
					helper.logv(THIS_FILE, "修改了歌曲，不重新开始倒计时");
				}
			} else if (action != null
					&& action.equals("cn.a8.com.scene.duration.change")) {
				String changeSceneId = intent.getStringExtra("currentSceneId");
				// Duration changes for other scenes are ignored; only a new duration for the
				// active scene restarts the countdown.
				if (changeSceneId.equals(currentSceneId)) {
					currentSceneSettingMode = dbAdapter
							.getSceneSettingModeBySceneType(currentSceneId);
					duration = currentSceneSettingMode.getDurationSetting();
					startTimeDown();
				}
			} else if (action != null
					&& action.equals("cn.a8.com.scene.timedown.complete")) {
				helper.logv(THIS_FILE, "reveiver time down complete");
				// Without network, the countdown's end changes nothing.
				if (isNetworkConnected()) {
					isAutoChangeStand = true;
					// The first scene in the list is the standard scene
					SceneStateModel standard = sceneStateModeList.get(0);
					if (setRingtoneThread == null
							|| !setRingtoneThread.isAlive()) {
						setRingtoneThread = new SetRingtoneThread(
								RingtoneApi.getClient(FloatingWindowService.this)
										.setRbt(standard.getSceneId(),
												standard.getDefaultMusicModeId(),
												standard.getSceneTitle()),
								standard.getSceneTitle(), standard.getSceneId());
						setRingtoneThread.start();
					}

				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// When the screen goes off and no lock window is showing, the system keyguard is
				// disabled and the app's lock window is created, unless a call is in progress.
				if (!screenView.isAddView()) {
					helper.logv(THIS_FILE, "screen off");
					disableScreen();
					if (!isCalling)
						screenView.createWindow();
				}
			} else if (intent.getAction().equals(
					"cn.a8.android.mz.NOTIFICATION_REMOVE_SCREEN_VIEW")) {
				helper.logv(THIS_FILE, "remove view");
				if (screenView.isAddView()) {
					screenView.removeView();
				}
			} else if (intent.getAction().equals(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				// Any phone state change first removes the lock window, then updates isCalling
				// from the current call state.
				if (screenView.isAddView()) {
					helper.logv(THIS_FILE, "lock screen is not null");
					screenView.removeView();
				}
				switch (tManager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:
						helper.logd(THIS_FILE, "CALL_STATE_IDLE");
						isCalling = false;
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						helper.logd(THIS_FILE, "CALL_STATE_RINGING");
						isCalling = true;
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						helper.logd(THIS_FILE, "CALL_STATE_OFFHOOK");
						isCalling = true;
						break;
					default:
						break;
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				helper.logv(THIS_FILE, "screen on");
				disableScreen();
			}

		}
	}

	/**
	 * Stops the countdown, interrupts a running request and unregisters the receiver. It then
	 * clears pending handler messages, which ends the one-second poll and drops results not yet
	 * handled, and finally removes the icon or panel if one was added.
	 */
	public void onDestroy() {
		super.onDestroy();
		helper.logv(THIS_FILE, "service quit");
		if (screenView != null) {
			screenView.stopThread();
		}
		if (setRingtoneThread != null && setRingtoneThread.isAlive()) {
			setRingtoneThread.interrupt();
		}
		unregisterReceiver(sceneStateChange);
		mHandler.removeCallbacksAndMessages(null);
		if (isAdded) {
			removeIconOrPanel();
		}
	}
}
