/*
 * Switches the phone between four ringer profiles through AudioManager: ring plus vibrate, ring
 * only, vibrate only, and silent. A fifth method only restores normal ringer mode. The shared
 * instance is created lazily, and each profile method logs through RingtoneHelper once it has run.
 */
package cn.a8.android.mz.utils;

import android.media.AudioManager;

public class RingProfile {

	private RingtoneHelper helper;
	private static final String THIS_FILE = "RingProfile";
	/**
	 * volatile makes double-checked locking in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile RingProfile ringProfile;

	private RingProfile() {
		// RingtoneHelper.getInstance() returns a new helper each time. This field keeps the one
		// created with this profile.
		helper = RingtoneHelper.getInstance();
	}

	public static RingProfile getInstance() {
		if (ringProfile == null) {
			synchronized (RingProfile.class) {
				if (ringProfile == null)
					ringProfile = new RingProfile();
			}
		}
		return ringProfile;
	}

	public void ringAndVibrate(AudioManager audio,int ringvolume) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Flag 0 means the volume change shows no UI and plays no sound. ringvolume is passed to
		// the stream unchanged.
		audio.setStreamVolume(AudioManager.STREAM_RING, ringvolume, 0);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
		helper.logv(THIS_FILE, "设置成功！当前为铃声加振动");
	}

	public void ring(AudioManager audio,int ringvolume) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_RING, ringvolume, 0);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
		helper.logv(THIS_FILE, "设置成功！当前为铃声");
	}

	public void vibrate(AudioManager audio) {
		// Vibrate and silent change only the ringer mode and the vibrate settings. They leave the
		// ring stream volume as it was.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_ON);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_ON);
		helper.logv(THIS_FILE, "设置成功！当前为振动");
	}

	public void silent(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				AudioManager.VIBRATE_SETTING_OFF);
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
				AudioManager.VIBRATE_SETTING_OFF);
		helper.logv(THIS_FILE, "设置成功！当前为无声无振动");
	}
	
	/**
	 * Only the mode is set here. The vibrate settings and the volume keep whatever the last
	 * profile left.
	 */
	public void normal(AudioManager audio) {
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

}
