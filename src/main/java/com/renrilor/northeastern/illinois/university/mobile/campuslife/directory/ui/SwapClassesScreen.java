/*
 * Lets the user pick one enrolled class to swap out, then sends them to either the shopping-cart
 * class list or the enrollment search to choose its replacement. State moves between screens
 * through static AppState fields: the chosen row becomes AppState.swapDropClass, and onResume
 * clears it and swapTarget again when the user comes back. onCreate builds the header, the list
 * adapter and the tinted action icons, and copies the enrolled classes into the static swapClasses
 * list. A radio tap stores the selection and shows the footer actions, and onStart resets the
 * selection each time the screen becomes visible. When the sidebar layout is active, finish and
 * startActivity are routed through the sidebar activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.net.http.util.HttpUtil;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list lets the user choose one enrolled class, and the search and shopping-cart containers
 * then act on that choice.
 */
public class SwapClassesScreen extends AbstractListScreen implements DialogInterface.OnDismissListener, View.OnClickListener {
    private TextView emptyDetailsView;
    private BaseAdapter adapter = null;
    private String title3;
    private TextView headerText;
    private TextView emptySearchView = null;
    ClassSection selectedClass;
    private String termId;
    private String serviceUrl;
    private LinearLayout emptySection;
    /**
     * Static, so it outlives this activity; onCreate replaces it with a fresh snapshot of
     * AppState.enrolledClasses.
     */
    public static List swapClasses;

