package com.renvotia.renvotia_android_sdk.MapEngine.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvotia.palexpo.Host;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.MapEngineSettings;

/** The SDK settings at the start: the update server's copy of the settings file wins over the asset's. */
@RunWith(RobolectricTestRunner.class)
public class PISSettingsMapEngineIServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** The server's folder: the shipped files, its settings with another event key and backup URL. */
    private File serverSettings() throws Exception {
        File dir = tmp.newFolder("server");
        String asset = new String(Files.readAllBytes(new File(Host.shippedData(), "planet-intus-sdk-settings.json").toPath()),
                StandardCharsets.UTF_8);
        String server = asset.replace("\"PALEXPO2026\"", "\"PALEXPO-SERVER\"")
                .replace("\"uploadUrl\": \"http://127.0.0.1:8089\"", "\"uploadUrl\": \"http://127.0.0.1:8089/server\"");
        Files.write(new File(dir, "planet-intus-sdk-settings.json").toPath(), server.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** Runs the program's start until the settings are saved. */
    private String startAndReadEventKey() throws Exception {
        assertTrue(host.runUntil(() -> PISSettingsMapEngineFactory.getInstance().isSettingsLoaded()
                && PISCoreEngineSettings.getFromPreferences(host.app) != null, 15000));
        return PISCoreEngineSettings.getFromPreferences(host.app).get_appSettings().getEventKey();
    }

    @Test
    public void theServersSettingsWinOverTheAsset() throws Exception {
        host = new Host(serverSettings());
        assertEquals("PALEXPO-SERVER", startAndReadEventKey());
        assertEquals("http://127.0.0.1:8089/server",
                MapEngineSettings.load(host.app).getExhibitionSettings().get_myVisit().get_uploadUrl());
    }

    @Test
    public void aFractionalGpsDistanceFilterIsKept() throws Exception {
        File dir = serverSettings();
        File file = new File(dir, "planet-intus-sdk-settings.json");
        String server = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("\"distanceFilter\": 5,", "\"distanceFilter\": 2.5,");
        Files.write(file.toPath(), server.getBytes(StandardCharsets.UTF_8));
        host = new Host(dir);
        assertEquals("PALEXPO-SERVER", startAndReadEventKey());
        assertEquals(2.5f, PISCoreEngineSettings.getFromPreferences(host.app).get_locationSettings()
                .get_outdoorSettings().getDistanceRefresh(), 0f);
    }

    @Test
    public void theAssetsSettingsServeWhenTheServerDoesNotAnswer() throws Exception {
        host = new Host(serverSettings());
        host.server.stop();
        assertEquals("PALEXPO2026", startAndReadEventKey());
    }
}
