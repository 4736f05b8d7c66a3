/*
 * Abstract contract for a page that hosts tabs: subclasses switch tabs, pass back presses to their
 * pages, and run the first-use tour by showing it, stepping its image, disabling their buttons and
 * enabling them again at the end.
 */
package cn.a8.android.mz.view.fragment;

/**
 * A page that hosts other pages as tabs, with the buttons around them and the first-use tour over
 * them. The pages find it by its tag, main_home_group_view.
 */
public abstract class BaseGroupFragment extends BaseFragment {

	/**
	 * true when the group or its current tab used the back press.
	 */
	public abstract boolean onFragmentBackPressed();

	public abstract void setTabHostCurrentTab(int index);

	/**
	 * The first-use tour is still to be shown.
	 */
	public abstract boolean isNeedNavigation();

	public abstract void showNavigation();

	/**
	 * step: one of Constants.NavigationStepId.
	 */
	public abstract void setNavigationBg(int step);

	public abstract void setButtonNoClickble();

	/**
	 * Ends the tour: the group's buttons work again.
	 */
	public abstract void setButtonClickble();
}
