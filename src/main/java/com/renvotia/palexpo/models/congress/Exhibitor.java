/*
 * Maps a row of the EXPOSANTS table to an exhibitor and derives what an exhibitor screen and the
 * search need: booth location, keywords split into visible and paid, categories, related sessions,
 * products, similar exhibitors, and normalized picture and PDF paths. Related data is fetched on
 * first request, either from the Congress singleton or by SQL queries whose ids are resolved back
 * through Congress, and then cached in fields for the life of the object. Categories are not
 * loaded here: they arrive through addCategory, and getCategory needs clearPositionsCategory and
 * setPositionCategory to have run first. containsString ties the search together by combining
 * name, description, category and keyword matching.
 */
package com.renvotia.palexpo.models.congress;

import android.util.Log;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.MyQuery;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("EXPOSANTS")
public class Exhibitor extends MyModel implements SearchableObject {

    private static final String TAG = Exhibitor.class.getSimpleName();

    /**
     * These two hold the same strings as the Entity constants of the same names.
     */
    public static final String TYPE_EXHIBITOR = "EXPOSANTS.EXHIBITOR";
    public static final String TYPE_ASSOCIATION = "EXPOSANTS.ASSOCIATION";

    public static final String TYPE_PARTNER = "PARTNER";
    public static final String TYPE_SPONSOR = "SPONSOR";
    public static final String TYPE_COM_WRITER = "COM_WRITTEN";
    public static final String TYPE_COM_POSTER =  "COM_POSTER";

    @Column("ID_EXPOSANT")
    @Key
    public int      id;

    @Column("NOM_EXPOSANT")
    public String   name;

    @Column("DESC_EXPOSANT")
    public String   description;

    @Column("ADRESSE_PHYS")
    public String   address;

    @Column("EMAIL_EXPOSANT")
    public String   email;

    @Column("TEL_EXPOSANT")
    public String   phoneNumber;

    @Column("IMAG_EXPOSANT")
    private String picture;

    @Column("TYPE")
    public String type;

    @Column("URL_EXPOSANT")
    public  String url;

    /**
     * Key that getBooth uses to look up the booth through Congress.
     */
    @Column("ID_STAND")
    public  int idBooth;

    @Column("SECTEUR_PRINC")
    private String mainSector;

    @Column("SECTEUR_SECOND1")
    public  String secondarySector;

    @Column("SECTEUR_SECOND2")
    public  String tertiarySector;

    @Column("URL_PDF_EXPOSANT")
    public String urlPDFExposant;

    /**
     * Cache fields: each stays null until the method that fills it first runs and is then reused,
     * so later database changes are not seen by this object.
     */
    private Booth booth;
    private List<Category> categories;
    /**
     * Maps a display position to a category; it is filled only through clearPositionsCategory and
     * setPositionCategory and is null until clearPositionsCategory runs.
     */
    private Map<Integer, Category> positionsCategory;
    private List<Category> visibleCategories;
    private List<Category> paidCategories;

    /**
     * getKeywords fills all three in one pass; the visible and paid lists are subsets of keywords,
     * and one keyword can be in both.
     */
    private List<KeywordExhibitor> keywords;
    private List<KeywordExhibitor> keywordsPaid;
    private List<KeywordExhibitor> keywordsVisible;

    private List<Session> sessions;
    private List<Product> products;
    private List<Exhibitor> exhibitors;

    private boolean checked = false;

    private boolean inMyVisit = false;

    /**
     * Logs the booth id on every call. The result is cached only when a booth is found, so a
     * missing booth is looked up again on each call.
     */
    private Booth getBooth()
    {
        Log.i(TAG, "Id stand:=" + idBooth);
        if (booth == null)
        {
            booth = Congress.getInstance().getBoothById(idBooth);
        }

        return booth;
    }

    /**
     * Scans every exhibitor keyword held by Congress and keeps those whose idExhibitor equals this
     * id, sorting them into the visible and paid lists in the same pass. Code that needs only
     * those subsets must run this method first, as getVisibleKeywords does, or the subset fields
     * are still null.
     */
    public List<KeywordExhibitor> getKeywords() {

        if (keywords == null)
        {
            keywords = new ArrayList<>();
            keywordsVisible = new ArrayList<>();
            keywordsPaid = new ArrayList<>();

            List<KeywordExhibitor> listAll = Congress.getInstance().getKeywordsExhibitor();
            for (KeywordExhibitor keyword : listAll ) {
                if (keyword.idExhibitor == this.id)
                {
                    keywords.add(keyword);
                    if (keyword.isVisible())
                    {
                        keywordsVisible.add(keyword);
                    }

                    if (keyword.hasPaid())
                    {
                        keywordsPaid.add(keyword);
                    }
                }
            }
        }

        return keywords;
    }

