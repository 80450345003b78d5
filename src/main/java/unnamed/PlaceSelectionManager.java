package unnamed;

import android.content.Context;
import android.util.Log;

import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgStringVector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manager that handles addition and deletion, display, show/hide, of all selections
 */
public class PlaceSelectionManager {

    //static attributes
    private static String TAG = PlaceSelectionManager.class.getSimpleName();
    /**
     * singleton
     */
    private static PlaceSelectionManager INSTANCE = new PlaceSelectionManager();

    //attributes
    /**
     * list of place selection currently managed
     */
    private ArrayList<PlaceSelection> selections;
    /**
     * utility model, to be able to check if a place id is in a selection or not, without having to move in the selections list (order is the same as selections list)
     */
    private ArrayList<String> placeIds;
    /**
     * link with the map where selections are highlighted
     */
    protected VgIMapModule mapModule = null;

    /**
     * placeIds holds exactly the place ids of all entries in selections, each id at most once, so
     * a place belongs to at most one selection. Selection names are matched ignoring case
     * everywhere.
     */
    private PlaceSelectionManager(){
        selections = new ArrayList<PlaceSelection>();
        placeIds = new ArrayList<String>();
    }

    //static getters

    /**
     * get singleton
     * @return
     */
    public static PlaceSelectionManager getInstance(){
        return INSTANCE;
    }

    //getters

    /**
     * get all selections
     * @return
     */
    public ArrayList<PlaceSelection> getSelections(){
        // Returns the live list, not a copy; changes made directly on it bypass the placeIds
        // bookkeeping.
        return selections;
    }

    /**
     * return true iff selection name is currently being displayed
     * @param selection
     * @return
     */
    public boolean isSelectionShown(String selection, Context context){
        // True only for a selection whose name matches, ignoring case, and that reports itself
        // active.
        for(PlaceSelection ps : selections){
            if(ps.getName().equalsIgnoreCase(selection) && ps.isActive(context)){
                return true;
            }
        }
        return false;
    }

    //setters

    /**
     * links the place selection manager with the view of the map (to highlight place ids)
     * @param mapModule
     */
    public void setMapModule(VgIMapModule mapModule){
        this.mapModule = mapModule;
    }

    /**
     * add a new selection to the list of managed selection
     * if the name is already existing the previous one is replaced
     * @param selection
     * @param selectionPlaceIds
     */
    public int addSelection(String selection, ArrayList<String> selectionPlaceIds){
        // An existing selection with the same name, ignoring case, is removed first, which also
        // frees its place ids for the new one.
        if(selections != null){
            Log.i("PI (intern)", TAG + ":add selection:"+selection);
            //check first if there is no selection with the same name and delete it
            removeSelection(selection);
            Log.i("PI (intern)", TAG + ":list selection size:"+selections.size());
            //new selection to add
            ArrayList<String> selectionPlaceIdsAdded = new ArrayList<String>();
            //add new selection
            for(String placeId : selectionPlaceIds){
                // Ids already owned by another selection are skipped, so the earlier selection
                // keeps them. A duplicate inside selectionPlaceIds is kept once: with "a" holding
                // p1, adding "b" with p1, p2, p2 stores p2 and returns 1.
                if(!placeIds.contains(placeId) && !selectionPlaceIdsAdded.contains(placeId)){
                    //if place id not yet in the list we add it
                    selectionPlaceIdsAdded.add(placeId);
                }
            }
            Log.i("PI (intern)", TAG + ":selection nb placeids:"+selectionPlaceIdsAdded.size());
            // When every id is already owned, nothing is stored and 0 is returned, even though the
            // old selection with this name has already been removed.
            if(selectionPlaceIdsAdded.size() > 0){
                PlaceSelection selectionToAdd = new PlaceSelection(selection, selectionPlaceIdsAdded);
                selections.add(selectionToAdd);
                placeIds.addAll(selectionPlaceIdsAdded);
            }
            Log.i("PI (intern)", TAG + ":list selection size:"+selections.size());
            return selectionPlaceIdsAdded.size();
        }
        return 0;
    }

    /**
     * add a new selection to the list of managed selection with a specific style (color and alpha)
     * if the name is already existing the previous one is replaced
     * @param selection
     * @param selectionPlaceIds
     * @param color
     * @param alpha
     */
    public int addSelectionStyled(String selection, ArrayList<String> selectionPlaceIds, int color, int alpha){
        // Same rules as addSelection; color and alpha are applied only when a selection is
        // actually stored.
        if(selections != null){
            Log.i("PI (intern)", TAG + ":add selection:"+selection);
            //check first if there is no selection with the same name and delete it
            removeSelection(selection);
            Log.i("PI (intern)", TAG + ":list selection size:"+selections.size());
            //new selection to add
            ArrayList<String> selectionPlaceIdsAdded = new ArrayList<String>();
            //add new selection
            for(String placeId : selectionPlaceIds){
                if(!placeIds.contains(placeId) && !selectionPlaceIdsAdded.contains(placeId)){
                    //if place id not yet in the list we add it
                    selectionPlaceIdsAdded.add(placeId);
                }
            }
            Log.i("PI (intern)", TAG + ":selection nb placeids:"+selectionPlaceIdsAdded.size());
            if(selectionPlaceIdsAdded.size() > 0){
                PlaceSelection selectionToAdd = new PlaceSelection(selection, selectionPlaceIdsAdded);
                selectionToAdd.setColor(color);
                selectionToAdd.setAlpha(alpha);
                selections.add(selectionToAdd);
                placeIds.addAll(selectionPlaceIdsAdded);
            }
            Log.i("PI (intern)", TAG + ":list selection size:"+selections.size());
            return selectionPlaceIdsAdded.size();
        }
        return 0;
    }

