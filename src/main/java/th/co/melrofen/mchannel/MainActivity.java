/*
 * Hosts the app inside SlidingFragmentActivity. onCreate builds one instance of each screen
 * fragment, puts the menu fragment behind the content and jumps to the main screen. jumpFragment
 * swaps the base screen and records it in currentFragment; onBackPressed re-reads that field from
 * the fragment manager after Back. onResume finishes a Facebook sign-in by returning to the main
 * screen and selecting the first menu entry.
 */
package th.co.melrofen.mchannel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import th.co.melrofen.mchannel.slidingmenu.app.SlidingFragmentActivity;
import th.co.melrofen.mchannel.tool.Util;

/**
 * Hosts every screen. Base screens, chosen from the side menu, fill activity_main_content and
 * are kept in currentFragment; screens opened over them go to activity_main_over and Back closes
 * them. The side menu lies behind the content.
 */
public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Each screen has one instance for the activity's lifetime, so jumping to a screen again
	 * reuses it instead of building another.
	 */
	public MenuFragment menuFragment;
	public MainFragment mainFragment;
	public NotificationFragment notificationFragment;
	public PortalFragment portalFragment;
	public ProfileFragment profileFragment;
	public ProfileEditFragment profileEditFragment;
	public RegisterFragment registerFragment;
	public AboutFragment aboutFragment;
	public Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screens are made anew below, so saved fragments are not restored.
		super.onCreate(null);
		// Both setters fill layers of the sliding menu, so they only work after super.onCreate has
		// built it.
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.activity_menu);

		menuFragment = new MenuFragment();
		mainFragment = new MainFragment();
		notificationFragment = new NotificationFragment();
		portalFragment = new PortalFragment();
		profileFragment = new ProfileFragment();
		profileEditFragment = new ProfileEditFragment();
		registerFragment = new RegisterFragment();
		aboutFragment = new AboutFragment();

		// The menu is attached first, so its adapter exists when MainFragment selects an entry.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_menu_frame, menuFragment).commit();
		jumpFragment(mainFragment, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back from a screen jumped to with a back stack entry shows the one before it again.
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by LoginFacebookActivity after a successful sign-in.
		if (Util.loginIsRedirecting) {
			Util.loginIsRedirecting = false;
			jumpFragment(mainFragment, false);
			// Selecting entry 0 relies on the adapter MenuFragment created when it was attached.
			menuFragment.adapter.forceSelect(0);
		}
	}

	/**
	 * Shows a base screen. With addToBackStack Back returns to the screen before; without it the
	 * screens opened so far are closed. Commits are queued, so this may run inside a transaction.
	 */
	public void jumpFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager manager = getSupportFragmentManager();
		if (!addToBackStack)
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = manager.beginTransaction().replace(R.id.activity_main_content, fragment);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
		// Set at once even though the commit runs later, so for a moment currentFragment may name
		// a screen that is not yet shown.
		currentFragment = fragment;
	}

	/** Opens a screen over the current one; Back closes it. */
	public void openFragment(Fragment fragment) {
		// Overlays are not recorded in currentFragment, which keeps naming the base screen
		// underneath.
		getSupportFragmentManager().beginTransaction().add(R.id.activity_main_over, fragment).addToBackStack(null).commit();
	}
}
