package com.renvotia.palexpo.models.user;

import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Contact;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.congress.SearchableObject;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.utils.Utils;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A row of the visitor's NOTES in the user database: a written note (description, picture and/or
 * audio file), or, without any of these, a marker that puts its exhibitor, session, product or
 * contact on my visit (visited = false) or marks it visited. User keeps them sorted by kind
 * through mNoteType (see User.getNoteType).
 */
@Table("NOTES")
public class Note extends MyModel implements SearchableObject, Comparable<Note> {

    @Column("ID_NOTE")
    @Key
    public int id;

    @Column("ID_DOSS_VISITE")
    public int idVisitCard;

    @Column("ID_EXPOSANT")
    public int idExhibitor;

    @Column("ID_SESSION")
    public int idSession;

    @Column("ID_PRODUCT")
    public int idProduct;

    @Column("ID_CONTACT")
    public int idContact;

    @Column("DESC_NOTE")
    public String description;

    @Column("LIEN_IMAGE")
    public String imageName;

    @Column("LIEN_AUDIO")
    public String audioName;

    @Column("VISITE")
    public boolean visited;

    /**
     * Kind of note (0 general note, 1-8 visited or my-visit markers), not stored.
     */
    public int mNoteType;

    private Exhibitor mExhibitor;
    private Session mSession;
    private Product mProduct;
    private Contact mContact;

    public Note() {
    }

    /**
     * A my-visit (visited = false) or visited marker of the given object.
     */
    public Note(Exhibitor exhibitor, Session session, Product product, boolean visited) {
        setObjects(exhibitor, session, product);
        this.visited = visited;
        mNoteType = User.getNoteType(this);
    }

    /**
     * A written note about the given object.
     */
    public Note(Exhibitor exhibitor, Session session, Product product, String description, String imageName, String audioName) {
        setObjects(exhibitor, session, product);
        this.description = description;
        this.imageName = imageName;
        this.audioName = audioName;
        mNoteType = User.getNoteType(this);
    }

    private void setObjects(Exhibitor exhibitor, Session session, Product product) {
        mExhibitor = exhibitor;
        mSession = session;
        mProduct = product;
        if (exhibitor != null) {
            idExhibitor = exhibitor.id;
        }
        if (session != null) {
            idSession = session.id;
        }
        if (product != null) {
            idProduct = product.id;
        }
    }

    public boolean hasDescription() {
        return !Utils.isEmptyString(description);
    }

    public boolean hasPicture() {
        return !Utils.isEmptyString(imageName);
    }

    public boolean hasAudio() {
        return !Utils.isEmptyString(audioName);
    }

    public Exhibitor getExhibitor() {
        if (mExhibitor == null && idExhibitor > 0) {
            mExhibitor = Congress.getInstance().getExhibitorById(idExhibitor);
        }
        return mExhibitor;
    }

    public Session getSession() {
        if (mSession == null && idSession > 0) {
            mSession = Congress.getInstance().getSessionById(idSession);
        }
        return mSession;
    }

    public Product getProduct() {
        if (mProduct == null && idProduct > 0) {
            mProduct = Congress.getInstance().getProductById(idProduct);
        }
        return mProduct;
    }

    public Contact getContact() {
        if (mContact == null && idContact > 0) {
            mContact = Congress.getInstance().getContactById(idContact);
        }
        return mContact;
    }

    /**
     * The linked object, in the order exhibitor, session, product, contact; null if none.
     */
    private SearchableObject getObject() {
        if (getExhibitor() != null) {
            return getExhibitor();
        } else if (getSession() != null) {
            return getSession();
        } else if (getProduct() != null) {
            return getProduct();
        }
        return getContact();
    }

    /**
     * The name of the linked object, "" when there is none.
     */
    public String getTitle() {
        String title = null;
        if (getExhibitor() != null) {
            title = getExhibitor().getName();
        } else if (getSession() != null) {
            title = getSession().getName();
        } else if (getProduct() != null) {
            title = getProduct().getName();
        } else if (getContact() != null) {
            title = getContact().getName();
        }
        return title != null ? title : "";
    }

    @Override
    public boolean containsString(String token) {
        String lowerCaseToken = token.toLowerCase();
        return getTitle().toLowerCase().contains(lowerCaseToken)
                || (hasDescription() && description.toLowerCase().contains(lowerCaseToken))
                || (getObject() != null && getObject().containsString(token));
    }

    @Override
    public boolean categoriesContainString(String token, boolean checkJustOnPaid) {
        return getObject() != null && getObject().categoriesContainString(token, checkJustOnPaid);
    }

    @Override
    public boolean keywordsContainsStrings(String low, boolean checkJustOnPaid) {
        return getObject() != null && getObject().keywordsContainsStrings(low, checkJustOnPaid);
    }

    /**
     * Title order, ignoring case.
     */
    @Override
    public int compareTo(Note another) {
        return getTitle().compareToIgnoreCase(another.getTitle());
    }
}
