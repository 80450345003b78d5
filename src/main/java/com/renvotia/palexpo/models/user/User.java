/*
 * Keeps the user's single database row and an in-memory view of the user's notes and news.
 * getInstance loads or creates that row, and initialize must then run: it loads every Note, sorts
 * each one by getNoteType into general notes, checked lists or visit lists, and loads the news.
 * The add and remove methods all go through saveNote and removeNote. Those two write to the
 * database, update the matching list and set the checked or in-visit flag on the Congress object
 * as one step, between chooseDB(1) and chooseDB(0). The place-id lists used for highlighting are
 * rebuilt from the visit and checked lists only when reset_PlaceIdsHightLighted or
 * reset_PlaceIdsHighViewedLighted is called.
 */
package com.renvotia.palexpo.models.user;

import android.provider.Settings;

import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.backup2.BackupManager;
import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.MyQuery;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Transaction;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("UTILISATEUR")
public class User extends MyModel
{
    public static final String EMPTY_EMAIL = "";
    public static final int EMPTY_ID = 0;
    public static final int FIRST_USER_ID = 1;
    private static final String LOG_TAG = User.class.getSimpleName();
    private static final String PREFS_BACKUP_AUDIO = "backupAudio";
    private static final String PREFS_BACKUP_PHOTOS = "backupPhotos";
    private static final String PREFS_BACKUP_PHOTO_QUALITY = "backupPhotoQuality";
    /**
     * Shared by every caller of getInstance; it is set once and never cleared in this class.
     */
    private static User mInstance;
    /**
     * These note lists stay null until initializeNotes runs, so the add, remove and reset methods
     * need initialize to have been called first; mNotes alone is created with the object.
     */
    private List<Note> mCheckedContacts;
    private List<Note> mCheckedExhibitors;
    private List<Note> mCheckedProducts;
    private List<Note> mCheckedSessions;
    /**
     * The visit lists use SortedArrayList so that saveNote can put a new note in its ordered place
     * with insertSorted, with no full re-sort.
     */
    private SortedArrayList<Note> mContactsOnMyVisitCard;
    private SortedArrayList<Note> mExhibitorsOnMyVisitCard;
    private List<News> mNews;
    private List<Note> mNotes = new ArrayList<>();
    private List<News> mPOINews;
    private ArrayList<String> mPlaceIdsHighLighted;
    private ArrayList<String> mPlaceIdsViewedHighLighted;
    private SortedArrayList<Note> mProductsOnMyVisitCard;
    private SortedArrayList<Note> mSessionsOnMyVisitCard;

    @Column("PLACE_PARC")
    private String parkingPlace;
    /**
     * Counter for new note ids, not a column; initializeNotes sets it and saveNote increments it,
     * so it only holds its meaning inside one run of the app.
     */
    private int totalNumberNotes;

