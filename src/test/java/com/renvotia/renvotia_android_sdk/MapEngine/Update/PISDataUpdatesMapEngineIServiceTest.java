package com.renvotia.renvotia_android_sdk.MapEngine.Update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The deploy of the inbox at the start: the update factory waits for exactly one reply. */
@RunWith(RobolectricTestRunner.class)
public class PISDataUpdatesMapEngineIServiceTest {

    private static final String REPLY = "com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DATA_LOADED_IN_STARTUP";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> replies = new ArrayList<>();
    private final File inbox = new File(context.getExternalFilesDir(null), "renvotia/inbox");

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(REPLY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                replies.add(intent.getIntExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", 0));
            }
        }, filter);
        inbox.mkdirs();
    }

    private List<Integer> deploy() {
        Robolectric.buildService(PISDataUpdatesMapEngineIService.class).create().get().moveAndDeployData();
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    @Test
    public void aPackageThatFailsIsReportedOnceAsFailed() throws Exception {
        Files.copy(new File("target/assets/version.json").toPath(), new File(inbox, "version.json").toPath());
        byte[] whole = Files.readAllBytes(new File("target/assets/exhibit.zip").toPath());
        // cut inside the exhibit database, the first entry with data (a cut between entries reads as a shorter archive)
        Files.write(new File(inbox, "exhibit.zip").toPath(), Arrays.copyOf(whole, 300));
        assertEquals(Arrays.asList(-1), deploy());
    }

    @Test
    public void nothingToDeployAndNoDataStoredIsReportedAsFailed() {
        assertEquals(Arrays.asList(-1), deploy());
    }
}
