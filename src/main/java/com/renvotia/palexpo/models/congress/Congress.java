/*
 * Loads the rows of the local event database into in-memory maps keyed by id and serves sorted,
 * filtered and category-grouped views of them, all from one lazily created shared instance.
 * initialize must run before any getter, and its order matters: exhibitors, sessions and products
 * are loaded before categories so the category links can be attached to them, and the user's
 * my-visit and checked flags are applied last to the objects already loaded. Some sorted lists
 * stay cached in fields until initialize runs again; others are rebuilt on each call and overwrite
 * their field. Category views group items under a TreeMap keyed by Category, then flatten it while
 * recording each item's position under each category.
 */
package com.renvotia.palexpo.models.congress;

import android.text.TextUtils;
import android.util.Log;

import com.renvotia.palexpo.models.MyQuery;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.emilsjolander.sprinkles.CursorList;

/**
 * All state lives in instance fields of the single object handed out by getInstance; the id maps
 * start empty and are replaced with loaded ones by initialize.
 */
public class Congress {
    /**
     * Log tag shared by every loader's count and error messages, so one filter shows the whole
     * start-up sequence.
     */
    private static final String LOG_TAG_INITIALIZATION = "INITIALIZATION";
    private static Congress mInstance = null;

    /**
     * Every relationship row in the order the query returned it; used here only for the count
     * logged after loading.
     */
    private List<Relationship> mRawRelationships;
    /**
     * Relationships grouped by their type column; getRelations scans only the list for the type it
     * is asked for instead of every row.
     */
    private Map<String, List<Relationship>> mRelationshipsByType;
    /**
     * Two-level grouping: first by type_object1, then by type_object2, so all relations between
     * two object kinds sit in one list.
     */
    private Map<String,Map<String,List<Relationship>>> mRelationshipsByType1;
    /**
     * Same relations as the previous map with the nesting reversed (type_object2 first, then
     * type_object1), for lookups starting from the second object's kind.
     */
    private Map<String,Map<String,List<Relationship>>> mRelationshipsByType2;
    /**
     * Every role row in query order; only its size is read here, after loading.
     */
    private List<Role> mRawRoles;
    /**
     * Maps a role's type_object to the id_object of each row with that type, duplicates kept;
     * isThisRole searches these lists.
     */
    private Map<String, List<Integer>> mRolesByType;
	
    //attributs
    private Map<Integer,Zone> mZones = new TreeMap<Integer, Zone>();
    /**
     * Each id map is a TreeMap, so values() walks objects in ascending id, which fixes the input
     * order before any stable sort and the order of unsorted results.
     */
    private Map<Integer,Space> mSpaces = new TreeMap<Integer, Space>();
    private Map<Integer,Booth> mBooths = new TreeMap<Integer, Booth>();
    private Map<Integer,Exhibitor> mExhibitors = new TreeMap<Integer, Exhibitor>();
    private Map<Integer,Session> mSessions = new TreeMap<Integer, Session>();
    private Map<Integer,Category> mCategories = new TreeMap<Integer, Category>();
    private Map<Integer,Brand> mBrands = new TreeMap<Integer, Brand>();
    private Map<Integer,Product> mProducts = new TreeMap<Integer, Product>();
    /**
     * Null means the list has not been built yet; getProductsOrderedByName fills it once and
     * initializeProducts resets it to null.
     */
    private List<Product> mProductsOrderedByName;
    /**
     * Built once by getProductsOrderedByCategory and reset to null by initializeProducts, so the
     * next call rebuilds it and reassigns category positions.
     */
    private List<Product> mProductsOrderedByCategory;
    /**
     * Filled straight from the query with no ordering applied; getParkings returns this list
     * itself.
     */
    private List<Parking> mParkings = new ArrayList<Parking>();

    private Map<Integer,Contact> mContacts = new TreeMap<Integer, Contact>();
    /**
     * Overwritten by each call of getContactsOrderedByName with the contacts of the role asked
     * for.
     */
    private List<Contact> mContactsOrderedByName;

    /**
     * Parent category id to the ids of its children; a key exists only when at least one child
     * names that parent, which is how getAllSubcategories tells a leaf from a branch.
     */
    private Map<Integer,List<Integer>> mCategoriesByParentId;
    /**
     * Category id to exhibitor ids, filled from the category-exhibitor link rows in their order; a
     * repeated link row adds the id twice.
     */
    private Map<Integer,List<Integer>> mExhibitorsIdByCategoryId;
    /**
     * Category id to product ids, filled only from generic category-object link rows whose object
     * type is PRODUCTS.
     */
    private Map<Integer,List<Integer>> mProductsIdByCategoryId;
    /**
     * Category id to session ids, filled from the category-session link rows.
     */
    private Map<Integer,List<Integer>> mSessionsIdByCategoryId;

    /**
     * Null until the first getKeywordsExhibitor call loads it; initialize does not reset it, so
     * the first load lasts for the life of the instance.
     */
    private List<KeywordExhibitor> mKeywordsExhibitor = null;
    private List<KeywordSession> mKeywordsSession = null;

    private List<Exhibitor> mExhibitorsOrderedByName;
    /**
     * Overwritten by each getExhibitorsOrderedByCategory call; initializeExhibitors sets it to
     * null.
     */
    private List<Exhibitor> mExhibitorsOrderedByCategory;
    private List<Exhibitor> mExhibitorsOrderedByBooth;
    private List<Exhibitor> mExhibitorsOrderedBySector;
    private List<Exhibitor> mExhibitorsOrderedByProduct;

    /**
     * Cached by getSessionsOrderedByDate; initializeSessions resets it so new sessions get sorted
     * again.
     */
    private List<Session> mSessionsOrderedByDate;
    /**
     * Cached by getSessionsOrderedByCategory after the first build.
     */
    private List<Session> mSessionsOrderedByCategory;
    private List<Session> mSessionsOrderedByType;
    private List<Session> mSessionsMyVisitOrderedByDate;


    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private Congress(){
    }
    
    
    /**
     * The first call creates the instance; later calls return that same object, so every caller
     * shares the maps and cached lists.
     */
    public static Congress getInstance () {
    	if (mInstance == null) {
    		mInstance = new Congress();
    	}
    	return mInstance;
    }

