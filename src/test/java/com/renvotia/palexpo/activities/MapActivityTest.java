package com.renvotia.palexpo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotia.palexpo.Host;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISMapServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.LegendManager.PISLegendActivity;
import com.renvotia.renvotia_android_sdk.R;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.Utils.InstallActivity;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.libVisioMove;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.LocationFix;
import unnamed.MapEngineController;
import unnamed.MapEngineSettings;
import unnamed.NavigationMapController;
import unnamed.PositionManager;

/**
 * The map's jobs, through the program: the app starts with the shipped data (the licence check refuses and drops
 * the map fragment), the fragment is built and attached as MapEngineController.initializeEngines does, then the
 * map opens the way the app opens it, installs its bundle, and the visitor's taps drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private Host host;
    private ActivityController<HomeActivity> home;
    private ActivityController<MapActivity> map;

    @After
    public void tearDown() {
        MapEngineController.getInstance().setMapFragment(null);
        if (host != null) host.stop();
    }

    /** Starts the program and builds the map fragment the way initializeEngines does before its licence check. */
    private void start() throws Exception {
        host = new Host(Host.shippedData());
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(host.startUntilDataLoaded());
        host.runUntil(() -> false, 500);
        MapEngineController engine = MapEngineController.getInstance();
        assertNull("the licence check refused and dropped the map", engine.getMapFragment());
        MapEngineSettings settings = MapEngineSettings.load(host.app);
        engine.createMapFragment();
        PISMyMapFragment fragment = engine.getMapFragment();
        fragment.set_DefaultSecretCode(812913769L);
        fragment.set_DefaultMapName(settings.getMapSettings().getName());
        fragment.set_DefaultLevel(settings.getMapSettings().getDefaultLayer());
        PositionManager.getInstance().addListener(fragment, PISMyMapFragment.class.getName());
    }

    /** Opens the map from the intent the app started; the first time, the bundle is installed as Android would. */
    private void open(Intent intent) throws Exception {
        map = Robolectric.buildActivity(MapActivity.class, intent).setup();
        Intent install = shadowOf(map.get()).getNextStartedActivityForResult().intent;
        map.pause().stop();
        ActivityController<InstallActivity> installer = Robolectric.buildActivity(InstallActivity.class, install).setup();
        host.runUntil(() -> installer.get().isFinishing(), 5000);
        map.restart();
        shadowOf(map.get()).receiveResult(install, shadowOf(installer.get()).getResultCode(),
                shadowOf(installer.get()).getResultIntent());
        map.resume();
        idle();
    }

    /** Android pauses the map, hands it the new intent, and resumes it. */
    private void deliver(Intent intent) throws Exception {
        map.pause();
        map.newIntent(intent);
        map.resume();
        idle();
    }

    private void idle() throws Exception {
        host.runUntil(() -> false, 300);
    }

    private VgMySurfaceView surface() {
        return (VgMySurfaceView) map.get().findViewById(R.id.VgSurfaceView);
    }

    private VgIMapModule mapModule() {
        return libVisioMove.castToIMapModule(surface().getApplication().editModuleManager().queryModule("Map"));
    }

    private NavigationMapController controller() throws Exception {
        return (NavigationMapController) field(MapEngineController.getInstance().getMapFragment(), "mapController");
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { /* up */ }
        }
        throw new NoSuchFieldException(name);
    }

    private String text(int id) {
        return ((TextView) map.get().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return map.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) throws Exception {
        assertTrue(map.get().findViewById(id).performClick());
        idle();
    }

    /** Taps a place on the map and lets a frame draw (the mini-launcher appears in the frame's post-draw). */
    private void tap(String placeId) throws Exception {
        assertTrue(mapModule().tapPlace(placeId));
        surface().onDrawFrame(null);
        idle();
    }

    /** The visitor's position, as the positioning hands it to the map. */
    private void position(double lon, double lat, String floor) throws Exception {
        LocationFix fix = new LocationFix(0, 0, 0, 2, 0, floor);
        fix.set_geox(lon);
        fix.set_geoy(lat);
        fix.set_type(LocationFix.TYPE_IBEACON);
        MapEngineController.getInstance().getMapFragment().notifyNewPosition(fix, null, 0);
        surface().onDrawFrame(null);
        idle();
    }

    private VgPosition camera() {
        return surface().getApplication().editEngine().editCamera().getPosition();
    }

    private VgPosition place(String id) {
        VgPlaceDescriptor d = new VgPlaceDescriptor();
        assertTrue(mapModule().queryPlaceDescriptor(id, d));
        return d.getMViewpoint().getMPosition();
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** An update whose bundle holds no configuration leaves the installed map in place. */
    @Test
    public void aBundleWithoutConfigurationKeepsTheInstalledMap() throws Exception {
        File dir = Files.createTempDirectory("map").toFile();
        File bundle = new File(dir, "bundle");
        File archive = new File(dir, "map.zip");
        for (String entry : new String[] {InstallActivity.CONFIG_FILE_NAME, "readme.txt"}) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write("<vg/>".getBytes("UTF-8"));
            }
            InstallActivity.install(archive, bundle);
        }
        assertTrue(new File(bundle, InstallActivity.CONFIG_FILE_NAME).isFile());
    }

    /**
     * One run of the program (its singletons live as long as the process): the map opens as the drawer opens it,
     * then each job of the issue is done the way the visitor does it (the drawer, a detail screen's location popup,
     * deep links, the map's buttons, taps on places).
     */
    @Test
    public void theVisitorUsesTheMap() throws Exception {
        start();
        NotesManager.getInstance().insertFavoriteByObject(1, "EXPOSANTS.EXHIBITOR", host.app);
        MapActivity.startActivity(home.get(), true, MapActivity.MAP_ACTION_NONE, "-1");
        open(shadowOf(home.get()).getNextStartedActivity());
        showsTheMapWithItsFloors(); // job 1
        changesFloor(); // job 2
        tappingAPlaceOpensTheMiniLauncherAndItsPages(); // job 3
        theAppHearsSelectionsAndClicks(); // job 10
        routesBetweenTwoPlacesGuidesAndClears(); // job 4
        locateCentresOnThePlaceAndFollowsThePosition(); // job 5
        savesGoesToAndResetsTheParkingSpot(); // job 6
        theLegendListsThePathwaysAndShowsTheirMarks(); // job 8
        highlightsTheFavouriteBoothsAndRemovesThem(); // job 7
        searchFindsAPlaceAndCentresOnIt(); // job 9
        aGotoLinkRoutesFromThePositionAccessiblyWhenAsked(); // job 4: links, popups, reduced mobility
    }

    private void showsTheMapWithItsFloors() throws Exception {
        assertTrue(mapModule().getPlaceName("STA-A01", new String[1]));
        ListView floors = (ListView) map.get().findViewById(R.id.PISFloorListView);
        assertEquals(2, floors.getAdapter().getCount());
        assertEquals("level0", text(R.id.PISNameCurrentFloorTxt));
    }

    private void changesFloor() throws Exception {
        click(R.id.PISGoToFloorUpButton);
        assertEquals("level1", text(R.id.PISNameCurrentFloorTxt));
        click(R.id.PISGoToFloorDownButton);
        assertEquals("level0", text(R.id.PISNameCurrentFloorTxt));
        ListView floors = (ListView) map.get().findViewById(R.id.PISFloorListView);
        assertEquals("Ground floor", ((unnamed.Floor) floors.getAdapter().getItem(0)).getDisplayName());
        assertTrue(floors.getAdapter().getView(1, null, floors).findViewById(R.id.PISFloorItemContainer).performClick());
        idle();
        assertEquals("level1", text(R.id.PISNameCurrentFloorTxt));
    }

    private void tappingAPlaceOpensTheMiniLauncherAndItsPages() throws Exception {
        tap("STA-A01");
        assertTrue(shown(R.id.PISLauncherDescLayout));
        assertEquals("A01", text(R.id.pisplacename));
        assertEquals("Hall 1", text(R.id.piszonename));
        assertEquals("Aisle A", text(R.id.pisaislename));
        assertTrue(shown(R.id.PISLauncherExhibitorsLL));
        for (int exhibitor = 1; exhibitor <= 3; exhibitor++) { // the stands A01, A02 (level0) and B01 (level1)
            if (exhibitor > 1) tap(exhibitor == 2 ? "STA-A02" : "STA-B01");
            click(R.id.pisexhibitor);
            Intent page = shadowOf(host.app).getNextStartedActivity();
            assertEquals("com.renvotia.palexpo://exhibitor/" + exhibitor, page.getDataString());
            Robolectric.buildActivity(HomeActivity.class, page.setClass(host.app, HomeActivity.class)).setup();
            idle();
            assertEquals(ExhibitorDetailActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        }
        tap("SER-INFO");
        assertTrue(shown(R.id.PISLauncherPOIsLL));
        String poiPage = "http://127.0.0.1:8089/exhibit/html/modalities.html";
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(poiPage))
                .addCategory(Intent.CATEGORY_BROWSABLE), browser);
        click(R.id.pispoi);
        assertEquals(poiPage, shadowOf(host.app).getNextStartedActivity().getDataString());
        tap("SAL-S1");
        click(R.id.PISLauncherActionClose);
        assertFalse(map.get().findViewById(R.id.PISLauncherDescLayout).isShown());
    }

    private void theAppHearsSelectionsAndClicks() throws Exception {
        final List<String> heard = new ArrayList<>();
        MyPISServicesExtFactory.getInstance().add_MyMapListener(new PISMyPISMapServicesExtInterface() {
            public void notifyMiniLauncherOpened() { heard.add("opened"); }
            public void notifyMiniLauncherClosed() { heard.add("closed"); }
            public void notifyObjectSelected(String id, PISInterfaceIDExchangeRow.PISObj_Type type) { heard.add(id + ":" + type); }
            public void notifyClickOnMap(PISPositionExt p) { heard.add("click"); }
        });
        tap("STA-A01");
        assertTrue(heard.toString(), heard.contains("opened"));
        assertTrue(heard.toString(), heard.contains("STA-A01:BOOTH"));
        click(R.id.PISLauncherActionClose);
        assertTrue(heard.toString(), heard.contains("closed"));
        click(R.id.PISSurfaceViewTapDetector);
        assertTrue(heard.toString(), heard.contains("click"));
    }

    private void routesBetweenTwoPlacesGuidesAndClears() throws Exception {
        tap("STA-A01");
        click(R.id.PISLauncherActionStart);
        tap("SAL-S1");
        click(R.id.PISLauncherActionEnd);
        assertTrue(shown(R.id.PISClearRouteButton));
        assertNotNull(field(controller(), "route"));
        position(6.1186587, 46.2346493, "level0");
        String banner = String.join("|", texts(map.get().findViewById(R.id.SurfaceViewFrame), new ArrayList<>()));
        assertTrue(banner, banner.contains("1/"));
        assertTrue(find(map.get().findViewById(R.id.SurfaceViewFrame), ">").performClick());
        idle();
        banner = String.join("|", texts(map.get().findViewById(R.id.SurfaceViewFrame), new ArrayList<>()));
        assertTrue("the next instruction: " + banner, banner.contains("2/"));
        Object route = field(controller(), "route");
        click(R.id.PISComputeRouteButton);
        assertNotSame("recomputed from the visitor's position", route, field(controller(), "route"));
        click(R.id.PISClearRouteButton);
        assertFalse(shown(R.id.PISClearRouteButton));
    }

    private void locateCentresOnThePlaceAndFollowsThePosition() throws Exception {
        popup("SAL-S2", R.id.location_locate_on_map);
        assertEquals(place("SAL-S2").getMXOrLongitude(), camera().getMXOrLongitude(), 1e-6);
        assertEquals("level1", text(R.id.PISNameCurrentFloorTxt));
        assertFalse("locating stops following the visitor", controller().isLocationEnabled());
        click(R.id.PISSwitchFocusLocButton);
        assertTrue(controller().isLocationEnabled());
        position(6.1187882, 46.2346525, "level0");
        assertEquals(6.1187882, camera().getMXOrLongitude(), 1e-5);
    }

    private void savesGoesToAndResetsTheParkingSpot() throws Exception {
        position(6.1186587, 46.2346493, "level0");
        click(R.id.PISMapSetParkPositionButton);
        assertNotNull(MyPISServicesExtFactory.getInstance().getParkingSpace());
        position(6.1187835, 46.2347424, "level0");
        click(R.id.PISMapGoToParkingSpotButton);
        assertTrue(shown(R.id.PISClearRouteButton));
        click(R.id.PISMapResetParkButton);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(MyPISServicesExtFactory.getInstance().getParkingSpace());
    }

    private void highlightsTheFavouriteBoothsAndRemovesThem() throws Exception {
        assertNotNull(mapModule().getPlaceColor("STA-A01"));
        assertNull(mapModule().getPlaceColor("STA-A02"));
        NotesManager.getInstance().removeFavoriteByObject(1, "EXPOSANTS.EXHIBITOR", host.app);
        MapActivity.startActivity(home.get(), true, 0, "-1");
        deliver(shadowOf(home.get()).getNextStartedActivity());
        assertNull(mapModule().getPlaceColor("STA-A01"));
    }

    private void theLegendListsThePathwaysAndShowsTheirMarks() throws Exception {
        assertEquals("the pathway's marks are drawn", 2, pathwayMarks());
        click(R.id.PISMapLegendButton);
        switchPathwayInTheLegend();
        assertEquals("switched off", 0, pathwayMarks());
        // the drawer's thematic map opens the legend too
        MapActivity.startActivity(home.get(), true, MapActivity.MAP_ACTION_THEMA, "-1");
        deliver(shadowOf(home.get()).getNextStartedActivity());
        switchPathwayInTheLegend();
        assertEquals("switched on", 2, pathwayMarks());
    }

    /** The legend the map started lists the pathway and the selections; a tap on the pathway switches it. */
    private void switchPathwayInTheLegend() throws Exception {
        Intent legend = shadowOf(map.get()).getNextStartedActivityForResult().intent;
        assertEquals(PISLegendActivity.class.getName(), legend.getComponent().getClassName());
        ActivityController<PISLegendActivity> screen = Robolectric.buildActivity(PISLegendActivity.class, legend).setup();
        idle();
        assertNotNull("the visitor's selections", find(screen.get().getWindow().getDecorView(), "Favoris"));
        View row = find(screen.get().getWindow().getDecorView(), "Robotics trail");
        assertNotNull(row);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        screen.get().findViewById(R.id.PISLegendOkButton).performClick();
        map.pause().resume();
        idle();
    }

    private int pathwayMarks() throws Exception {
        return ((List<?>) field(controller(), "pathwayMarkers")).size();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void searchFindsAPlaceAndCentresOnIt() throws Exception {
        click(R.id.PISMapSearchButton);
        EditText keyword = (EditText) map.get().findViewById(R.id.PISSearchToolViewFragmentKeyWordEditText);
        keyword.setText("Ro");
        idle();
        ListView results = (ListView) map.get().findViewById(R.id.PISSearchToolViewFragmentResultListView);
        assertEquals(0, results.getAdapter().getCount());
        keyword.setText("Room");
        idle();
        assertNotNull(row(results, R.id.PISSearchResultDisplayNameTextView, "Room Geneva"));
        ListView types = (ListView) map.get().findViewById(R.id.PISSearchToolViewFragmentFilterTypeListView);
        assertTrue(row(types, R.id.PISSearchTypeDescDisplayNameTextView, "Services").performClick());
        idle();
        assertNull(row(results, R.id.PISSearchResultDisplayNameTextView, "Room Geneva"));
        assertTrue(row(types, R.id.PISSearchTypeDescDisplayNameTextView, "Rooms").performClick());
        idle();
        assertTrue(row(results, R.id.PISSearchResultDisplayNameTextView, "Room Lausanne").performClick());
        idle();
        assertEquals(place("SAL-S2").getMXOrLongitude(), camera().getMXOrLongitude(), 1e-6);
        assertEquals("level1", text(R.id.PISNameCurrentFloorTxt));
    }

    /** The text view of a list row showing that text, or null. */
    private static View row(ListView list, int id, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null && label.equals(t.getText().toString())) return t;
        }
        return null;
    }

    private void aGotoLinkRoutesFromThePositionAccessiblyWhenAsked() throws Exception {
        ActivityController<com.renvotia.palexpo.activities.settings.SettingsActivity> settings =
                Robolectric.buildActivity(com.renvotia.palexpo.activities.settings.SettingsActivity.class).setup();
        ((android.widget.CompoundButton) settings.get().findViewById(R.id.settings_switch_reduced_mobility)).setChecked(true);
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.renvotia.palexpo://goto/SAL-S2"))
                .setClass(host.app, HomeActivity.class)).setup();
        idle();
        deliver(shadowOf(host.app).getNextStartedActivity());
        position(6.1186587, 46.2346493, "level0");
        assertTrue(shown(R.id.PISClearRouteButton));
        assertTrue(controller().isAccessibleRouting());
        assertEquals("an accessible route avoids the stairs", "stairs", ((com.visioglobe.libVisioMove.VgIRouteRefPtr)
                field(controller(), "route")).getRequestParameters().getMExcludedModalities().get(0));
        click(R.id.PISClearRouteButton);
        assertFalse(shown(R.id.PISClearRouteButton));
        // start and end from two detail screens' location popups
        popup("STA-B01", R.id.location_start);
        assertFalse(shown(R.id.PISClearRouteButton));
        popup("SER-INFO", R.id.location_end);
        assertTrue(shown(R.id.PISClearRouteButton));
    }

    /** A detail screen's location popup for that place: the button's choice goes to the map. */
    private void popup(String placeId, int button) throws Exception {
        com.renvotia.palexpo.views.LocationPopupView popup = new com.renvotia.palexpo.views.LocationPopupView(home.get(), placeId, null);
        ((ViewGroup) home.get().findViewById(android.R.id.content)).addView(popup);
        assertTrue(popup.findViewById(button).performClick());
        deliver(shadowOf(home.get()).getNextStartedActivity());
    }
}
