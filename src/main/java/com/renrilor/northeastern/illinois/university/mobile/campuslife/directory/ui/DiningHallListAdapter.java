/*
 * Supplies the rows of a dining hall list, narrowing a hall array by location, optionally by meal
 * period at the screen's selected time, and then by the screen's search label. The constructor,
 * applyFilter and applyMealFilter build filteredItems through the shared DiningHallScreen.halls
 * list. notifyDataSetChanged then derives visibleItems from it, so getCount, getItem and getView
 * only ever see the label-filtered result. Which location rule applies depends on whether the maps
 * module is present and whether a buildings URL is set. Each row's icon and status line come from
 * DiningHoursTask.computeHours, with a time read from the hall's meal properties.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.school.core.common.Logger;
import com.school.app.module.MapsModule;
import com.net.http.util.HttpUtil;
import com.school.model.DiningHall;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Filtering runs in two stages: filteredItems holds the halls kept by location (and meal), and
 * visibleItems narrows those by the screen's search label. DiningHallScreen.halls is a
 * shared scratch list that is emptied after each use.
 */
class DiningHallListAdapter extends BaseAdapter {
  /**
   * The owning screen, which supplies resources, the inflater, the click listener, the selected
   * time, todayMillis and the search label.
   */
  final DiningHallScreen screen;
  /**
   * Only the header constructor sets this. notifyDataSetChanged expects at least two entries and
   * skips header updates while it is null.
   */
  private View[] headerViews;
  /**
   * Halls that passed the location rule (plus the meal test in applyMealFilter). It is null while
   * a filter is being rebuilt, and before the first filter when the header constructor was used.
   */
  private DiningHall[] filteredItems;
  /**
   * What the list actually shows, with null treated as empty by getCount. The item constructor
   * points it at the same array as filteredItems, so no search label applies until
   * notifyDataSetChanged runs.
   */
  private DiningHall[] visibleItems;

  // cache
  private int[] mealState = new int[2];

  /**
   * Leaves both item arrays null, so the list stays empty until updateItems or updateItemsForMeal
   * supplies halls.
   */
  public DiningHallListAdapter(DiningHallScreen activity, View[] headers) {
    screen = activity;
    headerViews = headers;
  }

