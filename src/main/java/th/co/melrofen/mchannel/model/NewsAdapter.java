/*
 * Shows news items as rows, each with a title, a date, a one-line text excerpt and a thumbnail,
 * and opens a detail fragment for the tapped item. The adapter keeps a reference to the caller's
 * list, so getCount and getItem read its current contents. The ImageLoader built in the
 * constructor loads each row's thumbnail into its ImageView. A tap wraps the NewsItem in a Bundle
 * under "arg0" and passes a new NewsDetailFragment to MainActivity.openFragment.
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
import th.co.melrofen.mchannel.NewsDetailFragment;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class NewsAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    private ArrayList<NewsItem> newsItems;
    private Typeface typefaceBold;
    /**
     * One loader per adapter, created from the activity and reused for every row.
     */
    private ImageLoader imageLoader;

    public NewsAdapter(MainActivity mainActivity, Typeface typefaceBold, ArrayList<NewsItem> newsItems) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        this.newsItems = newsItems;
        this.imageLoader = new ImageLoader(mainActivity);
    }

    @Override
    public int getCount() {
        // Sizes the list from the shared ArrayList, so changes the caller makes show up after the
        // next notifyDataSetChanged.
        return newsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return newsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsHolder holder;
        View listView = convertView;

        if (listView == null) {
            listView = inflater.inflate(R.layout.item_default, null);
            holder = new NewsHolder();

            holder.title = (TextView) listView.findViewById(R.id.item_default_title);
            holder.date = (TextView) listView.findViewById(R.id.item_default_date);
            holder.detail = (TextView) listView.findViewById(R.id.item_default_detail);
            holder.image = (ImageView) listView.findViewById(R.id.item_default_image);
            // The holder is stored as the tag, so recycled rows skip the view lookups below.
            listView.setTag(holder);

        } else
            holder = (NewsHolder) listView.getTag();

        // ArrayList.get throws for a position outside 0 to size-1, so the list must not shrink
        // without a refresh.
        final NewsItem newsItem = (NewsItem) getItem(position);
        holder.title.setText(newsItem.getName());
        holder.title.setTypeface(typefaceBold);
        holder.date.setText(newsItem.getDate());
        holder.date.setTypeface(typefaceBold);
        // Each "<br>" becomes a space before the HTML is parsed, so a multi-line detail shows as
        // one run of text; for example "a<br>b" is shown as "a b". A null detail would throw here.
        holder.detail.setText(Html.fromHtml(newsItem.getDetail().replace("<br>", " ")));
        holder.detail.setTypeface(typefaceBold);

        // This is called on every bind, including recycled rows, so the ImageView is pointed at
        // the current item's thumbnail.
        imageLoader.DisplayImage(newsItem.getThumbnail(), holder.image);

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
                Bundle bNews = new Bundle();
                // putParcelable needs NewsItem to be Parcelable, and the detail fragment has to
                // read the item back under the same "arg0" key.
                bNews.putParcelable("arg0", newsItem);
                newsDetailFragment.setArguments(bNews);
                mainActivity.openFragment(newsDetailFragment);
            }
        });

        return listView;
    }

    public class NewsHolder {
        public TextView title;
        public TextView date;
        public TextView detail;
        public ImageView image;
    }
}
