/*
 * Draggable icon for a separate floating window, placed with the WindowManager.LayoutParams held
 * by RingtoneApplication. The constructor only configures those shared params; the caller must add
 * the view to the window manager with them before a drag can move it. onTouchEvent drags the
 * window, snaps it to the nearer side on release and swaps the left, right and middle backgrounds.
 * It reports taps to the setOnClickListener listener and the final side to OnLeftOrRightListener.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;

public class MZFloatView extends ImageView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;

	private float x, y;
	private float mTouchX;
	private float mTouchY;

	private int imageSource = R.drawable.widget_standard_icon_hover;

	private boolean isMove = false;
	// 是否停留在屏幕右边
	private boolean isRight = false;
	private OnLeftOrRightListener leftOrRightListener;

	public MZFloatView(Context context) {
		super(context);
		// 持有WindowManager 实例
		windowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = ((RingtoneApplication) getContext()
				.getApplicationContext()).getWindowParams();
		this.isMove = false;
		this.isRight = false;
		this.setImageResource(imageSource);
		this.setBackgroundResource(R.drawable.widget_background_left);
		// TYPE_PHONE places the window above ordinary app windows; NOT_TOUCH_MODAL lets touches
		// outside it reach windows behind, and NOT_FOCUSABLE keeps it from taking key input.
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		// 设置悬浮窗口长宽数据
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public void setOnLeftOrRightListener(OnLeftOrRightListener l) {
		this.leftOrRightListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		final Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);

		final int statusBarHeight = frame.top;
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;
		final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		final int screenHeigh = getContext().getResources().getDisplayMetrics().heightPixels;
		Log.e("aaaa", "screenWidth" + screenWidth +
				  "screenHeigh," + screenHeigh + 
				  "yy" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取相对View的坐标，即以此View左上角为原点
			mTouchX = event.getX();
			mTouchY = event.getY();
			isMove = false;
			this.setImageResource(imageSource);
			if (isRight)
				this.setBackgroundResource(R.drawable.widget_background_right);
			else
				this.setBackgroundResource(R.drawable.widget_background_left);

			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging happens only while the finger is more than 35 px from both side edges; on a
			// 720 px screen, x = 20 or x = 700 leaves the window where it is.
			if ((this.x > 35 && screenWidth - this.x > 35)) {
				isMove = true;
				this.setImageResource(imageSource);
				this.setBackgroundResource(R.drawable.widget_background);
				updateViewPosition(screenHeigh);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isMove) {
				isMove = false;
				// After a drag on a 720 px screen, x = 300 snaps to 0 and x = 500 snaps to 720.
				// updateViewPosition then sets params.x to x - mTouchX, so a left snap with
				// mTouchX 30 gives -30.
				float halfScreen = screenWidth / 2;
				this.setImageResource(imageSource);
				if (x <= halfScreen) {
					this.setBackgroundResource(R.drawable.widget_background_left);
					this.x = 0;
					isRight = false;
				} else {
					this.setBackgroundResource(R.drawable.widget_background_right);
					this.x = screenWidth;
					isRight = true;
				}
				updateViewPosition(screenHeigh);
			} else {
				this.setImageResource(imageSource);
				// A tap picks the side from the window's x; a left snap leaves that at or below 0,
				// so <= 0 means left.
				if (windowManagerParams.x <= 0) {
					isRight = false;
					this.setBackgroundResource(R.drawable.widget_background_left);
				} else {
					isRight = true;
					this.setBackgroundResource(R.drawable.widget_background_right);
				}
				// 点击浮窗事件捕捉
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}
			

			Log.e("aaaa", "x " + windowManagerParams.x + ", y"
					+ windowManagerParams.y);

			// Called on every release, so a listener must be set before the first touch ends.
			leftOrRightListener.onOrientationTouch(isRight);
			 
			mTouchY = 0;
			mTouchX = 0;
			break;
		}
		return true;
	}

	/**
	 * Kept here instead of being passed to super, so clicks come only from the tap branch of
	 * onTouchEvent, which never calls super.onTouchEvent.
	 */
	private OnClickListener mClickListener;

	// 重写setOnClickListener
	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	private void updateViewPosition(int screenHeigh) {
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}

	/**
	 * Changes both the icon shown now and the one restored on each touch.
	 */
	public void setStateImageResource(int imageSource) {
		this.imageSource = imageSource;
		this.setImageResource(imageSource);
	}

	public interface OnLeftOrRightListener {
		void onOrientationTouch(boolean isRight);
	}

}
