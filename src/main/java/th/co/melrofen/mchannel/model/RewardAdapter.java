/*
 * Shows reward items as rows with a title, a start date, a flattened text excerpt and a thumbnail,
 * and opens a reward screen that depends on the item's type. It keeps a reference to the caller's
 * ArrayList, so the rows follow that list's contents. The constructor's ImageLoader loads each
 * thumbnail. On a tap, one of three fragments is chosen from RewardItem.getType(); the item is
 * stored in a Bundle under "arg0" and handed to MainActivity.openFragment.
 */
package th.co.melrofen.mchannel.model;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.melrofen.mchannel.MainActivity;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.RewardPictureFragment;
import th.co.melrofen.mchannel.RewardQuestionFragment;
import th.co.melrofen.mchannel.RewardShakeFragment;
import th.co.melrofen.mchannel.tool.imagecache.ImageLoader;

public class RewardAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    /**
     * The caller's list, indexed directly by the list position.
     */
    private ArrayList<RewardItem> rewardItems;
    private Typeface typefaceBold;
    /**
     * One image loader per adapter, shared by all rows.
     */
    private ImageLoader imageLoader;

    public RewardAdapter(MainActivity mainActivity, Typeface typefaceBold, ArrayList<RewardItem> rewardItems) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        this.rewardItems = rewardItems;
        this.imageLoader = new ImageLoader(mainActivity);
    }

    @Override
    public int getCount() {
        return rewardItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rewardItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardHolder holder;
        View listView = convertView;

        if (listView == null) {
            // Inflates the same item_default layout as the other lists, and the holder keeps its
            // four child views.
            listView = inflater.inflate(R.layout.item_default, null);
            holder = new RewardHolder();

            holder.title = (TextView) listView.findViewById(R.id.item_default_title);
            holder.date = (TextView) listView.findViewById(R.id.item_default_date);
            holder.detail = (TextView) listView.findViewById(R.id.item_default_detail);
            holder.image = (ImageView) listView.findViewById(R.id.item_default_image);
            listView.setTag(holder);

        } else
            holder = (RewardHolder) listView.getTag();

        // The cast is safe only because rewardItems holds only RewardItem objects; it is final so
        // the listener can use it.
        final RewardItem rewardItem = (RewardItem) getItem(position);
        holder.title.setText(rewardItem.getName());
        holder.title.setTypeface(typefaceBold);
        // The date field shows the reward's start date, not a single posting date.
        holder.date.setText(rewardItem.getDateStart());
        holder.date.setTypeface(typefaceBold);
        // Breaks become spaces before HTML parsing, so for example "x<br>y" is shown as "x y" on
        // one line; a null detail would throw.
        holder.detail.setText(Html.fromHtml(rewardItem.getDetail().replace("<br>", " ")));
        holder.detail.setTypeface(typefaceBold);

        // Called on every bind, so a recycled row gets this item's thumbnail.
        imageLoader.DisplayImage(rewardItem.getThumbnail(), holder.image);

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward type selects the screen: 0 shake, 1 picture, otherwise question
                Fragment targetFragment;
                if (rewardItem.getType() == 0)
                    targetFragment = new RewardShakeFragment();
                else if (rewardItem.getType() == 1)
                    targetFragment = new RewardPictureFragment();
                else
                    targetFragment = new RewardQuestionFragment();

                // The same Bundle shape is used for all three targets, so the shake, picture and
                // question fragments must each read the item under "arg0".
                Bundle bReward = new Bundle();
                bReward.putParcelable("arg0", rewardItem);
                targetFragment.setArguments(bReward);
                mainActivity.openFragment(targetFragment);
            }
        });

        return listView;
    }

    public class RewardHolder {
        public TextView title;
        public TextView date;
        public TextView detail;
        public ImageView image;
    }
}
