/*
 * A rotary status picker: twelve labelled circle icons sit on a ring around a home image and
 * rotate as the finger drags around the centre. setupViews must run first; it places the home
 * image, derives the centre and radius from the screen size, fills the twelve labels around the
 * current state, renders the icons and computes their positions. dispatchTouchEvent consumes every
 * event: moves rotate the points, and a release close to the press point is treated as a tap.
 * switchScreen then resolves the tap to a status, the custom entry, or the back action through
 * OnTouchStatusListener.
 */
package cn.a8.android.mz.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.utils.PrefHelper;

public class PathMenuViewTwo extends RelativeLayout implements View.OnTouchListener{
    private static final int PONIT_NUM = 12;         //菜单项数目
    
    private Context mContext;
    private ImageView mHome;            //主按钮
    private Bitmap mHomeBitmap;            //主按钮对应的Bitmap
    private Paint mPaint = new Paint();        //画笔
    
    private Bitmap[] icons = new Bitmap[PONIT_NUM];    //存放PONIT_NUM个菜单项
    
    private int mPointX = 0;    //圆心X坐标
    private int mPointY = 0;    //圆心Y坐标
    private int mRadius = 0;    //圆半径
    
    private int mDegreeDelta;    //两个菜单项之间相隔的角度
    private float downxX;//判断点击与释放的XY相同度
    private float downY;
    /**
     * Zero means no drag baseline yet; ACTION_UP resets it so each drag starts fresh.
     */
    private int tempDegree = 0;    //保存上一个坐标点的角度
    private Point[] points;
    /**
     * 999 means the last tap hit no icon; otherwise it is an index into points, icons and
     * twleveStatus.
     */
    private int chooseBtn = 999;//选中的
    private String  twleveStatus[] = new String[PONIT_NUM];
    /**
     * Write cursor for settingAllStatus; it is reset to -1 after each call so refills start at
     * slot 0.
     */
    private int nonius = -1;//标识
    private String currentStatu;//重置状态用的
    private boolean customFlag = false;
    private Paint textPaint = new Paint();
    private OnTouchStatusListener onTurnplateListener;
    private boolean backFlag = true;//设置返回按钮是否禁用的标志
    
    public void setOnTurnplateListener(OnTouchStatusListener onTurnplateListener) {

		this.onTurnplateListener = onTurnplateListener;
	}

	public PathMenuViewTwo(Context context) {
        super(context);
    }
    
    public PathMenuViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /* 触摸事件 */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