    /**
     * Each loader replaces its own map, so calling this again reloads everything and drops the
     * cached sorted lists. Categories follow exhibitors, sessions and products because they attach
     * Category objects to items found by id, and user flags come last because they look up objects
     * in the maps filled above.
     */
    public void initialize() {
        initializeRelationships();
        initializeRoles();
        initializeZones();
        initializeBooths();
        initializeSpaces();
        initializeBrands();
        initializeProducts();
        initializeContacts();
        initializeExhibitors();
        initializeSessions();
        initializeCategories();
        initializeParkings();
        configureModelWithUserInformation();

    }

    /**
     * Marks loaded objects with the user's stored notes; it writes flags only onto objects already
     * in the maps, so it must follow the loaders.
     */
    private void configureModelWithUserInformation() {
        configureExhibitorsWithUserInformation();
        configureSessionsWithUserInformation();
        configureProductsWithUserInformation();

    }

    /**
     * Sets the my-visit flag from one note list, then the checked flag from a second, each looked
     * up by the note's exhibitor id. Notes whose id is absent from mExhibitors are skipped, and
     * flags are only set to true here, never cleared.
     */
    private void configureExhibitorsWithUserInformation() {
        List<Note> listInfo = User.getInstance().getExhibitorsOnMyVisit();
        Exhibitor tmp ;
        for (Note note:listInfo ) {
            tmp = getExhibitorById(note.idExhibitor);
            if (tmp != null) {
                tmp.setInMyVisit(true);
            }
        }
        // The same variable is reused for the checked list; the loop below works the same way but
        // sets the other flag.
        listInfo = User.getInstance().getCheckedExhibitors();
        for (Note note:listInfo ) {
            tmp = getExhibitorById(note.idExhibitor);
            if (tmp != null) {
                tmp.setChecked(true);
            }
        }
    }

    /**
     * Same two passes as for exhibitors, keyed by the note's session id.
     */
    private void configureSessionsWithUserInformation() {
        List<Note> listInfo = User.getInstance().getSessionsOnMyVisit();
        Session tmp ;
        for (Note note:listInfo ) {
            tmp = getSessionById(note.idSession);
            if (tmp != null) {
                tmp.setInMyVisit(true);
            }
        }
        listInfo= User.getInstance().getCheckedSessions();
        for (Note note:listInfo ) {
            tmp = getSessionById(note.idSession);
            if (tmp != null) {
                tmp.setChecked(true);
            }
        }
    }
    /**
     * Products get only the checked flag; no my-visit note list is read for them here.
     */
    private void configureProductsWithUserInformation() {
        List<Note> listInfo = User.getInstance().getCheckedProducts();
        Product tmp ;
        for (Note note:listInfo ) {
            tmp = getProductById(note.idProduct);
            if (tmp != null) {
                tmp.setChecked(true);
            }
        }
    }


    /**
     * TreeMap.get returns null for an unknown id, so callers must handle null; the int is boxed to
     * an Integer key.
     */
    public Zone getZoneById (int id){
    	return mZones.get(id);
    }
    
    public Space getSpaceById (int id){
    	return mSpaces.get(id);
    }
    
    public Booth getBoothById (int id){
    	return mBooths.get(id);
    }
    
    public Product getProductById (int id){
    	return mProducts.get(id);
    }

    public Brand getBrandById (int id){
        return mBrands.get(id);
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller are seen by
     * getRelations.
     */
    public Map<String, List<Relationship>> getmRelationshipsByType() {
        return mRelationshipsByType;
    }
    /**
     * Sorts all products, of every type, case-insensitively by name and caches the result until
     * initializeProducts clears it. Collections.sort is stable and input comes in id order, so
     * equal names stay by id; for example, "apple", "Banana" and "apricot" come out as apple,
     * apricot, Banana.
     */
    public List<Product> getProductsOrderedByName (){
        Log.d("ProductsActivity", "getProductsOrderedByName");
        if (mProductsOrderedByName == null) {
            mProductsOrderedByName = new LinkedList<Product>(mProducts.values());
            Collections.sort(mProductsOrderedByName, new Comparator<Product>() {
                @Override
                public int compare(Product o1, Product o2) {
                    return o1.name.compareToIgnoreCase(o2.name);

                }
            });
            Log.d("ProductsActivity", "getProductsOrderedByName: finish sorting");

        }
        return mProductsOrderedByName;
    }

    /**
     * Unlike the no-argument version, this keeps only products whose type equals the given one
     * (default "PRODUCTS.PRODUCT") and builds a new uncached list on each call.
     */
    public List<Product> getProductsOrderedByName (String type){
        if (type == null) {type = "PRODUCTS.PRODUCT";}

        Log.d("ProductsActivity", "getProductsOrderedByName");
        List<Product> lRes = new LinkedList<Product>();
        for (Product product : mProducts.values()) {
            if (product.type.equals(type)){
                lRes.add(product);
            }
        }
        Collections.sort(lRes, new Comparator<Product>() {
            @Override
            public int compare(Product o1, Product o2) {
                return o1.name.compareToIgnoreCase(o2.name);

            }
        });
        Log.d("ProductsActivity", "getProductsOrderedByName: finish sorting");

        return lRes;
    }

    /**
     * Builds the favourites list for a product type from the ids NotesManager stores. Ids with no
     * loaded product are dropped, and an id listed twice gives the product twice. The list is then
     * sorted case-insensitively by getName().
     */
    public List<Product> getProductsMyVisitOrderedByName (String type){
        Log.d("ProductsActivity", "getProductsMyVisitOrderedByName");
        List<Product> lRes = new LinkedList<>();
        Product tmp ;
        if (type == null) {type = "PRODUCTS.PRODUCT";}
        List<Integer> listProductInMyvisit =  NotesManager.getInstance().getFavorites(type);
        for (Integer productId : listProductInMyvisit) {
            tmp = getProductById(productId);
            if (tmp != null) {
                lRes.add(tmp);
            }
        }
        Collections.sort(lRes, new Comparator<Product>() {
            @Override
            public int compare(Product o1, Product o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return lRes;
    }

    public Contact getContactById(int id) {
        return mContacts.get(id);
    }

    /**
     * A null type matches no role in isThisRole, so the result is then an empty list.
     */
    public List<Contact> getContactsOrderedByName (String type){
        Log.d("ContactsActivity", "getContactsOrderedByName");

        { // built again on each call, for the role asked
            mContactsOrderedByName = new LinkedList<Contact>();
            for (Contact contact : mContacts.values()) {
                //ajout au data model si c'est le type recherché
                if (isThisRole(type, contact.getId())) {
                    mContactsOrderedByName.add(contact);
                }
            }

            Collections.sort(mContactsOrderedByName, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    // The key is surname and first name joined with no separator, so
                    // "Dupont"+"Anne" sorts before "Dupont"+"Marc", but "Li"+"Zoe" sorts after
                    // "Lim"+"Al" because 'z' follows 'm' at the third letter.
                    return (o1.name+o1.firstname).compareToIgnoreCase(o2.name+o2.firstname);

                }
            });
            Log.d("ContactsActivity", "getContactsOrderedByName: finish sorting "+ mContactsOrderedByName.size());

        }
        return mContactsOrderedByName;
    }

    /**
     * Favourite contacts for a role type, with "CONTACTS.SPEAKER" as default. Unknown ids are
     * skipped and the result uses the same joined-name sort as getContactsOrderedByName.
     */
    public List<Contact> getContactsMyVisitOrderedByName (String type){
        Log.d("ContactsActivity", "getContactsMyVisitOrderedByName");
        List<Contact> lRes = new LinkedList<>();
        Contact tmp ;
        if (type == null) {type = "CONTACTS.SPEAKER";}
        List<Integer> listContactInMyvisit =  NotesManager.getInstance().getFavorites(type);

        List<Contact> lContactInMyvisit = new LinkedList<>();
        for (Integer contactId: listContactInMyvisit) {
            tmp = getContactById(contactId);
            if (tmp != null) {
                lRes.add(tmp);
            }
        }
        Collections.sort(lRes, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return (o1.name+o1.firstname).compareToIgnoreCase(o2.name+o2.firstname);

            }
        });
        return lRes;
    }

