package unnamed;

import static org.junit.Assert.*;

import android.app.Application;

import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;
import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the map's jobs rest on, without starting the program. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ThematicPathway pathway(int id, String start, String end) {
        ThematicPathway p = new ThematicPathway();
        p.setId(id);
        p.setStartDate(start);
        p.setEndDate(end);
        return p;
    }

    @Test
    public void aPathwayIsShownOnlyInsideItsDates() {
        ArrayList<ThematicPathway> all = new ArrayList<>();
        all.add(pathway(1, "01/01/2020 00:00:00", "31/12/2099 23:59:59"));
        all.add(pathway(2, "01/01/2020 00:00:00", "01/01/2021 00:00:00"));
        all.add(pathway(3, "01/01/2098 00:00:00", "31/12/2099 23:59:59"));
        PISThemePathwaySingleton pathways = PISThemePathwaySingleton.getInstance();
        pathways.setPathways(all);
        pathways.setPathwaysReady(true);
        ArrayList<ThematicPathway> shown = pathways.getActivePathways();
        assertEquals(1, shown.size());
        assertEquals(1, shown.get(0).getId());
    }

    @Test
    public void aSavedPathwayReadsBackWithOrWithoutFloorAliases() throws Exception {
        ThematicPathway saved = pathway(7, "01/01/2020 00:00:00", "31/12/2099 23:59:59");
        saved.setName("Food trail");
        MapMarker outside = new MapMarker();
        outside.setId(1);
        outside.setName("Terrace");
        outside.setLat(46.2346);
        outside.setLon(6.1186);
        MapMarker inside = new MapMarker();
        inside.setId(2);
        inside.setName("Helvetia Foods");
        inside.setLat(46.2346525);
        inside.setLon(6.1187882);
        inside.setFloorAlias("level0");
        saved.setMarks(new MapMarker[] {outside, inside});
        // the file the singleton writes, read the way the pathway service reads it
        android.util.JsonReader reader = new android.util.JsonReader(new java.io.StringReader("[" + saved.toJson() + "]"));
        reader.beginArray();
        reader.beginObject();
        int marks = 0;
        while (reader.hasNext()) {
            if (!reader.nextName().equals("MARKS")) { reader.skipValue(); continue; }
            reader.beginArray();
            while (reader.hasNext()) { reader.skipValue(); marks++; }
            reader.endArray();
        }
        reader.endObject();
        reader.endArray();
        assertEquals(2, marks);
    }

    @Test
    public void theParkingSpotIsKeptAcrossRestartsUntilReset() {
        ParkingSpotManager parking = ParkingSpotManager.getInstance();
        parking.init(app);
        parking.clearParkingSpot(0);
        LocationFix fix = new LocationFix(0, 0, 0, 2, 0, "level0");
        fix.set_geox(6.1186587);
        fix.set_geoy(46.2346493);
        assertEquals(0, parking.saveParkingSpot(0, fix, ""));
        assertEquals("a second spot is refused", 1, parking.saveParkingSpot(0, fix, ""));
        // after a restart the spot is read back from what was saved
        PISFavoriteSpot kept = PISFavoriteSpot.getFromPreferences(app);
        assertNotNull(kept);
        assertEquals(6.1186587, kept.get_geox(), 1e-6);
        assertEquals("level0", kept.get_aliasfloor());
        parking.clearParkingSpot(0);
        assertNull(PISFavoriteSpot.getFromPreferences(app));
        assertNull(parking.getParkingSpot(0));
    }
}
