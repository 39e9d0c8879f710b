package feeds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

/** What the feed, events, images and admissions tests share: opening a shown item, reading every row of a list, and sample data listing oldest first. */
final class FeedsDriver {
    private FeedsDriver() {
    }

    /** Taps the shown view with this text as a user would: its clickable view, else its row in a list. */
    static void open(AppDriver app, String text) {
        View v = app.find(text);
        if (v == null) v = scrollTo(app, text);
        if (v == null) throw new AssertionError("no shown view with " + text + " in:\n" + app.text());
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                if (c.hasOnClickListeners()) c.performClick();
                else list.performItemClick(c, position, list.getItemIdAtPosition(position));
                app.idle();
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap on " + text);
    }

    /** Scrolls the first list with a row showing this text to that row, as a user would, and finds it there. */
    private static View scrollTo(AppDriver app, String text) {
        for (AbsListView list : all(app.window(), AbsListView.class, new ArrayList<>()))
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                    list.setSelection(i);
                    app.idle();
                    return app.find(text);
                }
        return null;
    }

    /** The texts of every group and child row of the first expandable list under root (also rows not on screen). */
    static List<String> rows(View root) {
        ExpandableListView list = first(root, ExpandableListView.class);
        List<String> rows = new ArrayList<>();
        if (list == null) return rows;
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add("# " + String.join(" | ", texts(adapter.getGroupView(g, true, null, list))));
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                rows.add(String.join(" | ", texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))));
        }
        return rows;
    }

    /** The texts of every row of a list adapter. */
    static List<String> rows(AdapterView<? extends ListAdapter> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /** A copy of the sample data in dir whose feed modules are set to list oldest first. */
    static Path oldestFirst(Path dir) throws IOException {
        return AppDriver.copyOfSample(dir, config -> config.replace("Newest to Oldest", "Oldest to Newest"));
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }
}
