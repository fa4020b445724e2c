/*
 * Shows the entries inside one video channel as rows with a title, a date, a flattened text
 * excerpt and a thumbnail, and starts PlayActivity for the tapped entry. It keeps a reference to
 * the caller's list, so count and items follow it. The ImageLoader from the constructor fills each
 * row's image. A tap opens no fragment; instead it builds an Intent carrying the entry's video
 * value under "video" and starts the activity from MainActivity.
 */
package th.co.melrofen.mchannel.model;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.melrofen.mchannel.MainActivity;
import th.co.melrofen.mchannel.PlayActivity;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class VHomeDetailAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    /**
     * The caller's list, read by position in getCount and getItem.
     */
    private ArrayList<VHomeDetailItem> vHomeDetailItems;
    private Typeface typefaceBold;
    /**
     * One loader per adapter, shared by all rows.
     */
    private ImageLoader imageLoader;

    public VHomeDetailAdapter(MainActivity mainActivity, Typeface typefaceBold, ArrayList<VHomeDetailItem> vHomeDetailItems) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        this.vHomeDetailItems = vHomeDetailItems;
        this.imageLoader = new ImageLoader(mainActivity);
    }

    @Override
    public int getCount() {
        return vHomeDetailItems.size();
    }

    @Override
    public Object getItem(int position) {
        return vHomeDetailItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHomeDetailHolder holder;
        View listView = convertView;

        if (listView == null) {
            listView = inflater.inflate(R.layout.item_default, null);
            holder = new VHomeDetailHolder();

            // The holder calls the title view name, but it is bound to the item_default_title id
            // like the title field in the other adapters.
            holder.name = (TextView) listView.findViewById(R.id.item_default_title);
            holder.date = (TextView) listView.findViewById(R.id.item_default_date);
            holder.detail = (TextView) listView.findViewById(R.id.item_default_detail);
            holder.image = (ImageView) listView.findViewById(R.id.item_default_image);
            listView.setTag(holder);

        } else
            holder = (VHomeDetailHolder) listView.getTag();

        // Declared final so the listener can read this entry's video value when the row is tapped.
        final VHomeDetailItem vHomeDetailItem = (VHomeDetailItem) getItem(position);
        holder.name.setText(vHomeDetailItem.getName());
        holder.name.setTypeface(typefaceBold);
        holder.date.setText(vHomeDetailItem.getDate());
        holder.date.setTypeface(typefaceBold);
        // "<br>" becomes a space so the excerpt shows as one line before Html.fromHtml parses it;
        // a null detail would throw.
        holder.detail.setText(Html.fromHtml(vHomeDetailItem.getDetail().replace("<br>", " ")));
        holder.detail.setTypeface(typefaceBold);

        // Each bind requests this entry's thumbnail, so a recycled row does not keep an earlier
        // image.
        imageLoader.DisplayImage(vHomeDetailItem.getThumbnail(), holder.image);

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, PlayActivity.class);
                // PlayActivity has to read the value back from the "video" extra; the extra's type
                // is whatever getVideo returns.
                intent.putExtra("video", vHomeDetailItem.getVideo());
                mainActivity.startActivity(intent);
            }
        });

        return listView;
    }

    public class VHomeDetailHolder {
        public TextView name;
        public TextView date;
        public TextView detail;
        public ImageView image;
    }
}