    /**
     * Reads the "relatedClassNo" entry of the given section and returns the first enrolled class
     * whose class number matches it, ignoring case; for example "1234" matches an enrolled class
     * numbered "1234". It returns null when the key is blank, when nothing matches, or when any
     * exception occurs, such as a non-String value failing the cast.
     */
    public static ClassSection findClassByNumber(ClassSection classSection) {
        try {
            String className = (String) classSection.parseTable("relatedClassNo");
            if (!HttpUtil.isBlank(className)) {
                Iterator iterator = AppState.enrolledClasses.iterator();
                while (iterator.hasNext()) {
                    ClassSection aClass = (ClassSection) iterator.next();
                    String className1 = aClass.getClassNo();
                    if (!HttpUtil.isBlank(className1) && className1.equalsIgnoreCase(className)) return aClass;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the cart and search containers zero width with weight 0.5 each, so the two split the
     * row evenly.
     */
    private void setContainerWeights() {
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        LinearLayout.LayoutParams cartParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        View shopCart = findViewById(R.id.classes_shoppingcart_container_id);
        shopCart.setLayoutParams(cartParams);
        View search = findViewById(R.id.search_action_container_id);
        search.setLayoutParams(cartParams);
    }

    @Override
    public void finish() {
        // In the sidebar layout this screen lives inside the sidebar activity, so that activity is
        // closed instead of this one.
        if (isSidebarLayout() && (AppState.sideBarActivity != null)) {
            AppState.sideBarActivity.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same sidebar rule as finish.
        if (isSidebarLayout() && (AppState.sideBarActivity != null)) {
            AppState.sideBarActivity.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            case R.id.classes_shoppingcart_container_id:
                // Taps are ignored while a progress indicator is showing or before a class has
                // been chosen.
                if (!isProgressShowing()) {
                    if (selectedClass != null) {
                        Intent classListIntent = null;
                        // Hands the class being dropped to the next screen through shared state.
                        AppState.swapDropClass = selectedClass;
                        // savedClasses is cleared first so that it holds only the current cart
                        // entries, each wrapped in a new ClassSection built from that entry's
                        // data.
                        AppState.savedClasses.clear();
                        Iterator newSections = AppState.shoppingCart.iterator();
                        while (newSections.hasNext()) {
                            ClassSection nextClass = new ClassSection(((ClassSection) newSections.next()).getData());
                            AppState.savedClasses.add(nextClass);
                        }
                        classListIntent = new Intent(this, ClassesScreen.class);
                        // The enroll extra tells ClassesScreen that it is in the cart-swap flow,
                        // and the track extra labels it.
                        classListIntent.putExtra(IntentExtras.classEnroll, "SWSC");
                        classListIntent.putExtra("track", "Swapping ShoppingCart");
                        classListIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.shopping_car_enrollment_title));
                        startActivity(classListIntent);
                    }
                }
                break;
            case R.id.search_action_container_id:
                if (!isProgressShowing()) {
                    if (selectedClass != null) {
                        Intent searchIntent = null;
                        AppState.swapDropClass = selectedClass;
                        // Without a current term the search screen is not opened and the tap does
                        // nothing.
                        if (AppState.currentTerm != null) {
                            searchIntent = new Intent(this, EnrollmentSearchScreen.class);
                            searchIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.enrollment_search_title));
                            searchIntent.putExtra("track", "Swapping Search");
                            searchIntent.putExtra(IntentExtras.classEnroll, "SW");
                            // Passes the cleartop flag to the search screen.
                            searchIntent.putExtra("cleartop", true);
                            startActivity(searchIntent);
                        }
                    }
                }
                break;
            case R.id.radio_selected_id:
                if (!isProgressShowing()) {
                    // Each radio view's tag holds its row's ClassSection, and refreshing the
                    // adapter redraws the rows against the new selection.
                    selectedClass = (ClassSection) view.getTag();
                    adapter.notifyDataSetChanged();
                    View footerNavigator = findViewById(R.id.swap_classes_navigator_id);
                    // Once a class is selected, the footer with the swap actions becomes visible.
                    if (footerNavigator != null) {
                        footerNavigator.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_swap_classes);
        // Creates the shared list only on first use.
        if (swapClasses == null) swapClasses = new ArrayList();
        Intent intent = getIntent();
        ConfigNode config = ContentLookup.enrollmentModule.getConfig();
        String buttontext1 = intent.getStringExtra(IntentExtras.bannerButtonLabel);
        int flags = intent.getFlags();
        if (buttontext1 == null) {
            buttontext1 = getString(R.string.enrollment_back_label_button);
        }
        title3 = intent.getStringExtra(IntentExtras.bannerTitle);
        // Falls back to the default enrollment title when no banner title is passed.
        title3 = (title3 == null) ? getString(R.string.enrollment_title) : title3;
        termId = intent.getStringExtra(IntentExtras.classTermNo);
        // A blank term extra falls back to the current term, so AppState.currentTerm must be
        // non-null in that case.
        if (HttpUtil.isBlank(termId)) termId = AppState.currentTerm.getTermNo();
        showActionHeader(title3, getString(R.string.back), this);
        CourseFormatter.loadConfigByName(this, "enrollment_swap_list");
        emptySearchView = (TextView) findViewById(R.id.empty_search);
        emptySearchView.setVisibility(View.GONE);
        // The header TextView is looked up inside the search title container, not the whole
        // layout.
        headerText = (TextView) findViewById(R.id.search_title_id).findViewById(R.id.detail_header_text_id);
        headerText.setTextColor(ThemeColors.getPrimaryTextColor(this));
        headerText.setText(getString(R.string.swap_top_msg));
        headerText.setVisibility(View.VISIBLE);
        adapter = new SwapClassesAdapter(this);
        setListAdapter(adapter);
        // The service URL comes from the enrollment module's config node.
        serviceUrl = config.getValue("url");
        findViewById(R.id.search_action_container_id).setOnClickListener(this);
        findViewById(R.id.classes_shoppingcart_container_id).setOnClickListener(this);
        int color = ThemeColors.getSecondaryActionBarOverflowColor(this);
        // A LightingColorFilter with add 0 multiplies each channel by the theme color, which tints
        // the icons in that color.
        LightingColorFilter colorFilter = new LightingColorFilter(color, 0x00000000);
        ImageView searchImage = (ImageView) findViewById(R.id.search_action_image_id);
        Drawable searchImageSource = getResources().getDrawable(R.drawable.searchicon);
        searchImageSource.setColorFilter(colorFilter);
        searchImage.setImageDrawable(searchImageSource);
        ImageView carImage = (ImageView) findViewById(R.id.classes_shoppingcart_image_id);
        Drawable carImageSource = getResources().getDrawable(R.drawable.swapshoppingcart);
        carImageSource.setColorFilter(colorFilter);
        carImage.setImageDrawable(carImageSource);
        TextView carText = (TextView) findViewById(R.id.classes_shoppingcart_text_id);
        carText.setTextColor(ThemeColors.getPrimaryTextColor(this));
        TextView searchText = (TextView) findViewById(R.id.search_action_text_id);
        searchText.setTextColor(ThemeColors.getPrimaryTextColor(this));
        emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
        emptySection.setVisibility(View.GONE);
        emptyDetailsView = (TextView) findViewById(R.id.empty_section_details_id);
        setContainerWeights();
        // Replaces the shared list with a new copy of the enrolled classes and then redraws the
        // list.
        swapClasses.clear();
        swapClasses = new ArrayList(AppState.enrolledClasses);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // A long press of the menu key is consumed here, and every other key goes to the
                // default handling.
                if( event.isLongPress() ) handled = true;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen cancels any swap left over from the screen opened before.
        AppState.swapDropClass = null;
        AppState.swapTarget = null;
        emptySection.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The selection is cleared each time the screen starts, so the user must pick a class
        // again after coming back.
        selectedClass = null;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void startActivity(Intent intent) {
        // In the sidebar layout, launches are passed to the sidebar's openTrack so the next screen
        // opens inside it.
        if (isSidebarLayout() && (AppState.sideBarActivity != null)) {
            AppState.sideBarActivity.openTrack(intent);
        } else {
            super.startActivity(intent);
        }
    }
}
