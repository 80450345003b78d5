package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvotia.palexpo.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * The licence check that ends the map engine's start, on the event window of the app settings the
 * update server gives. Every window here excludes today, so the check refuses: the engines are
 * stopped and the map fragment the start created is dropped, while the app still loads its data.
 */
@RunWith(RobolectricTestRunner.class)
public class MapEngineControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** Starts the program with the server's settings given this "app" section (none if null). */
    private MapEngineController startWith(JSONObject app) throws Exception {
        File dir = tmp.newFolder();
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(
                new File(Host.shippedData(), "planet-intus-sdk-settings.json").toPath()), StandardCharsets.UTF_8));
        settings.remove("app");
        if (app != null) settings.put("app", app);
        Files.write(new File(dir, "planet-intus-sdk-settings.json").toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        host = new Host(dir);
        assertTrue("data loaded", host.startUntilDataLoaded());
        assertNotNull("the start creates a map fragment", MapEngineSettings.load(host.app).getMapSettings());
        return MapEngineController.getInstance();
    }

    private static JSONObject window(LocalDate start, LocalDate end) throws Exception {
        return new JSONObject().put("eventKey", "TEST").put("eventStartDate", start.toString())
                .put("eventEndDate", end.toString());
    }

    @Test
    public void refusesAWindowThatEndedYesterday() throws Exception {
        assertNull(startWith(window(LocalDate.now().minusDays(10), LocalDate.now().minusDays(1))).getMapFragment());
    }

    @Test
    public void refusesAWindowThatStartsTomorrow() throws Exception {
        assertNull(startWith(window(LocalDate.now().plusDays(1), LocalDate.now().plusDays(5))).getMapFragment());
    }

    @Test
    public void refusesWhenNoAppSettingsWereSaved() throws Exception {
        assertNull(startWith(null).getMapFragment());
    }
}
