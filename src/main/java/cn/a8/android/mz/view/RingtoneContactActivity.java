/*
 * Loads every contact that has a phone number, sorted by sort key, with its photo, first phone
 * number and a letter header, and lets the user pick one to open PresentActivity. onCreate calls
 * init, which starts GetContactListTask; onPreExecute shows the progress view, doInBackground
 * queries the contacts provider and fills alphaIndexer, and onPostExecute hands the list to
 * initData, which sets up the adapter, click handling and the alphabet bar. The activity and its
 * inner classes share the layouts, alphaIndexer, musicMode and the content resolver. A receiver
 * registered in onCreate and unregistered in onDestroy closes the screen when a broadcast carries
 * flag 1.
 */
package cn.a8.android.mz.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.ContactPerson;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.widget.QuickAlphabeticBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class RingtoneContactActivity extends BaseFragmentActivity {
	private static final String THIS_FILE = "RingtoneContactActivity";
	private RingtoneHelper helper;
	private GetContactListTask getContactListTask;
	protected Uri uri;
	private ContentResolver cr;
	private ListView listView;
	private QuickAlphabeticBar quickSearchBar;
	public View progressLayout;
	public View noDataLayout;
	public View detailLayout;
	/**
	 * Maps a header key (an upper-case letter or "#") to the first list position that has it;
	 * written on the background thread by the task and read by the alphabet bar only after
	 * initData.
	 */
	private HashMap<String, Integer> alphaIndexer;
	public String type;
	/**
	 * Taken from the "presentMusic" extra and passed unchanged to PresentActivity for each picked
	 * contact; null if the extra is absent.
	 */
	private MusicMode musicMode;
	private SendMessageBroadcastReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_contact_list);
		overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
		alphaIndexer = new HashMap<String, Integer>();
		this.cr = getContentResolver();
		helper = RingtoneHelper.getInstance();
		this.init();
		musicMode = (MusicMode) getIntent()
				.getSerializableExtra("presentMusic");
		this.messageReceiver = new SendMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				"cn.a8.com.send.message");
		// Registration here is paired with the unregister in onDestroy, so the receiver lives for
		// the whole activity lifetime.
		registerReceiver(messageReceiver, filter);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cancel(true) interrupts a running load; AsyncTask then calls onCancelled instead of
		// onPostExecute, so the layouts keep the state set in onPreExecute.
		this.getContactListTask.cancel(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(messageReceiver);
	}

	private void init() {

		// Must run after setContentView, otherwise findViewById returns null for these views.
		this.listView = (ListView) findViewById(R.id.cont_list);
		this.progressLayout = findViewById(R.id.progressLayout);
		this.noDataLayout = findViewById(R.id.noDataLayout);
		this.detailLayout = findViewById(R.id.detailLayout);
		quickSearchBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		getNetworkData();
	}

	public void getNetworkData() {
		this.getContactListTask = new GetContactListTask();
		this.getContactListTask.execute("search");

	}

	/**
	 * Runs on the UI thread from onPostExecute; the click listener captures personList so a
	 * clicked position indexes the same list the adapter shows.
	 */
	public void initData(final ArrayList<ContactPerson> personList) {
		this.listView.setAdapter(new RingtoneContactAdapter(this, personList));
		quickSearchBar.init(listView.getRootView());
		quickSearchBar.setListView(listView);
		quickSearchBar.setVisibility(View.VISIBLE);
		// Passes the map itself, so the bar sees the keys already gathered by the task.
		quickSearchBar.setAlphaIndexer(getAlphaIndexer());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RingtoneContactActivity.this,
						PresentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("personName",
						personList.get(position).name);
				bundle.putString("personNumber",
						personList.get(position).phoneNum);
				bundle.putSerializable("presentMusic", musicMode);
				intent.putExtras(bundle);
				startActivity(intent);

			}

		});
	}

	/**
	 * Only hides the progress view; the data and no-data views are left as they are.
	 */
	public void afterRequestData() {
		this.progressLayout.setVisibility(View.GONE);
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	/**
	 * Keeps the first position per key: addAlphaIndexer("B", 3) then addAlphaIndexer("B", 7)
	 * leaves B mapped to 3.
	 */
	public void addAlphaIndexer(String key, int id) {
		if (!this.alphaIndexer.containsKey(key)) {
			this.alphaIndexer.put(key, id);
		}
	}

	class GetContactListTask extends
			AsyncTask<String, Void, ArrayList<ContactPerson>> {
		String taskType = null;

		@Override
		protected ArrayList<ContactPerson> doInBackground(String... params) {
			ArrayList<ContactPerson> nameList = new ArrayList<ContactPerson>();
			uri = Uri.parse("content://com.android.contacts/data");
			String[] projection = new String[] { // 取得原始联系人ID
					Phone.RAW_CONTACT_ID,
					// 取得联系人ID
					Phone.CONTACT_ID,
					// 取得联系人名字
					StructuredName.DISPLAY_NAME,
					// 取得排序键 sort_key
					Phone.SORT_KEY_PRIMARY, Phone.PHOTO_ID };
			// Keeps only name rows of contacts flagged with a phone number, so each raw contact
			// yields one row and one list entry.
			String selection = StructuredName.MIMETYPE
					+ "='vnd.android.cursor.item/name' and " + Phone.CONTACT_ID
					+ " in (select contacts._id from contacts where "
					+ "has_phone_number='1')";
			// Ascending order puts equal letters next to each other, which the adapter relies on
			// to show one header per group.
			String sort_key = Phone.SORT_KEY_PRIMARY + " asc";// 排序
			Cursor cursor = cr.query(uri, projection, selection, null, sort_key);
			// A null or empty cursor returns an empty list, which makes onPostExecute show
			// noDataLayout.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String contactId = cursor.getString(cursor
							.getColumnIndex(projection[1]));
					helper.logv(THIS_FILE, "contactId valuse is" + contactId);
					String rawContactId = cursor.getString(cursor
							.getColumnIndex(projection[0]));
					helper.logv(THIS_FILE, "rawContactId valuse is" + rawContactId);
					String name = cursor.getString(cursor
							.getColumnIndex(projection[2]));
					String sortKey = getAlpha(cursor.getString(cursor
							.getColumnIndex(projection[3])));
					helper.logv(THIS_FILE, "contactName valuse is" + name);
					// Each row adds one list entry, so the cursor position equals the list index;
					// rows Alice, Amy, Bob give A→0 and B→2.
					if (!alphaIndexer.containsKey(sortKey)) {
						alphaIndexer.put(sortKey, cursor.getPosition());
					}
					String phoneSelection = Data.RAW_CONTACT_ID + "=? and "
							+ Data.MIMETYPE + "=?";
					// Reads the phone rows of this raw contact with the super-primary number first
					// and keeps only the first; number stays "" when none is found.
					Cursor c = cr.query(Data.CONTENT_URI, new String[] { "data1" }, 
							phoneSelection,
							new String[] { rawContactId,
									Phone.CONTENT_ITEM_TYPE },
							Data.IS_SUPER_PRIMARY + " desc");
					ContactPerson personbean = new ContactPerson();
					String number = "";
					if (c != null && c.moveToFirst()) {
						number = c.getString(0);
						helper.logv(THIS_FILE, "number valuse is" + number);

					}
					if (c != null) {
						c.close();
					}
					Uri personUri = ContentUris.withAppendedId(
							Contacts.CONTENT_URI, Long.parseLong(contactId));
					// Returns null when the contact has no photo; the bean's photo is then null
					// and the row image is cleared.
					InputStream input = Contacts
							.openContactPhotoInputStream(
									getContentResolver(),
									personUri);
					Bitmap photo = BitmapFactory.decodeStream(input);
					if (input != null) {
						try {
							// A close failure is ignored; the photo is already decoded.
							input.close();
						} catch (IOException e) {
						}
					}
					personbean.photo = photo;
					personbean.name = name;
					// The bean's contactId holds the raw contact id, not the aggregate id used for
					// the photo.
					personbean.contactId = rawContactId;
					personbean.sortKey = sortKey;
					personbean.phoneNum = number;
					nameList.add(personbean);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			return nameList;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactPerson> result) {
			super.onPostExecute(result);
            // All three views are hidden first so that exactly one of data or no-data ends up
            // visible.
            progressLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				initData(result);
				detailLayout.setVisibility(View.VISIBLE);

			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the query, showing only the progress view.
			progressLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			
		}
		
	}

	/**
	 * Shows the list built by the task; positions here line up with the ones stored in
	 * alphaIndexer.
	 */
	class RingtoneContactAdapter extends BaseAdapter {

		private ArrayList<ContactPerson> persons;
		private Context context;

		RingtoneContactAdapter(Context context,
				ArrayList<ContactPerson> persons) {
			this.persons = persons;
			this.context = context;
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse the tag and skip findViewById.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.ringtone_contact_list_item, null);

				holder = new ViewHolder();
				holder.separator = (TextView) convertView
						.findViewById(R.id.separator);
				holder.personName = (TextView) convertView
						.findViewById(R.id.person_name);
				holder.personNum = (TextView) convertView
						.findViewById(R.id.phone_num);
				holder.personPic = (ImageView) convertView
						.findViewById(R.id.person_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactPerson personbean = this.persons.get(position);
			// The header shows when this row's key differs from the previous one; position 0
			// compares with "", which getAlpha never returns, so it always shows. Keys A, A, B
			// show headers at 0 and 2.
			String curr = personbean.sortKey;
			String pre = "";
			if (position > 0) {
				pre = (this.persons.get(position - 1)).sortKey;
			}
			if (pre.equals(curr)) {
				holder.separator.setVisibility(View.GONE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
				holder.separator.setText(personbean.sortKey);
			}
			holder.personName.setText(personbean.name);
			holder.personNum.setText(personbean.phoneNum);
			// Set on every bind so a recycled row never keeps another contact's photo or number.
			holder.personPic.setImageBitmap(personbean.photo);
			return convertView;
		}

		private final class ViewHolder {
			private TextView separator;
			private TextView personName;
			private TextView personNum;
			private ImageView personPic;

		}
	}

	/**
	 * Trims the sort key and takes its first character; an ASCII letter is returned upper-cased,
	 * anything else, null or blank gives "#". "zhang san" gives "Z", " 李" gives "#".
	 */
	private String getAlpha(String str) {
		String sortKey = "#";
		if (str == null) {
			sortKey = "#";
		} else {
			if (str.trim().length() == 0) {
				sortKey = "#";
			} else {
				char c = str.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {
					sortKey = (c + "").toUpperCase();
				} else {
					sortKey = "#";
				}
			}

		}

		return sortKey;
	}

	private class SendMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag reads as 0, which keeps the screen open; only 1 finishes the
			// activity.
			int flag =intent.getIntExtra("flag", 0);
			helper.logv(THIS_FILE, "flag value is"+flag);
			if (flag ==1) {
				RingtoneContactActivity.this.finish();
			} else {
				helper.logv(THIS_FILE, "发送没有成功，不关闭界面");
			}

		}
	}

}
