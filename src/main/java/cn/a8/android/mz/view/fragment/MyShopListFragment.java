/*
 * Shows a list of songs and opens a detail page for the song the user taps. onCreate reads the
 * fragment arguments to pick either an album (with individuality and ad-position flags) or a
 * LeftState. init then builds the list at once through initData, or, when the fragment's tag is
 * "shop_search_result_view", runs GetNetworkDataTask, which fetches and parses search results in
 * the background and calls initData when they arrive. initData fills musicModes, may add a header
 * row and binds the adapter. Item clicks map the list position back into musicModes and pass the
 * chosen song to the parent group fragment.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.adapter.ShopListAdapter;

import com.github.droidfu.widgets.WebImageView;

import java.util.List;

import xml.ParseXmlData;
import xml.SearchResultStateHandler;

public class MyShopListFragment extends BaseFragment{
	
	
	private static final String THIS_FILE = "MyShoopListFragment";
	
	private ShopListAdapter shopListAdapter;
	private ListView shopListView;
	
	/**专辑实体类   不一定有值*/
	private Album album;
	
	/** 状态类 不一定有值*/
	private LeftState leftState;
	
	/**
	 * Decides which arguments are read: true means album plus two flags, false means leftState
	 * only.
	 */
	private boolean isAlbum;
	
	/**
	 * Read only when isAlbum is true; otherwise it stays false.
	 */
	private boolean isIndividuality;
	
	private boolean isAdPositonAlbum;
	
	private RingtoneHelper helper;
	

	/**显示的列表数据*/
	private List<MusicMode> musicModes;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = RingtoneHelper.getInstance(); 
		// Arguments must be set before onCreate, because getArguments() is used without a null
		// check.
		isAlbum = getArguments().getBoolean("isAlbmu");
		if(isAlbum){
			isIndividuality = getArguments().getBoolean("isIndividuality");
			album = (Album)getArguments().getSerializable("album");
			isAdPositonAlbum = getArguments().getBoolean("isAdPositonAlbum");
		}else{
			leftState = (LeftState)getArguments().getSerializable("leftState");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
		 View rootView = inflater.inflate(R.layout.shop_list, container, false);  
		 init(rootView);  
	     return rootView;  
	 } 
	 
	 @Override
	public void init(View rootView) {
		 super.init(rootView);
		 shopListView = (ListView)rootView.findViewById(R.id.detailLayout);
		 // The fragment must be added with a tag, because equals is called on getTag(); the
		 // search-result tag loads from the network, and any other tag uses the passed data.
		 if(getTag().equals("shop_search_result_view")){
			getNetworkData();
		 }else{
			initData(); 
		 }
	}

	@Override
	public void getNetworkData() {
		// The search word comes from leftState, so this path needs the non-album arguments; the
		// request string built by the API client becomes the task's only parameter.
		new GetNetworkDataTask().execute(RingtoneApi.getClient(getActivity()).getSearchResultStateInfo(leftState.getSearchWord()));
	}
	 

	@Override
	public void initData() {
		super.initData();
		// There are three album cases (plain album with header, ad-position album with wide
		// header, individuality album without header); everything else uses the leftState list.
		if(isAlbum && !isIndividuality && !isAdPositonAlbum){
			musicModes = album.getMusicModeList();
			
			// 给列表添加表头数据
    		LayoutInflater myFlater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View row_header = myFlater.inflate(R.layout.album_head_view, null);
    		WebImageView albumImageView = (WebImageView) row_header.findViewById(R.id.album_header_image);
    		TextView albumTitle = (TextView) row_header.findViewById(R.id.album_header_title);
    		TextView albumSinger = (TextView) row_header.findViewById(R.id.album_header_singer);
    		
    		albumTitle.setText(album.getAlbumTitle());
    		albumSinger.setText(album.getAlbumSinger());
    		// The image is loaded only when the URL is non-empty; the header is added either way.
    		if(album.getAlbumImageUrl() != null && !"".equals(album.getAlbumImageUrl())){
    			albumImageView.setImageUrl(album.getAlbumImageUrl());
    			 int width = 110;
    			 int height = 110;
    			// The image size follows the screen width; e.g. 320 gives 74x74, and a width not
    			// listed, such as 540, keeps 110x110.
    			if(RingtoneApplication.screenWidth == 240) {
    				width = 55;
    				height = 55; 
    			} else if(RingtoneApplication.screenWidth == 320 ) {
        			width = 74;
        			height = 74; 
        		}else if(RingtoneApplication.screenWidth == 480) {
        			width = 110;
        			height = 110; 
        		}else if(RingtoneApplication.screenWidth == 720) { 
        			width = 165;
        			height = 165; 
        		} 
    			albumImageView.setImageViewWidthAHeight(width, height);
    		    albumImageView.loadImage();
    		}
    		// The header is added as not selectable and takes list position 0, which is why the
    		// click handler subtracts one.
    		shopListView.addHeaderView(row_header, null, false);
		}else if(isAlbum && !isIndividuality && isAdPositonAlbum){
			helper.logv(THIS_FILE,"广告位专辑");
			musicModes = album.getMusicModeList();
			// 给列表添加表头数据
    		LayoutInflater myFlater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View row_header = myFlater.inflate(R.layout.ad_album_head_view, null);
    		WebImageView albumImageView = (WebImageView) row_header.findViewById(R.id.ad_album_header_image);
    		TextView albumTitle = (TextView) row_header.findViewById(R.id.ad_album_header_title);
    		TextView albumSinger = (TextView) row_header.findViewById(R.id.ad_album_header_singer);

    		albumTitle.setText(album.getAlbumTitle());
    		albumSinger.setText(album.getAlbumSinger());
    		if(album.getAlbumImageUrl() != null && !"".equals(album.getAlbumImageUrl())){
    			albumImageView.setImageUrl(album.getAlbumImageUrl());
    			 int width = 266;
    			 int height = 109;
    			// This is a wider banner size; e.g. 240 gives 135x55, and unlisted widths keep
    			// 266x109.
    			if(RingtoneApplication.screenWidth == 240) {
    				width = 135;
    				height = 55; 
    			} else if(RingtoneApplication.screenWidth == 320 ) {
        			width = 177;
        			height = 73; 
        		}else if(RingtoneApplication.screenWidth == 480) {
        			width = 266;
        			height = 109; 
        		}else if(RingtoneApplication.screenWidth == 720) { 
        			width = 399;
        			height = 164; 
        		} 
    			albumImageView.setImageViewWidthAHeight(width, height);
    		    albumImageView.loadImage();
    		}
    		shopListView.addHeaderView(row_header, null, false);
		}else if(isIndividuality){
			musicModes = album.getMusicModeList();
		}else{
			musicModes = leftState.getMusicModeList();
		}
		// A new adapter is made on each call, including the call from onPostExecute after a
		// search.
		shopListAdapter = new ShopListAdapter(getActivity(),musicModes);
		shopListView.setAdapter(shopListAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 专辑列表带有表头，位置需减一
				if(isAlbum && !isIndividuality)
					position = position -1;
				// For plain and ad-position albums, tapping the first song (position 1) gives
				// index 0; other lists use the position unchanged.
				toSongDetailPage(position);
			}
		});
	}
	
	/**
	 * 跳转到单曲详情页面
	 */
	private void toSongDetailPage(int position) {
		helper.logv(THIS_FILE,"position value is"+position);
		Fragment detailInfoFragment = new MyShopDetailInfoFragment();
		// The bundle carries only the selected MusicMode, under the key "MusicMode".
		Bundle bundle = new Bundle();
		/**就一个传递*/
		bundle.putSerializable("MusicMode", musicModes.get(position));
		detailInfoFragment.setArguments(bundle);
		
		// The cast requires the parent to be a MyshopGroupFragment; the detail page is added under
		// the tag "final_page_view" with slide animations.
		MyshopGroupFragment parentFragment = (MyshopGroupFragment)getParent();
		parentFragment.addTabSubFragment("final_page_view", detailInfoFragment, true, R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 获取上一层Fragment 找不到首页商城组时使用父类的结果
	 */
	@Override
	public Fragment getParent() {
		// The home shop group is looked up by tag in the activity's support fragment manager
		// before falling back to the base class.
		Fragment parent = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_shop_group_view");
		if(parent == null){
			parent = super.getParent();
		} 
		return parent;
	}
	
	
	/**
	 * Returns the state read from the arguments; it is null when album arguments were used.
	 */
	public LeftState getLeftState() {
		return leftState;
	}

	private class GetNetworkDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; a non-null response is parsed by a handler given this
			// fragment, and onPostExecute then reads the song list from leftState.
			String result = HttpGetString.httpGetXMLString(getActivity(),
					RingtoneApi.ht, params[0], "post");
			if(result != null)
				ParseXmlData.parseXml(new SearchResultStateHandler(MyShopListFragment.this),result);
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			// A null response shows the error layout, an empty song list shows the no-data layout,
			// and otherwise the detail layout is shown and the list is built.
			if (result == null) {
				errorLayout.setVisibility(View.VISIBLE);
			} else if(leftState.getMusicModeList().size() == 0){
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				detailLayout.setVisibility(View.VISIBLE);
				initData();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Before the request only progress is visible, so after it exactly one of the error,
			// no-data or detail layouts is shown.
			progressLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
