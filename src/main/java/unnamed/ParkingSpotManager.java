/*
 * Stores a parking spot in FavoriteSpotManager under the "PARKINGSPOT" tag and notifies registered
 * listeners when it is saved or cleared. init must run first: it hands the context to storage and
 * creates the listener set. Before init, save returns -1, get returns null and clear does nothing.
 * Members reach the singleton's fields both through instance and directly, which is the same
 * object.
 */
package unnamed;

import android.content.Context;

import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;
import com.renvotia.renvotia_android_sdk.MapEngine.ParkingManager.PISParkingManagerListener;

import java.util.ArrayList;
import java.util.HashSet;

public class ParkingSpotManager {

    private static ParkingSpotManager instance = new ParkingSpotManager();
    private HashSet<PISParkingManagerListener> parkingListeners;
    private ArrayList<String> parkingIds;
    private FavoriteSpotManager storage = null;
    private Context context = null;

    private ParkingSpotManager()
    {

    }

    public static ParkingSpotManager getInstance()
    {
        return  instance;
    }

    private void notifyParkingChanged(PISFavoriteSpot spot)
    {
        for(PISParkingManagerListener listener : parkingListeners)
        {
            listener.notifyParkingSpaceDidChange(spot);
        }
    }

    /**
     * Returns 0 when saved, 1 when a spot already exists in slot 0, and -1 without storage. The
     * slot is reset before saving so it holds only the new spot, and listeners get that spot read
     * back from storage.
     */
    public int saveParkingSpot(int index,LocationFix pos, String image)
    {
        // check if exists
        int result = 0 ;
        if (instance.storage != null)
        {
            if (getParkingSpot(0) == null)
            {
                instance.storage.resetSpot(index, "PARKINGSPOT");
                instance.storage.saveSpot(index,pos, "PARKINGSPOT", image);
                instance.notifyParkingChanged(instance.getParkingSpot(index));
            }
            else
                result = 1;
        }
        else
            result = -1;
        return result;

    }

    /**
     * Returns a new PISFavoriteSpot copied from the first stored parking spot at index, or null
     * when storage is missing or has none.
     */
    public PISFavoriteSpot getParkingSpot(int index)
    {
        PISFavoriteSpot result = null ;
        if (instance.storage != null)
        {
            ArrayList<PISFavoriteSpot> spots = storage.getSpots(index, "PARKINGSPOT");
            if (spots != null)
                if (spots.size() > 0)
                   result = new PISFavoriteSpot(spots.get(0));
        }
        return result;
    }

    /**
     * A repeated call only updates the context for storage; the existing listener set and id list
     * are kept.
     */
    public void init(Context current)
    {
        context = current;
        if (instance.storage == null) {
            instance.storage = FavoriteSpotManager.getInstance();
            instance.storage.setContext(current);
        }else {
            instance.storage.setContext(current);
        }

        if (parkingListeners == null)
            parkingListeners = new HashSet<PISParkingManagerListener>();
        if (parkingIds == null)
            parkingIds = new ArrayList<String>();
    }

    public void addListener(PISParkingManagerListener listener)

    {
        if (!parkingListeners.contains(listener))
        {
            parkingListeners.add(listener);
        }

    }

    public void clearParkingSpot(int index)
    {
        if (instance.storage != null) {
            instance.storage.resetSpot(index, "PARKINGSPOT");
            // Listeners receive null to mean that no parking spot is stored.
            instance.notifyParkingChanged(null);
        }
    }
}