    //actions

    /**
     * remove the selection with the given name
     * @return
     */
    public int removeSelection(String selectionName){
        // Removes only the first selection whose name matches ignoring case; returns 1 when one
        // was removed, 0 otherwise.
        int deletePosition = -1;
        int index = -1;
        boolean found = false;
        Iterator<PlaceSelection> itSelection = selections.iterator();
        while(itSelection.hasNext() && !found){
            PlaceSelection selection = itSelection.next();
            index++;
            deletePosition = index;
            if(selection.getName().equalsIgnoreCase(selectionName)){
                found = true;
            }
        }
        // After a miss deletePosition still points at the last element, so found is what decides
        // the removal.
        if(deletePosition >=0 && deletePosition < selections.size() && found){
            PlaceSelection toDelete = selections.get(deletePosition);
            ArrayList<String> selectionInactive = new ArrayList<String>(toDelete.getPlaceIds());
            // The removed selection's ids leave placeIds so that later selections can claim them.
            placeIds.removeAll(selectionInactive);
            //now delete selection from selection list
            selections.remove(deletePosition);
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * reset all colors of all places currently in a selection list
     */
    public int resetAllColors(){
        // Returns the number of places reset; this is always 0 while no map module is linked.
        int nb = 0;
        for(String placeId : placeIds){
            if(mapModule != null){
                mapModule.resetPlaceColor(placeId);
                nb++;
            }
        }
        return nb;
    }

    /**
     * apply all place selection (excepted inactive selections ones)
     */
    public int applyColors(Context context){
        // Returns the number of active selections. Without a map module nothing is touched and 0
        // is returned.
        int activeSelections = 0;
        if(mapModule != null){
            //first reset all place colors
            VgStringVector currentHighlightedPlaceIds = new VgStringVector();
            // Every place known to the map is reset, not only the managed ones, before recoloring;
            // blank ids are skipped.
            mapModule.queryAllPlaceIDs(currentHighlightedPlaceIds);
            for(int i = 0; i < currentHighlightedPlaceIds.size(); i++){
                String placeId = currentHighlightedPlaceIds.get(i);
                if(placeId != null && !placeId.isEmpty() && !placeId.trim().equals("")) {
                    mapModule.resetPlaceColor(placeId);
                }
            }
            //now color all active selections
            for(PlaceSelection selection: selections){
                // Inactive selections are reset again through unhighlightSelection, which also
                // stores them as inactive.
                if(selection.isActive(context)){
                    activeSelections ++;
                    ArrayList<String> selectionPlaceIds = selection.getPlaceIds();
                    for(String placeId: selectionPlaceIds){
                        mapModule.setPlaceColor(placeId,selection.getColor());
                    }
                }else{
                    //unhighlight this selection
                    unhighlightSelection(selection.getName(), context);
                }
            }
        }
        return activeSelections;
    }

    /**
     * unhighlight the selection with selection name (remove color from all place selected)
     * the corresponding selection is also set at inactive state
     *
     * @param selectionName
     */
    public int unhighlightSelection(String selectionName, Context context){
        // Handles only the first selection whose name matches. Returns its place id count even
        // without a map module, or 0 when no name matches.
        int placeIdNb = 0;
        int index = -1;
        int position = -1;
        boolean found = false;
        Iterator<PlaceSelection> itSelection = selections.iterator();
        while(itSelection.hasNext() && !found){
            PlaceSelection toHighlight = itSelection.next();
            index++;
            position = index;
            if(toHighlight.getName().equalsIgnoreCase(selectionName)){
                found = true;
                //this selection is now unhighlight
                if(mapModule != null){
                    ArrayList<String> toUnhighlightIds = toHighlight.getPlaceIds();
                    placeIdNb = toUnhighlightIds.size();
                    for(String placeId: toUnhighlightIds){
                        mapModule.resetPlaceColor(placeId);
                    }
                }else{
                    placeIdNb = toHighlight.getPlaceIds().size();
                }
            }
        }
        //deactivate also this place selection
        if(found && position >= 0 && position < selections.size()){
            // The selection is stored as inactive whether or not a map module is linked.
            PlaceSelection updatedSelection = selections.get(position);
            updatedSelection.setActive(false, context);
        }
        return placeIdNb;
    }

    /**
     * highlight the selection with selection name (add color to all place selected)
     * the corresponding selection is also set at active state
     *
     * @param selectionName
     * @return
     */
    public int highlightSelection(String selectionName, Context context) {
        // Mirror of unhighlightSelection: colors the first matching selection with its own color
        // and stores it as active.
        int placeIdNb = 0;
        int index = -1;
        int position = -1;
        boolean found = false;
        Iterator<PlaceSelection> itSelection = selections.iterator();
        while (itSelection.hasNext() && !found) {
            PlaceSelection toHighlight = itSelection.next();
            index++;
            position = index;
            if (toHighlight.getName().equalsIgnoreCase(selectionName)) {
                found = true;
                //this selection is now highlight
                if (mapModule != null) {
                    ArrayList<String> toHighlightIds = toHighlight.getPlaceIds();
                    placeIdNb = toHighlightIds.size();
                    for (String placeId : toHighlightIds) {
                        mapModule.setPlaceColor(placeId, toHighlight.getColor());
                    }
                } else {
                    placeIdNb = toHighlight.getPlaceIds().size();
                }
            }
        }
         //activate also this place selection
        if(found && position >= 0 && position < selections.size()){
            PlaceSelection updatedSelection = selections.get(position);
            updatedSelection.setActive(true, context);
        }
        return placeIdNb;
    }
}
