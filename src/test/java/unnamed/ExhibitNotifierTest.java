package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exhibit notifications: a position near the beacon of a row of the exhibit notifications table. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitNotifierTest {

    private Engines engines;

    @After
    public void tearDown() {
        if (engines != null) engines.stop();
    }

    @Test
    public void nearItsBeaconAnExhibitNotificationIsShownAndKeptForTheUser() throws Exception {
        engines = Engines.start(true);
        NotificationManager manager = (NotificationManager) engines.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(engines.runUntil(engines::scanning, 5000));
        engines.hear(Engines.UUID, 1, 1, -59, -59); // about 2 m from B01 (exhibit notification 101: B01, 5 m)
        engines.hear(Engines.UUID, 1, 2, -59, -84);
        engines.hear(Engines.UUID, 1, 3, -59, -85);
        assertTrue(engines.runUntil(() -> userRows("101") == 1, 20000));
        Notification shown = shadowOf(manager).getNotification("PIS101", 0);
        assertEquals("Acme Robotics", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, userRows("101"));
    }

    private int userRows(String id) {
        try (Cursor c = AppDatabase.getInstance(engines.context).getReadableDatabase()
                .rawQuery("SELECT ID_NOTIF FROM user_notifications WHERE ID_NOTIF=?", new String[]{id})) {
            return c.getCount();
        }
    }
}