    public List<KeywordExhibitor> getVisibleKeywords() {
        getKeywords();
        return keywordsVisible;
    }

    public List<Session> getRelatedSessions() {

        if (sessions == null) {

            sessions = new ArrayList<Session>();

            // The formatted prefix reads SELECT ID_SESSION FROM SESSIONS WHERE ID_SESSION IN
            // (SELECT ID_SESSION FROM PRESENTEE_PAR WHERE ID_EXPOSANT = , and the next line
            // appends the quoted id and the closing parenthesis, e.g. id 42 gives ... = '42').
            String sql = MessageFormat.format("SELECT {0} FROM {1} WHERE {2} IN (SELECT {3} FROM {4} WHERE {5} = ","ID_SESSION", "SESSIONS", "ID_SESSION", "ID_SESSION", "PRESENTEE_PAR", "ID_EXPOSANT");
            sql = sql + "'" + this.id + "')";

            CursorList<Session> cursorSessions = (MyQuery.many(Session.class, sql)).get();

            Congress congress = Congress.getInstance();
            // Cursor rows carry only the id, so each is swapped for the full session held by
            // Congress.
            for (Session s : cursorSessions) {
                sessions.add(congress.getSessionById(s.id));
            }
            cursorSessions.close();
        }

        return sessions;
    }

    /**
     * Reads the product ids linked to this exhibitor in EXPOSANTS_OBJECTS with TYPE_OBJECT
     * 'PRODUCTS', resolves each through Congress, then sorts the list by name, ignoring case.
     */
    public List<Product> getRelatedProducts() {

        if (products == null) {

            products = new ArrayList<>();

            String sql = "SELECT ID_OBJECT FROM EXPOSANTS_OBJECTS WHERE TYPE_OBJECT = 'PRODUCTS' AND ID_EXPOSANT ='" + this.id + "'";

            CursorList<ExhibitorObject> cursorExhibitorsObjects = (MyQuery.many(ExhibitorObject.class, sql)).get();

            final Congress congress = Congress.getInstance();
            for (ExhibitorObject exhObj : cursorExhibitorsObjects) {
                if (exhObj != null) {
                    products.add(congress.getProductById(exhObj.idObject));
                }
            }
            cursorExhibitorsObjects.close();

            if (products.size() > 0) {
                Collections.sort(products, new Comparator<Product>() {
                    @Override
                    public int compare(Product p1, Product p2) {
                        return p1.name.compareToIgnoreCase(p2.name);
                    }
                });
            }
        }

        return products;
    }

    /**
     * Finds other exhibitors that share at least one visible keyword name with this one. An
     * exhibitor without visible keywords gets an empty list, which is cached like any other
     * result.
     */
    public List<Exhibitor> getSimilarExhibitors() {

        if (exhibitors == null) {
            exhibitors = new ArrayList<Exhibitor>();

            if (getVisibleKeywords().size() != 0) {

                StringBuilder sbQuery;
                String strCondition;
                sbQuery = new StringBuilder("");

                List<KeywordExhibitor> keywords =  getVisibleKeywords();
                // Conditions are joined with OR, e.g. keywords wine and cheese give MOT_CLE_E =
                // 'wine' OR MOT_CLE_E = 'cheese'; a separator goes before every condition except
                // the first.
                for (KeywordExhibitor keyword : keywords) {
                    if (sbQuery.length() != 0) {
                        sbQuery.append(" OR ");
                    }

                    // Single quotes are doubled so keywords cannot break out of the SQL literal
                    strCondition =  String.format("MOT_CLE_E = '%s'", String.valueOf(keyword.getName()).replace("'", "''"));
                    sbQuery.append(strCondition);
                }

                String strConditionSearch = sbQuery.toString();
                // The id is passed as a string so MessageFormat does not insert grouping separators
                String sql = MessageFormat.format("SELECT DISTINCT ID_EXPOSANT FROM MOTS_CLES_EXPOSANTS WHERE VISIBLE_E = 1 AND ID_EXPOSANT != {0} AND ({1})", String.valueOf(id), strConditionSearch);

                CursorList<Exhibitor> cursorExhibitors = (MyQuery.many(Exhibitor.class, sql)).get();

                Congress congress = Congress.getInstance();
                for (Exhibitor exhibitor : cursorExhibitors) {
                    exhibitors.add(congress.getExhibitorById(exhibitor.id));
                }
                cursorExhibitors.close();
            }
        }

        return exhibitors;
    }

    /**
     * Lowers the token once, then checks name, description, categories and keywords in that order
     * and stops at the first match; an exception is logged and yields false.
     */
    @Override
    public boolean containsString(String token) {
        boolean result = false;

        try {
            String lowerCaseToken = token.toLowerCase();
            result = getName().toLowerCase().contains(lowerCaseToken) ||
                     getDescription().toLowerCase().contains(lowerCaseToken) ||
                     categoriesContainString(lowerCaseToken, false) ||
                     keywordsContainsStrings(lowerCaseToken, false);
        }
        catch(Exception ex) {
            Log.e("SPRINKLES", "Exhibitor raw:" + ex.getMessage());
        }

        return result;
    }

