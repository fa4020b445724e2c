/*
 * Displays a single carousel image: it reads the "image" URL from its arguments and passes it to a
 * new ImageLoader, which puts it into the page's ImageView.
 */
package th.co.melrofen.mchannel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import th.co.melrofen.mchannel.tool.Util;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class NewsDetailImageFragment extends Fragment {

	private MainActivity mainActivity;
	private ImageView item_newsdetail_image;
	private String image;
	private ImageLoader imageLoader;

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_newsdetail_image, null);
		syncViewById(rootView);
		init();
		return rootView;
	}

	private void syncViewById(View rootView) {
		item_newsdetail_image = (ImageView) rootView
				.findViewById(R.id.item_newsdetail_image);
	}

	private void init() {
		try {
			image = getArguments().getString("image");
			// Each page creates its own loader. Any exception here, including missing arguments,
			// is silently ignored, and the image stays empty.
			imageLoader = new ImageLoader(mainActivity);
			imageLoader.DisplayImage(image, item_newsdetail_image);
			Util.log("load: " + image);
		} catch (Exception e) {
		}
	}
}
