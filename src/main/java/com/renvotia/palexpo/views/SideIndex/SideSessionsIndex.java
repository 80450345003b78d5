/*
 * Builds a vertical letter index beside a list and reports the list row at which a touched
 * letter's group starts. setElements turns the first letters of a list of names into contiguous
 * letter groups. It stores each group as a [letter, start, end] row range in alphabet and as a
 * letter-to-start-row entry in sections. updateList then puts one TextView per group into the
 * sideIndex column. A touch on that column, or a scroll reaching this layout's gesture detector,
 * updates the stored touch point, and displayListItem maps its Y coordinate to a group and passes
 * that group's start row to the listener.
 */
package com.renvotia.palexpo.views.SideIndex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SideSessionsIndex
        extends RelativeLayout {

    private static final String LOG_TAG = "SideProductsIndex";

    private SideIndexListener                    mListener;
    private GestureDetector                      mGestureDetector;
    /**
     * Static, so the last touch point is shared by every instance of this view; onScroll moves it
     * relative to its previous value.
     */
    private static float sideIndexX = 0;
    private static float sideIndexY = 0;
    private        int   sideIndexHeight;
    /**
     * One entry per contiguous letter group: [0] the upper-cased letter, [1] and [2] the first and
     * last row of the group, both inclusive.
     */
    private List<Object[]>                  alphabet = new ArrayList<>();
    /**
     * Letter to the first row of its group; displayListItem looks up the touched entry's letter
     * here, so keys must match the alphabet letter strings exactly.
     */
    private HashMap<String, Integer> sections = new HashMap<>();
    private int indexListSize;

    public SideSessionsIndex(Context context) {
        super(context);
        init();
    }

    public SideSessionsIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideSessionsIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_side_index, this);
        mGestureDetector = new GestureDetector(getContext(), new SideIndexGestureListener());
    }

    public void setListener(SideIndexListener listener) {
        mListener = listener;
    }


    /**
     * Both tables are cleared first, so each call replaces the previous index instead of appending
     * to it.
     */
    public void setElements(List<? extends SearchableObject> listSessions, List<String> categoriesAllElements, boolean categoriesOnly) {
        alphabet.clear();
        sections.clear();
        updateIndex(listSessions, categoriesAllElements, categoriesOnly);
        updateList();
    }

    /**
     * Example with names Apple, Art, Bio, Chem: alphabet becomes [A,0,1], [B,2,2], [C,3,3] and
     * sections maps A to 0, B to 2 and C to 3. A letter that comes back after a different one gets
     * a second alphabet entry, and sections keeps its later start.
     */
    private void updateIndex(List<? extends SearchableObject> listSessions, List<String> categoriesAllElements, boolean compareToCategories) {
        int totalNumberRows = 0;
        int start = 0;
        String previousLetter = null;
        Pattern numberPattern = Pattern.compile("[0-9]");

        int size;
        // The flag only chooses which list bounds the loop; letters are always read from
        // categoriesAllElements, so that list must be at least as long as the chosen size.
        if (compareToCategories) {
            size = categoriesAllElements.size();
        } else {
            size = listSessions.size();
        }

        for (int position = 0; position < size; position++) {

            String firstLetter = String.valueOf(Utils.getFirstLetter(categoriesAllElements.get(position))).toUpperCase();

            // Group numbered first names under
            // numeric index
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }

            // If we've changed to a new letter, add the
            // previous letter to the alphabet array
            if (previousLetter != null && !firstLetter.equalsIgnoreCase(previousLetter)) {
                // Get the number of occurences of
                // the current index item
                int end = totalNumberRows - 1;

                // Add the index item to the list
                Object[] tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.FRANCE);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);

                start = end + 1;

            }

            // Check if we need to add a header row
            if (!firstLetter.equalsIgnoreCase(previousLetter)) {
                // Upper-cased with the same locale as the alphabet entries so the lookup in
                // displayListItem finds the key.
                sections.put(firstLetter.toUpperCase(Locale.FRANCE), start);
            }

            // Store the current first letter
            // for comparison next time
            previousLetter = firstLetter;
            totalNumberRows++;
        }

        // Save the last letter
        if (previousLetter != null) {
            // Groups are only emitted when the letter changes, so the final group is added here;
            // with an empty list previousLetter stays null and alphabet stays empty.
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.FRANCE);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = totalNumberRows - 1;
            alphabet.add(tmpIndexItem);
        }
    }

    private void updateList() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();

        // can't have less than 1 elements...
        if (indexListSize >= 1) {

            int tmpIndexListSize = indexListSize;
            double delta;
            if (tmpIndexListSize > 0) {
                // Both operands are the same int, so delta is 1 and the loop adds one TextView for
                // each alphabet entry, in order.
                delta = indexListSize / tmpIndexListSize;
            } else {
                delta = 1;
            }

            Object[] tmpIndexItem;
            String tmpLetter;
            TextView tmpInnnerTV;
            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (double position = 1; position <= indexListSize; position += delta) {
                tmpIndexItem = alphabet.get((int) position - 1);
                tmpLetter = tmpIndexItem[0].toString();
                tmpInnnerTV = (TextView) inflater.inflate(R.layout.item_index, sideIndex, false);
                tmpInnnerTV.setText(tmpLetter);
                sideIndex.addView(tmpInnnerTV);
            }
            sideIndexHeight = sideIndex.getHeight();
            sideIndex.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d(LOG_TAG, "letter onTouchEvent: " + event.toString());
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    displayListItem();
                    // The event is consumed so the following move events of the drag arrive here.
                    return true;
                }

            });
        }
    }

    public void displayListItem() {
        try {
            LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
            // Reread on every call so the mapping uses the column's current laid-out height rather
            // than the value captured in updateList.
            sideIndexHeight = sideIndex.getHeight();

            double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
            // Each letter owns an equal band of the column. Example: height 520 px and 26 letters
            // give 20 px per letter, so Y = 95 selects entry 4, the fifth letter. With no letters
            // the divisor is Infinity, itemPosition is 0 and the size check below skips selection.
            int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

            // A point below the last band is ignored; a point far enough above the column gives a
            // negative position, which throws in alphabet.get and ends in the catch below, as does
            // a missing sections key when unboxed.
            if (itemPosition < alphabet.size()) {
                Object[] indexItem = alphabet.get(itemPosition);

                int subitemPosition = sections.get(indexItem[0]);

                Log.d(LOG_TAG, "displayListItem: " + subitemPosition);

                if(mListener != null){
                    mListener.selectSection(subitemPosition);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(LOG_TAG, "Index onTouchEvent: " + event.toString());
        return this.mGestureDetector.onTouchEvent(event);
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(LOG_TAG, "onFling: " + "motionEvent1" + e1.toString() + " - motionEvent2" + e2 + " - distanceX: " + distanceX + " - distanceY: " + distanceY);
            // distanceX and distanceY are the previous minus the current position, so subtracting
            // them moves the stored point along with the finger.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            // Selection is skipped while either coordinate is negative; returning false leaves the
            // scroll unconsumed.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return false;
        }
    }
}
