/*
 * Shows the detail screen for one congress contact, identified by a contact id and a role string.
 * onCreate resolves the contact from the Congress singleton, initializeViews binds every widget,
 * and paintViews fills them in a fixed order. The my-visit and checked buttons toggle state in
 * NotesManager, keyed by role and contact id. After each change the screen repaints its buttons
 * and posts the contact as a sticky EventBus event. The related sessions and interventions lists
 * are rebuilt on every resume, and the contact's notes are listed by a NoteFragment that calls
 * back when a note is picked or the data changes.
 */
package com.renvotia.palexpo.activities.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.notes.NoteCreateActivity2;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity2;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.fragments.NoteFragment;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.ContactViewPlus;
import com.renvotia.palexpo.views.SocialNetworkLinkView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so every clickable view set up in initializeViews is
 * routed through onClick by view id. It also receives selection and data-change callbacks from the
 * hosted NoteFragment.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, NoteFragment.OnListFragmentInteractionListener {

    // Tag
    private static final String TAG = ContactDetailActivity.class.getSimpleName();

    // Params
    private static final String ARG_ID_CONTACT = "idContact";
    /**
     * Both keys serve twice: as intent extras written by startActivity and as saved-state entries
     * written by onSaveInstanceState, so onCreate and restoreState read the same names.
     */
    private static final String ARG_ROLE_CONTACT = "RoleContact";

    // Interface
    private ScrollView mScrollView;
    private ImageView mContactLogo;
    private TextView mContactName;
    private TextView mContactTitle;
    private TextView mContactDescription;
    private Button mAddToMyVisitButton;
    private Button mAddNoteButton;
    private Button mCheckedButton;
    private View mButtonsWrapper;
    private View mAddToMyVisitWrapper;
    private View mAddNoteWrapper;
    private View mCheckedWrapper;
    private View mAddToMyVisitButtonMask;
    private View mCheckedButtonMask;
    private ContactViewPlus mContactView;
    private SocialNetworkLinkView mSocialNetwork;
    private View mRelatedSessionsAsSpeakerWrapper;
    private View mRelatedSessionsAsSpeakerHeader;
    private LinearLayout mRelatedSessionsItemsAsSpeakerWrapper;
    /**
     * Each related-session row inflated by paintRelatedSessions is appended here as well as to the
     * items wrapper.
     */
    private List<View> mRelatedSessionsAsSpeakerViews;

    private View mRelatedInterventionsAsSpeakerWrapper;
    private View mRelatedInterventionsAsSpeakerHeader;
    private LinearLayout mRelatedInterventionsItemsAsSpeakerWrapper;
    private List<View> mRelatedInterventionsAsSpeakerViews;

    private ImageView mNotes;
    private LinearLayout mListNotes;
    private NoteFragment mNotesFragment;

    // Data
    private Contact mContact;
    /**
     * Together with mContact.id, this role is the key for every NotesManager lookup. It defaults
     * to "CONTACTS.SPEAKER" when no role was passed, and the value "CONTACTS.AUTHOR" picks a
     * different confirmation text in onClickOnMyVisitButton.
     */
    private String mRole;

    /**
     * Starts this activity for the given contact
     * @param contact contact to show
     * @param role role of the contact
     * @param activityHasToBeAloneInStack clear the activities on top of this one
     */
    public static void startActivity(Context context, Contact contact, String role, boolean activityHasToBeAloneInStack) {
        // Only the contact id and the role travel in the intent. onCreate looks the Contact up
        // again through Congress, so the contact must be findable there by that id.
        Intent intent = new Intent(context, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ID_CONTACT, contact.id);
        bundle.putString(ARG_ROLE_CONTACT, role);
        intent.putExtras(bundle);

        if (activityHasToBeAloneInStack) {
            // With CLEAR_TOP, if an instance of this activity is already in the task, the
            // activities above it are closed instead of a copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contact);

        // On recreation the saved bundle takes precedence over the intent. Both paths resolve the
        // contact the same way, through Congress.getContactById.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // getExtras() is expected to be non-null, which holds when the activity is launched
            // through startActivity above. A missing id key makes getInt return 0.
            int idContact = getIntent().getExtras().getInt(ARG_ID_CONTACT);
            mRole = getIntent().getExtras().getString(ARG_ROLE_CONTACT, "CONTACTS.SPEAKER");
            mContact = Congress.getInstance().getContactById(idContact);
        }
        // initializeViews must run before paintViews, because every paint step writes to the
        // fields it assigns.
        initializeViews();
        paintViews();
    }

    /**
     * Mirrors the intent branch of onCreate but reads from the bundle written by
     * onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        int idContact = savedInstanceState.getInt(ARG_ID_CONTACT);
        mRole = savedInstanceState.getString(ARG_ROLE_CONTACT, "CONTACTS.SPEAKER");
        mContact = Congress.getInstance().getContactById(idContact);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id and role are saved, not the Contact itself. mContact must be non-null here
        // for the id to be read.
        outState.putInt(ARG_ID_CONTACT, mContact.id);
        outState.putString(ARG_ROLE_CONTACT, mRole);
    }

    @Override
    protected void onResume() {
        // The related lists are repainted on each resume so that the checked and my-visit badges
        // reflect changes made in SessionDetailActivity. On first launch they were already painted
        // in paintViews; removeAllViews in each paint method keeps the rows from being duplicated.
        MyApplication application = (MyApplication)getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_speakers));
        paintRelatedSessions();
        paintRelatedInterventions();
        super.onResume();
    }

    /**
     * Sets the menu title as well as binding views, so the title is correct even before the first
     * onResume.
     */
    private void initializeViews() {
        MyApplication application = (MyApplication)getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_speakers));
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mContactLogo = (ImageView) findViewById(R.id.detail_contact_picture);
        mContactName = (TextView) findViewById(R.id.detail_contact_name);
        mContactTitle = (TextView) findViewById(R.id.detail_contact_title);
        mContactDescription = (TextView) findViewById(R.id.detail_contact_description);
        mButtonsWrapper = findViewById(R.id.detail_contact_buttons_wrapper);
        mAddToMyVisitWrapper = findViewById(R.id.detail_contact_button_my_visit_wrapper);
        mAddToMyVisitButton = (Button) findViewById(R.id.detail_contact_button_my_visit);
        mAddNoteWrapper = findViewById(R.id.detail_contact_button_note_wrapper);
        mAddNoteButton = (Button) findViewById(R.id.detail_contact_button_note);
        mCheckedWrapper = findViewById(R.id.detail_contact_button_check_wrapper);
        mCheckedButton = (Button) findViewById(R.id.detail_contact_button_check);
        mAddToMyVisitButtonMask = findViewById(R.id.detail_contact_button_my_visit_mask);
        mCheckedButtonMask = findViewById(R.id.detail_contact_button_check_mask);
        setBannerView((BannerView)findViewById(R.id.banner));

        // All three buttons, both section headers and the notes icon share this activity as
        // listener; onClick tells them apart by id.
        mCheckedButton.setOnClickListener(this);
        mAddToMyVisitButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mContactView = (ContactViewPlus)findViewById(R.id.detail_contact_contact_1);
        mRelatedSessionsAsSpeakerWrapper = findViewById(R.id.detail_contact_related_sessions_as_speaker_wrapper);
        mRelatedSessionsItemsAsSpeakerWrapper = (LinearLayout) findViewById(R.id.detail_contact_related_sessions_items_as_speaker_wrapper);
        mRelatedSessionsAsSpeakerHeader = findViewById(R.id.detail_contact_related_sessions_as_speaker_header);
        mRelatedSessionsAsSpeakerHeader.setOnClickListener(this);
        mRelatedSessionsAsSpeakerViews = new ArrayList<>();

        mRelatedInterventionsAsSpeakerWrapper = findViewById(R.id.detail_contact_related_interventions_as_speaker_wrapper);
        mRelatedInterventionsItemsAsSpeakerWrapper = (LinearLayout) findViewById(R.id.detail_contact_related_interventions_as_speaker_items_wrapper);
        mRelatedInterventionsAsSpeakerHeader = findViewById(R.id.detail_contact_related_interventions_as_speaker_header);
        mRelatedInterventionsAsSpeakerHeader.setOnClickListener(this);
        mRelatedInterventionsAsSpeakerViews = new ArrayList<>();
        
        mNotes = (ImageView)findViewById(R.id.detail_contact_button_list_notes);
        mNotes.setOnClickListener(this);
        mListNotes = (LinearLayout)findViewById(R.id.detail_contact_container_list_notes);
        mSocialNetwork = (SocialNetworkLinkView)findViewById(R.id.detail_contact_social_network);
    }

    /**
     * The steps run in order and share one try block, so if any step throws, the exception is
     * logged and every later step is skipped. paintViewContacts reads the name text set by
     * paintViewsHeader, so their order matters.
     */
    private void paintViews() {
        try {
            paintViewsHeader();
            paintLogoAndSectors();
            paintViewDescription();
            paintButtons();
            paintViewContacts();
            paintSocialNetwork();
            paintRelatedSessions();
            paintRelatedInterventions();
            paintListNotes();

            // The wrapper is GONE only when the contact has no related sessions; in that case its
            // parent section is hidden as well.
            if(mRelatedSessionsAsSpeakerWrapper.getVisibility() != View.VISIBLE) {
                ((ViewGroup)mRelatedSessionsAsSpeakerWrapper.getParent()).setVisibility(View.GONE);
                // Fix scroll complete to bottom
                mScrollView.setPadding(
                        mScrollView.getPaddingLeft(),
                        mScrollView.getPaddingTop(),
                        mScrollView.getPaddingRight(),
                        (int) getResources().getDimension(R.dimen.padding_avoid_menu)
                );

            }

            // Same handling for interventions. Both blocks set the same bottom padding value, so
            // the result is the same whether one or both sections are hidden.
            if(mRelatedInterventionsAsSpeakerWrapper.getVisibility() != View.VISIBLE) {
                ((ViewGroup)mRelatedInterventionsAsSpeakerWrapper.getParent()).setVisibility(View.GONE);
                // Fix scroll complete to bottom
                mScrollView.setPadding(
                        mScrollView.getPaddingLeft(),
                        mScrollView.getPaddingTop(),
                        mScrollView.getPaddingRight(),
                        (int) getResources().getDimension(R.dimen.padding_avoid_menu)
                );

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The separator space is added only when both parts are non-null and non-empty. Example: name
     * "Smith" with firstname "Anna" gives "Smith Anna", while firstname "" gives "Smith" with no
     * trailing space.
     */
    private void paintViewsHeader() {
        String space = "";
        if (mContact.firstname != null && mContact.name != null
                && !mContact.firstname.isEmpty() && mContact.firstname.length() > 0
                && !mContact.name.isEmpty() && mContact.name.length() > 0) {
            space = " ";
        }
        mContactName.setText(mContact.name + space + (mContact.firstname != null ? mContact.firstname : ""));
        // The title view is hidden when the title is null or empty. A title made only of spaces is
        // still shown.
        if (mContact.getTitle() != null) {
            if (!mContact.getTitle().isEmpty() && mContact.getTitle().length() > 0) {
                mContactTitle.setText(mContact.getTitle());
            } else {
                mContactTitle.setVisibility(View.GONE);
            }
        } else {
            mContactTitle.setVisibility(View.GONE);
        }
    }

    private void paintLogoAndSectors() {
        // Choose the most appropriated path and load logo
        String pathLogo = mContact.getPicture();
        // When the picture is not on disk, the path comes from
        // getWebResourcesPathForRenvoTiaSDK under "pictures". A null or blank result hides the
        // logo view.
        if(mContact.getPicture().equalsIgnoreCase("")){
            // getPicture() is dereferenced directly, so it must not return null; only an empty
            // string switches to the web resource path.
            pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(mContact.getRawPicture(), "pictures");
        }
        if (pathLogo != null) {
            if (pathLogo.trim().length() > 0) {
                mContactLogo.setVisibility(View.VISIBLE);
                // The placeholder is decoded from a local file path via getPathNologo.
                // Drawable.createFromPath returns null when the file cannot be decoded, and Glide
                // then shows no placeholder while loading.
                Drawable placeholder = Drawable.createFromPath(getPathNologo());
                // Glide is bound to the application context, so the request follows the
                // application lifecycle rather than this activity's.
                Glide.with(getApplicationContext())
                        .load(pathLogo)
                        .placeholder(placeholder)
                        .centerCrop()
                        .into(mContactLogo);
            } else {
                mContactLogo.setVisibility(View.GONE);
            }
        } else {
            // No url to logo, hide logo view
            mContactLogo.setVisibility(View.GONE);
        }
    }

    private void paintViewDescription() {
        // A description made only of whitespace counts as empty and hides the view.
        if (mContact.getDescription() != null && mContact.getDescription().trim().length() > 0) {
            mContactDescription.setText(mContact.getDescription());
        } else {
            mContactDescription.setVisibility(View.GONE);
        }
    }

    /**
     * NewApi is suppressed because getDrawable(int, Theme) is only reached behind the LOLLIPOP
     * version check.
     */
    @SuppressLint("NewApi")
    private void paintButtons() {
        // Check button
        if (NotesManager.getInstance().isChecked(mRole, mContact.id)) {
            mCheckedButton.setText(getString(R.string.detail_button_visit_visited));
            mCheckedButtonMask.setVisibility(View.GONE);
        } else {
            mCheckedButton.setText(getString(R.string.detail_button_visit_not_visited));
            mCheckedButtonMask.setVisibility(View.VISIBLE);
        }

        // Add button
        if (NotesManager.getInstance().isInMyVisit(mRole, mContact.id)) {

            mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_added));
            mAddToMyVisitButtonMask.setVisibility(View.GONE);

            // The notes icon appears only when the contact is in my visit and has notes. In every
            // other case both the icon and the notes list are hidden.
            if( NotesManager.getInstance().haveNotes(mRole, mContact.id)){
                Log.i("TEST","Activate mNotes");
                mNotes.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, this.getTheme()));
                }else{
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }
            }else{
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
    }

    /**
     * The contact block is shown when any of the four fields is non-empty. Each getter must return
     * a non-null string, since length() is called on all four.
     */
    private void paintViewContacts() {
        if((mContact.getEmail().length() > 0) || (mContact.getAddress().length() > 0) ||
                (mContact.getPhone().length() > 0 ) || (mContact.getUrl().length() > 0)) {
            // Passes the name already shown in the header, so this must run after
            // paintViewsHeader.
            mContactView.paintView(mContactName.getText().toString(), // no company, show speaker name
                    "",
                    mContact.getAddress(),
                    mContact.getUrl(),
                    mContact.getEmail(),
                    mContact.getPhone());
        } else {
            mContactView.setVisibility(View.GONE);
        }
    }

    private void paintSocialNetwork() {
        // Both checks guard against calls before the views are bound or the contact is resolved.
        if(mSocialNetwork != null && mContact != null) {
            mSocialNetwork.paintView(mContact.getLink_facebook(), mContact.getLink_linkedin());
        }
    }

    /**
     * Called from paintViews and again from onResume, so it rebuilds the section from scratch each
     * time. removeAllViews drops the rows from the previous pass before new ones are inflated.
     */
    private void paintRelatedSessions() {
        if (mRelatedSessionsAsSpeakerWrapper != null) {
            if (mContact.getRelatedSessionsAsSpeaker().isEmpty()) {
                mRelatedSessionsAsSpeakerWrapper.setVisibility(View.GONE);
            } else {
                mRelatedSessionsAsSpeakerWrapper.setVisibility(View.VISIBLE);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRelatedSessionsItemsAsSpeakerWrapper.removeAllViews();
                List<Session> lSessions = mContact.getRelatedSessionsAsSpeaker();
                if (lSessions != null) {
                    // Collections.sort reorders the list returned by the getter itself, by
                    // ascending start date. Example: sessions starting at 14:00 and 09:30 on the
                    // same day are shown 09:30 first. A list of zero or one item is left as is.
                    if (lSessions.size() > 1) {
                        Collections.sort(lSessions, new Comparator<Session>() {
                            public int compare(Session o1, Session o2) {
                                return o1.getDateStart().compareTo(o2.getDateStart());
                            }
                        });
                    }
                    for (final Session session : lSessions) {
                        // The row is inflated with a null parent, so it is not attached yet. It is
                        // added to the wrapper below, followed by a one-pixel divider that fills
                        // the width.
                        View view = inflater.inflate(R.layout.item_related_sessions_as_speaker, null);
                        View viewDivider = new View(this);
                        viewDivider.setBackgroundColor(getResources().getColor(R.color.main_color));

                        TextView dateTextView = (TextView)view.findViewById(R.id.item_related_sessions_date);
                        TextView nameTextView = (TextView)view.findViewById(R.id.item_related_sessions_name);
                        TextView hourStartTextView = (TextView)view.findViewById(R.id.item_related_sessions_hour_start);
                        TextView hourEndTextView = (TextView)view.findViewById(R.id.item_related_sessions_hour_end);
                        TextView placeTextView = (TextView)view.findViewById(R.id.item_related_sessions_location);
                        View viewChecked = view.findViewById(R.id.item_related_session_checked);
                        View viewMyVisit = view.findViewById(R.id.item_related_session_my_visit);
                        // Everything that fills and attaches the row sits inside this try. If any
                        // step throws, that row and its divider are never added, no click listener
                        // is set, and the exception is discarded.
                        try {
                            Date startDate = session.getDateStart();
                            nameTextView.setText(session.getName());
                            dateTextView.setText(DateUtils.getInstance().getFullDate(startDate));
                            hourStartTextView.setText(DateUtils.getInstance().getHourAndMinutes(startDate));
                            hourEndTextView.setText(" / " + DateUtils.getInstance().getHourAndMinutes(session.getDateEnd()));
                            placeTextView.setText(session.getLocationFormatted());
                            // The badges are looked up by the session's own type and id, not by
                            // this contact's role.
                            viewChecked.setVisibility(NotesManager.getInstance().isChecked(session.type, session.id) ? View.VISIBLE : View.GONE);
                            viewMyVisit.setVisibility(NotesManager.getInstance().isInMyVisit(session.type, session.id) ? View.VISIBLE : View.GONE);
                            mRelatedSessionsAsSpeakerViews.add(view);
                            mRelatedSessionsItemsAsSpeakerWrapper.addView(view);
                            mRelatedSessionsItemsAsSpeakerWrapper.addView(viewDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The loop variable is final, so each listener opens the
                                    // session of its own row.
                                    SessionDetailActivity.startActivity(ContactDetailActivity.this, session, false);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                    // Each repaint expands the list, scrolls to the bottom and marks the header as
                    // selected, even if the user had collapsed the section before leaving the
                    // screen.
                    mRelatedSessionsItemsAsSpeakerWrapper.setVisibility(View.VISIBLE);
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                    mRelatedSessionsAsSpeakerHeader.setSelected(true);
                }
            }
        }
    }

    /**
     * Same flow as paintRelatedSessions, but with the intervention layouts and ids. It logs the
     * list size and each row name, and logs any failure instead of discarding it.
     */
    private void paintRelatedInterventions() {
        if (mRelatedInterventionsAsSpeakerWrapper != null) {
            Log.i("SVO", "test paintRelatedInterventions");
            if (mContact.getRelatedInterventionsAsSpeaker().isEmpty()) {
                Log.i("SVO", "test paintRelatedInterventions is empty");
                mRelatedInterventionsAsSpeakerWrapper.setVisibility(View.GONE);
            } else {
                Log.i("SVO", "test paintRelatedInterventions is not empty");
                mRelatedInterventionsAsSpeakerWrapper.setVisibility(View.VISIBLE);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRelatedInterventionsItemsAsSpeakerWrapper.removeAllViews();
                List<Session> lInterventions = mContact.getRelatedInterventionsAsSpeaker();
                if (lInterventions != null) {
                    Log.i("TEST SVO", "lInterventions size:" + lInterventions.size());
                    if (lInterventions.size() > 1) {
                        // Sorted in place by ascending start date, as for sessions.
                        Collections.sort(lInterventions, new Comparator<Session>() {
                            public int compare(Session o1, Session o2) {
                                return o1.getDateStart().compareTo(o2.getDateStart());
                            }
                        });
                    }
                    for (final Session session : lInterventions) {
                        View view = inflater.inflate(R.layout.item_related_interventions_as_speaker, null);
                        View viewDivider = new View(this);
                        viewDivider.setBackgroundColor(getResources().getColor(R.color.main_color));

                        TextView dateTextView = (TextView)view.findViewById(R.id.item_related_interventions_date);
                        TextView nameTextView = (TextView)view.findViewById(R.id.item_related_interventions_name);
                        TextView hourStartTextView = (TextView)view.findViewById(R.id.item_related_interventions_hour_start);
                        TextView hourEndTextView = (TextView)view.findViewById(R.id.item_related_interventions_hour_end);
                        TextView placeTextView = (TextView)view.findViewById(R.id.item_related_interventions_location);
                        View viewChecked = view.findViewById(R.id.item_related_intervention_checked);
                        View viewMyVisit = view.findViewById(R.id.item_related_intervention_my_visit);
                        try {
                            Date startDate = session.getDateStart();
                            Log.i("TEST SVO", "session name:"+session.getName());
                            nameTextView.setText(session.getName());
                            dateTextView.setText(DateUtils.getInstance().getFullDate(startDate));
                            hourStartTextView.setText(DateUtils.getInstance().getHourAndMinutes(startDate));
                            hourEndTextView.setText(" / " + DateUtils.getInstance().getHourAndMinutes(session.getDateEnd()));
                            placeTextView.setText(session.getLocationFormatted());
                            viewChecked.setVisibility(NotesManager.getInstance().isChecked(session.type, session.id) ? View.VISIBLE : View.GONE);
                            viewMyVisit.setVisibility(NotesManager.getInstance().isInMyVisit(session.type, session.id) ? View.VISIBLE : View.GONE);
                            mRelatedInterventionsAsSpeakerViews.add(view);
                            mRelatedInterventionsItemsAsSpeakerWrapper.addView(view);
                            // The divider is added right after its row, so rows and dividers
                            // alternate in the wrapper.
                            mRelatedInterventionsItemsAsSpeakerWrapper.addView(viewDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SessionDetailActivity.startActivity(ContactDetailActivity.this, session, false);
                                }
                            });
                        } catch (Exception e) {
                            // As with sessions, a failing row is left out together with its
                            // divider, but here the message is logged.
                            Log.e("SVO", "error:"+e.getMessage());
                        }
                    }
                    mRelatedInterventionsItemsAsSpeakerWrapper.setVisibility(View.VISIBLE);
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                    mRelatedInterventionsAsSpeakerHeader.setSelected(true);
                }
            }
        }
    }

    /**
     * Views whose id matches no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_contact_button_my_visit:
                onClickOnMyVisitButton();
                break;
            case R.id.detail_contact_button_check:
                onClickOnCheckButton();
                break;
            case R.id.detail_contact_related_sessions_as_speaker_header:
                onClickRelatedSessionsHeader();
                break;
            case R.id.detail_contact_related_interventions_as_speaker_header:
                onClickRelatedInterventionsHeader();
                break;
            case R.id.detail_contact_button_note:
                onClickOnNote();
                break;
            case R.id.detail_contact_button_list_notes:
                onClickOnListNote();
                break;
        }
    }

    /**
     * The result returns through onActivityResult with REQUEST_CREATE_NOTE, where the buttons and
     * the notes list are refreshed.
     */
    private void onClickOnNote() {
        NoteCreateActivity2.startActivityForResult(this, mContact.id, mRole);
    }

    /**
     * Removal asks for confirmation first and happens only in onPositive, while adding happens at
     * once. The dialog does not block, so the repaint and event at the end of this method run as
     * soon as the dialog is shown, and onPositive repaints and posts again after the removal.
     */
    private void onClickOnMyVisitButton() {
        if (NotesManager.getInstance().isInMyVisit(mRole, mContact.id)) {
            // "CONTACTS.AUTHOR" gets the contact-specific message; every other role, including the
            // default "CONTACTS.SPEAKER", gets the speaker message.
            switch (mRole) {
                case "CONTACTS.AUTHOR":
                    // Not cancelable, so the dialog closes only through its continue or cancel
                    // button.
                    new MaterialDialog.Builder(this)
                            .content(R.string.request_message_contact_will_not_added)
                            .positiveText(R.string.dialog_continue)
                            .negativeText(R.string.dialog_cancel)
                            .cancelable(false)
                            .callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            Boolean isRemoved = NotesManager.getInstance().removeFavoriteByObject(mContact.id, mRole, getApplicationContext());
                                            // The repaint is repeated here because the one at the
                                            // end of onClickOnMyVisitButton ran before the user
                                            // confirmed.
                                            paintButtons();
                                            EventBus.getDefault().postSticky(mContact);

                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    } // /callback()
                            ).show();
                    break;
                default:
                    // Same dialog and removal flow as the author case; only the message text
                    // differs.
                    new MaterialDialog.Builder(this)
                            .content(R.string.request_message_speaker_will_not_added)
                            .positiveText(R.string.dialog_continue)
                            .negativeText(R.string.dialog_cancel)
                            .cancelable(false)
                            .callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);
                                            Boolean isRemoved = NotesManager.getInstance().removeFavoriteByObject(mContact.id, mRole, getApplicationContext());
                                            paintButtons();
                                            EventBus.getDefault().postSticky(mContact);

                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    } // /callback()
                            ).show();
                    break;

            }


        } else {
            // The boolean returned by NotesManager decides between the success message and the
            // general error message.
            boolean isAdded = NotesManager.getInstance().insertFavoriteByObject(mContact.id, mRole, getApplicationContext());
            if (isAdded) {
                Utils.showPositiveMessage(this, R.string.positive_message_contact_added);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        }
        paintButtons();
        // Posted as a sticky event, so subscribers that register later still receive the latest
        // state of this contact.
        EventBus.getDefault().postSticky(mContact);
    }

    /**
     * Toggles the checked state in the opposite direction of its current value, with a message on
     * success or failure, then repaints and notifies the same way as the my-visit button.
     */
    private void onClickOnCheckButton() {
        if (NotesManager.getInstance().isChecked(mRole, mContact.id)) {
            boolean isChecked = NotesManager.getInstance().removeCheckedByObject(mContact.id, mRole, getApplicationContext());
            if (isChecked) {
                Utils.showPositiveMessage(this, R.string.positive_message_contact_not_checked);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        } else {
            boolean isChecked = NotesManager.getInstance().insertCheckedByObject(mContact.id, mRole, getApplicationContext());
            if (isChecked) {
                Utils.showPositiveMessage(this, R.string.positive_message_contact_checked);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        }
        paintButtons();
        EventBus.getDefault().postSticky(mContact);
    }

    /**
     * Collapses the session rows when they are visible. Otherwise it expands them, scrolls to the
     * bottom so they come into view, and marks the header selected.
     */
    private void onClickRelatedSessionsHeader() {
        if (mRelatedSessionsItemsAsSpeakerWrapper.getVisibility() == View.VISIBLE) {
            mRelatedSessionsItemsAsSpeakerWrapper.setVisibility(View.GONE);
            mRelatedSessionsAsSpeakerHeader.setSelected(false);
        } else {
            mRelatedSessionsItemsAsSpeakerWrapper.setVisibility(View.VISIBLE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedSessionsAsSpeakerHeader.setSelected(true);
        }
    }

    /**
     * Same expand and collapse toggle for the interventions section.
     */
    private void onClickRelatedInterventionsHeader() {
        if (mRelatedInterventionsItemsAsSpeakerWrapper.getVisibility() == View.VISIBLE) {
            mRelatedInterventionsItemsAsSpeakerWrapper.setVisibility(View.GONE);
            mRelatedInterventionsAsSpeakerHeader.setSelected(false);
        } else {
            mRelatedInterventionsItemsAsSpeakerWrapper.setVisibility(View.VISIBLE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedInterventionsAsSpeakerHeader.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behaviour.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK on REQUEST_CREATE_NOTE repaints the buttons. Any other request code, or a
        // cancelled creation, is ignored.
        switch (requestCode) {
            // Request code of the note creation
            case NoteCreateActivity2.REQUEST_CREATE_NOTE:
                if (resultCode == RESULT_OK) {
                    paintButtons();
                    paintListNotes();
                    Utils.showPositiveMessage(this, R.string.positive_message_note_created);
                    // Notifies subscribers that the contact's note state changed, just as the
                    // button handlers do.
                    EventBus.getDefault().postSticky(mContact);
                }
                break;
        }
    }

    /**
     * The placeholder image path used by paintLogoAndSectors while the logo loads.
     */
    private String getPathNologo(){
        return MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures");
    }

    /**
     * Each call creates a new fragment for the current role and contact and replaces whatever sits
     * in the container. The transaction is committed asynchronously, so the swap is applied later
     * by the fragment manager.
     */
    private void paintListNotes() {
        mNotesFragment = NoteFragment.newInstance(mRole, mContact.id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.detail_contact_container_list_notes, mNotesFragment).commit();
    }

    /**
     * Toggles the notes list. The icon becomes a cross while the list is open and returns to the
     * note icon when it is closed.
     */
    private void onClickOnListNote() {
        if (mListNotes != null) {
            if(mListNotes.getVisibility() == View.GONE) {
                mListNotes.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, this.getTheme()));
                }else{
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                }
            } else {
                mListNotes.setVisibility(View.GONE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, this.getTheme()));
                }else{
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }
            }
        }
    }

    @Override
    public void onListFragmentInteraction(NoteRow item) {
        // Opens the preview from this screen, passing the role, contact id and note
        // id.
        NotePreviewActivity2.startActivity(this,mRole, mContact.id, item.getId());
    }

    /**
     * runOnUiThread is used because this callback may arrive off the main thread; the view work
     * below needs the UI thread.
     */
    @Override
    public void onListFragmentDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment is recreated so that the list shows the changed notes.
                paintListNotes();

                // If notes remain, the icon is shown as a cross, matching the open-list state. If
                // none remain, both the icon and the list are hidden.
                if( NotesManager.getInstance().haveNotes(mRole, mContact.id)){
                    Log.i("TEST","Activate mNotes");
                    mNotes.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
                    }else{
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                    }
                }else{
                    Log.i("TEST", "DesacActivate mNotes");
                    mNotes.setVisibility(View.GONE);
                    mListNotes.setVisibility(View.GONE);
                }
                // Posted sticky, so later subscribers also see that the contact's notes changed.
                EventBus.getDefault().postSticky(mContact);
            }
        });
    }
}
