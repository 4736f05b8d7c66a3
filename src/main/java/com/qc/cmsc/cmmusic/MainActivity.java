/*
 * Lets the user run QCInitCmmInterface's environment initialisation or its check from two buttons,
 * each on a background thread. A click shows a modal, non-cancelable progress dialog and stores it
 * in the shared dialog field, then starts the matching worker. The worker posts its result as a
 * Message to mUIHandler, which dismisses that dialog and shows the result in tv. Message code 0
 * carries the init text and code 1 carries the check Boolean.
 */
package com.qc.cmsc.cmmusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.a8.android.mz.R;

import com.qc.cmsc.cmmusic.init.QCInitCmmInterface;

import java.util.Hashtable;

public class MainActivity extends Activity {

	Button init, check;
	TextView tv;
	ProgressDialog	dialog;
	
	/**
	 * Worker for the init button: it prepares a Looper on its own thread before calling into
	 * QCInitCmmInterface, and after sending the result it runs that loop, so the thread keeps
	 * serving its queue until the loop is quit.
	 */
	class Tinit extends Thread {

		public void run() {
			Looper.prepare();
			super.run();
			
			Hashtable<String, String> h = QCInitCmmInterface.initCmmEnv(MainActivity.this);
			String code = h.get("code");
			String desc = h.get("desc");
			
			Message m = new Message();
			m.what = 0;
			// The returned code and desc entries are formatted as two lines, and a missing key
			// shows as "null".
			m.obj = "code: " + code + "\r\ndesc: " + desc;
			
			
			mUIHandler.sendMessage(m);
			Looper.loop();
		}
		
	}

	class Tcheck extends Thread {

		public void run() {
			Looper.prepare();
			super.run();
			
			boolean b = QCInitCmmInterface.initCheck(MainActivity.this);
			
			Message m = new Message();
			m.what = 1;
			m.obj = b;
			
			mUIHandler.sendMessage(m);
			Looper.loop();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_home);

		init = (Button) findViewById(R.dimen.size24sp);
		check = (Button) findViewById(R.dimen.size22sp);
		tv = (TextView) findViewById(R.dimen.size32sp);
		
		init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				dialog = ProgressDialog.show(MainActivity.this, "正在初始化", "请稍候……", true,
						false);

				new Thread(new Tinit()).start();
			}
		});
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				
				dialog = ProgressDialog.show(MainActivity.this, "正在check", "请稍候……", true,
						false);

				
				new Thread(new Tcheck()).start();
			}
		});
	}

	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				String r = (String) msg.obj;
				tv.setText(r);
				break;
			case 1:
				dialog.dismiss();
				boolean b = (Boolean) msg.obj;
				tv.setText("check： " + b);
				break;
			default:
				break;
			}
		}
	}
	
}
