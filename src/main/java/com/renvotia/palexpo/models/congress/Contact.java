/*
 * Maps a row of the CONTACTS table to a contact, offers getters that never return null, lets
 * searches match a token against its text, and loads the sessions and interventions where the
 * contact is speaker. Text getters replace a null column with "" and store it back, so
 * containsString and other callers never meet null. The two speaker lists are built from
 * relationship rows on first call and then cached, with each entry resolved through the Congress
 * singleton.
 */
package com.renvotia.palexpo.models.congress;

import android.util.Log;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.MyQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("CONTACTS")
public class Contact extends MyModel implements SearchableObject {

    private static final String TAG = Contact.class.getSimpleName();

    @Column("ID")
    @Key
    public int      id;

    @Column("NAME")
    public String   name;

    @Column("FIRSTNAME")
    public String 	firstname;

    @Column("PICTURE")
    public String picture;

    @Column("ADDRESS")
    public String address;

    @Column("EMAIL")
    public String email;

    @Column("PHONE")
    public String 	phone;

    @Column("DESCRIPTION")
    public String   description;

    @Column("LINK_LINKEDIN")
    public String   link_linkedin;

    @Column("LINK_FACEBOOK")
    public String   link_facebook;

    @Column("URL")
    public String   url;

    @Column("TITLE")
    public String   title;

    /**
     * Matches the TYPE value of relationship rows, unlike the qualified "CONTACTS.SPEAKER" used
     * for the object type in the same queries.
     */
    public static final String TYPE_SPEAKER = "SPEAKER";

    private boolean checked = false;

    /**
     * Both lists stay null until their getter first runs; after that the same list is returned
     * without querying again, so later database changes are not seen.
     */
    private List<Session> sessionsAsSpeaker;
    private List<Session> interventionsAsSpeaker;

    private boolean inMyVisit = false;

    public Contact() {

    }

    public void  setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setInMyVisit(boolean isInMyVisit)
    {
        this.inMyVisit = isInMyVisit;
    }

    public boolean isInMyVisit() {
        return this.inMyVisit;
    }

    /**
     * Matching ignores case because both the token and each field are lowered, e.g. token "DUP"
     * finds name "Dupont". categoriesContainString and keywordsContainsStrings always answer false
     * here, so only name, first name, description and title count. A null token throws inside the
     * try, and the exception is logged before false is returned.
     */
    @Override
    public boolean containsString(String token) {
        boolean result = false;
        String lowerCaseToken;
        try {
            lowerCaseToken = token.toLowerCase();
            result =   getName().toLowerCase().contains(lowerCaseToken) ||
                    getFirstname().toLowerCase().contains(lowerCaseToken) ||
                    getDescription().toLowerCase().contains(lowerCaseToken) ||
                    getTitle().toLowerCase().contains(lowerCaseToken) ||
                    categoriesContainString(lowerCaseToken, false) ||
                    keywordsContainsStrings(lowerCaseToken, false);
        } catch (Exception e) {
            Log.e("SPRINKLES", "Product raw:" + e.getMessage());
        }
        return result;
    }

    /**
     * Contacts have no categories or keywords, so both search hooks answer false whatever the
     * token or checkOnlyPaid.
     */
    @Override
    public boolean categoriesContainString(String token, boolean checkOnlyPaid) {
        return false;
    }

    @Override
    public boolean keywordsContainsStrings(String token, boolean checkOnlyPaid) {
        return false;
    }

    public List<Session> getRelatedSessionsAsSpeaker() {

        if (sessionsAsSpeaker == null) {

            sessionsAsSpeaker = new ArrayList<>();

            // Selects the sessions (first object) tied by a SPEAKER relationship to this contact
            // as the second object; the id is then appended as a bare integer.
            String sql = "SELECT ID_OBJECT1 FROM RELATIONSHIPS WHERE TYPE='SPEAKER' AND TYPE_OBJECT1='SESSIONS.SESSION' " + "AND TYPE_OBJECT2='CONTACTS.SPEAKER' AND ID_OBJECT2=";
            sql = sql + this.id;

            CursorList<Relationship> cursorRelationships = (MyQuery.many(Relationship.class, sql)).get();

            Congress congress = Congress.getInstance();
            // The finally block releases the cursor even when resolving a session throws.
            try {
                for (Relationship relation : cursorRelationships) {
                    // Cursor rows carry only the session id, so each is replaced by the full
                    // session held by Congress.
                    sessionsAsSpeaker.add(congress.getSessionById(relation.id_object1));
                }
            } finally {
                cursorRelationships.close();
            }
        }

        return sessionsAsSpeaker;
    }

