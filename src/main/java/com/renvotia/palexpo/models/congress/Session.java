/*
 * Models one row of the SESSIONS table as a Sprinkles entity and resolves its related data on
 * demand. Room, category and keywords come from the Congress singleton, and speakers and
 * interventions come from RELATIONSHIPS queries; each is cached in a field after the first lookup.
 * Categories are not loaded here but pushed in through addCategory. The SearchableObject methods
 * do case-insensitive substring matching over name, description, category name and keywords, and
 * any exception counts as no match.
 */
package com.renvotia.palexpo.models.congress;

import android.util.Log;

import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.MyQuery;
import com.renvotia.palexpo.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("SESSIONS")
public class Session extends MyModel implements SearchableObject {

    @Column("ID_SESSION")
    @Key
    public int id;


    @Column("NOM_SESSION")
    private String name;

    /**
     * Raw start date text as stored in the table; getDateStart parses it once into dateStart,
     * which has no column.
     */
    @Column("DATE_HH_DEBUT")
    private String dateStartString;
    private Date dateStart;

    @Column("DATE_HH_FIN")
    private String dateEndString;
    private Date dateEnd;

    @Column("DESC_SESSION")
    private String description;

    @Column("ID_SALLE")
    public int idSpace;
    /**
     * Cache for getSpace; it stays null until the first lookup finds a room for idSpace.
     */
    private Space space;

    @Column("NOM_INTER_1")
    public String nameSpeaker1;

    @Column("TEL_INTER_1")
    public String phoneSpeaker1;

    @Column("MAIL_INTER_1")
    public String mailSpeaker1;

    @Column("NOM_INTER_2")
    public String nameSpeaker2;

    @Column("TEL_INTER_2")
    public String phoneSpeaker2;

    @Column("MAIL_INTER_2")
    public String mailSpeaker2;


    @Column("NOM_INTER_3")
    public String nameSpeaker3;

    @Column("TEL_INTER_3")
    public String phoneSpeaker3;

    @Column("MAIL_INTER_3")
    public String mailSpeaker3;

    @Column("TYPE_SESSION")
    public String type_session;


    /**
     * Used as TYPE_OBJECT1 in the relationship queries; when null or blank, the queries use the
     * literal 'NOT DEFINED' instead.
     */
    @Column("TYPE")
    public String type;

    @Column("ID_CAT")
    public int idCategory;

    private Category category;

    /**
     * Filled only through addCategory; visibleCategories and paidCategories are subsets kept in
     * step with each add.
     */
    private List<Category> categories;
    private List<Category> paidCategories;
    private List<Category> visibleCategories;


    private Map<Integer, Category> positionsCategory;

    private boolean checked;
    private boolean inMyVisit;

    public Space getSpace() {
        // A null result is not cached, so a missing room is looked up again on every call.
        if (space == null) {
            space = Congress.getInstance().getSpaceById(idSpace);
        }
        return space;
    }

    public Category getCategory() {
        if (category == null) {
            category = Congress.getInstance().getCategoryById(idCategory);
        }
        return category;
    }

    private List<KeywordSession> keywords;
    private List<KeywordSession> keywordsVisible;
    private List<KeywordSession> keywordsPaid;

    public List<KeywordSession> getKeywords() {

        // The first call scans every keyword in Congress once and splits the matches for this id
        // into all, visible and paid lists; later calls return the same list without rescanning.
        if (keywords == null) {
            keywords = new ArrayList<KeywordSession>();
            keywordsVisible = new ArrayList<KeywordSession>();
            keywordsPaid = new ArrayList<KeywordSession>();

            List<KeywordSession> tmpKeywords = Congress.getInstance().getKeywordsSession();
            for (KeywordSession keyword : tmpKeywords) {
                if (keyword.idSession == id) {
                    keywords.add(keyword);
                    if (keyword.isVisible()) {
                        keywordsVisible.add(keyword);
                    }
                    if (keyword.hasPaid()) {
                        keywordsPaid.add(keyword);
                    }
                }
            }
        }

        return keywords;
    }