    /**
     * With checkOnlyPaid the paid list is searched. It is null when no paid category was added, so
     * the NullPointerException is caught and the answer is false. getCategories also sorts the
     * full list in place as a side effect.
     */
    @Override
    public boolean categoriesContainString(String token, boolean checkOnlyPaid) {
        boolean result = false;

        try {
            List<Category> categories = getCategories();
            if(checkOnlyPaid) {
                categories = paidCategories;
            }

            Category category;
            Iterator<Category> itrCategories = categories.iterator();
            while (itrCategories.hasNext()) {
                category = itrCategories.next();
                // result is overwritten for each category, so the loop breaks at the first hit to
                // keep a true.
                result = category.getName().toLowerCase().contains(token.toLowerCase());
                if (result) {
                    break;
                }
            }
        }catch(Exception ex) {
            Log.e("SPRINKLES", "Exhibitor category: " + ex.getMessage());
        }

        return result;
    }

    /**
     * getKeywords runs even when only paid keywords are wanted, because it is what fills
     * keywordsPaid. A keyword with a null name counts as no match instead of throwing.
     */
    @Override
    public boolean keywordsContainsStrings(String token, boolean checkOnlyPaid) {
        boolean result = false;

        try {
            List<KeywordExhibitor> keywords = getKeywords();
            if(checkOnlyPaid) {
                keywords = keywordsPaid;
            }

            KeywordExhibitor keyword;
            Iterator<KeywordExhibitor> itrKeywordsCodrivers = keywords.iterator();
            while (itrKeywordsCodrivers.hasNext()) {
                keyword = itrKeywordsCodrivers.next();
                if (keyword.name != null &&
                    keyword.name.toLowerCase().contains(token.toLowerCase())) {
                    result = true;
                }
                else {
                    result = false;
                }

                if (result) {
                    break;
                }
            }
        }catch(Exception ex) {
            Log.e("SPRINKLES", "Exhibitor keyword:" + ex.getMessage());
        }

        return result;
    }