    public List<Session> getRelatedInterventionsAsSpeaker() {

        // Same caching pattern as the session list, but the relations come from
        // Congress.getRelations instead of raw SQL, asking for SPEAKER links from interventions to
        // this contact.
        if (interventionsAsSpeaker == null) {
            interventionsAsSpeaker = new ArrayList<>();

            Log.i("SVO", "getRelatedInterventionsAsSpeaker");
            List<Relationship> relations =  Congress.getInstance().getRelations("SPEAKER", "SESSIONS.INTERVENTION", -1, "CONTACTS.SPEAKER", this.id);

            for (Relationship relation : relations) {
                interventionsAsSpeaker.add(Congress.getInstance().getSessionById(relation.id_object1));
            }
        }

        return interventionsAsSpeaker;
    }


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    /**
     * This getter and the text getters below write "" back into a null field, so the field is
     * non-null after the first call.
     */
    public  String getName() {
        if (name == null) name = "";
        return name;
    }

    public  void setName(String name) {
        this.name = name;
    }

    public  String getFirstname() {
        if (firstname == null) firstname = "";
        return firstname;
    }

    public  void setFirstname(String _name) {
        this.firstname = _name;
    }

    public  void setPicture(String _picture) {
        this.picture = _picture;
    }

    public  String getAddress() {
        if (address == null) address = "";
        return address;
    }

    public  void setAddress(String _adress) {
        this.address=_adress;
    }

    public  String getEmail() {
        if (email == null) email = "";
        return email;
    }

    public  void setEmail(String _email) {
        this.email = _email;
    }

    public  String getPhone() {
        if (phone == null) phone = "";
        return phone;
    }

    public  void setPhone(String _phone) {
        this.phone = _phone;
    }

    public  String getDescription() {
        if (this.description == null) this.description = "";
        return this.description;
    }

    public  void setDescription(String _desc) {
        this.description = _desc;
    }

    public  String getLink_linkedin() {
        if (this.link_linkedin == null) this.link_linkedin = "";
        else if (this.link_linkedin.toUpperCase().startsWith("HTTPS://WWW.LINKEDIN.COM"))
        {
            return this.link_linkedin;
        }
        return "";

    }

    public  void setLink_linkedin(String _link) {
        this.link_linkedin = _link;
    }

    public  String getLink_facebook() {
        if (this.link_facebook == null) this.link_facebook = "";
        return this.link_facebook;
    }

    public  void setLink_facebook(String _link) {
        this.link_facebook = _link;
    }

    public  String getUrl() {
        if (this.url == null) this.url = "";
        return this.url;
    }

    public  void setUrl(String _url) {
        this.url = _url;
    }

    public  String getTitle() {
        if (this.title == null) this.title = "";
        return this.title;
    }

    public  void setTitle(String _title) {
        this.title = _title;
    }

    /**
     * Returns a resolved file path, not the stored name: the name is mapped through
     * getResourcesPathForRenvoTiaSDK in the pictures folder, and the path is kept only if it names
     * an existing regular file, otherwise "". A null or blank name is replaced by "" in the field.
     */
    public  String getPicture() {
        String s = "";

        if (picture == null) {

            picture = "";
        }
        else if (picture.trim().length() != 0 && !picture.isEmpty()) {
            s = MyApplication.getResourcesPathForRenvoTiaSDK(picture, "pictures");
            File f = new File(s);
            if (!f.exists() || !f.isFile()) {
                s = "";
            }
        }
        else {
            picture = "";
        }
        return s;
    }

    /**
     * Gives the stored picture name without resolving it or checking the file, unlike getPicture.
     */
    public  String getRawPicture() {
        if (picture == null) picture = "";
        return picture;
    }
}
