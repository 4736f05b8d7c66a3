/*
 * Keeps a single full-screen overlay window, shown over the lock screen, with the date, the
 * current scene and a countdown. setWindowParams must receive a Context before createWindow, which
 * inflates the layout, adds it to the WindowManager and fills it through setViewValue; removeView
 * detaches it. setCurScene and startThread store the scene name and time text that setViewValue
 * and the TimeCount ticks write into the views. Tapping the unlock block and the end of the
 * countdown each send a broadcast instead of changing the window directly.
 */
package cn.a8.android.mz.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.RingtoneHelper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: LockScreenView
 * @Description: 锁屏窗口视图
 */
public class LockScreenView {
    private final static String THIS_FILE = "LockScreenView";

    /**
     * Created on the first getInstance call, without locking.
     */
    private static LockScreenView instance = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    private View windowView;
    private TextView dataTextView;
    private ImageView curImageView;
    private TextView curSceneTime;
    private TextView countDownView;
    private TextView curSceneView;// 当前场景是什么
    private LinearLayout cruSceneTimeLayout;
    private LinearLayout timeDownLayout;
    private String curSceneTimeString;
    private String curScene;// 当前场景
    private Context context;
    
    private RingtoneHelper helper = RingtoneHelper.getInstance(context);

    // 使用单例模式
    private LockScreenView() {

    }

    public static LockScreenView getInstance() {
        if (instance == null) {
            instance = new LockScreenView();
        }
        return instance;
    }


    public void setWindowParams(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取显示服务
        wmParams = new WindowManager.LayoutParams();
        // TYPE_PRIORITY_PHONE with FLAG_SHOW_WHEN_LOCKED lets the window appear over the keyguard.
        // FLAG_NOT_FOCUSABLE leaves key input to other windows, and FLAG_NOT_TOUCH_MODAL passes
        // touches outside the window through. MATCH_PARENT on both axes covers the screen.
        wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.format = PixelFormat.RGBA_8888;
    }

