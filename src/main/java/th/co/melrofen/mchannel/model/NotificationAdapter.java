/*
 * Shows notification items as rows with a title, a date, a flattened text excerpt and a thumbnail,
 * and opens NotificationDetailFragment for the tapped item. It keeps a reference to the caller's
 * ArrayList rather than a copy, so count and items follow that list. The constructor's ImageLoader
 * fills each row's image. On a tap, the item travels to the new fragment inside a Bundle under
 * "arg0", and MainActivity.openFragment shows it.
 */
package th.co.melrofen.mchannel.model;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.melrofen.mchannel.MainActivity;
import th.co.melrofen.mchannel.NotificationDetailFragment;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class NotificationAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    /**
     * The caller's list, read by getCount and getItem; it must not be null, because getCount
     * dereferences it.
     */
    private ArrayList<NotificationItem> notificationItems;
    private Typeface typefaceBold;
    /**
     * Created once per adapter so every row shares the same loader instance.
     */
    private ImageLoader imageLoader;

    public NotificationAdapter(MainActivity mainActivity, Typeface typefaceBold, ArrayList<NotificationItem> notificationItems) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        this.notificationItems = notificationItems;
        this.imageLoader = new ImageLoader(mainActivity);
    }

    @Override
    public int getCount() {
        return notificationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationHolder holder;
        View listView = convertView;

        if (listView == null) {
            // Uses the same item_default row layout and view ids as the news list.
            listView = inflater.inflate(R.layout.item_default, null);
            holder = new NotificationHolder();

            holder.title = (TextView) listView.findViewById(R.id.item_default_title);
            holder.date = (TextView) listView.findViewById(R.id.item_default_date);
            holder.detail = (TextView) listView.findViewById(R.id.item_default_detail);
            holder.image = (ImageView) listView.findViewById(R.id.item_default_image);
            listView.setTag(holder);

        } else
            holder = (NotificationHolder) listView.getTag();

        // Declared final so the click listener below can capture the item bound to this row.
        final NotificationItem notificationItem = (NotificationItem) getItem(position);
        holder.title.setText(notificationItem.getName());
        holder.title.setTypeface(typefaceBold);
        holder.date.setText(notificationItem.getDate());
        holder.date.setTypeface(typefaceBold);
        // "<br>" breaks are replaced by spaces so the excerpt reads as one line of text;
        // Html.fromHtml then handles any remaining markup before it is shown.
        holder.detail.setText(Html.fromHtml(notificationItem.getDetail().replace("<br>", " ")));
        holder.detail.setTypeface(typefaceBold);

        // The thumbnail is requested again on each bind, so a recycled row is switched to the
        // current item's image.
        imageLoader.DisplayImage(notificationItem.getThumbnail(), holder.image);

        // A new listener replaces the one from the row's previous item on each bind.
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();
                Bundle bNotification = new Bundle();
                // NotificationDetailFragment has to read the item back with the same "arg0" key.
                bNotification.putParcelable("arg0", notificationItem);
                notificationDetailFragment.setArguments(bNotification);
                mainActivity.openFragment(notificationDetailFragment);
            }
        });

        return listView;
    }

    public class NotificationHolder {
        public TextView title;
        public TextView date;
        public TextView detail;
        public ImageView image;
    }
}