    public Exhibitor getExhibitorById(int id) {
        return mExhibitors.get(id);
    }

    public Session getSessionById(int id) {return mSessions.get(id);}


    /**
     * A null type defaults to "EXPOSANTS.EXHIBITOR". The field is rebuilt on every call with only
     * exhibitors of that type, so a list returned earlier for another type is left detached rather
     * than changed.
     */
    public List<Exhibitor> getExhibitorsOrderedByName (String type){
        Log.d("ExhibitorsActivity", "getExhibitorsOrderedByName");
        if (type == null) {type = "EXPOSANTS.EXHIBITOR";}
        //tri au niveau du premier objet
            mExhibitorsOrderedByName = new LinkedList<Exhibitor>();
            for (Exhibitor exhibitor : mExhibitors.values()) {
                if (exhibitor.type.equals(type)){
                    mExhibitorsOrderedByName.add(exhibitor);
                }
            }
            Collections.sort(mExhibitorsOrderedByName, new Comparator<Exhibitor>() {
                @Override
                public int compare(Exhibitor o1, Exhibitor o2) {
                    return o1.name.compareToIgnoreCase(o2.name);

                }
            });
        Log.d("ExhibitorsActivity", "getExhibitorsOrderedByName: finish sorting");

        return mExhibitorsOrderedByName;
    }

    /**
     * Favourite exhibitors of a type, taken from NotesManager ids. Ids with no loaded exhibitor
     * are dropped, and the result is a new list sorted case-insensitively by name.
     */
    public List<Exhibitor> getExhibitorsMyVisitOrderedByName (String type) {
        List<Exhibitor> lRes = new LinkedList<>();
        Exhibitor tmp ;
        if (type == null) {type = "EXPOSANTS.EXHIBITOR";}
        List<Integer> listExhibitorInMyvisit =  NotesManager.getInstance().getFavorites(type);
        for (Integer exhibitorId : listExhibitorInMyvisit) {
            tmp = getExhibitorById(exhibitorId);
            if (tmp != null) {
                lRes.add(tmp);
            }
        }
        Collections.sort(lRes, new Comparator<Exhibitor>() {
            @Override
            public int compare(Exhibitor o1, Exhibitor o2) {
                return o1.name.compareToIgnoreCase(o2.name);

            }
        });
        Log.d("ExhibitorsActivity", "getExhibitorsOrderedByName: finish sorting");

        return lRes;
    }

    /**
     * Built again on each call, for the type asked (a list cached for another type would be
     * wrong). Booth names are compared case-sensitively.
     */
    public List<Exhibitor> getExhibitorsOrderedByBooth (String type){
        {
            if (type == null) {type = "EXPOSANTS.EXHIBITOR";}
            mExhibitorsOrderedByBooth = new LinkedList<Exhibitor>();
            for (Exhibitor exhibitor : mExhibitors.values()) {
                if (exhibitor.type.equals(type)){
                    mExhibitorsOrderedByBooth.add(exhibitor);
                }
            }
            // tri au niveau de l'objet de second niveau
            Collections.sort(mExhibitorsOrderedByBooth, new Comparator<Exhibitor>() {
                @Override
                public int compare(Exhibitor o1, Exhibitor o2) {
                    return o1.getBoothName().compareTo(o2.getBoothName());

                }
            });
        }
        return mExhibitorsOrderedByBooth;
    }

    public List<Exhibitor> getExhibitorsOrderedByCategory(String type) {
        // Positions are cleared first because flattenCategoryList assigns fresh ones, and an
        // exhibitor can gain one position per visible category. The TreeMap orders categories by
        // Category's natural ordering, so Category must be Comparable. Built again on each call,
        // for the type asked.
        {
            if (type == null) {type = "EXPOSANTS.EXHIBITOR";}
            //RAZ positions
            for (Exhibitor exhibitor : mExhibitors.values()) {
                if (exhibitor.type.equals(type)){
                    exhibitor.clearPositionsCategory();
                }
            }

            Map<Category,List<Exhibitor>> mapExhibitorsOrdered = new TreeMap<Category, List<Exhibitor>>();
            //Map order by name
            for (Exhibitor exhibitor : mExhibitors.values()) {
                if (exhibitor.type.equals(type)){
                    // An exhibitor is added once under each of its visible categories, so one with
                    // two visible categories shows up twice in the flattened list, each time with
                    // its own position.
                    insertExhibitorInCategoryList(mapExhibitorsOrdered, exhibitor);
                }
            }
            //Flatten the map to list
            mExhibitorsOrderedByCategory = flattenCategoryList(mapExhibitorsOrdered);
        }
        return mExhibitorsOrderedByCategory;
    }

    /**
     * Groups all products, of every type, by visible category. Positions are cleared and
     * reassigned only when the cache is empty, that is on the first call after initializeProducts.
     */
    public List<Product> getProductsOrderedByCategory() {
        if (mProductsOrderedByCategory == null) {
            //RAZ positions
            for (Product product : mProducts.values()) {
                product.clearPositionsCategory();
            }

            Map<Category,List<Product>> mapProductsOrdered = new TreeMap<Category, List<Product>>();
            //Map order by name
            for (Product product : mProducts.values()) {
                insertProductInCategoryList(mapProductsOrdered, product);
            }
            //Flatten the map to list
            mProductsOrderedByCategory = flattenProductCategoryList(mapProductsOrdered);
        }
        return mProductsOrderedByCategory;
    }

