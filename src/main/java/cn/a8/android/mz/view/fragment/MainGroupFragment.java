/*
 * Fragment that shows the main title bar and swaps the scene and shop pages in the activity's
 * FragmentManager. onCreateView wires the two buttons, the more menu and the two radio buttons;
 * onActivityCreated opens tab 0; setTabHostCurrentTab is the one place pages change, used by both
 * the radio buttons and outside callers. The tour methods change one image and the enabled state
 * of the bar's buttons, and upgradeHandler receives the more menu's upgrade check.
 */
package cn.a8.android.mz.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.utils.UpgradeUtil;
import cn.a8.android.mz.view.AboutHomeActivity;
import cn.a8.android.mz.view.BaseFragmentActivity;
import cn.a8.android.mz.view.RingToneActivity;
import cn.a8.android.mz.view.SceneSettingActivity;
import cn.a8.android.mz.widget.CustomDialogFragment;
import cn.a8.android.mz.widget.PopMenu;

/**
 * The main screen's group: a title bar (my ring tones on the left, the more menu on the right),
 * the scene page (tab 0) and the shop (tab 1) in the activity's FragmentManager, and the first-use
 * tour over them.
 */
public class MainGroupFragment extends BaseGroupFragment {

	/**
	 * Alternates a menu position constant and its icon; onMoreMenuItem matches the clicked
	 * position against the same constants.
	 */
	private static final int[] MORE_MENU_ITEMS = { Constants.MoreMenuPosition.MORE_MENU_SETTING_VIEW,
			R.drawable.more_setting, Constants.MoreMenuPosition.MORE_MENU_UPGRADE_VIEW, R.drawable.more_upgrade,
			Constants.MoreMenuPosition.MORE_MENU_HELP_VIEW, R.drawable.more_help,
			Constants.MoreMenuPosition.MORE_MENU_ABOUT_VIEW, R.drawable.more_about };
	/**
	 * Indexed by tab: 0 gives the scene title, 1 the shop title.
	 */
	private static final int[] TAB_TITLES = { R.string.scene, R.string.ring_shop };
	/**
	 * Indexed by tour step minus one, so valid steps run from 1 to 4.
	 */
	private static final int[] NAVIGATION_BG = { R.drawable.navigation_step1_bg, R.drawable.navigation_step2_bg,
			R.drawable.navigation_step3_bg, R.drawable.navigation_step4_bg };

	/**
	 * -1 means no tab is shown yet, so the first setTabHostCurrentTab call always builds a page.
	 */
	private int currentTab = -1;
	private View leftBtn;
	private View rightBtn;
	private TextView titleView;
	private RadioGroup navigationRadio;
	private ImageView navigationView;
	private PopMenu moreMenu;

