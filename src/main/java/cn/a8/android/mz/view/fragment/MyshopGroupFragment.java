/*
 * Builds a shop screen from a list of LeftState entries, loaded from the network or from the local
 * database depending on a preference checked in getNetworkData. Once the list is set, initData
 * puts a MyshopLeftTabFragment carrying that list into the shop_tab container. That child adds one
 * radio button per entry and calls back into addTabAndTitle and onTabChanged. The nested
 * TabManager maps each tab id to a tag and a TabInfo whose two parallel lists form a stack of
 * pages in the shop_content container, so addTabSubFragment pushes a page and
 * onFragmentBackPressed pops one. A network load that finishes while paused defers initData to
 * onResume.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.AdMode;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.RingtoneHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xml.ParseXmlData;
import xml.ShopStateHandler;

public class MyshopGroupFragment extends BaseFragment {
	private static final String Tag = "MyshopGroupFragment";
	private RingtoneHelper helper;
	private DBAdapter dbAdapter;
	private List<LeftState> stateList;
	protected  TabManager mTabManager;
	/**
	 * Static, so shared by every instance; onCreateView resets it to true, and initData only
	 * inserts the left tab fragment when it first creates the TabManager while this is true.
	 */
	public static boolean isRingtonFlag = true;
	/**
	 * -1 means no tab chosen yet: MyshopLeftTabFragment registers tabs only while it is -1 and
	 * maps -1 to the first button.
	 */
	public int currentTabId = -1;
	/**
	 * Makes the first onTabChanged after each onCreateView build a transaction even when the
	 * chosen tab equals TabManager's last tab, as when the view is recreated and the manager kept;
	 * it is cleared after that call.
	 */
	private boolean forceRefesh = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		helper = RingtoneHelper.getInstance(getActivity());
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper.logv(Tag, "onCreate");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isRingtonFlag = true;
		View view = inflater.inflate(R.layout.myshop_tabs, container, false);
		
		
		// Created before init because the database branch of getNetworkData and addTabAndTitle
		// both read through it.
		dbAdapter = new DBAdapter(getActivity());
		init(view);
		helper.logv(Tag, "onCreateView");
		forceRefesh = true;
		return view;
	}
	private GetNetworkDataTask getNetworkTask;
	
	/**
	 * Set while paused; onPostExecute then leaves initData to onResume through isInitDataPending.
	 */
	private boolean isIntoPause = false;
	private boolean isInitDataPending = false;
	
	@Override
	public void init(View rootView) {
		super.init(rootView);
		getNetworkData();
	}

	/**
	 * Runs only after stateList is set. The first call creates the TabManager and, if the static
	 * flag holds, puts a new left tab fragment with stateList as its argument into shop_tab under
	 * the tag shop_left_tab_view. Later calls reattach the fragment found by that tag, or build it
	 * again if the fragment manager no longer holds it. commitAllowingStateLoss lets each
	 * transaction go through even after the activity state was saved.
	 */
	@Override
	public void initData() {
		super.initData();
		MyshopLeftTabFragment leftTabFragment;
		if(mTabManager == null){
			mTabManager = new  TabManager(getActivity(),R.id.shop_content);
			if(isRingtonFlag){
				leftTabFragment = new MyshopLeftTabFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("stateList", (Serializable)stateList);
				leftTabFragment.setArguments(bundle);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.shop_tab, leftTabFragment, "shop_left_tab_view");
				ft.commitAllowingStateLoss();
			}
		}else{
			leftTabFragment = (MyshopLeftTabFragment) getActivity().getSupportFragmentManager().findFragmentByTag("shop_left_tab_view");
			if(leftTabFragment == null){
				leftTabFragment = new MyshopLeftTabFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("stateList", (Serializable)stateList);
				leftTabFragment.setArguments(bundle);
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.shop_tab, leftTabFragment, "shop_left_tab_view");
				ft.commitAllowingStateLoss();
			}else{
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.attach(leftTabFragment);
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Adds detaches of the left tab and of the current tab's top page to the caller's transaction
	 * without committing it, so the caller must commit; does nothing before initData has created
	 * the manager.
	 */
	public void detechInnerView(FragmentTransaction ft){
		if(mTabManager != null){
			MyshopLeftTabFragment leftTabFragment = (MyshopLeftTabFragment) getActivity().getSupportFragmentManager().findFragmentByTag("shop_left_tab_view");
			ft.detach(leftTabFragment);
			mTabManager.detachaTopFragment(ft);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.logv(Tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		helper.logv(Tag, "onDestroyView");
	}

	@Override
	public void onDetach() {
		// the task only exists when the data was loaded from the network
		if(getNetworkTask != null && getNetworkTask.getStatus() == AsyncTask.Status.RUNNING)
			getNetworkTask.cancel(true);
		// Cancelling first means a running load does not reach onPostExecute, which touches this
		// fragment's layouts, once it is detached.
		super.onDetach();
		helper.logv(Tag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.logv(Tag, "onPause");
		isIntoPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.logv(Tag, "onResume");
		isIntoPause = false;
		if(isInitDataPending){
			initData();
			isInitDataPending = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.logv(Tag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		helper.logv(Tag, "onStop");
	}

	@Override
	public Fragment getParent() {
		// Prefers the fragment tagged main_home_group_view in the activity's fragment manager and
		// falls back to BaseFragment's own lookup when none is found.
		Fragment parent = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_group_view");
		if(parent == null){
			parent = super.getParent();
		}
		return parent;
	}

	
	/**
	 * Registers one tab per radio button, pairing button i with stateList entry i, so the group
	 * must hold no more buttons than the list has entries; MyshopLeftTabFragment adds exactly one
	 * per entry with ids 0..n-1, the same numbers used as tabIds here. Each tab gets the tag
	 * shop_view_i and a bundle holding its LeftState, and the page class follows the state type.
	 */
	public void  addTabAndTitle(RadioGroup navigationRadioGroup){
		int count = navigationRadioGroup.getChildCount();
		helper.logd(Tag , "count value is"+count);
		for (int i = 0; i < count; i++) {
			LeftState leftState = stateList.get(i);
			Bundle bundle;
			bundle  = new Bundle();
			bundle.putSerializable("leftState", leftState);
			//根据tab的类型添加页面,如果里面的数据为空就从数据库读取
			if(leftState.getStateType().equals("albumlist")){
				mTabManager.addTab("shop_view_" + i, MyShopAlbumGridView.class, i, bundle);
				// A null or empty album list is filled from the database rows with the entry's
				// source id; the ad album, looked up by the key album, and the ad mode are set
				// only when missing and only if the database returns one.
				if(leftState.getAlbums() == null||leftState.getAlbums().size() == 0){
					List<Album> albums = dbAdapter.getAllAlbumBySoruceId(leftState.getSourceid());
					leftState.setAlbums(albums);
				}
				if(leftState.getAdPositonAlbum() == null){
					Album album = dbAdapter.getAlbum("album");
					if(album!=null)
						leftState.setAdPositonAlbum(album);
				}
				if(leftState.getAdMode() == null){
					AdMode adMode = dbAdapter.getAdMode();
					if(adMode!=null)
						leftState.setAdMode(adMode);
				}
			}else if(leftState.getStateType().equals("search")){
				mTabManager.addTab("shop_view_" + i, SearchFragment.class, i, bundle);
			}
			else if(leftState.getStateType().equals("catelist")){
				mTabManager.addTab("shop_view_" + i, MyShopIndividualityFramgment.class , i, bundle);
				if(leftState.getIndividualityAlbums()== null || leftState.getIndividualityAlbums().size() == 0){
					List<Album> albums = dbAdapter.getAllAlbumBySoruceId(leftState.getSourceid());
					leftState.setIndividualityAlbums(albums);
				}
			}else{
				// Any type other than albumlist, search and catelist gets the list page backed by
				// music modes.
				mTabManager.addTab("shop_view_" + i, MyShopListFragment.class, i, bundle);
				if(leftState.getMusicModeList() == null || leftState.getMusicModeList().size() ==0){
					List<MusicMode> musicModes = dbAdapter.getAllMusicModeBySourceId(leftState.getSourceid());
					leftState.setMusicModeList(musicModes);
				}
			}
		}
	}	
		/**
		 * Called from the left tab's radio listener with the checked button id. Example: the first
		 * call after view creation with id 2 rebuilds tab 2 even if it was already the last tab; a
		 * second call with 2 then changes nothing in TabManager.
		 */
		public void onTabChanged(int tabId) {
			currentTabId = tabId;
			mTabManager.onTabChanged(currentTabId, forceRefesh);
			forceRefesh = false;
		}
	public void addTabSubFragment(String tag,Fragment fragment,boolean isAddAnimation,int animIn ,int animOut){
		// For final_page_view the left column is hidden in its own committed transaction before
		// the page is pushed; TabManager pushes only when it finds the current top page attached.
		if(tag.equals("final_page_view")){
			MyshopLeftTabFragment left = (MyshopLeftTabFragment) getActivity().getSupportFragmentManager().findFragmentByTag("shop_left_tab_view");
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.push_right_in,R.anim.push_left_out);
			ft.hide(left);
			ft.commit();
		}
		mTabManager.addTabSub(tag, fragment,isAddAnimation,animIn,animOut);
	}
	public void addTabSubFragment(String tag,Fragment fragment){
		// Pushes without animation; the -1 animation ids are never used because isAddAnimation is
		// false.
		addTabSubFragment(tag,fragment,false,-1 , -1);
	}
	/**
	 * Returns true only when a page was popped, which needs at least two entries on the current
	 * tab's stack, so a tab's root page is never popped and the caller handles back itself on
	 * false. Popping final_page_view shows the left column again and animates the pop.
	 */
	public boolean onFragmentBackPressed(){
		boolean isBack = false;
		if(mTabManager!=null && mTabManager.mLastTab.mTabSubFragmentTag.size() > 1){
			if(mTabManager.mLastTab.mTabSubFragmentTag.get(mTabManager.mLastTab.mTabSubFragmentTag.size() -1).equals("final_page_view")){
				MyshopLeftTabFragment left = (MyshopLeftTabFragment) getActivity().getSupportFragmentManager().findFragmentByTag("shop_left_tab_view");
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.push_right_in,R.anim.push_left_out);
				ft.show(left);
				ft.commit();
				mTabManager.onTabBackPressed(true, R.anim.push_right_in ,R.anim.push_right_out);
			}else{
				mTabManager.onTabBackPressed(false, -1 ,-1);
			}
			isBack = true;
		}
		return isBack;
	}
	/**
	 * Keeps one page stack per tab; mLastTab is the tab whose top page is in the container, and
	 * every push, pop and detach acts on it.
	 */
	private static class TabManager {
		private  FragmentActivity mActivity;
	    private  TabInfo mLastTab;
	    private final int mContainerId;
	    /**
	     * Tag to tab info, and next line tab id to tag; addTab overwrites entries for a repeated
	     * tag or id.
	     */
	    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	    private final HashMap<Integer, String> mTabTags = new HashMap<Integer, String>();
	    static final class TabInfo {
		        private final String tag;
		        /**
		         * Replaced by addTabSub with the pushed page's class; it is read only when the
		         * stack is empty, to create the tab's root page.
		         */
		        private Class<?> clss;
		        private final Bundle args;
	            /**
	             * This list and mTabSubFragmentTag are parallel stacks: index k of each describes
	             * the same page, and the last index is the page on screen.
	             */
	            private final ArrayList<Fragment> mTabSubFragment;
	            private final ArrayList<String> mTabSubFragmentTag;

		        TabInfo(String _tag, Class<?> _class, Bundle _args) {
		        	
		            mTabSubFragment = new ArrayList<Fragment>();
		            mTabSubFragmentTag = new ArrayList<String>();
		            tag = _tag;
		            clss = _class;
		            args = _args;
		        }
	    }
		 public  TabManager(FragmentActivity activity,int containerId) {	
	        mActivity = activity;
	        mContainerId = containerId;
	    }
	    /**
	     * Only records the tab; no fragment is created until onTabChanged selects it. A fragment
	     * still attached under the same tag is detached first, in its own committed transaction.
	     */
	    public void addTab(String tag, Class<?> clss, int tabId, Bundle args){
	    	 TabInfo info = new TabInfo(tag, clss, args);
	    	 Fragment homeFragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	    	 if (homeFragment != null && !homeFragment.isDetached()) {
	             FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	             ft.detach(homeFragment);
	             ft.commit();
	         }
	            mTabs.put(tag, info);
	            mTabTags.put(tabId, tag);
	    }
	    /**
	     * Skips all work when the same tab is chosen again without refresh. Otherwise detaches the
	     * old tab's top page and shows the new tab's top page, creating the root page from clss
	     * and args on first visit, so each stack keeps its pages across switches. An unknown tabId
	     * gives a null tab: only the detach happens and mLastTab becomes null.
	     */
	    public void onTabChanged( int tabId,boolean refesh) {
	    	String tag = mTabTags.get(tabId);
	        TabInfo newTab = mTabs.get(tag);
	        if (refesh||mLastTab != newTab) {
	        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction(); 
	            if (mLastTab != null && mLastTab.mTabSubFragment.size() > 0) {
	            	//将当前的顶部Fragment分离
	                ft.detach(mLastTab.mTabSubFragment.get(mLastTab.mTabSubFragment.size() - 1));
	            }
	            if (newTab != null) {
	            	if(newTab.mTabSubFragment.size() == 0){
	                   /// 初始化
	                   newTab.mTabSubFragment.add(Fragment.instantiate(mActivity,newTab.clss.getName(), newTab.args));
	                   newTab.mTabSubFragmentTag.add(newTab.tag);
	                   ft.add(mContainerId, newTab.mTabSubFragment.get(newTab.mTabSubFragment.size() - 1), newTab.tag);
	            	}else{

	                   ft.attach(newTab.mTabSubFragment.get(newTab.mTabSubFragment.size() - 1));
	            	}
	               
	            }
	            mLastTab = newTab;
	            ft.commit(); 
	        }
	    }
	    public void addTabSub(String tag,Fragment fragment,boolean isAddAnimation,int animIn ,int animOut){
	    	// The page on screen is found by the current tab's top tag and must be attached;
	    	// otherwise nothing is pushed. Detach plus replace in one transaction swaps the new
	    	// page in while the old one stays in the fragment manager for reattachment on back.
	    	Fragment subFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mLastTab.mTabSubFragmentTag.get(mLastTab.mTabSubFragmentTag.size() - 1));
	    	if(subFragment!=null  && !subFragment.isDetached()){
		    	FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction(); 
		    	if(isAddAnimation)
		    		ft.setCustomAnimations(animIn,animOut);
		    	//分离当前顶部的Fragment
		    	ft.detach(subFragment);
		    	//将动态加的加进去
	            ft.replace(mContainerId,fragment, tag);
		    	ft.commit();	
		    	mLastTab.clss = fragment.getClass();
		    	//加中Fragment集合中。
		    	mLastTab.mTabSubFragment.add(fragment);
		    	mLastTab.mTabSubFragmentTag.add(tag);
	    	}
	    	
	    }
	    private void removeTabTop(){
	    	// Pops both stacks together so their indexes stay aligned.
	    	mLastTab.mTabSubFragment.remove(mLastTab.mTabSubFragment.size() - 1);
	    	mLastTab.mTabSubFragmentTag.remove(mLastTab.mTabSubFragmentTag.size() - 1);
        }
	    private void detachaTopFragment(FragmentTransaction transaction){
	    	// Adds a detach of the current top page to the caller's transaction; an empty stack
	    	// adds nothing.
	    	if(mLastTab.mTabSubFragment.size()>0)
	    	transaction.detach(mLastTab.mTabSubFragment.get(mLastTab.mTabSubFragment.size() - 1));
	    }
	    /**
	     * Callers make sure the stack holds at least two entries, so a page is left to attach
	     * after the pop. removeTabTop must run before the page below is read.
	     */
	    private void onTabBackPressed(boolean isAddAnimation,int animIn ,int animOut){
	    	
	    	FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	    	String curTag = mLastTab.mTabSubFragmentTag.get(mLastTab.mTabSubFragmentTag.size() - 1);
	    	Fragment curFragment = mActivity.getSupportFragmentManager().findFragmentByTag(curTag);
	    	if(isAddAnimation)
	    		ft.setCustomAnimations(animIn,animOut);
	    	// The popped page is removed rather than detached, since once off the stack nothing
	    	// would attach it again.
	    	ft.remove(curFragment);
	    	removeTabTop();
	    	Fragment preFragment = mLastTab.mTabSubFragment.get(mLastTab.mTabSubFragment.size() - 1);
	    	ft.attach(preFragment);
	    	ft.commit();
	    }
		}
	/**
	 * Fetches the shop XML off the main thread and parses it there with a handler bound to this
	 * fragment; onPostExecute then picks the visible layout from the result and stateList.
	 */
	private class GetNetworkDataTask extends AsyncTask<String ,Integer , String> {

		@Override
		protected String doInBackground(String... params) {
			String result = HttpGetString.httpGetXMLString(getActivity(), RingtoneApi.ht, params[0], "post");
			if (result != null){
				helper.logv(Tag, result);
				// Parsing finishes inside doInBackground, before onPostExecute reads stateList.
				ParseXmlData.parseXml(new ShopStateHandler(MyshopGroupFragment.this), result);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			if (result == null) {// 网络访问错误
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				if (stateList == null) {// 没有查询到数据
					noDataLayout.setVisibility(View.VISIBLE);
				} else {// 显示数据
					detailLayout.setVisibility(View.VISIBLE);
					// Fragment transactions are not built while paused; onResume runs initData
					// when isInitDataPending is still set.
					isInitDataPending = true;
					if(!isIntoPause){
						isInitDataPending = false;
						initData();
					}	
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(View.VISIBLE);
			TextView textView = (TextView) progressLayout
					.findViewById(R.id.progressTextView);
			textView.setText(getActivity().getString(
					R.string.load_text_view));
			errorLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	
	@Override
	public void getNetworkData(){
		boolean isFirst = PrefHelper.isLeftStateFirst(getActivity());
		if(isFirst){//需要从网络加载数据
			helper.logv(Tag, "网络加载数据");
			getNetworkTask = null;
			getNetworkTask = new GetNetworkDataTask();
			// The request argument from RingtoneApi's client reaches doInBackground as params[0].
			getNetworkTask
					.execute(RingtoneApi.getClient(
							getActivity()).getRbtStoreInfo());
		}else{
			helper.logv(Tag, "数据库加载数据");
			stateList = dbAdapter.getAllLeftState();
			    this.initData();
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);
			
		}
	}
	/**
	 * Besides the database branch of getNetworkData, this public setter is the only place
	 * stateList is assigned.
	 */
	public void setNetWorkData(List<LeftState> stateList){
		this.stateList = stateList;
	}
}
