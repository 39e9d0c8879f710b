/*
 * Shows the detail page for the dining hall in AppState.selectedDiningHall, with a day navigator
 * that changes which date's meal hours are shown. onCreate reads a starting day offset and a day
 * count from the intent and sets up the navigator, then fills the header, meal rows, photo,
 * phones, emails, addresses and description once. Only the meal section and date title are rebuilt
 * when the day changes. Every date-dependent step reads currentTime(), which is now plus dayOffset
 * whole days, so dayOffset must change before refreshDate runs. One onClick serves every tappable
 * view, dispatching on view id and reading URLs, phone numbers or email entries from the tags set
 * when the rows were built.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.school.core.common.Logger;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.AddressList;
import com.school.model.PostalAddress;
import com.school.model.DiningHall;
import com.school.model.PhoneNumber;
import com.school.model.PhoneNumbers;
import com.school.model.ItemList;
import com.school.model.ListItem;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeSet;

public class DiningHallDetailScreen extends AbstractScreen implements View.OnClickListener {
    /**
     * Days after today; onCreate reads it from the IntentExtras.index extra, and the prev/next
     * buttons move it by one.
     */
    private int dayOffset;
    /**
     * Number of days the navigator can reach. It stays at -1 when the intent has no extra, and
     * updateNavButtons treats that like a single day and disables both arrows.
     */
    private int dayCount;
    /**
     * 86,400,000 ms is 24 hours, so each navigator step moves currentTime by a fixed 24 hours
     * rather than by a calendar day.
     */
    private int millisPerDay;
    /**
     * Local midnight at the moment onCreate ran. It is passed to getIconForRange and is not
     * recomputed when the viewed day changes.
     */
    private long startMillis;
    private DiningHall diningHall;
    private TextView dateTitle;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * Attached only to the meal row stored in focusedView.
     */
    private View.OnTouchListener touchListener;
    /**
     * Clickable meal row whose icon is open or restricted. populateMenu resets it to null, and
     * onResume gives it focus again.
     */
    View focusedView;
    
    public DiningHallDetailScreen() {
        this.touchListener = new ListTouchListener(this);
        this.dayCount = -1;
        this.dayOffset = 0;
        this.millisPerDay = 86400000;
    }
    
    /**
     * Keeps dayOffset inside 0..dayCount-1 by disabling the arrow that would leave that range. For
     * example, with dayCount 3, offset 2 disables next and enables prev, offset 0 does the
     * reverse, and offset 1 enables both.
     */
    private void updateNavButtons(final int dayOffset, final int dayCount) {
        // With fewer than two days, including the default -1, there is nothing to step to.
        if (dayCount < 2) {
            this.nextButton.setEnabled(false);
            this.prevButton.setEnabled(false);
            return;
        }
        if (dayOffset == dayCount - 1) {
            this.nextButton.setEnabled(false);
            this.prevButton.setEnabled(true);
        }
        else if (dayOffset == 0) {
            this.nextButton.setEnabled(true);
            this.prevButton.setEnabled(false);
        }
        else {
            this.nextButton.setEnabled(true);
            this.prevButton.setEnabled(true);
        }
    }
    
    /**
     * The header text view is looked up inside the given section view. A section becomes visible
     * only through this call, so sections with no data keep their layout visibility.
     */
    private void showSection(final View view, final String text) {
        final TextView textView = (TextView)view.findViewById(R.id.detail_header_text_id);
        textView.setText(text);
        textView.setTextColor(ThemeColors.getPrimaryTextColor(this));
        view.setVisibility(View.VISIBLE);
    }
    
    /**
     * The pattern gives the full weekday name followed by a two-digit month/day, taken from the
     * viewed time in the default time zone.
     */
    private void showDate(final TextView textView, final Long n, final int n2) {
        textView.setText(DateFormat.format("EEEE MM/dd", (long)n));
        textView.setTextColor(ThemeColors.getTextBannerColor(this));
    }
    
    /**
     * s is the meal key, such as "LUNCH", and text is its display label.
     * DiningHoursTask.findOpenOption picks the property key for "X-DH-" + s at the viewed time,
     * and a blank result means no row is added for that meal.
     */
    private void addMealRow(final String s, final LinearLayout linearLayout, final String text) {
        final String propertyKey = DiningHoursTask.findOpenOption("X-DH-" + s, this.diningHall, this.currentTime());
        if (HttpUtil.isBlank(propertyKey)) {
            return;
        }
        // The value holds ';'-separated fields: start time, end time and an optional note.
        final String[] split = this.diningHall.getProperty(propertyKey).split(";");
        // Index 1 is read as the start time, index 2 as the end time and index 3 as the note.
        // Index 0 is not read here.
        String s2 = null;
        if (split.length > 1) {
            s2 = split[1];
        }
        String s3 = null;
        if (split.length > 2) {
            s3 = split[2];
        }
        // A missing start or end, or either one equal to "000000Z", drops the meal entirely
        // instead of showing an empty time range.
        if (HttpUtil.isBlank(s2) || HttpUtil.isBlank(s3) || s2.equals("000000Z") || s3.equals("000000Z")) {
            return;
        }
        final View inflate = this.getLayoutInflater().inflate(R.layout.widget_list_item_5, null);
        final TextView textView = (TextView)inflate.findViewById(R.id.list_item_5_text1_id);
        String text2;
        // Without a label property, the raw key is shown, e.g. "LUNCH".
        if (HttpUtil.isBlank(text)) {
            text2 = s;
        }
        else {
            text2 = text;
        }
        textView.setText(text2);
        final TextView textView2 = (TextView)inflate.findViewById(R.id.list_item_5_text2_id);
        // Both times equal to "240000Z" mean the hall is open around the clock. Otherwise each
        // time is parsed in the device's default zone and formatted, giving "start - end".
        if (s2.equals("240000Z") && s3.equals("240000Z")) {
            textView2.setText("Open 24 Hours");
        }
        else {
            textView2.setText(Logger.formatTime(this, DiningHoursTask.parseTimeInZone(s2, TimeZone.getDefault())) + " - " + Logger.formatTime(this, DiningHoursTask.parseTimeInZone(s3, TimeZone.getDefault())));
        }
        String s4 = null;
        if (split.length > 3) {
            s4 = split[3];
        }
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.list_item_5_image_id);
        // The status icon depends on both times, the note, the viewed time and startMillis, with
        // the closed icon passed as the fallback. The result also decides below whether the row
        // gets focus.
        final int iconForRange2 = DiningHoursTask.getIconForRange(s2, s3, s4, this.currentTime(), this.startMillis, R.drawable.icon_closed);
        imageView.setImageResource(iconForRange2);
        if (!HttpUtil.isBlank(s4)) {
            ((TextView)inflate.findViewById(R.id.list_item_5_text3_id)).setText(s4);
        }
        // A meal-specific link such as "X-DH-LUNCH-URL" wins over the hall's general "URL". With
        // no link at all, the row is made inert and transparent.
        String b = this.diningHall.getProperty("X-DH-" + s + "-URL");
        if (HttpUtil.isBlank(b)) {
            b = this.diningHall.getProperty("URL");
        }
        if (HttpUtil.isBlank(b)) {
            inflate.findViewById(R.id.list_item_5_id).setClickable(false);
            inflate.findViewById(R.id.list_item_5_id).setFocusable(false);
            inflate.findViewById(R.id.list_item_5_id).setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            // The tag holds the raw URL. onClick runs it through parseDate only when tapped, so
            // the date appended is the one viewed at tap time.
            inflate.findViewById(R.id.list_item_5_id).setTag(b);
            inflate.findViewById(R.id.list_item_5_id).setOnClickListener(this);
            // Each qualifying row overwrites focusedView, so when several meals are open the last
            // one added (dinner over lunch) gets focus.
            if (iconForRange2 == R.drawable.icon_open || iconForRange2 == R.drawable.icon_restricted) {
                (this.focusedView = inflate.findViewById(R.id.list_item_5_id)).setFocusableInTouchMode(true);
                this.focusedView.setOnTouchListener(this.touchListener);
            }
        }
        // The container is shown as soon as any row exists, and populateMenu hides it again when
        // no meal produced a row.
        this.findViewById(R.id.dining_detail_menu_container_id).setVisibility(View.VISIBLE);
        linearLayout.addView(inflate);
    }
    
    /**
     * s is a building id and s2 a location key. It looks up the TreeSet stored in
     * AppState.buildingsByLocation under s2 and returns the first entry, in set order, whose
     * "X-D-BLDG-ID" equals s. It returns null if s2 is null, the map is empty, no set exists or
     * nothing matches.
     */
    private DiningHall findBuilding(final String s, final String s2) {
        if (s2 != null && AppState.buildingsByLocation.size() > 0) {
            final TreeSet set = (TreeSet)AppState.buildingsByLocation.get(s2);
            if (set != null) {
                final DiningHall[] array = (DiningHall[])set.toArray(new DiningHall[0]);
                for (int i = 0; i < array.length; ++i) {
                    final String b = array[i].getProperty("X-D-BLDG-ID");
                    if (!HttpUtil.isBlank(b) && b.equals(s)) {
                        return array[i];
                    }
                }
            }
        }
        return null;
    }
    
    // Lower-cases the URL scheme (or adds "http://") and appends the selected date unless disabled.
    private String parseDate(String string) {
        // A blank "X-URL-ADD-DATE" or any casing of "true" appends the date, and any other value
        // leaves the URL without it. A null URL is returned as null unchanged.
        final String s = this.diningHall.getProperty("X-URL-ADD-DATE");
        if (string != null) {
            final int index = string.indexOf(58);
            if (index > 0) {
                final String substring = string.substring(0, index);
                string = string.replaceFirst(substring, substring.toLowerCase());
            }
            else {
                string = "http://" + string;
            }
            if (HttpUtil.isBlank(s)) {
                // Uri.encode also encodes the slashes, so the date arrives as MM%2Fdd%2Fyyyy of
                // the viewed day.
                string = string + "&d=" + Uri.encode(DateFormat.format("MM/dd/yyyy", this.currentTime()).toString());
            }
            else if (s.equalsIgnoreCase("true")) {
                string = string + "&d=" + Uri.encode(DateFormat.format("MM/dd/yyyy", this.currentTime()).toString());
            }
        }
        return string;
    }
    
    /**
     * With dayOffset 2, this is now + 172,800,000 ms, the same time of day two days ahead. A
     * negative offset would move backwards the same way.
     */
    private long currentTime() {
        return System.currentTimeMillis() + (long)this.dayOffset * this.millisPerDay;
    }
    
    /**
     * Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so this gives
     * today's local midnight in the default time zone.
     */
    private long startOfToday() {
        final Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance.getTime().getTime();
    }
    
    /**
     * Only the date title and meal rows depend on the viewed day. The photo, contact, address and
     * description sections are built once in onCreate and left as they are.
     */
    private void refreshDate() {
        this.showDate(this.dateTitle, this.currentTime(), this.dayOffset);
        this.populateMenu();
    }
    
    /**
     * Tints both arrows from their current enabled state, so it must run after updateNavButtons.
     * Enabled arrows get the overflow colour. Disabled ones get the third entry of the theme's
     * disabled colours when that array has more than two entries, else the disabled text colour. A
     * LightingColorFilter with add 0 multiplies the icon's colours by that colour.
     */
    private void updateNavIcons() {
        final LightingColorFilter lightingColorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
        final int[] buttonDisabledColors = ThemeColors.getButtonDisabledColors(this);
        LightingColorFilter colorFilter;
        if (buttonDisabledColors != null && buttonDisabledColors.length > 2) {
            colorFilter = new LightingColorFilter(buttonDisabledColors[2], 0);
        }
        else {
            colorFilter = new LightingColorFilter(ThemeColors.getTextButtonDisabledColor(this), 0);
        }
        final Drawable drawable = this.getResources().getDrawable(R.drawable.icon_action_prev);
        final Drawable drawable2 = this.getResources().getDrawable(R.drawable.icon_action_next);
        if (this.prevButton.isEnabled()) {
            drawable.setColorFilter(lightingColorFilter);
        }
        else if (colorFilter != null) {
            drawable.setColorFilter(colorFilter);
        }
        if (this.nextButton.isEnabled()) {
            drawable2.setColorFilter(lightingColorFilter);
        }
        else if (colorFilter != null) {
            drawable2.setColorFilter(colorFilter);
        }
        this.prevButton.setImageDrawable(drawable);
        this.nextButton.setImageDrawable(drawable2);
    }
    
    /**
     * A blank name falls back to the alternate name. A name containing ';' is rebuilt from its
     * parts: "A;B;C" becomes "B C A" and "A;B" becomes "B A". A blank result leaves the layout's
     * own text in place.
     */
    private void bindHeader() {
        String string = this.diningHall.getName();
        if (HttpUtil.isBlank(string) && !HttpUtil.isBlank(this.diningHall.getAlternateName())) {
            string = this.diningHall.getAlternateName();
        }
        if (string != null && string.contains(";")) {
            final String[] split = string.split(";");
            if (split.length > 0 && split[0] != null) {
                string = split[0];
            }
            if (split.length > 1 && split[1] != null) {
                if (split.length > 2 && split[2] != null) {
                    string = split[2] + " " + string;
                }
                string = split[1] + " " + string;
            }
        }
        if (!HttpUtil.isBlank(string)) {
            ((TextView)this.findViewById(R.id.dining_detail_name_id)).setText(string);
        }
        final String b = this.diningHall.getProperty("X-D-BLDG-NAME");
        // Blank building or category lines are hidden rather than left empty.
        if (!HttpUtil.isBlank(b)) {
            ((TextView)this.findViewById(R.id.dining_detail_building_id)).setText(b);
        }
        else {
            ((TextView)this.findViewById(R.id.dining_detail_building_id)).setVisibility(View.GONE);
        }
        final String b2 = this.diningHall.getProperty("X-D-CATEGORY-NAME");
        if (!HttpUtil.isBlank(b2)) {
            ((TextView)this.findViewById(R.id.dining_detail_campus_id)).setText(b2);
        }
        else {
            ((TextView)this.findViewById(R.id.dining_detail_campus_id)).setVisibility(View.GONE);
        }
        ((ImageView)this.findViewById(R.id.dining_detail_map_button_id)).setOnClickListener(this);
        // Gives the image-only map button a spoken label for screen readers.
        this.findViewById(R.id.dining_detail_map_button_id).setContentDescription(this.getString(R.string.talkback_map_button_string));
    }
    
    /**
     * Clearing the rows and focusedView first keeps a day change from stacking new rows under the
     * old ones or focusing a row that is gone. Meals are added in breakfast, lunch, dinner order,
     * each with its optional X-DH-*-LABEL.
     */
    private void populateMenu() {
        final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.dining_detail_menu_list_container_id);
        linearLayout.removeAllViews();
        this.focusedView = null;
        final String b = this.diningHall.getProperty("X-DH-BREAKFAST-LABEL");
        final String b2 = this.diningHall.getProperty("X-DH-LUNCH-LABEL");
        final String b3 = this.diningHall.getProperty("X-DH-DINNER-LABEL");
        this.addMealRow("BREAKFAST", linearLayout, b);
        this.addMealRow("LUNCH", linearLayout, b2);
        this.addMealRow("DINNER", linearLayout, b3);
        // With no meal rows, both the header and the row container are hidden.
        if (linearLayout.getChildCount() > 0) {
            this.showSection(this.findViewById(R.id.dining_detail_menu_id), "Menu");
        }
        else {
            this.findViewById(R.id.dining_detail_menu_id).setVisibility(View.GONE);
            this.findViewById(R.id.dining_detail_menu_container_id).setVisibility(View.GONE);
        }
    }
    
    /**
     * The description section and its text are only made visible when the hall's note is not
     * blank.
     */
    private void populateDescription() {
        final String data = this.diningHall.getNote();
        if (!HttpUtil.isBlank(data)) {
            this.showSection(this.findViewById(R.id.dining_detail_description_id), "Description");
            final TextView textView = (TextView)this.findViewById(R.id.dining_detail_description_text_id);
            textView.setText(data);
            textView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Adds one row per number, tagged with its PhoneNumber so onClick can dial it. A null list or
     * an empty array adds no section.
     */
    private void populatePhones() {
        final PhoneNumbers phoneNumbers = this.diningHall.getPhoneNumbers();
        if (phoneNumbers == null) {
            return;
        }
        final PhoneNumber[] numbers = phoneNumbers.getNumbers();
        if (numbers.length > 0) {
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.dining_detail_phone_container_id);
            this.showSection(this.findViewById(R.id.dining_detail_phone_id), "Phone");
            View view = null;
            for (final PhoneNumber phoneNumber : numbers) {
                view = this.getLayoutInflater().inflate(R.layout.widget_list_item_horizontal, null);
                ((TextView)view.findViewById(R.id.list_item_horizontal_text1_id)).setText("Phone");
                ((TextView)view.findViewById(R.id.list_item_horizontal_text2_id)).setText(phoneNumber.getNumber());
                view.findViewById(R.id.list_item_horizontal_id).setOnClickListener(this);
                view.findViewById(R.id.list_item_horizontal_id).setTag(phoneNumber);
                linearLayout.addView(view);
            }
            // Hiding only the last row's separator leaves dividers between rows but none below the
            // final one. view is non-null here because the array had at least one entry.
            view.findViewById(R.id.list_item_horizontal_separator_id).setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Same layout as the phone rows. Each row is tagged with its email ListItem, which onClick
     * turns into a mailto chooser.
     */
    private void populateEmails() {
        final ItemList emailAddresses = this.diningHall.getEmailAddresses();
        if (emailAddresses == null) {
            return;
        }
        final ListItem[] addresses = emailAddresses.getAddresses();
        if (addresses.length > 0) {
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.dining_detail_email_container_id);
            this.showSection(this.findViewById(R.id.dining_detail_email_id), "Email");
            View view = null;
            for (final ListItem emailAddress : addresses) {
                view = this.getLayoutInflater().inflate(R.layout.widget_list_item_horizontal, null);
                ((TextView)view.findViewById(R.id.list_item_horizontal_text1_id)).setText("Email");
                ((TextView)view.findViewById(R.id.list_item_horizontal_text2_id)).setText(emailAddress.getAddress());
                view.findViewById(R.id.list_item_horizontal_id).setOnClickListener(this);
                view.findViewById(R.id.list_item_horizontal_id).setTag(emailAddress);
                linearLayout.addView(view);
            }
            view.findViewById(R.id.list_item_horizontal_separator_id).setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The photo of the AppState.buildingList entry with the same "X-D-BLDG-ID" takes priority.
     * Next comes the hall's own "PHOTO;VALUE=uri", and otherwise the bundled restaurant icon is
     * shown.
     */
    private void populateImage() {
        final ImageView imageView = (ImageView)this.findViewById(R.id.dining_detail_image_id);
        final DiningHall[] array = (DiningHall[])AppState.buildingList.toArray(new DiningHall[0]);
        DiningHall hall = null;
        String s;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].getProperty("X-D-BLDG-ID").equals(AppState.selectedDiningHall.getProperty("X-D-BLDG-ID"))) {
                hall = array[i];
                break;
            }
        }
        if (hall != null) {
            s = hall.getProperty("PHOTO;VALUE=uri");
        }
        else {
            s = null;
        }
        if (!HttpUtil.isBlank(s)) {
            new ImageLoadTask(this, s, imageView, false, false).load();
            return;
        }
        if (!HttpUtil.isBlank(this.diningHall.getProperty("PHOTO;VALUE=uri"))) {
            new ImageLoadTask(this, this.diningHall.getProperty("PHOTO;VALUE=uri"), imageView, false, false).load();
            return;
        }
        imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_restaurant));
    }
    
    /**
     * If the hall has no addresses of its own, it borrows those of its building, found by id and
     * location through findBuilding. Every address row is made non-clickable and transparent.
     */
    private void populateAddresses() {
        AddressList addressList = this.diningHall.getAddressList();
        if (addressList == null) {
            final DiningHall building = this.findBuilding(this.diningHall.getProperty("X-D-BLDG-ID"), this.diningHall.getProperty("X-D-BLDG-LOC"));
            if (building != null) {
                addressList = building.getAddressList();
            }
        }
        if (addressList == null) {
            return;
        }
        final PostalAddress[] addresses = addressList.getAddresses();
        if (addresses.length > 0) {
            final String b = this.diningHall.getProperty("X-D-BLDG-NAME");
            final String b2 = this.diningHall.getProperty("X-D-CATEGORY-NAME");
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.dining_detail_location_container_id);
            this.showSection(this.findViewById(R.id.dining_detail_location_id), "Address");
            View view = null;
            for (final PostalAddress address : addresses) {
                view = this.getLayoutInflater().inflate(R.layout.widget_list_item_horizontal, null);
                view.findViewById(R.id.list_item_horizontal_text1_id).setVisibility(View.GONE);
                final TextView textView = (TextView)view.findViewById(R.id.list_item_horizontal_text2_id);
                final String formatted = address.getFormatted();
                // An address with no formatted text is shown only when a building name exists, as
                // the name, a newline, then " (category)" if there is a category. Otherwise that
                // address is skipped.
                if (HttpUtil.isBlank(formatted)) {
                    if (HttpUtil.isBlank(b)) {
                        continue;
                    }
                    final String text = b + "\n";
                    String string;
                    if (!HttpUtil.isBlank(b2)) {
                        string = " (" + b2 + ")";
                    }
                    else {
                        string = "";
                    }
                    textView.setText(text + string);
                    view.findViewById(R.id.list_item_horizontal_id).setFocusable(false);
                    view.findViewById(R.id.list_item_horizontal_id).setClickable(false);
                    view.findViewById(R.id.list_item_horizontal_id).setBackgroundColor(Color.TRANSPARENT);
                    linearLayout.addView(view);
                }
                else {
                    String text2;
                    if (!HttpUtil.isBlank(b)) {
                        text2 = b + "\n";
                    }
                    else {
                        text2 = "";
                    }
                    String s;
                    if (!HttpUtil.isBlank(b2)) {
                        s = " (" + b2 + ")";
                    }
                    else {
                        s = "";
                    }
                    // The building name goes on its own line above the address, and each "\n\n" becomes
                    // "\n" (a run of three newlines leaves two).
                    textView.setText(String.valueOf(text2) + formatted.replaceAll("\n\n", "\n") + s);
                    view.findViewById(R.id.list_item_horizontal_id).setFocusable(false);
                    view.findViewById(R.id.list_item_horizontal_id).setClickable(false);
                    view.findViewById(R.id.list_item_horizontal_id).setBackgroundColor(Color.TRANSPARENT);
                    linearLayout.addView(view);
                }
            }
            view.findViewById(R.id.list_item_horizontal_separator_id).setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.dining_detail_date_navigator_prev_button_id:
            case R.id.dining_detail_date_navigator_next_button_id: {
                // next adds 1 and prev subtracts 1. Because updateNavButtons disables the arrow at
                // each end, the offset stays within range. Buttons are updated before icons, and
                // icons before content, since each step reads the previous one.
                this.dayOffset += ((view.getId() == R.id.dining_detail_date_navigator_next_button_id) ? 1 : -1);
                this.updateNavButtons(this.dayOffset, this.dayCount);
                this.updateNavIcons();
                this.refreshDate();
                break;
            }
            case R.id.header_button_right_id: {
                // The right header button's tag is a URL. After parseDate adds the scheme and the
                // date, it opens in whatever app handles ACTION_VIEW.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.parseDate((String)view.getTag())));
                this.startActivity(intent);
                break;
            }
            case R.id.dining_detail_map_button_id: {
                // Opens the map on the buildingList entry that shares this hall's building id,
                // made the selected building, as map type 3. If no entry matches, the tap does
                // nothing.
                final DiningHall[] array = (DiningHall[])AppState.buildingList.toArray(new DiningHall[0]);
                DiningHall hall = null;
                for (int i = 0; i < array.length; ++i) {
                    if (array[i].getProperty("X-D-BLDG-ID").equals(this.diningHall.getProperty("X-D-BLDG-ID"))) {
                        hall = array[i];
                        // This writes the hall's name into the shared building entry in
                        // AppState.buildingList, so the map shows the hall's name.
                        hall.setProperty("N", this.diningHall.getName());
                        break;
                    }
                }
                if (hall != null) {
                    AppState.selectedBuilding = hall;
                    final Intent intent2 = new Intent(this, MapsScreen.class);
                    intent2.putExtra(IntentExtras.mapType, 3);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(intent2);
                    Tracker.getInstance().track(Tracker.MAP);
                    break;
                }
                break;
            }
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id: {
                this.finish();
                break;
            }
            case R.id.list_item_horizontal_id: {
                final Object tag = view.getTag();
                // Excluding PhoneNumber keeps a phone tag out of the email branch even if
                // PhoneNumber is a kind of ListItem, so phones reach ACTION_CALL.
                if (tag instanceof ListItem && !(tag instanceof PhoneNumber)) {
                    this.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ((ListItem)tag).getAddress())), this.getString(R.string.send_email)));
                    break;
                }
                if (tag instanceof PhoneNumber) {
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // on Android requires the CALL_PHONE permission.
                    final Intent intent3 = new Intent(Intent.ACTION_CALL);
                    intent3.setData(Uri.parse("tel:" + ((PhoneNumber)tag).getNumber()));
                    this.startActivity(intent3);
                    break;
                }
                break;
            }
            case R.id.list_item_5_id: {
                // The meal link, with the viewed date added, opens in the app's own WebScreen.
                // CLEAR_TOP with SINGLE_TOP reuses a WebScreen already on the stack instead of
                // stacking another.
                final String parseDate = this.parseDate((String)view.getTag());
                if (parseDate != null) {
                    final Intent intent4 = new Intent(this, WebScreen.class);
                    intent4.putExtra(IntentExtras.bannerButtonLabel, this.getString(R.string.back));
                    intent4.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                    intent4.putExtra(IntentExtras.webUrl, parseDate);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(intent4);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The screen depends entirely on the shared selected hall, so without one it closes before
        // inflating anything.
        if (AppState.selectedDiningHall == null) {
            this.finish();
            return;
        }
        this.diningHall = AppState.selectedDiningHall;
        // The layout must be set before any findViewById below, and the arrows must be found
        // before updateNavButtons and updateNavIcons use them.
        this.setContentView(R.layout.screen_dining_hall_detail);
        final Intent intent = this.getIntent();
        // The starting day offset defaults to 0, which is today.
        this.dayOffset = intent.getIntExtra(IntentExtras.index, this.dayOffset);
        // The day count arrives under the IntentExtras.mapType key.
        this.dayCount = intent.getIntExtra(IntentExtras.mapType, this.dayCount);
        // Captured once here, so staying on the screen past midnight keeps the old start value.
        this.startMillis = this.startOfToday();
        this.focusedView = null;
        this.dateTitle = (TextView)this.findViewById(R.id.dining_detail_date_title_id);
        this.prevButton = (ImageView)this.findViewById(R.id.dining_detail_date_navigator_prev_button_id);
        this.prevButton.setOnClickListener(this);
        this.nextButton = (ImageView)this.findViewById(R.id.dining_detail_date_navigator_next_button_id);
        this.nextButton.setOnClickListener(this);
        this.updateNavButtons(this.dayOffset, this.dayCount);
        this.updateNavIcons();
        this.showDate(this.dateTitle, this.currentTime(), this.dayOffset);
        String s;
        // The banner title comes from the intent when one was supplied, else the student dining
        // string.
        if ((s = this.getIntent().getStringExtra(IntentExtras.bannerTitle)) == null) {
            s = this.getString(R.string.student_dining);
        }
        this.setupHeader(s, this.getString(R.string.back), this);
        this.bindHeader();
        this.populateMenu();
        this.populateImage();
        this.populatePhones();
        this.populateEmails();
        this.populateAddresses();
        this.populateDescription();
    }
    
    /**
     * Re-applies focus to the open meal row stored by addMealRow each time the screen returns, if
     * one exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.focusedView != null) {
            this.focusedView.setFocusableInTouchMode(true);
            this.focusedView.requestFocus();
        }
    }
}