  /**
   * Builds the initial list with the same location rules as applyFilter but without any meal test.
   * headerViews stays null here, so header visibility is never touched by an instance made this
   * way.
   */
  public DiningHallListAdapter(DiningHallScreen activity, DiningHall[] items) {
    this.screen = activity;

    // load filtered array
    if (DiningHallScreen.halls == null)
      DiningHallScreen.halls = new ArrayList<DiningHall>();
    // With neither the maps module nor a buildings URL, no location matching is done and every
    // item is kept in its given order.
    if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
        && !DiningHallScreen.hasBuildingsUrl()) {
      for (int i = 0; i < items.length; i++)
        DiningHallScreen.halls.add(items[i]);
    } else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
        && DiningHallScreen.hasBuildingsUrl()) {
      // keep only the items whose building belongs to one of the known locations
      if (!AppState.campuses.isEmpty()) {
        // Every campus is matched, not just the selected one. An item is added once per candidate
        // building whose ID matches, so a hall can be added more than once.
        for (DiningHall hall : AppState.campuses) {
          String idLoc = hall.getProperty("X-D-LOC");
          if (HttpUtil.isBlank(idLoc))
            continue;
          TreeSet<DiningHall> locItems = AppState.buildingsByLocation.get(idLoc);
          if (locItems == null)
            continue;
          DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
          for (int i = 0; i < items.length; i++) {
            // A null item ID never matches here, because equalsIgnoreCase returns false for a null
            // argument.
            String bldgId = items[i].getProperty("X-D-BLDG-ID");
            for (int j = 0; j < matchCandidates.length; j++) {
              String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
              if (HttpUtil.isBlank(candidateBldgId))
                continue;

              if (candidateBldgId.equalsIgnoreCase(bldgId))
                DiningHallScreen.halls.add(items[i]);
            }
          }
        }
      }
    } else {
      // keep only the items whose building belongs to the selected location
      if (AppState.selectedCampus != null) {
        // With the maps module present only the selected campus counts. A null selection, a blank
        // location or an unknown location leaves the list empty.
        if (!HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC"))) {
          TreeSet<DiningHall> locItems = AppState.buildingsByLocation
              .get(AppState.selectedCampus.getProperty("X-D-LOC"));
          if (locItems != null) {
            DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
            for (int i = 0; i < items.length; i++) {
              String bldgId = items[i].getProperty("X-D-BLDG-ID");
              // Unlike the all-campus branch, items without a building ID are skipped before the
              // inner loop runs.
              if (HttpUtil.isBlank(bldgId))
                continue;

              for (int j = 0; j < matchCandidates.length; j++) {
                String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
                if (HttpUtil.isBlank(candidateBldgId))
                  continue;

                if (candidateBldgId.equalsIgnoreCase(bldgId))
                  DiningHallScreen.halls.add(items[i]);
              }
            }
          }
        }
      }
    }

    // The shared scratch list is copied out and then emptied, so the next filter starts from an
    // empty list.
    DiningHall[] freshArray = DiningHallScreen.halls.toArray(new DiningHall[0]);
    DiningHallScreen.halls.clear();

    this.filteredItems = freshArray;

    // load visible
    this.visibleItems = this.filteredItems;
  }

  /**
   * Builds the third text line of a row. iconType 1, 2 and 3 select breakfast, lunch and dinner,
   * and any other value reports the facility as closed. For example, iconType 2, not closed, no
   * lunch summary property, and buildMealHours returning T gives the default lunch status string,
   * a space, then T.
   */
  private String formatMealStatus(DiningHall ent, boolean labelIsClosed, int iconType) {
    String breakfastStr = ent.getProperty("X-DH-BREAKFAST-SUMMARY");
    String lunchStr = ent.getProperty("X-DH-LUNCH-SUMMARY");
    String dinnerStr = ent.getProperty("X-DH-DINNER-SUMMARY");

    // Missing summary properties fall back to the default status strings from resources.
    if (breakfastStr == null)
      breakfastStr = screen.getResources().getString(R.string.msg_mealplan_breakfast_status);
    if (lunchStr == null)
      lunchStr = screen.getResources().getString(R.string.msg_mealplan_lunch_status);
    if (dinnerStr == null)
      dinnerStr = screen.getResources().getString(R.string.msg_mealplan_dinner_status);
    String closedStr = screen.getResources().getString(R.string.msg_mealplan_closed_status);

    String btnTxt = null;
    if (iconType > 3 || iconType < 1) { // outside the meal periods, report the facility as closed
      btnTxt = screen.getResources().getString(R.string.msg_facility_closed_status);
      if (btnTxt != null) {
        // When a time is found, the text becomes the meal-closed string plus that time, replacing
        // the facility-closed string. Without one, the facility-closed string is shown alone.
        String rng = buildMealHours(ent, labelIsClosed, iconType);
        if (rng != null)
          btnTxt = closedStr + " " + rng;
      }
    } else {
      // parent method has flagged "closed", mark as such
      if (labelIsClosed)
        btnTxt = closedStr;
      else {
        if (iconType == 1)
          btnTxt = breakfastStr;
        else if (iconType == 2)
          btnTxt = lunchStr;
        else if (iconType == 3)
          btnTxt = dinnerStr;
      }

      // A meal period with no time found yields null, which setTextOrHide turns into a hidden
      // line.
      if (btnTxt != null) {
        String rng = buildMealHours(ent, labelIsClosed, iconType);
        if (rng == null)
          btnTxt = null;
        else
          btnTxt += " " + rng;
      }
    }

    return btnTxt;
  }

  /**
   * Blank or null text uses GONE so the view takes no space. VISIBLE must be set again because a
   * recycled row may have been hidden earlier.
   */
  private void setTextOrHide(TextView widget, String txt) {
    if (HttpUtil.isBlank(txt))
      widget.setVisibility(View.GONE);
    else {
      widget.setText(txt);
      widget.setVisibility(View.VISIBLE);
    }
  }

  // Static entry points used by DiningHallScreen
  static void updateItems(DiningHallListAdapter adapter, DiningHall[] items) {
    // Only the location rule applies here. The search label is reapplied by the
    // notifyDataSetChanged call at the end of applyFilter.
    adapter.applyFilter(items);
  }

  static void updateItemsForMeal(DiningHallListAdapter adapter, DiningHall[] items, int mealType) {
    adapter.applyMealFilter(items, mealType);
  }

  /**
   * Rebuilds filteredItems from items with the same location rules as the item constructor.
   * notifyDataSetChanged then applies the search label and updates the headers.
   */
  private void applyFilter(DiningHall[] items) {
    if (DiningHallScreen.halls == null)
      DiningHallScreen.halls = new ArrayList<DiningHall>();

    // Both arrays are nulled first, so getCount reports zero until the rebuild finishes.
    if (filteredItems != null)
      filteredItems = null;
    if (visibleItems != null)
      visibleItems = null;
    if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
        && !DiningHallScreen.hasBuildingsUrl()) {
      for (int i = 0; i < items.length; i++)
        DiningHallScreen.halls.add(items[i]);
    } else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
        && DiningHallScreen.hasBuildingsUrl()) {
      if (!AppState.campuses.isEmpty()) {
        for (DiningHall hall : AppState.campuses) {
          String idLoc = hall.getProperty("X-D-LOC");
          if (HttpUtil.isBlank(idLoc))
            continue;
          TreeSet<DiningHall> locItems = AppState.buildingsByLocation.get(idLoc);
          if (locItems == null)
            continue;
          DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
          for (int i = 0; i < items.length; i++) {
            String bldgId = items[i].getProperty("X-D-BLDG-ID");
            for (int j = 0; j < matchCandidates.length; j++) {
              String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
              if (HttpUtil.isBlank(candidateBldgId))
                continue;

              if (candidateBldgId.equalsIgnoreCase(bldgId))
                DiningHallScreen.halls.add(items[i]);
            }
          }
        }
      }
    } else {
      if (AppState.selectedCampus != null) {
        if (!HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC"))) {
          TreeSet<DiningHall> locItems = AppState.buildingsByLocation
              .get(AppState.selectedCampus.getProperty("X-D-LOC"));
          if (locItems != null) {
            DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
            for (int i = 0; i < items.length; i++) {
              String bldgId = items[i].getProperty("X-D-BLDG-ID");
              if (HttpUtil.isBlank(bldgId))
                continue;

              for (int j = 0; j < matchCandidates.length; j++) {
                String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
                if (HttpUtil.isBlank(candidateBldgId))
                  continue;

                if (candidateBldgId.equalsIgnoreCase(bldgId))
                  DiningHallScreen.halls.add(items[i]);
              }
            }
          }
        }
      }
    }

    DiningHall[] freshArray = DiningHallScreen.halls.toArray(new DiningHall[0]);
    DiningHallScreen.halls.clear();

    filteredItems = freshArray;

    notifyDataSetChanged();
  }

  /**
   * A mealType above zero keeps only halls whose icon for the selected time and today equals
   * mealType, combined with the location rules. Zero or below takes items exactly as given, with
   * no location filter at all.
   */
  private void applyMealFilter(DiningHall[] items, int mealType) {
    if (mealType > 0) {
      if (DiningHallScreen.halls == null)
        DiningHallScreen.halls = new ArrayList<DiningHall>();

      if (filteredItems != null)
        filteredItems = null;
      if (visibleItems != null)
        visibleItems = null;
      if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
          && !DiningHallScreen.hasBuildingsUrl()) {
        for (int i = 0; i < items.length; i++) {
          // by meal
          if (DiningHoursTask.getIconForDay(items[i], screen.getSelectedTime(), screen.todayMillis) == mealType)
            DiningHallScreen.halls.add(items[i]);
        }
      } else if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
          && DiningHallScreen.hasBuildingsUrl()) {
        if (!AppState.campuses.isEmpty()) {
          for (DiningHall hall : AppState.campuses) {
            String idLoc = hall.getProperty("X-D-LOC");
            if (HttpUtil.isBlank(idLoc))
              continue;
            TreeSet<DiningHall> locItems = AppState.buildingsByLocation.get(idLoc);
            if (locItems == null)
              continue;
            DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
            for (int i = 0; i < items.length; i++) {
              String bldgId = items[i].getProperty("X-D-BLDG-ID");
              for (int j = 0; j < matchCandidates.length; j++) {
                String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
                if (HttpUtil.isBlank(candidateBldgId))
                  continue;

                // Both the building match and the meal test must pass. getIconForDay runs once for
                // each matching candidate.
                if (candidateBldgId.equalsIgnoreCase(bldgId))
                  if (DiningHoursTask.getIconForDay(items[i], screen.getSelectedTime(),
                      screen.todayMillis) == mealType)
                    DiningHallScreen.halls.add(items[i]);
              }
            }
          }
        }
      } else {
        if (AppState.selectedCampus != null) {
          if (!HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC"))) {
            TreeSet<DiningHall> locItems = AppState.buildingsByLocation.get(AppState.selectedCampus
                .getProperty("X-D-LOC"));
            // An empty set is also skipped here, which gives the same result as the loop finding
            // no candidates.
            if (locItems != null && !locItems.isEmpty()) {
              DiningHall[] matchCandidates = locItems.toArray(new DiningHall[0]);
              for (int i = 0; i < items.length; i++) {
                String bldgId = items[i].getProperty("X-D-BLDG-ID");
                if (HttpUtil.isBlank(bldgId))
                  continue;

                for (int j = 0; j < matchCandidates.length; j++) {
                  String candidateBldgId = matchCandidates[j].getProperty("X-D-BLDG-ID");
                  if (HttpUtil.isBlank(candidateBldgId))
                    continue;

                  if (candidateBldgId.equalsIgnoreCase(bldgId))
                    if (DiningHoursTask.getIconForDay(items[i], screen.getSelectedTime(),
                        screen.todayMillis) == mealType)
                      DiningHallScreen.halls.add(items[i]);
                }
              }
            }
          }
        }
      }

      DiningHall[] freshArray = DiningHallScreen.halls.toArray(new DiningHall[0]);
      DiningHallScreen.halls.clear();

      filteredItems = freshArray;
    } else
      filteredItems = items;

    notifyDataSetChanged();
  }

  /**
   * Returns a formatted time from the hall's current meal property, or null. Types 1 to 3 find the
   * option under the breakfast, lunch or dinner key prefix, and other types use findMealValue. The
   * value is split on semicolons, taking field 1 when closedFlag is set and field 2 otherwise.
   * Example: a;b;c gives c when open and b when closed, and a;b gives null when open.
   */
  private String buildMealHours(DiningHall ent, boolean closedFlag, int iconType) {
    String closeTime = null;
    if (iconType == 1) {
      String dayOpt = DiningHoursTask.findOpenOption("X-DH-BREAKFAST", ent, screen.getSelectedTime());
      if (!HttpUtil.isBlank(dayOpt)) {
        String openVal = ent.getProperty(dayOpt);
        String[] openSplit = openVal.split(";");
        if (closedFlag)
          closeTime = openSplit.length > 1 ? openSplit[1] : null;
        else
          closeTime = openSplit.length > 2 ? openSplit[2] : null;
        // If fields 1 and 2 are both 240000Z, the text is 24 hours. That check needs three fields,
        // so a two-field value in the closed case is always formatted. Other times are parsed in
        // the device's default time zone and formatted by Logger.formatTime.
        if (closeTime != null)
          if (openSplit.length > 2 && openSplit[1].equals("240000Z")
              && openSplit[2].equals("240000Z"))
            closeTime = "24 hours";
          else
            closeTime = Logger.formatTime(screen,
                DiningHoursTask.parseTimeInZone(closeTime, TimeZone.getDefault()));
      }
    } else if (iconType == 2) {
      String dayOpt = DiningHoursTask.findOpenOption("X-DH-LUNCH", ent, screen.getSelectedTime());
      if (!HttpUtil.isBlank(dayOpt)) {
        String openVal = ent.getProperty(dayOpt);
        String[] openSplit = openVal.split(";");
        if (closedFlag)
          closeTime = openSplit.length > 1 ? openSplit[1] : null;
        else
          closeTime = openSplit.length > 2 ? openSplit[2] : null;
        if (closeTime != null)
          if (openSplit.length > 2 && openSplit[1].equals("240000Z")
              && openSplit[2].equals("240000Z"))
            closeTime = "24 hours";
          else
            closeTime = Logger.formatTime(screen,
                DiningHoursTask.parseTimeInZone(closeTime, TimeZone.getDefault()));
      }
    } else if (iconType == 3) {
      String dayOpt = DiningHoursTask.findOpenOption("X-DH-DINNER", ent, screen.getSelectedTime());
      if (!HttpUtil.isBlank(dayOpt)) {
        String openVal = ent.getProperty(dayOpt);
        String[] openSplit = openVal.split(";");
        if (closedFlag)
          closeTime = openSplit.length > 1 ? openSplit[1] : null;
        else
          closeTime = openSplit.length > 2 ? openSplit[2] : null;
        if (closeTime != null)
          if (openSplit.length > 2 && openSplit[1].equals("240000Z")
              && openSplit[2].equals("240000Z"))
            closeTime = "24 hours";
          else
            closeTime = Logger.formatTime(screen,
                DiningHoursTask.parseTimeInZone(closeTime, TimeZone.getDefault()));
      }
    } else {
      String dayOpt = DiningHoursTask.findMealValue(ent, screen.getSelectedTime());
      if (!HttpUtil.isBlank(dayOpt)) {
        String openVal = ent.getProperty(dayOpt);
        String[] openSplit = openVal.split(";");
        if (closedFlag)
          closeTime = openSplit.length > 1 ? openSplit[1] : null;
        else
          closeTime = openSplit.length > 2 ? openSplit[2] : null;
        if (closeTime != null)
          if (openSplit.length > 2 && openSplit[1].equals("240000Z")
              && openSplit[2].equals("240000Z"))
            closeTime = "24 hours";
          else
            closeTime = Logger.formatTime(screen,
                DiningHoursTask.parseTimeInZone(closeTime, TimeZone.getDefault()));
      }
    }

    return closeTime;
  }

  /**
   * Returns an empty string. Because it is protected, it can be overridden to produce header text
   * from the visible count.
   */
  protected String getHeaderText(int count) {
    return "";
  }

  @Override
  public int getCount() {
    return visibleItems == null ? 0 : visibleItems.length;
  }

  @Override
  public Object getItem(int position) {
    // Position must be below getCount; out-of-range positions throw
    // ArrayIndexOutOfBoundsException.
    return visibleItems == null ? null : visibleItems[position];
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the ID, so IDs change whenever filtering changes the list.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v;

    // Only freshly inflated rows get the click listener; recycled rows already carry it.
    if (convertView == null) {
      v = screen.getLayoutInflater().inflate(R.layout.widget_list_item_4, null);
      v.setOnClickListener(screen);
    } else
      v = convertView;

    TextView text1w = (TextView) v.findViewById(R.id.list_item_text1_id);
    setTextOrHide(text1w, visibleItems[position].getName());
    text1w.setTextSize(13);

    TextView text2w = (TextView) v.findViewById(R.id.list_item_text2_id);
    setTextOrHide(text2w, visibleItems[position].getProperty("X-D-BLDG-NAME"));

    // The tag carries the hall, so the screen, as this row's click listener, can read which hall
    // the row shows.
    v.setTag(visibleItems[position]);
    ImageView img = (ImageView) v.findViewById(R.id.list_image_id);
    img.setVisibility(View.VISIBLE);

    // mealState is one array shared by all rows. computeHours writes the icon resource to index 0
    // and the meal type to index 1. Both are read right below, before the next row overwrites
    // them.
    DiningHoursTask.computeHours(visibleItems[position], screen.getSelectedTime(),
        screen.todayMillis, mealState);

    img.setImageResource(mealState[0]);

    TextView text3w = (TextView) v.findViewById(R.id.list_item_text3_id);
    // The row counts as closed when the computed icon is icon_closed, and that flag together with
    // the meal type picks the status text.
    setTextOrHide(text3w,
        formatMealStatus(visibleItems[position], mealState[0] == R.drawable.icon_closed, mealState[1]));

    return v;
  }

  @Override
  public void notifyDataSetChanged() {
    // With filteredItems null, the previous visibleItems are kept unchanged.
    if (filteredItems != null) {
      if (!HttpUtil.isBlank(screen.label)) {
        if (DiningHallScreen.halls == null)
          DiningHallScreen.halls = new ArrayList<DiningHall>();

        for (DiningHall e : filteredItems) {
          final String buildingName = e.getProperty("X-D-BLDG-NAME");
          // Name and building name are lowercased but screen.label is used as is, so a label
          // containing uppercase letters finds nothing. Matching is a plain substring test.
          if (e.getName().toLowerCase().indexOf(screen.label) >= 0
              || (buildingName != null && buildingName.toLowerCase().indexOf(screen.label) >= 0))
            DiningHallScreen.halls.add(e);
        }

        // Copying out and clearing keeps the shared list empty for the next filter.
        DiningHall[] freshArray = DiningHallScreen.halls.toArray(new DiningHall[0]);
        DiningHallScreen.halls.clear();
        visibleItems = freshArray;
      } else {
        // copy all
        visibleItems = new DiningHall[filteredItems.length];
        // This is a separate copy, unlike the item constructor where both fields share one array.
        System.arraycopy(filteredItems, 0, visibleItems, 0, filteredItems.length);
      }
    }

    if (headerViews != null && visibleItems != null) {
      // Both headers are hidden when no hall is visible and shown otherwise.
      headerViews[0].setVisibility(visibleItems.length > 0 ? View.VISIBLE : View.GONE);
      headerViews[1].setVisibility(visibleItems.length > 0 ? View.VISIBLE : View.GONE);
      TextView textHeader = (TextView) headerViews[1].findViewById(R.id.detail_header_text_id);
      if (textHeader != null) {
        textHeader.setText(getHeaderText(visibleItems.length));
        textHeader.setTextColor(ThemeColors.getTextBannerColor(screen));
      }
    }

    // Called last so the list redraws with the new visibleItems and header state.
    super.notifyDataSetChanged();
  }
}
