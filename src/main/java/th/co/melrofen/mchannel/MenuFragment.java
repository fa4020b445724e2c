/*
 * Builds the side menu: the MenuAdapter is created when the fragment attaches to MainActivity, and
 * onCreateView only binds that adapter to the list, so the same adapter outlives a rebuilt view.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import th.co.melrofen.mchannel.model.MenuAdapter;

/**
 * The side menu's list of screens.
 */
public class MenuFragment extends Fragment {

	public MenuAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Made here rather than with the view, because other screens select entries as soon as
		// they are attached.
		Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/PSL_KittithadaBold.ttf");
		// Because of this cast, the fragment only works when attached to MainActivity.
		adapter = new MenuAdapter((MainActivity) activity, typefaceBold);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, null);
		((ListView) rootView.findViewById(R.id.fragment_menu_list)).setAdapter(adapter);
		return rootView;
	}
}
