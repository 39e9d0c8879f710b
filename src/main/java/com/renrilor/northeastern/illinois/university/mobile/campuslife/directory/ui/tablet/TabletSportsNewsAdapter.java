/*
 * Backs a grid of sports feed entries, keeping every appended entry in allItems and the array
 * currently shown in items. The load task calls appendItems with each batch, which concatenates it
 * after allItems, has the screen sort the result and refreshes the grid. replaceItems shows a
 * different array or, given null, falls back to the accumulated set, and clear empties both.
 * getView binds each row's thumbnail, description and date, fetching images through the screen's
 * thumbnailLoader.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

class TabletSportsNewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array the grid shows; it starts empty so getCount returns 0 before any load.
     */
    private FeedEntry[] items = new FeedEntry[0];
    final TabletSportsNewsScreen screen;
    private LayoutInflater inflater = null;
    /**
     * Every entry appended so far; replaceItems(null) falls back to it.
     */
    private FeedEntry[] allItems = new FeedEntry[0];

    public TabletSportsNewsAdapter(TabletSportsNewsScreen tabletSportsNewsScreen, Context ctx) {
        this.screen = tabletSportsNewsScreen;
        this.context = ctx;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        this.items = new FeedEntry[0];
        this.allItems = new FeedEntry[0];
        notifyDataSetChanged();
    }

    /**
     * New entries go after the full appended set (10 held plus 5 new gives 15), then the whole array
     * is sorted by the screen. allItems then points to this same merged array.
     */
    public void appendItems(FeedEntry[] newEntries) {
        FeedEntry[] merged = new FeedEntry[(this.allItems.length + newEntries.length)];
        System.arraycopy(this.allItems, 0, merged, 0, this.allItems.length);
        System.arraycopy(newEntries, 0, merged, this.allItems.length, newEntries.length);
        this.items = merged;
        this.allItems = this.items;
        if (this.items != null) {
            this.screen.sortItems(this.items);
            notifyDataSetChanged();
        }
    }

    /**
     * A non-null array changes only what is shown, while allItems keeps the appended set, so a
     * later replaceItems(null) restores it. After appendItems or replaceItems(null), items and
     * allItems are the same array, so whatever sortItems does to it shows in both.
     */
    public void replaceItems(FeedEntry[] entries) {
        if (entries == null) {
            this.items = this.allItems;
        } else {
            this.items = entries;
        }
        if (this.items != null) {
            this.screen.sortItems(this.items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int i) {
        return this.items[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the array is sorted or replaced.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        FeedEntry feedEntry = this.items[i];
        // Reuses the recycled row when the grid supplies one; otherwise it inflates a new grid
        // item with no parent.
        if (view != null) {
            itemView = view;
        } else {
            itemView = this.inflater.inflate(R.layout.widget_news_grid_item, (ViewGroup) null);
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imgNewsItem);
        // The sports icon is set first so a recycled row does not keep the previous entry's
        // picture, and the icon stays when the entry has no usable image.
        imageView.setImageResource(R.drawable.icon_sports_item);
        // An enclosure is used only when its URL and type are both non-blank and the type contains
        // "image"; otherwise a non-blank "thumbnail" attribute is loaded instead.
        if (!HttpUtil.isBlank(feedEntry.getEnclosureUrl()) && !HttpUtil.isBlank(feedEntry.getEnclosureType()) && feedEntry.getEnclosureType().indexOf("image") >= 0) {
            this.screen.thumbnailLoader.loadImage(feedEntry.getEnclosureUrl(), imageView);
        } else if (!HttpUtil.isBlank(feedEntry.getAttribute("thumbnail"))) {
            this.screen.thumbnailLoader.loadImage(feedEntry.getAttribute("thumbnail"), imageView);
        }
        TextView textView = (TextView) itemView.findViewById(R.id.lblTitleDes);
        if (!HttpUtil.isBlank(feedEntry.getBestDescription())) {
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // text.
            textView.setText(Html.fromHtml(feedEntry.getBestDescription()));
        } else {
            textView.setText("");
        }
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. A bestDate of 0 is older than that
        // cutoff, so it takes the absolute-date branch and is formatted from
        // TabletSportsNewsScreen.startTimeMillis instead.
        long bestDate = feedEntry.getBestDate();
        // entries older than a week show an absolute date, newer ones a relative time
        ((TextView) itemView.findViewById(R.id.lblDateSince)).setText(bestDate < System.currentTimeMillis() - 604800000L ? EventListTask.formatDate("MMM dd, yyyy", bestDate == 0 ? TabletSportsNewsScreen.startTimeMillis : bestDate) : EventListTask.formatRelativeTime(this.context, bestDate == 0 ? TabletSportsNewsScreen.startTimeMillis : bestDate, System.currentTimeMillis()));
        itemView.setTag(feedEntry);
        return itemView;
    }
}
