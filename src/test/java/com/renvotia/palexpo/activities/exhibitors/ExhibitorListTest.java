package com.renvotia.palexpo.activities.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.models.notes.NotesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private ExhibitorListActivity list(int tab, String type) throws Exception {
        return visit.open(new Intent(visit.home, ExhibitorListActivity.class).putExtra("tabSelected", tab)
                .putExtra("searchString", "").putExtra("typeObject", type));
    }

    private void click(ExhibitorListActivity screen, int tabId) throws Exception {
        screen.findViewById(tabId).performClick();
        visit.run(800);
    }

    private static StickyListHeadersListView listView(ExhibitorListActivity screen) {
        return (StickyListHeadersListView) screen.findViewById(R.id.exhibitors_list);
    }

    /** The tabs group exhibitors by letter, booth and sector; a row opens the detail; the types keep apart. */
    @Test
    public void tabsGroupTheExhibitorsOfTheirType() throws Exception {
        visit = new Visit();
        ExhibitorListActivity screen = list(ExhibitorListActivity.TAB_CATEGORIES, "EXPOSANTS.EXHIBITOR");
        StickyListHeadersListView list = listView(screen);
        assertEquals("[: Food and drink, : Machines and automation]", Visit.rows(list).toString());

        click(screen, R.id.exhibitors_tab_alphabetical);
        assertEquals("[A: Acme Robotics, H: Helvetia Foods]", Visit.rows(list).toString());
        click(screen, R.id.exhibitors_tab_booth);
        assertEquals("[A: Acme Robotics, H: Helvetia Foods]", Visit.rows(list).toString());
        click(screen, R.id.exhibitors_tab_sector);
        assertEquals("[Food Service: Helvetia Foods, Industry: Acme Robotics]", Visit.rows(list).toString());

        click(screen, R.id.exhibitors_tab_alphabetical);
        list.getWrappedList().performItemClick(null, 1, 0);
        Intent detail = Visit.next(screen);
        assertEquals(ExhibitorDetailActivity.class.getName(), detail.getComponent().getClassName());

        // other types: their own rows in every tab, whichever type was asked first
        ExhibitorListActivity associations = list(ExhibitorListActivity.TAB_BOOTH, "EXPOSANTS.ASSOCIATION");
        assertEquals("[S: Swiss Robotics Association]", Visit.rows(listView(associations)).toString());
        click(associations, R.id.exhibitors_tab_sector);
        assertEquals("[Industry: Swiss Robotics Association]", Visit.rows(listView(associations)).toString());
        ExhibitorListActivity partners = list(ExhibitorListActivity.TAB_ALPHABETICAL, "PARTNER");
        assertEquals("[G: Geneva Tourism]", Visit.rows(listView(partners)).toString());
        click(partners, R.id.exhibitors_tab_sector); // a sector logo named .jpg
        assertEquals("[Tourism: Geneva Tourism]", Visit.rows(listView(partners)).toString());
        assertEquals(0, listView(list(0, "COM_WRITTEN")).getAdapter().getCount());

        // my visit
        NotesManager.getInstance().insertFavoriteByObject(2, "EXPOSANTS.EXHIBITOR", visit.home);
        ExhibitorListActivity myVisit = list(ExhibitorListActivity.TAB_ALPHABETICAL_MYVISIT, "EXPOSANTS.EXHIBITOR");
        assertEquals("[H: Helvetia Foods]", Visit.rows(listView(myVisit)).toString());
        visit.search(myVisit, "robot");
        assertEquals("[]", Visit.rows(listView(myVisit)).toString());
    }

    /** A search keeps the matching rows, featured (paid keyword) ones on top; suggestions are the paid keywords; the side index jumps. */
    @Test
    public void searchFeaturedRowsAndSideIndex() throws Exception {
        visit = new Visit();
        ExhibitorListActivity screen = list(ExhibitorListActivity.TAB_ALPHABETICAL, "EXPOSANTS.EXHIBITOR");
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.searchbox_input);
        ListAdapter suggestions = input.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("Robot", suggestions.getItem(0));

        // the side index: a touch on the second letter shows its first row
        LinearLayout index = (LinearLayout) screen.findViewById(R.id.sideIndex);
        assertEquals("A", ((TextView) index.getChildAt(0)).getText().toString());
        assertEquals("H", ((TextView) index.getChildAt(1)).getText().toString());
        index.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        index.layout(0, 0, 40, 400);
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 300, 0);
        index.dispatchTouchEvent(touch);
        visit.run(200);
        assertEquals(1, listView(screen).getWrappedList().getSelectedItemPosition());

        visit.search(screen, "robot");
        StickyListHeadersListView list = listView(screen);
        assertEquals("[" + screen.getString(R.string.featured_title) + ": Acme Robotics, A: Acme Robotics]",
                Visit.rows(list).toString());

        // a blank search is no search: every row, none featured
        visit.search(screen, "  ");
        assertEquals("[A: Acme Robotics, H: Helvetia Foods]", Visit.rows(list).toString());
    }

    /** A drag on the side index, begun on the first letter, shows the first row of the letter it reaches. */
    @Test
    public void dragOnTheSideIndex() throws Exception {
        visit = new Visit();
        ExhibitorListActivity screen = list(ExhibitorListActivity.TAB_ALPHABETICAL, "EXPOSANTS.EXHIBITOR");
        View index = screen.findViewById(R.id.sideIndex);
        int[] at = new int[2];
        index.getLocationInWindow(at);
        float x = at[0] + index.getWidth() / 2f;
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, at[1] + index.getHeight() / 4f, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, x, at[1] + index.getHeight() * 3 / 4f, 0));
        visit.run(200);
        assertEquals(1, listView(screen).getWrappedList().getSelectedItemPosition());
    }
}