    /**
     * Same grouping for all sessions, cached after the first build; initializeSessions clears the
     * cache.
     */
    public List<Session> getSessionsOrderedByCategory() {
        if (mSessionsOrderedByCategory == null) {
            //RAZ positions
            for (Session session : mSessions.values()) {
                session.clearPositionsCategory();
            }

            Map<Category,List<Session>> mapSessionsOrdered = new TreeMap<Category, List<Session>>();
            //Map order by name
            for (Session session : mSessions.values()) {
                insertSessionInCategoryList(mapSessionsOrdered, session);
            }
            //Flatten the map to list
            mSessionsOrderedByCategory = flattenSessionCategoryList(mapSessionsOrdered);
        }
        return mSessionsOrderedByCategory;
    }

    /**
     * Built again on each call, for the type asked. The order comes from the main
     * sector logo string, compared case-sensitively.
     */
    public List<Exhibitor> getExhibitorsOrderedBySector(String type) {
        {
            if (type == null) {type = "EXPOSANTS.EXHIBITOR";}
            mExhibitorsOrderedBySector = new LinkedList<Exhibitor>();
            for (Exhibitor exhibitor : mExhibitors.values()) {
                if (exhibitor.type.equals(type)){
                    mExhibitorsOrderedBySector.add(exhibitor);
                }
            }
            // tri au niveau de l'objet de second niveau
            Collections.sort(mExhibitorsOrderedBySector, new Comparator<Exhibitor>() {
                @Override
                public int compare(Exhibitor o1, Exhibitor o2) {
                    return o1.getMainSectorLogo().compareTo(o2.getMainSectorLogo());

                }
            });
        }
        return mExhibitorsOrderedBySector;
    }

    /**
     * Returns null rather than an empty list for a category with no children; getAllSubcategories
     * relies on that null to spot a leaf.
     */
    public List<Integer> getCategoriesIdByParentId(int parentId) {
        if (!mCategoriesByParentId.containsKey(parentId)) return null;
        return mCategoriesByParentId.get(parentId);
    }
    /**
     * Turns child ids into Category objects, or returns null when the category has no children.
     * Each child id was put into mCategories by the same loop that listed it, so these lookups
     * find an object.
     */
    public List<Category> getCategoriesByParentId(int parentId) {
        if (!mCategoriesByParentId.containsKey(parentId)) return null;
        List<Integer> listCategoriesId = mCategoriesByParentId.get(parentId);
        List listCategories = new ArrayList<Category>();
        for (int categoryId:listCategoriesId) {
            listCategories.add(mCategories.get(categoryId));
        }
        return listCategories;
    }

    /**
     * Sorts all sessions by start date and then by name (case-sensitive), and caches the result
     * until initializeSessions clears it.
     */
    public List<Session> getSessionsOrderedByDate() {
        if (mSessionsOrderedByDate == null) {
            mSessionsOrderedByDate = new LinkedList<Session>(mSessions.values());
            Collections.sort(mSessionsOrderedByDate, new Comparator<Session>() {
                @Override
                public int compare(Session o1, Session o2) {
                    //Même date de début : comparaison sur le nom ; sinon comparaison sur la date
                    return (o1.getDateStart().compareTo(o2.getDateStart())==0)?o1.getName().compareTo(o2.getName()):o1.getDateStart().compareTo(o2.getDateStart());
                }
            });
        }
        return mSessionsOrderedByDate;
    }

    /**
     * The type goes to NotesManager unchanged, with no default. The favourites are sorted by start
     * date only, and the stable sort keeps sessions with the same start in the order NotesManager
     * returned them.
     */
    public List<Session> getSessionsMyVisitOrderedByDate (String type){
        List<Session> lSessionInMyvisit = new LinkedList<>();
        Session tmp ;
        List<Integer> listSessionInMyvisit =  NotesManager.getInstance().getFavorites(type);
        for (Integer sessionId : listSessionInMyvisit) {
            tmp = getSessionById(sessionId);
            if (tmp != null) {
                lSessionInMyvisit.add(tmp);
            }
        }
        Collections.sort(lSessionInMyvisit, new Comparator<Session>() {
            @Override
            public int compare(Session o1, Session o2) {
                return o1.getDateStart().compareTo(o2.getDateStart());
            }
        });
        return lSessionInMyvisit;
    }

    /**
     * Sorts every session by type_session with String's case-sensitive order and caches the list;
     * equal types keep id order.
     */
    public List<Session> getSessionsOrderedByType() {
        if (mSessionsOrderedByType == null) {
            mSessionsOrderedByType = new LinkedList<Session>(mSessions.values());
            Collections.sort(mSessionsOrderedByType, new Comparator<Session>() {
                @Override
                public int compare(Session o1, Session o2) {
                    return o1.type_session.compareTo(o2.type_session);
                }
            });
        }
        return mSessionsOrderedByType;
    }



    //parking: not ordered
    public List<Parking> getParkings() {
        return mParkings;
    }
    
    /**
     * Loaded from the database on the first call only; later calls return that same list, even
     * after initialize reloads the other data.
     */
    public List<KeywordExhibitor> getKeywordsExhibitor(){
    	if (mKeywordsExhibitor == null) {
    		mKeywordsExhibitor = MyQuery.all(KeywordExhibitor.class).get().asList();	
    	}
    	return mKeywordsExhibitor;
    }
    
    /**
     * Same one-time lazy load for session keywords.
     */
    public List<KeywordSession>  getKeywordsSession(){
    	if (mKeywordsSession == null) {
    		mKeywordsSession = MyQuery.all(KeywordSession.class).get().asList();	
    	}
    	return mKeywordsSession;
    }


    //storing categories "tree"
    public Category getCategoryById(int idCategory){
    	return mCategories.get(idCategory);
    }
    public List<Category> getCategories(){
    	// Returns a new list in ascending id order, so callers can change it without touching the
    	// map.
    	return new ArrayList<Category>(mCategories.values());
    }
    
    /**
     * get ids for an id category
     * @param categoryId
     * @return
     */
    public List<Integer> getExhibitorsId(int categoryId){
    	// Returns null when no link row names this category; the ids are those linked directly to
    	// it, not to its children.
    	return mExhibitorsIdByCategoryId.get(categoryId);
    }
    
