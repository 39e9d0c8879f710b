/*
 * Backs the tablet dining-hall list. It narrows a DiningHall array to the halls to show, keeps
 * that set in allItems, and derives visibleItems from it using the screen's pending search text.
 * The constructor, updateItems and updateItemsForMeal each pick halls by one of three rules,
 * chosen by whether the maps module is present and whether a buildings URL is set. Each pass fills
 * TabletDiningHallScreen.sharedItems, a static scratch list, then copies it to an array and clears
 * it. notifyDataSetChanged then rebuilds visibleItems and the header views, and getView renders
 * each visible hall with its open/closed icon and a meal status line built from DiningHoursTask
 * results.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.school.core.common.Logger;
import com.school.app.module.MapsModule;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Instances made with the header-views constructor start with no halls. Until an update method
 * supplies items, getCount is zero and notifyDataSetChanged leaves the headers untouched.
 */
class TabletDiningHallAdapter extends BaseAdapter {
    final TabletDiningHallScreen screen;
    /**
     * Two header views: index 0 is only shown or hidden, while index 1 also holds the detail
     * header text view. Both hide when no hall is visible.
     */
    private View[] headerViews;
    /**
     * Halls chosen by the last location or meal filter, before search is applied; null until an
     * update method or the item constructor sets it.
     */
    private DiningHall[] allItems;
    /**
     * allItems narrowed by the pending search; getItem, getCount and getView read only this array.
     */
    private DiningHall[] visibleItems;

    public TabletDiningHallAdapter(TabletDiningHallScreen tabletDiningHallScreen, View[] views) {
        this.screen = tabletDiningHallScreen;
        this.headerViews = views;
    }

