package settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import java.lang.reflect.Field;
import java.util.List;

import start.AppDriver;

/** What the settings and info tests do beyond the shared driver: overflow popups, dialog list items, the last intent. */
public final class SettingsDriver {
    private SettingsDriver() {
    }

    /** Launches the app for a user past the notification tutorial and the start-up prompts. */
    static void launch(AppDriver app) {
        com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter.setNotificationTutorialVersion("1.0");
        AppState.canShowPrompts = AppState.canShowTutorial = false;
        app.launch();
    }

    /** Opens the top screen's header overflow menu and taps the item with that label. */
    static void overflow(AppDriver app, String label) throws Exception {
        app.click(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.header_overflow_view_id);
        PopupWindow popup = null;
        for (Class<?> k = app.current().getClass(); k != null && popup == null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (PopupWindow.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(app.current()) != null && ((PopupWindow) f.get(app.current())).isShowing()) popup = (PopupWindow) f.get(app.current());
                }
        if (popup == null) throw new AssertionError("no overflow menu shows");
        ListView list = popup.getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(row.getTag())) {
                row.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no overflow item " + label);
    }

    /** Taps the item at position in the list of the alert dialog showing. */
    static void dialogItem(AppDriver app, int position) {
        Dialog dialog = app.dialog();
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(null, position, position);
        app.idle();
    }

    /** Taps the row of the list (under the top screen) that shows text, as a finger on the row does. */
    static void listItem(AppDriver app, String text) {
        View shown = app.find(text);
        if (shown == null) throw new AssertionError("no " + text + " in:\n" + app.text());
        View row = shown;
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.idle();
    }

    /** Taps the side bar item that shows text. */
    public static void sideBarItem(AppDriver app, String text) {
        View row = app.find(text);
        if (row == null && app.find(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.sidebar_header_button_left_id) != null) {
            app.click(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.sidebar_header_button_left_id);
            row = app.find(text);
        }
        if (row == null) {
            // a row scrolled out of the side bar's list: tapped through the list, as a finger on it does
            android.widget.ExpandableListView list = app.current().findViewById(com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.sidebar_expandable_list);
            android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++)
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    View child = adapter.getChildView(g, c, false, null, list);
                    if (AppDriver.texts(child).stream().anyMatch(t -> t.endsWith(": " + text))) {
                        list.expandGroup(g);
                        int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
                        list.performItemClick(child, flat, adapter.getChildId(g, c));
                        app.idle();
                        return;
                    }
                }
        }
        if (row == null) throw new AssertionError("no " + text + " in:\n" + app.text());
        while (row.getId() != com.renrilor.northeastern.illinois.university.m.campuslife.directory.R.id.list_item_2_id) row = (View) row.getParent();
        row.performClick();
        app.idle();
    }

    /** A copy of the sample data (in dir) whose config.xml has the given home layout. */
    static java.nio.file.Path dataWithLayout(java.nio.file.Path dir, String layout) throws java.io.IOException {
        java.nio.file.Path from = server.ContentServer.defaultDataDir();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator)
                if (!java.nio.file.Files.isDirectory(f)) {
                    java.nio.file.Files.createDirectories(dir.resolve(from.relativize(f)).getParent());
                    java.nio.file.Files.copy(f, dir.resolve(from.relativize(f)));
                }
        }
        java.nio.file.Path config = dir.resolve("config.xml");
        java.nio.file.Files.writeString(config, java.nio.file.Files.readString(config)
                .replaceFirst("<key>designLayout</key><string>[^<]*", "<key>designLayout</key><string>" + layout));
        return dir;
    }

    /** The last intent the app started (inside or outside the app). */
    static Intent last(AppDriver app) {
        List<Intent> started = app.started();
        return started.get(started.size() - 1);
    }

    /** The intent a chooser offers. */
    static Intent chosen(Intent chooser) {
        if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) throw new AssertionError("not a chooser: " + chooser);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
