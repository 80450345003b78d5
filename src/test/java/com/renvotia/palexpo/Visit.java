package com.renvotia.palexpo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A visitor's session: the program started as Start does (home screen, data loaded); screens opened from intents. */
public final class Visit {

    public final Host host;
    public final HomeActivity home;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public Visit() throws Exception {
        this(null);
    }

    /** The program started by a link ({@code <package>://…}), as a browser or another app starts it. */
    public Visit(String link) throws Exception {
        host = new Host(Host.shippedData());
        home = keep(Robolectric.buildActivity(HomeActivity.class, link == null ? null
                : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup()).get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        // the SDK's settings (update server: base of the PDF and picture links) are stored too
        assertTrue("settings stored", host.runUntil(() ->
                MyPISServicesExtFactory.getInstance().get_Update_base_url() != null, 10000));
        run(500);
    }

    public void run(long ms) throws Exception {
        host.runUntil(() -> false, ms);
    }

    /** The screen the code asked for last from {@code from}. */
    /** Types a search in the screen's search box and sends it. */
    public void search(Activity screen, String text) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.searchbox_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(800);
    }

    public static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return next;
    }

    /** Opens the screen an intent names, as Android would, and lets it load. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = keep(Robolectric.buildActivity(cls, intent).setup()).get();
        run(800);
        return activity;
    }

    private <C extends ActivityController<?>> C keep(C screen) {
        screens.add(screen);
        return screen;
    }

    /** Closes the screens (they leave the event bus, which outlives a test) and the server. */
    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the program itself
            }
        }
        host.stop();
    }

    public static List<String> rows(StickyListHeadersListView list) {
        return rows(list, R.id.item_exhibitor_name);
    }

    /** Rows of a list as "header: name" (the row's view {@code nameId}, or the category name). */
    public static List<String> rows(StickyListHeadersListView list, int nameId) {
        List<String> rows = new ArrayList<>();
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View header = adapter.getHeaderView(i, null, list);
            String title = header instanceof TextView ? ((TextView) header).getText().toString()
                    : header.findViewById(R.id.text) != null ? ((TextView) header.findViewById(R.id.text)).getText().toString() : "";
            View row = adapter.getView(i, null, list);
            View name = row.findViewById(row.findViewById(nameId) != null ? nameId : R.id.item_category_name);
            rows.add(title + ": " + firstText(name));
        }
        return rows;
    }

    public static String firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }
}
