/*
 * Builds a flat display record (name, description, URL, picture, location link and type) from an
 * exhibitor, a session or a contact. Each constructor first resets the fields through init, then
 * copies data only when the given type string names a kind that fits the source object; otherwise
 * the record stays empty, with a null type. No constructor sets id or title, so id stays -1 and
 * title null unless a setter changes them.
 */
package com.renvotia.palexpo.models.congress;

public class Entity {

    public static final int EMPTY_ID = -1;
    /**
     * Null rather than "", so the empty fields of an Entity are null and readers must check for
     * null.
     */
    public static final String EMPTY_STRING = null;

    public static final String TYPE_NOT_DEFINED = "NOT DEFINED";

    public static final String TYPE_INTERVENTION = "SESSIONS.INTERVENTION";
    public static final String TYPE_SESSION = "SESSIONS.SESSION";

    public static final String TYPE_SPEAKER = "CONTACTS.SPEAKER";
    public static final String TYPE_ASSOCIATION = "EXPOSANTS.ASSOCIATION";
    public static final String TYPE_EXHIBITOR = "EXPOSANTS.EXHIBITOR";
    public static final String TYPE_AUTHOR = "CONTACTS.AUTHOR";
    public static final String TYPE_PRODUCT = "PRODUCTS.PRODUCT";

    private int id;
    private String name;
    private String title;
    private String description;
    private  String url;
    private String picture;
    private String geoLink;
    private String type;

    /**
     * Title is not reset here and keeps the Java default of null.
     */
    private void init() {
        this.setId(EMPTY_ID);
        this.setName(EMPTY_STRING);
        this.setDescription(EMPTY_STRING);
        this.setUrl(EMPTY_STRING);
        this.setPicture(EMPTY_STRING);
        this.setGeoLink(EMPTY_STRING);
        this.setType(EMPTY_STRING);
    }

    /**
     * The geo link takes the exhibitor's booth name, which is "" when no booth is found, and the
     * picture is the resolved path, which falls back to the default logo.
     */
    public Entity(Exhibitor exhibitor, String type) {
        init();

        // equals is called on the type argument, so a null type throws a NullPointerException.
        if (type.equals(TYPE_EXHIBITOR) || type.equals(TYPE_ASSOCIATION)) {
            this.setName(exhibitor.getName());
            this.setDescription(exhibitor.getDescription());
            this.setUrl(exhibitor.url);
            this.setPicture(exhibitor.getPicture());
            this.setGeoLink(exhibitor.getBoothName());
            this.setType(type);
        }
    }

    /**
     * Only name and description come from a session; URL, picture and geo link stay null.
     */
    public Entity(Session session, String type) {
        init();

        if (type.equals(TYPE_SESSION) || type.equals(TYPE_INTERVENTION)) {
            this.setName(session.getName());
            this.setDescription(session.getDescription());
            this.setUrl(EMPTY_STRING);
            this.setPicture(EMPTY_STRING);
            this.setGeoLink(EMPTY_STRING);
            this.setType(type);
        }
    }

    public Entity(Contact contact, String type) {
        init();

        // Only the qualified "CONTACTS.SPEAKER" matches, not Contact.TYPE_SPEAKER, whose value is
        // "SPEAKER". The picture copied below is the contact's resolved file path, or "" when the
        // file is missing.
        if (type.equals(TYPE_SPEAKER)) {
            this.setName(contact.getName());
            this.setDescription(contact.getDescription());
            this.setUrl(contact.getUrl());
            this.setPicture(contact.getPicture());
            this.setGeoLink(EMPTY_STRING);
            this.setType(type);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getGeoLink() {
        return geoLink;
    }

    public void setGeoLink(String geoLink) {
        this.geoLink = geoLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
