/*
 * Acts as the splash screen that checks the stored data against the server and then routes the
 * user onward. onCreate seeds an InitMode record on first run, loads record 1, and starts
 * GetSystemInitTask, which posts the init request and parses the XML reply. After that, the static
 * UpGrade fields decide the next step. An updTag of "1" or "2" opens the upgrade dialog; any other
 * value waits one second. Every path that goes on then runs judgeDataUpdate before goNextActivity,
 * which finishes this activity. judgeDataUpdate compares the IMSI, timestamps and flags with the
 * stored record, updates it, and clears cached scene and state data.
 */
package cn.a8.android.mz.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.InitMode;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.service.UpgradeService;
import cn.a8.android.mz.service.WebSocketService;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.widget.CustomDialogFragment;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import xml.ParseXmlData;
import xml.SysInitHandler;

public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Used here only for logging.
     */
    private RingtoneHelper helper;

    private TextView textView;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;

    private DBAdapter dbAdapter;
    /**
     * The stored record that judgeDataUpdate compares server values against; it must be loaded in
     * onCreate before GetSystemInitTask can finish.
     */
    private InitMode initMode;
    /**
     * Read once in onCreate. When true, a fresh record is seeded and judgeDataUpdate skips
     * deleting scene and state data.
     */
    private boolean isInitFirst;

    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * run on that thread. Message 1 hides the progress area and then runs the same
     * update-then-navigate pair as the other paths.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressLayout.setVisibility(View.GONE);
                    judgeDataUpdate();
                    goNextActivity();
                    break;
                default:
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        helper = RingtoneHelper.getInstance(this);
        progressLayout = (LinearLayout) findViewById(R.id.progresssLinearLayout);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        textView = (TextView) findViewById(R.id.welcomeTextView);
        dbAdapter = new DBAdapter(this);
        isInitFirst = PrefHelper.isInitFirst(this);
        if (isInitFirst) {
            // This local shadows the field; it is only inserted here. The field is loaded from the
            // database on the next step.
            InitMode initMode = new InitMode();
            // Both timestamps and both update flags start at "0". With an unchanged IMSI, the
            // first judgeDataUpdate then takes the all-data branch because both flags equal "0".
            initMode.setSceneTimestamp("0");
            initMode.setStateTimestamp("0");
            initMode.setSceneUpdateFlag("0");
            initMode.setStateUpdateFlag("0");
            // The client is obtained before the static IMSI is read; judgeDataUpdate uses the same
            // order.
            RingtoneApi.getClient(this);
            initMode.setMisi(RingtoneApi.IMSI);
            dbAdapter.insertInitMode(initMode);
        }
        initMode = dbAdapter.getInitMode(1);
        // Started last so that initMode is already set when onPostExecute leads into
        // judgeDataUpdate.
        new GetSystemInitTask().execute();

    }

    /**
     * Posts message 1 to the handler, so hiding the progress area and navigating run on the
     * handler's thread rather than the caller's.
     */
    public void goHomeSecene() {
        Looper.prepare();
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Picks exactly one branch, checked in this order: IMSI change, all data changed, only state
     * data changed or nothing, and otherwise scene data only. Each branch writes the new server
     * values into the stored record and raises the matching "first" preference flags.
     */
    private void judgeDataUpdate() {
        try {
            RingtoneApi.getClient(this);
            // A different SIM invalidates both scene and state data, so both flags are set and
            // both tables are cleared.
            if (!RingtoneApi.IMSI.equals(initMode.getMisi())) {// 换卡数据更新
                helper.loge("WelcomeActivity", "换卡数据更新");
                Toast.makeText(this, getString(R.string.imsi_change), Toast.LENGTH_LONG).show();
                dbAdapter.updataInitMode(InitMode.FIELD_IMSI, RingtoneApi.getClient(this).IMSI);
                PrefHelper.setSceneFirst(this, true);
                PrefHelper.setLeftStateFirst(this, true);
                // On the first run nothing has been cached yet, so the delete is skipped in this
                // and every later branch.
                if (!isInitFirst) {
                    dbAdapter.deleteAllScene();
                    dbAdapter.deleteAllState();
                }
            } else if ((!UpGrade.rbtstoretm.equals(initMode.getStateTimestamp()) && !UpGrade.scenetm.equals(initMode.getSceneTimestamp()))// 所有数据都有更新数据
                    ||
                    (initMode.getStateUpdateFlag().equals("0") && initMode.getSceneUpdateFlag().equals("0"))) {
                // Reached when both server timestamps differ from the stored ones, or when both
                // stored flags are still "0". For example, a freshly seeded record with flags
                // "0"/"0" lands here even if the timestamps match.
                helper.loge("WelcomeActivity", "所有数据更新");
                dbAdapter.updataInitMode(InitMode.FIELD_SCENE_TIMESTAMP, UpGrade.scenetm);
                dbAdapter.updataInitMode(InitMode.FIELD_STATE_TIMESTAMP, UpGrade.rbtstoretm);
                PrefHelper.setSceneFirst(this, true);
                PrefHelper.setLeftStateFirst(this, true);
                if (!isInitFirst) {
                    Toast.makeText(this, getString(R.string.data_update), Toast.LENGTH_LONG).show();
                    dbAdapter.deleteAllScene();
                    dbAdapter.deleteAllState();
                }
            } else if (UpGrade.scenetm.equals(initMode.getSceneTimestamp())
                    && !initMode.getSceneUpdateFlag().equals("0")) {
                // The scene data is current at this point. If the state timestamp also matches and
                // its flag is not "0", nothing is updated. Otherwise only the state timestamp and
                // state data are refreshed.
                if (UpGrade.rbtstoretm.equals(initMode.getStateTimestamp())// 没彩铃有更新
                        && !initMode.getStateUpdateFlag().equals("0")) {
                    helper.loge("WelcomeActivity", "没有数据更新");

                } else {
                    helper.loge("WelcomeActivity", "彩铃铺数据更新");
                    Toast.makeText(this, getString(R.string.data_update), Toast.LENGTH_LONG).show();
                    dbAdapter.updataInitMode(InitMode.FIELD_STATE_TIMESTAMP, UpGrade.rbtstoretm);
                    PrefHelper.setLeftStateFirst(this, true);
                    if (!isInitFirst) {
                        dbAdapter.deleteAllState();
                    }
                }
            } else {
                // Reached when the scene timestamp differs (the state one still matching) or the
                // scene flag is "0". Only scene data is refreshed.
                helper.loge("WelcomeActivity", "情景模式数据更新");
                Toast.makeText(this, getString(R.string.data_update), Toast.LENGTH_LONG).show();
                dbAdapter.updataInitMode(InitMode.FIELD_SCENE_TIMESTAMP, UpGrade.scenetm);
                PrefHelper.setSceneFirst(this, true);
                if (!isInitFirst) {
                    dbAdapter.deleteAllScene();
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so callers still go on to goNextActivity.
            e.printStackTrace();
        }

    }

    /**
     * Starts or stops the push socket service to match the preference, then opens either the help
     * page or the main screen. It finishes this activity so Back does not return to the splash.
     */
    private void goNextActivity() {
        boolean isOpenPush = PrefHelper.isOpenPush(this);
        if (isOpenPush) {
            Intent socketService = new Intent(this, WebSocketService.class);
            startService(socketService);
        } else {
            Intent socketService = new Intent(this, WebSocketService.class);
            stopService(socketService);
        }
        boolean isFirst = PrefHelper.isWelcome(this);
        if (isFirst) {
            // Opened through an implicit action string, so it depends on an activity declaring
            // that action.
            Intent intent = new Intent("cn.a8.android.view.first.help.page.action");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WXEntryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
        WelcomeActivity.this.finish();
    }

    /**
     * 首页销毁
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press of a key repeat is consumed and exits; other keys fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDirect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * upGradeType is "1" or "2" from onPostExecute. Confirming starts the download and leaves the
     * user on this screen. Declining exits for type 2, otherwise it continues as if no upgrade
     * existed.
     */
    public void upGradeDialog(final String upGradeType, String negativeText) {
        CustomDialogFragment upgradeFragment = new CustomDialogFragment(new CustomDialogFragment.Builder(this)
                .setTitle(getString(R.string.upgrade_tip_title))
                .setMessage(UpGrade.updInfo)
                .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startDownloadService();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Integer.valueOf needs a numeric string; the callers pass only "1" or
                        // "2".
                        if (Integer.valueOf(upGradeType) == 2) {
                            exitDirect();
                        } else {
                            judgeDataUpdate();
                            goNextActivity();
                        }
                    }
                }));
        upgradeFragment.show(getSupportFragmentManager(), "upGradeDialog");
    }

    /**
     * Hands the app name and the download URL from the parsed reply to UpgradeService as extras.
     */
    public void startDownloadService() {
        String app_name = getString(R.string.app_name);
        Intent intent = new Intent(this, UpgradeService.class);
        intent.putExtra("app_name", app_name);
        intent.putExtra("app_url", UpGrade.updUrl);
        startService(intent);
    }

    class GetSystemInitTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. A null result skips parsing, so the UpGrade fields keep
            // whatever values they had before.
            String result = HttpGetString.httpGetXMLString(WelcomeActivity.this, RingtoneApi.ht,
                    RingtoneApi.getClient(getBaseContext()).getInitInfo(), "post");
            helper.logv("WelcomeActivity", "-------result------" + result);
            if (result != null) {
                ParseXmlData.parseXml(new SysInitHandler(WelcomeActivity.this), result);
            }
            // The returned string is not used by onPostExecute, which reads only the UpGrade
            // fields.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress area is hidden before a dialog is shown. In the delayed path it stays
            // visible until goNextActivity finishes the activity.
            if (UpGrade.updTag.equals(("1"))) {
                progressLayout.setVisibility(View.GONE);
                upGradeDialog(UpGrade.updTag, getString(R.string.cancel));

            } else if (UpGrade.updTag.equals(("2"))) {
                progressLayout.setVisibility(View.GONE);
                upGradeDialog(UpGrade.updTag, getString(R.string.exit_client));

            } else {
                // The one-second delay keeps the splash on screen before moving on.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        judgeDataUpdate();
                        goNextActivity();
                    }
                }, 1000L);
            }

        }

    }
}
