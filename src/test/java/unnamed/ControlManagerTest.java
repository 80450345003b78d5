package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * System location: ControlManager registers the providers two seconds after it starts listening, on
 * its own thread, and hands their fixes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager system = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    /** Whether the live threads that ControlManager started come to number n within two seconds. */
    private static boolean providerThreads(long n) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(ControlManager.class.getName() + "$"))).count() == n) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the registration delay pass. */
    private static void waitSeconds(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private boolean registered() {
        return !shadowOf(system).getLocationUpdateListeners().isEmpty();
    }

    private void servicesEnabled(boolean enabled) throws Exception {
        PISCoreEngineSettings settings = new PISCoreEngineSettings(new FileInputStream("target/assets/planet-intus-sdk-settings.json"));
        settings.get_locationSettings().set_servicesEnabled(enabled);
        settings.save(app);
    }

    @Test
    public void providersAreRegisteredOnceAfterTheDelayUnlessStoppedOrTurnedOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Location> fixes = new CopyOnWriteArrayList<>();
        ControlManager control = ControlManager.getInstance();
        control.addListener(fixes::add, "test");

        control.startListening(app);
        control.startListening(app);
        control.stopListening(); // within the two seconds
        waitSeconds(3);
        assertFalse(registered());
        assertTrue(providerThreads(0));

        // no settings stored yet: GPS by default, one thread however often the start comes
        control.startListening(app);
        control.startListening(app);
        waitSeconds(3);
        assertTrue(registered());
        assertTrue(providerThreads(1));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(46.2330);
        gps.setLongitude(6.1170);
        gps.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(gps);
        for (int i = 0; i < 100 && fixes.isEmpty(); i++) Thread.sleep(20);
        assertEquals(46.2330, fixes.get(0).getLatitude(), 0);

        // services turned off in the settings register nothing; turned on, the next start registers
        control.stopListening();
        servicesEnabled(false);
        control.startListening(app);
        waitSeconds(3);
        assertFalse(registered());
        servicesEnabled(true);
        control.startListening(app);
        waitSeconds(3);
        assertTrue(registered());
        control.stopListening();
        assertTrue(providerThreads(0));
    }
}
