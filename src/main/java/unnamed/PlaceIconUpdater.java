/*
 * Gives places in the map module their display icons and names. The constructor registers a
 * drawable texture under the key place in the shared MarkerIconCache, and applyPlaceIcons later
 * reads it back. That method gives one hard-coded place the icon and an empty name, and gives
 * every other place with no name its own ID as the name, all while rendering is paused. release
 * drops the references, after which applyPlaceIcons can no longer be called.
 */
package unnamed;

import android.app.Activity;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgITextureRefPtr;
import com.visioglobe.libVisioMove.VgPlaceIconDescriptor;
import com.visioglobe.libVisioMove.VgStringVector;
import com.visioglobe.libVisioMove.libVisioMove;

/**
 * Setzt Symbole und Namen der Orte im Kartenmodul.
 */
public class PlaceIconUpdater
{
    private VgMySurfaceView surfaceView;
    private MarkerIconCache iconRegistry;
    private Activity activity;

    public PlaceIconUpdater(VgMySurfaceView view_p, MarkerIconCache registry, Activity callback)
    {
        surfaceView = view_p;
        iconRegistry = registry;

        activity = callback;

        // Registration runs in the constructor, so the place texture is in the cache before
        // applyPlaceIcons looks for it.
        registerIcons();
    }

    /**
     * Bekannte Bilder der Karte hinzufügen.
     */
    private void registerIcons()
    {
        this.iconRegistry.registerTexture("place", R.drawable.place_icon);
    }

    /**
     * Setzt das Parkplatz-Symbol und ersetzt fehlende Ortsnamen durch die ID.
     */
   public void applyPlaceIcons() {
       // Rendering stays paused during all the place edits. Every null check below only skips the
       // edits, so resumeRendering at the end is still reached.
       surfaceView.pauseRendering();

       // look up map module
       VgIModuleManager moduleManager = this.surfaceView.getApplication().editModuleManager();

       if (moduleManager != null) {
           VgIModule module = moduleManager.queryModule("Map");
           VgIMapModule mapModule;

           if (module != null) {
               // The generic module is cast to the map-module interface; a null result skips all
               // edits.
               mapModule = libVisioMove.castToIMapModule(module);

               if (mapModule != null) {
                   // get all place ids
                   VgStringVector strVector = new VgStringVector();

                   // fill string vector with content of all place ids
                   mapModule.queryAllPlaceIDs(strVector);

                   // One descriptor is reused for the loop, and it is only filled for the
                   // hard-coded ID.
                   VgPlaceIconDescriptor placeIconDescriptor = new VgPlaceIconDescriptor();

                   for(int i = 0; i < strVector.size(); ++i)
                   {
                        String id = strVector.get(i);

                        // Only this one ID gets the icon. If the place texture is not registered
                        // or not valid, this place is left unchanged.
                        if("UL0-ID0067".contentEquals(id))
                        {
                            if (this.iconRegistry.hasTexture("place"))
                            {
                                VgITextureRefPtr texture = this.iconRegistry.getTexture("place");

                                if(texture.isValid())
                                {
                                    placeIconDescriptor.setMIcon(texture);

                                    placeIconDescriptor.setMScale(5d);

                                    // assign icon
                                    mapModule.setPlaceIcon("UL0-ID0067", placeIconDescriptor);
                                    // Clearing the name leaves just the icon on that place.
                                    mapModule.setPlaceName("UL0-ID0067", "");
                                }
                            }
                        }
                        else {
                            // fehlenden Namen durch die ID ersetzen
                            String[] placeName = new String[2];
                            // getPlaceName fills the two-slot array, and only slot 0 is checked.
                            // An empty string there makes the place's ID become its name.
                            mapModule.getPlaceName(id, placeName);

                            if(placeName[0].length() <= 0)
                            {
                                mapModule.setPlaceName(id, id);
                            }
                        }

                   }
               }
           }
       }

        surfaceView.resumeRendering();
    }

    public void release()
    {
        this.activity = null;
        this.surfaceView = null;

        // After these references are cleared, applyPlaceIcons would throw NullPointerException on
        // surfaceView.
        this.iconRegistry = null;
    }
}