    /**
     * get ids for an id category
     * @param categoryId
     * @return
     */
    public List<Integer> getProductsId(int categoryId){
    	return mProductsIdByCategoryId.get(categoryId);
    }

   /**
     * get ids for an id category
     * @param categoryId
     * @return
     */
    public List<Integer> getSessionsId(int categoryId){
    	return mSessionsIdByCategoryId.get(categoryId);
    }

   /**
    * filtered by category
    * @param categoryId
    * @param searchString
    * @return
    */
   public List<Exhibitor> getExhibitorsByCategoryId(int categoryId, String searchString) {
       // A null or empty search string turns filtering off, so every exhibitor under the category
       // is returned.
       boolean shouldFilter = !TextUtils.isEmpty(searchString) ? true: false;

       Map<Integer,Exhibitor> mapExhibitors = new HashMap<Integer, Exhibitor>();
       //recup de tous les indices dans "toutes" les categories
       List<Integer> subcategoriesId = new ArrayList<Integer>();
       // Collects only visible leaf categories, so exhibitors linked directly to an intermediate
       // category are never reached from here.
       getAllSubcategories(categoryId, subcategoriesId);
       //returns list
       for (int subcategoryId:subcategoriesId) {
           List<Integer> exhibitorsId = getExhibitorsId(subcategoryId);
           if (exhibitorsId != null) {
               for (int exhibitorId:exhibitorsId) {
                   Exhibitor exhibitor = getExhibitorById(exhibitorId);
                   // Keying on the exhibitor id keeps one entry per exhibitor even when several
                   // leaves list it; missing exhibitors and, when filtering, those failing
                   // containsString are left out.
                   if (exhibitor != null && !mapExhibitors.containsKey(exhibitorId) && (!shouldFilter || exhibitor.containsString(searchString))) {
                       mapExhibitors.put(exhibitorId, exhibitor);
                   }
               }
           }
       }
       // HashMap iteration order, so the result is not sorted in any particular way.
       return new ArrayList<Exhibitor>(mapExhibitors.values());
   }

    /**
     * filtered by category values
     * @param categoryId
     * @param searchString
     * @return
     */
    public List<Product> getProductsByCategoryId(int categoryId, String searchString) {
        // Same walk as getExhibitorsByCategoryId, but over product ids linked to each visible
        // leaf, with products deduplicated by id.
        boolean shouldFilter = !TextUtils.isEmpty(searchString) ? true: false;
        Map<Integer,Product> mapProducts = new HashMap<Integer, Product>();
        //recup de tous les indices dans "toutes" les categories
        List<Integer> subcategoriesId = new ArrayList<Integer>();
        getAllSubcategories(categoryId, subcategoriesId);
        //returns list
        for (int subcategoryId:subcategoriesId) {
            List<Integer> productsId = getProductsId(subcategoryId);
            if (productsId != null) {
                for (int productId:productsId) {
                    Product product = getProductById(productId);
                    if (product != null && !mapProducts.containsKey(productId) && (!shouldFilter || product.containsString(searchString))) {
                        mapProducts.put(productId, product);
                    }
                }
            }
        }
        // Unordered, as with the exhibitor version.
        return new ArrayList<Product>(mapProducts.values());
    }


    /**
     * filtered by category values
     * @param categoryId
     * @param searchString
     * @return
     */
    public List<Session> getSessionsByCategoryId(int categoryId, String searchString) {
        // Session version of the same leaf walk, deduplicated by session id and filtered with
        // Session.containsString when a search string is given.
        boolean shouldFilter = !TextUtils.isEmpty(searchString) ? true: false;
        Map<Integer,Session> mapSessions = new HashMap<Integer, Session>();
        //recup de tous les indices dans "toutes" les categories
        List<Integer> subcategoriesId = new ArrayList<Integer>();
        getAllSubcategories(categoryId, subcategoriesId);
        //returns list
        for (int subcategoryId:subcategoriesId) {
            List<Integer> sessionsIds = getSessionsId(subcategoryId);
            if (sessionsIds != null) {
                for (int sessionId:sessionsIds) {
                    Session session = getSessionById(sessionId);
                    if (session != null && !mapSessions.containsKey(sessionId) && (!shouldFilter || session.containsString(searchString))) {
                        mapSessions.put(sessionId, session);
                    }
                }
            }
        }
        // Unordered, as with the exhibitor version.
        return new ArrayList<Session>(mapSessions.values());
    }


    /**
     * collects the ids of the visible leaf categories below a category
     * @param categoryId
     * @param list
     */
    public void getAllSubcategories(int categoryId, List<Integer> list) {
        // Depth-first: a category with children recurses into each child, so leaves are appended
        // in child-list order. Example: if 1 has children 2 and 3, and 3 has child 4, the list
        // gets [2, 4] when both are visible. A category with no children counts as a leaf even if
        // it is top-level.
        List<Integer> subcategories = getCategoriesIdByParentId(categoryId);
        if (subcategories != null) {
            for (int id:subcategories) {
                getAllSubcategories(id, list);
            }
        } else {
            //category is the leaf
            Category category = getCategoryById(categoryId);
            if (category != null && category.isVisible) {
                list.add(categoryId);
            }
        }
    }

