/*
 * Caches location reference data for the whole process in one shared instance: areas, two trigger
 * matrices keyed by string, location nodes grouped by code, and beacons with three lookup indexes.
 * The constructor runs clearAll, so every collection starts non-null and empty; init then builds
 * DatabaseHelper and BeaconDao from a context and fills each cache from the DAO. Each loader runs
 * only while its collection is empty, so a second init leaves loaded data as it is unless clearAll
 * runs first. Getters hand out the live collections, not copies.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class AreaRepository {
    private static final AreaRepository instance = new AreaRepository();
    private Context context;
    private DatabaseHelper dbHelper;
    private BeaconDao beaconIndex;

    /**
     * One "address+minor+major" string per loaded beacon, in load order, with duplicates kept.
     */
    private ArrayList<String> beaconKeys;
    /**
     * Keyed by beacon label; when beacons share a label, only the last one loaded is kept.
     */
    private Map<String, Beacon> beaconByKey;
    /**
     * Groups beacons by beacon id, each list in load order.
     */
    private Map<String, ArrayList<Beacon>> beaconsByCode;
    private ArrayList<Beacon> allBeacons;
    private Map<String, ArrayList<Trigger>> ctrlScanMatrixMap;
    private Map<String, ArrayList<Trigger>> transitionMatrixMap;
    private ArrayList<BeaconArea> areas;
    private Map<String, ArrayList<LocationFix>> nodesByCode;

    private AreaRepository(){
        setContext((Context) null);
        setDbHelper((DatabaseHelper) null);
        clearAll();
    }
    public static AreaRepository getInstance(){
        return instance;
    }
    /**
     * A null context does nothing. Otherwise areas, control scan matrix, transition matrix, nodes
     * and beacons load in that order, each reading through the BeaconDao set just before.
     */
    public void init(Context pContext){
        if(pContext != null) {
            setContext(pContext);
            if(getContext() != null)
            {
                setDbHelper(DatabaseHelper.getInstance(getContext()));
                if(getDbHelper() != null)
                {
                    setBeaconIndex(new BeaconDao(getDbHelper()));
                    if(getBeaconIndex() != null)
                    {
                        //Disponible après setBeaconIndex() :
                        loadAreas();
                        loadCtrlScanMatrix();
                        loadTransitionMatrix();
                        loadNodes();
                        loadBeacons();
                    }
                }
            }
        }

    }
    private void loadBeacons(){

        // Skipped when allBeacons is null or already filled; after clearAll it is empty again, so
        // a later init reloads it.
        if (getAllBeacons() != null && getAllBeacons().size() == 0) {
            setAllBeacons(new ArrayList<Beacon>(getBeaconIndex().getAllBeaconEntries()));
            for (Beacon b : getAllBeacons()) {
                if (getBeaconByKey() == null)
                {
                    setBeaconByKey(new TreeMap<String, Beacon>());
                }
                getBeaconByKey().put(((b).getLabel()), (b));

                if (getBeaconsByCode() == null)
                {
                    setBeaconsByCode(new TreeMap<String, ArrayList<Beacon>>());
                }

                if (!getBeaconsByCode().containsKey((b).getBeaconId())) {
                    getBeaconsByCode().put((b).getBeaconId(), new ArrayList<Beacon>());
                }
                getBeaconsByCode().get((b).getBeaconId()).add((b));

                String key = null;
                // The address is lowercased; e.g. address "AB:CD", minor 5 and major 2 give
                // "ab:cd+5+2".
                key = (b.getAddress().toLowerCase()) + "+" + (b.getMinor()) + "+" + (b.getMajor());
                getBeaconKeys().add(key);
            }
        }
    }
    /**
     * Empties each beacon collection in place, or creates an empty one if it is null; lists handed
     * out earlier by getters are the same objects, so they are emptied too.
     */
    private void clearBeaconCaches() {
        if (getAllBeacons() != null)
            getAllBeacons().clear();
        else setAllBeacons(new ArrayList<Beacon>());

        if (getBeaconByKey() != null)
            getBeaconByKey().clear();
        else setBeaconByKey(new TreeMap<String, Beacon>());

        if (getBeaconsByCode() != null)
            getBeaconsByCode().clear();
        else setBeaconsByCode(new TreeMap<String, ArrayList<Beacon>>());

        if (getBeaconKeys() != null)
            getBeaconKeys().clear();
        else setBeaconKeys(new ArrayList<String>());
    }
    private void loadCtrlScanMatrix(){
        if (getCtrlScanMatrixMap() != null && getCtrlScanMatrixMap().size() == 0) {
            // Copies the DAO map into a TreeMap, so keys iterate in sorted string order.
            setCtrlScanMatrixMap(new TreeMap<String, ArrayList<Trigger>>(getBeaconIndex().getCtrlScanMatrixMap()));
        }

    }
    private void clearCtrlScanMatrix(){
        if (getCtrlScanMatrixMap() != null)
            getCtrlScanMatrixMap().clear();
        else setCtrlScanMatrixMap(new TreeMap<String, ArrayList<Trigger>>());
    }
    private void loadTransitionMatrix(){
        if (getTransitionMatrixMap() != null && getTransitionMatrixMap().size() == 0) {
            setTransitionMatrixMap(new TreeMap<String, ArrayList<Trigger>>(getBeaconIndex().getTransitionBeaconMatrixMap()));
        }
    }
    private void clearTransitionMatrix(){
        if (getTransitionMatrixMap() != null)
            getTransitionMatrixMap().clear();
        else setTransitionMatrixMap(new TreeMap<String, ArrayList<Trigger>>());
    }
    private void loadAreas(){
        if (getAreas() != null && getAreas().size() == 0) {
            // Stores the list returned by the DAO directly, whereas the map loaders copy into a
            // new TreeMap.
            setAreas(getBeaconIndex().getAreas());
        }
    }
    private void clearAreas(){
        if (getAreas() != null)
            getAreas().clear();
        else setAreas(new ArrayList<BeaconArea>());
    }
    private void loadNodes(){
        // Node lists are copied into a TreeMap keyed by code, sorted by that code.
        if (getNodesByCode() != null && getNodesByCode().size() == 0) {
            //Disponible après setBeaconIndex() :
            setNodesByCode(new TreeMap<String, ArrayList<LocationFix>>(getBeaconIndex().getNodesByCode()));
        }
    }
    private void clearNodes(){
        if (getNodesByCode() != null)
            getNodesByCode().clear();
        else setNodesByCode(new TreeMap<String, ArrayList<LocationFix>>());
    }
    /**
     * Returns the live list for that beacon id, or null when no loaded beacon has it.
     */
    public ArrayList<Beacon> findBeaconsByCode(String pBeaconId){
        return beaconsByCode.get(pBeaconId);
    }

    /* Accesseurs*/


    public void setContext(Context context) {
        this.context = context;
    }
    public Context getContext() {
        return context;
    }
    /**
     * Every loader reads through this DAO, so it must be set before any load runs.
     */
    public void setBeaconIndex(BeaconDao beaconIndex) {
        this.beaconIndex = beaconIndex;
    }
    /**
     * Setting any cached collection to null makes its loader skip, because each loader requires a
     * non-null, empty collection.
     */
    public void setNodesByCode(Map<String, ArrayList<LocationFix>> nodesByCode) {
        this.nodesByCode = nodesByCode;
    }
    public void setDbHelper(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    public void setAreas(ArrayList<BeaconArea> areas) {
        this.areas = areas;
    }
    public void setAllBeacons(ArrayList<Beacon> allBeacons) {
        this.allBeacons = allBeacons;
    }
    public void setBeaconsByCode(Map<String, ArrayList<Beacon>> beaconsByCode) {
        this.beaconsByCode = beaconsByCode;
    }
    public void setBeaconByKey(Map<String, Beacon> beaconByKey) {
        this.beaconByKey = beaconByKey;
    }
    public void setBeaconKeys(ArrayList<String> beaconKeys) {
        this.beaconKeys = beaconKeys;
    }
    public void setTransitionMatrixMap(Map<String, ArrayList<Trigger>> transitionMatrixMap) {
        this.transitionMatrixMap = transitionMatrixMap;
    }
    public void setCtrlScanMatrixMap(Map<String, ArrayList<Trigger>> ctrlScanMatrixMap) {
        this.ctrlScanMatrixMap = ctrlScanMatrixMap;
    }
    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public BeaconDao getBeaconIndex() {
        return beaconIndex;
    }
    public Map<String, ArrayList<LocationFix>> getNodesByCode() {
        return nodesByCode;
    }
    public ArrayList<BeaconArea> getAreas() {
        return areas;
    }
    public ArrayList<Beacon> getAllBeacons() {
        return allBeacons;
    }
    public Map<String, ArrayList<Beacon>> getBeaconsByCode() {
        return beaconsByCode;
    }
    public Map<String, Beacon> getBeaconByKey() {
        return beaconByKey;
    }
    public ArrayList<String> getBeaconKeys() {
        return beaconKeys;
    }
    public Map<String, ArrayList<Trigger>> getTransitionMatrixMap(){
        return transitionMatrixMap;
    }
    public Map<String, ArrayList<Trigger>> getCtrlScanMatrixMap(){
        return ctrlScanMatrixMap;
    }

    /**
     * Resets every cache to an empty collection so the next init reloads them all; the context,
     * helper and DAO stay as they were set.
     */
    public void clearAll(){
        clearAreas();
        clearCtrlScanMatrix();
        clearTransitionMatrix();
        clearNodes();
        clearBeaconCaches();
    }
}
