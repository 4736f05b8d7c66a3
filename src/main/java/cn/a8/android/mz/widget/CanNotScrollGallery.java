/*
 * Gallery whose touch handling can be switched off by setScrollState; while it is off, touches are
 * refused and, if enabled, a reused toast shows the choose_state_firest string.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.Toast;

import cn.a8.android.mz.R;

public class CanNotScrollGallery extends Gallery {
	public boolean isCanScroll = true;
	private Object syncCanScrollControl = new Object();
	private boolean isShowToast = true;
	private Context mContext;
	
	private Toast mToast;
	
	public CanNotScrollGallery(Context context) {
		super(context);
		
		mContext = context;
	}
	
	public CanNotScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}
	
	public void setScrollState(boolean isCan, boolean isShowToast){
		synchronized (syncCanScrollControl) {
			isCanScroll = isCan;
			this.isShowToast = isShowToast;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unhandled here, so neither the gallery nor its children
		// scroll or react to it.
		if(!isCanScroll){
			if(isShowToast){
				showTextToast(mContext.getString(R.string.choose_state_firest));
			}
			
			return false;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	
	private void showTextToast(String msg) {
		// One Toast is kept and only its text replaced, so repeated touches refresh a single
		// message instead of queueing several.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);

		}
		mToast.show();
	}

}
