/*
 * Builds the four rows of the slide-out menu, each an icon and a label, and turns a row tap into a
 * fragment switch on MainActivity. The `selected` index is shared by three methods: getView reads
 * it to paint the highlighted row, while the click handler and forceSelect write it and then call
 * notifyDataSetChanged so the list repaints. Entry 1 reads Util.loginStatus each time it is drawn,
 * tapped or force-selected, so its label and its target follow the login state.
 */
package th.co.melrofen.mchannel.model;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import th.co.melrofen.mchannel.MainActivity;
import th.co.melrofen.mchannel.R;
import th.co.melrofen.mchannel.tool.Util;

public class MenuAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private LayoutInflater inflater;
    private Typeface typefaceBold;
    /**
     * Index of the highlighted row; it starts at 0, so the first entry is marked before any tap.
     */
    private int selected = 0;
    private String[] menu;
    /**
     * Icons line up with menu by index, and both hold four entries, so the length that getCount
     * returns also bounds this array.
     */
    private int[] image = {R.drawable.ic_home_white_48dp, R.drawable.ic_account_circle_white_48dp, R.drawable.ic_message_white_48dp, R.drawable.ic_info_outline_white_48dp};

    public MenuAdapter(MainActivity mainActivity, Typeface typefaceBold) {
        this.mainActivity = mainActivity;
        this.inflater = mainActivity.getLayoutInflater();
        this.typefaceBold = typefaceBold;
        // Labels are resolved once here; later code only rewrites index 1.
        this.menu = new String[]{mainActivity.getString(R.string.title_home), mainActivity.getString(R.string.title_signin), mainActivity.getString(R.string.title_notification), mainActivity.getString(R.string.title_about)};
    }

    @Override
    public int getCount() {
        return menu.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows are drawn straight from menu and image by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        View listView = convertView;

        if (listView == null) {
            // The row is inflated without a parent view and then reused whenever the list passes
            // it back as convertView.
            listView = inflater.inflate(R.layout.item_menu, null);
            holder = new MenuHolder();

            holder.name = (TextView) listView.findViewById(R.id.item_menu_name);
            holder.image = (ImageView) listView.findViewById(R.id.item_menu_image);
            holder.layout = (LinearLayout) listView.findViewById(R.id.item_menu);
            holder.line = listView.findViewById(R.id.item_menu_line);
            // The holder is kept as the view's tag, so a recycled row skips the findViewById
            // lookups.
            listView.setTag(holder);

        } else
            holder = (MenuHolder) listView.getTag();

        // The second entry switches between sign-in and profile depending on login state
        if (position == 1) {
            if(Util.loginStatus)
                menu[1] = mainActivity.getString(R.string.title_profile);
            else
                menu[1] = mainActivity.getString(R.string.title_signin);
        }

        holder.name.setText(menu[position]);
        holder.image.setImageResource(image[position]);
        holder.name.setTypeface(typefaceBold);
        // The selected row gets the pressed background and an orange line; every other row is
        // reset to the plain background and a black line, because a recycled row may still carry
        // the highlight from its previous position.
        if (position == selected) {
            holder.layout.setBackgroundResource(R.drawable.menu_button_pressed);
            holder.line.setBackgroundColor(mainActivity.getResources().getColor(R.color.orange));
        } else {
            holder.layout.setBackgroundResource(R.drawable.menu_button);
            holder.line.setBackgroundColor(mainActivity.getResources().getColor(R.color.black));
        }
        notifyDataSetChanged();

        // A fresh listener is attached on every bind and replaces the one from the row's earlier
        // position, so the captured position always matches the label shown.
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the entry that is already selected skips the fragment switch, but it
                // still logs, closes the menu through toggle and repaints.
                if (selected != position) {
                    if (position == 0)
                        mainActivity.jumpFragment(mainActivity.mainFragment, false);
                    else if (position == 1) {
                        // This is the same login check used for the label, so entry 1 opens
                        // profileFragment when logged in and portalFragment otherwise.
                        if(Util.loginStatus)
                            mainActivity.jumpFragment(mainActivity.profileFragment, false);
                        else
                            mainActivity.jumpFragment(mainActivity.portalFragment, false);
                    }
                    else if (position == 2)
                        mainActivity.jumpFragment(mainActivity.notificationFragment, false);
                    else if (position == 3)
                        mainActivity.jumpFragment(mainActivity.aboutFragment, false);
                }
                Util.log("normal select " + position);
                // The index is stored before notifyDataSetChanged, so the repaint moves the
                // highlight to this row.
                selected = position;
                mainActivity.getSlidingMenu().toggle();
                notifyDataSetChanged();
            }
        });

        return listView;
    }

    /**
     * Moves the highlight from code rather than from a tap, without switching fragments or closing
     * the menu, and refreshes the entry 1 label in case the login state changed.
     */
    public void forceSelect(int position) {
        Util.log("force select" + position);
        this.selected = position;
        if(Util.loginStatus)
            menu[1] = mainActivity.getString(R.string.title_profile);
        else
            menu[1] = mainActivity.getString(R.string.title_signin);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so getView does not look them up again on each bind.
     */
    public class MenuHolder {
        public TextView name;
        public ImageView image;
        public LinearLayout layout;
        public View line;
    }
}