    /**
     * Builds the label from the general part to the specific one, joined by two spaces, e.g. zone
     * "Hall 2", corridor "C" and booth "14" give "Hall 2  C  14". A missing corridor or zone is
     * left out, and no booth gives "".
     */
    public String getLocationFormatted() {

        String name= "";

        Booth booth = getBooth();
        if (booth != null)
        {
            name = getBooth().getName();

            String nameCorridor = getBooth().nameCorridor;
            if (nameCorridor != null  )
            {
                name = nameCorridor + "  " + name;
            }

            Zone zone = booth.getZone();
            if (zone != null  )
            {
                name = zone.name +"  " + name;
            }
        }

        return name;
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
     * getCategories only makes sure the list exists; the answer comes from positionsCategory, so
     * positions must already be set, and an unset position gives null.
     */
    public Category getCategory(int cpt)
    {
        if (categories == null)
        {
            categories = getCategories();
        }
        return positionsCategory.get(cpt);
    }

    /**
     * Same lookup as getCategory, but an unset position yields "" instead of null.
     */
    public String getCategoryName(int cpt)
    {
        if (categories == null)
        {
            categories = getCategories();
        }
        Category c = positionsCategory.get(cpt);

        String categoryName = "";
        if(c != null) {
            categoryName = c.getName();
        }

        return categoryName;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }


    /**
     * getBooth is called for its side effect of filling the booth field, which this method and
     * getBoothInternalName then read.
     */
    public String getBoothName() {
        getBooth();
        if (booth == null)
        {
            return "";
        }
        return this.booth == null ? "" : booth.getName();
    }

    public String getBoothInternalName() {
        getBooth();
        if (booth == null)
        {
            return "";
        }
        return this.booth == null ? "" : booth.getInternalName();
    }

    /**
     * A null or empty name is replaced in the field by no_logo_detail.png, so a resolved path is
     * always returned; unlike Contact.getPicture, this does not check that the file exists.
     */
    public String getPicture() {

        if (picture == null || picture.length() == 0) {
            picture = "no_logo_detail.png";
        }

        String s = MyApplication.getResourcesPathForRenvoTiaSDK(picture, "pictures");

        return s;
    }


    /**
     * True when at least one of address, URL, email or phone holds a non-blank value; values made
     * only of spaces count as absent.
     */
    public boolean hasContact() {
        return (address != null && address.trim().length() != 0) ||
               (url != null && url.trim().length() != 0) ||
               (email != null && email.trim().length() != 0) ||
               (phoneNumber != null && phoneNumber.trim().length() != 0);
    }

    public boolean hasAttachedFile()
    {
        return urlPDFExposant != null && urlPDFExposant.trim().length() != 0;
    }

    public String getMainSectorLogo() {
        if (mainSector == null) {
            mainSector = "";
        }
        return mainSector;
    }

    public String getUrlPDFExposant() {
        if  (urlPDFExposant==null)
        {
            urlPDFExposant= "";
        }
        else if (MyPISServicesExtFactory.getInstance().get_Update_base_url() == null)
        {
            urlPDFExposant = "";
        }
        else if (MyPISServicesExtFactory.getInstance().get_Update_base_url().trim().length() == 0)
        {
            urlPDFExposant = "";
        }
        else if (urlPDFExposant.toUpperCase().startsWith("HTTP://") || urlPDFExposant.toUpperCase().startsWith("HTTPS://"))
        {
            return urlPDFExposant;
        }
        else
        {
            urlPDFExposant = MyPISServicesExtFactory.getInstance().get_Update_base_url().trim() + "/" + urlPDFExposant;
        }
        return urlPDFExposant;
    }


    /**
     * Returns the part after the last slash, e.g. "docs/a.pdf" gives "a.pdf". A slash at index 0,
     * as in "/a.pdf", or a trailing slash, as in "docs/", returns the whole value.
     */
    public String getSimpleUrlPDFExposant() {
        if  (urlPDFExposant==null)
        {
            urlPDFExposant= "";
            return "";
        }
        else
        {
            int nLastSlash = urlPDFExposant.lastIndexOf("/");
            if (nLastSlash > 0)
            {
                if (urlPDFExposant.length() > nLastSlash + 1)
                {
                    return urlPDFExposant.substring(nLastSlash + 1);
                }
                else
                {
                    return urlPDFExposant;
                }
            }
            else
            {
                return urlPDFExposant;
            }

        }
    }

    /**
     * Cuts out the text between the last slash and ".jpg", e.g. "img/food.jpg" gives "food".
     * Without ".jpg" the substring call throws, the exception is ignored, and the full logo value
     * is returned.
     */
    public String getMainSectorName() {
        String s = getMainSectorLogo();
        try {
            s = s.substring(s.lastIndexOf('/') + 1, s.indexOf(".jpg"));
        }catch (Exception e){

        }
        return s;
    }

    public String getSecondarySectorLogo() {
        if (secondarySector == null) {
            secondarySector = "";
        }
        return secondarySector;
    }

    public String getTertiarySectorLogo() {
        if (tertiarySector == null) {
            tertiarySector = "";
        }
        return tertiarySector;
    }

    /**
     * Loads one exhibitor by key through MyModel.oneById; the type parameter T plays no part.
     */
    public static <T extends QueryResult> Exhibitor oneById(int _id) {
        return (Exhibitor) MyModel.oneById(Exhibitor.class, _id);
    }

    /**
     * This and the next two getters resolve the sector values into paths in the pictures
     * resources; an empty sector value is passed to the resolver as it is.
     */
    public String getLogoMainSector() {

        return MyApplication.getResourcesPathForRenvoTiaSDK(getMainSectorLogo(), "pictures");
    }

    public String getLogoSecondarySector() {

        return MyApplication.getResourcesPathForRenvoTiaSDK(getSecondarySectorLogo(), "pictures");
    }

    public String getLogoTerciarySector() {

        return MyApplication.getResourcesPathForRenvoTiaSDK(getTertiarySectorLogo(), "pictures");
    }

    /**
     * Sorts the stored list in place on every call and returns that same list, so callers share
     * the cached list and see changes to it.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        Collections.sort(categories);
        return categories;
    }


    /**
     * Must run before setPositionCategory, which writes into the map made here; calling it again
     * drops every earlier position.
     */
    public void clearPositionsCategory()
    {
        positionsCategory = new HashMap<>();
    }

    public void setPositionCategory(int _i, Category _category)
    {
        positionsCategory.put(_i, _category);
    }

    /**
     * Adds to the full list and, following the category's flags, to the visible and the paid list
     * as well; a category with both flags ends up in all three.
     */
    public void addCategory(Category category) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.add(category);

        if(category.isVisible) {
            if (visibleCategories == null) {
                visibleCategories = new ArrayList<>();
            }
            visibleCategories.add(category);
        }

        if(category.hasPaid) {
            if(paidCategories == null) {
                paidCategories = new ArrayList<>();
            }
            paidCategories.add(category);
        }
    }

    /**
     * Returns the raw field, which can be null, unlike getName.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public List<Category> getVisibleCategories() {
        if(visibleCategories == null) {
            visibleCategories = new ArrayList<>();
        }
        return visibleCategories;
    }

    public List<Category> getPaidCategories() {
        if(paidCategories == null) {
            paidCategories = new ArrayList<>();
        }
        return paidCategories;
    }

}
