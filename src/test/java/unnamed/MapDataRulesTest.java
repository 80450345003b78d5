package unnamed;

import static org.junit.Assert.*;

import android.app.Application;

import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * The map's rules on the shipped exhibit database (as the data update installs it): floors, places, the search
 * index scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDataRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installTheShippedExhibitDatabase() throws Exception {
        File db = app.getDatabasePath("PISExhibitDB.sqlite");
        db.getParentFile().mkdirs();
        try (ZipFile zip = new ZipFile("target/assets/exhibit.zip");
             InputStream in = zip.getInputStream(zip.getEntry("exhibit/db/PISExhibitDB.sqlite"))) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the helpers are process-wide; this test's process starts with none
        for (Class<?> c : new Class<?>[] {ExhibitDatabaseHelper.class, IndexDatabaseHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static ArrayList<String> aliases(ArrayList<Floor> floors) {
        ArrayList<String> r = new ArrayList<>();
        for (Floor f : floors) r.add(f.getAlias());
        return r;
    }

    @Test
    public void floorsComeInTheirViewOrder() {
        FloorManager floors = FloorManager.getInstance();
        ExhibitDatabaseHelper db = ExhibitDatabaseHelper.getInstance(app);
        floors.setDbHelper(db);
        ArrayList<Floor> loaded = floors.loadFloors();
        assertEquals("[level0, level1]", aliases(loaded).toString());
        assertEquals("First floor", loaded.get(1).getDisplayName());
        assertEquals(6.1187211, loaded.get(1).getLng(), 1e-9);
        db.getWritableDatabase().execSQL("UPDATE FLOORS SET ViewOrder = 1 - ViewOrder");
        assertEquals("[level1, level0]", aliases(floors.loadFloors()).toString());
    }

    @Test
    public void aPlaceIdLeadsToItsBoothZoneAisleAndExhibitors() {
        StandDao places = new StandDao(ExhibitDatabaseHelper.getInstance(app));
        StandLocation booth = places.findLocation("STA-A01");
        assertEquals("stands", booth.getTableType());
        assertEquals("A01", booth.getLabel());
        assertEquals("Hall 1", booth.getZone());
        assertEquals("Aisle A", booth.getAisle());
        ArrayList<StandExhibitor> exhibitors = places.getExhibitorsByStand(booth.getId());
        assertEquals(1, exhibitors.size());
        assertEquals("Acme Robotics", exhibitors.get(0).getName());
        assertEquals("salles", places.findLocation("SAL-S2").getTableType());
        assertEquals("Hall 1 upper level", places.findLocation("SAL-S2").getZone());
        assertEquals("services", places.findLocation("SER-INFO").getTableType());
        assertEquals("infrastructures", places.findLocation("INF-WC1").getTableType());
        assertEquals("an unknown place opens no launcher", -1, places.findLocation("STA-Z99").getId());
        assertEquals(-1, places.findLocation("XYZ-1").getId());
        // the app's exhibitor ids and the map's, both ways
        PISInterfaceSingleton ids = PISInterfaceSingleton.getInstance();
        ids.initialize(app);
        assertEquals("1", ids.get_id_ext("1", PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR));
        assertEquals("STA-A01", ids.get_placeid_pi("1", PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR));
        assertEquals("SAL-S1", ids.get_placeid_pi("1", PISInterfaceIDExchangeRow.PISObj_Type.SESSION));
    }

    @Test
    public void theIndexScriptsGiveOneRowPerPlaceAndExhibitorWithItsFloorAndType() {
        IndexDataStore index = IndexDataStore.getInstance();
        index.init(app);
        index.reload();
        assertEquals("STA, EXP, SAL, SER, INF", String.join(", ", names(index.loadTypes())));
        ArrayList<IndexDataRow> rooms = index.search("room", -1);
        assertEquals(2, rooms.size());
        assertEquals("SAL-S1", rooms.get(0).getGeocode());
        assertEquals("level0", rooms.get(0).getFloorAlias());
        assertEquals("Ground floor", rooms.get(0).getDisplayNameFloor());
        assertEquals("Rooms", rooms.get(0).getDisplayNameType());
        assertEquals("1E88E5", rooms.get(0).getColorBackground());
        assertEquals("SAL-S2", rooms.get(1).getGeocode());
        assertEquals("First floor", rooms.get(1).getDisplayNameFloor());
        ArrayList<IndexDataRow> acme = index.search("acme", -1);
        assertEquals("the booth and its exhibitor", 2, acme.size());
        ArrayList<IndexDataRow> exhibitors = index.search("acme", 2);
        assertEquals(1, exhibitors.size());
        assertEquals("Acme Robotics", exhibitors.get(0).getDisplayName());
        assertEquals("STA-A01", exhibitors.get(0).getGeocode());
        assertEquals(2, exhibitors.get(0).getCriteriaToOrderByType());
        assertEquals("INF-WC1", index.search("toilets", 5).get(0).getGeocode());
        assertEquals("SER-INFO", index.search("information", 4).get(0).getGeocode());
        assertTrue(index.search("room", 1).isEmpty());
    }

    private static ArrayList<String> names(ArrayList<Landmark> types) {
        ArrayList<String> r = new ArrayList<>();
        for (Landmark t : types) r.add(t.getName());
        return r;
    }
}
