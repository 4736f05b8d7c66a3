/*
 * Lists the individuality albums carried by the "leftState" argument. Clicking an album loads its
 * songs from the local database by source id and attaches them to the album. It then opens a
 * MyShopListFragment for it as a sub-tab of the shop group fragment.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.adapter.ShopIndividualityAlbumAdapter;

import java.util.List;

public class MyShopIndividualityFramgment extends BaseFragment{
	private static final String THIS_FILE = "MyShoopListFragment";
	private ListView listView;
	private LeftState leftState;
	private List<Album> albums;
	private RingtoneHelper helper;
	private DBAdapter dbAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftState = (LeftState) getArguments().getSerializable("leftState");
		helper = RingtoneHelper.getInstance();
		dbAdapter = new DBAdapter(getActivity());
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_individuality_list, container, false);
		// Without leftState, albums stays null and the adapter receives null.
		if(leftState!=null){
			albums = leftState.getIndividualityAlbums();
		}
		init(view);
		return view;
	}
	@Override
	public void init(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.individuality_list);
		listView.setAdapter(new ShopIndividualityAlbumAdapter(getActivity(), albums));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				helper.logv(THIS_FILE, "positon value is"+position);
				Bundle bundle = new Bundle();
				Album album = albums.get(position);
				// Songs are read from the database on every click and replace the album's list
				// before it is serialized into the bundle.
				List<MusicMode> musicModes = dbAdapter.getAllMusicModeBySourceId(album.getSourceid());
				album.setMusicModeList(musicModes);
				bundle.putSerializable("album", album);
				bundle.putBoolean("isAlbmu", true);
				bundle.putBoolean("isIndividuality", true);
				Fragment frag = new MyShopListFragment();
				frag.setArguments(bundle);
				// The cast assumes getParent finds the "main_home_shop_group_view" fragment and
				// that it is a MyshopGroupFragment.
				MyshopGroupFragment parentFragment = (MyshopGroupFragment) getParent();
				parentFragment.addTabSubFragment("shop_hot_view", frag, false, 0,0);
			}
		});

	}
	@Override
	public Fragment getParent() {
		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_shop_group_view");
        if (f != null) {
                return f;
        }
        return super.getParent();
	}
	
}
