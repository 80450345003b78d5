package com.renvotia.renvotia_android_sdk.CoreEngine.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.news.newsListActivity;
import com.renvotia.palexpo.activities.news.newsReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.TimerTask;

import unnamed.Engines;
import unnamed.NotificationHistory;
import unnamed.PositionManager;

/**
 * Proximity notifications: a position near a notification's beacon fires it once within its
 * delay (system notification, history row, the app's news alert, the news list); the minute timer
 * fires the time event whose window holds today.
 */
@RunWith(RobolectricTestRunner.class)
public class PISNotificationFactoryTest {

    private Engines engines;

    @After
    public void tearDown() {
        if (engines != null) engines.stop();
    }

    @Test
    public void nearItsBeaconANotificationFiresOnceWithinItsDelayAndReachesTheNewsList() throws Exception {
        engines = Engines.start(true);
        NotificationManager manager = (NotificationManager) engines.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHistory history = new NotificationHistory(engines.context);
        newsReceiver receiver = new newsReceiver();
        View alert = new View(engines.context);
        alert.setVisibility(View.GONE);
        receiver.set_AlertView(alert);
        LocalBroadcastManager.getInstance(engines.context).registerReceiver(receiver, newsReceiver.getMyNewsIntentFilter());
        assertTrue(engines.runUntil(engines::scanning, 5000));

        engines.hear(Engines.UUID, 1, 1, -59, -59); // about 2 m from B01 (notification 1: B01, 3 m)
        engines.hear(Engines.UUID, 1, 2, -59, -84);
        engines.hear(Engines.UUID, 1, 3, -59, -85); // B02 before B03: trilateration needs the first two apart in x
        assertTrue(engines.runUntil(() -> history.getStatus("1") != null, 20000));
        assertNotNull(shadowOf(manager).getNotification("PIS1", 0));
        assertEquals(View.VISIBLE, alert.getVisibility());
        Date fired = history.getStatus("1").getTriggerDate();

        manager.cancelAll();
        for (int i = 0; i < 3; i++) { // three more positions near B01, within the 3600 s delay
            final Object last = PositionManager.getInstance().getCurrentPosition();
            assertTrue(engines.runUntil(() -> PositionManager.getInstance().getCurrentPosition() != last, 15000));
        }
        assertNull(shadowOf(manager).getNotification("PIS1", 0));
        assertEquals(fired, history.getStatus("1").getTriggerDate());

        ActivityController<newsListActivity> news = Robolectric.buildActivity(newsListActivity.class).setup();
        engines.runUntil(() -> false, 300);
        ListView list = (ListView) news.get().findViewById(R.id.PISNotificationsViewFragmentResultListView);
        assertEquals(1, list.getAdapter().getCount());
        news.pause().resume();

        Field minute = PISNotificationFactory.class.getDeclaredField("timeEventTask");
        minute.setAccessible(true);
        ((TimerTask) minute.get(PISNotificationFactory.getInstance())).run(); // a minute has passed
        engines.runUntil(() -> false, 300);
        assertNotNull(history.getStatus("3"));
        assertNotNull(shadowOf(manager).getNotification("PIS3", 0));
        assertEquals(2, list.getAdapter().getCount());
    }
}
