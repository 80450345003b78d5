package com.renvotia.palexpo.models.user;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.utils.DateUtils;

import java.util.Date;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A notification received by the visitor, as the SDK stores it in user_notifications of the user
 * database (unnamed/NotificationDao). Only the columns the app shows or changes are mapped; saving
 * updates these and leaves the others as the SDK wrote them.
 */
@Table("user_notifications")
public class News extends MyModel implements SearchableObject {

    @Column("ID_NOTIF")
    @Key
    public String id;

    /**
     * Last trigger date, "dd/MM/yyyy HH:mm:ss".
     */
    @Column("DECLENCHEMENT")
    public String dateString;

    @Column("TITRE_NOTIF")
    public String title;

    @Column("TEXTE_NOTIF")
    public String text;

    @Column("IMAGE_NOTIF")
    private String picture;

    /**
     * Name and type (EXPOSANTS.* or SESSIONS.*) of the exhibitor or session the news is about.
     */
    @Column("NAME_EXP_SESS")
    public String name;

    @Column("TYPE_EXP_SESS")
    public String type;

    @Column("ID_EXP_SESS")
    private int idExhibitorOrSession;

    @Column("ID_PLACEID")
    public String idPlace;

    @Column("URL_NOTIF1")
    public String url1;

    @Column("URL_NOTIF2")
    public String url2;

    @Column("FLAG_VUE")
    public boolean seen;

    @Column("FLAG_DISPLAY")
    public boolean shouldDisplay;

    public static ManyQuery<News> many(String where) {
        // Narrows the generic query to this class; the where clause goes to MyModel.many as given.
        return (ManyQuery<News>) MyModel.many(News.class, where);
    }

    public Date getDate() {
        return DateUtils.getInstance().formatNewsDate(dateString);
    }

    public String getDateFormatted() {
        return DateUtils.getInstance().getNewsDate(getDate());
    }

    /**
     * Path of the news picture among the exhibit pictures.
     */
    public String getPicture() {
        return MyApplication.getResourcesPathForRenvoTiaSDK(picture, "pictures");
    }

    /**
     * Id of the linked exhibitor or session, -1 when there is none.
     */
    public int getIdExhibitorOrSession() {
        return idExhibitorOrSession > 0 ? idExhibitorOrSession : -1;
    }

    public boolean isTypeExhibitor() {
        return type != null && type.startsWith("EXPOSANTS.");
    }

    public boolean isTypeSession() {
        return type != null && type.startsWith("SESSIONS.");
    }

    @Override
    public boolean containsString(String token) {
        String lowerCaseToken = token.toLowerCase();
        return (title != null && title.toLowerCase().contains(lowerCaseToken))
                || (text != null && text.toLowerCase().contains(lowerCaseToken))
                || (name != null && name.toLowerCase().contains(lowerCaseToken));
    }

    /**
     * News has no categories.
     */
    @Override
    public boolean categoriesContainString(String token, boolean checkJustOnPaid) {
        return false;
    }

    /**
     * News has no keywords.
     */
    @Override
    public boolean keywordsContainsStrings(String low, boolean checkJustOnPaid) {
        return false;
    }
}
