package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BadgeView;

import java.util.TreeSet;

/**
 * Serves home icons either as one full list (home_list_id) or one fixed-size page at a time
 * (home_pager_id).
 */
public class HomeIconAdapter extends BaseAdapter {
    /**
     * Static and shared by all instances. Once a constructor raises it to 12, nothing here sets it
     * back to 9.
     */
    private static int itemsPerPage = 9;
    private HomeScreen homeScreen;
    private DashboardItem[] items;
    private int layoutId;
    private int currentPage;

    public HomeIconAdapter(HomeScreen screen, TreeSet modules) {
        this.homeScreen = screen;
        this.items = (DashboardItem[]) modules.toArray(new DashboardItem[0]);
        this.layoutId = R.id.home_list_id;
        this.currentPage = 1;
        if (this.homeScreen.isLargeScreen() && !this.homeScreen.hasSponsorText()) {
            itemsPerPage = 12;
        }
    }

    public HomeIconAdapter(HomeScreen screen, DashboardItem[] items) {
        this.homeScreen = screen;
        this.items = items;
        this.layoutId = R.id.home_pager_id;
        this.currentPage = 1;
        if (this.homeScreen.isLargeScreen() && !this.homeScreen.hasSponsorText()) {
            itemsPerPage = 12;
        }
    }

    /**
     * Pages are 1-based. Page 1 starts at item 0.
     */
    void setPage(int page) {
        this.currentPage = page;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        int remainder = this.items.length - ((this.currentPage - 1) * itemsPerPage);
        // List mode returns every item. Pager mode always returns a full page, and the cells past
        // the last item are placeholders.
        if (this.layoutId == R.id.home_list_id) {
            return this.items.length;
        }
        return itemsPerPage;
    }

    @Override
    public Object getItem(int position) {
        int index;
        if (this.layoutId == R.id.home_list_id) {
            index = position;
        } else {
            // Maps a cell to its item. With 9 per page, page 2, position 3 gives index 12.
            index = (itemsPerPage * (this.currentPage - 1)) + position;
        }
        // Indexes past the end return a transparent placeholder item, never null.
        if (index < this.items.length) {
            return this.items[index];
        }
        return new DashboardItem(null, null, R.drawable.transparent, position, false,
                null, null, null, null, null);
    }

    @Override
    public long getItemId(int position) {
        long id;
        if (this.layoutId == R.id.home_list_id) {
            id = (long) position;
        } else {
            id = (long) (this.currentPage * position);
        }
        if (id >= ((long) this.items.length)) {
            id = (long) position;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashboardItem item = (DashboardItem) getItem(position);
        // A new view is built on every call, and convertView is not reused.
        HomeIconView itemView = new HomeIconView(this, this.homeScreen, item, this.layoutId);
        itemView.setContentDescription(
                item.title + " ? " + this.homeScreen.getString(R.string.double_tap_to_open_content_desc));
        itemView.setOnClickListener(this.homeScreen);
        // Hides the placeholder cells on the last page. With 20 items, 9 per page and page 3, 20 -
        // 18 = 2, so positions 2 and up are GONE.
        if (this.layoutId != R.id.home_list_id && position >= this.items.length
                - ((this.currentPage - 1) * itemsPerPage)) {
            itemView.setVisibility(View.GONE);
        }
        RelativeLayout rl = new RelativeLayout(parent.getContext());
        rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rl.addView(itemView);
        if (item.isDashboardItem) {
            BadgeView badge = (BadgeView) itemView.findViewById(R.id.badge_view_id);
            if (badge == null) {
                badge = new BadgeView(parent.getContext(), itemView);
                badge.setId(R.id.badge_view_id);
                // List rows use a larger badge margin than pager cells. The other badge settings
                // are the same in both modes.
                if (this.layoutId == R.id.home_list_id) {
                    badge.setBadgeMargin(55);
                    badge.setBadgeBackground(1);
                    badge.setTextSize(12.0f);
                    badge.setBadgeBackgroundColor(
                            ThemeColors.getBadgeBackgroundColor(parent.getContext()));
                    badge.setTextColor(ThemeColors.getTextModuleIconColor(this.homeScreen));
                } else {
                    badge.setBadgeMargin(5);
                    badge.setBadgeBackground(1);
                    badge.setTextSize(12.0f);
                    badge.setBadgeBackgroundColor(
                            ThemeColors.getBadgeBackgroundColor(parent.getContext()));
                    badge.setTextColor(ThemeColors.getTextModuleIconColor(this.homeScreen));
                }
            }
            // Every built view starts its own unread-count task for its badge.
            new UnreadBadgeTask(badge, item.moduleName, this.homeScreen, itemView, item.title)
                    .execute(new Void[0]);
        }
        return rl;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.items.length - ((this.currentPage - 1) * itemsPerPage) < this.items.length;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the sorted modules before notifying, so observers read the new array.
        this.items = (DashboardItem[]) HomeScreen.getSortedModules()
                .toArray(new DashboardItem[0]);
        super.notifyDataSetChanged();
    }
}
