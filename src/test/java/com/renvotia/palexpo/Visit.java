package com.renvotia.palexpo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvotia.palexpo.activities.HomeActivity;

import org.robolectric.Robolectric;

/** A visitor's session: the program started as Start does (home screen, data loaded); screens opened from intents. */
public final class Visit {

    public final Host host;
    public final HomeActivity home;

    public Visit() throws Exception {
        host = new Host(Host.shippedData());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("data loaded", host.startUntilDataLoaded());
        run(500);
    }

    public void run(long ms) throws Exception {
        host.runUntil(() -> false, ms);
    }

    /** The screen the code asked for last from {@code from}. */
    public static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        return next;
    }

    /** Opens the screen an intent names, as Android would, and lets it load. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(800);
        return activity;
    }

    public void stop() {
        host.stop();
    }
}
