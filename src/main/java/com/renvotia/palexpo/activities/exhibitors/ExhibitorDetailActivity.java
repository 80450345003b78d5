/*
 * Shows the detail screen for one exhibitor-like entry (exhibitor, association, partner, sponsor
 * or communication) that it looks up by id in the Congress singleton. onCreate resolves the entry,
 * initializeViews binds every view and listener, and paintViews then fills each section, hiding
 * parts by the entry's type string and by which data is present. The my-visit and checked buttons
 * change state through NotesManager, and each change is followed by paintButtons and a sticky
 * EventBus post of the entry. Notes are listed by a NoteFragment that is rebuilt whenever a note
 * is created or the list reports a change. The three related lists work as an accordion, and their
 * rows open other detail screens.
 */
package com.renvotia.palexpo.activities.exhibitors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.notes.NoteCreateActivity2;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity2;
import com.renvotia.palexpo.activities.products.ProductDetailActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.fragments.NoteFragment;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.AttachedFileView;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.ContactView;
import com.renvotia.palexpo.views.LocationPopupView;
import com.renvotia.palexpo.views.TagCloud.TagCloud;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExhibitorDetailActivity extends BaseActivity implements View.OnClickListener, LocationPopupView.LocationPopUpListener, NoteFragment.OnListFragmentInteractionListener {

    private static final String TAG = ExhibitorDetailActivity.class.getSimpleName();
    /**
     * Key for the exhibitor id, used both in the launch intent extras and in the saved instance
     * state.
     */
    private static final String ARG_ID_EXHIBITOR = "idExhibitor";

    private ImageView mExhibitorLogo;
    private TextView mExhibitorName;
    private TextView mExhibitorLocation;
    private TextView mExhibitorDescription;
    private TagCloud mExhibitorCategories;
    private View mAddToMyVisitWrapper;
    private View mCheckedWrapper;
    private View mAddNoteWrapper;
    private View mButtonsWrapper;
    private ScrollView mScrollView;
    private View mExhibitorLocationWrapper;
    private TagCloud mExhibitorKeywords;
    private Button mAddToMyVisitButton;
    /**
     * Shown over the my-visit button while the entry is not in my visit; paintButtons hides it
     * once the entry is added.
     */
    private View mAddToMyVisitButtonMask;
    private Button mCheckedButton;
    /**
     * Shown over the checked button while the entry is unchecked; paintButtons hides it once the
     * entry is checked.
     */
    private View mCheckedButtonMask;
    private Button mAddNoteButton;
    private ContactView mContact;
    private AttachedFileView mAttachedFile;
    /**
     * Holds the last popup opened by onClickLocation so that onBackPressed can close it.
     */
    private LocationPopupView mLocationPopupView;
    private ImageView mNotes;

    private View mSimilarExhibitorsWrapper;
    private LinearLayout mSimilarExhibitorsItemsWrapper;
    private View mSimilarExhibitorsHeader;

    private View mRelatedSessionsWrapper;
    private LinearLayout mRelatedSessionsItemsWrapper;
    private View mRelatedSessionsHeader;

    private View mRelatedProductsWrapper;
    private LinearLayout mRelatedProductsItemsWrapper;
    private View mRelatedProductsHeader;

    private ImageView mSectorMain;
    private ImageView mSectorSecondary;
    private ImageView mSectorTerciary;
    private View mSectorsWrapper;
    /**
     * A new fragment replaces this one on each call to paintListNotes.
     */
    private NoteFragment mNotesFragment;
    private LinearLayout mListNotes;

    /**
     * Set only in onCreate. Most painting and click code reads it without a null check, while
     * onResume and onSaveInstanceState do check it.
     */
    private Exhibitor mExhibitor;

    /**
     * Each row inflated by the matching paint method is appended to its list; removeAllViews on
     * the wrapper does not clear these lists.
     */
    private List<View> mSimilarExhibitorsViews;
    private List<View> mRelatedSessionsViews;
    private List<View> mRelatedProductsViews;

    /**
     * Only the id travels in the intent, and the receiving screen looks the entry up again, so
     * pExhibitor must be non-null and have its id set.
     */
    public static void startActivity(final Context context, final Exhibitor pExhibitor, final boolean pRemoveRoot) {
        Intent intent = new Intent(context, ExhibitorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ID_EXHIBITOR, pExhibitor.id);
        intent.putExtras(bundle);
        if (pRemoveRoot) {
            // With CLEAR_TOP, an instance of this screen already in the task is brought forward
            // and the screens above it are cleared. The similar-exhibitor rows pass false, so
            // their detail screens stack on this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, because every findViewById call there
        // depends on it.
        setContentView(R.layout.activity_detail_exhibitor);

        // Check if we're restoring from a previous state
        if (savedInstanceState != null) {
            // After a process restart the entry is rebuilt from the saved id rather than from the
            // intent.
            restoreState(savedInstanceState);
        }
        else {
            // Get arguments
            int idExhibitor = getIntent().getExtras().getInt(ARG_ID_EXHIBITOR);
            mExhibitor = Congress.getInstance().getExhibitorById(idExhibitor);
        }
        // Views must be bound before paintViews runs, since every paint method writes to these
        // fields.
        initializeViews();
        paintViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mExhibitor != null) {
            // Only the id is saved. If the lookup failed and mExhibitor is null, nothing is
            // stored, and restoreState later reads 0.
            outState.putInt(ARG_ID_EXHIBITOR, mExhibitor.id);
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when no id was saved, and that value is used for the lookup.
        int idExhibitor = savedInstanceState.getInt(ARG_ID_EXHIBITOR);
        mExhibitor = Congress.getInstance().getExhibitorById(idExhibitor);
    }

    @Override
    protected void onResume() {
        // Change the title in the action bar
        if(mExhibitor != null) {
            // Sets the menu title by type. PARTNER and SPONSOR share the partners title, and both
            // an unknown type and a null entry fall back to the exhibitors title.
            if (mExhibitor.type.equals("PARTNER")) {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_partners));
            }else if  (mExhibitor.type.equals("SPONSOR")) {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_partners));
            }else if  (mExhibitor.type.equals("COM_POSTER")) {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_communications_printed));
            }else if  (mExhibitor.type.equals("COM_WRITTEN")) {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_communications_published));
            }
            else if (mExhibitor.type.equals("EXPOSANTS.ASSOCIATION")) {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_associations));
            } else {
                MyApplication application = (MyApplication) getApplication();
                application.setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
            }
        }else{
            MyApplication application = (MyApplication) getApplication();
            application.setCurrentMenuTitle(getString(R.string.item_menu_exhibitors));
        }

        // The title is set before super.onResume, so the base class already sees the new value
        // when it resumes.
        super.onResume();
    }

    private void initializeViews() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mExhibitorLogo = (ImageView) findViewById(R.id.detail_exhibitor_logo);
        mNotes = (ImageView) findViewById(R.id.detail_exhibitor_button_list_notes);
        // Every listener set to this in initializeViews is dispatched by view id in onClick.
        mNotes.setOnClickListener(this);
        mListNotes = (LinearLayout) findViewById(R.id.detail_exhibitor_container_list_notes);
        mExhibitorName = (TextView) findViewById(R.id.detail_exhibitor_name);
        mExhibitorLocation = (TextView) findViewById(R.id.detail_exhibitor_location);
        mExhibitorLocationWrapper = findViewById(R.id.detail_exhibitor_location_wrapper);
        mExhibitorDescription = (TextView) findViewById(R.id.detail_exhibitor_description);
        mExhibitorCategories = (TagCloud) findViewById(R.id.detail_exhibitor_categories);
        mExhibitorKeywords = (TagCloud) findViewById(R.id.detail_exhibitor_tags);

        mSectorsWrapper = findViewById(R.id.detail_exhibitor_sectors);
        mSectorMain = (ImageView) findViewById(R.id.detail_exhibitor_sector_1);
        mSectorSecondary = (ImageView) findViewById(R.id.detail_exhibitor_sector_2);
        mSectorTerciary = (ImageView) findViewById(R.id.detail_exhibitor_sector_3);

        mButtonsWrapper = findViewById(R.id.detail_exhibitor_buttons_wrapper);
        mAddToMyVisitWrapper = findViewById(R.id.detail_exhibitor_button_my_visit_wrapper);
        mAddToMyVisitButton = (Button) findViewById(R.id.detail_exhibitor_button_my_visit);
        mAddNoteWrapper = findViewById(R.id.detail_exhibitor_button_note_wrapper);
        mAddNoteButton = (Button) findViewById(R.id.detail_exhibitor_button_note);
        mCheckedWrapper = findViewById(R.id.detail_exhibitor_button_check_wrapper);
        mCheckedButton = (Button) findViewById(R.id.detail_exhibitor_button_check);
        mAddToMyVisitButtonMask = findViewById(R.id.detail_exhibitor_button_my_visit_mask);
        mCheckedButtonMask = findViewById(R.id.detail_exhibitor_button_check_mask);

        setBannerView((BannerView) findViewById(R.id.banner));

        mCheckedButton.setOnClickListener(this);
        mAddToMyVisitButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        // The location wrapper is clickable only while paintViewsHeader leaves it visible, which
        // needs a booth name.
        mExhibitorLocationWrapper.setOnClickListener(this);

        mAttachedFile = (AttachedFileView) findViewById(R.id.detail_exhibitor_AttachedPDF);
        mContact = (ContactView) findViewById(R.id.detail_exhibitor_contact_1);

        mSimilarExhibitorsWrapper = findViewById(R.id.detail_exhibitor_related_exhibitors_wrapper);
        mRelatedSessionsWrapper = findViewById(R.id.detail_exhibitor_related_sessions_wrapper);
        mRelatedProductsWrapper = findViewById(R.id.detail_exhibitor_related_products_wrapper);

        mSimilarExhibitorsItemsWrapper = (LinearLayout) findViewById(R.id.detail_exhibitor_related_exhibitors_items_wrapper);
        mRelatedSessionsItemsWrapper = (LinearLayout) findViewById(R.id.detail_exhibitor_related_sessions_items_wrapper);
        mRelatedProductsItemsWrapper = (LinearLayout) findViewById(R.id.detail_exhibitor_related_products_items_wrapper);
        mSimilarExhibitorsHeader = findViewById(R.id.detail_exhibitor_related_exhibitors_header);
        mRelatedSessionsHeader = findViewById(R.id.detail_exhibitor_related_sessions_header);
        mRelatedProductsHeader = findViewById(R.id.detail_exhibitor_related_products_header);

        mSimilarExhibitorsHeader.setOnClickListener(this);
        mRelatedSessionsHeader.setOnClickListener(this);
        mRelatedProductsHeader.setOnClickListener(this);

        // Created here, before paintViews, because the related-list painters append rows to them.
        mSimilarExhibitorsViews = new ArrayList<View>();
        mRelatedSessionsViews = new ArrayList<View>();
        mRelatedProductsViews = new ArrayList<View>();
    }

    private void paintViews() {

        // Any exception from a step is only logged and stops the steps after it, so later sections
        // keep their layout defaults.
        try {

            // paintButtons runs after paintLogoAndSectors, so its per-type hiding of the sectors
            // wrapper and logo comes last. paintListNotes runs last so that the notes fragment
            // attaches to the container that paintButtons may have hidden.
            paintViewsHeader();
            paintLogoAndSectors();
            paintViewDescription();
            paintButtons();
            paintViewAttachedFile();
            paintViewContacts();
            paintViewCategory();
            paintViewKeywords();
            paintSimilarExhibitors();
            paintRelatedSessions();
            paintRelatedProducts();
            paintListNotes();


            // Hide the container of lists if there is no item in it
            if (mSimilarExhibitorsWrapper.getVisibility() != View.VISIBLE && mRelatedSessionsWrapper.getVisibility() != View.VISIBLE && mRelatedProductsWrapper.getVisibility() != View.VISIBLE) {

                ((ViewGroup) mSimilarExhibitorsWrapper.getParent()).setVisibility(View.GONE);

                // Only the bottom padding is replaced, with the padding_avoid_menu dimension; the
                // left, top and right padding are kept.
                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), (int) getResources().getDimension(R.dimen.padding_avoid_menu));

            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    private void paintViewsHeader() {
        mExhibitorName.setText(mExhibitor.name);

        // Only an exact empty string hides the location. Any other value, including whitespace,
        // shows the row.
        if("".equals(mExhibitor.getBoothInternalName())) {

            mExhibitorLocationWrapper.setVisibility(View.GONE);


        } else {

            mExhibitorLocationWrapper.setVisibility(View.VISIBLE);

            // Produces text of the form "<prefix>: <formatted location>".
            mExhibitorLocation.setText(getString(R.string.detail_location_prefix) + ": " + mExhibitor.getLocationFormatted());
        }
    }

    private void paintLogoAndSectors() {

        ImageLoader.getInstance().displayImage("file://" + mExhibitor.getPicture(), mExhibitorLogo);

        // Emptiness is tested on getMainSectorLogo, while the image that is loaded comes from
        // getLogoMainSector.
        if (mExhibitor.getMainSectorLogo().equals("")) {
            mSectorMain.setVisibility(View.GONE);
            // If any one of the three sector logos is empty, the whole sectors wrapper is hidden.
            // Nothing in this method makes the wrapper visible again.
            mSectorsWrapper.setVisibility(View.GONE);

        } else {
            ImageLoader.getInstance().displayImage("file://" + mExhibitor.getLogoMainSector(), mSectorMain);

            mSectorMain.setVisibility(View.VISIBLE);
        }

        if (mExhibitor.getSecondarySectorLogo().equals("")) {

            mSectorSecondary.setVisibility(View.GONE);
            mSectorsWrapper.setVisibility(View.GONE);

        } else {

            ImageLoader.getInstance().displayImage("file://" + mExhibitor.getLogoSecondarySector(), mSectorSecondary);

            mSectorSecondary.setVisibility(View.VISIBLE);
        }

        if (mExhibitor.getTertiarySectorLogo().equals("")) {

            mSectorTerciary.setVisibility(View.GONE);
            mSectorsWrapper.setVisibility(View.GONE);

        } else {

            ImageLoader.getInstance().displayImage("file://" + mExhibitor.getLogoTerciarySector(), mSectorTerciary);

            mSectorTerciary.setVisibility(View.VISIBLE);
        }


    }

    private void paintViewDescription() {

        // A null description or one that is only whitespace hides the text view, instead of
        // showing an empty block.
        if (mExhibitor.description != null && mExhibitor.description.trim().length() > 0) {
            mExhibitorDescription.setText(mExhibitor.description);
        } else {
            mExhibitorDescription.setVisibility(View.GONE);
        }

    }

    /**
     * The NewApi lint check is suppressed because the theme-aware getDrawable call is guarded by
     * the SDK check below.
     */
    @SuppressLint("NewApi")
    private void paintButtons() {
        // Checked button
        if (NotesManager.getInstance().isChecked(mExhibitor.type, mExhibitor.id)) {
            mCheckedButton.setText(getString(R.string.detail_button_visit_visited));
            mCheckedButtonMask.setVisibility(View.GONE);
        } else {
            mCheckedButton.setText(getString(R.string.detail_button_visit_not_visited));
            mCheckedButtonMask.setVisibility(View.VISIBLE);
        }

        // Add to my visit button
        if (NotesManager.getInstance().isInMyVisit(mExhibitor.type, mExhibitor.id)) {

            mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_added));
            mAddToMyVisitButtonMask.setVisibility(View.GONE);

            // Notes Button
            if (NotesManager.getInstance().haveNotes(mExhibitor.type, mExhibitor.id)) {
                Log.i("TEST", "Activate mNotes");

                mNotes.setVisibility(View.VISIBLE);
                // From Lollipop on, the drawable is resolved with the activity theme; older
                // versions use the one-argument overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
                } else {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }
            } else {
                Log.i("TEST", "DesacActivate mNotes");
                mNotes.setVisibility(View.GONE);
                mListNotes.setVisibility(View.GONE);
            }

        } else {

            mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_not_added));
            mAddToMyVisitButtonMask.setVisibility(View.VISIBLE);

            mNotes.setVisibility(View.GONE);
            mListNotes.setVisibility(View.GONE);

        }


        // PARTNER, SPONSOR, COM_POSTER and COM_WRITTEN hide the note and my-visit buttons and the
        // sectors. Other types, such as EXPOSANTS.EXHIBITOR and EXPOSANTS.ASSOCIATION, keep them.
        if (mExhibitor.type.equals("PARTNER")) {

            mAddNoteWrapper.setVisibility(View.GONE);

            mAddToMyVisitWrapper.setVisibility(View.GONE);

            mSectorsWrapper.setVisibility(View.GONE);

            // Clearing the listeners means hidden buttons can never reach onClick. paintButtons
            // runs again after each toggle, so this is simply repeated.
            mAddToMyVisitButton.setOnClickListener(null);
            mAddNoteButton.setOnClickListener(null);

        }else if (mExhibitor.type.equals("SPONSOR")) {

            mAddNoteWrapper.setVisibility(View.GONE);

            mAddToMyVisitWrapper.setVisibility(View.GONE);

            mSectorsWrapper.setVisibility(View.GONE);

            mAddToMyVisitButton.setOnClickListener(null);
            mAddNoteButton.setOnClickListener(null);

        }else if (mExhibitor.type.equals("COM_POSTER")) {
            // Posters always drop the logo, whatever picture they have.
            mExhibitorLogo.setVisibility(View.GONE);

            mAddNoteWrapper.setVisibility(View.GONE);

            mAddToMyVisitWrapper.setVisibility(View.GONE);

            mSectorsWrapper.setVisibility(View.GONE);

            mAddToMyVisitButton.setOnClickListener(null);
            mAddNoteButton.setOnClickListener(null);

        }else if (mExhibitor.type.equals("COM_WRITTEN")) {

            mAddNoteWrapper.setVisibility(View.GONE);

            mAddToMyVisitWrapper.setVisibility(View.GONE);

            mSectorsWrapper.setVisibility(View.GONE);

            mAddToMyVisitButton.setOnClickListener(null);
            mAddNoteButton.setOnClickListener(null);

            // A written communication hides its logo only when its picture is the no-logo
            // placeholder path, compared without regard to case.
            if (mExhibitor.getPicture().equalsIgnoreCase(MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures"))) {
                mExhibitorLogo.setVisibility(View.GONE);
            }
        }

    }


    private void paintViewCategory() {

        // Categories are always hidden, whatever the entry holds.
        mExhibitorCategories.setVisibility(View.GONE);

    }

    private void paintViewKeywords() {
        mExhibitorKeywords.setTags(mExhibitor.getVisibleKeywords());
    }

    private void paintViewContacts() {
        if (mExhibitor.hasContact()) {
            // The second argument is passed as an empty string.
            mContact.paintView(mExhibitor.name, "", mExhibitor.address, mExhibitor.url, mExhibitor.email, mExhibitor.phoneNumber);
        }else{
            mContact.setVisibility(View.GONE);
        }
    }

    private void paintViewAttachedFile() {

        if (mExhibitor.hasAttachedFile()) {
            mAttachedFile.paintView(mExhibitor.getUrlPDFExposant(), mExhibitor.getSimpleUrlPDFExposant());
        }else{
            mAttachedFile.setVisibility(View.GONE);
        }
    }

    private void paintSimilarExhibitors() {

        // An empty list hides the whole section, header included, and counts toward the check in
        // paintViews that hides the related-lists parent.
        if (mExhibitor.getSimilarExhibitors().isEmpty()) {
            mSimilarExhibitorsWrapper.setVisibility(View.GONE);
        } else {

            // Unihide the wrapper
            mSimilarExhibitorsWrapper.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Clears earlier rows so that painting again does not duplicate them.
            mSimilarExhibitorsItemsWrapper.removeAllViews();
            // Paint the list
            for (final Exhibitor exhibitor : mExhibitor.getSimilarExhibitors()) {

                // With a null parent, the row's root layout attributes are ignored, and the row
                // gets default LinearLayout params when it is added.
                View similarLayout = inflater.inflate(R.layout.item_similar_exhibitors, null);
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.main_color_transparency));

                TextView name = (TextView) similarLayout.findViewById(R.id.item_related_exhibitors_name);
                TextView location = (TextView) similarLayout.findViewById(R.id.item_related_exhibitors_location);
                View checked = similarLayout.findViewById(R.id.item_related_exhibitors_icons_checked);
                View myVisit = similarLayout.findViewById(R.id.item_related_exhibitors_icons_my_visit);

                // An exception while a row is filled, before it is added, drops only that row, and
                // it does so silently.
                try {
                    name.setText(exhibitor.name);
                    location.setText(exhibitor.getLocationFormatted());
                    checked.setVisibility(NotesManager.getInstance().isChecked(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);
                    myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);

                    mSimilarExhibitorsViews.add(similarLayout);
                    mSimilarExhibitorsItemsWrapper.addView(similarLayout);
                    // Each row is followed by a divider one pixel high that spans the full width.
                    mSimilarExhibitorsItemsWrapper.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    // Set listener
                    similarLayout.setOnClickListener(new View.OnClickListener() {
                        // Opens the tapped exhibitor's own detail screen with pRemoveRoot false,
                        // so the new screen stacks on this one.
                        @Override
                        public void onClick(View view) {

                            // Go to the exhibitor detail
                            ExhibitorDetailActivity.startActivity(ExhibitorDetailActivity.this, exhibitor, false);
                        }
                    });
                } catch (Exception e) {

                }

            }

        }
    }

    private void paintRelatedSessions() {
        if (mExhibitor.getRelatedSessions().isEmpty()) {
            mRelatedSessionsWrapper.setVisibility(View.GONE);
        } else {

            // Unihide the wrapper
            mRelatedSessionsWrapper.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRelatedSessionsItemsWrapper.removeAllViews();
            // Paint the list
            for (final Session session : mExhibitor.getRelatedSessions()) {

                View relatedSessionLayout = inflater.inflate(R.layout.item_related_sessions, null);
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.main_color_transparency));

                TextView day = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_day);
                TextView date = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_date);
                TextView name = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_name);
                TextView hourStart = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_hour_start);
                TextView hourEnd = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_hour_end);
                TextView location = (TextView) relatedSessionLayout.findViewById(R.id.item_related_sessions_location);
                View checked = relatedSessionLayout.findViewById(R.id.item_session_checked);
                View myVisit = relatedSessionLayout.findViewById(R.id.item_session_my_visit);

                try {
                    Date dateStart = session.getDateStart();

                    name.setText(session.getName());
                    day.setText(DateUtils.getInstance().getDayWithSuffix(dateStart));
                    // Produces text of the form "<day of week>, <month name> <year>"; the day
                    // number with its suffix goes in a separate view.
                    date.setText(DateUtils.getInstance().getDayOfTheWeek(dateStart) + ", " + DateUtils.getInstance().getMonthName(dateStart) + " " + DateUtils.getInstance().getYear(dateStart));
                    hourStart.setText(DateUtils.getInstance().getHourAndMinutes(dateStart));
                    // The end time is prefixed with " / " so that it reads as a range after the
                    // start time.
                    hourEnd.setText(" / " + DateUtils.getInstance().getHourAndMinutes(session.getDateEnd()));
                    location.setText(session.getLocationFormatted());
                    // Session flags are looked up in NotesManager by the session's own type and
                    // id.
                    checked.setVisibility(NotesManager.getInstance().isChecked(session.type, session.id) ? View.VISIBLE : View.GONE);
                    myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(session.type, session.id) ? View.VISIBLE : View.GONE);

                    mRelatedSessionsViews.add(relatedSessionLayout);
                    mRelatedSessionsItemsWrapper.addView(relatedSessionLayout);
                    mRelatedSessionsItemsWrapper.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    // Set listener
                    relatedSessionLayout.setOnClickListener(new View.OnClickListener() {
                        // Opens the tapped session's detail screen, stacked on this one.
                        @Override
                        public void onClick(View view) {

                            // Go to the session
                            SessionDetailActivity.startActivity(ExhibitorDetailActivity.this, session, false);
                        }
                    });
                } catch (Exception e) {

                }

            }

        }

    }

    /**
     * Returns the local path of the no-logo image, which is used as the product image placeholder.
     */
    private String getPathNologo(){
        return MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures");
    }
    private void paintRelatedProducts() {
        if (mExhibitor.getRelatedProducts().isEmpty()) {
            mRelatedProductsWrapper.setVisibility(View.GONE);
        } else {

            // Unihide the wrapper
            mRelatedProductsWrapper.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRelatedProductsItemsWrapper.removeAllViews();
            // Paint the list
            for (final Product product: mExhibitor.getRelatedProducts()) {

                View relatedProductLayout = inflater.inflate(R.layout.item_related_products, null);
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.main_color_transparency));

                TextView name = (TextView) relatedProductLayout.findViewById(R.id.item_related_products_name);
                TextView title = (TextView) relatedProductLayout.findViewById(R.id.item_related_products_title);
                ImageView image = (ImageView) relatedProductLayout.findViewById(R.id.item_related_products_image);
                View checked = relatedProductLayout.findViewById(R.id.item_related_products_icons_checked);

                try {

                    name.setText(product.getName());
                    title.setText(product.getTitle());

                    // The product's local picture comes first. Only when it is empty is the web
                    // resource path built from the raw picture name.
                    String pathLogo = product.getPicture();

                    if (product.getPicture().equalsIgnoreCase("")) {
                        pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(product.getRawPicture(), "pictures");
                    }

                    // A null or blank path makes the image INVISIBLE, not GONE, so the row keeps
                    // its image space and rows stay aligned.
                    if (pathLogo != null) {
                        if (pathLogo.trim().length() > 0) {
                            image.setVisibility(View.VISIBLE);

                            // The no-logo file is decoded into a drawable that Glide shows until
                            // the real image has loaded.
                            Drawable lDr =  Drawable.createFromPath(getPathNologo());

                            Glide.with(this).load(pathLogo)
                                    .placeholder(lDr)
                                    .centerCrop()
                                    .into(image);
                        } else {
                            image.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        image.setVisibility(View.INVISIBLE);
                    }
                    // The checked flag is read from the product itself, not from NotesManager as
                    // it is for exhibitors and sessions.
                    checked.setVisibility(product.isChecked() ? View.VISIBLE : View.GONE);

                    mRelatedProductsViews.add(relatedProductLayout);
                    mRelatedProductsItemsWrapper.addView(relatedProductLayout);
                    mRelatedProductsItemsWrapper.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                    // Set listener
                    relatedProductLayout.setOnClickListener(new View.OnClickListener() {
                        // Opens the tapped product's detail screen, stacked on this one.
                        @Override
                        public void onClick(View view) {

                            // Go to the product detail
                            ProductDetailActivity.startActivity(ExhibitorDetailActivity.this, product, false);
                        }
                    });
                } catch (Exception e) {

                }

            }

        }

    }

    @Override
    public void onClick(View view) {
        Log.i("TEST", "onClick");
        // Views whose listener paintButtons cleared never reach this switch. Ids not listed here
        // fall to the default case and are ignored.
        switch (view.getId()) {
            case R.id.detail_exhibitor_button_list_notes:
                onClickOnListNote();
                break;
            case R.id.detail_exhibitor_location_wrapper:
                this.onClickLocation();
                break;

            case R.id.detail_exhibitor_button_my_visit:
                this.onClickOnMyVisitButton();
                break;

            case R.id.detail_exhibitor_button_note:
                this.onClickOnNote();
                break;

            case R.id.detail_exhibitor_button_check:
                this.onClickOnCheckButton();
                break;

            case R.id.detail_exhibitor_related_exhibitors_header:
                this.onClickSimilarExhibitorsHeader();
                break;

            case R.id.detail_exhibitor_related_sessions_header:
                this.onClickRelatedSessionsHeader();
                break;

            case R.id.detail_exhibitor_related_products_header:
                this.onClickRelatedProductsHeader();
                break;

            default:
                break;
        }
    }


    private void onClickLocation() {
        // Get the Y at the top of the view
        int[] positionLocationView = new int[2];
        // Gets the on-screen coordinates of the location text; index 1 is its top Y, used below to
        // place the popup.
        mExhibitorLocation.getLocationOnScreen(positionLocationView);

        //Make the view with the information of the location in the booth
        mLocationPopupView = new LocationPopupView(this, mExhibitor.getBoothInternalName(), String.valueOf(mExhibitor.id));

        // Add the location view
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        // The popup is added to the window's content root, so it overlays the whole screen and not
        // just the scroll view. Each click adds a new popup and replaces the stored reference.
        rootView.addView(mLocationPopupView);

        // Set position
        mLocationPopupView.setYPosition(positionLocationView[1]);

        // Set type
        mLocationPopupView.setType(LocationPopupView.TYPE_EXHIBITOR);

        // Sets this activity as the listener, so the popup's locate action lands in onClickLocate.
        mLocationPopupView.setListener(this);

    }

    /**
     * The result comes back to onActivityResult under NoteCreateActivity2.REQUEST_CREATE_NOTE.
     */
    private void onClickOnNote() {
        // Create new note
        NoteCreateActivity2.startActivityForResult(this, mExhibitor.id, mExhibitor.type);
    }

    private void onClickOnMyVisitButton() {
        // Removal is asked for in a confirmation dialog, while adding happens at once. The dialog
        // text differs only for associations.
        if (NotesManager.getInstance().isInMyVisit(mExhibitor.type, mExhibitor.id)) {
            // Ask the user to confirm the removal
            switch (mExhibitor.type) {
                case "EXPOSANTS.EXHIBITOR":
                    // The dialog cannot be dismissed by back or an outside tap, so the user must
                    // pick continue or cancel.
                    new MaterialDialog.Builder(this)
                            .content(R.string.request_message_exhibitor_will_not_added)
                            .positiveText(R.string.dialog_continue)
                            .negativeText(R.string.dialog_cancel)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Delete exhibitor from my visit
                                    NotesManager.getInstance().removeFavoriteByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
                                    // The buttons are repainted from the new state, and the entry
                                    // is posted as a sticky event, so subscribers, including ones
                                    // that register later, see the change.
                                    paintButtons();
                                    EventBus.getDefault().postSticky(mExhibitor);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);

                                }
                            })
                            .show();

                    // Returns at once; removal happens later, and only if the positive button is
                    // pressed.
                    return;
                case "EXPOSANTS.ASSOCIATION":
                    new MaterialDialog.Builder(this)
                            .content(R.string.request_message_association_will_not_added)
                            .positiveText(R.string.dialog_continue)
                            .negativeText(R.string.dialog_cancel)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Delete exhibitor from my visit
                                    NotesManager.getInstance().removeFavoriteByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
                                    paintButtons();
                                    EventBus.getDefault().postSticky(mExhibitor);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            })
                            .show();
                    return;
                // Other types use the exhibitor text.
                default:
                    new MaterialDialog.Builder(this)
                            .content(R.string.request_message_exhibitor_will_not_added)
                            .positiveText(R.string.dialog_continue)
                            .negativeText(R.string.dialog_cancel)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    // Delete exhibitor from my visit
                                    NotesManager.getInstance().removeFavoriteByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
                                    paintButtons();
                                    EventBus.getDefault().postSticky(mExhibitor);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);

                                }
                            })
                            .show();
                    return;
            }

        } else {
            // Add object
            boolean result = NotesManager.getInstance().insertFavoriteByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
            // The success message depends on the type, and a failed insert shows the general error
            // instead.
            if (result) {
                switch (mExhibitor.type) {
                    case "EXPOSANTS.EXHIBITOR":
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_added);
                        break;
                    case "EXPOSANTS.ASSOCIATION":
                        Utils.showPositiveMessage(this, R.string.positive_message_association_added);
                        break;
                    default:
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_added);
                        break;
                }
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
            // The buttons are repainted and the event posted even when the insert failed, so the
            // screen shows whatever NotesManager now holds.
            paintButtons();
            EventBus.getDefault().postSticky(mExhibitor);
        }
    }

    private void onClickOnCheckButton() {
        // Toggles the checked state. Each type has its own message for check and for uncheck, and
        // unknown types use the exhibitor messages.
        if (NotesManager.getInstance().isChecked(mExhibitor.type, mExhibitor.id)) {
            // Delete object
            boolean result = NotesManager.getInstance().removeCheckedByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
            if (result) {
                switch (mExhibitor.type) {
                    case "EXPOSANTS.EXHIBITOR":
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_not_checked);
                        break;
                    case "PARTNER":
                        Utils.showPositiveMessage(this, R.string.positive_message_partner_not_checked);
                        break;
                    case "COM_WRITTEN":
                        Utils.showPositiveMessage(this, R.string.positive_message_written_communications_not_checked);
                        break;
                    case "EXPOSANTS.ASSOCIATION":
                        Utils.showPositiveMessage(this, R.string.positive_message_association_not_checked);
                        break;
                    case "COM_POSTER":
                        Utils.showPositiveMessage(this, R.string.positive_message_poster_communications_not_checked);
                        break;
                    default:
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_not_checked);
                        break;
                }
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        } else {
            // Add object
            boolean result = NotesManager.getInstance().insertCheckedByObject(mExhibitor.id, mExhibitor.type, getApplicationContext());
            if (result) {
                switch (mExhibitor.type) {

                    case "EXPOSANTS.EXHIBITOR":
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_checked);
                        break;
                    case "PARTNER":
                        Utils.showPositiveMessage(this, R.string.positive_message_partner_checked);
                        break;
                    case "COM_WRITTEN":
                        Utils.showPositiveMessage(this, R.string.positive_message_written_communications_checked);
                        break;
                    case "EXPOSANTS.ASSOCIATION":
                        Utils.showPositiveMessage(this, R.string.positive_message_association_checked);
                        break;
                    case "COM_POSTER":
                        Utils.showPositiveMessage(this, R.string.positive_message_poster_communications_checked);
                        break;
                    default:
                        Utils.showPositiveMessage(this, R.string.positive_message_exhibitor_checked);
                        break;
                }
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        }
        // This runs after both branches and whatever their result, so the button text and mask
        // always follow NotesManager.
        paintButtons();
        EventBus.getDefault().postSticky(mExhibitor);

    }

    /**
     * Expanding this list collapses the sessions and products lists and scrolls to the bottom so the opened
     * items are in view.
     */
    private void onClickSimilarExhibitorsHeader() {
        if (mSimilarExhibitorsItemsWrapper.getVisibility() == View.VISIBLE) {
            mSimilarExhibitorsItemsWrapper.setVisibility(View.GONE);
            mSimilarExhibitorsHeader.setSelected(false);
        } else {
            mSimilarExhibitorsItemsWrapper.setVisibility(View.VISIBLE);
            mRelatedSessionsItemsWrapper.setVisibility(View.GONE);
            mRelatedProductsItemsWrapper.setVisibility(View.GONE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mSimilarExhibitorsHeader.setSelected(true);
            mRelatedSessionsHeader.setSelected(false);
            mRelatedProductsHeader.setSelected(false);
        }
    }

    /**
     * Works the same accordion as the similar-exhibitors header, with the sessions list as the one
     * expanded.
     */
    private void onClickRelatedSessionsHeader() {
        if (mRelatedSessionsItemsWrapper.getVisibility() == View.VISIBLE) {
            mRelatedSessionsItemsWrapper.setVisibility(View.GONE);
            mRelatedSessionsHeader.setSelected(false);
        } else {
            mRelatedSessionsItemsWrapper.setVisibility(View.VISIBLE);
            mSimilarExhibitorsItemsWrapper.setVisibility(View.GONE);
            mRelatedProductsItemsWrapper.setVisibility(View.GONE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedSessionsHeader.setSelected(true);
            mSimilarExhibitorsHeader.setSelected(false);
            mRelatedProductsHeader.setSelected(false);
        }
    }

    /**
     * Works the same accordion, with the products list as the one expanded.
     */
    private void onClickRelatedProductsHeader() {
        if (mRelatedProductsItemsWrapper.getVisibility() == View.VISIBLE) {
            mRelatedProductsItemsWrapper.setVisibility(View.GONE);
            mRelatedProductsHeader.setSelected(false);
        } else {
            mRelatedProductsItemsWrapper.setVisibility(View.VISIBLE);
            mSimilarExhibitorsItemsWrapper.setVisibility(View.GONE);
            mRelatedSessionsItemsWrapper.setVisibility(View.GONE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedProductsHeader.setSelected(true);
            mRelatedSessionsHeader.setSelected(false);
            mSimilarExhibitorsHeader.setSelected(false);
        }
    }

    @Override
    public void onBackPressed() {
        // While the location popup is attached, back closes it rather than leaving the screen.
        // Once it is detached, getParent is null and back behaves as usual.
        if (mLocationPopupView != null && mLocationPopupView.getParent() != null) {
            // Close the popup
            mLocationPopupView.closePopup();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // New note
            case NoteCreateActivity2.REQUEST_CREATE_NOTE:
                // Only a saved note repaints the buttons and the notes list, which can make the notes
                // icon appear. A cancelled result changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    paintButtons();
                    paintListNotes();
                    Utils.showPositiveMessage(this, R.string.positive_message_note_created);

                    // A sticky post lets other screens that show this entry pick up the new note
                    // state.
                    EventBus.getDefault().postSticky(mExhibitor);
                }
                break;
        }
    }

    @Override
    public void onClickLocate() {
        // Records a tracking event that carries the exhibitor id as a string; the other arguments
        // are passed as they stand.
        Tracking.track(3, 1, String.valueOf(mExhibitor.id), 7, "");
    }

    /**
     * Required by LocationPopUpListener; this screen does nothing for this action, nor for the two
     * callbacks below.
     */
    @Override
    public void onClickGoTo() {

    }

    @Override
    public void onClickStart() {

    }

    @Override
    public void onClickEnd() {

    }

    private void paintBackButton() {

    }

    private void paintListNotes(){
        // A new fragment for this type and id replaces whatever sits in the container, so each
        // call reloads the notes list.
        mNotesFragment = NoteFragment.newInstance(mExhibitor.type, mExhibitor.id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit schedules the transaction rather than running it at once, so the new fragment
        // attaches on a later pass of the main thread.
        fragmentTransaction.replace(R.id.detail_exhibitor_container_list_notes, mNotesFragment).commit();
    }

    private  void onClickOnListNote(){
        if(mListNotes != null){
            // Toggles the notes list. The icon shows a cross while the list is open and the note
            // icon while it is closed.
            if(mListNotes.getVisibility() == View.GONE){
                mListNotes.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
                } else {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                }
            }else{
                mListNotes.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
                } else {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }
            }
        }
    }

    @Override
    public void onListFragmentInteraction(NoteRow item) {
        // Opens a preview of the tapped note, identified by the entry's type and id plus the
        // note's own id.
        NotePreviewActivity2.startActivity(this, mExhibitor.type, mExhibitor.id, item.getId());
    }

    @Override
    public void onListFragmentDataChanged() {
        // runOnUiThread posts the work to the UI thread, or runs it at once if already there,
        // because views must be changed on that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Rebuilds the fragment first, so the list matches the changed data before the
                // icon state is worked out.
                paintListNotes();
                // If notes remain, the icon is kept and set to the cross, the open-list icon,
                // while the list's visibility is left as it is. If none remain, both the icon and
                // the list are hidden.
                if (NotesManager.getInstance().haveNotes(mExhibitor.type, mExhibitor.id)) {
                    Log.i("TEST", "Activate mNotes");
                    mNotes.setVisibility(View.VISIBLE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
                    } else {
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                    }
                } else {
                    Log.i("TEST", "DesacActivate mNotes");
                    mNotes.setVisibility(View.GONE);
                    mListNotes.setVisibility(View.GONE);
                }
                // Posted as sticky so that other screens see that this entry's notes changed.
                EventBus.getDefault().postSticky(mExhibitor);
            }
        });
    }
}
