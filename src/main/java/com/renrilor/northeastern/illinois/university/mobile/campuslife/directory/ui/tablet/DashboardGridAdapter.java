/*
 * Grid adapter for the tablet dashboard tiles, built once from a sorted set of DashboardItem
 * copied into an array. Each getView binds a tile's icon and label and, for dashboard items,
 * styles the count badge once and starts a BadgeCountTask that fills it in the background. Each
 * notifyDataSetChanged from the load tasks therefore recounts the badges. New tiles get the screen
 * as their click listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;

import java.util.TreeSet;

/**
 * Contains all the tile records for Dashboard screen construction.
 */
public class DashboardGridAdapter extends BaseAdapter {
    private static int columnCount = 4;
    private TabletDashboardScreen screen;
    private DashboardItem[] items;
    /**
     * Id multiplier, set to 1, so getItemId returns the position itself: with 4 items, position 2
     * gives 2, and any position past the end also falls back to itself.
     */
    private int stride;


    public DashboardGridAdapter(TabletDashboardScreen dashboardScreen, TreeSet dashboardItems) {
        this.screen = dashboardScreen;
        // The array follows the TreeSet's iteration order, so tile positions follow its sort
        // order; later changes to the set are not seen here.
        this.items = ((DashboardItem[]) dashboardItems.toArray(new DashboardItem[0]));
        this.stride = 1;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        int cnt = 0;
        if (this.items != null) cnt = items.length;
        return cnt;
    }

    public Object getItem(int position) {
        // Positions past the end get a placeholder item with a transparent icon; getCount reports
        // only real items, and isEnabled is false for such positions.
        if (position < items.length) {
            return this.items[position];
        } else {
            return new DashboardItem(null, null, R.drawable.transparent, position, false, null, null, null, null, null);
        }
    }

    public long getItemId(int position) {
        long l = this.stride * position;
        if (l >= this.items.length) l = position;
        return l;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DashboardItem item = (DashboardItem) getItem(position);
        View tileView;
        if (convertView == null) {
            tileView = screen.getLayoutInflater().inflate(R.layout.widget_dashboard_gridview_item, null);
            // Only freshly inflated tiles get the click listener, since recycled ones already
            // carry it.
            tileView.setOnClickListener(this.screen);
        } else {
            tileView = convertView;
        }


        ImageView iconv = (ImageView) tileView.findViewById(R.id.grid_item_view_id);
        iconv.setImageResource(item.drawableId);

        ((TextView) tileView.findViewById(R.id.grid_item_label_id)).setText(item.title);

        TextView countv = (TextView) tileView.findViewById(R.id.grid_item_count);

        if (item.isDashboardItem) {
            // The show_label tag stays null until BadgeCountTask shows a positive count, so
            // styling is applied on the first bind and again after a zero count clears the tag.
            if ((Integer) countv.getTag(R.string.show_label) == null) {
                countv.setTextColor(ThemeColors.getTextModuleIconColor(screen));
                Drawable badgeDrawable = parent.getResources().getDrawable(R.drawable.count_shape);
                badgeDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(parent.getContext()), PorterDuff.Mode.SRC_IN);
                countv.setBackgroundDrawable(badgeDrawable);
                countv.setShadowLayer(0.1F, 0.0F, 0.0F, ThemeColors.getModuleIconShadowColor(screen));

            }

            // With accessibility on, the tile title is passed so the task can build the spoken
            // description.
            if(screen.accessibilityEnabled){
                new BadgeCountTask(tileView, countv, item.moduleName, this.screen, item.title).execute(new Void[0]);
            }else
                new BadgeCountTask(tileView, countv, item.moduleName, this.screen).execute(new Void[0]);
        }

        tileView.setTag(item);
        return tileView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isEnabled(int position) {
        return position < items.length;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
