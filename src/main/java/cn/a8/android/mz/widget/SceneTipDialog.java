/*
 * Shows a scene's settings in a dialog fragment. The constructor stores a scene name, five setting
 * strings and the context. onCreateView inflates the layout, fills a title line and one line per
 * setting, and hides any line whose text is empty. The negative button forwards its click to the
 * listener passed to setNegativeClickListener, so that setter has to run before the button is
 * pressed. show casts mContext to BaseFragmentActivity, so the context must be such an activity.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.view.BaseFragmentActivity;

public class SceneTipDialog extends DialogFragment{

	int dialogType;
	private String volumeStr;
	private Context mContext;
	private String ringStr;
	private String vibrateStr;
	private String screenStr;
	private String hungupStr;
	private DialogInterface.OnClickListener negativeButtonClickListener;
	private String sceneStr;

	/**
	 * The framework uses this constructor when it re-creates the fragment (rotation, a restored
	 * process), so every field is null; such a dialog is removed unshown.
	 */
	public SceneTipDialog(){
		
	}
	
	public SceneTipDialog(Context context,String sceneStr,String ring,String vibrate,String volume,String screen,String humgup){
		super();
		mContext=context;
		this.ringStr=ring;
		this.vibrateStr=vibrate;
		this.volumeStr=volume;
		this.screenStr=screen;
		this.hungupStr=humgup;
		this.sceneStr=sceneStr;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the framework builds the Dialog, so that the Dialog
		// picks it up.
		setStyle(STYLE_NORMAL, R.style.Dialog);
		if (mContext == null) {
			// With showsDialog off, no Dialog is built for an instance that has no context, and
			// dismiss removes that fragment.
			setShowsDialog(false);
			dismiss();
		}
	}
	
	/**
	 * A non-empty msgStr is shown as "title:msg". For example, the title "Volume" with msg "5"
	 * gives "Volume:5". A null or empty msgStr sets the TextView to GONE, so the line takes no
	 * space.
	 */
	private void setMsgShowOrNot(View view,String title,String msgStr,int resId){
		if(!TextUtils.isEmpty(msgStr)){
			msgStr=title+":"+msgStr;
			((TextView)view.findViewById(resId)).setText(msgStr);
		}else{
			((TextView)view.findViewById(resId)).setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment re-created without context returns no view, which matches the dismiss in
		// onCreate.
		if (mContext == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.scene_setting_tip_dialog, null);
		if(!TextUtils.isEmpty(sceneStr)){
			// scene_tip_title is a format string, and sceneStr fills its placeholder.
			String titleStr=String.format(view.getResources().getString(R.string.scene_tip_title),sceneStr);
			((TextView)view.findViewById(R.id.scene_setting_tip_msg_title)).setText(titleStr);
		}else{
			((TextView)view.findViewById(R.id.scene_setting_tip_msg_title)).setVisibility(View.GONE);
		}
		
		setMsgShowOrNot(view,view.getResources().getString(R.string.ringtone_title),ringStr,R.id.scene_setting_tip_msg_ring);
		setMsgShowOrNot(view,view.getResources().getString(R.string.vibrate_title),vibrateStr,R.id.scene_setting_tip_msg_vibrate);
		setMsgShowOrNot(view,view.getResources().getString(R.string.volume_title),volumeStr,R.id.scene_setting_tip_msg_volume);
		setMsgShowOrNot(view,view.getResources().getString(R.string.screen_light_title),screenStr,R.id.scene_setting_tip_msg_screen);
		setMsgShowOrNot(view,view.getResources().getString(R.string.auto_hangup_title),hungupStr,R.id.scene_setting_tip_msg_hungup);
		
		((Button)view.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog itself and BUTTON_NEGATIVE are passed on, so the listener can dismiss
				// it. The dialog is not closed here.
				negativeButtonClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
			}});
		
		return view;
	}
	
	public void setMsgShow(){
		
	}
	
	public void setNegativeClickListener(DialogInterface.OnClickListener listener){
		this.negativeButtonClickListener=listener;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Back key or outside touch cancels the dialog, and the cancel is turned into a dismiss.
		dialog.dismiss();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		((BaseFragmentActivity)mContext).getPostResume();
		// getPostResume runs on the hosting activity before the fragment transaction that shows
		// the dialog.
		super.show(manager, tag);
	}

}