    /**
     * Keeps items as they are when the maps module is absent and no buildings URL is set.
     * Otherwise it keeps only halls whose X-D-BLDG-ID matches, ignoring case, a building listed
     * under a location. Unlike the update methods it does not call notifyDataSetChanged, so both
     * arrays start as the same array, with no search applied.
     */
    public TabletDiningHallAdapter(TabletDiningHallScreen tabletDiningHallScreen, DiningHall[] items) {
        this.screen = tabletDiningHallScreen;
        // The scratch list is static and shared with the other filtering methods; it is created
        // here on first use and emptied again at the end.
        if (TabletDiningHallScreen.sharedItems == null) {
            TabletDiningHallScreen.sharedItems = new ArrayList<DiningHall>();
        }

        if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && !DiningHallScreen.hasBuildingsUrl()) {
            for (int i = 0; i < items.length; ++i) {
                TabletDiningHallScreen.sharedItems.add(items[i]);
            }
        } else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && DiningHallScreen.hasBuildingsUrl()) {
            // Keep only halls whose building belongs to one of the known locations
            if (!AppState.locations.isEmpty()) {
                // Every location is checked, and a hall is added once per matching building. A
                // building id that appears under two locations, or twice under one, therefore adds
                // the hall twice. Example: a hall with id b1 against buildings B1 and c2 gives one
                // entry, since equalsIgnoreCase matches B1.
                for (DiningHall location : AppState.locations) {
                    String locationId = location.getProperty("X-D-LOC");
                    if (!HttpUtil.isBlank(locationId)) {
                        TreeSet<DiningHall> buildings = AppState.buildingsByLocation.get(locationId);
                        if (buildings != null) {
                            DiningHall[] buildingArray = buildings.toArray(new DiningHall[0]);
                            for (int i = 0; i < items.length; ++i) {
                                String hallBuildingId = items[i].getProperty("X-D-BLDG-ID");
                                for (int j = 0; j < buildingArray.length; ++j) {
                                    String buildingId = buildingArray[j].getProperty("X-D-BLDG-ID");
                                    if (!HttpUtil.isBlank(buildingId) && buildingId.equalsIgnoreCase(hallBuildingId)) {
                                        TabletDiningHallScreen.sharedItems.add(items[i]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (AppState.selectedCampus != null) {
            // Reached only when the maps module is present, so only the selected campus's
            // buildings are matched. With no campus selected, no branch adds anything and the
            // adapter ends empty.
            TreeSet<DiningHall> buildings = AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
            if (buildings != null) {
                DiningHall[] buildingArray = buildings.toArray(new DiningHall[0]);
                for (int i = 0; i < items.length; ++i) {
                    String hallBuildingId = items[i].getProperty("X-D-BLDG-ID");
                    for (int j = 0; j < buildingArray.length; ++j) {
                        String buildingId = buildingArray[j].getProperty("X-D-BLDG-ID");
                        if (!HttpUtil.isBlank(buildingId) && buildingId.equalsIgnoreCase(hallBuildingId)) {
                            TabletDiningHallScreen.sharedItems.add(items[i]);
                        }
                    }
                }
            }
        }

        // The array is copied out before clearing, because the shared list is reused by the next
        // filtering pass.
        DiningHall[] filteredItems = TabletDiningHallScreen.sharedItems.toArray(new DiningHall[0]);
        TabletDiningHallScreen.sharedItems.clear();
        this.allItems = filteredItems;
        this.visibleItems = filteredItems;
    }

    public Object getItem(int i) {
        return (this.visibleItems == null) ? null : this.visibleItems[i];
    }

    public int getCount() {
        return (this.visibleItems == null) ? 0 : this.visibleItems.length;
    }

    /**
     * The position doubles as the id, so an id follows the row slot, not the hall, across search
     * or filter changes.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Supplies the header text for a given visible count; in this class it returns an empty
     * string, so the header text view shows nothing.
     */
    protected String getDetailHeader(int i) {
        return "";
    }

    /**
     * Separator between the fields of a meal-hours property value.
     */
    private static final String MEAL_SUFFIX_CLOSE = ";";
    /**
     * When both time fields equal this marker, the hours are shown as "24 hours".
     */
    private static final String MEAL_24HOURS = "240000Z";

    /**
     * Scratch buffer filled by DiningHoursTask.computeHours for each row. Index 0 is a drawable
     * resource id and index 1 a meal number passed on to buildMealStatus; it is overwritten on
     * every getView call.
     */
    private int[] statusValues = new int[2];

    /**
     * Returns one formatted time for the hall's current meal, or null when no matching property or
     * field exists. Meals 1 to 3 find the property through findOpenOption with the X-DH-BREAKFAST,
     * X-DH-LUNCH or X-DH-DINNER prefix; any other value uses findMealValue. The value is split on
     * semicolons, and b, set by getView when the hall shows closed, selects field 1, otherwise
     * field 2. Example: "x;t1;t2" gives t1 when b is true and t2 when false, while "x;t1" gives
     * null when false.
     */
    private String getMealHours(DiningHall diningHall, boolean b, int meal) {
        String mealHours = null;
        String s = null;
        if (meal == 1) {
            s = "BREAKFAST";
        } else if (meal == 2) {
            s = "LUNCH";
        } else if (meal == 3) {
            s = "DINNER";
        }

        if (s != null) {
            String option = DiningHoursTask.findOpenOption("X-DH-" + s, diningHall, TabletDiningHallScreen
                    .currentDateMillis());
            if (!HttpUtil.isBlank(option)) {
                String rawTimeString = diningHall.getProperty(option);
                String[] times = rawTimeString.split(MEAL_SUFFIX_CLOSE);

                if (b) {
                    if (times.length > 1) {
                        mealHours = times[1];
                    }
                } else {
                    if (times.length > 2) {
                        mealHours = times[2];
                    }
                }

                if (mealHours != null) {
                    // The text is replaced only when both time fields equal the all-day marker,
                    // whichever field b selected.
                    if (times.length > 2 && times[1].equals(MEAL_24HOURS) && times[2].equals
                            (MEAL_24HOURS)) {
                        mealHours = "24 hours";
                    } else {
                        // Any other value is parsed in the device's default time zone and
                        // formatted with the screen as context.
                        mealHours = Logger.formatTime(this.screen,
                                DiningHoursTask.parseTimeInZone(mealHours, TimeZone.getDefault()));
                    }
                }
            }
        } else {
            // No named meal, so the property to read is whatever findMealValue returns for the
            // current date.
            String mealValue = DiningHoursTask.findMealValue(diningHall, TabletDiningHallScreen
                    .currentDateMillis());
            if (!HttpUtil.isBlank(mealValue)) {
                String rawTimeString = diningHall.getProperty(mealValue);
                String[] times = rawTimeString.split(MEAL_SUFFIX_CLOSE);
                if (b) {
                    if (times.length > 1) {
                        mealHours = times[1];
                    }
                } else {
                    if (times.length > 2) {
                        mealHours = times[2];
                    }
                }

                if (mealHours != null) {
                    if (times.length > 2 && times[1].equals(MEAL_24HOURS) && times[2].equals
                            (MEAL_24HOURS)) {
                        mealHours = "24 hours";
                    } else {
                        mealHours = Logger.formatTime(this.screen,
                                DiningHoursTask.parseTimeInZone(mealHours, TimeZone.getDefault()));
                    }
                }
            }
        }
        return mealHours;
    }


    /**
     * Builds the third text line of a row, or returns null so setTextOrHide hides it. Missing
     * per-hall summary properties fall back to string resources.
     */
    private String buildMealStatus(DiningHall diningHall, boolean b, int meal) {
        String breakfastSummary = diningHall.getProperty("X-DH-BREAKFAST-SUMMARY");
        String lunchSummary = diningHall.getProperty("X-DH-LUNCH-SUMMARY");
        String dinnerSummary = diningHall.getProperty("X-DH-DINNER-SUMMARY");

        String mealStatus;

        if (breakfastSummary == null) {
            breakfastSummary = this.screen.getResources().getString(R.string.msg_mealplan_breakfast_status);
        }

        if (lunchSummary == null) {
            lunchSummary = this.screen.getResources().getString(R.string.msg_mealplan_lunch_status);
        }

        if (dinnerSummary == null) {
            dinnerSummary = this.screen.getResources().getString(R.string.msg_mealplan_dinner_status);
        }

        String closedMealStatus = this.screen.getResources().getString(R.string.msg_mealplan_closed_status);

        // Meal numbers outside 1 to 3 start from the facility-closed message. If hours are found,
        // it is replaced by the meal-closed message plus those hours; without hours, the
        // facility-closed text is kept rather than nulled.
        if (meal > 3 || meal < 1) {
            mealStatus = this.screen.getResources().getString(R.string.msg_facility_closed_status);
            if (mealStatus != null) {
                String mealHours = this.getMealHours(diningHall, b, meal);
                if (mealHours != null) {
                    mealStatus = closedMealStatus + " " + mealHours;
                }
            }
        } else {
            // For meals 1 to 3, a closed hall shows the closed message and an open one shows that
            // meal's summary. Either way the line becomes null if no hours are found. Example:
            // open at lunch with hours t gives lunchSummary + " " + t.
            if (b) {
                mealStatus = closedMealStatus;
            } else if (meal == 1) {
                mealStatus = breakfastSummary;
            } else if (meal == 2) {
                mealStatus = lunchSummary;
            } else if (meal == 3) {
                mealStatus = dinnerSummary;
            } else {
                mealStatus = null;
            }

            if (mealStatus != null) {
                String mealHours = this.getMealHours(diningHall, b, meal);
                if (mealHours != null) {
                    mealStatus = mealStatus + " " + mealHours;
                } else {
                    mealStatus = null;
                }
            }
        }
        return mealStatus;
    }

    public View getView(int n, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Only freshly inflated rows get the screen as click listener; recycled rows keep
            // theirs and are just rebound below.
            view = this.screen.getLayoutInflater().inflate(R.layout.widget_list_item_4, null);
            view.setOnClickListener(this.screen);
        }
        this.setTextOrHide((TextView) view.findViewById(R.id.list_item_text1_id), this.visibleItems[n].getName());
        this.setTextOrHide((TextView) view.findViewById(R.id.list_item_text2_id), this.visibleItems[n].getProperty("X-D-BLDG-NAME"));
        // The row's tag holds its hall, and the row is the view the screen's click listener
        // receives.
        view.setTag(this.visibleItems[n]);
        ImageView imageView = (ImageView) view.findViewById(R.id.list_image_id);
        imageView.setVisibility(View.VISIBLE);
        // computeHours must run before the icon and status line are set, since both read
        // statusValues. The closed flag is derived by comparing the icon id with icon_closed.
        DiningHoursTask.computeHours(this.visibleItems[n], TabletDiningHallScreen.currentDateMillis(), TabletDiningHallScreen.startOfDayMillis, this.statusValues);
        imageView.setImageResource(this.statusValues[0]);
        this.setTextOrHide((TextView) view.findViewById(R.id.list_item_text3_id), this.buildMealStatus(this.visibleItems[n], this.statusValues[0] == R.drawable.icon_closed, this.statusValues[1]));
        return view;
    }

    /**
     * Blank text hides the view (GONE, taking no space) instead of leaving an empty line.
     * Non-blank text makes it visible again, which recycled rows rely on.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (HttpUtil.isBlank(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds allItems for a meal filter. With meal above zero, only halls whose getIconForDay
     * value for the current day equals meal are kept, using the same three location rules as
     * updateItems; zero or less takes allDinners unchanged. Example: meal 2 keeps a hall whose
     * getIconForDay returns 2 and drops one returning 1.
     */
    void updateItemsForMeal(DiningHall[] allDinners, int meal) {
        DiningHall[] array;
        if (meal > 0) {
            if (TabletDiningHallScreen.sharedItems == null) {
                TabletDiningHallScreen.sharedItems = new ArrayList<DiningHall>();
            }

            // Both arrays are dropped first; visibleItems is rebuilt from the new allItems by
            // notifyDataSetChanged at the end.
            if (this.allItems != null) {
                this.allItems = null;
            }
            if (this.visibleItems != null) {
                this.visibleItems = null;
            }

            if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && !DiningHallScreen.hasBuildingsUrl()) {
                for (int i = 0; i < allDinners.length; ++i) {
                    if (DiningHoursTask.getIconForDay(allDinners[i], TabletDiningHallScreen.currentDateMillis(), TabletDiningHallScreen.startOfDayMillis) == meal) {
                        TabletDiningHallScreen.sharedItems.add(allDinners[i]);
                    }
                }
            } else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && DiningHallScreen.hasBuildingsUrl()) {
                if (!AppState.locations.isEmpty()) {
                    for (final DiningHall location : AppState.locations) {
                        final String locationId = location.getProperty("X-D-LOC");
                        if (!HttpUtil.isBlank(locationId)) {
                            final TreeSet<DiningHall> buildings = AppState.buildingsByLocation.get(locationId);
                            if (buildings != null) {
                                final DiningHall[] buildingArray = buildings.toArray(new DiningHall[0]);
                                for (int j = 0; j < allDinners.length; ++j) {
                                    final String hallBuildingId = allDinners[j].getProperty("X-D-BLDG-ID");
                                    for (int k = 0; k < buildingArray.length; ++k) {
                                        final String buildingId = buildingArray[k].getProperty("X-D-BLDG-ID");
                                        if (!HttpUtil.isBlank(buildingId) && buildingId.equalsIgnoreCase(hallBuildingId) && DiningHoursTask.getIconForDay(allDinners[j], TabletDiningHallScreen.currentDateMillis(), TabletDiningHallScreen.startOfDayMillis) == meal) {
                                            TabletDiningHallScreen.sharedItems.add(allDinners[j]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC"))) {
                final TreeSet<DiningHall> buildings = AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
                if (buildings != null) {
                    final DiningHall[] buildingArray = buildings.toArray(new DiningHall[0]);
                    for (int l = 0; l < allDinners.length; ++l) {
                        final String hallBuildingId = allDinners[l].getProperty("X-D-BLDG-ID");
                        // In this branch a hall with a blank building id is skipped before any
                        // comparison.
                        if (!HttpUtil.isBlank(hallBuildingId)) {
                            for (int n2 = 0; n2 < buildingArray.length; ++n2) {
                                final String buildingId = buildingArray[n2].getProperty("X-D-BLDG-ID");
                                if (!HttpUtil.isBlank(buildingId) && buildingId.equalsIgnoreCase(hallBuildingId) && DiningHoursTask.getIconForDay(allDinners[l], TabletDiningHallScreen.currentDateMillis(), TabletDiningHallScreen.startOfDayMillis) == meal) {
                                    TabletDiningHallScreen.sharedItems.add(allDinners[l]);
                                }
                            }
                        }
                    }
                }
            }

            array = TabletDiningHallScreen.sharedItems.toArray(new DiningHall[0]);
            TabletDiningHallScreen.sharedItems.clear();
        } else {
            array = allDinners;
        }

        this.allItems = array;
        this.notifyDataSetChanged();
    }

    /**
     * Applies the same location filter as the constructor, with no meal test, then refreshes
     * visibleItems and the headers through notifyDataSetChanged. With the maps module present and
     * no selected campus, or one whose X-D-LOC is blank, the result is an empty array.
     */
    void updateItems(DiningHall[] items) {
        if (TabletDiningHallScreen.sharedItems == null) {
            TabletDiningHallScreen.sharedItems = new ArrayList<DiningHall>();
        }

        if (this.allItems != null) {
            this.allItems = null;
        }

        if (this.visibleItems != null) {
            this.visibleItems = null;
        }

        if (!ContentLookup.hasModule(MapsModule.moduleName,
                MapsModule.rootVcName) && !DiningHallScreen.hasBuildingsUrl()) {
            for (int i = 0; i < items.length; ++i) {
                TabletDiningHallScreen.sharedItems.add(items[i]);
            }
        } else if (!ContentLookup.hasModule(MapsModule.moduleName,
                MapsModule.rootVcName) && DiningHallScreen.hasBuildingsUrl()) {
            if (!AppState.locations.isEmpty()) {
                for (DiningHall imsBuilding : AppState.locations) {
                    String dSchoolBuilingId = imsBuilding.getProperty("X-D-LOC");
                    if (!HttpUtil.isBlank(dSchoolBuilingId)) {
                        TreeSet<DiningHall> imsBuildingList = AppState.buildingsByLocation.get(dSchoolBuilingId);
                        if (imsBuildingList != null) {
                            DiningHall seals[] = imsBuildingList.toArray
                                    (new DiningHall[0]);

                            for (int i = 0; i < items.length; ++i) {

                                String dineInBuildingId = items[i].getProperty("X-D-BLDG-ID");
                                for (int j = 0; j < seals.length; ++j) {
                                    String buildingId = seals[j].getProperty("X-D-BLDG-ID");
                                    if (!HttpUtil.isBlank(buildingId) && buildingId
                                            .equalsIgnoreCase(dineInBuildingId)) {
                                        TabletDiningHallScreen.sharedItems.add(items[i]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState
                .selectedCampus.getProperty("X-D-LOC"))) {
            TreeSet<DiningHall> allSealsBuildings = AppState.buildingsByLocation.get
                    (AppState.selectedCampus.getProperty("X-D-LOC"));
            if (allSealsBuildings != null) {
                DiningHall[] imsBuildings = allSealsBuildings.toArray
                        (new DiningHall[0]);
                for (int i = 0; i < items.length; ++i) {
                    String dinningHallBuildingId = items[i].getProperty("X-D-BLDG-ID");
                    if (!HttpUtil.isBlank(dinningHallBuildingId)) {
                        for (int j = 0; j < imsBuildings.length; ++j) {
                            String buildingId = imsBuildings[j]
                                    .getProperty("X-D-BLDG-ID");
                            if (!HttpUtil.isBlank(buildingId) && buildingId.equalsIgnoreCase
                                    (dinningHallBuildingId)) {
                                TabletDiningHallScreen.sharedItems.add
                                        (items[i]);
                            }
                        }
                    }
                }
            }
        }

        DiningHall[] allItems = TabletDiningHallScreen.sharedItems.toArray(new DiningHall[0]);
        TabletDiningHallScreen.sharedItems.clear();
        this.allItems = allItems;
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds visibleItems before notifying the list view. Every change to allItems or
     * pendingSearch must go through here to show up.
     */
    public void notifyDataSetChanged() {
        if (this.allItems != null) {
            // A hall is kept if its name or X-D-BLDG-NAME, lowercased, contains pendingSearch;
            // failing that, it is kept if its title does (the name, or the alternate title when
            // the name is blank). The query itself is used as stored, not lowercased here.
            // Example: query "hall" matches the name "North Hall".
            if (!HttpUtil.isBlank(this.screen.pendingSearch)) {
                final List<DiningHall> list = new ArrayList<DiningHall>();
                final DiningHall[] allItems = this.allItems;
                for (int length = allItems.length, i = 0; i < length; ++i) {
                    final DiningHall diningHall = allItems[i];
                    String title = diningHall.getName();
                    if (HttpUtil.isBlank(title)) {
                        title = diningHall.getAlternateTitle();
                    }
                    final String buildingName = diningHall.getProperty("X-D-BLDG-NAME");
                    if ((diningHall.getName() != null && diningHall.getName().toLowerCase().indexOf(this.screen.pendingSearch) >= 0) || (buildingName != null && buildingName.toLowerCase().indexOf(this.screen.pendingSearch) >= 0)) {
                        list.add(diningHall);
                    } else if (!HttpUtil.isBlank(title) && title.toLowerCase().indexOf(this.screen.pendingSearch) >= 0) {
                        list.add(diningHall);
                    }
                }
                this.visibleItems = list.toArray(new DiningHall[0]);
                list.clear();
            } else {
                // Without a search, a fresh copy of allItems is used, so the two arrays are
                // separate objects.
                this.visibleItems = new DiningHall[this.allItems.length];
                System.arraycopy(this.allItems, 0, this.visibleItems, 0, this.allItems.length);
            }
        }
        if (this.headerViews != null && this.visibleItems != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so both headers hide when nothing matches.
            this.headerViews[0].setVisibility((this.visibleItems.length > 0) ? 0 : 8);
            this.headerViews[1].setVisibility((this.visibleItems.length > 0) ? 0 : 8);
            final TextView textView = (TextView) this.headerViews[1].findViewById(R.id.detail_header_text_id);
            if (textView != null) {
                textView.setText(this.getDetailHeader(this.visibleItems.length));
                textView.setTextColor(ThemeColors.getTextBannerColor(this.screen));
            }
        }
        // The base notification comes last so the list view reads the rebuilt visibleItems and
        // counts.
        super.notifyDataSetChanged();
    }


}
