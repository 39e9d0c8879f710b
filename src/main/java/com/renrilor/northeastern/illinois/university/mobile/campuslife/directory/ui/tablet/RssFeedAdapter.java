/*
 * Backs the feed grid with two arrays. allItems holds every entry loaded so far, and items holds
 * what is displayed: either the same array or another one passed to setItems. appendItems grows
 * allItems as pages arrive, and setItems switches the display to another array or back to all
 * entries. Each change is sorted through screen.sortItems before the grid is notified. getView
 * binds a thumbnail, an HTML description and either a full or a relative date.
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

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

class RssFeedAdapter extends BaseAdapter {
    final TabletRssFeedScreen screen;
    private LayoutInflater inflater = null;
    private Context context;

    /**
     * Both start as empty arrays rather than null, so getCount is 0 and appendItems can copy from
     * allItems on first use.
     */
    private FeedEntry[] items = new FeedEntry[0];
    private FeedEntry[] allItems = new FeedEntry[0];

    public RssFeedAdapter(TabletRssFeedScreen screen, Context aCon) {
        this.screen = screen;
        this.context = aCon;
        inflater = (LayoutInflater)aCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        items = new FeedEntry[0];
        allItems = new FeedEntry[0];
        notifyDataSetChanged();
    }

    /**
     * Appends to the full list rather than replacing it. allItems then points at the same
     * array, so the in-place sort below reorders both.
     */
    public void appendItems(FeedEntry[] newItems) {
        // newItems must be non-null. For example, 3 held and 2 new entries give a 5-slot array
        // with the new ones after the old, before sorting.
        int oldSize = allItems.length;
        int sizeModifier = newItems.length;

        FeedEntry[] tempArray = new FeedEntry[oldSize + sizeModifier];

        System.arraycopy(allItems, 0, tempArray, 0, oldSize);
        System.arraycopy(newItems, 0, tempArray, oldSize, sizeModifier);

        items = tempArray;
        allItems = items;

        if(null == items)
            return;

        //sort again
        screen.sortItems(items);

        notifyDataSetChanged();
    }

    public void setItems(FeedEntry[] newItems) {
        // Null restores the full list. A non-null array is shown and sorted in place without
        // changing allItems.
        if(null == newItems)
            items = allItems;
        else
            items = newItems;

        if(null == items)
            return;

        //sort again
        screen.sortItems(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int arg0) {
        return items[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedEntry item = items[position];

        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.widget_news_grid_item, null);
        }

        ImageView itemThumb = (ImageView)convertView.findViewById(R.id.imgNewsItem);
        // The placeholder is set first on every bind, so a recycled cell never keeps another
        // entry's image while a new one loads or when neither source applies.
        itemThumb.setImageResource(R.drawable.icon_news_item);

        // An enclosure is used only if its type contains "image"; otherwise the thumbnail
        // attribute is tried.
        if(!HttpUtil.isBlank(item.getEnclosureUrl()) && !HttpUtil.isBlank(item.getEnclosureType()) && (item.getEnclosureType().indexOf("image") >= 0)) {
            screen.thumbnailLoader.loadImage(item.getEnclosureUrl(), itemThumb);
        }
        else if(!HttpUtil.isBlank(item.getAttribute("thumbnail"))) {
            screen.thumbnailLoader.loadImage(item.getAttribute("thumbnail"), itemThumb);
        }

        TextView eventTitle = (TextView)convertView.findViewById(R.id.lblTitleDes);

        // Descriptions are parsed as HTML, and a blank one clears text left from a recycled cell.
        if(!HttpUtil.isBlank(item.getBestDescription()))
            eventTitle.setText(Html.fromHtml(item.getBestDescription()));
        else
            eventTitle.setText("");

        // The one-week cutoff below is 604800000 ms, that is 7 × 86,400,000. A date of 0 is older
        // than that, so it takes the full-date branch and shows TabletRssFeedScreen.startTime
        // instead.
        long eventStart = item.getBestDate();

        String eventDate;

        // entries older than a week show a full date, newer ones a relative time
        if(eventStart < System.currentTimeMillis() - 604800000L)
            eventDate = EventListTask.formatDate("MMM dd, yyyy", (eventStart == 0 ? TabletRssFeedScreen.startTime : eventStart));
        else
            eventDate = EventListTask.formatRelativeTime(context, (eventStart == 0 ? TabletRssFeedScreen.startTime : eventStart), System.currentTimeMillis());

        ((TextView)convertView.findViewById(R.id.lblDateSince)).setText(eventDate);

        convertView.setTag(item);
        return convertView;
    }
}
