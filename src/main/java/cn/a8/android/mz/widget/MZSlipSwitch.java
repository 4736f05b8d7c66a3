/*
 * A two-state slide switch drawn from bitmaps: a background track and a knob image that depends on
 * the state. setImageResource must run before the view is measured, drawn or touched, because
 * onMeasure, onDraw and onTouch read the decoded bitmaps directly. onTouch updates isSlipping and
 * currentX. On release or cancel it picks the state from which half of the track the finger ended
 * in, and notifies the listener only if the state changed. onDraw places the knob under the finger
 * while sliding, or at the on or off rectangle when idle, clamped to the track.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MZSlipSwitch extends View implements View.OnTouchListener {
	private Bitmap slip_btn;// 底部背景
	private Bitmap slip_On;// 关状态时绘制的滑块
	private Bitmap slip_Off;// 开状态时绘制的滑块
	private Bitmap draw_on_Off;// 绘制的滑块
	private boolean isSlipping = false;// 是否正在滑动
	private boolean isSwitchOn = false;// 是否打开了Switch
	private float previousX;// 按下时的x，当滑动时用于记录刚开始的x
	private float currentX;// 滑动时的x
	private OnSwitchListener onSwitchListener = null;// 回调函数
	private boolean isSwitchListenerOn = false;// 是否监听了Switch
	private Rect on_Rect;// 开状态的Rect(矩形)
	private Rect off_Rect;// 关状态的Rect

	public MZSlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MZSlipSwitch(Context context) {
		super(context);
		init();
	}

	private void init() {

		// 注册滑动监听
		setOnTouchListener(this);

	}
	
	// 底部背景为switchOnBkg
	// 关状态滑块为slipBtn
	// 开状态滑块为slipOff
	// switchOffBkg未使用
	public void setImageResource(int switchOnBkg,int switchOffBkg,int slipBtn, int slipOff){
		slip_btn = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		slip_On = BitmapFactory.decodeResource(getResources(), slipBtn);
		slip_Off = BitmapFactory.decodeResource(getResources(), slipOff);
		// on_Rect sits flush right and off_Rect flush left, both knob-sized. For example, a 100 px
		// track with a 40 px knob gives lefts of 60 and 0, which are also the clamp limits used in
		// onDraw.
		on_Rect = new Rect(slip_btn.getWidth() - slip_On.getWidth(), 0,
		        slip_btn.getWidth(), slip_On.getHeight());
		off_Rect = new Rect(0, 0, slip_On.getWidth(), slip_On.getHeight());
	}

	/**
	 * Changes the state without redrawing and without calling the listener.
	 */
	protected void setSwitchState(boolean isSwitchOn) {
		this.isSwitchOn = isSwitchOn;
	}

	protected boolean getSwitchState() {
		return isSwitchOn;
	}
	/**
	 * @param isDisplayedOn 是否显示On状态
	 */
	public void updateSwitchState(boolean isDisplayedOn) {
		// Unlike setSwitchState this forces a redraw, but it still never notifies the listener.
		isSwitchOn = isDisplayedOn;
		invalidate();// 重绘
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画背景
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		if (currentX < (slip_btn.getWidth() / 2)) {// 前半段与后半段使用同一背景
			
			canvas.drawBitmap(slip_btn, matrix, paint);
		} else {
			canvas.drawBitmap(slip_btn, matrix, paint);
		}
		float slip_Left;// 滑块的左边缘
		// While sliding, the knob is centred on the finger. With a 40 px knob and currentX 10 the
		// left edge is -10, which the clamp below raises to 0. draw_on_Off is only reassigned in
		// the idle branch, so a slide keeps the knob bitmap from the last idle draw.
		if (isSlipping) {// 是否是在滑动状态,
			if (currentX > slip_btn.getWidth())// 滑出了右边界
				slip_Left = slip_btn.getWidth() - slip_On.getWidth();
			else// 滑块中心跟随手指
				slip_Left = currentX - (slip_On.getWidth() / 2);
		} else {// 非滑动状态
			if (isSwitchOn) {// 是否打开了Switch
				slip_Left = on_Rect.left;
				draw_on_Off = slip_Off;
			} else {
				slip_Left = off_Rect.left;
				draw_on_Off = slip_On;
			}
		}
		// 对滑块位置进行边界限制
		if (slip_Left < 0)
			slip_Left = 0;
		else if (slip_Left > slip_btn.getWidth() - slip_On.getWidth())
			slip_Left = slip_btn.getWidth() - slip_On.getWidth();
		// 画滑块
		canvas.drawBitmap(draw_on_Off, slip_Left, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size always equals the background bitmap, whatever the measure specs ask for.
		setMeasuredDimension(slip_btn.getWidth(), slip_btn.getHeight());
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// 滑动
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		// 按下
		case MotionEvent.ACTION_DOWN:
			// A press beyond the track's right or bottom edge is rejected before any state changes
			// or redraw happens.
			if (event.getX() > slip_btn.getWidth() || event.getY() > slip_btn.getHeight())
				return false;
			isSlipping = true;
			previousX = event.getX();
			currentX = previousX;

			break;
		// 松开
		case MotionEvent.ACTION_UP:
			isSlipping = false;
			boolean BeforeOn = isSwitchOn;
			// The release point decides the state: on a 100 px track a release at x 50 or more
			// turns it on. The callback fires only when a listener is set and the state actually
			// changed.
			if (event.getX() >= (slip_btn.getWidth() / 2)) {
				currentX = slip_btn.getWidth() - (slip_btn.getWidth() / 2);
				isSwitchOn = true;
			} else {
				currentX = currentX - (slip_btn.getWidth() / 2);
				isSwitchOn = false;
			}
			if (isSwitchListenerOn && (BeforeOn != isSwitchOn)) {
				onSwitchListener.onSwitched(isSwitchOn); // 回调Switch开关
			}
			break;
		// 取消，按最后的滑动位置判断
		case MotionEvent.ACTION_CANCEL:
			isSlipping = false;
			boolean wasOn = isSwitchOn;
			// A cancel carries no real release point, so the last move position stands in for it.
			if (currentX >= (slip_btn.getWidth() / 2)) {
				currentX = slip_btn.getWidth() - (slip_btn.getWidth() / 2);
				isSwitchOn = true;
			} else {
				currentX = currentX - (slip_btn.getWidth() / 2);
				isSwitchOn = false;
			}
			if (isSwitchListenerOn && (wasOn != isSwitchOn)) {
				onSwitchListener.onSwitched(isSwitchOn); // 回调Switch开关
			}
			break;
		}
		invalidate(); // 重绘
		return true;
	}

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) { // 设置开关监听
		this.onSwitchListener = onSwitchListener;
		// This flag is what the touch handler checks before calling onSwitched.
		isSwitchListenerOn = true;
	}

	public interface OnSwitchListener { // 开关状态监听器
		abstract void onSwitched(boolean isSwitchOn);
	}
}
