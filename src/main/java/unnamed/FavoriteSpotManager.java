/*
 * Keeps one favorite spot in preferences through PISFavoriteSpot, using a context that must be set
 * with setContext; until then every call does nothing or returns null.
 */
package unnamed;

import android.content.Context;

import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;

import java.util.ArrayList;

/**
 * manage exhibit favorites
 */
public class FavoriteSpotManager {
    public static String className=FavoriteSpotManager.class.getName();
    private static FavoriteSpotManager instance = new FavoriteSpotManager();
    private android.content.Context context=null;

    private FavoriteSpotManager() {
    }

    public static FavoriteSpotManager getInstance() {
        return instance;
    }
    /**
     * @return the saved favorite spot in a list, or null without context or saved spot
     */
    public ArrayList<PISFavoriteSpot> getSpots(int siteid, String placeid){
        // The list holds at most one spot, since preferences store a single one.
        ArrayList<PISFavoriteSpot> spots=null;
        if (this.context != null) {
            PISFavoriteSpot spot = PISFavoriteSpot.getFromPreferences(this.context);
            if (spot != null){
                spots=new ArrayList<PISFavoriteSpot>();
                spots.add(spot);
            }
        }
        return spots;
    }
    public void saveSpot(int siteid, LocationFix lastLocation,String locationLabel,String placeId){
        if ((this.context != null) && (lastLocation!=null)) {
            // The spot is built from the last location and tagged with site, label and place
            // before being saved.
            PISFavoriteSpot favoriteSpot = new PISFavoriteSpot(lastLocation);
            favoriteSpot.set_siteId(siteid);
            favoriteSpot.set_type(locationLabel);
            favoriteSpot.set_placeId(placeId);
            favoriteSpot.save(this.context);
        }
    }
    public void setContext(Context context){
        this.context=context;
    }

    public void resetSpot(int siteId,String id) {
        if (this.context != null) {
            // Clears the single stored spot.
            PISFavoriteSpot.reset(this.context);
        }
    }
}
