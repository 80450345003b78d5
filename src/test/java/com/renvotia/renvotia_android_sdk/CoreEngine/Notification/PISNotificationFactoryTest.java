package com.renvotia.renvotia_android_sdk.CoreEngine.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimerTask;

import unnamed.Engines;
import unnamed.NotificationHistory;
import unnamed.NotificationItem;
import unnamed.PositionManager;

/**
 * Proximity notifications: a position near a notification's beacon fires it once within its
 * delay (system notification, history row, the app's news alert, the news list); so does a position
 * at a notification's point; the minute timer fires the time event. Each shows its local title and
 * text. The shipped windows are set around the day the test runs.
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
        PISNotificationFactory factory = PISNotificationFactory.getInstance();
        assertTrue(engines.runUntil(() -> factory.getNotificationById("3") != null, 5000));
        for (String id : new String[]{"1", "2", "3"}) { // their windows hold the day the test runs
            factory.getNotificationById(id).getStartDate().setTime(System.currentTimeMillis() - 86400000L);
            factory.getNotificationById(id).getEndDate().setTime(System.currentTimeMillis() + 86400000L);
        }

        engines.hear(Engines.UUID, 1, 1, -59, -59); // about 2 m from B01 (notification 1: B01, 3 m)
        engines.hear(Engines.UUID, 1, 2, -59, -84);
        engines.hear(Engines.UUID, 1, 3, -59, -85);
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

        engines.silence(); // out of range, then in room Geneva, notification 2's point (level0, 5 m)
        assertTrue(engines.runUntil(() -> PositionManager.getInstance().getCurrentBeacon() == null, 10000));
        engines.hear(Engines.UUID, 1, 3, -59, -74); // B03 6 m, B01 16 m, B02 21 m away
        engines.hear(Engines.UUID, 1, 1, -59, -83);
        engines.hear(Engines.UUID, 1, 2, -59, -86);
        assertTrue(engines.runUntil(() -> history.getStatus("2") != null, 20000));
        assertEquals("Room Geneva", shadowOf(manager).getNotification("PIS2", 0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The opening keynote takes place here.", shadowOf(manager).getNotification("PIS2", 0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ActivityController<newsListActivity> news = Robolectric.buildActivity(newsListActivity.class).setup();
        engines.runUntil(() -> false, 300);
        ListView list = (ListView) news.get().findViewById(R.id.PISNotificationsViewFragmentResultListView);
        assertEquals(2, list.getAdapter().getCount());
        news.pause().resume();

        Field minute = PISNotificationFactory.class.getDeclaredField("timeEventTask");
        minute.setAccessible(true);
        ((TimerTask) minute.get(PISNotificationFactory.getInstance())).run(); // a minute has passed
        engines.runUntil(() -> false, 300);
        assertNotNull(history.getStatus("3"));
        assertEquals("Programme online", shadowOf(manager).getNotification("PIS3", 0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aTimeEventWithoutDatesLeavesTheMinuteCheckFiringTheOthers() throws Exception {
        engines = Engines.start(true);
        PISNotificationFactory factory = PISNotificationFactory.getInstance();
        assertTrue(engines.runUntil(() -> factory.getNotificationById("3") != null, 5000));
        NotificationItem programme = factory.getNotificationById("3");
        programme.getStartDate().setTime(System.currentTimeMillis() - 86400000L);
        programme.getEndDate().setTime(System.currentTimeMillis() + 86400000L);
        NotificationItem undated = new NotificationItem();
        undated.setNotifId("4");
        undated.setType("TIME_EVENT");
        factory.setNotifications(new ArrayList<>(Arrays.asList(undated, programme)));

        Field minute = PISNotificationFactory.class.getDeclaredField("timeEventTask");
        minute.setAccessible(true);
        ((TimerTask) minute.get(factory)).run(); // a minute has passed
        assertNotNull(new NotificationHistory(engines.context).getStatus("3"));
    }
}
