/*
 * Shows a list of video channels as rows with a name and a thumbnail, and opens
 * VHomeDetailFragment for the tapped entry. It keeps a reference to the caller's list, so getCount
 * and getItem follow its contents. Each row's image is loaded through the ImageLoader built in the
 * constructor. Unlike the other lists, a tap passes only the item's id and name as strings rather
 * than the whole item.
 */
package th.co.melrofen.mchannel.model;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.melrofen.mchannel.MainActivity;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.VHomeDetailFragment;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class VHomeAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    /**
     * The caller's list of items, read by position.
     */
    private ArrayList<VHomeItem> vHomeItems;
    private Typeface typefaceBold;
    private ImageLoader imageLoader;

    public VHomeAdapter(MainActivity mainActivity, Typeface typefaceBold, ArrayList<VHomeItem> vHomeItems) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        this.vHomeItems = vHomeItems;
        this.imageLoader = new ImageLoader(mainActivity);
    }

    @Override
    public int getCount() {
        return vHomeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return vHomeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHomeHolder holder;
        View listView = convertView;

        if (listView == null) {
            // Inflates item_vhome, which holds just a name and an image, so the holder has only
            // two views.
            listView = inflater.inflate(R.layout.item_vhome, null);
            holder = new VHomeHolder();

            holder.name = (TextView) listView.findViewById(R.id.item_vhome_name);
            holder.image = (ImageView) listView.findViewById(R.id.item_vhome_image);
            // The holder is stored as the tag so recycled rows skip findViewById.
            listView.setTag(holder);

        } else
            holder = (VHomeHolder) listView.getTag();

        // Declared final so the click listener can read this row's id and name.
        final VHomeItem vHomeItem = (VHomeItem) getItem(position);
        holder.name.setText(vHomeItem.getName());
        holder.name.setTypeface(typefaceBold);

        // The image is requested on every bind, so reused rows switch to the current thumbnail.
        imageLoader.DisplayImage(vHomeItem.getThumbnail(), holder.image);

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VHomeDetailFragment vHomeDetailFragment = new VHomeDetailFragment();
                Bundle bVHome = new Bundle();
                // The detail fragment receives the id and name under the keys "id" and "name"; no
                // Parcelable item is passed.
                bVHome.putString("id", vHomeItem.getId());
                bVHome.putString("name", vHomeItem.getName());
                vHomeDetailFragment.setArguments(bVHome);
                mainActivity.openFragment(vHomeDetailFragment);
            }
        });

        return listView;
    }

    public class VHomeHolder {
        public TextView name;
        public ImageView image;
    }
}
