package com.renvotia.palexpo.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.MapActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.palexpo.adapters.MenuAdapter;
import com.renvotia.palexpo.views.MyDrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private static String screen(Intent next) {
        return next.getComponent().getShortClassName()
                + (next.getStringExtra("typeObject") != null ? " " + next.getStringExtra("typeObject") : "");
    }

    /** The home menu opens; each entry opens its own screen (and only it); each row of the old menu dialog opens the drawer's screen. */
    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        visit = new Visit();
        assertTrue(visit.home.findViewById(R.id.fab_btn_wrapper).isShown());
        visit.home.findViewById(R.id.fab_btn_wrapper).performClick();
        MyDrawerLayout drawer = visit.home.getMenuDrawer();
        for (int i = 0; i < 10; i++) {
            visit.run(100);
            drawer.computeScroll(); // what drawing frames do on a device: the drawer slides in
        }
        assertTrue("drawer shown", drawer.isDrawerVisible(GravityCompat.START));

        RecyclerView list = visit.home.getMenuDrawerList();
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            MenuAdapter.ViewHolder row = (MenuAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            row.mTitle.performClick();
            Intent next = Visit.next(visit.home);
            assertEquals("one screen per entry", null, org.robolectric.Shadows.shadowOf(visit.home).getNextStartedActivity());
            opened.put(row.mTitle.getText().toString(), screen(next));
            if (!next.getComponent().getClassName().equals(MapActivity.class.getName())) {
                Activity screen = visit.open(next);
                assertTrue(screen.getClass().getSimpleName(), !screen.isFinishing());
            }
        }
        System.out.println(opened);
        assertEquals(".activities.exhibitors.ExhibitorListActivity EXPOSANTS.EXHIBITOR",
                opened.get(visit.home.getString(R.string.item_menu_exhibitors)));
        assertEquals(".activities.contacts.ContactListActivity CONTACTS.SPEAKER",
                opened.get(visit.home.getString(R.string.item_menu_speakers)));
        assertEquals(".activities.MapActivity", opened.get(visit.home.getString(R.string.item_menu_map)));

        // the old menu dialog, from the Exposants screen's menu button
        ExhibitorListActivity exhibitors = visit.open(new Intent(visit.home, ExhibitorListActivity.class)
                .putExtra("tabSelected", 0).putExtra("typeObject", "EXPOSANTS.EXHIBITOR"));
        exhibitors.getMenuButton().findViewById(R.id.button).performClick();
        visit.run(500);
        android.app.DialogFragment dialog = (android.app.DialogFragment) exhibitors.getFragmentManager()
                .findFragmentByTag("MENU_FRAGMENT");
        ViewGroup rows = (ViewGroup) dialog.getView().findViewById(R.id.menu_listview);
        // its own screen's row only closes the menu (left out); its "my visit" is the older screen
        opened.remove(visit.home.getString(R.string.item_menu_exhibitors));
        opened.put(visit.home.getString(R.string.item_menu_my_visit), ".activities.MyVisitActivity");
        Map<String, String> fromDialog = new LinkedHashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.item_menu_text)).getText().toString();
            if (opened.containsKey(title)) {
                rows.getChildAt(i).performClick();
                fromDialog.put(title, screen(Visit.next(exhibitors)));
            }
        }
        assertEquals(opened, fromDialog);
        assertTrue(exhibitors.isFinishing());
    }
}
