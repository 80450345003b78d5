/*
 * Shows one congress session, found by its integer id, and lets the user mark it as checked, add
 * it to or remove it from the visit list, write notes, copy it to the device calendar and open a
 * location popup. onCreate resolves the session from the intent or saved state, initializeViews
 * binds every view once, and paintViews fills the header, description, button states, tags,
 * related speakers, related interventions and the notes fragment. Each state change goes through
 * NotesManager. paintButtons then re-reads that state to refresh labels and masks, and the session
 * is posted as a sticky EventBus event. Only the session id survives recreation; the rest is
 * rebuilt from Congress and NotesManager.
 */
package com.renvotia.palexpo.activities.sessions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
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
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.contacts.ContactDetailActivity;
import com.renvotia.palexpo.activities.notes.NoteCreateActivity2;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity2;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.fragments.NoteFragment;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.DateUtils;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.LocationPopupView;
import com.renvotia.palexpo.views.TagCloud.TagCloud;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SessionDetailActivity extends BaseActivity
		implements LocationPopupView.LocationPopUpListener, View.OnClickListener, NoteFragment.OnListFragmentInteractionListener {

	private static final String TAG = SessionDetailActivity.class.getSimpleName();

	/**
	 * Key used both in the launching intent's extras and in the saved-instance bundle, so onCreate
	 * and restoreState read the id the same way.
	 */
	private static final String ARG_ID_SESSION = "ID_SESSION";

	/**
	 * Request code passed when onClickAddToCalendar opens the calendar editor.
	 */
	private static final int REQUEST_CALENDAR = 1001;

	private ScrollView mScrollView;

	// Views
	private TextView mSessionHour;
	private TextView mSessionDayPre;
	private TextView mSessionDayOfTheWeek;
	private TextView mSessionDaySuf;
	private TextView mSessionMonthAndYear;
	private TextView mSessionName;
	private TextView mSessionType;
	private TextView mSessionLocation;
	private TextView mSessionDescription;

	/**
	 * Mask overlays for the check and visit buttons. paintButtons shows a mask when its state is
	 * off and hides it when the state is on.
	 */
	private View mCheckedButtonMask;
	private View mAddToMyVisitButtonMask;

	private TagCloud mSessionCategories;
	private TagCloud mSessionKeywords;

	private View mAddFavoriteWrapper;
	private View mNoteWrapper;

	private View mRelatedSpeakersWrapper;
	private LinearLayout mRelatedSpeakersItemsWrapper;
	private View mRelatedSpeakersHeader;
	private View mRelatedSpeakersFromInterventionsWrapper;
	private LinearLayout mRelatedSpeakersFromInterventionsItemsWrapper;
	private View mRelatedSpeakersFromInterventionsHeader;

	private View mRelatedInterventionsWrapper;
	private LinearLayout mRelatedInterventionsItemsWrapper;
	private View mRelatedInterventionsHeader;

	private Button mAddToCalendarButton;
	private Button mAddToMyVisitButton;
	private Button mAddNoteButton;
	private Button mCheckedButton;

	private ImageView mNotes;
	private LinearLayout mListNotes;

	/**
	 * Replaced by a new instance every time paintListNotes runs.
	 */
	private NoteFragment mNotesFragment;

	/**
	 * Row views inflated by paintRelatedSpeakers and paintRelatedInterventions; each paint call
	 * appends its rows to these lists.
	 */
	private List<View> mRelatedSpeakersViews;
	private List<View> mRelatedSpeakersFromInterventionsViews;
	private List<View> mRelatedInterventionsViews;

	/**
	 * Resolved from Congress by id before any view is painted; every paint method and click
	 * handler reads it.
	 */
	private Session mSession;

	/**
	 * Set when the location popup opens. onBackPressed uses it to close the popup while it is
	 * still attached.
	 */
	private LocationPopupView mLocationPopupView;

	/**
	 * Only the session id travels in the intent, so the new screen fetches the session from
	 * Congress again. With clearTasks, FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
	 * existing instance of this screen in the task.
	 */
	public static void startActivity(Context context, Session session, boolean clearTasks) {
		Intent intent = new Intent(context, SessionDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_ID_SESSION, session.id);
		intent.putExtras(bundle);
		if (clearTasks) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_session);
		// A saved bundle takes priority over the intent, so a recreated screen shows the same
		// session. Both paths map the id through Congress.getSessionById.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		else {
			Bundle bundle = getIntent().getExtras();
			int sessionId = bundle.getInt(ARG_ID_SESSION);
			this.mSession = Congress.getInstance().getSessionById(sessionId);
		}
		// Views must be bound before painting, because every paint method writes into the fields
		// that initializeViews sets.
		initializeViews();
		paintViews();
	}

	@Override
	protected void onResume() {
		MyApplication application = (MyApplication) getApplication();
		MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_sessions));

		super.onResume();
		// Repaints related interventions each time the screen returns to the foreground, so check
		// and visit markers changed on a child intervention's screen show up here. removeAllViews
		// inside that method keeps rows from being duplicated, including on the first resume right
		// after onCreate has painted them.
		paintRelatedInterventions();
	}

	private void initializeViews() {

		MyApplication application = (MyApplication) getApplication();
		MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_sessions));

		this.mScrollView = (ScrollView) findViewById(R.id.scrollView);
		this.mSessionHour = (TextView) findViewById(R.id.detail_session_hour);
		this.mSessionDayPre = (TextView) findViewById(R.id.detail_session_day_pre);
		this.mSessionDayOfTheWeek = (TextView) findViewById(R.id.detail_session_day_of_the_week);
		this.mSessionDaySuf = (TextView) findViewById(R.id.detail_session_day_suf);
		this.mSessionMonthAndYear = (TextView) findViewById(R.id.detail_session_month_year);
		this.mSessionName = (TextView) findViewById(R.id.detail_session_name);
		this.mSessionType = (TextView) findViewById(R.id.detail_session_type);
		this.mSessionLocation = (TextView) findViewById(R.id.detail_session_location);
		this.mSessionDescription = (TextView) findViewById(R.id.detail_session_description);
		this.mSessionCategories = (TagCloud) findViewById(R.id.detail_session_categories);
		this.mSessionKeywords = (TagCloud) findViewById(R.id.detail_session_tags);

		this.mAddFavoriteWrapper = findViewById(R.id.detail_session_wrapper_my_visit);
		this.mNoteWrapper = findViewById(R.id.detail_session_wrapper_note);

		this.mAddToCalendarButton = (Button) findViewById(R.id.detail_session_button_calendar);
		this.mAddToMyVisitButton = (Button) findViewById(R.id.detail_session_button_my_visit);
		this.mAddNoteButton = (Button) findViewById(R.id.detail_session_button_note);
		this.mCheckedButton = (Button) findViewById(R.id.detail_session_button_check);
		this.mAddToMyVisitButtonMask = findViewById(R.id.detail_session_button_my_visit_mask);
		this.mCheckedButtonMask = findViewById(R.id.detail_session_button_check_mask);

		BannerView banner = (BannerView) findViewById(R.id.banner);
		setBannerView(banner);

		// Every clickable view uses this activity as its listener; onClick dispatches by view id.
		this.mSessionLocation.setOnClickListener(this);

		this.mCheckedButton.setOnClickListener(this);
		this.mAddToMyVisitButton.setOnClickListener(this);
		this.mAddNoteButton.setOnClickListener(this);
		this.mAddToCalendarButton.setOnClickListener(this);

		this.mRelatedSpeakersWrapper = findViewById(R.id.detail_session_related_contacts_as_speaker_wrapper);
		this.mRelatedSpeakersItemsWrapper = (LinearLayout) findViewById(R.id.detail_session_related_contacts_items_as_speaker_wrapper);
		this.mRelatedSpeakersHeader = findViewById(R.id.detail_session_related_contacts_as_speaker_header);
		this.mRelatedSpeakersHeader.setOnClickListener(this);
		this.mRelatedSpeakersViews = new ArrayList<>();

		this.mRelatedSpeakersFromInterventionsWrapper = findViewById(R.id.detail_session_related_contacts_as_speaker_from_interventions_wrapper);
		this.mRelatedSpeakersFromInterventionsItemsWrapper = (LinearLayout) findViewById(R.id.detail_session_related_contacts_items_as_speaker_from_interventions_wrapper);
		this.mRelatedSpeakersFromInterventionsHeader = findViewById(R.id.detail_session_related_contacts_as_speaker_from_interventions_header);
		this.mRelatedSpeakersFromInterventionsHeader.setOnClickListener(this);
		this.mRelatedSpeakersFromInterventionsViews = new ArrayList<>();

		this.mRelatedInterventionsWrapper = findViewById(R.id.detail_session_related_sessions_as_intervention_wrapper);
		this.mRelatedInterventionsItemsWrapper = (LinearLayout) findViewById(R.id.detail_session_related_sessions_items_as_intervention_wrapper);
		this.mRelatedInterventionsHeader = findViewById(R.id.detail_session_related_sessions_as_intervention_header);
		this.mRelatedInterventionsHeader.setOnClickListener(this);
		this.mRelatedInterventionsViews = new ArrayList<>();

		this.mNotes = (ImageView) findViewById(R.id.detail_session_button_list_notes);
		this.mNotes.setOnClickListener(this);
		this.mListNotes = (LinearLayout) findViewById(R.id.detail_session_container_list_notes);

	}

	private void paintViews() {
		// A single try covers all steps. An exception in one step is logged and the steps after it
		// are skipped; for example, a failure in paintViewDescription leaves the buttons, tags,
		// related lists and notes unpainted.
		try {
			paintViewsHeader();
			paintViewDescription();
			paintButtons();
			paintViewCategory();
			paintViewKeywords();
			paintRelatedSpeakers();
			paintRelatedInterventions();
			paintListNotes();
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void paintViewsHeader() {
		Date dateStart = this.mSession.getDateStart();
		Date dateEnd = this.mSession.getDateEnd();
		// Start and end times, each formatted by DateUtils, joined by " - ".
		this.mSessionHour.setText(DateUtils.getInstance().getHourAndMinutes(dateStart) + " - " + DateUtils.getInstance().getHourAndMinutes(dateEnd));
		// Word order depends on the language. In French the weekday comes first and the
		// day-with-suffix goes in the suffix slot; otherwise the day-with-suffix goes in the
		// prefix slot before the weekday. In both cases the unused slot is hidden.
		if (DateUtils.getInstance().isFrench()) {
			this.mSessionDayPre.setVisibility(View.GONE);
			this.mSessionDayOfTheWeek.setText(DateUtils.getInstance().getDayOfTheWeek(dateStart));
			this.mSessionDaySuf.setText(DateUtils.getInstance().getDayWithSuffix(dateStart));
		}
		else {
			this.mSessionDayPre.setText(DateUtils.getInstance().getDayWithSuffix(dateStart));
			this.mSessionDayOfTheWeek.setText(DateUtils.getInstance().getDayOfTheWeek(dateStart));
			this.mSessionDaySuf.setVisibility(View.GONE);
		}
		this.mSessionMonthAndYear.setText(DateUtils.getInstance().getMonthName(dateStart) + " " + DateUtils.getInstance().getYear(dateStart));
		this.mSessionName.setText(this.mSession.getName());
		this.mSessionType.setText(this.mSession.type_session);
		if (this.mSession != null) {
			// Without a space the location label is hidden, which also stops
			// onClickOpenLocationDialog from running, since that method reads getSpace().name.
			if (this.mSession.getSpace() == null) {
				this.mSessionLocation.setVisibility(View.GONE);
			}
			else {
				this.mSessionLocation.setVisibility(View.VISIBLE);
				this.mSessionLocation.setText(getString(R.string.detail_location_prefix) + ": " + this.mSession.getLocationFormatted());
			}
		}
	}

	private void paintViewDescription() {
		// The description is trimmed only for the emptiness test and shown untrimmed; a
		// description of only whitespace hides the view.
		if (this.mSession.getDescription().trim().length() > 0) {
			this.mSessionDescription.setText(this.mSession.getDescription());
		}
		else {
			this.mSessionDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * The theme-aware getDrawable overload is API 21. Each call to it below is guarded by a
	 * Build.VERSION.SDK_INT check, with the older overload as fallback.
	 */
	@SuppressLint("NewApi")
	private void paintButtons() {

		// checked
		if (NotesManager.getInstance().isChecked(this.mSession.type, this.mSession.id)) {
			this.mCheckedButton.setText(getString(R.string.detail_button_visit_visited));
			this.mCheckedButtonMask.setVisibility(View.GONE);
		}
		else {
			this.mCheckedButton.setText(getString(R.string.detail_button_visit_not_visited));
			this.mCheckedButtonMask.setVisibility(View.VISIBLE);
		}

		// favorite
		if (NotesManager.getInstance().isInMyVisit(this.mSession.type, this.mSession.id)) {
			this.mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_added));
			this.mAddToMyVisitButtonMask.setVisibility(View.GONE);

			//notes
			if (NotesManager.getInstance().haveNotes(this.mSession.type, this.mSession.id)) {
				Log.i("TEST", "Activate mNotes");
				this.mNotes.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= 21) {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
				}
				else {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
				}
			}
			else {
				Log.i("TEST", "DesacActivate mNotes");
				this.mNotes.setVisibility(View.GONE);
				this.mListNotes.setVisibility(View.GONE);
			}

		}
		else {
			this.mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_not_added));
			this.mAddToMyVisitButtonMask.setVisibility(View.VISIBLE);

			this.mNotes.setVisibility(View.GONE);
			this.mListNotes.setVisibility(View.GONE);
		}

		// Interventions hide the visit and note wrappers whatever states were set above; this
		// block runs last, so it overrides them.
		if (this.mSession.type.equals("SESSIONS.INTERVENTION")) {
			if (this.mAddFavoriteWrapper != null) {
				this.mAddFavoriteWrapper.setVisibility(View.GONE);
			}
			if (this.mNoteWrapper != null) {
				this.mNoteWrapper.setVisibility(View.GONE);
			}
		}

	}

	private void paintViewCategory() {
		this.mSessionCategories.setTags(this.mSession.getVisibleCategories());
	}

	private void paintViewKeywords() {
		this.mSessionKeywords.setTags(this.mSession.getVisibleKeywords());
	}

	private void paintRelatedSpeakers() {

		if (this.mRelatedSpeakersWrapper != null) {
			// An empty speaker list hides the whole section. Otherwise the rows are rebuilt from
			// scratch after removeAllViews.
			if (this.mSession.getRelatedSpeakers().isEmpty()) {
				this.mRelatedSpeakersWrapper.setVisibility(View.GONE);
			}
			else {
				Log.i("TEST", "paintRelatedSpeakers nb contact" + this.mSession.getRelatedSpeakers().size());
				this.mRelatedSpeakersWrapper.setVisibility(View.VISIBLE);

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.mRelatedSpeakersItemsWrapper.removeAllViews();

				List<Contact> lSpeakers = this.mSession.getRelatedSpeakers();

				// Sorts in place by "name firstname", ignoring case. For example, "dupont Anne"
				// sorts before "Dupont Marc" because "dupont anne" compares less than "dupont
				// marc".
				Collections.sort(lSpeakers, new Comparator<Contact>() {
					@Override
					public int compare(Contact o1, Contact o2) {
						return (o1.getName() + " " + o1.getFirstname()).compareToIgnoreCase(o2.getName() + " " + o2.getFirstname());
					}
				});


				for (final Contact contact : lSpeakers) {
					// Each speaker row is followed by a one-pixel, full-width divider in
					// main_color.
					View contactView = inflater.inflate(R.layout.item_related_speakers, null);
					View divider = new View(this);
					divider.setBackgroundColor(getResources().getColor(R.color.main_color));
					TextView name = (TextView) contactView.findViewById(R.id.item_related_speaker_name);
					TextView title = (TextView) contactView.findViewById(R.id.item_related_speaker_title);
					View checked = contactView.findViewById(R.id.item_related_speaker_checked);
					View myVisit = contactView.findViewById(R.id.item_related_speaker_my_visit);
					// A row whose field setting throws is left out silently, and the loop moves on
					// to the next contact.
					try {
						// The separating space is added only when both name parts are non-null and
						// non-empty. For example, name "Dupont" with firstname "Anne" gives
						// "Dupont Anne", and with firstname "" it gives "Dupont"; a null firstname
						// prints as "".
						String space = "";
						if (contact.firstname != null && contact.name != null) {
							if (!contact.firstname.isEmpty() && contact.firstname.length() > 0 && !contact.name.isEmpty() && contact.name.length() > 0) {
								space = " ";
							}
						}
						name.setText(contact.name + space + (contact.firstname != null ? contact.firstname : ""));
						if (contact.getTitle().length() > 0) {
							title.setText(contact.getTitle());
						}
						else {
							title.setVisibility(View.GONE);
						}
						// Speaker markers are looked up under the fixed type "CONTACTS.SPEAKER",
						// not under the session's type.
						checked.setVisibility(NotesManager.getInstance().isChecked("CONTACTS.SPEAKER", contact.id) ? View.VISIBLE : View.GONE);
						myVisit.setVisibility(NotesManager.getInstance().isInMyVisit("CONTACTS.SPEAKER", contact.id) ? View.VISIBLE : View.GONE);
						this.mRelatedSpeakersViews.add(contactView);
						this.mRelatedSpeakersItemsWrapper.addView(contactView);
						this.mRelatedSpeakersItemsWrapper.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
						// Captures the activity for the anonymous listener, which opens the
						// contact's detail screen as a speaker.
						final SessionDetailActivity that = this;
						contactView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ContactDetailActivity.startActivity(that, contact, "CONTACTS.SPEAKER", false);
							}
						});

					}
					catch (Exception e) {
					}
				}

				// After rebuilding, the list is made visible, the scroll view jumps to the bottom
				// and the header is marked selected.
				this.mRelatedSpeakersItemsWrapper.setVisibility(View.VISIBLE);
				this.mScrollView.fullScroll(View.FOCUS_DOWN);
				this.mRelatedSpeakersHeader.setSelected(true);
			}
		}

	}

	private void restoreState(Bundle savedInstanceState) {
		int sessionId = savedInstanceState.getInt(ARG_ID_SESSION);
		this.mSession = Congress.getInstance().getSessionById(sessionId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; restoreState looks the session up again from Congress.
		outState.putInt(ARG_ID_SESSION, this.mSession.id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
		switch (requestCode) {
			// Only REQUEST_CREATE_NOTE with RESULT_OK triggers a refresh. REQUEST_CALENDAR and other
			// results are only logged.
			case NoteCreateActivity2.REQUEST_CREATE_NOTE: {
				// After a note is created, paintButtons runs again because the notes icon depends
				// on haveNotes. The fragment is also replaced so the new note is listed, and the
				// session is re-posted for other subscribers.
				if (resultCode == RESULT_OK) {
					paintButtons();
					paintListNotes();
					Utils.showPositiveMessage(this, R.string.positive_message_note_created);
					// A sticky post keeps the last Session in EventBus, so subscribers that
					// register later still receive it.
					EventBus.getDefault().postSticky(this.mSession);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the popup is attached to a parent, Back closes it instead of leaving the screen.
		if (this.mLocationPopupView != null && this.mLocationPopupView.getParent() != null) {
			this.mLocationPopupView.closePopup();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.detail_session_button_my_visit:
				onClickAddToMyVisit();
				break;
			case R.id.detail_session_button_note:
				onClickAddNote();
				break;
			case R.id.detail_session_button_calendar:
				onClickAddToCalendar();
				break;
			case R.id.detail_session_button_check:
				onClickCheckSession();
				break;
			case R.id.detail_session_location:
				onClickOpenLocationDialog();
				break;
			case R.id.detail_session_button_list_notes:
				onClickOnListNote();
				break;
			default:
				break;
		}
	}

	private void onClickAddToCalendar() {
		// ACTION_EDIT with the event item MIME type opens the calendar editor prefilled with this
		// session. Times are epoch milliseconds from Date.getTime, and the user saves the event in
		// the calendar app.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, this.mSession.getDateStart().getTime());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, this.mSession.getDateEnd().getTime());
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		intent.putExtra(CalendarContract.Events.TITLE, this.mSession.getName());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, this.mSession.getDescription());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, this.mSession.getLocationFormatted());
		startActivityForResult(intent, REQUEST_CALENDAR);
	}

	private void onClickAddToMyVisit() {
		// Removal needs confirmation in a non-cancelable dialog; adding happens at once.
		if (NotesManager.getInstance().isInMyVisit(this.mSession.type, this.mSession.id)) {
			switch (this.mSession.type) {
				case "SESSIONS.INTERVENTION": {
					// The intervention and default branches differ only in the dialog message.
					new MaterialDialog.Builder(this)
							.content(R.string.request_message_intervention_will_not_added)
							.positiveText(R.string.dialog_continue)
							.negativeText(R.string.dialog_cancel)
							.cancelable(false)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									NotesManager.getInstance().removeFavoriteByObject(mSession.id,
											mSession.type, getApplicationContext());
									paintButtons();
									EventBus.getDefault().postSticky(mSession);
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
								}
							})
							.show();
					break;
				}
				default: {
					new MaterialDialog.Builder(this)
							.content(R.string.request_message_session_will_not_added)
							.positiveText(R.string.dialog_continue)
							.negativeText(R.string.dialog_cancel)
							.cancelable(false)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									NotesManager.getInstance().removeFavoriteByObject(mSession.id,
											mSession.type, getApplicationContext());
									paintButtons();
									EventBus.getDefault().postSticky(mSession);
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
								}
							})
							.show();
					break;
				}
			}
		}
		else {
			// insertFavoriteByObject returns whether the insert succeeded. On success the message
			// depends on the type; a null type gets the regular session message.
			boolean result = NotesManager.getInstance().insertFavoriteByObject(this.mSession.id, this.mSession.type, getApplicationContext());
			if (result) {
				if (this.mSession.type != null) {
					if (this.mSession.type.equals("SESSIONS.INTERVENTION")) {
						Utils.showPositiveMessage(this, R.string.positive_message_intervention_added);
					}
					else {
						Utils.showPositiveMessage(this, R.string.positive_message_session_added);
					}
				}
				else {
					Utils.showPositiveMessage(this, R.string.positive_message_session_added);
				}
			}
			else {
				Utils.showErrorMessage(this, R.string.error_message_general);
			}
		}
		// Runs on every path. For a removal it repaints the still-unchanged state, and the dialog
		// callback repaints again after confirmation.
		paintButtons();
		EventBus.getDefault().postSticky(this.mSession);
	}

	private void onClickAddNote() {
		// Started for a result; onActivityResult refreshes the buttons and notes when
		// REQUEST_CREATE_NOTE returns RESULT_OK.
		NoteCreateActivity2.startActivityForResult(this, this.mSession.id, this.mSession.type);
	}

	private void onClickCheckSession() {
		// Toggles the checked state with no confirmation. The message is chosen by type and
		// direction, and a null type counts as a regular session.
		if (NotesManager.getInstance().isChecked(this.mSession.type, this.mSession.id)) {
			boolean result = NotesManager.getInstance().removeCheckedByObject(this.mSession.id, this.mSession.type, getApplicationContext());
			if (result) {
				if (this.mSession.type != null) {
					if (this.mSession.type.equals("SESSIONS.INTERVENTION")) {
						Utils.showPositiveMessage(this, R.string.positive_message_intervention_not_checked);
					}
					else {
						Utils.showPositiveMessage(this, R.string.positive_message_session_not_checked);
					}
				}
				else {
					Utils.showPositiveMessage(this, R.string.positive_message_session_not_checked);
				}
			}
			else {
				Utils.showErrorMessage(this, R.string.error_message_general);
			}
		}
		else {
			boolean result = NotesManager.getInstance().insertCheckedByObject(this.mSession.id, this.mSession.type, getApplicationContext());
			if (result) {
				if (this.mSession.type != null) {
					if (this.mSession.type.equals("SESSIONS.INTERVENTION")) {
						Utils.showPositiveMessage(this, R.string.positive_message_intervention_checked);
					}
					else {
						Utils.showPositiveMessage(this, R.string.positive_message_session_checked);
					}
				}
				else {
					Utils.showPositiveMessage(this, R.string.positive_message_session_checked);
				}
			}
			else {
				Utils.showErrorMessage(this, R.string.error_message_general);
			}
		}
		paintButtons();
		EventBus.getDefault().postSticky(this.mSession);
	}

	private void onClickOpenLocationDialog() {
		int[] positionLocationView = new int[2];
		// The label's on-screen y position anchors the popup.
		this.mSessionLocation.getLocationOnScreen(positionLocationView);
		this.mLocationPopupView = new LocationPopupView(this, this.mSession.getSpace().name, String.valueOf(this.mSession.id));
		// The popup is added to the window's content root so it overlays the whole screen rather
		// than scrolling inside the ScrollView.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.addView(this.mLocationPopupView);
		// Offset below the label's top edge by Utils.getPixelDensity(this, 20).
		this.mLocationPopupView.setYPosition(positionLocationView[1] + Utils.getPixelDensity(this, 20));
		this.mLocationPopupView.setType(LocationPopupView.TYPE_SESSION);
		this.mLocationPopupView.setListener(this);
	}

	private void paintRelatedInterventions() {
		// Mirrors paintRelatedSpeakers: the section is hidden when empty, and otherwise the rows
		// are cleared and rebuilt.
		if (this.mSession.getRelatedInterventions().isEmpty()) {
			this.mRelatedInterventionsWrapper.setVisibility(View.GONE);
		}
		else {
			this.mRelatedInterventionsWrapper.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mRelatedInterventionsItemsWrapper.removeAllViews();

			List<Session> lInterventions = this.mSession.getRelatedInterventions();

			// Sorts in place by start date, earliest first.
			Collections.sort(lInterventions, new Comparator<Session>() {
				@Override
				public int compare(Session o1, Session o2) {
					return o1.getDateStart().compareTo(o2.getDateStart());

				}
			});


			for (final Session session : lInterventions) {
				View sessionView = inflater.inflate(R.layout.item_related_interventions_as_speaker, null);
				View divider = new View(this);
				divider.setBackgroundColor(getResources().getColor(R.color.main_color));
				TextView date = (TextView) sessionView.findViewById(R.id.item_related_interventions_date);
				TextView name = (TextView) sessionView.findViewById(R.id.item_related_interventions_name);
				TextView hourStart = (TextView) sessionView.findViewById(R.id.item_related_interventions_hour_start);
				TextView hourEnd = (TextView) sessionView.findViewById(R.id.item_related_interventions_hour_end);
				TextView location = (TextView) sessionView.findViewById(R.id.item_related_interventions_location);
				View checked = sessionView.findViewById(R.id.item_related_intervention_checked);
				View myVisit = sessionView.findViewById(R.id.item_related_intervention_my_visit);
				try {
					// Each row shows the name, the full start date, the start hour, and the end
					// hour prefixed by " / ".
					Date startDate = session.getDateStart();
					name.setText(session.getName());
					date.setText(DateUtils.getInstance().getFullDate(startDate));
					hourStart.setText(DateUtils.getInstance().getHourAndMinutes(startDate));
					hourEnd.setText(" / " + DateUtils.getInstance().getHourAndMinutes(session.getDateEnd()));
					location.setText(session.getLocationFormatted());
					// Markers use each intervention's own type and id.
					checked.setVisibility(NotesManager.getInstance().isChecked(session.type, session.id) ? View.VISIBLE : View.GONE);
					myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(session.type, session.id) ? View.VISIBLE : View.GONE);
					this.mRelatedInterventionsViews.add(sessionView);
					this.mRelatedInterventionsItemsWrapper.addView(sessionView);
					this.mRelatedInterventionsItemsWrapper.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					sessionView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Opens another instance of this screen for the intervention without
							// clearing the top, so detail screens stack and Back returns here.
							startActivity(SessionDetailActivity.this, session, false);
						}
					});
				}
				catch (Exception e) {
					// A row that throws while being filled is skipped.
					continue;
				}
			}
			this.mRelatedInterventionsItemsWrapper.setVisibility(View.VISIBLE);
			this.mScrollView.fullScroll(View.FOCUS_DOWN);
			this.mRelatedInterventionsHeader.setSelected(true);
		}
	}

	@Override
	public void onClickLocate() {
		// Reports a tracking event carrying this session's id.
		Tracking.track(3, 2, String.valueOf(this.mSession.id), 8, "");
	}

	@Override
	public void onClickGoTo() {

	}

	@Override
	public void onClickStart() {

	}

	@Override
	public void onClickEnd() {

	}

	private void paintListNotes() {
		// Creates a new fragment for this session's type and id and replaces whatever is in the
		// notes container. commit only schedules the transaction, so the fragment attaches after
		// this method returns.
		this.mNotesFragment = NoteFragment.newInstance(this.mSession.type, this.mSession.id);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.detail_session_container_list_notes, this.mNotesFragment).commit();
	}

	private void onClickOnListNote() {
		if (this.mListNotes != null) {
			// Toggles the notes container. The icon shows the cross while the list is open and the
			// note icon while it is closed.
			if (this.mListNotes.getVisibility() == View.GONE) {
				this.mListNotes.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= 21) {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
				}
				else {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
				}
			}
			else {
				this.mListNotes.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= 21) {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
				}
				else {
					this.mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
				}
			}
		}
	}

	@Override
	public void onListFragmentInteraction(NoteRow item) {
		// Opens the preview of the tapped note, identified by the session's type and id plus the
		// note's id.
		NotePreviewActivity2.startActivity(this, this.mSession.type, this.mSession.id, item.getId());
	}

	@Override
	public void onListFragmentDataChanged() {
		// View updates are posted with runOnUiThread, so this callback works even when it arrives
		// off the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				paintListNotes();
				// If notes remain, the icon shows the cross, as onClickOnListNote does for an open
				// list. If none remain, the icon and the container are hidden.
				if (NotesManager.getInstance().haveNotes(mSession.type, mSession.id)) {
					Log.i("TEST", "Activate mNotes");
					mNotes.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= 21) {
						mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
					}
					else {
						mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
					}
				}
				else {
					Log.i("TEST", "DesacActivate mNotes");
					mNotes.setVisibility(View.GONE);
					mListNotes.setVisibility(View.GONE);
				}
				EventBus.getDefault().postSticky(mSession);
			}
		});
	}
}
