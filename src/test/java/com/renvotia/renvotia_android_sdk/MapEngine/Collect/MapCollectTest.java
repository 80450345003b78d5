package com.renvotia.renvotia_android_sdk.MapEngine.Collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.forms.FormCreateActivity;
import com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.PISDynamicFormsFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import unnamed.CollectorsTest;
import unnamed.SignActifNavigator;

/**
 * The map engine's collects: the SignActif navigation event of "go there", and the profile's form
 * answers, posted to the stand-in server (the licence check stays refused).
 */
@RunWith(RobolectricTestRunner.class)
public class MapCollectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;
    private final PISDynamicFormsFactory forms = PISDynamicFormsFactory.getInstance();

    @Before
    public void setUp() throws Exception {
        host = CollectorsTest.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void goThereOnTheMapPostsTheNavigationEventToSignActif() throws Exception {
        SignActifNavigator.getInstance().init(host.app);
        CollectorsTest.gpsFix(host);
        new PISMyMapFragment().set_requestGoToExhibitor(true, "12");
        assertTrue(host.runUntil(() -> host.server.received("/signactif").size() == 1, 15000));
        String event = host.server.received("/signactif").get(0).text();
        assertTrue(event, event.contains("\"event_on_navigation\":{\"id_poi\":\"12\",\"obj_type\":\"EXHIBITOR\"}")
                && event.contains("\"id_phone\":\"a1b2c3d4e5f60718\""));
    }

    /** A phone in Filipino reports "fil", not Finnish's "fi". */
    @Test
    public void theNavigationEventCarriesTheWholeLanguageCode() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fil", "PH"));
        try {
            SignActifNavigator.getInstance().init(host.app);
            CollectorsTest.gpsFix(host);
            new PISMyMapFragment().set_requestGoToExhibitor(true, "12");
            assertTrue(host.runUntil(() -> host.server.received("/signactif").size() == 1, 15000));
            String event = host.server.received("/signactif").get(0).text();
            assertTrue(event, event.contains("\"locale\":\"fil\""));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The profile form's save: the answers go to the forms url. */
    @Test
    public void theProfileAnswersArePostedToTheFormsUrl() throws Exception {
        assertTrue(host.runUntil(forms::is_initialized, 10000));
        FormCreateActivity screen = Robolectric.buildActivity(FormCreateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.detail_form_create_email)).setText("ada@example.org");
        screen.findViewById(R.id.detail_form_create_save).performClick();
        assertTrue(host.runUntil(() -> host.server.received("/forms").size() == 1, 15000));
        String answers = host.server.received("/forms").get(0).text();
        assertTrue(answers, answers.contains("{\"valueTEXT\":\"ada@example.org\",\"keyName\":\"email\"}")
                && answers.contains("\"id_event\":\"PALEXPO2026\""));
        assertTrue(host.runUntil(forms::is_submitted, 5000));
    }

    /** A refused answer stays unsubmitted and is sent again when the forms load again (the next start). */
    @Test
    public void aRefusedAnswerIsKeptAndSentAgainLater() throws Exception {
        File served = new File(folder.getRoot(), "forms.json");
        String text = new String(Files.readAllBytes(served.toPath()), "UTF-8");
        Files.write(served.toPath(), text.replace("8089/forms", "8089/forms-closed").getBytes("UTF-8"));
        forms.initialize(host.app);
        assertTrue(host.runUntil(forms::is_initialized, 10000));
        forms.saveText("email", "ada@example.org");
        forms.sendData();
        host.runUntil(() -> false, 1500);
        assertFalse(forms.is_submitted());
        assertTrue(forms.is_dataToSend());

        Files.write(served.toPath(), text.getBytes("UTF-8"));
        forms.initialize(host.app);
        assertTrue(host.runUntil(forms::is_submitted, 15000));
        assertEquals(1, host.server.received("/forms").size());
    }
}
