/*
 * Builds the left column of the shop screen: one radio button per LeftState entry from the
 * arguments, each with an icon chosen by its title. Checking a button calls the parent group
 * fragment's onTabChanged with the button id, which is the entry's index. On first setup it also
 * asks the parent to register the tabs, then checks the parent's current tab, or the first one.
 */
package cn.a8.android.mz.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import cn.a8.android.mz.R;
import cn.a8.android.mz.RingtoneApplication;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.utils.RingtoneHelper;

import java.util.List;

public class MyshopLeftTabFragment extends BaseFragment{
	private static final String Tag = "MyshopLeftTabFragment";
	private RingtoneHelper helper;
	private List<LeftState> stateList;
	protected  RadioGroup navigationRadioGroup;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list comes from the stateList argument set by the group fragment, so this fragment
		// needs arguments when created.
		stateList = (List<LeftState>) getArguments().getSerializable("stateList");
		helper.logv(Tag, "onCreate");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assigned here because onCreate, which runs after onAttach, already logs through it.
		helper = RingtoneHelper.getInstance(getActivity());
		helper.logv(Tag, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.shop_left_tab, container, false);
		ScrollView mtab_scroll = (ScrollView) view.findViewById(R.id.tab_scroll);
		// The scroll column takes 25.7% of the screen width, e.g. 1080 px gives 277 px after the
		// int cast.
		int scroll_width =(int) (RingtoneApplication.instance.screenWidth * 0.257);
		helper.logi(Tag,"onCreateView;scroll_width="+scroll_width);
		ViewGroup.LayoutParams paramsScroll = new ViewGroup.LayoutParams(scroll_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		mtab_scroll.setLayoutParams(paramsScroll);
		init(view);
		helper.logv(Tag, "onCreateView");
		return view;
	}
	

	
	@Override
	public void init(View rootView) {
		navigationRadioGroup = (RadioGroup) rootView.findViewById(R.id.myshop_radio);
		// The listener is attached before buttons are added and checked, so the check in
		// setCurrentTab already reaches the parent's onTabChanged.
		navigationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				((MyshopGroupFragment) getParent()).onTabChanged(checkedId);
			}
		});
		initData();
	}

	@Override
	public void initData() {
		super.initData();
		if(stateList != null){
			// Button ids equal list indexes 0..n-1, matching the tabIds the parent registers in
			// addTabAndTitle.
			for(int i = 0 ;i<stateList.size();i++){
				LeftState state = stateList.get(i);
				RadioButton rb = (RadioButton) LayoutInflater.from(
						getActivity()).inflate(R.layout.radio_button, null);
				String stateTitle = state.getStateTitle();
				rb.setText(stateTitle);
				Resources resource = getActivity().getResources();
				Drawable drawable = null;
				// A title with no matching case leaves the drawable null, so that button shows no
				// top icon.
				if("最热".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.shop_state_hottest);
				}else if("最新".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.shop_state_newest);
				}else if("专辑".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.shop_state_special);
				}else if("铃音包".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.icon_sort_nor);
				}else if("个性".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.shop_state_individuality);
				}else if("搜索".equals(stateTitle)){
					drawable = resource.getDrawable(R.drawable.shop_state_search);
				}else if("标准".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.setting_standard);
				}else if("会议".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.setting_metting);
				}else if("旅游".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.setting_travl);
				}else if("运动".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.setting_sport);
				}else if("勿扰".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.setting_disturbance);
				}else if("免费".equals(stateTitle)){
					drawable = getResources().getDrawable(R.drawable.shoping_free_icon);
				}
				rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				rb.setTag("shop_button_"+i);
				rb.setId(i);
				navigationRadioGroup.addView(rb);
			}
			// Tabs are registered only while the parent has no current tab, so a recreated view
			// reuses the tabs already registered and returns to the chosen tab.
			if(((MyshopGroupFragment) getParent()).currentTabId == -1){
				((MyshopGroupFragment) getParent()).addTabAndTitle(navigationRadioGroup);
			}
			setCurrentTab(((MyshopGroupFragment) getParent()).currentTabId);
		}
	}
	protected void setCurrentTab(int tabId) {
		// -1 means none chosen yet and maps to the first button, id 0.
		if(tabId == -1)
			tabId = 0;
		navigationRadioGroup.check(tabId);
	}
	/***
	 * 重写getParent方法
	 */
	@Override
	public Fragment getParent() {
		// Callers cast the result to MyshopGroupFragment, so this lookup, or BaseFragment's
		// fallback, must resolve to that fragment.
		Fragment parentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("main_home_shop_group_view");
		if(parentFragment == null){
			parentFragment = super.getParent();
		}
		return parentFragment;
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
		super.onDetach();
		helper.logv(Tag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.logv(Tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.logv(Tag, "onResume");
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

	
}