    public List<KeywordSession> getVisibleKeywords() {
        // Called only for its side effect of filling keywordsVisible, which stays null until
        // getKeywords has run.
        getKeywords();
        return keywordsVisible;
    }


    //Search engine interface implementation
    @Override
    public boolean containsString(String text) {
        try {
            // Lowercasing the query once here and each field below makes the match
            // case-insensitive; a null text throws and is caught, giving false.
            text = text.toLowerCase();
            // getName, getDescription and getCategoryName return "" rather than null, so these
            // calls do not fail on missing values; keywords are searched across all of them, not
            // only paid ones.
            if (getName().toLowerCase().contains(text)
                    || getDescription().toLowerCase().contains(text)
                    || getCategoryName().toLowerCase().contains(text)
                    || this.keywordsContainsStrings(text, false)
                    ) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public boolean categoriesContainString(String text, boolean paid) {
        try {
            List<Category> categories = this.getCategories();
            // paidCategories is set only when addCategory received a paid category; otherwise it
            // is null here, the loop throws, and the catch logs and returns false.
            if (paid) {
                categories = this.paidCategories;
            }
            for (Category category : categories) {
                if (category.getName().toLowerCase().contains(text.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("SPRINKLES", " " + e.getMessage());
        }

        return false;
    }

    @Override
    public boolean keywordsContainsStrings(String text, boolean paid) {
        try {
            // getKeywords must run first even when paid is true, because it is what fills
            // keywordsPaid.
            List<KeywordSession> keywords = this.getKeywords();
            if (paid) {
                keywords = this.keywordsPaid;
            }
            for (KeywordSession keyword : keywords) {
                if (keyword.name.toLowerCase().contains(text.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public String getLocationFormatted() {

        // Returns "" when no room is found; otherwise the parts are joined with two spaces,
        // outermost first.
        String result = "";
        Space space = getSpace();
        if (space != null) {

            result = space.nameUse;
            if (space.nameCorridor != null) {
                // For zone "A", corridor "C2" and nameUse "Hall", the result becomes "C2  Hall"
                // here and "A  C2  Hall" after the zone step.
                result = space.nameCorridor + "  " + result;
            }

            Zone zone = space.getZone();
            if (zone != null) {
                result = zone.name + "  " + result;
            }
        }

        return result;
    }


    //Setters etc..

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setInMyVisit(boolean myVisit) {
        inMyVisit = myVisit;
    }

    public boolean isInMyVisit() {
        return inMyVisit;
    }

    public String getCategoryName() {
        getCategory();
        // Falls back to "" when either the category or its name is missing, so callers can
        // lowercase the result directly.
        return category != null && category.getName() != null ? category.getName() : "";
    }

    public boolean hasSpeaker1() {
        return nameSpeaker1 != null && nameSpeaker1.trim().length() > 0;
    }

    public boolean hasSpeaker2() {
        return nameSpeaker2 != null && nameSpeaker2.trim().length() > 0;
    }

    public boolean hasSpeaker3() {
        return nameSpeaker3 != null && nameSpeaker3.trim().length() > 0;
    }

    public Date getDateStart() {
        // Parsed only once; if parsing yields null, it is retried on the next call.
        if (dateStart == null) dateStart = DateUtils.getInstance().formatSessionDate(dateStartString);
        return dateStart;
    }

    public Date getDateEnd() {
        if (dateEnd == null) dateEnd = DateUtils.getInstance().formatSessionDate(dateEndString);
        return dateEnd;
    }

    public static final String TYPE_SESSION = "SESSIONS.SESSION";
    public static final String TYPE_INTERVENTION = "SESSIONS.INTERVENTION";
    public static final String TAG = Session.class.getSimpleName();

    public String getName() {
        if (name == null) name = "";
        return name;
    }

    public String getDescription() {
        if (description == null) description = "";
        return description;
    }

    public List<Category> getCategories() {
        if (categories == null) categories = new ArrayList<Category>();
        // Sorts the stored list in place on every call using Category's natural order, and returns
        // that list itself, not a copy.
        Collections.sort(categories);
        return categories;
    }

    /**
     * No duplicate check: adding the same category twice lists it twice in each matching list.
     */
    public void addCategory(Category category) {
        if (categories == null) {
            categories = new ArrayList<Category>();
        }

        categories.add(category);

        if (category.isVisible) {
            if (visibleCategories == null) {
                visibleCategories = new ArrayList<Category>();
            }
            visibleCategories.add(category);
        }

        if (category.hasPaid) {
            if (paidCategories == null) {
                paidCategories = new ArrayList<Category>();
            }
            paidCategories.add(category);
        }
    }

    public List<Category> getVisibleCategories() {

        // Rebuilt from getCategories only while null; once addCategory has created the list, later
        // adds update it directly.
        if (visibleCategories == null) {
            visibleCategories = new ArrayList<Category>();

            for (Category category : getCategories()) {
                if (category.isVisible) {
                    visibleCategories.add(category);
                }
            }
        }

        return visibleCategories;
    }

    //Contacts
    private List<Contact> contactsAsSpeaker;
    private List<Contact> contactsAsSpeakerFromIntervention;

    public List<Contact> getRelatedSpeakers() {

        // Results are cached after the first query, so relationships added later are not seen by
        // this instance.
        if (contactsAsSpeaker == null) {


            //peut y avoir plusieurs liaisons
            contactsAsSpeaker = new ArrayList<Contact>();
            //on récupère tous les speakers liés à cette session
            CursorList<Relationship> cursorRelationships = MyQuery.many(Relationship.class,
                    "SELECT ID_OBJECT2 FROM RELATIONSHIPS WHERE " + "TYPE='SPEAKER' AND TYPE_OBJECT1 ='" + (type != null && type.trim().length() > 0 ? type : "NOT DEFINED") + "' AND TYPE_OBJECT2='" + "CONTACTS.SPEAKER" + "' AND ID_OBJECT1="
                            + id).get();


            for (Relationship relationship : cursorRelationships) {
                // Each linked id is resolved through Congress, one contact per relationship row,
                // in cursor order.
                contactsAsSpeaker.add(Congress.getInstance().getContactById(relationship.id_object2));
            }
            // The cursor is closed only after the loop has copied everything it needs.
            cursorRelationships.close();
            Log.i("TEST", "nb contact:" + (contactsAsSpeaker.size()));
        }

        return contactsAsSpeaker;
    }

    private List<Session> sessionsAsIntervention;

    public List<Session> getRelatedInterventions() {

        if (sessionsAsIntervention == null) {
            sessionsAsIntervention = new ArrayList<Session>();
            // Same pattern as getRelatedSpeakers, but for INTERVENTION links whose second object
            // is of type TYPE_INTERVENTION, resolved to sessions.
            CursorList<Relationship> cursorRelationships = MyQuery.many(Relationship.class,
                    "SELECT ID_OBJECT2 FROM RELATIONSHIPS WHERE TYPE='INTERVENTION' AND TYPE_OBJECT1 ='" + (type != null && type.trim().length() > 0 ? type : "NOT DEFINED") + "' AND TYPE_OBJECT2='"
                            + TYPE_INTERVENTION + "' AND ID_OBJECT1=" + id)
                    .get();

            for (Relationship relationship : cursorRelationships) {
                sessionsAsIntervention.add(Congress.getInstance().getSessionById(relationship.id_object2));
            }
            cursorRelationships.close();
        }

        return sessionsAsIntervention;
    }

    public void clearPositionsCategory() {
        // positionsCategory starts null, so this must run before any setPositionCategory call; it
        // also drops any earlier positions.
        positionsCategory = new HashMap<Integer, Category>();
    }

    public void setPositionCategory(int position, Category category) {
        positionsCategory.put(position, category);
    }
}
