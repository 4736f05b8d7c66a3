/*
 * Shows a grid of albums and one banner, both taken from the LeftState passed in the fragment
 * arguments, and sends taps to a track list. onCreate reads the arguments and opens the database
 * adapter. onCreateView takes the album list and calls init, which sizes and fills the banner,
 * binds the grid and sets both click listeners. A tapped album gets its tracks from the database
 * if it has none; setAlbumToBundle then hands a MyShopListFragment to the group fragment found by
 * getParent.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.model.AdMode;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.adapter.ShopAlbumGridAdapter;

import com.github.droidfu.widgets.WebImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyShopAlbumGridView extends BaseFragment {
	private static final String THIS_FILE = "MyShopAlbumGridView";

	private GridView gridView;
	private WebImageView adImageView;
	private TextView adTextView;
	private TextView adSingerView;
	private List<Album> albums = new ArrayList<Album>();
	private LeftState leftState;
	private Album adPositionAlbum;
	private AdMode adMode;
	private RingtoneHelper helper;
	private DBAdapter dbAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbAdapter= new DBAdapter(getActivity());
		// The fragment must be created with arguments, or getArguments() returns null and this
		// line throws; a missing key only leaves leftState null.
		leftState = (LeftState) getArguments().getSerializable("leftState");
		helper = RingtoneHelper.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_album_grid_view, container,
				false);
		// Without leftState, albums stays empty and there is no ad.
		if (leftState != null) {
			albums = leftState.getAlbums();
		}
		init(view);
		return view;
	}

	@Override
	public void init(View view) {
		gridView = (GridView) view.findViewById(R.id.album_grid);
		adTextView = (TextView) view.findViewById(R.id.ad_title);
		adImageView= (WebImageView) view.findViewById(R.id.ad_image);
		adSingerView = (TextView) view.findViewById(R.id.ad_singer);
		adMode = leftState != null ? leftState.getAdMode() : null;
		// These defaults, the same as the 480 case, apply to any screen width not listed below;
		// for example, a width of 320 gives a 177 by 73 banner.
		int imageViewWidth = 266;
		int imageViewHeight = 109;
		if (RingtoneApplication.instance.screenWidth == 240) {
			imageViewWidth = 133;
			imageViewHeight = 55;
		} else if (RingtoneApplication.instance.screenWidth == 320) {
			imageViewWidth = 177;
			imageViewHeight = 73;
		} else if (RingtoneApplication.instance.screenWidth == 480) {
			imageViewWidth = 266;
			imageViewHeight = 109;
		} else if (RingtoneApplication.instance.screenWidth == 720) {
			imageViewWidth = 399;
			imageViewHeight = 164;
		}
		if(adMode!=null){
			adTextView.setText(adMode.getAdTitle());
			// A null or empty image URL leaves the banner image unloaded, but the title is still
			// set.
			if(adMode.getAdImageUrl() != null && !"".equals(adMode.getAdImageUrl())){
				adImageView.setImageUrl(adMode.getAdImageUrl());
				adImageView.setImageViewWidthAHeight(imageViewWidth, imageViewHeight);
				adImageView.loadImage();
			}
		}
		// This runs after the ad block, so when both are present the album's title and image
		// replace the ad's.
		adPositionAlbum = leftState != null ? leftState.getAdPositonAlbum() : null;
		if(adPositionAlbum!=null){
			adTextView.setText(adPositionAlbum.getAlbumTitle());
			adSingerView.setVisibility(View.VISIBLE);
			// The three leading spaces separate the singer from the title.
			adSingerView.setText("   "+adPositionAlbum.getAlbumSinger());
			if(adPositionAlbum.getAlbumImageUrl()!=null && !"".equals(adPositionAlbum.getAlbumImageUrl())){
				adImageView.setImageUrl(adPositionAlbum.getAlbumImageUrl());
				adImageView.setImageViewWidthAHeight(imageViewWidth, imageViewHeight);
				adImageView.loadImage();
			}
		}
		// The grid adapter gets the same albums reference that the item listener indexes, so a
		// tapped position maps to the album shown there.
		gridView.setAdapter(new ShopAlbumGridAdapter(getActivity(), albums));
		adImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These two branches are independent, so with both set one tap opens the album
				// list and also starts the ad URL viewer.
				if(adPositionAlbum!=null){
					// An empty track list is filled from the database by source id and stored on
					// the album, so later taps skip the query.
					if(adPositionAlbum.getMusicModeList().size()==0){
						List<MusicMode> musicModes=dbAdapter.getAllMusicModeBySourceId(adPositionAlbum.getSourceid());
						adPositionAlbum.setMusicModeList(musicModes);
					}
					MobclickAgent.onEvent(getActivity(),"AccessAlbum",adPositionAlbum.getAlbumTitle());
					setAlbumToBundle(adPositionAlbum,true);
				}
				if(adMode!=null){
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);  
					String url=adMode.getAdUrl();
					Uri content_url = Uri.parse(url);  
					intent.setData(content_url);  
					startActivity(intent); 
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				helper.logv(THIS_FILE, "positon value is" + position);
				// Grid positions index albums directly.
				Album album=albums.get(position);
				MobclickAgent.onEvent(getActivity(),"AccessAlbum",album.getAlbumTitle());
				if(album.getMusicModeList().size()==0){
					List<MusicMode> musicModes=dbAdapter.getAllMusicModeBySourceId(album.getSourceid());
					album.setMusicModeList(musicModes);
				}
				setAlbumToBundle(album,false);
			}
		});
	}

	/**
	 * 设置专辑到bundle
	 */
	private void setAlbumToBundle(Album album,boolean isAdPositonAlbum){
		// The bundle holds the album, a fixed true flag under "isAlbmu", and whether the album
		// came from the banner.
		Bundle bundle = new Bundle();
		bundle.putSerializable("album", album);
		bundle.putBoolean("isAlbmu", true);
		bundle.putBoolean("isAdPositonAlbum", isAdPositonAlbum);
		Fragment listFragment = new MyShopListFragment();
		listFragment.setArguments(bundle);

		// The cast requires the parent to be a MyshopGroupFragment; any other type throws
		// ClassCastException.
		MyshopGroupFragment parentFragment = (MyshopGroupFragment) getParent();
		parentFragment.addTabSubFragment("shop_hot_view", listFragment, false, 0, 0);
	}
	
	@Override
	public Fragment getParent(){
		// The fragment tagged "main_home_shop_group_view" in the activity's manager is preferred;
		// the BaseFragment lookup is used only when no fragment has that tag.
		Fragment parentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_shop_group_view");
		if (parentFragment == null) {
			parentFragment = super.getParent();
		}
		return parentFragment;
	}
}
