/*
 * Keeps a WebSocket link to a push server and turns the server's comma-separated messages into
 * notifications, contact photo and card updates, and delayed upgrade checks. A Timer started in
 * onStart fires at once and then every five minutes, rebuilding and connecting a client whenever
 * isConnectSuccess is false; the socket callbacks clear that flag when the link fails or closes.
 * Photos download on a worker thread and reach the handler, which writes them to the system
 * contacts on the thread that built the service. Upgrade prompts run through promptUpgrade,
 * UpgradeUtil, handler, upGradeDialog and then startDownloadService.
 */
package cn.a8.android.mz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.WindowManager;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.SpiritCardContact;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.OperateString;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.utils.UpgradeUtil;
import cn.a8.android.mz.widget.CustomDialog;
import cn.a8.android.mz.wxapi.WXEntryActivity;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService extends Service {

	private static final String TYPE_UPDATE = "callback";
	private static final String TYPE_SCENE = "chagestatus";
	private static final String TYPE_SPIRIT = "updcard";
	private static final String TYPE_NOTIFY = "notify";
	/**
	 * One fixed id, so each new push notification replaces the previous one in the status bar
	 * instead of stacking.
	 */
	private static final int NOTIFICATIN_ID = 5555;
	private static final int UPDATE_CONTANT_PHOTO = 333;
	private static String THIS_FILE = "WebSocketService";
	private RingtoneHelper helper;
	private Notification mNotification;
	private String serverUrl;
	private Draft_76 draft;
	private WebSocketClient socketClient;
	private Timer socketTimer;
	private SocketTimerTask socketTimerTask;
	/**
	 * Written by the socket callbacks and by the timer task, and read on every timer tick to
	 * decide whether to reconnect.
	 */
	private boolean isConnectSuccess;
	private DBAdapter dbAdapter;
	private Bitmap bitmap;
	/**
	 * Set by updateSpiritCard just before getBitmap reads it, which is why getBitmap copies it at
	 * once.
	 */
	String contactId = "";

	/**
	 * Built while the service object is constructed, so it handles messages on that thread's
	 * looper; the contact provider writes in setContactPhoto therefore run there, not on the
	 * download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			helper.logv(THIS_FILE, "UpGrade type " + msg.what);
			switch (msg.what) {
			// Codes 1 and 2 are treated alike here; upGradeDialog later tells them apart through
			// UpGrade.updTag, where 2 makes cancel end the process. promptUpgrade hands this
			// handler to UpgradeUtil.
			case 1:
			case 2:
				upGradeDialog(UpGrade.updTag,
						WebSocketService.this.getString(R.string.cancel));
				break;
			case UPDATE_CONTANT_PHOTO:
				// the contact and the image of this download, whatever updates came since
				String photoContactId = msg.getData().getString("contactId");
				helper.logv(THIS_FILE, "handler UPDATE_CONTANT_PHOTO"
						+ photoContactId);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				((Bitmap) msg.obj).compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bytes = baos.toByteArray();

				setContactPhoto(getContentResolver(), bytes,
						Long.parseLong(photoContactId));
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		helper = RingtoneHelper.getInstance();
		dbAdapter = new DBAdapter(this);
		helper.logv(THIS_FILE, "onCreate");
		draft = new Draft_76();
		serverUrl = PrefHelper.getPushServ(this);
		// One Timer thread serves the service's whole life, so reconnect attempts never overlap
		// each other.
		socketTimer = new Timer();
		socketTimerTask = new SocketTimerTask();
	}

	/** Java-WebSocket's client connects once per object: each connection gets a new one. */
	private void createSocketClient() {
		if (serverUrl != null && !"".equals(serverUrl)) {
			try {
				socketClient = new WebSocketClient(new URI(serverUrl), draft) {

					@Override
					public void onOpen(ServerHandshake handshakedata) {
						helper.logv(THIS_FILE, "onOpen");
						isConnectSuccess = true;
						try {
							String IMSI = RingtoneApi.getClient(WebSocketService.this).IMSI;
							String notifyId = PrefHelper.getNotifId(WebSocketService.this);
							// Sends the pipe-joined IMSI and the last stored notify id, for
							// example "connect|<imsi>|42"; a failure to read the IMSI is only
							// logged and the link stays open.
							String message = "connect" + "|" + IMSI + "|" + notifyId;
							socketClient.send(message);
							helper.logv(THIS_FILE, "链接成功后发送imsi到服务器" + message);
						} catch (Exception e) {
							helper.logv(THIS_FILE, "" + e.getStackTrace());
						}
					}

					@Override
					public void onMessage(String message) {
						helper.logv(THIS_FILE, "onMessage");
						// The first comma field picks the handler; the length checks keep indexes
						// in range, so a short message such as "notify,Hi" falls through to the
						// final log branch.
						String[] typeAndContext = message.split(",");
						String type = typeAndContext[0];
						if (TYPE_NOTIFY.equals(type) && typeAndContext.length > 2) {
							helper.logv(THIS_FILE, "通知栏提醒" + message);
							createNotification(typeAndContext[1]);
							// The third field is kept as the notify id and sent back in the next
							// onOpen handshake.
							PrefHelper.setNotifId(WebSocketService.this, typeAndContext[2]);
						}
						else if (TYPE_SPIRIT.equals(type) && typeAndContext.length > 1) {
							helper.logv(THIS_FILE, "心情名片状态更新" + message);
							updateSpiritCard(typeAndContext);
						}
						else if (TYPE_SCENE.equals(type) && typeAndContext.length > 1) {
							helper.logv(THIS_FILE, "情景状态更新" + message);
							updateSecene(typeAndContext);
						}
						else if (TYPE_UPDATE.equals(type) && typeAndContext.length > 2) {
							helper.logv(THIS_FILE, "升级提示");
							// The server's third field is replaced, so the upgrade check always
							// runs 5000 ms after the message whatever delay was sent.
							typeAndContext[2] = "5000";
							promptUpgrade(typeAndContext[2]);
						} else {
							helper.logv(THIS_FILE, "获得其它信息" + message);
						}
					}

					@Override
					public void onError(Exception ex) {
						helper.logv(THIS_FILE, "onError");
						isConnectSuccess = false;
						// Closing here also brings the client to its closed state; the flag is
						// already false, so the next timer tick builds a fresh client.
						close();
					}

					@Override
					public void onClose(int code, String reason, boolean remote) {
						helper.logv(THIS_FILE, "onClose");
						isConnectSuccess = false;
					}
				};
			} catch (Exception e) {
				helper.logv(THIS_FILE, "" + e.getStackTrace());
			}
		} else {
			helper.logv(THIS_FILE, "服务地址为空");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		helper.logv(THIS_FILE, "onStart");
		// Each start cancels the pending task and schedules a new one, so repeated starts restart
		// the five-minute cycle with an immediate run instead of adding tasks.
		if (socketTimerTask != null) {
			socketTimerTask.cancel();
		}
		socketTimerTask = new SocketTimerTask();
		socketTimer.schedule(socketTimerTask, 0, 300 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.logv(THIS_FILE, "onDestroy");
		// Cancelling the Timer drops every scheduled reconnect before the open client is closed.
		socketTimer.cancel();
		if (socketClient != null) {
			socketClient.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads sceneid, phn and scenename out of the second comma field; nothing changes when phn is
	 * missing or empty.
	 */
	private void updateSecene(String[] typeAndContext) {
		String xmlContext = typeAndContext[1];
		SpiritCardContact spiritContact = new SpiritCardContact();
		String sceneid = OperateString.find(xmlContext, "<sceneid>",
				"</sceneid>");
		String phn = OperateString.find(xmlContext, "<phn>", "</phn>");
		String sceneName = OperateString.find(xmlContext, "<scenename>",
				"</scenename>");
		if (phn != null && !("".equals(phn))) {
			spiritContact.setSpiritPhone(phn);
			spiritContact.setSpiritScene(sceneid);
			// The 2 here, against the 1 in updateSpiritCard, tells the adapter which kind of
			// update this is.
			dbAdapter.updateSpiritCardContact(spiritContact, 2);
			String contactName = getContactNameFromPhoneBook(this, phn);
			helper.logv(THIS_FILE, contactName);
			// A notification is raised only when getContactNameFromPhoneBook finds an exact number
			// match; otherwise the change is stored silently.
			if (!"".equals(contactName)) {
				String promptText = this.getResources().getString(R.string.contact_change_scene_prompt);
				// The formatted prompt gets the scene name appended, so the text reads as the
				// prompt with the contact's name followed directly by the scene name.
				String contnet = String.format(promptText,contactName);
				contnet = contnet + sceneName;
				createNotification(contnet);
			}
		}
	}

	private void updateSpiritCard(String[] typeAndContext) {
		String xmlContext = typeAndContext[1];
		SpiritCardContact spiritContact = new SpiritCardContact();
		String textInfo = OperateString
				.find(xmlContext, "<text>", "</text>");
		String phn = OperateString.find(xmlContext, "<phn>", "</phn>");
		String cardId = OperateString.find(xmlContext, "<cardid>", "</cardid>");
		String img = OperateString.find(xmlContext, "<img>", "</img>");
		// Stored in the field so getBitmap can pick it up; a null or empty id means the number is
		// not in the phone book and nothing is stored or downloaded.
		contactId = getContactId(this, phn);
		spiritContact.setSpiritPhone(phn);
		spiritContact.setSpiritText(textInfo);
		spiritContact.setSpiritCardId(cardId);
		if (contactId != null && !"".equals(contactId)) {
			if (img != null && !"".equals(img)) {
				// Its return value is not used; the photo arrives later through the handler.
				getBitmap(img);
			} else {
				helper.logv(THIS_FILE, "头像不需要更新");
			}
			dbAdapter.updateSpiritCardContact(spiritContact, 1);
		} else {
			helper.logv(THIS_FILE, "没有查到联系人不更新");
		}
	}

	private void createNotification(String text) {
		// Built once and reused, changing only ticker, time and content on later calls.
		if (mNotification == null) {
			mNotification = new Notification();
			mNotification.icon = R.drawable.icon_notifi;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and no flags, so every notification opens the same activity in a new
		// task.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

		mNotification.tickerText = text;

		mNotification.when = System.currentTimeMillis();
		mNotification.setLatestEventInfo(this, getString(R.string.app_name),
				text, pi);
		NotificationManager nm = (NotificationManager) ((RingtoneApplication) this
				.getApplication())
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATIN_ID, mNotification);
	}

	/**
	 * Scans every phone row and returns the RAW_CONTACT_ID of the first number
	 * PhoneNumberUtils.compare accepts, so formatting differences still match; null when none
	 * matches or the query throws. The finally block closes the cursor even on the early return.
	 */
	public String getContactId(Context context, String phoneNum) {
		Cursor phones = null;
		try {
			phones = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (null != phones && phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					String number = phones.getString(1);
					if (PhoneNumberUtils.compare(phoneNum, number)) {
						return phones.getString(0);
					}
					phones.moveToNext();
				}
			}
		} catch (Exception e) {
			helper.logv("SpiritCardContactHandler", "" + e.getStackTrace());
		} finally {
			if (phones != null) {
				phones.close();
			}
		}
		return null;
	}

	/**
	 * Downloads on a new thread and posts the decoded image with the contact id copied at call
	 * time. The returned value is whatever an earlier download left in the field, since this one
	 * finishes later.
	 */
	private Bitmap getBitmap(final String imageUri) {
		final String photoContactId = contactId;

		new Thread(new Runnable() {
			@Override
			public void run() {
				helper.logv(THIS_FILE, "开始更新图片");
				try {
					URL url = new URL(imageUri);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap decoded = BitmapFactory.decodeStream(is);
					is.close();
					// An undecodable response ends the thread quietly, leaving the contact photo
					// unchanged.
					if (decoded == null) {
						return;
					}
					bitmap = decoded;
					helper.logv(THIS_FILE, "图片更新成功");
					Message msg = new Message();
					msg.what = UPDATE_CONTANT_PHOTO;
					msg.obj = decoded;
					msg.getData().putString("contactId", photoContactId);
					handler.sendMessage(msg);
				} catch (Exception e) {
					helper.logv("SpiritCardContactHandler", ""
							+ e.getStackTrace());
				}
			}
		}).start();
		return bitmap;
	}

	/**
	 * Looks up the raw contact's existing photo data row; -1 stays the marker when none exists,
	 * which turns the write into an insert.
	 */
	private void setContactPhoto(ContentResolver resolver, byte[] bytes, long personId) {
		helper.logv(THIS_FILE, "开始更新系统联系人头像");
		ContentValues values = new ContentValues();
		int photoRow = -1;
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + personId
				+ " AND " + ContactsContract.Data.MIMETYPE + "=='"
				+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where,
				null, null);

		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);
		}

		cursor.close();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, personId);
		// DATA15 is the column the photo kind stores its image bytes in, and IS_SUPER_PRIMARY
		// makes this photo the contact's default.
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.Data.DATA15, bytes);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

		if (photoRow >= 0) {
			resolver.update(ContactsContract.Data.CONTENT_URI, values,
					ContactsContract.Data._ID + " = " + photoRow, null);
		} else {
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		helper.logv(THIS_FILE, "更新系统联系人头像完毕" + photoRow);
	}

	/**
	 * Matches the number exactly as stored, unlike the looser compare in getContactId, and returns
	 * an empty string when nothing matches.
	 */
	public String getContactNameFromPhoneBook(Context context, String phoneNum) {
		String contacterName = "";

		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?",
				new String[] { phoneNum }, null);
		if (pCur.moveToFirst()) {
			contacterName = pCur.getString(pCur.getColumnIndex("display_name"));
		}
		pCur.close();
		return contacterName;
	}

	/**
	 * Runs on the Timer thread. Setting the flag before connect keeps the next tick from building
	 * a second client while this one is still connecting; onError or onClose clears it so a later
	 * tick retries.
	 */
	private class SocketTimerTask extends TimerTask {

		@Override
		public void run() {
			helper.logv(THIS_FILE, "service 一直运行" + isConnectSuccess);
			if (!isConnectSuccess) {
				createSocketClient();
			}
			// socketClient stays null when no push server address is configured
			if (!isConnectSuccess && socketClient != null) {
				helper.logv(THIS_FILE, "连接服务器");
				isConnectSuccess = true;
				socketClient.connect();
			}
		}
	}

	/**
	 * The time is a delay in milliseconds; the one-shot Timer cancels itself inside its task so
	 * its thread ends after the single check.
	 */
	private void promptUpgrade(String time) {
		helper.logv(THIS_FILE, "time" + time);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				UpgradeUtil upgradeUtil = new UpgradeUtil(
						WebSocketService.this, handler);
				upgradeUtil.checkIsNeedUpgrade();
			}
		}, Long.parseLong(time));
	}

	public void upGradeDialog(final String upGradeType, String button2) {
		helper.logv(THIS_FILE, "upGradeDialog");
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				getBaseContext());
		customBuilder
				.setTitle(R.string.upgrade_tip_title)
				.setMessage(UpGrade.updInfo)
				.setPositiveButton(R.string.submit,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startDownloadService();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// For upgrade type 2, declining ends the app: the analytics agent
								// is told first, then the process is killed.
								if (Integer.valueOf(upGradeType) == 2) {
									MobclickAgent.onKillProcess(WebSocketService.this);
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}
							}
						});
		CustomDialog dialog = customBuilder.create();
		// A Service has no activity window, so the dialog needs the system alert window type,
		// which requires the overlay permission, to appear above other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	public void startDownloadService() {
		String app_name = WebSocketService.this.getString(R.string.app_name);
		Intent i = new Intent(WebSocketService.this, UpgradeService.class);
		i.putExtra("app_name", app_name);
		// UpgradeService receives the app name and the download address last stored in
		// UpGrade.updUrl.
		i.putExtra("app_url", UpGrade.updUrl);
		WebSocketService.this.startService(i);
	}

}