    @Column("USER_ID")
    private String uuid = Settings.Secure.getString(MyApplication.mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    @Column("ID_UTIL")
    @Key
    private int id = FIRST_USER_ID;

    @Column("EMAIL_UTIL")
    private String email = EMPTY_EMAIL;

    @Column("ID_DOSS_VISITE")
    private int idVisitCard = 1;

    public static User getInstance()
    {
        // The first call either reads the stored user or creates one; later calls return the
        // cached object without touching the database.
        if (mInstance == null)
        {
            CursorList<User> listUsers = MyQuery.all(User.class).get();
            if (listUsers != null && listUsers.size() > 0)
            {
                // Only the first row is used; if the table holds more than one user, the rest are
                // ignored.
                mInstance = listUsers.get(0);
            }
            else
            {
                // The new user row and the VisitCard row share one transaction, so either both are
                // committed or neither is.
                Transaction transaction = new Transaction();
                try
                {
                    mInstance = new User();
                    VisitCard visitCard = VisitCard.getInstance();

                    // The && short-circuits: if the user save fails, the visit card is not saved
                    // and the transaction is never marked successful.
                    if (mInstance.save(transaction) && visitCard.save(transaction))
                    {
                        transaction.setSuccessful(true);
                    }
                }
                finally
                {
                    // finish in finally ends the transaction even if a save throws; without
                    // setSuccessful it rolls back. mInstance is still assigned in that case.
                    transaction.finish();
                }
            }
        }
        return mInstance;
    }

    public void initialize()
    {
        // Notes come before news; the two loads do not depend on each other.
        initializeNotes();
        initializeNews();
    }

    private void initializeNotes()
    {
        // Loads every Note row with no filter; the ids found here set where new ids start.
        List<Note> listNotes = MyQuery.all(Note.class).get().asList();
        // Starting from the row count gives 0 for an empty table, so the first new note gets id 1;
        // the loop then raises the counter to the largest id. For example, three notes with ids 1,
        // 2 and 7 give max(3, 7) = 7.
        totalNumberNotes = listNotes.size();
        for (Note note : listNotes)
        {
            totalNumberNotes = Math.max(totalNumberNotes, note.id);
        }
        // Clearing mNotes and building new lists makes a second initialize replace the old state
        // instead of adding duplicates.
        mNotes.clear();
        mCheckedExhibitors = new ArrayList<Note>();
        mCheckedSessions = new ArrayList<Note>();
        mCheckedProducts = new ArrayList<Note>();
        mCheckedContacts = new ArrayList<Note>();
        mExhibitorsOnMyVisitCard = new SortedArrayList<Note>();
        mSessionsOnMyVisitCard = new SortedArrayList<Note>();
        mProductsOnMyVisitCard = new SortedArrayList<Note>();
        mContactsOnMyVisitCard = new SortedArrayList<Note>();
        mPlaceIdsHighLighted = new ArrayList<String>();
        mPlaceIdsViewedHighLighted = new ArrayList<String>();
        organizeNotesByType(listNotes);
    }

    public void orderNotes()
    {
        // Collections.sort needs Note to be Comparable; sorting here restores the order that
        // insertSorted later relies on.
        Collections.sort(mExhibitorsOnMyVisitCard);
        Collections.sort(mSessionsOnMyVisitCard);
        Collections.sort(mProductsOnMyVisitCard);
        Collections.sort(mContactsOnMyVisitCard);
        // Reverses mNotes in place, so calling this twice puts the list back in its first order.
        Collections.reverse(mNotes);
    }

    private void organizeNotesByType(List<Note> listNotes)
    {
        for (Note note : listNotes)
        {
            // Every loaded note lands in exactly one list: type 0 goes to mNotes and types 1 to 8
            // each have their own list.
            int noteType = getNoteType(note);

            switch (noteType)
            {
                case 0:
                    mNotes.add(note);
                    break;
                case 1:
                    mCheckedExhibitors.add(note);
                    break;
                case 2:
                    mExhibitorsOnMyVisitCard.add(note);
                    break;
                case 3:
                    mCheckedSessions.add(note);
                    break;
                case 4:
                    mSessionsOnMyVisitCard.add(note);
                    break;
                case 5:
                    mCheckedProducts.add(note);
                    break;
                case 6:
                    mProductsOnMyVisitCard.add(note);
                    break;
                case 7:
                    mCheckedContacts.add(note);
                    break;
                case 8:
                    mContactsOnMyVisitCard.add(note);
                    break;
            }

            //sauvegarde le type de note
            note.mNoteType = noteType;
        }
    }

    static int getNoteType(Note note)
    {
        // Type 0 is the default for any note that has a description, picture or audio, whatever it
        // links to. For example, a session note with a photo stays a general note.
        int type = 0;       //note avec titre

        // Only bare link notes are classed further. The links are checked in the order exhibitor,
        // session, product, contact, so a note linked to both an exhibitor and a session becomes
        // type 1 or 2. The visited flag then picks the odd (checked) or even (on my visit) code.
        if (!note.hasDescription() && !note.hasPicture() && !note.hasAudio())            //no description, picture or audio
        {
            if (note.idExhibitor > 0)
            {
                if (note.visited)
                {
                    type = 1;       //checked exhibitor
                }
                else
                {
                    type = 2; //exhibitor on my visit
                }
            }
            else if (note.idSession > 0)
            {
                if (note.visited)
                {
                    type = 3;         //checked session
                }
                else
                {
                    type = 4;   //session on my visit
                }
            }
            else if (note.idProduct > 0)
            {
                if (note.visited)
                {
                    type = 5;         //checked product
                }
                else
                {
                    type = 6;   //product on my visit
                }
            }
            else if(note.idContact > 0) {
                if (note.visited)
                {
                    type = 7;         //checked contact
                }
                else
                {
                    type = 8;   //contact on my visit
                }
            }
        }

        return type;
    }

    public List<Note> getNotes()
    {
        return mNotes;
    }

    public boolean saveGeneralNote(Note note)
    {
        boolean saved = false;
        boolean savedNoteInMyVisit = false;
        boolean shouldSaveNoteInMyVisit = false;

        // The note save and any extra visit note share one transaction, between chooseDB(1) and
        // chooseDB(0).
        MyApplication.chooseDB(1);
        Transaction transaction = new Transaction();
        try {
            boolean savedNote = saveNote(note,transaction);
            // An extra bare visit note is added only when the linked exhibitor or session is not
            // already in the visit; product-only and contact-only notes never get one.
            if (note.getExhibitor() != null) {
                shouldSaveNoteInMyVisit = !note.getExhibitor().isInMyVisit();
            } else if (note.getSession() != null) {
                shouldSaveNoteInMyVisit = !note.getSession().isInMyVisit();
            }
            if (shouldSaveNoteInMyVisit) {
                // The false flag makes this a visit note rather than a checked one.
                Note noteMyVisit = new Note(note.getExhibitor(), note.getSession(), note.getProduct(), false);
                savedNoteInMyVisit = saveNote(noteMyVisit,transaction);
            }
            else {
                // When no extra note is needed, it counts as saved so that the note alone can
                // commit.
                savedNoteInMyVisit = true;
            }
            if (savedNote && savedNoteInMyVisit)
            {
                transaction.setSuccessful(true);
                saved = true;
            }
            else if (savedNote)
            {
                // The general note is not kept, so it leaves the in-memory state again.
                mNotes.remove(note);
                totalNumberNotes--;
            }
        }
        finally {
            transaction.finish();
        }

        MyApplication.chooseDB(0);
        return saved;
    }
    private boolean saveNote(Note note,Transaction transaction)
    {
        boolean saved;

        // A null transaction means a standalone save, so this method does its own chooseDB
        // switching. With a transaction, the caller, such as saveGeneralNote, handles it.
        if(transaction == null)//call with only the first parameter
            MyApplication.chooseDB(1);
        note.idVisitCard = idVisitCard;
        // New notes take the next id from the in-memory counter. For example, with the highest
        // loaded id at 12, the next new note gets id 13. The counter grows only after a successful save.
        if (note.id == 0)
        {
            note.id = totalNumberNotes + 1;
        }
        // The else-if chain fills at most one link id, and only one that is still 0, taking it
        // from the attached object in the order exhibitor, session, product, contact.
        if (note.getExhibitor() != null && note.idExhibitor == 0)
        {
            note.idExhibitor = note.getExhibitor().id;
        }
        else if (note.getSession() != null && note.idSession == 0)
        {
            note.idSession = note.getSession().id;
        }
        else if (note.getProduct() != null && note.idProduct == 0)
        {
            note.idProduct = note.getProduct().id;
        }
        else if (note.getContact() != null && note.idContact == 0){
            note.idContact = note.getContact().id;
        }

        if(transaction == null)
            saved = note.save();
        else
            saved = note.save(transaction);

        if (saved)
        {
            // The list choice uses mNoteType already set on the note and does not call getNoteType
            // again; addCheckedContact sets it on purpose before calling here.
            switch (note.mNoteType)
            {
                case 1:
                    mCheckedExhibitors.add(note);
                    // getExhibitorById and the lookups below must find the id in Congress,
                    // otherwise the call on their result throws after the database save has gone
                    // through.
                    Congress.getInstance().getExhibitorById(note.idExhibitor).setChecked(true);
                    break;
                case 2:
                    mExhibitorsOnMyVisitCard.insertSorted(note);
                    Congress.getInstance().getExhibitorById(note.idExhibitor).setInMyVisit(true);
                    break;
                case 3:
                    mCheckedSessions.add(note);
                    Congress.getInstance().getSessionById(note.idSession).setChecked(true);
                    break;
                case 4:
                    mSessionsOnMyVisitCard.insertSorted(note);
                    Congress.getInstance().getSessionById(note.idSession).setInMyVisit(true);
                    break;
                case 5:
                    mCheckedProducts.add(note);
                    Congress.getInstance().getProductById(note.idProduct).setChecked(true);
                    break;
                case 6:
                    // Product visit notes change only the list; no in-visit flag is set on the
                    // Congress product.
                    mProductsOnMyVisitCard.insertSorted(note);
                    break;
                case 7:
                    mCheckedContacts.add(note);
                    Congress.getInstance().getContactById(note.idContact).setChecked(true);
                    break;
                case 8:
                    mContactsOnMyVisitCard.insertSorted(note);
                    Congress.getInstance().getContactById(note.idContact).setInMyVisit(true);
                    break;
                default:
                    // General notes are put at the front, so the newest saved note comes first in
                    // mNotes.
                    mNotes.add(0, note);
                    break;
            }
            // The counter grows only after a successful save, so a failed save does not use up an
            // id.
            totalNumberNotes++;
        }
        if(transaction == null)
            MyApplication.chooseDB(0);
        return saved;
    }
    private boolean saveNote(Note note)
    {
        return saveNote(note, null);
    }
    public boolean removeNote(Note note)
    {
        boolean removed = false;

        MyApplication.chooseDB(1);
        try
        {
            // The delete runs before any list change; if it throws, the catch below leaves every
            // list and flag as it was.
            note.delete();
            switch (note.mNoteType)
            {
                // Placed first but still matched last: type 0 and any unknown type take the
                // general notes list.
                default:
                    mNotes.remove(note);
                    break;
                case 1:
                    mCheckedExhibitors.remove(note);
                    Congress.getInstance().getExhibitorById(note.idExhibitor).setChecked(false);
                    break;
                case 2:
                    mExhibitorsOnMyVisitCard.remove(note);
                    Congress.getInstance().getExhibitorById(note.idExhibitor).setInMyVisit(false);
                    break;
                case 3:
                    mCheckedSessions.remove(note);
                    Congress.getInstance().getSessionById(note.idSession).setChecked(false);
                    break;
                case 4:
                    mSessionsOnMyVisitCard.remove(note);
                    Congress.getInstance().getSessionById(note.idSession).setInMyVisit(false);
                    break;
                case 5:
                    mCheckedProducts.remove(note);
                    Congress.getInstance().getProductById(note.idProduct).setChecked(false);
                    break;
                case 6:
                    mProductsOnMyVisitCard.remove(note);
                    break;
                case 7:
                    mCheckedContacts.remove(note);
                    Congress.getInstance().getContactById(note.idContact).setChecked(false);
                    break;
                case 8:
                    mContactsOnMyVisitCard.remove(note);
                    Congress.getInstance().getContactById(note.idContact).setInMyVisit(false);
                    break;
            }
            // true means both the delete and the in-memory update ran without an exception; any
            // Exception is swallowed and reported as false.
            removed = true;
        }
        catch (Exception e)
        { }
        MyApplication.chooseDB(0);

        return removed;
    }

    public boolean addCheckedExhibitor(Exhibitor exhibitor)
    {
        // The true flag gives a checked (visited) note; together with the exhibitor link,
        // getNoteType makes that type 1.
        Note note = new Note(exhibitor, null, null, true);
        return saveNote(note);
    }

    public boolean addCheckedSession(Session session)
    {
        Note note = new Note(null, session, null, true);
        return saveNote(note);
    }

    public boolean addCheckedProduct(Product product)
    {
        Note note = new Note(null, null, product, true);
        return saveNote(note);
    }

    public boolean addCheckedContact(Contact contact){
        Note note = new Note(null, null, null, true);
        note.idContact = contact.id;
        note.mNoteType = getNoteType(note);
        return saveNote(note);
    }

    public boolean removeCheckedExhibitor(Exhibitor exhibitor)
    {
        // Looks up the note by exhibitor id in the checked list only; a null result becomes a
        // false return.
        Note note = getNoteById(mCheckedExhibitors, exhibitor.id);
        return removeCheckedExhibitor(note);
    }

    public boolean removeCheckedExhibitor(Note note)
    {
        // Returns true for any non-null note whatever removeNote reports; the other Note overloads
        // below do the same.
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean removeCheckedSession(Session session)
    {
        Note note = getNoteById(mCheckedSessions, session.id);
        return removeCheckedSession(note);
    }

    public boolean removeCheckedSession(Note note)
    {
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean removeCheckedProduct(Product product)
    {
        Note note = getNoteById(mCheckedProducts, product.id);
        return removeCheckedProduct(note);
    }

    public boolean removeCheckedContact(Note note){

        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean removeCheckedContact(Contact contact)
    {
        Note note = getNoteById(mCheckedContacts, contact.id);
        return removeCheckedProduct(note);
    }

    public boolean removeCheckedProduct(Note note)
    {
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean addExhibitorToMyVisit(Exhibitor exhibitor)
    {
        // A visit note is a bare link note with visited false; saveNote turns it into type 2 and
        // sets the exhibitor's in-visit flag.
        Note note = new Note(exhibitor, null, null, false);
        return saveNote(note);
    }

    public boolean addSessionToMyVisit(Session session)
    {
        Note note = new Note(null, session, null, false);
        return saveNote(note);
    }

    public boolean addProductToMyVisit(Product product)
    {
        Note note = new Note(null, null, product, false);
        return saveNote(note);
    }

    public boolean removeExhibitorFromMyVisit(Exhibitor exhibitor)
    {
        // Looks in the exhibitor visit list only, so a checked note for the same exhibitor is not
        // affected.
        Note note = getNoteById(mExhibitorsOnMyVisitCard, exhibitor.id);
        return removeExhibitorFromMyVisit(note);
    }

    public boolean removeExhibitorFromMyVisit(Note note)
    {
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean removeSessionFromMyVisit(Session session)
    {
        Note note = getNoteById(mSessionsOnMyVisitCard, session.id);
        return removeSessionFromMyVisit(note);
    }

    public boolean removeSessionFromMyVisit(Note note)
    {
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public boolean removeProductFromMyVisit(Product product)
    {
        Note note = getNoteById(mProductsOnMyVisitCard, product.id);
        return removeProductFromMyVisit(note);
    }

    public boolean removeProductFromMyVisit(Note note)
    {
        boolean removed = false;
        if (note != null)
        {
            removeNote(note);
            removed = true;
        }
        return removed;
    }

    public List<Note> getExhibitorsOnMyVisit()
    {
        // Returns the live list, not a copy, so changes made by a caller show up in this object's
        // state.
        return mExhibitorsOnMyVisitCard;
    }

    //creates a temporary list from mExhibitorsOnMyVisitCard
    //holding only the notes whose exhibitor has one type (exhibitor, association...)
    public List<Note> getExhibitorsTypeExhibitorOnMyVisit() {
        List<Note> listExhibitors = new SortedArrayList<Note>();

        // mExhibitorsOnMyVisitCard is kept sorted and notes are appended in that order, so the
        // result keeps the same order.
        for (Note note : mExhibitorsOnMyVisitCard) {
            if (note.getExhibitor() != null)
            {
                String type = note.getExhibitor().type;
                // The match ignores case and must equal the whole string; any other exhibitor type
                // is left out.
                if (type.equalsIgnoreCase("EXPOSANTS.EXHIBITOR")){
                    listExhibitors.add(note);
                }
            }
        }

        return listExhibitors;
    }

    public List<Note> getExhibitorsTypeAssociationOnMyVisit() {
        // Same filter as the method above, keeping only notes whose exhibitor type is the
        // association value.
        List<Note> listAssociations = new SortedArrayList<Note>();

        for (Note note : mExhibitorsOnMyVisitCard) {
            if (note.getExhibitor() != null)
            {
                String type = note.getExhibitor().type;
                if (type.equalsIgnoreCase("EXPOSANTS.ASSOCIATION")){
                    listAssociations.add(note);
                }
            }
        }

        return listAssociations;
    }


    public List<Note> getCheckedExhibitors()
    {
        return mCheckedExhibitors;
    }

    public List<Note> getSessionsOnMyVisit()
    {
        return mSessionsOnMyVisitCard;
    }

    public List<Note> getCheckedSessions()
    {
        return mCheckedSessions;
    }

    public List<Note> getCheckedProducts()
    {
        return mCheckedProducts;
    }

    public String getEmail()
    {
        return email;
    }

    public boolean shouldBackupAudio()
    {
        // Backup settings live in Prefs and not in the user row; false is the default until
        // saveBackupPreferences writes a value.
        return Prefs.getBoolean(PREFS_BACKUP_AUDIO, false);
    }

    public boolean shouldBackupPhotos()
    {
        return Prefs.getBoolean(PREFS_BACKUP_PHOTOS, false);
    }

    public int getPhotoQuality()
    {
        // Falls back to BackupManager.PHOTO_QUALITY_SMALL when no quality has been stored.
        return Prefs.getInt(PREFS_BACKUP_PHOTO_QUALITY, BackupManager.PHOTO_QUALITY_SMALL);
    }

    public void saveBackupPreferences(String email, boolean shouldBackupAudio, boolean shouldBackupPhotos, int photoQuality)
    {
        MyApplication.chooseDB(1);
        // Only the email goes into the database row through save(); the three backup flags go into
        // Prefs, so the two stores are written separately.
        this.email = email;
        Prefs.putBoolean(PREFS_BACKUP_AUDIO, shouldBackupAudio);
        Prefs.putBoolean(PREFS_BACKUP_PHOTOS, shouldBackupPhotos);
        Prefs.putInt(PREFS_BACKUP_PHOTO_QUALITY, photoQuality);
        save();
        MyApplication.chooseDB(0);
    }

    public String getParkingPlace()
    {
        return parkingPlace;
    }

    public boolean setParkingPlace(String parkingPlace)
    {
        boolean saved = false;
        try
        {
            MyApplication.chooseDB(1);
            // The field is set before the save, so the new value stays in memory even if save
            // fails and false is returned.
            this.parkingPlace = parkingPlace;
            saved = save();
        }
        catch (Throwable t)
        {
        }
        finally
        {
            MyApplication.chooseDB(0);
        }
        return saved;
    }

    public void initializeNews()
    {
        // The query returns rows flagged for display or with ids matching 'POI_%'; all of them are
        // kept in mPOINews for getNewsById.
        mPOINews = News.many("FLAG_DISPLAY = 1 OR ID_NOTIF LIKE 'POI_%'").get().asList();
        mNews = new ArrayList<News>();

        for (int i = 0; i < mPOINews.size(); i++)
        {
            News newsTemp = mPOINews.get(i);
            // mNews holds only the rows whose id does not contain the literal text POI_, so it is
            // a subset of mPOINews.
            if (!newsTemp.id.contains("POI_"))
            {
                mNews.add(newsTemp);
            }
        }
    }

    public boolean saveNews(News news)
    {
        MyApplication.chooseDB(1);
        // Writes only to the database; mNews and mPOINews stay as they are until initializeNews
        // runs again.
        boolean result = news.save();
        MyApplication.chooseDB(0);
        return result;
    }

    public boolean removeNews(News news)
    {
        boolean result = false;
        try
        {
            MyApplication.chooseDB(1);
            // As with saveNews, the in-memory lists are not changed; a failed delete returns
            // false.
            news.delete();
            result = true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            MyApplication.chooseDB(0);
        }
        return result;
    }

    public List<News> getNews()
    {
        if (mNews != null)
        {
            // Sorts mNews in place on every call, so the list returned earlier is reordered as
            // well.
            Collections.sort(mNews, new Comparator<News>()
            {
                @Override
                public int compare(News newsA, News newsB)
                {
                    int comparison;
                    // When both have the same seen state, the later date sorts first. For example,
                    // two unseen items dated the 3rd and the 5th come out 5th, then 3rd.
                    if ((newsA.seen && newsB.seen) || (!newsA.seen && !newsB.seen))
                    {
                        if (newsA.getDate().before(newsB.getDate()))
                        {
                            comparison = 1;
                        }
                        else if (newsB.getDate().before(newsA.getDate()))
                        {
                            comparison = -1;
                        }
                        else
                        {
                            comparison = 0;
                        }
                    }
                    else if (!newsA.seen && newsB.seen)
                    {
                        comparison = -1;
                    }
                    else if (newsA.seen && !newsB.seen)
                    {
                        comparison = 1;
                    }
                    else
                    {
                        comparison = 0;
                    }

                    return comparison;
                }
            });
        }
        return mNews;
    }

    public News getNewsById(String newsId)
    {
        News news = null;
        boolean found = false;

        // Searches mPOINews, so it finds both plain and POI news by exact id. It returns null when
        // nothing matches, and needs initializeNews to have run first.
        for (int i = 0; !found && i < mPOINews.size(); i++)
        {
            News newsTemp = mPOINews.get(i);
            if (newsTemp.id.contentEquals(newsId))
            {
                found = true;
                news = newsTemp;
            }
        }

        return news;
    }

    public int getNumberNewsNotSeen()
    {
        int newsNotSeen = 0;

        // Counts over mNews only, so POI news never adds to the unseen total.
        for (News news : mNews)
        {
            if (!news.seen)
            {
                newsNotSeen++;
            }
        }

        return newsNotSeen;
    }

    /**
     * Returns the first note whose exhibitor, session, product or contact id equals id. A link field of 0
     * means no link and never matches. Returns null when nothing matches or the list is empty.
     */
    private Note getNoteById(List<Note> list, int id)
    {
        Note note = null;
        boolean found = false;

        // The loop stops at the first match; the id is compared against whichever link field is
        // set.
        for (int i = 0; !found && i < list.size(); i++)
        {
            Note noteTemp = list.get(i);
            if (noteTemp.idExhibitor != 0 && noteTemp.idExhibitor == id)
            {
                note = noteTemp;
                found = true;
            }
            else if (noteTemp.idSession != 0 && noteTemp.idSession == id)
            {
                note = noteTemp;
                found = true;
            }
            else if (noteTemp.idProduct != 0 && noteTemp.idProduct == id)
            {
                note = noteTemp;
                found = true;
            }
            else if (noteTemp.idContact != 0 && noteTemp.idContact == id)
            {
                note = noteTemp;
                found = true;
            }
        }

        return note;
    }

    public Note getNoteById(int id)
    {
        Note note = null;
        boolean found = false;

        // Matches the note's own id, but only among general notes in mNotes; checked and visit
        // notes are never found here.
        for (int i = 0; !found && i < mNotes.size(); i++)
        {
            Note noteTemp = mNotes.get(i);
            if (noteTemp.id == id)
            {
                note = noteTemp;
                found = true;
            }
        }

        return note;
    }

    public int getIdVisitCard()
    {
        return idVisitCard;
    }

    public String getId()
    {
        return uuid;
    }

    private class SortedArrayList<Note> extends ArrayList<Note>
    {
        public void insertSorted(Note value)
        {
            // A single insertion-sort step: append, then swap left while the new value is strictly
            // smaller. For example, adding 4 to [2, 5, 9] gives [2, 5, 9, 4], then [2, 5, 4, 9],
            // then [2, 4, 5, 9]. The loop stops there because 4 is not less than 2.
            add(value);
            Comparable<Note> cmp = (Comparable<Note>) value;
            // The strict < leaves an equal value after the elements already present. The result is
            // fully ordered only if the list was sorted before the call.
            for (int i = size() - 1; i > 0 && cmp.compareTo(get(i - 1)) < 0; i--)
            {
                Collections.swap(this, i, i - 1);
            }
        }
    }

    public  ArrayList<String> get_PlaceIdsHightLighted()
    {
        // Returns the live list; it stays empty until reset_PlaceIdsHightLighted fills it.
        return mPlaceIdsHighLighted;
    }

    public  ArrayList<String> get_PlaceIdsHighViewedLighted()
    {
        return mPlaceIdsViewedHighLighted;
    }


    public ArrayList<String> reset_PlaceIdsHightLighted() {
        // The guard skips the rebuild while initializeNotes has not run, and returns the current
        // value, which may be null.
        if(mPlaceIdsHighLighted != null && mExhibitorsOnMyVisitCard != null)
        {
            mPlaceIdsHighLighted.clear();

            // Works on a copy of the exhibitor and session visit lists, so neither of them is
            // changed.
            List<Note> notesOnMyVisit = new ArrayList<Note>(mExhibitorsOnMyVisitCard);
            notesOnMyVisit.addAll(mSessionsOnMyVisitCard);
            for (Note note : notesOnMyVisit)
            {
                // The type is computed again instead of read from mNoteType. A note that has
                // gained a description since loading counts as type 0 and adds no place.
                int noteType = getNoteType(note);

                switch (noteType)
                {
                    case 2:
                        // Exhibitor notes add their booth's internal name and session notes add
                        // their space name; one place can be added more than once.
                        mPlaceIdsHighLighted.add(note.getExhibitor().getBoothInternalName());
                        break;
                    case 4:
                        mPlaceIdsHighLighted.add(note.getSession().getSpace().name);
                        break;
                }
            }
        }
        return mPlaceIdsHighLighted;
    }

    /**
     * Rebuilds from the checked exhibitor and session notes in place and returns the same instance as
     * get_PlaceIdsHighViewedLighted.
     */
    public ArrayList<String> reset_PlaceIdsHighViewedLighted() {
        if(mPlaceIdsViewedHighLighted != null && mCheckedExhibitors != null)
        {
            mPlaceIdsViewedHighLighted.clear();

            List<Note> checkedNotes = new ArrayList<Note>(mCheckedExhibitors);
            checkedNotes.addAll(mCheckedSessions);
            for (Note note : checkedNotes)
            {
                // Only types 1 and 3 add a place, so checked notes with content are skipped here
                // as well.
                int noteType = getNoteType(note);

                switch (noteType)
                {
                    case 1:
                        mPlaceIdsViewedHighLighted.add(note.getExhibitor().getBoothInternalName());
                        break;
                    case 3:
                        mPlaceIdsViewedHighLighted.add(note.getSession().getSpace().name);
                        break;

                }
            }
        }
        return mPlaceIdsViewedHighLighted;
    }

}
