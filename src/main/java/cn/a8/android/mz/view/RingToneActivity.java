/*
 * Lists the user's purchased ringtones, kept in a local database, and can refresh that list from a
 * network query while sending preview playback commands to StreamingService. Each onResume
 * registers a fresh broadcast receiver and reloads the list from DBAdapter. A stored preference
 * flag then decides whether to show the list, show the no-data text or start GetNetworkDataTask.
 * The task posts the query, parses the XML reply with a handler built around this activity and
 * then rebuilds the list views. musicModeList and curSelectItem are shared by the task, the item
 * click handler, startStreamingService and the public accessors.
 */
package cn.a8.android.mz.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.service.StreamingService;
import cn.a8.android.mz.utils.OperateString;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.view.adapter.MyringtoneListAdapter;

import java.util.ArrayList;

import xml.MyRingtoneStateHandler;
import xml.ParseXmlData;

public class RingToneActivity extends BaseFragmentActivity {
    private DBAdapter adapter;
    private ArrayList<MusicMode> musicModeList;
    private ListView detailLayout;
    private MyringtoneListAdapter listAdapte;
    private TextView textView;
    public View progressLayout;
    public View errorLayout;
    public View noDataLayout;
    private Button syncBtn;
    private View musicBuffingBar;
    /**
     * Built lazily by getIntentFileter and reused on every onResume registration.
     */
    private IntentFilter intentFilter = null;
    private View streamBtn;
    private BroadcastReceiver receiver = null;
    /**
     * Kept so onBackPressed can tell whether a refresh is still running.
     */
    private GetNetworkDataTask getNetworkDataTask;
    /**
     * Position of the expanded row, or -1 for none; startStreamingService uses it as an index into
     * musicModeList.
     */
    private int curSelectItem = -1;
    /**
     * True while the selected row is expanded; a repeat tap on that row collapses it only when
     * this is true.
     */
    private boolean isSameItemClick = true;
    /**
     * Cleared when the server answers with rescode M301001; onPostExecute then shows the plain
     * no-data text instead of noDataLayout.
     */
    private boolean isRingToneUser = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ringtone);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, which creates a new receiver each time.
        unregisterReceiver(receiver);
        // The buffering bar stays null until startStreamingService has been given real views, so
        // playback code 3 is sent only after a row's stream button was used; the button then goes
        // back to the stream icon.
        if (musicBuffingBar != null) {
            this.startStreamingService(3, null, null);
            musicBuffingBar.setVisibility(View.INVISIBLE);
            streamBtn.setVisibility(View.VISIBLE);
            streamBtn.setBackgroundResource(R.drawable.my_ringtone_stream);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiver = new mediaPlayerBrodCastReceiver();
        registerReceiver(receiver, getIntentFileter());
        // Replaces the list on every resume, so rows added by a refresh are reread from the
        // database; the cast assumes getAllBuyMusic returns an ArrayList.
        musicModeList = (ArrayList<MusicMode>) adapter.getAllBuyMusic();
        boolean isDredgeRingTone = PrefHelper.isDredgeRingTone(this);
        // With the flag off, no request is made: stored rows are shown, or the no-data text if
        // there are none.
        if (!isDredgeRingTone) {
            if (musicModeList != null && musicModeList.size() > 0)
                initData();
            else
                textView.setVisibility(View.VISIBLE);
        } else {
            // With the flag on but nothing stored, code 3 is sent and the list is fetched again.
            if (musicModeList == null || musicModeList.size() == 0) {
                //切换到后台后，如果有音乐在播放，重新打开后，需要上个声音停止播放
                this.startStreamingService(3, null, null);
                getNetWorkData();
            } else
                initData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When no refresh is running, the activity finishes with its own exit animation; during a
        // refresh the default back handling runs instead.
        if (getNetworkDataTask == null || getNetworkDataTask.getStatus() == AsyncTask.Status.FINISHED || getNetworkDataTask.getStatus() == AsyncTask.Status.PENDING) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.ringtone_left_out);

        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        adapter = new DBAdapter(this);
        progressLayout = findViewById(R.id.progressLayout);
        errorLayout = findViewById(R.id.errorLayout);
        noDataLayout = findViewById(R.id.noDataLayout);
        textView = (TextView) findViewById(R.id.noDataText);
        detailLayout = (ListView) findViewById(R.id.detailLayout);
        syncBtn = (Button) findViewById(R.id.synchro);
        // Sync sends code 3, wipes every stored purchase and refetches, so the database holds only
        // what the new reply brings.
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingToneActivity.this.startStreamingService(3, null, null);
                if (adapter == null)
                    adapter = new DBAdapter(RingToneActivity.this);
                adapter.deleteAllBuyMusic();
                getNetWorkData();

            }
        });
        Button retryBtn = (Button) findViewById(R.id.btn_retry);
        // Retry refetches without clearing the database.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetWorkData();
            }
        });
    }

    private void initData() {
        // A new adapter is built over the current musicModeList each time, so it shows whatever
        // that list holds now.
        listAdapte = new MyringtoneListAdapter(this, musicModeList);
        detailLayout.setAdapter(listAdapte);
        detailLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: first tap on row 2 (curSelectItem -1) sends code 3, then expands row 2.
                // A second tap on row 2 collapses it and returns. A third tap falls through and
                // expands it again without sending code 3.
                if (curSelectItem != position) {
                    startStreamingService(3, null, null);
                } else if (isSameItemClick) {
                    // Tapping the expanded item again collapses it
                    view.findViewById(R.id.operate_ringtone).setVisibility(View.GONE);
                    view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.right_arrow);
                    isSameItemClick = false;
                    return;
                }
                curSelectItem = position;
                // Only the rows that are currently on screen are collapsed, because getChildCount
                // counts visible child views.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).findViewById(R.id.operate_ringtone).setVisibility(View.GONE);
                    parent.getChildAt(i).findViewById(R.id.arrow).setBackgroundResource(R.drawable.right_arrow);
                }
                view.findViewById(R.id.operate_ringtone).setVisibility(View.VISIBLE);
                view.findViewById(R.id.arrow).setBackgroundResource(R.drawable.down_arrow);
                isSameItemClick = true;

            }
        });
    }

    private void getNetWorkData() {
        // The selection is reset before the clear so startStreamingService cannot index into the
        // emptied list.
        curSelectItem = -1;
        musicModeList.clear();
        // Sync stays disabled until onPostExecute, which blocks a second overlapping refresh from
        // that button.
        syncBtn.setEnabled(false);
        getNetworkDataTask = null;
        getNetworkDataTask = new GetNetworkDataTask();
        getNetworkDataTask.execute(RingtoneApi.getClient(this).getQueryRbtStateInfo());
    }

    private class GetNetworkDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // The flag is set before the request; each outcome below then overwrites it.
            PrefHelper.setDredgeRingTone(RingToneActivity.this, true);
            // A null result means the request failed; both preference flags are then cleared, so
            // the next resume shows stored data or the no-data text instead of fetching again.
            String result = HttpGetString.httpGetXMLString(RingToneActivity.this, RingtoneApi.ht, arg0[0], "post");
            if (result != null) {
                String rescode = OperateString.find(result, "<rescode>", "</rescode>");
                final String resinfo = OperateString.find(result, "<resinfo>", "</resinfo>");
                // This rescode marks the user as not having the service; the field, the flag and
                // the toast are changed on the UI thread.
                if (rescode.equals("M301001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRingToneUser = false;
                            PrefHelper.setDredgeRingTone(RingToneActivity.this, false);
                            Toast.makeText(RingToneActivity.this, resinfo, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // The handler receives this activity; the rows parsed from the reply are
                    // expected in musicModeList, which onPostExecute checks next.
                    ParseXmlData.parseXml(new MyRingtoneStateHandler(RingToneActivity.this), result);
                    PrefHelper.setDredgeRingTone(RingToneActivity.this, true);
                    PrefHelper.setDredgeRingToneSuc(RingToneActivity.this, true);
                }
            } else {
                PrefHelper.setDredgeRingTone(RingToneActivity.this, false);
                PrefHelper.setDredgeRingToneSuc(RingToneActivity.this, false);
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread: it hides the spinner and re-enables sync first, then picks
            // exactly one of error, empty or list views.
            setProgressLayoutState(false);
            syncBtn.setEnabled(true);
            if (result == null) {
                errorLayout.setVisibility(View.VISIBLE);
            } else if (musicModeList == null || musicModeList.isEmpty()) {
                if (!isRingToneUser) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {

                detailLayout.setVisibility(View.VISIBLE);
                initData();
                errorLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressLayoutState(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    public ArrayList<MusicMode> getMusicModeList() {
        // Creates the list on first use, so callers never receive null.
        if (musicModeList == null)
            musicModeList = new ArrayList<MusicMode>();
        return musicModeList;
    }

    public void addMusicModeList(ArrayList<MusicMode> list) {
        // Appends to the existing list, so musicModeList must already exist (onResume or
        // getMusicModeList sets it).
        musicModeList.addAll(list);
    }

    public void startStreamingService(int msg, View btn, View buffering) {
        // Passing null views keeps the ones recorded earlier, so the receiver keeps updating the
        // last row that started playback.
        if (btn != null) {
            streamBtn = btn;
            musicBuffingBar = buffering;
        }
        Intent intent = new Intent();
        intent.setClass(this, StreamingService.class);
        Bundle bundle = new Bundle();
        // Sends the selected MusicMode, or null when curSelectItem is -1, under "music_mode", and
        // msg under "PLAY_MSG".
        bundle.putSerializable("music_mode", curSelectItem >= 0 ? musicModeList.get(curSelectItem) : null);
        intent.putExtra("PLAY_MSG", msg);
        intent.putExtras(bundle);
        startService(intent);
    }

    protected IntentFilter getIntentFileter() {
        if (intentFilter == null) {
            // Eight player actions are registered; the buffering start and end actions match no
            // branch in the receiver and change nothing.
            intentFilter = new IntentFilter();
            intentFilter.addAction("mp3player.playermusic_stop.action");
            intentFilter.addAction("mp3player.streaming.start.play.action");
            intentFilter.addAction("mp3player.streaming.play.action");
            intentFilter.addAction("mp3player.streaming.completion.action");
            intentFilter.addAction("mp3player.streaming.error.action");
            intentFilter.addAction("mp3player.playermusic_pause.action");
            intentFilter.addAction("mp3player.buffing.start.action");
            intentFilter.addAction("mp3player.buffing.end.action");
        }
        return intentFilter;
    }

    class mediaPlayerBrodCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stop, completion and pause all return the row to its idle look: buffering bar
            // hidden, stream icon shown.
            if (!intent.getAction().equals("mp3player.playermusic_stop.action")
                    && !intent.getAction().equals("mp3player.streaming.completion.action")
                    && !intent.getAction().equals("mp3player.playermusic_pause.action")) {
                // Start of playback shows the buffering bar in place of the button, which is given
                // the stop icon ready for when it reappears.
                if (intent.getAction().equals("mp3player.streaming.start.play.action")) {
                    musicBuffingBar.setVisibility(View.VISIBLE);
                    streamBtn.setVisibility(View.GONE);
                    streamBtn.setBackgroundResource(R.drawable.my_ringtone_stop);
                } else if (intent.getAction().equals("mp3player.streaming.play.action")) {
                    musicBuffingBar.setVisibility(View.INVISIBLE);
                    streamBtn.setVisibility(View.VISIBLE);
                    streamBtn.setBackgroundResource(R.drawable.my_ringtone_stop);
                } else if (intent.getAction().equals("mp3player.streaming.error.action")) {
                    musicBuffingBar.setVisibility(View.INVISIBLE);
                    streamBtn.setVisibility(View.VISIBLE);
                    streamBtn.setBackgroundResource(R.drawable.my_ringtone_stream);
                    Toast.makeText(RingToneActivity.this, getString(R.string.player_error), Toast.LENGTH_LONG).show();
                }

            } else {
                musicBuffingBar.setVisibility(View.INVISIBLE);
                streamBtn.setVisibility(View.VISIBLE);
                streamBtn.setBackgroundResource(R.drawable.my_ringtone_stream);
            }
        }
    }

    public int getCurSelectItem() {
        return curSelectItem;
    }

    public void setCurSelectItem(int curSelectItem) {
        this.curSelectItem = curSelectItem;
    }

    private void setProgressLayoutState(boolean isShow) {
        if (isShow) {
            // this.textView names the field, since a local variable of the same name is declared
            // two lines below.
            this.textView.setVisibility(View.GONE);
            // Showing progress hides every other state view; hiding it only hides the spinner and
            // leaves the caller to pick the next view.
            progressLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) progressLayout.findViewById(R.id.progressTextView);
            textView.setText(getString(R.string.sy_loading));
            errorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
        } else
            progressLayout.setVisibility(View.GONE);
    }
}
