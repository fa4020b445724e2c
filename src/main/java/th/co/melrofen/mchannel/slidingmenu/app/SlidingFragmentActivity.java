/*
 * Puts a SlidingMenu between the window and the activity's content. onCreate installs it with the
 * base setContentView, and every setContentView override afterwards fills the menu's content layer
 * instead of the window. The behind-view setters fill the menu layer, while toggle, showMenu and
 * showContent pass straight through. All of these need onCreate to have run first, since
 * slidingMenu is null before then.
 */
package th.co.melrofen.mchannel.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import th.co.melrofen.mchannel.slidingmenu.SlidingMenu;

/**
 * A FragmentActivity whose content lies above a SlidingMenu. Call setBehindContentView in onCreate
 * to give the menu its view.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Uses the window's own setter; calling the override here would try to place the menu
		// inside its own content layer.
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, because the View override then adds it to the content frame.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are set on the view itself and take effect inside the content frame, not the
		// window.
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** The menu has one side only, so the secondary menu is that one. */
	@Override
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		slidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		// Inflated without a parent, because the View override then adds it to the menu frame.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/** The app's windows carry no action bar, so there is none to slide. */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
