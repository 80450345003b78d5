package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** version.json as the update server and the assets give it, and the comparison that decides what is offered. */
@RunWith(RobolectricTestRunner.class)
public class VersionDataStoreTest {

    private static VersionDataStore versions(int core, int exhibit, int map) throws Exception {
        String json = "{\"dataVersion\":{\"coreengineVersion\":" + core + ",\"exhibitVersion\":" + exhibit
                + ",\"mapVersion\":" + map + "}}";
        return new VersionDataStore(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsEachPackagesVersion() throws Exception {
        VersionDataStore v = versions(1, 2, 3);
        assertEquals(1, v.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY));
        assertEquals(2, v.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY));
        assertEquals(3, v.getVersionNumber(StoragePaths.MAP_VERSION_KEY));
        assertEquals("a package the file does not name", -1, v.getVersionNumber("otherVersion"));
    }

    @Test
    public void readsTheVersionsPastAnotherMember() throws Exception {
        String json = "{\"date\":\"2026-12-01\",\"dataVersion\":{\"exhibitVersion\":4}}";
        VersionDataStore v = new VersionDataStore(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        assertEquals(4, v.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY));
    }

    @Test
    public void offersOnlyWhatTheServerHasNewer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        versions(1, 1, 1).save(context);
        VersionDataStore stored = VersionDataStore.load(context);
        assertTrue("a newer exhibit", stored.isNewerThan(versions(1, 2, 1)));
        assertFalse("the same data", stored.isNewerThan(versions(1, 1, 1)));
        assertFalse("older data", stored.isNewerThan(versions(0, 0, 0)));
        assertFalse("no answer", stored.isNewerThan(null));
    }
}