    /**
     * Replaces all four relationship structures, then fills them from one SQL query. If reading
     * fails partway, the rows read so far stay in the maps and only a log entry records the error.
     */
    private void initializeRelationships () {
        mRawRelationships = new LinkedList<>();
        mRelationshipsByType =  new TreeMap<>();
        mRelationshipsByType1 =  new TreeMap<>();
        mRelationshipsByType2 =  new TreeMap<>();
        try {
            CursorList<Relationship> relations = MyQuery.many(Relationship.class, "SELECT * FROM RELATIONSHIPS").get();
            for (Relationship relation:relations) {
                mRawRelationships.add(relation);
                //rangement dans map par  type:TYPE_INTERACTION, TYPE_FAVORITE..
                if (!mRelationshipsByType.containsKey(relation.type) ) {
                    mRelationshipsByType.put(relation.type, new ArrayList<Relationship>());
                }
                mRelationshipsByType.get(relation.type).add(relation);
                //rangement dans map par  type: EXHIBITOR / PRODUCT.. puis objet CATEGORY, EXHIBITOR, PRODUCT, IMAGE..
                if (!mRelationshipsByType1.containsKey(relation.type_object1) ) {
                    mRelationshipsByType1.put(relation.type_object1, new TreeMap<String,List<Relationship>>());
                }
                if (!mRelationshipsByType1.get(relation.type_object1).containsKey(relation.type_object2) ) {
                    mRelationshipsByType1.get(relation.type_object1).put(relation.type_object2, new ArrayList<Relationship>());
                }
                mRelationshipsByType1.get(relation.type_object1).get(relation.type_object2).add(relation);
                if (!mRelationshipsByType2.containsKey(relation.type_object2) ) {
                    mRelationshipsByType2.put(relation.type_object2, new TreeMap<String,List<Relationship>>());
                }
                if (!mRelationshipsByType2.get(relation.type_object2).containsKey(relation.type_object1) ) {
                    mRelationshipsByType2.get(relation.type_object2).put(relation.type_object1, new ArrayList<Relationship>());
                }
                mRelationshipsByType2.get(relation.type_object2).get(relation.type_object1).add(relation);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no Relations :"+ e.getMessage());
        }
        Log.d(LOG_TAG_INITIALIZATION,"Number relationships: "+ mRawRelationships.size());
        Log.d(LOG_TAG_INITIALIZATION,"Number relationships by type: "+ mRelationshipsByType.size());
        Log.d(LOG_TAG_INITIALIZATION,"Number relationships by type1: "+ mRelationshipsByType1.size());
        Log.d(LOG_TAG_INITIALIZATION,"Number relationships by type2: "+ mRelationshipsByType2.size());

    }

    /**
     * Replaces the role structures and groups each row's id_object under its type_object; a
     * failure keeps the rows read so far.
     */
    private void initializeRoles () {
        mRawRoles = new LinkedList<>();
        mRolesByType =  new TreeMap<>();
        try {
            CursorList<Role> roles = MyQuery.many(Role.class, "SELECT * FROM ROLES").get();
            for (Role role:roles) {
                mRawRoles.add(role);
                if (!mRolesByType.containsKey(role.type_object) ) {
                    mRolesByType.put(role.type_object, new ArrayList<Integer>());
                }
                mRolesByType.get(role.type_object).add(role.id_object);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no Relations :"+ e.getMessage());
        }
        Log.d(LOG_TAG_INITIALIZATION,"Number roles: "+ mRawRoles.size());
        Log.d(LOG_TAG_INITIALIZATION,"Number role by type: "+ mRolesByType.size());
    }

    /**
     * True only when the type is non-null, has a role list, and that list holds the id. The int is
     * boxed, so List.contains compares by Integer equality, with a linear scan of that list.
     */
    public boolean isThisRole (String type, int objectId) {
        boolean lRes = false;
        if (type != null) {
            if ((mRolesByType!=null) && mRolesByType.containsKey(type) && (mRolesByType.get(type) != null) && mRolesByType.get(type).contains(objectId)) {
                lRes = true;
            }
        } else {lRes = false;};
        return lRes;
    }

    /**
     * Null type strings and id -1 act as wildcards. Example: getRelations(t, "EXHIBITOR", 12,
     * null, -1) returns every relation of type t whose first object is exhibitor 12. A null, blank
     * or unknown type gives an empty list.
     */
    public List<Relationship> getRelations(String type, String object1_type, int id_object1, String object2_type, int id_object2) {
        ArrayList<Relationship> relationships = new ArrayList<Relationship>();
        if (type != null && type.trim().length() > 0 && mRelationshipsByType.containsKey(type)) {
            for (Relationship relation : mRelationshipsByType.get(type)) {
                if (object1_type != null && (!relation.type_object1.equals(object1_type))) continue;
                if (object2_type != null && (!relation.type_object2.equals(object2_type))) continue;
                if (id_object1 != -1 && (relation.id_object1 != id_object1)) continue;
                if (id_object2 != -1 && (relation.id_object2 != id_object2)) continue;
                relationships.add(relation);
            }
        }
        Log.i("TESTS SVO","getRElations size:"+relationships);
        return relationships;
    }

 
    
    /**
     * initialize list of booths
     */
    private void initializeBooths () {
    	// Each loader like this one builds a fresh map and puts rows by id, so a repeated id keeps
    	// the last row read; on failure the rows read so far remain.
    	mBooths =  new TreeMap<Integer, Booth>();
	    try {
	        CursorList<Booth> booths = MyQuery.all(Booth.class).get();
	        for (Booth booth:booths) {
	        	mBooths.put(booth.id, booth);
	        }
	    } catch (Exception e) {
	        Log.e(LOG_TAG_INITIALIZATION,"no spaces BOOTHS:"+ e.getMessage());
	    }
	    Log.d(LOG_TAG_INITIALIZATION,"Number booths: "+ mBooths.size());
    }

    /**
     * initialize list of spaces
     */
    private void initializeSpaces () {
    	mSpaces =  new TreeMap<Integer, Space>();
	    try {
	        CursorList<Space> spaces = MyQuery.all(Space.class).get();
	        for (Space space:spaces) {
	        	mSpaces.put(space.id, space);
	        }
	    } catch (Exception e) {
	        Log.e(LOG_TAG_INITIALIZATION,"no  spaces:"+ e.getMessage());
	    }
	    Log.d(LOG_TAG_INITIALIZATION,"Number Spaces: "+ mSpaces.size());
    }


    /**
     * initialize list of brands
     */
    private void initializeBrands () {
        mBrands =  new TreeMap<Integer, Brand>();
        try {
            CursorList<Brand> brands = MyQuery.all(Brand.class).get();
            for (Brand brand:brands) {
                mBrands.put(brand.id, brand);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no  BRANDS:"+ e.getMessage());
        }
        Log.d(LOG_TAG_INITIALIZATION,"Number brands: "+ mBrands.size());
    }

    /**
     * initialize list of contacts
     */
    private void initializeContacts () {
        mContacts =  new TreeMap<Integer, Contact>();
        try {
            CursorList<Contact> contacts = MyQuery.all(Contact.class).get();
            for (Contact contact:contacts) {
                mContacts.put(contact.id, contact);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no  contacts:"+ e.getMessage());
        }
        // Cleared so the next contact query does not hand back a list built from the previous
        // contacts.
        mContactsOrderedByName = null;
        Log.d(LOG_TAG_INITIALIZATION,"Number contacts: "+ mContacts.size());
    }

    /**
     * initialize list of products
     */
    private void initializeProducts () {
        mProducts =  new TreeMap<Integer, Product>();
        try {
            CursorList<Product> products = MyQuery.all(Product.class).get();
            for (Product product:products) {
                mProducts.put(product.id, product);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no  PRODUCTS:"+ e.getMessage());
        }
        // Both product caches are cleared here, so the next getters sort the newly loaded products
        // and reassign their category positions.
        mProductsOrderedByName = null;
        mProductsOrderedByCategory = null;
        Log.d(LOG_TAG_INITIALIZATION,"Number products: "+ mProducts.size());
    }

   /**
     * initialize list of exhibitors
     */
    private void initializeExhibitors () {
        mExhibitors =  new TreeMap<Integer, Exhibitor>();
        try {
            CursorList<Exhibitor> exhibitors = MyQuery.all(Exhibitor.class).get();
            for (Exhibitor exhibitor:exhibitors) {
                mExhibitors.put(exhibitor.id, exhibitor);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no  EXHIBITORS:"+ e.getMessage());
        }
        //RAZ specific ordering
        mExhibitorsOrderedByBooth = null;
        // The exhibitor lists are reset together with the map they were built from.
        mExhibitorsOrderedByCategory = null;
        mExhibitorsOrderedByName = null;
        mExhibitorsOrderedBySector = null;
        mExhibitorsOrderedByProduct = null;
        Log.d(LOG_TAG_INITIALIZATION,"Number exhibitors: "+ mExhibitors.size());
    }

  
    /**
     * initialize list of sessions
     */
    private void initializeSessions () {
    	mSessions =  new TreeMap<Integer, Session>();
	    try {
	        CursorList<Session> sessions = MyQuery.all(Session.class).get();
	        for (Session session:sessions) {
	        	mSessions.put(session.id, session);
	        }
	    } catch (Exception e) {
	        Log.e(LOG_TAG_INITIALIZATION,"no  SESSIONS:"+ e.getMessage());
	    }
        //RAZ specific ordering
        mSessionsOrderedByDate = null;
        // Cleared alongside the date cache so every session view is rebuilt from the reloaded map.
        mSessionsOrderedByType = null;
        mSessionsOrderedByCategory = null;
	    Log.d(LOG_TAG_INITIALIZATION,"Number sessions: "+ mSessions.size());
    }
    
    /**
     * initialize list of ctegories, incluing relationship with objects
     */
    private void initializeCategories () {
    	// Replaces the category map, the parent index and all three link indexes before filling
    	// them; each table below is read in its own try block, so one failing table does not stop
    	// the others.
    	mCategories =  new TreeMap<Integer, Category>();
    	mCategoriesByParentId =  new TreeMap<Integer, List<Integer>>();
    	mExhibitorsIdByCategoryId =  new TreeMap<Integer, List<Integer>>();
    	mProductsIdByCategoryId =  new TreeMap<Integer, List<Integer>>();
    	mSessionsIdByCategoryId =  new TreeMap<Integer, List<Integer>>();
        try {
            CursorList<Category> categories = MyQuery.all(Category.class).get();
            for (Category category:categories) {
            	mCategories.put(category.id, category);
                // Only non-top-level categories are filed under their parent; isTopLevel decides
                // which categories those are.
                if (! category.isTopLevel()) {
                    if (!mCategoriesByParentId.containsKey(category.parentId) ) {
                        mCategoriesByParentId.put(category.parentId, new ArrayList<Integer>());
                    }
                    mCategoriesByParentId.get(category.parentId).add(category.id);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no CATEGORIES:"+ e.getMessage());
        }

       try {
            CursorList<CategoryExhibitor> categoriesExhibitors = MyQuery.all(CategoryExhibitor.class).get();
            for (CategoryExhibitor catExh:categoriesExhibitors) {
                // In these link rows id holds the category id and idExhibitor the exhibitor; the
                // exhibitor must already be loaded to receive the category.
                if (!mExhibitorsIdByCategoryId.containsKey(catExh.id) ) {
                    mExhibitorsIdByCategoryId.put(catExh.id, new ArrayList<Integer>());
                }
                mExhibitorsIdByCategoryId.get(catExh.id).add(catExh.idExhibitor);
                Exhibitor exhibitor = getExhibitorById(catExh.idExhibitor);
                if (exhibitor != null) {
                   exhibitor.addCategory(getCategoryById(catExh.id));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no Exhibitors CATEGORIES:"+ e.getMessage());
        }

        try {
            CursorList<CategorySession> categoriesSessions = MyQuery.all(CategorySession.class).get();
            // Same pattern for sessions, keyed by the category id with idSession as the session.
            for (CategorySession catSes:categoriesSessions) {
                if (!mSessionsIdByCategoryId.containsKey(catSes.id) ) {
                    mSessionsIdByCategoryId.put(catSes.id, new ArrayList<Integer>());
                }
                mSessionsIdByCategoryId.get(catSes.id).add(catSes.idSession);
                Session session = getSessionById(catSes.idSession);
                if (session != null) {
                    session.addCategory(getCategoryById(catSes.id));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no Sessions CATEGORIES:"+ e.getMessage());
        }

        try {
            CursorList<CategoryObject> categoriesObjects = MyQuery.all(CategoryObject.class).get();
            for (CategoryObject catObj:categoriesObjects) {
                // Rows with a null typeObject, or one other than PRODUCTS (compared ignoring
                // case), are skipped, so only product links reach mProductsIdByCategoryId.
                if (catObj.typeObject != null) {
                    if (catObj.typeObject.equalsIgnoreCase("PRODUCTS")) {
                        if (!mProductsIdByCategoryId.containsKey(catObj.id)) {
                            mProductsIdByCategoryId.put(catObj.id, new ArrayList<Integer>());
                            Log.d(LOG_TAG_INITIALIZATION,"Add categories Products: "+ catObj.id);

                        }
                        mProductsIdByCategoryId.get(catObj.id).add(catObj.idObject);
                        Product product = getProductById(catObj.idObject);
                        if (product != null) {
                            product.addCategory(getCategoryById(catObj.id));
                            Log.d(LOG_TAG_INITIALIZATION, "Add category:" + catObj.id + " to Products: " + product.getName());
                        }
                    }
                    // Logged once for every row with a non-null typeObject, showing how many
                    // product categories are indexed so far.
                    Log.d(LOG_TAG_INITIALIZATION,"Number categories Products: "+ mProductsIdByCategoryId.size());
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no products CATEGORIES:"+ e.getMessage());
        }




        Log.d(LOG_TAG_INITIALIZATION,"Number categories: "+ mCategories.size());
    }


    /**
     * initialize list of parkings
     */
    private void initializeParkings () {
        // Stored in the order the query returns; getParkings applies no sorting.
        mParkings = new ArrayList<Parking>();
        try {
            CursorList<Parking> cursor = MyQuery.all(Parking.class).get();
            mParkings.addAll(cursor.asList());
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no PARKINGS:"+ e.getMessage());
        }
        Log.d(LOG_TAG_INITIALIZATION,"Number parkings: "+ mParkings.size());
    }


    /**
     * initialize list of zones
     */
    private void initializeZones() {
        // Zones load first in initialize but do not depend on any other table.
        mZones =  new TreeMap<Integer, Zone>();
        try {
            CursorList<Zone> zones = MyQuery.all(Zone.class).get();
            for (Zone zone:zones) {
                mZones.put(zone.id, zone);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG_INITIALIZATION,"no ZONES:"+ e.getMessage());
        }
        Log.d(LOG_TAG_INITIALIZATION,"Number zones: "+ mZones.size());
    }


    /**
     * Walks categories in TreeMap key order and each category's items in their stored order.
     * position counts across the whole list, so A:[x, y] and B:[x] give x position 0 under A, y 1
     * under A, and x 2 under B.
     */
    private List<Exhibitor> flattenCategoryList(Map<Category, List<Exhibitor>> mapExhibitorsOrdered) {
        List<Exhibitor> exhibitorsFlattened = new ArrayList<Exhibitor>();
        int position = 0;
        for (Category category:mapExhibitorsOrdered.keySet()) {
            List<Exhibitor> listForCategory = mapExhibitorsOrdered.get(category);
            for (Exhibitor exhibitor : listForCategory) {
                exhibitor.setPositionCategory(position, category);
                exhibitorsFlattened.add(exhibitor);
                position++;
            }
        }
        return exhibitorsFlattened;
    }


   /**
    * Product version of the same flattening, with one running position across all categories.
    */
   private List<Product> flattenProductCategoryList(Map<Category, List<Product>> mapProductsOrdered) {
        List<Product> productsFlattened = new ArrayList<Product>();
        int position = 0;
        for (Category category:mapProductsOrdered.keySet()) {
            List<Product> listForCategory = mapProductsOrdered.get(category);
            for (Product product : listForCategory) {
                product.setPositionCategory(position, category);
                productsFlattened.add(product);
                position++;
            }
        }
        return productsFlattened;
    }


    /**
     * Session version of the same flattening.
     */
    private List<Session> flattenSessionCategoryList(Map<Category, List<Session>> mapSessionsOrdered) {
        List<Session> sessionsFlattened = new ArrayList<Session>();
        int position = 0;
        for (Category category:mapSessionsOrdered.keySet()) {
            List<Session> listForCategory = mapSessionsOrdered.get(category);
            for (Session session : listForCategory) {
                session.setPositionCategory(position, category);
                sessionsFlattened.add(session);
                position++;
            }
        }
        return sessionsFlattened;
    }

    /**
     * Exhibitors with no visible category are never added, so they are missing from the category
     * view.
     */
    private void insertExhibitorInCategoryList(Map<Category, List<Exhibitor>> mapExhibitorsOrdered, Exhibitor exhibitor) {
        for (Category category: exhibitor.getVisibleCategories()) {
            List<Exhibitor>exhibitorsCategory = mapExhibitorsOrdered.get(category);
            if (exhibitorsCategory==null) {
                exhibitorsCategory = new ArrayList<Exhibitor>();
                mapExhibitorsOrdered.put(category, exhibitorsCategory);
            }
            insertExhibitorOrdered(exhibitorsCategory, exhibitor);
        }
    }

    /**
     * Inserts before the first entry whose name is greater than or equal to the new one, compared
     * case-sensitively. Example: with [Alpha, Gamma], "Beta" compares above Alpha and not above
     * Gamma, so it lands at index 1. A new equal name goes before the existing one.
     */
    private void insertExhibitorOrdered(List<Exhibitor> exhibitorsCategory, Exhibitor newExhibitor) {
        boolean found = false;
        int i=0;
        while (i<exhibitorsCategory.size() && !found) {
            Exhibitor exhibitor = exhibitorsCategory.get(i);
            if (newExhibitor.getName().compareTo(exhibitor.getName()) <= 0){
                found = true;
            }else {
                i++;
            }
        }
        if (found) {
            exhibitorsCategory.add(i, newExhibitor);
        } else {
            exhibitorsCategory.add(newExhibitor);
        }
    }


    /**
     * Sessions with no visible category are left out of the grouped map.
     */
    private void insertSessionInCategoryList(Map<Category, List<Session>> mapSessionsOrdered, Session session) {
        for (Category category: session.getVisibleCategories()) {
            List<Session>sessionsCategory = mapSessionsOrdered.get(category);
            if (sessionsCategory==null) {
                sessionsCategory = new ArrayList<Session>();
                mapSessionsOrdered.put(category, sessionsCategory);
            }
            insertSessionOrdered(sessionsCategory, session);
        }
    }

    /**
     * Same case-sensitive name insertion as for exhibitors, each insert scanning the list from the
     * start.
     */
    private void insertSessionOrdered(List<Session> sessionsCategory, Session newSession) {
        boolean found = false;
        int i=0;
        while (i<sessionsCategory.size() && !found) {
            Session session = sessionsCategory.get(i);
            if (newSession.getName().compareTo(session.getName()) <= 0){
                found = true;
            }else {
                i++;
            }
        }
        if (found) {
            sessionsCategory.add(i, newSession);
        } else {
            sessionsCategory.add(newSession);
        }
    }

   /**
    * Products with no visible category are left out of the grouped map.
    */
   private void insertProductInCategoryList(Map<Category, List<Product>> mapProductsOrdered, Product product) {
        for (Category category: product.getVisibleCategories()) {
            List<Product>productsCategory = mapProductsOrdered.get(category);
            if (productsCategory==null) {
                productsCategory = new ArrayList<Product>();
                mapProductsOrdered.put(category, productsCategory);
            }
            insertProductOrdered(productsCategory, product);
        }
    }

    /**
     * Same case-sensitive name insertion, so equal product names end up in reverse arrival order.
     */
    private void insertProductOrdered(List<Product> productsCategory, Product newProduct) {
        boolean found = false;
        int i=0;
        while (i<productsCategory.size() && !found) {
            Product product = productsCategory.get(i);
            if (newProduct.getName().compareTo(product.getName()) <= 0){
                found = true;
            }else {
                i++;
            }
        }
        if (found) {
            productsCategory.add(i, newProduct);
        } else {
            productsCategory.add(newProduct);
        }
    }


}