	/**
	 * Each call adds another home ImageView. The listener must be set before a tap reaches
	 * switchScreen, which calls it without a null check.
	 */
	public void setupViews(String stateString,String currentState, boolean backFlag) {
		this.mContext = this.getContext();
		this.backFlag = backFlag;//设置返回键显示
		mHome = new ImageView(mContext);
		mHome.setImageResource(R.drawable.a_show_status_picture);
		addView(mHome);
		LayoutParams mHomeparams = (LayoutParams) mHome.getLayoutParams();
		mHomeparams.width = LayoutParams.WRAP_CONTENT;
		mHomeparams.height = LayoutParams.WRAP_CONTENT;
		// 贴背景圈
		Bitmap showBitmap = new BitmapDrawable(BitmapFactory.decodeResource(
				getResources(), R.drawable.scene_background_cur_cycle))
				.getBitmap();
		int showHeight = showBitmap.getHeight();
		Log.i("PathMenuView","setupViews;showHeight="+showHeight);

		// Margins are fixed fractions of the screen. For example, a 1280 px tall screen uses 0.39,
		// giving a top margin of 499.
		int topM = (int) (RingtoneApplication.screenHeight * 0.3375);//滚轮离顶部的距离
		int leftM = (int) (RingtoneApplication.screenWidth * 0.573);
		if(RingtoneApplication.screenHeight == 1280) {
			topM = (int) (RingtoneApplication.screenHeight * 0.39);
		}
		Log.i("PathMenuView","setupViews;topM="+topM+";leftM="+leftM);
		mHomeparams.topMargin = topM;
		mHomeparams.leftMargin = leftM;
		mHome.setLayoutParams(mHomeparams);
		mHomeBitmap = ((BitmapDrawable) mHome.getDrawable()).getBitmap();
		int height = mHomeBitmap.getHeight();
		int width = mHomeBitmap.getWidth();
		int xPoint = leftM + width / 2;
		int yPoint = topM + height / 2;
		Log.i("PathMenuView","setupViews;xPoint="+xPoint+";yPoint="+yPoint);
		this.mPointX = xPoint;
		this.mPointY = yPoint;
		// Ring radius is 5% of screen height plus half the background circle plus half the home
		// image. For example, 64 + 50 + 60 = 174 px for a 1280 screen, a 100 px circle and a 120
		// px home image.
		this.mRadius = (int) (RingtoneApplication.screenHeight * 0.05)+showHeight / 2 + width / 2;

		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2f);
		this.twleveStatus = new String[PONIT_NUM];
		//存入12个状态信息
		settingAllStatus(stateString,currentState);
		initTextPaint();
		loadIcons();
		initPoints();
		computeCoordinates();
	}
	
	private void initTextPaint() {
		textPaint.setTextSize(getResources().getDimension(R.dimen.roulette_size));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * 设置12个状态
	 * @param currentState
	 */
	public void settingAllStatus(String statu,String currentState) {
		this.currentStatu = currentState;
		// If currentState is not in the list, currentItem stays 0 and the window is built around
		// the first entry.
		String[] status = statu.split(",");
		int currentItem = 0;
		for(int i = 0; i< status.length; i++) {
			String tempStatus = status[i];
			if(this.currentStatu.equals(tempStatus)) {
				currentItem = i;
				break;
			}
		}
		int addItems = 6;
		// Walks backwards from six entries after the current one, wrapping with the modulo.
		// Because i itself is rewritten, the walk keeps cycling until twelve slots are filled.
		// With ten entries and current index 2 it takes indices 8 down to 0, then 9, 8, 7. Lists
		// shorter than twelve therefore repeat entries.
		for(int i= currentItem + addItems; i>= currentItem - addItems - 6;i--) {
			while( i < 0) {
				i += status.length;
			}
			i = i % status.length;
			String statuss = status[i];
			//判断是否有自定义的项,第二次遇到时跳过
			if(customFlag && "\u81ea\u5b9a\u4e49".equals(statuss)) {
				customFlag = false;
				continue;
			}else if("\u81ea\u5b9a\u4e49".equals(statuss)) {
				customFlag = true;
			}
			nonius += 1;
			twleveStatus[nonius] = statuss;
			// If the twelfth slot repeats the first one, it is replaced with status[3].
			if(nonius == 11 && twleveStatus[0].equals(twleveStatus[nonius])) {
				twleveStatus[nonius] = status[3];
			}
			if( nonius == 11) {
				break;
			}
		}
		//设置12个状态顺序为12个灯塔图标顺序
		String temp = twleveStatus[6];
		twleveStatus[6] = twleveStatus[7];
		twleveStatus[7] = temp;
		nonius = -1;
		customFlag = false;
	}
	
	/**
	 * 为每个icon贴背景图,写值
	 * @param key
	 * @param d
	 */
	public void loadBitmaps(int key,BitmapDrawable d) {
        // The background is drawn onto a canvas over the new bitmap, and the label is then written
        // on that same bitmap, so each icon carries its own text.
        Bitmap bitmap = Bitmap.createBitmap(d.getBitmap());
        Canvas canvas = new Canvas(bitmap);
        d.draw(canvas);
        
        icons[key] = bitmap;
        
        Rect rect = new Rect(5, 5, bitmap.getWidth()+5, bitmap.getHeight()+5);
        String writestr = twleveStatus[key];
        int iWordWidth = (int) textPaint.measureText(writestr); 
        float itemWidth = textPaint.measureText(writestr);
        // Because the paint is centre-aligned, the x works out to the rect centre: for an 80×80
        // bitmap the rect is 5–85, so the text is centred at (45, 45) and rotated -30° about it.
        drawText(canvas, writestr, ((rect.left+rect.right) /2 - iWordWidth /2) + itemWidth/2, (rect.top+rect.bottom) /2, textPaint, -30);//可按需要调整角度
        
    }
	
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if(angle != 0){ 
            canvas.rotate(angle, x, y); 
        }  
        canvas.drawText(text, x, y, paint); 
    } 
	
	/**
	 * 为每个icon贴背景图,布局
	 */
	public void loadIcons() {
		Resources r = getResources();
		
		for(int i=0; i< PONIT_NUM;i++) {
			// Slot 7 gets the highlighted circle to match the current state placed there by
			// settingAllStatus.
			if(i == 7) {
				loadBitmaps(i, new BitmapDrawable(BitmapFactory.decodeResource(r, R.drawable.scene_background_cur_cycle).copy(Bitmap.Config.ARGB_8888,true)));
			}else {
				loadBitmaps(i, new BitmapDrawable(BitmapFactory.decodeResource(r, R.drawable.scene_background_cycle).copy(Bitmap.Config.ARGB_8888,true)));
			}
		}
    }

	/**
	 * 初始化points,给定每个图标显示的角度
	 */
    private void initPoints() {
        points = new Point[PONIT_NUM];
        int angle = 0;
        // The points are spread 30° apart from 0° to 330°. Index doubles as flag, so a point keeps
        // its label and icon however far it rotates.
        mDegreeDelta = 360 / PONIT_NUM;
        for (int index = 0; index < PONIT_NUM; ++index) {
            Point point = new Point();
            point.angle = angle;
            angle += mDegreeDelta;
            point.bitmap = icons[index];
            point.flag = index;
            points[index] = point;
        }
    }
    
    /**
     * 重新设置图标角度
     * @param x
     * @param y
     */
    private void resetPointAngle(float x, float y) {
    	int degree = computeMigrationAngle(x, y);
    	for (int index = 0; index < PONIT_NUM; ++index) {
    		points[index].angle += degree;
    		// The drag delta lies within ±360 and angles start within 0–360, so one wrap is
    		// enough. For example, 10° plus a -358° jump across the ±180 seam gives -348, then 12,
    		// the same as turning +2°.
    		if( points[index].angle > 360 ) {
    			points[index].angle -= 360;
    		}else if(points[index].angle  < 0) {
    			points[index].angle += 360;
    		}
    	}
    }
    
    /**
     * 起始位置设置
     */
    private void computeCoordinates() {
    	for (int index = 0; index < PONIT_NUM; ++index) {
            Point point = points[index];
            // Angle 0 lies right of the centre, and because screen y grows downwards, 90° lies
            // directly below it.
            point.x = (float) mPointX + (float) (mRadius * Math.cos(point.angle * Math.PI / 180));
            point.y = (float) mPointY + (float) (mRadius * Math.sin(point.angle * Math.PI / 180));
        }
    }
    
    /**
     * 滑动调整图标角度信息
     * @param x
     * @param y
     * @return
     */
    private int computeMigrationAngle(float x, float y) {
    	// Gives the touch angle around the centre in the range -180 to 180, negated above the
    	// centre. A touch exactly on the centre makes distance zero, and the NaN result casts to 0.
    	float distance = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY) * (y - mPointY));
    	int degree = (int)(180 * Math.acos((x - mPointX) / distance) / Math.PI);
    	if (y < mPointY) {
    		degree = -degree;
    	}
    	
    	int migrationAngle = 0;
    	// The first move of a drag only records the baseline and returns 0. A touch angle of
    	// exactly 0 is indistinguishable from no baseline.
    	if (tempDegree != 0) {
    		migrationAngle = degree - tempDegree;
    	}
    	
    	tempDegree = degree;
    	
    	return migrationAngle;
    }
  //判断状态改变信息的范围
    private void computeCurrentDistance(float x,float y) {
    	float distance = 0;
    	// The first icon within the hit radius wins and returns. Every miss resets chooseBtn, so
    	// it ends at 999 when nothing is hit.
    	for(Point point : points) {
    		distance = (float) Math.sqrt((x - point.x) * (x - point.x) + (y - point.y) * (y - point.y));
    		// 适应不同屏幕宽度的手机
    		if(RingtoneApplication.screenWidth == 320) {
    			// Hit radius is 31 px on 320 and 480 wide screens and 63 px on 720; any other
    			// width scales the 720 one, e.g. 94.5 px on 1080.
    			if(distance < 31.0f) {
    				chooseBtn = point.flag;
    				return;
    			}
    		}else if(RingtoneApplication.screenWidth == 480) {
    			if(distance < 31.0f) {
    				chooseBtn = point.flag;
    				return;
    			}
    		}else {
    			if(distance < 63.0f * RingtoneApplication.screenWidth / 720) {
    				chooseBtn = point.flag;
    				return;
    			}
    		}
    		chooseBtn = 999;
    	}    	
    }

	private void switchScreen(MotionEvent event) {
		// 更换状态背景选择
		computeCurrentDistance(event.getX(),event.getY());
		// The marker entry only acts when backFlag is set, and then only if PrefHelper.isRbtOpen
		// allows it; otherwise a toast is shown. A tap off every icon counts as the back action.
		if(chooseBtn != 999) {
			String statu = twleveStatus[chooseBtn];
			if ("\u81ea\u5b9a\u4e49".equals(statu)) {
				if(backFlag) {
					if (PrefHelper.isRbtOpen(mContext)) {
						 onTurnplateListener.onClickCustomStatu();
					} else {
						Toast.makeText(mContext,R.string.custom_ort_open, Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				onTurnplateListener.onStatuTouch(twleveStatus[chooseBtn]);
			}				
		}else {
			if(backFlag) {
				onTurnplateListener.onClickBackButton();//返回按钮
			}				
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true for every action consumes the gesture here, so child views never receive
		// these events.
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downxX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			resetPointAngle(event.getX(), event.getY());
			computeCoordinates();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			float upY = event.getY();
			// 适应不同屏幕宽度的手机
			if(RingtoneApplication.screenWidth == 320) {
				// Tap tolerance depends on width; any other width than 320 and 480 scales the
				// 720 one.
				if (Math.abs(downxX - upX) < 5.0f && Math.abs(downY - upY) < 5.0f) {
					switchScreen(event);
				}
			}else if(RingtoneApplication.screenWidth == 480) {
				if (downxX == upX && downY == upY) {
					switchScreen(event);
				}
			}else {
				// On a 1080 px wide screen this allows 25.5 px horizontally and 19.5 px vertically
				// between press and release.
				if (Math.abs(downxX - upX) < 17.0f * RingtoneApplication.screenWidth / 720 && Math.abs(downY - upY) < 13.0f * RingtoneApplication.screenWidth / 720) {
					switchScreen(event);
				}
			}
			tempDegree = 0;
			invalidate();
			break;
		}
		return true;
	}
  
    /* 绘制界面元素 */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPoint(mPointX, mPointY, mPaint);
        for (int index = 0; index < PONIT_NUM; ++index) {
        	drawInCenter(canvas, points[index].bitmap, points[index].x, points[index].y, points[index].flag);
        }
    }
    /* 将bitmap的中点绘制在(left, top)点 */
    void drawInCenter(Canvas canvas, Bitmap bitmap, float left, float top, int flag) {
        canvas.drawPoint(left, top, mPaint);
        if(chooseBtn == flag) {
        	canvas.drawBitmap(bitmap, left - bitmap.getWidth()/2, top - bitmap.getHeight()/2, null);
        }else {
        	canvas.drawBitmap(bitmap, left - bitmap.getWidth()/2, top - bitmap.getHeight()/2, null);
        }
    }
    /**
     * angle is in degrees; x and y are the screen centre derived from it by computeCoordinates.
     */
    class Point {
        Bitmap bitmap;
        int angle;
        float x;
        float y;
        int flag;
    }


	/**
	 * 状态转盘点击监听
	 */
	public interface OnTouchStatusListener {
		//用户点击当前状态按钮后,更换背景
		public void onStatuTouch(String statu);
		//点击自定义状态
		public void onClickCustomStatu();
		//返回按钮
		public void onClickBackButton();
	}
}