    public void createWindow() {
        helper.logv(THIS_FILE, "createWindow");
        // Inflating with a null parent drops the root's layout params, so wmParams alone decides
        // the window size.
        windowView = LayoutInflater.from(context).inflate(R.layout.widget_screen_lock, null);
        // Needs setWindowParams to have run first; otherwise windowManager and wmParams are still
        // null.
        windowManager.addView(windowView, wmParams);
        // 初始化控件
        dataTextView = (TextView) windowView.findViewById(R.id.lock_date);
        // Formats with the default locale, so the weekday pattern E follows the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  E");
        dataTextView.setText(sdf.format(new Date()));

        countDownView = (TextView) windowView.findViewById(R.id.lock_count_down_time);
        curImageView = (ImageView) windowView.findViewById(R.id.lock_cur_scene_image);
        curSceneTime = (TextView) windowView.findViewById(R.id.lock_cur_secen_time);

        timeDownLayout = (LinearLayout) windowView.findViewById(R.id.lock_down_time_layout);
        cruSceneTimeLayout = (LinearLayout) windowView.findViewById(R.id.lock_cur_secen_time_layout);
        curSceneView = (TextView) windowView.findViewById(R.id.lock_cur_scene_text);
        windowView.findViewById(R.id.lock_un_lock_block).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The window is not removed here; removal is left to whatever handles the
                // LOCK_SCREEN_REMOVE_VIEW broadcast.
                context.sendBroadcast(new Intent(Constants.LOCK_SCREEN_REMOVE_VIEW));
            }
        });

        // Runs after every view is looked up, because setViewValue skips the scene branch while
        // curImageView is null.
        setViewValue();
    }

    public void removeView() {
        windowManager.removeView(windowView);
        // Clearing windowView is what makes isAddView report false after removal.
        windowView = null;
    }

    public boolean isAddView() {
        // True from createWindow until removeView.
        return windowView == null ? false : true;
    }

    // ===========================倒计时方法===========================
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private TimeCount timeCount;/// 倒计时的实例
    private NumberFormat format;

    /**
     * Cancelling stops any further onTick and onFinish callbacks; the reference is dropped so
     * startThread builds a fresh timer.
     */
    public void stopThread() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * Splits millCount into hours, minutes and seconds. For example, 5,430,000 ms gives
     * second=5430, then minute=90 and second=30, then hour=1 and minute=30, so curSceneTimeString
     * is "01：30".
     */
    public void startThread(int millCount) {
        hour = 0;
        minute = 0;
        second = 0;
        curSceneTimeString = "";
        timeCount = new TimeCount(millCount, 1000);// 构造CountDownTimer对象，一秒的倒计时

        // 总共有多少秒
        second = millCount / (1000);
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        // 设置几位数据的格式
        format = NumberFormat.getInstance();
        // A minimum of two integer digits makes 1 print as "01".
        format.setMinimumIntegerDigits(2);

        // Only hours and minutes go into the scene-time text; seconds appear only in the ticking
        // countdown view.
        curSceneTimeString = format.format(hour) + "：" + format.format(minute);

        helper.logv(THIS_FILE, "hour" + hour + ",minute" + minute + ",second" + second);
        helper.logv(THIS_FILE, "curSceneTimeString" + curSceneTimeString);

        timeCount.start();
    }

    /*
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            helper.logv(THIS_FILE, "倒计时结束，通知service修改为标准状态");
            // The overlay itself only hides its two time rows. Any state change is left to
            // receivers of this action.
            Intent intent = new Intent("cn.a8.com.scene.timedown.complete");
            context.sendBroadcast(intent);
            // These layouts stay null until createWindow has run at least once.
            if (cruSceneTimeLayout != null) {
                cruSceneTimeLayout.setVisibility(View.INVISIBLE);
            }
            if (timeDownLayout != null) {
                timeDownLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Decrements the stored fields by one per tick instead of reading millisUntilFinished,
            // so the display assumes one tick per second. For example, 01:00:00 becomes 00:59:59:
            // second 0 wraps to 59, minute 0 wraps to 59, and hour drops to 0.
            if (second == 0) {
                second = 59;
                if (minute > 0) {
                    minute--;
                } else {
                    minute = 59;
                    hour--;
                }
            } else {
                second--;
            }
            if (countDownView != null) {
                countDownView.setText(format.format(hour) + "：" + format.format(minute) + "："
                        + format.format(second));
            }
        }
    }

    /**
     * Only stores the name; the views change on the next setViewValue call.
     */
    public void setCurScene(String curScene) {
        helper.logv(THIS_FILE, "curScene value is" + curScene);
        this.curScene = curScene;
    }

    // 设置界面显示的值
    public void setViewValue() {
        // A non-null scene other than "标准" picks a drawable by name (falling back to the custom
        // icon) and shows both time rows. Otherwise the standard icon and label are set, and the
        // rows keep their current visibility.
        if (curImageView != null && curScene != null && !curScene.equals("标准")) {

            if ("标准".equals(curScene)) {
                curImageView.setImageResource(R.drawable.lock_screen_standard_state_icon);
            } else if ("会议".equals(curScene)) {
                curImageView.setImageResource(R.drawable.lock_screen_conference_state_icon);
            } else if ("旅游".equals(curScene)) {
                curImageView.setImageResource(R.drawable.lock_screen_traval_state_icon);
            } else if ("运动".equals(curScene)) {
                curImageView.setImageResource(R.drawable.lock_screen_sports_state_icon);
            } else if ("勿扰".equals(curScene)) {
                curImageView.setImageResource(R.drawable.lock_screen_no_disturb_state_icon);
            } else {
                // 其他
                curImageView.setImageResource(R.drawable.lock_screen_custom_state_icon);
            }

            cruSceneTimeLayout.setVisibility(View.VISIBLE);
            timeDownLayout.setVisibility(View.VISIBLE);

            // curSceneTimeString holds whatever the last startThread built; it is null if
            // startThread has never run.
            curSceneTime.setText(curSceneTimeString);
            curSceneView.setText(curScene);

        } else {
            helper.logv(THIS_FILE, "没有设置value的值");
            if (curImageView != null && curSceneView != null) {
                curImageView.setImageResource(R.drawable.lock_screen_standard_state_icon);
                curSceneView.setText("标准");
            }
        }
    }
}