	/**
	 * The answer of the more menu's upgrade check: UpGrade.updTag as the message.
	 */
	private Handler upgradeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The check can answer after the fragment has left its activity; the message is then
			// dropped, since both the dialog and the toast need an activity.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == UpGrade.UPGRADE_UPGRADE || msg.what == UpGrade.UPGRADE_FORCE_UPGRADE) {
				upgradeDialog(msg.what);
			} else {
				// Any other what is reported as already having the newest version.
				Toast.makeText(getActivity(), R.string.version_number_for_user, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		titleView = (TextView) view.findViewById(R.id.base_title_tv);
		leftBtn = view.findViewById(R.id.leftBtn);
		rightBtn = view.findViewById(R.id.rightBtn);
		navigationView = (ImageView) view.findViewById(R.id.help_navigation);
		navigationRadio = (RadioGroup) view.findViewById(R.id.navigation_radio);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RingToneActivity.class));
			}
		});
		moreMenu = new PopMenu(getActivity(), MORE_MENU_ITEMS);
		moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed first so the menu is gone before the next screen or dialog opens.
				moreMenu.dismiss();
				onMoreMenuItem(position);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreMenu.showAsDropDown(v);
			}
		});
		navigationRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than nav_right_btn maps to tab 0.
				setTabHostCurrentTab(checkedId == R.id.nav_right_btn ? 1 : 0);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset so a recreated view gets its tab 0 page even when currentTab was left at 0 by the
		// old view.
		currentTab = -1;
		setTabHostCurrentTab(0);
	}

	private void onMoreMenuItem(int position) {
		switch (position) {
		case Constants.MoreMenuPosition.MORE_MENU_SETTING_VIEW:
			startActivity(new Intent(getActivity(), SceneSettingActivity.class));
			break;
		case Constants.MoreMenuPosition.MORE_MENU_UPGRADE_VIEW:
			Toast.makeText(getActivity(), R.string.getting_upgrade_info, Toast.LENGTH_SHORT).show();
			// Each check uses a new UpgradeUtil whose answer reaches upgradeHandler.
			new UpgradeUtil(getActivity(), upgradeHandler).checkIsNeedUpgrade();
			break;
		case Constants.MoreMenuPosition.MORE_MENU_HELP_VIEW:
			startActivity(new Intent(Constants.Action.MORE_MENU_HELP_PAGE_ACTION));
			break;
		case Constants.MoreMenuPosition.MORE_MENU_ABOUT_VIEW:
			startActivity(new Intent(getActivity(), AboutHomeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * As the splash offers it: submit downloads the new version; the negative button of a forced
	 * upgrade (2) leaves the app.
	 */
	private void upgradeDialog(final int upgradeType) {
		// The dialog's submit uses its own UpgradeUtil tied to the same handler.
		final UpgradeUtil upgradeUtil = new UpgradeUtil(getActivity(), upgradeHandler);
		new CustomDialogFragment(new CustomDialogFragment.Builder(getActivity())
				.setTitle(getString(R.string.upgrade_tip_title))
				.setMessage(UpGrade.updInfo)
				.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						upgradeUtil.sendMsgToService(true, 0);
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(upgradeType == UpGrade.UPGRADE_FORCE_UPGRADE ? R.string.exit_client
						: R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only a forced upgrade leaves the app; a normal one just closes the
						// dialog.
						if (upgradeType == UpGrade.UPGRADE_FORCE_UPGRADE) {
							((BaseFragmentActivity) getActivity()).exitDirect();
						}
					}
				})).show(getActivity().getSupportFragmentManager(), "upGradeDialog");
	}

	/**
	 * 0 the scene page, 1 the shop. The page left is detached (the shop with its inner pages), so
	 * each keeps its state for its return.
	 */
	@Override
	public void setTabHostCurrentTab(int index) {
		if (index == currentTab) {
			return;
		}
		// Set before navigationRadio.check, so the callback that check makes through
		// onCheckedChanged arrives with the same index and stops at the guard above.
		currentTab = index;
		navigationRadio.check(index == 1 ? R.id.nav_right_btn : R.id.nav_left_btn);
		// Only 0 and 1 are valid; any other index throws here.
		titleView.setText(TAB_TITLES[index]);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Pages are found by tag each time, so pages the FragmentManager kept across a recreation
		// are reused instead of added twice.
		Fragment scene = fm.findFragmentByTag(Constants.Tabs.TAB_MAIN_HOME_SCENE_VIEW);
		MyshopGroupFragment shop = (MyshopGroupFragment) fm
				.findFragmentByTag(Constants.Tabs.TAB_MAIN_HOME_SHOP_GROUP_VIEW);
		if (index == 1) {
			if (scene != null) {
				ft.detach(scene);
			}
			if (shop == null) {
				ft.add(R.id.linearLayoutTab, new MyshopGroupFragment(), Constants.Tabs.TAB_MAIN_HOME_SHOP_GROUP_VIEW);
			} else {
				ft.attach(shop);
			}
		} else {
			if (shop != null) {
				// The shop's inner pages are detached in the same transaction, so they leave
				// together with the shop.
				shop.detechInnerView(ft);
				ft.detach(shop);
			}
			if (scene == null) {
				// Each page is added once under its tag; later switches attach and detach the same
				// object, which keeps its state.
				ft.add(R.id.linearLayoutTab, new MainHomeSceneFragment(), Constants.Tabs.TAB_MAIN_HOME_SCENE_VIEW);
			} else {
				ft.attach(scene);
			}
		}
		// commit schedules the change on the main thread rather than running it at once.
		ft.commit();
	}

	/**
	 * Back goes back inside the shop first; at the shop's first page, or on the scene page, it is
	 * left to the activity.
	 */
	@Override
	public boolean onFragmentBackPressed() {
		MyshopGroupFragment shop = (MyshopGroupFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(Constants.Tabs.TAB_MAIN_HOME_SHOP_GROUP_VIEW);
		// The shop is asked only while it is the shown tab; false hands the press to the activity.
		return currentTab == 1 && shop != null && shop.onFragmentBackPressed();
	}

	@Override
	public boolean isNeedNavigation() {
		return PrefHelper.isNavigation(getActivity());
	}

	@Override
	public void showNavigation() {
		// The tour always starts at step one.
		setNavigationBg(Constants.NavigationStepId.NAVIGATION_STEP_ONE);
		navigationView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNavigationBg(int step) {
		// Step 1 shows navigation_step1_bg; a step outside 1 to 4 throws
		// ArrayIndexOutOfBoundsException.
		navigationView.setImageResource(NAVIGATION_BG[step - 1]);
	}

	@Override
	public void setButtonNoClickble() {
		setButtonsEnabled(false);
	}

	@Override
	public void setButtonClickble() {
		// Writes false through PrefHelper.setNavigation, the store whose isNavigation value
		// isNeedNavigation returns.
		PrefHelper.setNavigation(getActivity(), false);
		navigationView.setVisibility(View.GONE);
		setButtonsEnabled(true);
	}

	private void setButtonsEnabled(boolean enabled) {
		leftBtn.setEnabled(enabled);
		rightBtn.setEnabled(enabled);
		// Every child of the radio group is switched, so neither tab can be picked while the tour
		// runs.
		for (int i = 0; i < navigationRadio.getChildCount(); i++) {
			navigationRadio.getChildAt(i).setEnabled(enabled);
		}
	}
}
