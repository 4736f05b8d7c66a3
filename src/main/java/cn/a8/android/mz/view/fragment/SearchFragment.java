/*
 * Builds the search screen: a text box and button that check the typed keyword, plus a row of
 * tappable hot words read from the LeftState in the arguments. Either path writes the chosen word
 * into that shared LeftState and calls goSearchResultFragment. That method logs an analytics event
 * and opens a MyShopListFragment, carrying the same LeftState, as a sub-tab of the parent shop
 * group fragment. onCreate must run before onCreateView, because init reads the hot words that
 * onCreate loads.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.LeftState;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFragment extends BaseFragment {
	private LinearLayout hintSongLay;
	private String popSongKeywords = "";
	private Button searchBtn;
	private EditText searchEdt;
	private LeftState leftState;

	public SearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a LeftState under "leftState"; without them this line throws,
		// and every later search step uses that object.
		leftState = (LeftState) getArguments().getSerializable("leftState");
		popSongKeywords = leftState.getHotWord();
	}

	@Override
	public void init(View rootView) {

		hintSongLay = (LinearLayout) rootView.findViewById(R.id.hint_song_text);
		if (popSongKeywords != null) {

			// Hot words are comma separated, so "a,b,c" gives three labels; when getHotWord
			// returned null the hint row keeps its inflated contents.
			String hotWords[] = popSongKeywords.split(",");
			hintSongLay.removeAllViews();
			int size = hotWords.length;
			LayoutInflater mInflater = (LayoutInflater) hostActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < size; i++) {
				// With a null root the inflated view itself is returned, so the
				// search_key_textview layout must have a TextView as its root.
				final TextView keyText = (TextView) mInflater.inflate(R.layout.search_key_textview, null, true);
				keyText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						leftState.setSearchWord(keyText.getText().toString());
						goSearchResultFragment();
					}
				});
				keyText.setText(hotWords[i]);
				hintSongLay.addView(keyText);
			}

		}

	}

	@Override
	public void initData() {
		super.initData();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_ring, container, false);
		searchEdt = (EditText) view.findViewById(R.id.search_text);
		searchEdt.setOnKeyListener(new View.OnKeyListener() {

			// Returning true consumes the D-pad keys, so the edit box's own handling never sees
			// them; every other key returns false and is processed normally.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
		searchBtn = (Button) view.findViewById(R.id.search_button);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String searchStr = searchEdt.getText().toString();
				// The check uses the trimmed text, so input of only spaces counts as empty, yet
				// the untrimmed text is what gets stored as the search word.
				if (checkSearchKey(searchStr.trim())) {
					leftState.setSearchWord(searchStr);
					goSearchResultFragment();
				}
			}
		});

		
		init(view);

		return view;

	}

	/**
	 * Returns true only for non-empty text made wholly of characters outside the excluded set in
	 * the pattern, e.g. "rock" passes while "a/b" fails; the empty check runs first, and each
	 * failure shows a short toast.
	 */
	protected boolean checkSearchKey(String searchStr) {
		boolean rightKey = false;
		String pattern = "^[^/\\*?:<>|&？、||×：《》【】{}＆＜＞\\\\]+$";
		Pattern mPattern = Pattern.compile(pattern);
		Matcher matcher = mPattern.matcher(searchStr);
		if (TextUtils.isEmpty(searchStr)) {
			Toast.makeText(getActivity(), R.string.keyword_cannot_null,
					Toast.LENGTH_SHORT).show();
		} else if (!matcher.matches()) {
			Toast.makeText(getActivity(),
					getString(R.string.keyword_not_allowed) + "/\\*?:<>|&",
					Toast.LENGTH_SHORT).show();
		} else {
			rightKey = true;
		}
		return rightKey;
	}

	@Override
	public Fragment getParent() {
		// Prefers the fragment tagged main_home_shop_group_view and uses the base lookup only when
		// no such fragment is registered.
		Fragment fragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("main_home_shop_group_view");
		if (fragment == null) {
			return super.getParent();
		} else {
			return fragment;
		}
	}

	private void goSearchResultFragment() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("keyWord", leftState.getSearchWord());
		MobclickAgent.onEvent(getActivity(),"ActionSearch",map );
		
		MyShopListFragment resultFragment = new MyShopListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("leftState", leftState);
		resultFragment.setArguments(bundle);
		// getParent must yield a MyshopGroupFragment here, or this cast throws before the result
		// tab is added.
		MyshopGroupFragment shopGroup = (MyshopGroupFragment) getParent();
		shopGroup.addTabSubFragment("shop_search_result_view", resultFragment, false, -1, -1);
	}
}
