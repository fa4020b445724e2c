package th.co.melrofen.mchannel.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import th.co.melrofen.mchannel.slidingmenu.SlidingMenu;

/**
 * The Interface SlidingActivityBase.
 */
public interface SlidingActivityBase {

	/**
	 * Gets the sliding menu.
	 *
	 * @return the sliding menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle.
	 */
	public void toggle();

	/**
	 * Show content.
	 */
	public void showContent();

	/**
	 * Show menu.
	 */
	public void showMenu();

	/**
	 * Show secondary menu.
	 */
	public void showSecondaryMenu();

	/**
	 * Sets the behind content view.
	 *
	 * @param v the view
	 * @param params the layout params
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	/**
	 * Sets the behind content view.
	 *
	 * @param view the view
	 */
	public void setBehindContentView(View view);

	/**
	 * Sets the behind content view.
	 *
	 * @param layoutResID the layout resource id
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Sets the sliding action bar enabled.
	 *
	 * @param b the new sliding action bar enabled
	 */
	public void setSlidingActionBarEnabled(boolean b);

}
