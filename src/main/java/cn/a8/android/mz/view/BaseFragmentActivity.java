/*
 * Base activity for the app's screens. onCreate sets up MobclickAgent analytics and calls
 * getScreenLayout, which stores the display width and height in static fields on
 * RingtoneApplication. onResume and onPause report the session to MobclickAgent. Subclasses also
 * get helpers to remove a tagged fragment, open http(s) URLs in a viewer, and end the process.
 */
package cn.a8.android.mz.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.fragment.BaseFragment;
import cn.a8.android.mz.view.fragment.MyshopGroupFragment;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

public class BaseFragmentActivity extends FragmentActivity {
    public final static String TAG = "BaseFramentActivity";
    private RingtoneHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 友盟设置log mode
        Log.LOG = Constants.DEBUG;
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.setSessionContinueMillis(10 * 1000);
        // These analytics settings apply to every subclass that calls super.onCreate. A paused
        // session that resumes within 10 seconds counts as the same session.
        MobclickAgent.setDefaultReportPolicy(this, 1);
        MobclickAgent.openActivityDurationTrack(true);
        // 按照屏幕比例设置个别界面
        getScreenLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    public void removeFragmentByTag(String tag) {
        // The cast requires that a fragment found under this tag is a BaseFragment, or a
        // ClassCastException is thrown. An unknown tag does nothing.
        BaseFragment fragment =

                (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public final boolean platformRequest(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                result = true;
            }
        }

        return result;
    }

    public void exitDirect() {
        MyshopGroupFragment.isRingtonFlag = true;
        // MobclickAgent.onKillProcess must run before killProcess, since nothing after the process
        // is killed executes.
        MobclickAgent.onKillProcess(this);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void getPostResume() {
        // Calls FragmentActivity's onPostResume directly, bypassing any override of onPostResume
        // in a subclass.
        super.onPostResume();
    }

    /**
     * 按照屏幕比例设置个别界面
     */
    public void getScreenLayout() {
        helper = RingtoneHelper.getInstance();
        // 获取屏幕的宽度
        RingtoneApplication.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // 获取屏幕高度
        RingtoneApplication.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        helper.logi(TAG + "  DisplayMetrics(222)", "screenWidth="
                + RingtoneApplication.screenWidth + "; screenHeight="
                + RingtoneApplication.screenHeight);
    }

}
