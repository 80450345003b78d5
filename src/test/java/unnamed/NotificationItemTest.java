package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A time event fires inside its window only, and not again before its delay. */
@RunWith(RobolectricTestRunner.class)
public class NotificationItemTest {

    private static final String ZONE = "Europe/Zurich";

    private static NotificationItem timeEvent(long fromHours, long toHours) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        long now = System.currentTimeMillis();
        String json = "{\"ID_NOTIF\": \"3\", \"TYPE\": \"TIME_EVENT\", \"DELAIS_REAFFICH\": \"3600\","
                + " \"DATEHH_DEBUT\": \"" + format.format(new Date(now + fromHours * 3600000)) + "\","
                + " \"DATEHH_FIN\": \"" + format.format(new Date(now + toHours * 3600000)) + "\"}";
        return new NotificationItem(new JsonReader(new StringReader(json)),
                new BeaconDao(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())), 32);
    }

    @Test
    public void aTimeEventIsActiveInsideItsWindowOnly() {
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE)); // the device clock of the event's place
        assertTrue(timeEvent(-2, 2).isActiveAt(null, ZONE));
        assertFalse(timeEvent(-48, -24).isActiveAt(null, ZONE)); // over
        assertFalse(timeEvent(24, 48).isActiveAt(null, ZONE)); // to come
        NotificationItem shown = timeEvent(-2, 2);
        assertFalse(shown.isActiveAt(DateTimeUtils.currentDateIn(ZONE), ZONE)); // shown now: 3600 s delay
        assertTrue(shown.isActiveAt(new Date(DateTimeUtils.currentDateIn(ZONE).getTime() - 3601000), ZONE));
    }

    @Test
    public void aTitleWithQuotesIsReadBackFromItsJson() {
        BeaconDao dao = new BeaconDao(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()));
        String json = "{\"ID_NOTIF\": \"4\", \"TITRE_NOTIF\": \"Hall \\\"2\\\" opens\"}";
        NotificationItem item = new NotificationItem(new JsonReader(new StringReader(json)), dao, 32);
        NotificationItem back = new NotificationItem(new JsonReader(new StringReader(item.toJsonString())), dao, 32);
        assertEquals("Hall \"2\" opens", back.getTitle());
    }
}
