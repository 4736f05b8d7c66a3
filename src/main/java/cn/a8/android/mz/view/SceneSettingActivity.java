/*
 * Shows a scene settings screen: a left column of radio buttons, one per scene row from DBAdapter,
 * plus a general entry tagged "-1" placed first. Checking a button sets currentSceneId and its
 * SceneSettingMode, picks which setting panels are visible, then fills the switches, volume bar
 * and duration text from the mode, from DBAdapter or from PrefHelper. Each switch, the seek bar
 * and the duration dialog write straight back for currentSceneId, or to PrefHelper for the general
 * flags, so they must not fire before a scene is chosen. The duration dialog starts from curHour
 * and curMinute, which only the widget fill and a saved duration set.
 */
package cn.a8.android.mz.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.SceneSettingMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.adapter.NumericWheelAdapter;
import cn.a8.android.mz.widget.CustomDialog;
import cn.a8.android.mz.widget.MZSlipSwitch;
import cn.a8.android.mz.widget.WheelView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SceneSettingActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	private static final String THIS_FILE = "SceneSettingActivity";

	/**
	 * Holds one RadioButton per scene, each tagged with its scene id string, with the general
	 * button tagged "-1" at index 0.
	 */
	protected RadioGroup leftSceneGroup;

	private View autoHangupLayout, screenDurationLayout,
			settingConventionLayout, settingGeneralLayout, settingTimeLayout;
	private SeekBar volumeSeekBar;
	private MZSlipSwitch ringtoneSlip, vibrateSlip, autoHangupSlip,
			widgetSlip, shieldSmsSlip, wxSyneSlip, wbSyncSlip;
	private TextView screenDurationText;
	/**
	 * Scene that every listener writes to; "-1" means the general entry, set by initRadipButton
	 * and then by onCheckedChanged.
	 */
	private String currentSceneId;
	private ArrayList<SceneStateModel> sceneStateModeList;
	private SceneSettingMode currentSceneSettingMode;
	private DBAdapter dbAdapter;
	private RingtoneHelper ringtoneHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scnec_setting_parameter);
		dbAdapter = new DBAdapter(this);
		// Custom scenes are listed too; their buttons get the custom icon.
		sceneStateModeList = dbAdapter.getAllSenceModeWithoutCustom();
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ringtoneHelper = RingtoneHelper.getInstance();
		// Relies on initRadipButton having set currentSceneId and its mode from the list entry
		// flagged as the current scene, or "-1" when none is.
		settingSceneWidgetValue(currentSceneId, currentSceneSettingMode);
	}

	/**
	 * 初始化所有的参数设置组件
	 */
	private void initWidget() {
		leftSceneGroup = (RadioGroup) findViewById(R.id.left_scene_radio);
		autoHangupLayout = findViewById(R.id.auto_hangup_setting);
		screenDurationLayout = findViewById(R.id.screen_duration_setting);
		settingConventionLayout = findViewById(R.id.setting_convention_layout);
		settingTimeLayout = findViewById(R.id.setting_time_layout);
		settingGeneralLayout = findViewById(R.id.setting_general_layout);
		ringtoneSlip = (MZSlipSwitch) findViewById(R.id.ringtone_setting_slip);
		vibrateSlip = (MZSlipSwitch) findViewById(R.id.vibrate_setting_slip);
		autoHangupSlip = (MZSlipSwitch) findViewById(R.id.auto_hangup_setting_slip);
		widgetSlip = (MZSlipSwitch) findViewById(R.id.widget_setting_slip);
		shieldSmsSlip = (MZSlipSwitch) findViewById(R.id.shield_sms_slip);
		wxSyneSlip = (MZSlipSwitch) findViewById(R.id.weixin_sync_slip);
		wbSyncSlip = (MZSlipSwitch) findViewById(R.id.weibo_sync_slip);
		volumeSeekBar = (SeekBar) findViewById(R.id.volumeSeekBar);
		screenDurationText = (TextView) findViewById(R.id.screen_duration_text);

		initRadipButton();
		// Attached only after initRadipButton has checked the first button, so that initial check
		// does not call onCheckedChanged; onResume fills the widgets instead.
		leftSceneGroup.setOnCheckedChangeListener(this);
		// The stored value is the inverse of the switch: on writes 0, off writes 1, and
		// setinitWidgetValue shows a stored 1 as off. Vibrate and auto hang-up follow the same
		// rule.
		ringtoneSlip
				.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						if (isSwitchOn) {
							dbAdapter.updateSceneSetting(currentSceneId, 0,
									SceneSettingMode.FIELD_RINGTONE);
						} else {
							dbAdapter.updateSceneSetting(currentSceneId, 1,
									SceneSettingMode.FIELD_RINGTONE);
						}
					}
				});

		vibrateSlip.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					dbAdapter.updateSceneSetting(currentSceneId, 0,
							SceneSettingMode.FIELD_VIBRATE);
				} else {
					dbAdapter.updateSceneSetting(currentSceneId, 1,
							SceneSettingMode.FIELD_VIBRATE);
				}
			}
		});
		autoHangupSlip
				.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						if (isSwitchOn) {
							dbAdapter.updateSceneSetting(currentSceneId, 0,
									SceneSettingMode.FIELD_AUTO_HUNGUP);
						} else {
							Toast.makeText(
									SceneSettingActivity.this,
									SceneSettingActivity.this
											.getString(R.string.auot_hungup),
									Toast.LENGTH_SHORT).show();
							dbAdapter.updateSceneSetting(currentSceneId, 1,
									SceneSettingMode.FIELD_AUTO_HUNGUP);
						}
					}
				});
		widgetSlip.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					// The widget flag is kept under id 1 rather than per scene, and
					// setinitWidgetValue reads it back with getWidgetSettingById(1).
					dbAdapter.updageWidgetScene(1, 0);
				} else {
					dbAdapter.updageWidgetScene(1, 1);
				}
			}
		});
		shieldSmsSlip.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// The preference holds the negation of the switch, and setinitWidgetValue passes
				// the negated value back, so the shown state round-trips. The two sync switches
				// work the same way.
				PrefHelper.setShieldSms(SceneSettingActivity.this, !isSwitchOn);
			}
		});
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Keeps the last progress reported; the database is written only when the
					// touch ends, so one drag makes one write.
					int finalProgress = 0;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						dbAdapter.updateSceneSetting(currentSceneId,
								finalProgress, SceneSettingMode.FIELD_VOLUME);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						finalProgress = progress;
					}
				});
		settingTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping the cached dialog first makes onCreateDialog build a new one, so the
				// wheels start from the current curHour and curMinute rather than from an older
				// build.
				removeDialog(SETTING_DURATION_DIALOG);
				showDialog(SETTING_DURATION_DIALOG);
			}
		});
		wxSyneSlip.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				PrefHelper.setWXSync(SceneSettingActivity.this, !isSwitchOn);
			}
		});
        wbSyncSlip.setOnSwitchListener(new MZSlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				PrefHelper.setWBSync(SceneSettingActivity.this, !isSwitchOn);
			}
		});
	}

	public static final int SETTING_DURATION_DIALOG = 0x01;
	/**
	 * Decimal strings of the current scene's duration split into hours and minutes, used as the
	 * dialog's starting wheel positions.
	 */
	private String curHour;
	private String curMinute;
	/**
	 * Sets the shared switch images, then the shown state; isOpen true means on.
	 */
	private void initMZSlipSwitch(MZSlipSwitch slip, boolean isOpen) {
		slip.setImageResource(R.drawable.setting_slip_background,
				R.drawable.setting_slip_background,
				R.drawable.setting_slip_on, R.drawable.setting_slip_off);
		slip.updateSwitchState(isOpen);
	}

	/**
	 * 将参数信息初始化到控件中去
	 */
	private void setinitWidgetValue(String sceneId,
			SceneSettingMode sceneSettingMode) {
		// Only the general id "-1" contains a dash, so that branch fills the preference-backed
		// switches and ignores sceneSettingMode; every other id fills ringtone, vibrate and volume
		// from the mode.
		if (!sceneId.contains("-")) {
			int ringtone = sceneSettingMode.getRingtoneSetting();
			int vibrate = sceneSettingMode.getVibrateSetting();
			int volume = sceneSettingMode.getVolumeSetting();
			if (ringtone == 1) {
				initMZSlipSwitch(ringtoneSlip, false);
			} else {
				initMZSlipSwitch(ringtoneSlip, true);
			}

			if (vibrate == 1) {
				initMZSlipSwitch(vibrateSlip, false);
			} else {
				initMZSlipSwitch(vibrateSlip, true);
			}
			volumeSeekBar.setProgress(volume);
		} else {
			if (dbAdapter.getWidgetSettingById(1) == 1) {
				initMZSlipSwitch(widgetSlip, false);
			} else {
				initMZSlipSwitch(widgetSlip, true);
			}
			boolean isShieldSms = PrefHelper.isShieldSms(this);
	        initMZSlipSwitch(shieldSmsSlip, !isShieldSms);
	        
	        boolean isWBSync = PrefHelper.getWBSync(this);
	        initMZSlipSwitch(wbSyncSlip, !isWBSync);
	        boolean isWXSync = PrefHelper.getWXSync(this);
	        initMZSlipSwitch(wxSyneSlip, !isWXSync);
		}
		// Duration is stored in seconds. For 5400: hour = 1, minutes = 90 - 60 = 30, shown as
		// "01:30". Skipped for "1" and "-1", whose panels hide the duration row, so curHour and
		// curMinute keep their earlier values there.
		if (!"1".equals(sceneId)&&!"-1".equals(sceneId)) {
			int durationSetting = sceneSettingMode.getDurationSetting();
			int hour = durationSetting / 3600;
			curHour = String.valueOf(hour);
			curMinute = String.valueOf(durationSetting / 60 - hour * 60);
			screenDurationText.setText((curHour.length() == 1 ? "0" + curHour
					: curHour)
					+ ":"
					+ (curMinute.length() == 1 ? "0" + curMinute : curMinute));
		}
		// Skipped for the ids whose panel hides auto hang-up: "1", "5" and "-1".
		if (!"1".equals(sceneId) && !"5".equals(sceneId)&&!"-1".equals(sceneId)) {
			int autoHangupSetting = sceneSettingMode.getAutoHungupSetting();
			if (autoHangupSetting == 1) {
				initMZSlipSwitch(autoHangupSlip, false);
			} else {
				initMZSlipSwitch(autoHangupSlip, true);
			}
		}
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 动态添加RadioButton
	 */
	private void initRadipButton() {

		// If more than one entry is flagged as current, the last one wins, since each match
		// overwrites currentSceneId.
		for (int i = 0; i < sceneStateModeList.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radio_button, null);
			String scName = sceneStateModeList.get(i).getSceneTitle();
			final String id = sceneStateModeList.get(i).getSceneId();
			rb.setText(scName);
			Drawable drawable = null;
			// The icon is matched on the exact title text.
			if ("标准".equals(scName)) {
				drawable = getResources().getDrawable(R.drawable.setting_standard);
			} else if ("会议".equals(scName)) {
				drawable = getResources().getDrawable(R.drawable.setting_metting);
			} else if ("旅游".equals(scName)) {
				drawable = getResources().getDrawable(R.drawable.setting_travl);
			} else if ("运动".equals(scName)) {
				drawable = getResources().getDrawable(R.drawable.setting_sport);
			} else if ("勿扰".equals(scName)) {
				drawable = getResources().getDrawable(R.drawable.setting_disturbance);
			} else {
				drawable = getResources().getDrawable(R.drawable.setting_custom);
			}
			rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
					null);
			rb.setTag(id);
			leftSceneGroup.addView(rb);
			if (sceneStateModeList.get(i).isCurSceneState()) {
				currentSceneId = id;
				currentSceneSettingMode = dbAdapter
						.getSceneSettingModeBySceneType(currentSceneId);
				rb.setChecked(true);
			}
		}
		RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
				R.layout.radio_button, null);
		String scName = "常规";
		rb.setText(scName);
		Drawable drawable = getResources().getDrawable(R.drawable.setting_convention);
		rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		rb.setTag("-1");
		// Inserting at index 0 puts the general button above all scene buttons.
		leftSceneGroup.addView(rb,0);
		// No listed scene is current (the scene page has not loaded them yet): the general button is.
		if (currentSceneId == null) {
			currentSceneId = "-1";
			rb.setChecked(true);
		}
		ScrollView sc = (ScrollView) findViewById(R.id.left_radio_scroll);
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag set in initRadipButton carries the scene id, so no lookup by position is needed.
		String sceneId = leftSceneGroup.findViewById(checkedId).getTag()
				.toString();
		currentSceneId = sceneId;
		currentSceneSettingMode = dbAdapter
				.getSceneSettingModeBySceneType(sceneId);
		settingSceneWidgetValue(currentSceneId, currentSceneSettingMode);
	}

	private void settingSceneWidgetValue(String sceneId, SceneSettingMode sceneSettingMode) {
		// "-1" shows only the general panel; "1" shows the common panel alone; "5" adds the
		// duration row; every other id, known or not, adds both auto hang-up and duration.
		if ("-1".equals(sceneId)) {
			settingConventionLayout.setVisibility(View.VISIBLE);
			settingGeneralLayout.setVisibility(View.GONE);
			autoHangupLayout.setVisibility(View.GONE);
			screenDurationLayout.setVisibility(View.GONE);
		} else if ("1".equals(sceneId)) {
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.GONE);
			screenDurationLayout.setVisibility(View.GONE);
		} else if("4".equals(sceneId)){
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.VISIBLE);
			screenDurationLayout.setVisibility(View.VISIBLE);
		}else if ("3".equals(sceneId)) {
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.VISIBLE);
			screenDurationLayout.setVisibility(View.VISIBLE);
		} else if ("5".equals(sceneId)) {
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.GONE);
			screenDurationLayout.setVisibility(View.VISIBLE);
		} else if("2".equals(sceneId)){
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.VISIBLE);
			screenDurationLayout.setVisibility(View.VISIBLE);
		} else{
			settingConventionLayout.setVisibility(View.GONE);
			settingGeneralLayout.setVisibility(View.VISIBLE);
			autoHangupLayout.setVisibility(View.VISIBLE);
			screenDurationLayout.setVisibility(View.VISIBLE);
		}
		ringtoneHelper.logv(THIS_FILE, "click standard" + currentSceneId);
		setinitWidgetValue(sceneId,sceneSettingMode);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only SETTING_DURATION_DIALOG builds a dialog; any other id returns null.
		switch (id) {
		case SETTING_DURATION_DIALOG:
			dialog = getChoiseSettingDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	protected CustomDialog getChoiseSettingDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.setting_duration_dialog, null);
		final WheelView hours = (WheelView) layout
				.findViewById(R.id.setting_wheel_hour);
		final WheelView mins = (WheelView) layout
				.findViewById(R.id.setting_wheel_minute);
		// Hours run 0 to 99 with "%02d", so item text is zero-padded, and since the range starts
		// at 0 the item index equals the value, which lets setCurrentItem take curHour as is.
		final NumericWheelAdapter adapterHour = new NumericWheelAdapter(this, 0, 99,
				"%02d");
		adapterHour.setItemResource(R.layout.wheel_text_item);
		adapterHour.setItemTextResource(R.id.text);
		hours.setViewAdapter(adapterHour);
		hours.setCyclic(true);
		hours.setCurrentItem(Integer.valueOf(curHour));
		hours.setInterpolator(new AnticipateOvershootInterpolator());
		// Minutes run 0 to 59 on the same rule.
		final NumericWheelAdapter adapterMinute = new NumericWheelAdapter(this, 0, 59,
				"%02d");
		adapterMinute.setItemResource(R.layout.wheel_text_item);
		adapterMinute.setItemTextResource(R.id.text);
		mins.setViewAdapter(adapterMinute);
		mins.setCyclic(true);
		mins.setCurrentItem(Integer.valueOf(curMinute));
		mins.setInterpolator(new AnticipateOvershootInterpolator());
		customBuilder
				.setTitle(R.string.screen_duration_title)
				.setContentView(layout)
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Passes the padded item texts, such as "01" and "30", so the
								// label needs no further padding.
								setDurationChange(adapterHour.getItemText(hours.getCurrentItem()).toString(),adapterMinute.getItemText(mins.getCurrentItem()).toString());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		return customBuilder.create();
	}

	private void setDurationChange(String hours ,String minutes) {
		int hoursInt = Integer.valueOf(hours);
		int minutesInt = Integer.valueOf(minutes);
		// Total minutes times 60 gives seconds: "01" and "30" give 90 * 3600 / 60 = 5400.
		int durationSetting = (hoursInt * 60 + minutesInt) * 3600/60;
		// A 00:00 choice is rejected with a toast and nothing is stored or broadcast.
		if(durationSetting>0){
			dbAdapter.updateSceneSetting(currentSceneId, durationSetting,
					SceneSettingMode.FIELD_DURATION);
			curHour = hours;
			curMinute = minutes;
			screenDurationText.setText((hours)
					+ ":"
					+ (minutes));
			// Broadcasts the scene id whose duration changed, after the database write.
			Intent intent = new Intent("cn.a8.com.scene.duration.change");
			intent.putExtra("currentSceneId", currentSceneId);
			sendBroadcast(intent);
		}else{
			Toast.makeText(this, getString(R.string.error_setting_duration), Toast.LENGTH_LONG).show();
		}
	}
}
