/*
 * Checks the phone directory from the app's start: name search within a chosen scope, the
 * profile's call, text, email, map and share actions, saving to My Contacts, and the important
 * numbers list and detail. reset() clears the AppState statics an earlier test may have left and
 * is also used by TabletDirectoryTest, as is launch(). Helpers find a row by climbing from its
 * text to the list_item_id view, click a button inside a container and return the intent that
 * click started, and unwrap chooser intents. The names and myContacts helpers read the adapters of
 * ListFragments found among the top activity's support fragments, so they reflect adapter order
 * rather than screen position.
 */
package directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImportantNoDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MyContactsDirectoryFragment;
import com.school.model.DirectoryEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.AppDriver;

/** Directory search, profiles and important numbers on a phone, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * A new driver per test, so started-intent counts begin fresh.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.serve();
        // Runs after serve() and before any launch(), so every test starts with no saved contacts,
        // no chosen scope and no chosen profile.
        reset();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The directory state a test before left in the app's statics. */
    static void reset() {
        // These collections and fields are static and persist within the process, so a contact
        // saved or a scope chosen in one test would otherwise show up in the next.
        AppState.myContacts.clear();
        AppState.selectedScope = null;
        AppState.selectedContact = null;
        AppState.cachedHalls.clear();
        // a returning user: the start's one-time notification tutorial is not in the way
        AppState.canShowTutorial = false;
        // Paired with canShowTutorial false so the notification tutorial does not cover the home
        // screen after launch.
        com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter.setNotificationTutorialVersion("1.0");
    }

    @Test
    public void searchesByNameWithinTheChosenScope() {
        openDirectory();
        // With no search yet, the everyone page lists the whole sample directory of eight entries.
        List<String> everyone = names(DirectoryFragment.class);
        assertEquals(8, everyone.size());
        assertTrue(everyone.toString(), everyone.contains("Lee Grant") && everyone.contains("Alex Rivera"));
        // My Contacts is empty because reset() cleared it, and the page then shows its empty-list
        // message.
        assertTrue(names(MyContactsDirectoryFragment.class).isEmpty());
        assertTrue(app.text().contains(app.current().getString(R.string.directory_mycontacts_empty_msg)));

        // The lowercase query matches two capitalised names, so the search does not depend on
        // letter case.
        search("morgan");
        assertEquals(Arrays.asList("Dana Morgan", "Jordan Morgan"), names(DirectoryFragment.class));

        // The header's optional view opens the scope popup that chooseScope reads.
        app.click(R.id.header_optional_view_id);
        chooseScope("Students");
        // The chosen scope is kept in AppState.selectedScope, and the list narrows to the one
        // match in that scope.
        assertEquals("Students", AppState.selectedScope);
        assertEquals(Arrays.asList("Jordan Morgan"), names(DirectoryFragment.class));

        // a scope chosen while a search runs: its late answer is dropped and the shown list stays
        EditText field = (EditText) app.find(R.id.directory_search_id);
        field.setText("dana");
        // No idle() follows the search action, so the search is still outstanding when the scope
        // popup is opened and a new scope chosen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.find(R.id.header_optional_view_id).performClick();
        chooseScope("Everyone");
        // The list is read after chooseScope has idled, so it reflects whatever the dropped search
        // and the scope change left behind.
        assertEquals(Arrays.asList("Jordan Morgan"), names(DirectoryFragment.class));
    }

    @Test
    public void profileActionsAndMyContacts() throws Exception {
        openDirectory();
        search("dana");
        // An extra idle so the search results are in the list before the row is looked up.
        app.idle();
        row("Dana Morgan").performClick();
        app.idle();
        assertEquals(DirectoryDetailScreen.class, app.current().getClass());
        String profile = app.text();
        for (String shown : new String[] {"Dana Morgan", "Professor", "Biology", "555-0301", "dmorgan@sample.edu", "Science Hall 310"})
            assertTrue(shown + " in " + profile, profile.contains(shown));
        // The footer label that adds or removes the contact must reach a contrast ratio of at
        // least 4.5.
        assertTrue("the My Contacts footer readable", AppDriver.contrast(app.current().findViewById(R.id.text_contact_id)) >= 4.5);

        // Each clickIn call clicks again and starts a new intent, so the call button is clicked
        // twice here, once per assertion.
        assertEquals(Intent.ACTION_CALL, clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button2_id).getAction());
        assertEquals("tel:555-0301", clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button2_id).getDataString());
        // Texting and email go through a chooser, so chosen() checks the chooser and returns the
        // intent it wraps.
        assertEquals("smsto:555-0301", chosen(clickIn(R.id.directory_detail_phone_container_id, R.id.list_image_button1_id)).getDataString());
        assertEquals("mailto:dmorgan@sample.edu", chosen(clickIn(R.id.directory_detail_email_container_id, R.id.list_image_button2_id)).getDataString());
        Intent map = clickIn(R.id.directory_detail_address_container_id, R.id.list_image_button2_id);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent uses a geo: URI whose query holds the address with spaces
        // percent-encoded.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:") && map.getDataString().contains("Science%20Hall%20310"));

        // android.R.id.content is the activity's content root, so the header's share button is
        // found wherever it sits in the screen.
        Intent share = chosen(clickIn(android.R.id.content, R.id.header_optional_view_id));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared card travels as a file Uri in EXTRA_STREAM; the file is read from disk with
        // the platform default charset and checked for vCard lines.
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Dana Morgan") && card.contains("TEL;TYPE=work:555-0301") && card.contains("EMAIL;TYPE=work:dmorgan@sample.edu") && card.contains("ADR;TYPE=work:"));

        // add to My Contacts: kept in the preferences and listed on the My Contacts page
        app.current().findViewById(R.id.contact_container_id).performClick();
        app.idle();
        assertTrue(AppState.myContacts.containsKey("dmorgan"));
        Context context = RuntimeEnvironment.getApplication();
        // The saved contacts are stored as one string under directoryMyContacts in the
        // pushServicePref preferences; the default "" makes a missing value fail the check.
        assertTrue(context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_PRIVATE).getString(IntentExtras.directoryMyContacts, "").contains("dmorgan"));
        AppState.myContacts.clear();
        // Clearing the map first means getScopeCache can only find the key by reading the
        // preferences, which shows the save reached storage.
        assertTrue("read back from the preferences", DirectoryScreen.getScopeCache(context).containsKey("dmorgan"));
        app.back();
        assertEquals(DirectoryScreen.class, app.current().getClass());
        List<DirectoryEntry> mine = myContacts();
        assertEquals(1, mine.size());
        assertEquals("Dana Morgan", mine.get(0).getFormattedName());
        row("Dana Morgan").performLongClick();
        app.idle();
        // The remove action shown by the long click needs a contrast ratio of at least 3, lower
        // than the 4.5 required for the other labels.
        assertTrue("the red action readable", AppDriver.contrast((TextView) app.find(app.current().getString(R.string.directory_remove_mycontacts))) >= 3);

        // open it from My Contacts and remove it
        View saved = myContactsList().getListView().getChildAt(0).findViewById(R.id.list_item_id);
        saved.performClick();
        app.idle();
        assertEquals(DirectoryDetailScreen.class, app.current().getClass());
        // The same container now removes the contact because the profile is already saved.
        app.current().findViewById(R.id.contact_container_id).performClick();
        app.idle();
        assertFalse(AppState.myContacts.containsKey("dmorgan"));
        app.back();
        // After back(), the My Contacts page reflects the removal with no rows.
        assertEquals(0, myContacts().size());
    }

    @Test
    public void importantNumbers() throws Exception {
        // Important numbers are reached from the home screen, so only the start-up prompts are
        // cleared, not the directory.
        launch(app);
        app.click("Important Numbers");
        assertEquals(ImportantNosScreen.class, app.current().getClass());
        String list = app.text();
        for (String shown : new String[] {"Campus Police", "555-0911", "Health Center", "Registrar"})
            assertTrue(shown + " in " + list, list.contains(shown));

        row("Campus Police").performClick();
        app.idle();
        assertEquals(ImportantNoDetailScreen.class, app.current().getClass());
        String detail = app.text();
        for (String shown : new String[] {"Campus Police", "555-0911", "police@sample.edu", "5520 Campus Drive"})
            assertTrue(shown + " in " + detail, detail.contains(shown));

        Intent call = clickIn(R.id.importantno_detail_phone_container_id, R.id.list_image_button2_id);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0911", call.getDataString());
        // Important numbers offer no text button; email goes through a chooser as in the
        // directory.
        assertEquals("mailto:police@sample.edu", chosen(clickIn(R.id.importantno_detail_email_container_id, R.id.list_image_button2_id)).getDataString());

        Intent share = chosen(clickIn(android.R.id.content, R.id.header_optional_view_id));
        String card = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
        assertTrue(card, card.contains("FN:Campus Police") && card.contains("555-0911") && card.contains("police@sample.edu") && card.contains("5520 Campus Drive"));

        // Here the address button opens the app's own MapsScreen instead of a geo: intent, and the
        // contact becomes AppState.selectedBuilding.
        Intent map = clickIn(R.id.importantno_detail_address_container_id, R.id.list_image_button2_id);
        assertEquals(MapsScreen.class.getName(), map.getComponent().getClassName());
        assertEquals(MapsScreen.class, app.current().getClass());
        assertEquals("Campus Police", AppState.selectedBuilding.getFormattedName());
    }

    // ------------------------------------------------------------------

    private void openDirectory() {
        launch(app);
        app.click("Directory");
        assertEquals(DirectoryScreen.class, app.current().getClass());
    }

    /** Starts the app; a start-up prompt over the home screen is closed as a user would. */
    static void launch(AppDriver app) {
        // Closes up to five stacked dialogs, idling after each so the next can appear; the bound
        // keeps the loop finite if a dialog keeps coming back.
        app.launch();
        for (int prompts = 0; app.dialog() != null && prompts < 5; prompts++) {
            app.dialog().dismiss();
            app.idle();
        }
    }

    private void search(String text) {
        EditText field = (EditText) app.find(R.id.directory_search_id);
        // Setting the text alone does not search; the IME search action does, as the keyboard's
        // search key would, and idle() lets the results arrive.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    private void chooseScope(String scope) {
        // The scope menu is the last popup window recorded by Robolectric's shadow of the
        // application; the assertion fails clearly if the header click opened none.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the scope menu", menu);
        View content = menu.getContentView();
        // The popup's content is measured to a width of exactly 600 and at most 800 high, then
        // laid out, so its items have bounds before one is clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        // Scope items are found by a tag equal to the scope's name, not by their text.
        View item = content.findViewWithTag(scope);
        assertNotNull(scope + " in the scope menu", item);
        item.performClick();
        app.idle();
    }

    /** The list row (list_item_id) that shows text. */
    private View row(String text) {
        View v = app.find(text);
        while (v != null && v.getId() != R.id.list_item_id) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("a row with " + text + " in:\n" + app.text(), v);
        return v;
    }

    /** Clicks button inside container of the top activity; the intent it started. */
    private Intent clickIn(int container, int button) {
        // Counts the intents started before the click, so the one returned is the first started by
        // this click even if others were recorded earlier.
        int before = app.started().size();
        app.current().findViewById(container).findViewById(button).performClick();
        app.idle();
        assertTrue("an activity was started", app.started().size() > before);
        return app.started().get(before);
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The returned intent is the one the chooser wraps in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private ListFragment page(Class<? extends ListFragment> type) {
        // The top activity must be a FragmentActivity; isInstance also accepts subclasses, and the
        // first match in fragment order is returned.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (ListFragment) f;
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private ListFragment myContactsList() {
        return page(MyContactsDirectoryFragment.class);
    }

    /** The names a page lists. */
    private List<String> names(Class<? extends ListFragment> type) {
        ListFragment page = page(type);
        List<String> shown = new ArrayList<>();
        // Each adapter item is cast to DirectoryEntry and mapped to its formatted name, in adapter
        // order.
        for (int i = 0; i < page.getListAdapter().getCount(); i++) shown.add(((DirectoryEntry) page.getListAdapter().getItem(i)).getFormattedName());
        return shown;
    }

    private List<DirectoryEntry> myContacts() {
        ListFragment page = myContactsList();
        List<DirectoryEntry> shown = new ArrayList<>();
        // Returns the entries themselves, so callers can check fields beyond the listed name.
        for (int i = 0; i < page.getListAdapter().getCount(); i++) shown.add((DirectoryEntry) page.getListAdapter().getItem(i));
        return shown;
    }
}
