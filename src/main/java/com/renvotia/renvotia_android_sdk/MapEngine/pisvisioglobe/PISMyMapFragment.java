/*
 * Hosts an indoor 3D map inside an Android support Fragment and connects it to positioning,
 * routing, floor selection and search. onViewCreated binds the views, picks a saved or default map
 * configuration, and then either loads it or opens an install activity. loadMap builds the map
 * controllers on the surface view's render thread, and setupAppBlocks and setupLayerAdapter then
 * attach overlays, location listeners and the floor list. Engine work is queued with
 * surfaceView.queueEvent and view changes go through runOnUiThread, so most methods move between
 * those two threads. Requests that arrive before the map is ready are kept in fields and replayed
 * later, by applyPendingRequests on resume or by notifyNewPosition when a fix arrives.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.AccuracyToolsManager.PISAccuracyButtonLayout;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceSingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.LegendManager.PISLegendActivity;
import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.Blocks.PISMyTapDetector;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.Utils.InstallActivity;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgErrorCode;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgQuery;
import com.visioglobe.libVisioMove.VgSRSConstRefPtr;
import com.visioglobe.libVisioMove.VgSpatialList;
import com.visioglobe.libVisioMove.libVisioMove;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

import unnamed.AppPreferences;
import unnamed.AvatarDiscLayer;
import unnamed.Beacon;
import unnamed.EventDispatcher;
import unnamed.ExhibitDatabaseHelper;
import unnamed.Floor;
import unnamed.FloorManager;
import unnamed.FloorsAdapter;
import unnamed.ForegroundStateManager;
import unnamed.LocationFix;
import unnamed.LocationProviderSource;
import unnamed.MapConfig;
import unnamed.MapDownloadList;
import unnamed.MapDownloadSession;
import unnamed.MapDownloader;
import unnamed.MapEngineController;
import unnamed.MapEngineSettings;
import unnamed.MapEventListener;
import unnamed.MapScene;
import unnamed.MarkerIconCache;
import unnamed.MarkerLayer;
import unnamed.NavigationController;
import unnamed.NavigationMapController;
import unnamed.ParkingOverlay;
import unnamed.PlaceIconUpdater;
import unnamed.PlaceCursorController;
import unnamed.PlaceLauncher;
import unnamed.PlaceSelectionManager;
import unnamed.PoiMarker;
import unnamed.PositionManager;
import unnamed.PositionTracker;
import unnamed.PositionTrackingOverlay;
import unnamed.PulsingMarker;
import unnamed.RouteDisplay;
import unnamed.RouteOverlayController;
import unnamed.SearchIndexManager;
import unnamed.SearchToolFragment;
import unnamed.SignActifNavigator;
import unnamed.StackedLayerController;
import unnamed.ThematicPathwaysLoadedListener;
import unnamed.TouchHandler;
import unnamed.VersionDataStore;
import unnamed.ControlManager;

/**
 * The fragment implements all the listener interfaces itself, so one instance receives control,
 * beacon scan, position, map view, pathway, surface and route display callbacks. Several of these
 * callbacks have empty bodies and do nothing here.
 */
public class PISMyMapFragment extends Fragment
        implements ControlManager.ControlListener,
        PISScanBeaconFactory.ScanListener,
        PositionManager.PositionListener,
        MapEventListener,
        ThematicPathwaysLoadedListener,
        VgMySurfaceView.SurfaceListener,
        RouteDisplay{

    public final static String LOG_TAG = PISMyMapFragment.class.getSimpleName();

    /**
     * Request code sent with startActivityForResult when requesting map bundle installation
     */
    public final static int INSTALL_MAP_BUNDLE_REQUEST = 0;
    /**
     * Base delay in milliseconds for the panel keep-alive timer. startTaskKeepAliveRightInterface
     * schedules at three times this value, 3 × 1000 = 3000 ms.
     */
    private static float keepAliveDelay = 1000f;
    /**
     * Copy of the raw-scan entry whose label matches currentBeacon. notifyRawIBeaconFound sets it,
     * and its UI runnable prints it in the debug text.
     */
    private Beacon masterBeacon=null;
    /**
     * Copy of the last non-empty fix, taken after notifyNewPosition has filled in a missing floor
     * alias.
     */
    private LocationFix lastPosition=null;
    // UI elements

    /**
     * The view rendering the VisioGlobe map
     */
    protected VgMySurfaceView surfaceView = null;
    /**
     * Hidden by bindViews unless the watermark setting is on. Tapping it shows the stored version
     * data in a toast.
     */
    private ImageView logoPisButton;

    /**
     * setupAppBlocks hides this together with the floor buttons when the map has only one layer.
     */
    private LinearLayout levelContainer;
    /**
     * Holds the SearchToolFragment that loadSearchWindow adds. showSearchWindow and
     * hideSearchWindow toggle it.
     */
    private LinearLayout searchToolContainer;

    /**
     * Name of the floor currently displayed
     */
    private TextView currentFloorText;



    /**
     * FloorListScrollListener shows these arrows while floors are scrolled out of view above or
     * below the list.
     */
    private ImageView floorUpIndicator;
    private ImageView floorDownIndicator;
    /**
     * Button for going to next floor
     */
    private ImageView goToFloorUpButton;

    /**
     * Button for going to previous floor
     */
    private ImageView goToFloorDownButton;

    /**
     * Button for going to next floor
     */
    private ImageView switchFloorUpButton;

    /**
     * Container displaying parking positionning tools
     */
    private LinearLayout parkingMenuContainer;

    /**
     * Button for setting the current position of the car
     */
    private ImageView setParkPositionButton;

    /**
     * Button for going to the parking spot
     */
    private ImageView goToParkingSpotButton;

    /**
     * Button for resetting the current position of the car
     */
    private ImageView resetParkButton;

    /**
     * level3Container is the panel shown at rest, and level1Container is the one shown after
     * tapping it. AccuracyToggleClickListener switches to level1Container, and the keep-alive
     * timer switches back after a quiet period.
     */
    private LinearLayout level3Container;
    private LinearLayout level1Container;
    private LinearLayout toolsContainer;

    private LinearLayout floorSelectedContainer;
    private TextView floorNameText;
    private TextView floorNameBisText;
    /**
     * One-shot flags. bindViews sets them to true, and each is cleared once its warning toast is
     * shown, so each warning appears at most once per view binding.
     */
    private boolean warmBleDisplayed;
    private boolean warmBleNotActivatedDisplayed;
    /**
     * Starts as GONE. set_AccuracyToolsEnabled changes it through the UI thread.
     */
    private PISAccuracyButtonLayout accuracyToolsLayout;
    /**
     * Set to true by any interaction with the expanded panel. The keep-alive callback reads and
     * clears it to decide whether to keep the panel expanded or collapse it.
     */
    private boolean keepRightInterfaceAlive = false;
    /**
     * Created in registerReceivers during onCreate, so it posts to the looper of the thread that
     * created the fragment. keepAliveRightInterfaceAlive posts through it.
     */
    private Handler uiHandler;
    /**
     * Copy of the floor last passed to applyFloorColors. The UI runnable reads its colours and
     * names from this copy.
     */
    private Floor selectedFloor = null;
    private ListView floorListView;
    /**
     * floorNamesAdapter holds layer names and floorListAdapter holds the matching Floor objects.
     * setupLayerAdapter fills both in the same order, so one index refers to the same floor in
     * each.
     */
    private ArrayAdapter<String> floorNamesAdapter;
    private FloorsAdapter floorListAdapter;
    public boolean is_keepRightInterfaceAlive() {
        return keepRightInterfaceAlive;
    }
    public void set_keepRightInterfaceAlive(boolean keepRightInterfaceAlive) {
        this.keepRightInterfaceAlive = keepRightInterfaceAlive;
    }
    public boolean is_warmBleDisplay() {
        return warmBleDisplayed;
    }
    public boolean is_warmBLENotActivatedDisplay() {
        return warmBleNotActivatedDisplayed;
    }
    public void set_warmBLENotActivatedDisplay(boolean warm) {
        this.warmBleNotActivatedDisplayed = warm;
    }
    public void set_warmBleDisplay(boolean warmBleDisplay) {
        this.warmBleDisplayed = warmBleDisplay;
    }
    /**
     * Shows the location-requirements warning toast at most once. It requires that settings load,
     * the flag is still set, requirement checks and location services are enabled, an indoor or
     * outdoor location setting exists, PositionManager has a context, and no location is
     * available. All checks sit in one expression, so a missing settings object skips the warning
     * without an exception. Nothing happens while the fragment is detached.
     */
    public void warmBLENotActivated(){
        if(getActivity()!=null) {
            MapEngineSettings mes= MapEngineSettings.load(getActivity().getApplicationContext());
            PISCoreEngineSettings pce = PISCoreEngineSettings.getFromPreferences(getActivity().getApplicationContext());
            if ((mes != null) && (pce!=null)&&(mes.getMapSettings()!=null) && (pce.get_locationSettings()!=null) && (is_warmBLENotActivatedDisplay()) && (mes.getMapSettings().getLocRequirementsCheckEnabled())&&(pce.get_locationSettings().is_servicesEnabled())&&(PositionManager.getInstance().hasContext())&&((pce.get_locationSettings().get_indoorSettings()!=null)||(pce.get_locationSettings().get_outdoorSettings()!=null))&&(!PositionManager.getInstance().isLocationAvailable())){
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // The custom toast layout is inflated with the activity's toastblewarning view as
                // its root and then attached to a new Toast placed at the top of the screen.
                View layout = inflater.inflate(R.layout.pis_locrequirementswarningtoast, (ViewGroup)getActivity().findViewById(R.id.toastblewarning));
                final Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

                // Calls show on the same toast at each 300 ms tick and once more when the 2000 ms
                // countdown ends.
                CountDownTimer countDownTimer = new CountDownTimer(2000, 300) {
                    @Override
                    public void onFinish() {
                        toast.show();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }
                };

                countDownTimer.start();

                // Clearing the flag makes later calls skip the warning until bindViews sets it
                // again.
                set_warmBLENotActivatedDisplay(false);
            }
        }
    }
    /**
     * Shows the battery-consumption warning once, unless the map settings disable battery
     * warnings. The legend and search buttons clear the flag before the map resumes, and this also
     * suppresses the warning.
     */
    public void warmBLEConsume() {
        if (getActivity() != null) {
            MapEngineSettings mes = MapEngineSettings.load(getActivity());

            if (mes != null) {
                if ((mes.getMapSettings() != null) &&
                        (!mes.getMapSettings().getBatteryWarningDisabled()) &&
                        (is_warmBleDisplay())) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Uses the same toastblewarning root as the other warning, but with the
                    // battery warning layout.
                    View layout = inflater.inflate(R.layout.pisblewarningtoast, (ViewGroup)getActivity().findViewById(R.id.toastblewarning));
                    Toast toast = new Toast(getActivity().getApplicationContext());

                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    set_warmBleDisplay(false);
                }

            }
        }
    }
    /**
     * Reads the reduced-mobility routing switch and applies it both to disabledRoute and to the
     * map controller. The read happens on the render thread, after any map load already queued
     * there. Without a surface view nothing happens.
     */
    private void applyRoutingPreference(){
        if (surfaceView != null) {
            surfaceView.queueEvent(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            if (mapController != null) {

                                // The preference file is named after the package. When the key is
                                // missing the value is false, so routing stays unrestricted until
                                // the preference is written.
                                SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), getActivity().MODE_PRIVATE);

                                Log.i("PI (intern)", LOG_TAG + ":Mobility reduced" + String.valueOf(preferences.getBoolean("PISRoutingForHandicappedEnabled", false)));
                                set_DisabledRoute(preferences.getBoolean("PISRoutingForHandicappedEnabled", false));

                                mapController.setAccessibleRouting(preferences.getBoolean("PISRoutingForHandicappedEnabled", false));
                            }
                        }
                    }
            );
        }

    }
    /**
     * createLocalObjects creates the controller, icon cache and marker layer together on the
     * render thread during loadMap. onDestroy releases them and unloadMap drops them. Each may be
     * null before the map loads, which is why callers check for null.
     */
    protected NavigationMapController mapController = null;
    protected MarkerIconCache routeLayerController = null;
    protected MarkerLayer poiLayerController = null;
    /**
     * Created in setupAppBlocks only when the engine reports at least one layer.
     */
    protected StackedLayerController stackedLayerController = null;

    /**
     * Built the first time loadFromNetwork runs and reused by later calls.
     */
    protected MapDownloader mapDownloader = null;
    /**
     * Stays true until the first successful load, which logs the engine version and revision once.
     */
    protected boolean firstLaunch = true;
    /**
     * Visibility that the next toggleMapPoints call applies to every point. It is flipped after
     * each call.
     */
    protected boolean mapPointsVisible = false;

    /**
     * Flag telling if the location manager has been loaded
     */
    protected boolean locationManagerLoaded = true;
    /**
     * setupAppBlocks registers it with EventDispatcher. notifyNewPosition does nothing until it
     * exists.
     */
    protected PositionTracker currentPositionProvider = null;
    /**
     * avatarLayer is shown for beacon or undefined fixes and avatarGpsLayer for GPS fixes.
     * notifyNewPosition shows or hides each of them on every fix.
     */
    protected PoiMarker avatarLayer;
    protected PoiMarker avatarGpsLayer;
    protected AvatarDiscLayer avatarDiscLayer;
    protected PulsingMarker locationMarkerLayer;
    /**
     * Registered as a navigation observer in setupAppBlocks when navigation data has loaded.
     * unloadMap drops it.
     */
    protected NavigationController compassOverlay;

    /**
     * The configuration of the map to be loaded
     */
    private MapConfig mapConfig;

    /**
     * Flag telling if routing for reduced mobility is enabled
     */
    private boolean disabledRoute;
    /**
     * The url of the update server for downloading the latest version
     */
    private String updateServerUrl;
    // the Database where map layer objects are stored
    private ExhibitDatabaseHelper mapLayerStore = null;
    /**
     * The version of the default map to be loaded
     */
    private String defaultVersionMap = "20140801134451";

    /**
     * The secret code of the default map
     */
    private Long defaultSecretCode = 0L;
    /**
     * The name of the default map to be loaded
     */
    private String defaultMapName = "com.example/prod/mapexampleoffice";
    /**
     * The default level to be displayed
     */
    private String defaultLevel = null;
    /**
     * Geographic position of the last fix, built from geo x, geo y and z in notifyNewPosition.
     */
    private VgPosition geoPosition = null;
    /**
     * Beacon that emitted the last fix, or null when the fix had none. notifyRawIBeaconFound
     * matches raw scans against its label.
     */
    private Beacon currentBeacon=null;
    private LocationFix currentBeaconPosition=null;
    private TextView debugLogText=null;
    /**
     * The public setters set these request flags. applyPendingRequests consumes them on the render
     * thread, except requestGoToParkingPlace, which notifyNewPosition consumes.
     */
    private boolean requestFocusToPosition = false;
    private Boolean requestCenterToPlaceId = false;
    private Boolean requestSetStart = false;
    private Boolean requestSetFinish = false;
    private boolean requestOpenLegend = false;
    private Boolean requestGoToParkingPlace = false;

    /**
     * set_requestOpenNew stores the flag and index, and is_requestOpenNew reports the flag.
     */
    private Boolean requestOpenNew = false;
    private int requestOpenNewIndex = -1;
    /**
     * Place ids for route start, route end and external centering. They are kept next to the
     * request flags that use them and cleared when those requests finish.
     */
    private String startPlaceId= null;
    private String endPlaceId= null;
    private String extPlaceId= null;
    /**
     * Set whenever a go-to request is handed to the map controller.
     */
    private boolean goToApplied=false;

    /**
     * Holds a go-to request that arrived while mapController was null. warmPositionWaiting copies
     * it into the controller once the controller exists, then clears all three fields.
     */
    private boolean pendingGoTo= false;
    private String pendingGoToPlaceId=null;
    private boolean pendingGoToFlag=false;
    /**
     * poisLoaded makes loadPois show waypoints only once per view. The three beacon flags record
     * which debug marker sets are on, and onViewCreated resets them.
     */
    private boolean poisLoaded = false;
    private boolean allBeaconsDisplayed = false;
    private boolean allKBeaconsDisplayed = false;
    private boolean allBeaconsUsedDisplayed = false;
    private ImageView legendButton;
    private LinearLayout legendContainer;
    private LinearLayout searchContainer;
    private ImageView searchButton;
    private LinearLayout routeContainer;
    private ImageView clearRouteButton;
    private ImageView computeRouteButton;
    private LinearLayout locationContainer;
    private ImageView compassButton;
    private ImageView switchFocusLocButton;
    private LinearLayout logoContainer;
    private ImageView scanNbCycleButton;
    private ImageView scanQualityButton;
    private ImageView typeLocationButton;
    private RelativeLayout signalLocContainer;
    /**
     * One-shot timer that queues loadPois again 3600 ms after the first load. stopPoiTask cancels
     * and nulls both objects, so startPoiTask always builds a fresh pair.
     */
    private TimerTask poiTask=null;
    private Timer poiTimer=null;

    private boolean forceReload= false;

    /**
     * Container for allowing tap detection in the map
     */
    private PISMyTapDetector tapDetector = null;
    /**
     * The timer is kept across reschedules, while the task is cancelled and recreated each time.
     * onDestroy cancels the timer itself.
     */
    private Timer keepAliveTimer = null;
    private TimerTask keepAliveTask = null;
    /**
     * Posts the visibility change to the UI thread. It does nothing while detached, or when
     * bindViews has not yet found the layout.
     */
    public void set_AccuracyToolsEnabled(boolean enabled){
        if(getActivity()!=null) {
            getActivity().runOnUiThread(() -> {
                if (enabled){
                    if(accuracyToolsLayout!=null)
                        accuracyToolsLayout.setVisibility(View.VISIBLE);
                }
                else{
                    if(accuracyToolsLayout!=null)
                        accuracyToolsLayout.setVisibility(View.GONE);
                }

            });
        }
    }
    /**
     * Shows the up arrow when the list is scrolled past its first row and the down arrow when rows
     * remain below, in both cases only when there are more rows than fit. Example: 8 floors with 5
     * visible and first visible row 2 shows the up arrow, and 2 + 5 = 7 < 8 shows the down arrow.
     * With 4 floors and 5 visible, both arrows stay hidden. Any scroll also marks the panel as
     * active, so the keep-alive timer keeps it expanded.
     */
    class FloorListScrollListener implements AbsListView.OnScrollListener
    {
        private int lastFirstVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
        @Override
        public void onScroll(final AbsListView view, final int firstVisible, final int visibleCount, final int totalCount)
        {
            if (floorUpIndicator!=null){
                if ((firstVisible!=0)&&(totalCount>visibleCount)){
                    floorUpIndicator.setVisibility(View.VISIBLE);
                }
                else{
                    floorUpIndicator.setVisibility(View.INVISIBLE);
                }
            }
            if (floorDownIndicator!=null){
                if (((firstVisible+visibleCount)<totalCount)&&(totalCount>visibleCount)){
                    floorDownIndicator.setVisibility(View.VISIBLE);
                }
                else{
                    floorDownIndicator.setVisibility(View.INVISIBLE);
                }
            }
            PISMyMapFragment.this.set_keepRightInterfaceAlive(true);
            lastFirstVisible = firstVisible;
        }
    }

    /**
     * Last scan quality or fix strategy value, written by setScanQuality and printed in the debug
     * text.
     */
    private int beaconQuality = 0;

    /**
     * Looks up every view from the inflated layout and sets its initial visibility from the map
     * settings. Most lookups are used without a null check, so the layout must contain all these
     * ids. It also adds the search fragment, re-arms both warning toasts, and starts in the
     * collapsed panel state.
     */
    private void bindViews(View view, Bundle savedInstanceState) {
        surfaceView = (VgMySurfaceView) view.findViewById(R.id.VgSurfaceView);
        levelContainer = (LinearLayout) view.findViewById(R.id.PISLLLevel);
        currentFloorText = (TextView) view.findViewById(R.id.PISNameCurrentFloorTxt);
        goToFloorUpButton = (ImageView) view.findViewById(R.id.PISGoToFloorUpButton);
        goToFloorDownButton = (ImageView) view.findViewById(R.id.PISGoToFloorDownButton);
        switchFloorUpButton = (ImageView) view.findViewById(R.id.PISSwitchFloorUpButton);

        parkingMenuContainer = (LinearLayout) view.findViewById(R.id.PISLLMapParkingMenu);
        setParkPositionButton = (ImageView) view.findViewById(R.id.PISMapSetParkPositionButton);
        goToParkingSpotButton = (ImageView) view.findViewById(R.id.PISMapGoToParkingSpotButton);
        resetParkButton = (ImageView) view.findViewById(R.id.PISMapResetParkButton);
        // The parking menu stays hidden unless the parking module setting turns it on further
        // down.
        parkingMenuContainer.setVisibility(View.INVISIBLE);
        searchContainer = (LinearLayout) view.findViewById(R.id.PISLLSearch);
        searchButton = (ImageView) view.findViewById(R.id.PISMapSearchButton);
        searchContainer.setVisibility(View.GONE);
        legendContainer = (LinearLayout) view.findViewById(R.id.PISLLLegend);
        legendButton = (ImageView) view.findViewById(R.id.PISMapLegendButton);
        routeContainer = (LinearLayout) view.findViewById(R.id.PISLLRoute);
        clearRouteButton= (ImageView) view.findViewById(R.id.PISClearRouteButton);
        clearRouteButton.setVisibility(View.INVISIBLE);
        computeRouteButton= (ImageView) view.findViewById(R.id.PISComputeRouteButton);
        computeRouteButton.setVisibility(View.INVISIBLE);
        locationContainer = (LinearLayout) view.findViewById(R.id.PISLLLocation);
        compassButton = (ImageView) view.findViewById(R.id.PISCompassButton);
        switchFocusLocButton = (ImageView) view.findViewById(R.id.PISSwitchFocusLocButton);
        logoContainer = (LinearLayout) view.findViewById(R.id.PISLLLogo);
        logoPisButton = (ImageView) view.findViewById(R.id.PISMapLogoPISButton);
        logoPisButton.setVisibility(View.GONE);

        debugLogText = (TextView) view.findViewById(R.id.PISDebugModeLog);
        debugLogText.setVisibility(View.GONE);

        signalLocContainer = (RelativeLayout) view.findViewById(R.id.PISLLMapSignalLoc);
        scanNbCycleButton = (ImageView) view.findViewById(R.id.PISMapScanNBCycle);
        scanQualityButton = (ImageView) view.findViewById(R.id.PISMapScanQuality);
        typeLocationButton = (ImageView) view.findViewById(R.id.PISMapTypeLocation);
        tapDetector = (PISMyTapDetector) view.findViewById(R.id.PISSurfaceViewTapDetector);
        accuracyToolsLayout = (PISAccuracyButtonLayout) view.findViewById(R.id.PISMapAccuracyToolsLayout);
        accuracyToolsLayout.setVisibility(View.GONE);

        level1Container = (LinearLayout) view.findViewById(R.id.PISLLLevel1);

        level3Container = (LinearLayout) view.findViewById(R.id.PISLLLevel3);
        floorSelectedContainer       = (LinearLayout) view.findViewById(R.id.PISFloorSelectedContainer);
        floorNameText       = (TextView) view.findViewById(R.id.PISFloorSelectedDisplayNameFloorTextView);
        floorNameBisText       = (TextView) view.findViewById(R.id.PISFloorSelectedDisplayNameBisFloorTextView);


        floorListView = (ListView) view.findViewById(R.id.PISFloorListView);
        floorListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        floorUpIndicator = (ImageView) view.findViewById(R.id.PISFloorUpIndicator);
        floorDownIndicator = (ImageView) view.findViewById(R.id.PISFloorDownIndicator);
        // The floor adapter receives this fragment as its third argument.
        floorListAdapter = new FloorsAdapter(getActivity(),R.layout.pis_flooritem,this);

        searchToolContainer = (LinearLayout) view.findViewById(R.id.PisLinearSearchToolFragment);
        toolsContainer = (LinearLayout) view.findViewById(R.id.PISLLTools1);
        // The search fragment is committed here and its container is hidden immediately, so the
        // search UI stays out of view until showSearchWindow runs.
        loadSearchWindow();
        set_warmBleDisplay(true);

        set_warmBLENotActivatedDisplay(true);
        MapEngineSettings mes= MapEngineSettings.load(getActivity().getApplicationContext());
        if ((mes!= null)&&(mes.getMapSettings()!=null)) {
            if (mes.getMapSettings().getParkingModuleEnabled()) {
                parkingMenuContainer.setVisibility(View.VISIBLE);
            }
            if (mes.getMapSettings().getWatermarkDisplayed()) {
                logoPisButton.setVisibility(View.VISIBLE);
            }

            if (mes.getMapSettings().getSearchToolEnabled()) {
                searchContainer.setVisibility(View.VISIBLE);
            }
            if (mes.getMapSettings().getLegendEnabled()) {
                // The legend is shown only when pathways are ready or a selection list exists, and
                // then only if a pathway is active or the list is non-empty. Example: an empty
                // selection list with no active pathway hides it.
                if (PISThemePathwaySingleton.getInstance().isPathwaysReady()||(PlaceSelectionManager.getInstance().getSelections() != null)) {
                    if (PISThemePathwaySingleton.getInstance().hasActivePathway()||((PlaceSelectionManager.getInstance().getSelections() != null)&&(PlaceSelectionManager.getInstance().getSelections().size()>0))){
                        legendContainer.setVisibility(View.VISIBLE);
                    }
                    else{
                        legendContainer.setVisibility(View.GONE);
                    }
                }
                else{
                    legendContainer.setVisibility(View.GONE);

                }
            }
            else{
                legendContainer.setVisibility(View.GONE);
            }

        }
        // Start collapsed: the expanded panel is hidden and the compact one is shown.
        if (level1Container!=null){
            level1Container.setVisibility(View.GONE);

            if (level3Container!=null) {
                level3Container.setVisibility(View.VISIBLE);
            }
        }
    }
    public void set_DefaultUpdateSeverURL(String updateServerURL) {
        this.updateServerUrl = updateServerURL;
    }
    public void set_DefaultVersionMap(String defaultVersionMap) {
        this.defaultVersionMap = defaultVersionMap;
    }
    public void set_DefaultSecretCode(Long defaultSecretCode) {
        this.defaultSecretCode = defaultSecretCode;
    }
    public void set_DefaultMapName(String defaultMapName) {
        this.defaultMapName = defaultMapName;
    }
    public boolean is_DisabledRoute() {
        return disabledRoute;
    }
    public void set_DisabledRoute(boolean disabledRoute) {
        this.disabledRoute = disabledRoute;
    }
    /**
     * Reads the go-to flag from the controller. A request parked as pending while the controller
     * was null is not reported until warmPositionWaiting copies it over.
     */
    public Boolean is_requestGoTo() {
        Boolean answer=false;
        if (mapController!=null)
            return mapController.goToRequested;
        else
            return  answer;
    }
    /**
     * With a controller, hands the request over. When a go-to is requested and a position is
     * already known, it replays that position through notifyNewPosition, so the go-to runs now
     * instead of waiting for the next fix. Without a controller, the request is kept as pending
     * for warmPositionWaiting. Passing false clears the controller's request, which is how the
     * start, finish, focus and centering setters cancel a go-to.
     */
    public void set_requestGoTo(Boolean requestGoTo, String placeId, Boolean open) {
        if (mapController!=null) {
            mapController.requestGoTo(requestGoTo, placeId, open);
            if (requestGoTo)
                goToApplied = true;

            // The go-to itself runs inside notifyNewPosition's UI runnable, which is why a known
            // position is pushed through it here.
            if ((PositionManager.getInstance().getCurrentPosition() != null) && (requestGoTo)) {
                this.notifyNewPosition(PositionManager.getInstance().getCurrentPosition(), PositionManager.getInstance().getCurrentBeacon(), PositionManager.getInstance().getBeaconLevel());
            }
        }
        else{
            // These three fields are read only by warmPositionWaiting, which applyPendingRequests
            // calls on the render thread.
            pendingGoToFlag = requestGoTo;
            pendingGoToPlaceId  = placeId;
            pendingGoTo=true;
        }
    }

    /**
     * Sends an active-sign instruction and then starts a go-to for an exhibitor id; a null id does
     * nothing. The instruction uses the external id when the id exchange is linked and
     * initialized, the navigator is ready and a mapping is found; otherwise it uses the raw id.
     * Unlike set_requestGoTo, this method always opens the place and replays the current position
     * whenever one exists, whatever requestGoTo is.
     */
    public void set_requestGoToExhibitor(Boolean requestGoTo, String placeId) {

        Log.i("TEST SIGN ACTIF","id Exhibitor :"+placeId);
        if (placeId != null){
        {
        PISInterfaceSingleton iie = PISInterfaceSingleton.getInstance();
        PISInterfaceIDExchangeRow.PISObj_Type type = PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR;
            Log.i("TEST SIGN ACTIF","id Exhibitor :"+placeId);
        if ((iie.isLinked())&&(iie.is_initialized())&&(SignActifNavigator.getInstance().isReady())){
            // A null result from the exchange falls back to sending the id exactly as received.
            String id = iie.get_id_ext(placeId, type);
            if (id != null){
                SignActifNavigator.getInstance().sendSignActifInstruction(id, type);
            }
            else{
                SignActifNavigator.getInstance().sendSignActifInstruction(placeId, type);
            }
        }
        else{
            SignActifNavigator.getInstance().sendSignActifInstruction(placeId, type);
        }
        if (iie.is_initialized()) {
            // The map go-to needs the id translated to a map place id, so when the exchange is not
            // initialized only the sign instruction is sent.
            String id = iie.get_placeid_pi(placeId,type);

            Log.i("TEST SIGN ACTIF","code visioglobe:"+id);

            if (mapController != null) {
                mapController.requestGoTo(requestGoTo, id, true);
                if (requestGoTo)
                    goToApplied = true;

                if (PositionManager.getInstance().getCurrentPosition() != null) {
                    this.notifyNewPosition(PositionManager.getInstance().getCurrentPosition(), PositionManager.getInstance().getCurrentBeacon(), PositionManager.getInstance().getBeaconLevel());
                }
            } else {
                pendingGoToFlag = requestGoTo;
                pendingGoToPlaceId = id;
                pendingGoTo = true;
            }
        }
    }
    }
    }
    /**
     * Follows the same sequence as set_requestGoToExhibitor, with session ids instead. It sends
     * the sign instruction first, then starts a go-to on the translated place id, or stores it as
     * pending while the controller is not yet built.
     */
    public void set_requestGoToSession(Boolean requestGoTo, String placeId) {

        if (placeId != null){
        {
            PISInterfaceSingleton iie = PISInterfaceSingleton.getInstance();
            PISInterfaceIDExchangeRow.PISObj_Type type = PISInterfaceIDExchangeRow.PISObj_Type.SESSION;
            Log.i("TEST SIGN ACTIF","id session :"+placeId);

            if ((iie.isLinked())&&(iie.is_initialized())&&(SignActifNavigator.getInstance().isReady())){
                String id = iie.get_id_ext(placeId, type);
                if (id != null){
                    SignActifNavigator.getInstance().sendSignActifInstruction(id, type);
                }
                else{
                    SignActifNavigator.getInstance().sendSignActifInstruction(placeId, type);
                }
            }
            else{
                SignActifNavigator.getInstance().sendSignActifInstruction(placeId, type);
            }
            if (iie.is_initialized()) {
                String id = iie.get_placeid_pi(placeId,type);

                Log.i("TEST SIGN ACTIF","code visioglobe:"+id);
                if (mapController != null) {
                    mapController.requestGoTo(requestGoTo, id, true);
                    if (requestGoTo)
                        goToApplied = true;

                    if (PositionManager.getInstance().getCurrentPosition() != null) {
                        this.notifyNewPosition(PositionManager.getInstance().getCurrentPosition(), PositionManager.getInstance().getCurrentBeacon(), PositionManager.getInstance().getBeaconLevel());
                    }
                } else {
                    pendingGoToFlag = requestGoTo;
                    pendingGoToPlaceId = id;
                    pendingGoTo = true;
                }
            }
        }
    }
    }
    public Boolean is_requestGoToParkingPlace() {
        return requestGoToParkingPlace;
    }
    /**
     * Only the first argument is stored. notifyNewPosition checks it on the next fix, routes to
     * the parking spot, and then clears it.
     */
    public void set_requestGoToParkingPlace(Boolean requestGoTo, Boolean open) {
        this.requestGoToParkingPlace = requestGoTo;
    }

    /**
     * Compares version strings character by character, so the result matches numeric order only
     * when both strings are digits of the same length. Example: "100" against "200" counts as
     * older, but "9" against "10" does not, because '9' sorts after '1'.
     */
    static boolean isVersionOlder(String version, String otherVersion) {
        return version.compareTo(otherVersion) < 0;
    }

    /**
     * After the server list arrives, decides whether to download a new bundle or use the local
     * one, and installs a downloaded bundle. Every path that does not download ends in
     * loadLocalMap with the fragment's current mapConfig, so that field must be set before the
     * download starts.
     */
    class MapDownloadCallbackImpl implements MapDownloadSession.MapDownloadCallback
    {
        /**
         * Kept from the list so that onMapDownloaded can read the item's license id, secret code
         * and version.
         */
        MapDownloadList.MapDownloadItem selectedItem;
        String mapName;
        public MapDownloadCallbackImpl(String mapName) {
            this.mapName = mapName;

        }
        @Override
        public void onListDownloaded(
                final MapDownloadSession session,
                MapDownloadSession.MapDownloadCallback.DownloadResult result,
                MapDownloadList mapDownloadList)
        {
            // Reset so that a match from an earlier list is never reused.
            selectedItem = null;
            if ((MapDownloadSession.MapDownloadCallback.DownloadResult.eSuccess == result) && (true == mapDownloadList.hasItems())) {
                // Iterate the list to find the wanted map
                while (false == mapDownloadList.isAtEnd())
                {
                    MapDownloadList.MapDownloadItem item = mapDownloadList.next();

                    // The loop continues after a match, so when several items share the name each
                    // is handled and selectedItem ends up as the last one. An empty local version
                    // counts as older than any server version, so the confirmation dialog appears.
                    if(item.name.contentEquals(mapName))
                    {
                        // Found the requested map
                        selectedItem = item;
                        // Check if map is more recent than local one (or local one was not available)
                        if((mapConfig.version.length() == 0) || (true == isVersionOlder(mapConfig.version, item.version)))
                        {
                            // Its more recent, ask user for confirmation
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.requestDownloadMapConfirmation);
                            builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Start map download
                                    session.downloadMap(selectedItem);
                                }
                            });

                            builder.setNegativeButton(getActivity().getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Load map from local archive
                                    loadLocalMap(mapConfig);
                                }
                            });
                            builder.create().show();
                        }
                        else
                        {
                            // The map is up to date
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.messageLocalMapIsLatest),
                                    Toast.LENGTH_LONG
                            ).show();
                            // Load map from local archive
                            loadLocalMap(mapConfig);
                        }
                    }
                }
                // Check if the requested map was not found
                if(selectedItem == null) {
                    // Display requested map is not in the list
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.messageMapNotFoundInList)+mapName,
                            Toast.LENGTH_LONG
                    ).show();

                    // Load map from local archive
                    loadLocalMap(mapConfig);
                }
            } else {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.messageErrorListInvalid),
                        Toast.LENGTH_LONG
                ).show();
                // Load map from local archive
                loadLocalMap(mapConfig);
            }
        }

        @Override
        public void onMapDownloaded(MapDownloadSession session, MapDownloadSession.MapDownloadCallback.DownloadResult result, final String mapFolder)
        {
            // Builds a new config for the downloaded folder from selectedItem, with the license
            // URL formed from a fixed prefix plus the item's license id.
            if(MapDownloadSession.MapDownloadCallback.DownloadResult.eSuccess == result)
            {
                // Map download is successfull, run verifications and install
                MapConfig mapConfig = new MapConfig();
                mapConfig.configFile   = session.getConfigPath(mapFolder);
                mapConfig.licenseUrl  = "http://license.visioglobe.com/renew/"+selectedItem.licenseId;
                mapConfig.secretCode = selectedItem.secretCode;
                mapConfig.version = selectedItem.version;

                // The bundle is verified on a separate engine instance. Only when that succeeds is
                // it saved as the default for later launches and loaded. A failure leaves the
                // current map and the saved config unchanged.
                if (true == verifyMyMap(mapConfig))
                {
                    // Save configuration as default for next application launch
                    mapConfig.save(getActivity());
                    PISMyMapFragment.this.mapConfig = mapConfig;
                    // Load the map
                    PISMyMapFragment.this.loadMap(PISMyMapFragment.this.mapConfig);
                }
            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(),  getActivity().getResources().getString(R.string.messageErrorMapDownload), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * RouteDisplay callback that hides both route buttons. It is posted with runOnUiThread so it
     * can be called from any thread.
     */
    @Override
    public void clear() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearRouteButton.setVisibility(View.INVISIBLE);
                computeRouteButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called when listeners are detached. It only asks the controller to log its selection count.
     */
    public void clearSelections() {

        if (mapController != null) {
            mapController.logSelectionCount();

        }

    }
    /**
     * Applies fixed size, distance and heading options to the stacked layer view and refreshes it.
     * It runs after the controller is created and again on each surface size change, and does
     * nothing while the controller is null.
     */
    public void configureStackedLayerAndCameraHandler()
    {
        if(null != stackedLayerController){
            stackedLayerController.setOption(StackedLayerController.Option.eLayerMaxSize, 1000.0);
            stackedLayerController.setOption(StackedLayerController.Option.eLayerDistance, 30.0);
            stackedLayerController.setOption(StackedLayerController.Option.eStackViewHeading, -98.4);
            stackedLayerController.setOption(StackedLayerController.Option.eLayerDistanceFromCurrent,  170.0);
            stackedLayerController.refresh();
        }
    }
    /**
     * Creates the icon cache, marker layer and map controller for the current surface view.
     * loadMap calls it on the render thread before each configuration load, so each load gets new
     * instances.
     */
    public void createLocalObjects()
    {
        routeLayerController = new MarkerIconCache(getActivity(), surfaceView);
        poiLayerController = new MarkerLayer(surfaceView);
        mapController = new NavigationMapController(getActivity(),surfaceView);
    }

    /**
     * RouteDisplay callback when a route is built. It shows the clear and compute buttons and
     * returns false.
     */
    @Override
    public boolean createRouteObjects(VgIRouteConstRefPtr route) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                clearRouteButton.setVisibility(View.VISIBLE);
                computeRouteButton.setVisibility(View.VISIBLE);
            }
        });

        return false;
    }

    /**
     * Shows the controller's current selection ids. applyPendingRequests calls it after POIs and
     * pathways are refreshed.
     */
    public void displaySelections() {
        if (mapController != null) {
            Log.d("PI (intern)",LOG_TAG+":Selection display");

            mapController.showSelectionIds();
        }
    }

    /**
     * Returns the controller's closest destination among the given ids, or null when the
     * controller or the list is missing.
     */
    public String getClosestPlace(ArrayList<String> placeIds) {
        String placeId=null;

        if ((mapController != null) && (placeIds != null)) {
            placeId = mapController.findClosestDestinationPoi(placeIds);
        }
        return placeId;
    }

    /**
     * Path of the app's external files directory, or an empty string when external storage is
     * unavailable and the call returns null. loadFromNetwork uses it as the download storage path.
     */
    public String getPathStorage()
    {
        String storagePath = "";
        File fileStorage = this.getActivity().getExternalFilesDir(null);
        if (null != fileStorage)
            storagePath = fileStorage.toString();

        return storagePath;
    }

    /**
     * Same as getPathStorage but for the external cache directory, used as the download temp path.
     */
    public String getPathTemp()
    {
        String storagePath = "";
        File fileStorage = this.getActivity().getExternalCacheDir();
        if (null != fileStorage)
            storagePath = fileStorage.toString();

        return storagePath;
    }

    public String get_DefaultLevel() {
        return defaultLevel;
    }

    public void set_DefaultLevel(String defaultLevel) {
        this.defaultLevel = defaultLevel;
    }
    public String get_extPlaceId() {
        return extPlaceId;
    }

    public void set_extPlaceId(String extPlaceId) {
        this.extPlaceId = extPlaceId;
    }

    /**
     * On the render thread, moves to a point on a named floor, or only shows the floor when either
     * coordinate is NaN. The floor must be one of floorNamesAdapter's names; otherwise nothing
     * happens. VgPosition receives pos_y first and pos_x second, with altitude 1.0.
     */
    public void goToLayer(final String floorName, final double pos_x, final double pos_y) {
        if (surfaceView != null) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mapController != null) {
                        if ((floorNamesAdapter != null) && (floorNamesAdapter.getCount() > 0)) {
                            int currentFloor = floorNamesAdapter.getPosition(floorName);

                            if ((currentFloor>=0)&&(currentFloor < floorNamesAdapter.getCount())) {
                                if ((!Double.isNaN(pos_x))&&(!Double.isNaN(pos_y))) {
                                    VgPosition pos = new VgPosition(pos_y, pos_x, 1.0, VgSRSConstRefPtr.getNull());
                                    mapController.moveToPosition(pos, floorName, true);
                                } else {
                                    mapController.setLayerVisible(floorName, true);
                                }
                            }
                        }
                    }
                }

            });
        }
    }

    public boolean haveGotLocationManagerLoaded() {
        return locationManagerLoaded;
    }

    @Override
    public void hide() {

    }


    /**
     * On the UI thread, hides the search container and closes the soft keyboard for whichever view
     * has focus.
     */
    public void hideSearchWindow() {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchToolContainer != null) {
                        View displayedView = getActivity().getCurrentFocus();
                        searchToolContainer.setVisibility(View.GONE);
                        if (displayedView != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(displayedView.getWindowToken(), 0);
                        }
                    }
                }

            });
        }
    }
    /**
     * Returns false when the controller or the id is missing; otherwise returns the controller's
     * selection state for the place.
     */
    public boolean is_PlaceIdsHighLighted(String placeId) {
        boolean answer = false;
        if ((mapController != null)&&(placeId!=null)) {
            answer = mapController.isPlaceSelected(placeId);


        }
        return answer;
    }
    public boolean is_forceReload() {
        return forceReload;
    }
    public void set_forceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }
    public Boolean is_requestCenterToPlaceId() {
        return requestCenterToPlaceId;
    }
    public Boolean is_requestOpenNew() {
        return requestOpenNew;
    }

    public boolean is_requestFocusToPosition() {
        return requestFocusToPosition;
    }
    /**
     * Cancels any go-to and parking request first, so focusing on the user's position takes over.
     * applyPendingRequests acts on the flag.
     */
    public void set_requestFocusToPosition(
            boolean requestFocusToPosition) {
        this.set_requestGoTo(false, null,false);
        this.set_requestGoToParkingPlace(false, false);
        this.requestFocusToPosition = requestFocusToPosition;
    }
    public Boolean is_requestSetFinish() {
        return requestSetFinish;
    }
    public Boolean is_requestSetStart() {
        return requestSetStart;
    }
    public boolean is_requestOpenLegend() {
        return requestOpenLegend;
    }

    /**
     * Keep-alive callback for the expanded panel. If there was interaction since the last check,
     * it clears the mark and waits another period; otherwise it collapses back to the compact
     * panel. Example: the user scrolls the floor list 2 s after expanding, so at 3 s the mark is
     * found, cleared and a new 3 s wait starts. With no further touch, the panel collapses at 6 s.
     */
    public void keepAliveRightInterfaceAlive() {

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (PISMyMapFragment.this.is_keepRightInterfaceAlive()) {
                        PISMyMapFragment.this.set_keepRightInterfaceAlive(false);
                        startTaskKeepAliveRightInterface();
                    }
                    else {
                        //make it disappear
                        if (PISMyMapFragment.this.getActivity() != null) {
                            PISMyMapFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (level1Container != null) {
                                        level1Container.setVisibility(View.GONE);
                                    }
                                    if (level3Container != null) {
                                        level3Container.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }
                }
            });
        }
    }
    /**
     * Writes the new layer name straight into the floor label, with no thread hop.
     */
    public  void layerChangedTo(MapScene mapScene, String name, String layerName)
    {
        currentFloorText.setText(layerName);
    }
    /**
     * Before the map switches floors, updates the label, up/down buttons, list selection and
     * colours on the UI thread. Two indices are kept. currentFloor is the name's position in
     * floorNamesAdapter (-1 when absent) and drives the buttons; idx comes from findFloorIndex
     * matching Floor aliases (0 when absent) and drives the list.
     */
    @Override
    public void layerWillChangeFrom(MapScene mapScene, final String currentLayerName, final String nextLayerName) {

        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((floorNamesAdapter != null) && (floorListAdapter != null)) {
                        int currentFloor = -1;
                        int idx = -1;
                        try {
                            idx = findFloorIndex(nextLayerName.trim());

                            currentFloor = floorNamesAdapter.getPosition(nextLayerName.trim());

                        } catch (Exception ex) {
                            idx = Integer.valueOf(nextLayerName);
                            if (idx>=0)
                                currentFloor = idx;
                            else{
                                currentFloor = floorNamesAdapter.getPosition(nextLayerName.trim());
                                idx = findFloorIndex(nextLayerName.trim());
                            }
                        }
                        Log.i(LOG_TAG, "spinner Position " + currentFloor + " player" + nextLayerName + "selected:" + idx);
                        currentFloorText.setText(nextLayerName);
                        // Example with 3 floors: index 2 hides up and shows down; index 0 shows up
                        // and hides down; -1 (unknown name) also hides down. With a single floor
                        // both buttons are hidden.
                        if (floorNamesAdapter.getCount() > 1) {
                            if (currentFloor >= floorNamesAdapter.getCount() - 1) {
                                goToFloorUpButton.setVisibility(View.INVISIBLE);
                            } else {
                                goToFloorUpButton.setVisibility(View.VISIBLE);
                            }
                            if (currentFloor <= 0) {
                                goToFloorDownButton.setVisibility(View.INVISIBLE);
                            } else {
                                goToFloorDownButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            goToFloorUpButton.setVisibility(View.INVISIBLE);
                            goToFloorDownButton.setVisibility(View.INVISIBLE);

                        }
                        // Selecting, highlighting and recolouring the matching Floor keeps the
                        // list in step with the floor the map is moving to.
                        if ((floorListAdapter != null) && (floorListView != null) && (level3Container != null)) {
                            floorListView.setSelection(idx);
                            if (level3Container != null) {
                            }
                            floorListAdapter.setSelectedPosition(idx);
                            Floor floor = floorListAdapter.getItem(idx);
                            if (floor != null) {

                                applyFloorColors(floor);
                            }

                            floorListAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds the downloader once, with a session for defaultMapName and updateServerUrl and with
     * the external storage and cache paths; each call then starts it again. Results come back
     * through MapDownloadCallbackImpl. Requires surfaceView, since the downloader is given its
     * application.
     */
    public void loadFromNetwork() {
        if (mapDownloader == null)
        {
            MapDownloadSession.Builder mapDownloadSessionBuilder = new MapDownloadSession.Builder();

            String mapName = defaultMapName;
            mapDownloadSessionBuilder.login = "YOUR_LOGIN";
            mapDownloadSessionBuilder.password = "YOUR_PASSWORD";
            mapDownloadSessionBuilder.serverUrl = updateServerUrl;
            mapDownloadSessionBuilder.callback = new MapDownloadCallbackImpl(mapName);

            // Get paths for user storage and temp
            String pathForUserStorage = this.getPathStorage();
            String pathForTemp        = this.getPathTemp();

            mapDownloader = new MapDownloader(this, surfaceView.getApplication(), mapDownloadSessionBuilder, pathForUserStorage, pathForTemp);
        }
        // A start that returns false shows an error toast, and no fallback load happens here.
        if(false == mapDownloader.start())
        {
            Toast.makeText(getActivity().getApplicationContext(),  getActivity().getResources().getString(R.string.messageErrorListDownload), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the bundle when the config names a file. An empty file name opens the install
     * activity, whose result reaches onActivityResult with INSTALL_MAP_BUNDLE_REQUEST. Example:
     * the default config from onViewCreated has an empty configFile, so a first run always goes to
     * installation.
     */
    public void loadLocalMap(MapConfig defaultConfig) {
        if (defaultConfig.configFile.length() > 0) {
            loadMap(defaultConfig);
        } else {
            Log.d("TEST", "update map 2");
            // No map in local archive, open install activity
            Intent i = new Intent(getActivity(), InstallActivity.class);
            i.putExtra("preferenceID", "preferenceFile");
            startActivityForResult(i, INSTALL_MAP_BUNDLE_REQUEST);
        }
    }
    /**
     * Registers for surface callbacks, shows the surface, and queues the whole load on the render
     * thread. The queued task builds new controllers, sets the configuration path, license and
     * secret code, and runs the engine load. Only after a successful load are rendering resumed,
     * overlays and listeners built, the floor list filled and the default level shown. A failed
     * load leaves the new controller in place with nothing attached to it.
     */
    public void loadMap(final MapConfig config) {
        // Listen for surface events
        surfaceView.addSurfaceListener(this);
        surfaceView.setVisibility(View.VISIBLE);
        // Load configuration in 3D engine thread
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                createLocalObjects();
                mapController.setConfigurationPath(config.configFile);
                mapController.setConfigurationName(config.licenseUrl);
                mapController.setConfigurationId(config.secretCode);

                // Each later step depends on loaded data: setupAppBlocks creates the stacked layer
                // controller, which is deactivated at the end of this block.
                if (mapController.loadConfiguration()) {

                    surfaceView.resumeRendering();
                    setupAppBlocks();
                    setupLayerAdapter();
                    if (firstLaunch) {
                        Log.i("PISMyMapFragment","VisioMove version:"+surfaceView.getApplication().editEngine().editLicenseManager().getVersion());
                        Log.i("PISMyMapFragment","VisioMove revision:"+surfaceView.getApplication().editEngine().editLicenseManager().getRevision());

                        firstLaunch=false;
                    }
                    // With a null default level this is passed as null; setupLayerAdapter
                    // separately selects the first listed floor.
                    mapController.setLayerVisible(get_DefaultLevel(),false);
                    stackedLayerController.setActive(false);
                    setupAppState();

                }
            }
        });
    }
    /**
     * Replaces the search container's content with a new SearchToolFragment through the activity's
     * framework FragmentManager, adds the transaction to the back stack, and then hides the
     * container.
     */
    public void loadSearchWindow() {

        if(getActivity()!=null) {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            SearchToolFragment DisplaySearchToolFragment = new SearchToolFragment();
            fragmentManager.beginTransaction().replace(R.id.PisLinearSearchToolFragment, DisplaySearchToolFragment).addToBackStack(null).commit();
            hideSearchWindow();
        }
    }

    @Override
    public void notifyCollectedIBeaconFound(ArrayList<Beacon> foundBeacons) {

    }

    @Override
    public void notifyIBeaconFound(ArrayList<Beacon> foundBeacons, int idx) {

    }

    /**
     * Stores the scan quality and, when the debug text view exists, appends the value to it on the
     * UI thread. The text grows by one " .n" entry per report until another debug message replaces
     * it.
     */
    @Override
    public void notifyIBeaconScanQuality(int val, int nbCycle) {
        setScanQuality(val, nbCycle);
        if (debugLogText != null) {


            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        // Settings are loaded only to check that they can be read; when they
                        // cannot, the append is skipped.
                        MapEngineSettings mapSettings = MapEngineSettings.load(getActivity().getApplicationContext());
                        if (mapSettings != null) {
                            if (debugLogText != null) {
                                debugLogText.setText(debugLogText.getText()+" ."+beaconQuality);
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public void notifyNewIBeaconPosition(LocationFix position,
                                         Beacon emittingBeacon,
                                         int strategy) {
    }

    @Override
    public void notifyNewIBeaconPositionToCollect(
            LocationFix position,
            Beacon emittingBeacon,
            int strategy) {
    }
    /**
     * Main position callback, and the place where pending go-to and parking requests run. Nothing
     * happens until the tracker, floor label and surface all exist. A non-empty fix updates
     * avatars, the tracker and beacon debug markers, then runs any go-to or parking navigation on
     * the UI thread. An empty fix is passed to the tracker, which is then stopped together with
     * its active event source.
     */
    @Override
    public void notifyNewPosition(LocationFix position,
                                  Beacon emittingBeacon,
                                  int strategy) {

        if ((currentPositionProvider != null) && (position != null) && (currentFloorText != null) && (surfaceView != null)) {
            if (!position.isEmpty()) {
                // A fix without a floor takes the floor currently shown in the label.
                if(position.get_aliasfloor().contentEquals("NOT DEFINED"))
                {
                    position.set_aliasfloor(currentFloorText.getText().toString());
                }
                // The copy is taken after the alias fix-up above, and it is this copy that is
                // handed to currentPositionProvider.update.
                lastPosition = new LocationFix(position);
                // Restarts the event source feeding the tracker if an earlier empty fix stopped
                // it. Sources are matched against the tracker by name.
                EventDispatcher eventDispatcher = EventDispatcher.getInstance();
                for (String prvName : eventDispatcher.getEventNames(false)) {
                    if ((eventDispatcher.findEvent(prvName).isActive() == false) && (eventDispatcher.findEvent(prvName).getName().contentEquals(currentPositionProvider.getName()))) {
                        eventDispatcher.findEvent(prvName).start();
                    }
                }

                if ((avatarLayer != null) && (surfaceView != null)) {
                    // Beacon and undefined fixes show the indoor avatar and GPS fixes show the GPS
                    // avatar. Each avatar is hidden for other fix types, and both changes are
                    // queued on the render thread.
                    if ((position.get_type().equals(LocationFix.TYPE_IBEACON)) || (position.get_type().equals(LocationFix.TYPE_NOT_DEFINED))) {
                        surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                avatarLayer.show();
                            }
                        });
                    } else {
                        surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                avatarLayer.hide();
                            }
                        });

                    }
                }
                if ((avatarGpsLayer != null) && (surfaceView != null)) {
                    if ((position.get_type().equals(LocationFix.TYPE_GPS))) {
                        surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                avatarGpsLayer.show();
                            }
                        });
                    } else {
                        surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                avatarGpsLayer.hide();
                            }
                        });

                    }
                }

                // The tracker receives the copy stored in lastPosition, not the caller's object.
                currentPositionProvider.update(lastPosition);
                resetPositionState();

                // For a fix, the strategy value replaces the last scan quality report.
                setScanQuality(strategy, 0);
                Log.i(LOG_TAG, "coord x:" + position.get_x() + " y:" + position.get_y() + " niveau:" + position.get_aliasfloor());

                // The emitting beacon and the fix are kept for notifyRawIBeaconFound and logged
                // with the beacon's estimated distance, signal, transmit power and sample count.
                if (emittingBeacon != null) {
                    currentBeacon = emittingBeacon;
                    currentBeaconPosition = position;
                    Log.i(LOG_TAG, currentBeacon.getLabel()+" at dist/rssi " + String.format("%.2f",currentBeacon.estimateProximity()) + "m (rssi:"+String.format("%.2f",currentBeacon.getRssi())+"tx power"+currentBeacon.getTxPower()+"nb:"+currentBeacon.getSampleTotal()+"& Quality:"+strategy+")");
                    if (getActivity() != null) {
                        if (debugLogText != null) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (debugLogText != null) {
                                        }
                                        // Draws the beacons used for this fix only when "used
                                        // beacons" display is on. It takes up to
                                        // emittingBeacon.getGridY() entries (the beacons used
                                        // per fix) from PositionManager's list. It starts at
                                        // index 0 when the emitting beacon's getColCount() is 1,
                                        // otherwise at index 1, as PositionEstimator does.
                                        // Example: used count 3, rank 2, list of 5 gives entries
                                        // 1, 2, 3.
                                        if ((mapController!=null)&&(allBeaconsUsedDisplayed)&&(PositionManager.getInstance()!=null)&&(PositionManager.getInstance().hasContext())&&(PositionManager.getInstance().getBeaconList()!=null)){
                                            // The copied beacons are drawn with showExhibitRoutes,
                                            // after any earlier set, so the display follows the
                                            // latest fix.
                                            int nb=emittingBeacon.getGridY();
                                            ArrayList<Beacon> beaconList= new ArrayList<>();
                                            int idx=1;

                                            if (emittingBeacon.getColCount() == 1){
                                                idx=0;
                                            }
                                            if (idx < PositionManager.getInstance().getBeaconList().size()) {

                                                int cpt=0;
                                                while ((idx < PositionManager.getInstance().getBeaconList().size())&&(cpt<nb)){
                                                    Beacon b = new Beacon(PositionManager.getInstance().getBeaconList().get(idx));
                                                    beaconList.add(b);
                                                    idx++;
                                                    cpt++;
                                                }
                                            }
                                            mapController.showExhibitRoutes(beaconList);
                                        }

                                    }
                                });
                            }
                        }

                    }

                }
                else{
                    // Without an emitting beacon, the debug text shows the type of the tracker's
                    // last fix and states that no beacon was detected.
                    currentBeacon = null;
                    if (getActivity() != null) {
                        if (debugLogText != null) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if ((currentPositionProvider!=null)&&(debugLogText != null)&&(currentPositionProvider.getLastFix()!=null)) {
                                                debugLogText.setText("Position From "+currentPositionProvider.getLastFix().get_type()+":"+"No beacon detected");

                                        }



                                    }
                                });
                            }
                        }

                    }
                }


                //Update avatar current position
                if (getActivity() != null) {
                    // Geo x is passed as the first coordinate and geo y as the second, with the
                    // fix's z as altitude.
                    geoPosition = new VgPosition(position.get_geox(), position.get_geoy(), position.get_z(), VgSRSConstRefPtr.getNull());
                    Log.i(LOG_TAG, "coord GEo 1lat:" + position.get_geoy() + " long:" + position.get_geox() + " niveau:" + position.get_aliasfloor());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapController != null) {
                                // A go-to runs only once the controller has a target name. The
                                // route state is cleared, location following is turned on, start
                                // and end phases are dispatched where allowed, and the target is
                                // touched as the route end. The request is cleared only when that
                                // touch reports success, so a failed attempt is retried on the
                                // next fix.
                                if ((is_requestGoTo())&&(mapController.goToName!= null)) {

                                    mapController.clearRouteState();
                                    mapController.refreshNavigationOverlays();
                                    mapController.setLocationEnabled(true);
                                    if (mapController.canHandle(TouchHandler.Phase.eStart))
                                        mapController.dispatchPhase(TouchHandler.Phase.eStart);

                                    if (mapController.canHandle(TouchHandler.Phase.eEnd))
                                        mapController.dispatchPhase(TouchHandler.Phase.eEnd);


                                    Boolean res = mapController.onTouchLayer(TouchHandler.Phase.eEnd, mapController.goToName);
                                    if (res)
                                        PISMyMapFragment.this.set_requestGoTo(false, null, false);

                                }
                                // A parking request goes through the same reset and then routes to
                                // the saved parking spot. It is cleared after one attempt,
                                // whatever the outcome.
                                if(is_requestGoToParkingPlace()){


                                    mapController.clearRouteState();
                                    mapController.refreshNavigationOverlays();
                                    mapController.setLocationEnabled(true);
                                    if (mapController.canHandle(TouchHandler.Phase.eStart))
                                        mapController.dispatchPhase(TouchHandler.Phase.eStart);

                                    if (mapController.canHandle(TouchHandler.Phase.eEnd))
                                        mapController.dispatchPhase(TouchHandler.Phase.eEnd);

                                    mapController.navigateToParkingSpot();
                                    PISMyMapFragment.this.set_requestGoToParkingPlace(false,false);


                                }
                            }
                        }
                    });
                }
            } else {
                // Empty fix: the tracker receives it and is stopped, and any active event source
                // with the tracker's name is stopped too. The next non-empty fix restarts that
                // source.
                currentPositionProvider.update(position);
                currentPositionProvider.stop();
                Log.i(LOG_TAG, "coord x:" + position.get_x() + " y:" + position.get_y() + " niveau:" + position.get_aliasfloor());
                EventDispatcher eventDispatcher = EventDispatcher.getInstance();

                for (String prv : eventDispatcher.getEventNames(false)) {
                    if ((eventDispatcher.findEvent(prv).isActive() == true) && (eventDispatcher.findEvent(prv).getName().contentEquals(currentPositionProvider.getName()))) {
                        eventDispatcher.findEvent(prv).stop();
                    }
                }
            }
        }
    }

    private void resetPositionState() {
    }

    public void notifyNewStepPosition(LocationFix position) {

    }

    @Override
    public void notifyNewSystemPosition(LocationFix position) {

    }

    /**
     * Looks for the current fix's beacon in a raw scan by label, copies the first match into
     * masterBeacon, and shows its live distance, signal and sample count in the debug text. It
     * does nothing without a current beacon or list. With no match, masterBeacon stays null and
     * the text is left as it was.
     */
    @Override
    public void notifyRawIBeaconFound(ArrayList<Beacon> beaconList ) {

        if ((beaconList!=null)&&(currentBeacon!=null)){
            masterBeacon=null;
            for(Beacon b:beaconList){
                if(b.getLabel().equals(currentBeacon.getLabel())){

                    Log.i(LOG_TAG, "M:"+currentBeacon.getLabel()+" at dist/rssi " + String.format("%.2f",currentBeacon.estimateProximity()) + "m (rssi:"+String.format("%.2f",currentBeacon.getRssi())+"tx power"+currentBeacon.getTxPower()+"nb:"+currentBeacon.getSampleTotal()+"& Quality:"+")");
                    Log.i(LOG_TAG, "m:"+b.getLabel()+" at dist/rssi " + String.format("%.2f",b.estimateProximity()) + "m (rssi:"+String.format("%.2f",b.getRssi())+"tx power"+b.getTxPower()+"nb:"+b.getSampleTotal()+"& Quality:"+")");
                    masterBeacon= new Beacon(b);
                    break;
                }
            }
            if (masterBeacon!=null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if ((debugLogText != null) && (masterBeacon!=null)) {
                            debugLogText.setText("Update beacon master from :" + masterBeacon.getLabel() + " at dist/rssi " + String.format("%.2f", masterBeacon.estimateProximity()) + "m (rssi:" + String.format("%.2f", masterBeacon.getRssi()) + "nb:" + masterBeacon.getSampleTotal() + "& Quality:" + beaconQuality + ")");
                        }

                    }
                });
            }
        }
    }

    /**
     * Returns the position of the first Floor whose alias equals the name, ignoring case. It
     * returns 0 for a null or blank name, a missing adapter, or no match, so the first floor is
     * chosen in those cases. Example: floors G, 1, 2 with name "1" give 1, and name "5" gives 0.
     */
    private int findFloorIndex(String nextLayerName) {
        int floorIdx=0;
        if ((floorListAdapter!=null)&&(nextLayerName!=null)&&(!nextLayerName.isEmpty())&&(!nextLayerName.trim().equalsIgnoreCase(""))) {
            for (int i = 0; i < floorListAdapter.getCount(); i++) {
                if (floorListAdapter.getItem(i).getAlias().equalsIgnoreCase(nextLayerName)) {
                    floorIdx = i;
                    break;
                }
            }

        }
        return floorIdx;
    }

    /**
     * Once pathway settings load, shows the legend panel if the legend is enabled and a pathway is
     * active. With the legend disabled, it hides the legend button instead. An enabled legend with
     * no active pathway leaves the panel as bindViews set it.
     */
    @Override
    public void notifySettingsThematicPathwaysLoaded() {
        if ((getActivity()!=null)) {
            MapEngineSettings mes = MapEngineSettings.load(getActivity().getApplicationContext());
            if ((mes != null)&&(getActivity()!=null)&&(mes.getMapSettings() != null)) {
                if (mes.getMapSettings().getLegendEnabled()) {
                    if (PISThemePathwaySingleton.getInstance().hasActivePathway()) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (legendContainer != null) {
                                    legendContainer.setVisibility(View.VISIBLE);

                                }
                            }
                        });
                    }

                }
                else{

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (legendButton != null) {
                                legendButton.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
        }

    }
    @Override
    public void notifySystemLocationFound(Location location) {

    }

    /**
     * Returns the controller's count for the id, or 0 when the controller or the id is missing.
     */
    public int reset_Colors_placeIds(String destinationId) {
        int answer=0;
        if ((mapController != null)&&(destinationId!=null)) {
             answer = mapController.countPlaceIds(destinationId);


        }
        return answer;
    }

    /**
     * Dispatches by request code. 0 reloads the installed bundle, 1 and 2 centre on a place id
     * returned by search, 3 starts a go-to, and 4 requests parking navigation. Cases 1 to 4 break
     * only inside their OK branch, so any other result falls through the later cases into default,
     * which forwards to the map downloader. Codes 7, 8 and unknown codes also end in default.
     */
    @Override
    public void onActivityResult(int request_code, int result, Intent intent)
    {
        Log.d("PISMyMapFragment", "request_code:" + request_code);
        switch(request_code)
        {
            case INSTALL_MAP_BUNDLE_REQUEST:
                // Start map loading
                if(result == Activity.RESULT_OK)
                {
                    // Get parameters from preference again, they should have changed
                    SharedPreferences preferences = getActivity().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
                    // The install activity records the config file name in the "preferenceFile"
                    // store, with "vg_config.xml" as the fallback. Only the file name is
                    // refreshed; the secret code, license and version stay as they are in the
                    // current mapConfig, which must therefore be non-null.
                    mapConfig.configFile   = preferences.getString("vg_config_xml", "vg_config.xml");

                    // A bundle that fails verification is neither saved nor loaded, and
                    // verifyMyMap shows the error toast itself.
                    if (true == verifyMyMap(mapConfig))
                    {
                        // Save configuration as default for next application launch
                        mapConfig.save(getActivity());


                        // Load the map
                        PISMyMapFragment.this.loadMap(PISMyMapFragment.this.mapConfig);
                    }
                }
                else
                {
                    Log.d("PISMyMapFragment", "Map installation failed");
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(PISMyMapFragment.this.getActivity().getApplicationContext(), R.string.messageMapInstallationFailed, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;

            case 1:
                if(result == getActivity().RESULT_OK)
                {

                    // Requests 1 and 2 use different extra keys for the returned place id, and
                    // request 3 uses the same key as request 2.
                    if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.placeId")) {
                        String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.SearchTool.extra.placeId");
                        if (placeId != null) {
                            setupViewPointFromPlaceId(placeId, true);
                        }
                    }
                    break;
                }
            case 2:

                if(result == getActivity().RESULT_OK)
                {

                    if (intent.hasExtra("com.renvotia.pisvisioglobe.search.extra.placeId")) {
                        String placeId = intent.getExtras().getString("com.renvotia.pisvisioglobe.search.extra.placeId");
                        if (placeId != null) {
                            setupViewPointFromPlaceId(placeId, true);
                        }
                    }
                    break;
                }
            case 3:

                if(result == getActivity().RESULT_OK)
                {

                    if (intent.hasExtra("com.renvotia.pisvisioglobe.search.extra.placeId")) {
                        String placeId = intent.getExtras().getString("com.renvotia.pisvisioglobe.search.extra.placeId");
                        if (placeId != null) {
                            set_requestGoTo(true, placeId, true);
                        }
                    }
                    break;
                }
            case 4:

                if(result == getActivity().RESULT_OK)
                {
                    // Only the flag is set here. The parking route starts on the next fix
                    // delivered to notifyNewPosition.
                    set_requestGoToParkingPlace(true, true);
                    break;
                }
            case 7:
                getActivity();

            default:

                if(null != mapDownloader)
                {
                    mapDownloader.onActivityResult(request_code, result, intent);
                }
                break;
        }

    }

    /**
     * Registers the broadcast receiver here, before any view exists, so map requests are received
     * from creation onward. onResume registers it again, and onPause and onDestroyView unregister
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        registerReceivers(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pismain_layout, container, false);
    }

    /**
     * Resets per-view flags, binds the views, and then chooses the bundle. The saved config is
     * used unless a redraw is forced, version data or a saved config is missing, or the saved
     * version is older than defaultVersionMap. In those cases the default config with an empty
     * file name is used, and loadLocalMap opens the installer. The default name, version and
     * secret code setters only matter when called before this runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        poisLoaded = false;
        allBeaconsDisplayed = false;
        allBeaconsUsedDisplayed = false;
        allKBeaconsDisplayed = false;
        floorNamesAdapter = new ArrayAdapter<>(getActivity(), R.layout.pis_flooritem);
        floorNamesAdapter.setDropDownViewResource(R.layout.pis_flooritem);
        bindViews(view, savedInstanceState);
        // Default map bundle, used when no newer local map is available
        MapConfig defaultConfig = new MapConfig();
        defaultConfig.secretCode = defaultSecretCode;
        defaultConfig.configFile = "";
        defaultConfig.version = defaultVersionMap;
        mapConfig = MapConfig.load(getActivity());
        VersionDataStore versionDataStore = VersionDataStore.load(getActivity());
        AppPreferences settings = AppPreferences.load(getContext());
        // Example: a saved version "100" against a default "200" is older, so the default config
        // replaces it. The forced-redraw flag is cleared as soon as it is used here.
        if (settings.isForceRedrawMapEnabled() || versionDataStore == null || mapConfig == null || true == isVersionOlder(mapConfig.version, defaultConfig.version)) {
            mapConfig = defaultConfig;
            settings.setForceRedrawMapEnabled(false);
            settings.save(getContext());
        }
        loadLocalMap(mapConfig);
    }

    /**
     * Releases the map controller, icon cache, marker layer, stacked view and downloader. It then
     * stops both timers and any pending handler posts, drops the view references, unloads the
     * engine configuration, and detaches the surface view from its parent. The engine data is
     * unloaded before the view is removed.
     */
    @Override
    public void onDestroy() {

        if(null != mapController)
        {
            mapController.clearPlaceMarkers();
            mapController.release();
            mapController = null;
        }
        if(null != routeLayerController)
        {
            routeLayerController.release();
            routeLayerController = null;
        }
        if(null != poiLayerController)
        {
            poiLayerController.release();
            poiLayerController = null;
        }
        if(null != stackedLayerController)
        {
            stackedLayerController.release();
            stackedLayerController = null;
        }
        if(null != mapDownloader)
        {
            mapDownloader.release();
            mapDownloader = null;
        }

        stopCheckKeepInterfaceAlive();
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        releaseViews();
        Log.i(LOG_TAG,"stop POI destry");

        if (surfaceView != null) {

            if ((surfaceView.getApplication() != null) && (surfaceView.getApplication().editEngine() != null) && (surfaceView.getApplication().editEngine().editDatabase() != null)) {
                surfaceView.getApplication().editEngine().editDatabase().unloadConfiguration();
            }

            if (((ViewGroup) surfaceView.getParent()) != null) {
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
        }
        surfaceView = null;
        mapConfig = null;
        Log.i(LOG_TAG,"end of destroy Map");
        super.onDestroy();
        Log.i(LOG_TAG,"end of destroy Map 2");


    }

    /**
     * Stops map broadcasts when the view goes away; the receiver is unregistered only while the
     * fragment is still attached.
     */
    @Override
    public void onDestroyView() {
        if(getActivity()!=null) {
            if (intentReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(intentReceiver);
            }
        }

        super.onDestroyView();
    }

    /**
     * Handles the debug menu items only when the base class did not: start or stop every
     * registered event source, toggle map point visibility on the render thread, or clear the
     * saved bundle and restart the activity so that installation runs again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!super.onOptionsItemSelected(item)){
            int id = item.getItemId();
            if (id == R.id.menuItemStartInjectPosition) {
                EventDispatcher eventDispatcher = EventDispatcher.getInstance();

                for (String prv : eventDispatcher.getEventNames(false)) {
                    eventDispatcher.findEvent(prv).start();
                }
            } else if (id == R.id.menuItemStopInjectPosition) {
                EventDispatcher eventDispatcher = EventDispatcher.getInstance();

                for (String prv : eventDispatcher.getEventNames(false)) {
                    eventDispatcher.findEvent(prv).stop();
                }
            } else if (id == R.id.menuItemMapPoints) {
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        toggleMapPoints();
                    }
                });
            } else if (id == R.id.menuItemResetConfig) {
                // Remove map bundle info from preferences and restart activity
                MapConfig.clear(getActivity());
                // Restarting with the same intent makes onViewCreated find no saved config and
                // open the installer.
                Log.i(LOG_TAG, "Simulating restart of the application to see the changes, this code is for development only");
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Detaches the listeners and stops the POI timer, pauses rendering, and stops receiving map
     * broadcasts until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG,"une pause: stop poi");

        detachClickListeners();
        if(null != surfaceView)
        {
            surfaceView.pauseRendering();
            surfaceView.onPause();
        }
        Log.i(LOG_TAG, "mise en pause");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(intentReceiver);
    }

    /**
     * Wires every button for the foreground session and then replays state. The last known
     * position is pushed through notifyNewPosition, the routing preference is applied, and either
     * a forced map redraw or a pending legend request is acted on. A redraw takes precedence and
     * leaves the legend request set for a later resume.
     */
    private void attachClickListeners() {

        if (ForegroundStateManager.getInstance().isReady()) {
            ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.MAPDISPLAYED);
        }
        // Both the floor-up button and the switch button move one floor up.
        goToFloorUpButton.setOnClickListener(new NextFloorClickListener());
        goToFloorDownButton.setOnClickListener(new PreviousFloorClickListener());

        switchFloorUpButton.setOnClickListener(new NextFloorClickListener());

        setParkPositionButton.setOnClickListener(new SetParkPositionClickListener());
        goToParkingSpotButton.setOnClickListener(new GoToParkingClickListener());
        resetParkButton.setOnClickListener(new ResetParkClickListener());
        clearRouteButton.setOnClickListener(new ClearRouteClickListener());
        computeRouteButton.setOnClickListener(new ComputeRouteClickListener());
        searchButton.setOnClickListener(new SearchClickListener());
        legendButton.setOnClickListener(new LegendClickListener());
        switchFocusLocButton.setOnClickListener(new LocateClickListener());;
        logoPisButton.setOnClickListener(new VersionInfoClickListener());


        // Tapping the compact panel expands the floor list.
        level3Container.setOnClickListener(new AccuracyToggleClickListener());
        floorListView.setOnScrollListener(new FloorListScrollListener());
        if (tapDetector != null) {
            tapDetector.setOnClickListener(new MapTapClickListener());
        }
        if(null != PositionManager.getInstance() && null != PositionManager.getInstance().getCurrentPosition() ) {
            notifyNewPosition(PositionManager.getInstance().getCurrentPosition(), PositionManager.getInstance().getCurrentBeacon(), PositionManager.getInstance().getBeaconLevel());
        }
        applyRoutingPreference();
        AppPreferences settings = AppPreferences.load(getContext());
        if( settings.isForceRedrawMapEnabled()){
            //Ask user to redraw the map and to select the default floor to be displayed
            redrawLocalMap();
        }
        else if (is_requestOpenLegend() && legendButton != null) {
            //if legend request is pending from a previous activity, trigger the action
            set_requestOpenLegend(false);
            legendButton.callOnClick();
        }
    }
    /**
     * Reverses attachClickListeners so paused views do not queue work, then cancels the POI timer.
     */
    private void detachClickListeners() {
        clearSelections();
        if (goToFloorUpButton != null) {
            goToFloorUpButton.setOnClickListener(null);
        }
        goToFloorDownButton.setOnClickListener(null);

        switchFloorUpButton.setOnClickListener(null);

        setParkPositionButton.setOnClickListener(null);
        goToParkingSpotButton.setOnClickListener(null);
        resetParkButton.setOnClickListener(null);
        searchButton.setOnClickListener(null);
        clearRouteButton.setOnClickListener(null);
        computeRouteButton.setOnClickListener(null);
        switchFocusLocButton.setOnClickListener(null);
        logoPisButton.setOnClickListener(null);
        level3Container.setOnClickListener(null);
        floorListView.setOnScrollListener(null);
        if (legendButton != null)
            legendButton.setOnClickListener(null);

        if (tapDetector != null) {
            tapDetector.setOnClickListener(null);
        }
        stopPoiTask();
    }

    /**
     * Drops view references and stops the POI timer. poisLoaded is reset, so waypoints are shown
     * again for the next view.
     */
    private void releaseViews() {
        // Release all UI handles
        levelContainer = null;

        currentFloorText = null;

        goToFloorUpButton = null;

        goToFloorDownButton = null;

        switchFloorUpButton = null;

        parkingMenuContainer = null;

        setParkPositionButton = null;

        goToParkingSpotButton = null;

        resetParkButton = null;

        searchContainer = null;
        searchButton = null;

        routeContainer = null;
        clearRouteButton= null;
        computeRouteButton= null;
        locationContainer = null;
        compassButton = null;
        switchFocusLocButton = null;
        logoContainer = null;
        logoPisButton = null;

        tapDetector = null;

        legendButton = null;
        legendContainer = null;
        searchToolContainer = null;
        level3Container = null;
        level1Container = null;
        toolsContainer = null;

        floorSelectedContainer = null;
        floorNameText = null;
        floorNameBisText = null;

        mapLayerStore = null;
        geoPosition = null;
        poisLoaded = false;
        allBeaconsDisplayed=false;
        allBeaconsUsedDisplayed=false;
        Log.i("PISMyMapFragment","stop POI destroy");
        stopPoiTask();

    }

    /**
     * Shows Stop when the source named PiLocationProvider is active and Start otherwise. Nothing
     * changes when the Stop item is not in the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Update menu item visibility
        MenuItem miStop = menu.findItem(R.id.menuItemStopInjectPosition);
        MenuItem miStart = menu.findItem(R.id.menuItemStartInjectPosition);

        LocationProviderSource source = EventDispatcher.getInstance().findEvent("PiLocationProvider");
        if ((source != null) &&
                (source.isActive())) {
            if (miStop != null) {
                miStop.setVisible(true);
                miStop.setEnabled(true);
                miStart.setVisible(false);
            }
        }
        else {

            if(null != miStop) {
                miStop.setVisible(false);
                miStart.setVisible(true);
                miStart.setEnabled(true);
            }
        }
    }


    /**
     * Attaches listeners, resumes rendering, queues pending requests for the render thread, and
     * registers the receiver again. Unregistering first avoids a second registration of the same
     * receiver, which onCreate already registered.
     */
    @Override
    public void onResume() {
        super.onResume();

        attachClickListeners();
        if(null != surfaceView) {
            surfaceView.resumeRendering();
            surfaceView.onResume();
        }
        applyPendingRequests();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(intentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(intentReceiver, buildIntentFilter());

    }

    /**
     * Passes the new size to the stacked layer view and applies its options again.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (stackedLayerController != null) {
            stackedLayerController.setSize(width, height);
        }
        configureStackedLayerAndCameraHandler();
    }

    @Override
    public void onSurfaceDestroyed() {

    }

    /**
     * Runs stored requests on the render thread once the controller exists, then loads POIs,
     * refreshes pathways, shows selections and applies any pending go-to. The two warning toasts
     * are checked right after queueing, on the calling thread.
     */
    private void applyPendingRequests() {
        if(surfaceView!=null){
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(mapController!= null) {
                        // Start request: centre on the start place and mark it as the route start.
                        // If an end place is also stored, it becomes the route end and both
                        // requests are cleared. Because the start and finish setters also cancel
                        // any go-to, consuming these requests cancels a pending go-to as well.
                        if(is_requestSetStart()) {

                            if (startPlaceId != null){
                                setupViewPointFromPlaceId(startPlaceId, false);
                                if (mapController.canHandle(TouchHandler.Phase.eStart))
                                    mapController.dispatchPhase(TouchHandler.Phase.eStart);
                                mapController.onTouchLayer(TouchHandler.Phase.eStart, startPlaceId);
                                // Clears the start flag but keeps the id, so the finish branch
                                // below can still use it.
                                set_requestSetStart(false,startPlaceId,false);
                            }
                            if (endPlaceId != null)  {
                                if (mapController.canHandle(TouchHandler.Phase.eEnd))
                                    mapController.dispatchPhase(TouchHandler.Phase.eEnd);

                                mapController.onTouchLayer(TouchHandler.Phase.eEnd, endPlaceId);
                                set_requestSetStart(false, null, false);
                                set_requestSetFinish(false, null, false);

                            }

                        }
                        // The finish request mirrors the start branch with the roles swapped.
                        if(is_requestSetFinish()) {

                            if (endPlaceId != null) {
                                setupViewPointFromPlaceId(endPlaceId,false);
                                if (mapController.canHandle(TouchHandler.Phase.eEnd))
                                    mapController.dispatchPhase(TouchHandler.Phase.eEnd);
                                mapController.onTouchLayer(TouchHandler.Phase.eEnd, endPlaceId);
                                set_requestSetFinish(false,endPlaceId,false);
                            }
                            if (startPlaceId != null)  {

                                if (mapController.canHandle(TouchHandler.Phase.eStart))
                                    mapController.dispatchPhase(TouchHandler.Phase.eStart);

                                mapController.onTouchLayer(TouchHandler.Phase.eStart, startPlaceId);
                                set_requestSetStart(false, null, false);
                                set_requestSetFinish(false, null, false);

                            }

                        }
                        // Focus is applied only while location following is off and the locate
                        // button exists; otherwise the request stays set.
                        if( is_requestFocusToPosition()  && (!mapController.isLocationEnabled())){
                            if(switchFocusLocButton!=null) {
                                mapController.setLocationEnabled(true);
                                mapController.updateLocation();
                                set_requestFocusToPosition(false);
                            }
                        }

                        // Centering turns location following off first, so the camera stays on the
                        // place instead of following the user.
                        if( is_requestCenterToPlaceId()  && ((get_extPlaceId()!=null))){
                            mapController.setLocationEnabled(false);
                            setupViewPointFromPlaceId(get_extPlaceId(),true);
                            set_requestCenterToPlaceId(false, null);
                        }
                        loadPois();
                        refreshOverlays();
                        displaySelections();
                        warmPositionWaiting();

                    }
                }
            });

            warmBLEConsume();
            warmBLENotActivated();
        }

    }

    /**
     * Initializes the search index on every call, but shows waypoints for the index's types only
     * once per view and then arms the POI timer. When that timer fires, poisLoaded is already
     * true, so the call only initializes the index again.
     */
    private void loadPois() {
        SearchIndexManager indexer = SearchIndexManager.getInstance();

        indexer.init(getActivity().getApplicationContext());

        if(null != mapController && !poisLoaded) {
            ArrayList lpoi = new ArrayList<>(indexer.getTypes());
            mapController.showWaypoints(lpoi);
            poisLoaded=true;
            startPoiTask();
        }

    }

    private void refreshOverlays() {
        if(mapController!= null) {
            mapController.showThematicPathway();

        }
    }

    /**
     * Replaces any armed timer with a new one that queues loadPois on the render thread after 3600
     * ms. A cancelled java.util.Timer cannot schedule again, which is why stopPoiTask discards
     * both objects and a new pair is built here.
     */
    private void startPoiTask() {
        Log.i(LOG_TAG, "startTaskScanPOIs ");
        stopPoiTask();
        if (poiTask == null) {
            poiTask = new TimerTask() {
                @Override
                public void run() {
                    if(null != PISMyMapFragment.this.surfaceView) {
                        PISMyMapFragment.this.surfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                    PISMyMapFragment.this.loadPois();

                            }
                        });
                    }
                }
            };
        }

        if (poiTask != null) {
            if (poiTimer == null) {
                poiTimer = new Timer();
            }
            poiTimer.schedule(poiTask, 3600);
        }

    }



    /**
     * Cancels both task and timer and nulls them, only when a task exists.
     */
    private void stopPoiTask() {
        if (poiTask != null) {
            poiTask.cancel();
            if (poiTimer != null) {
                poiTimer.cancel();
                poiTimer.purge();
            }
            poiTask = null;
            poiTimer = null;
            Log.i(LOG_TAG, "demande d'arret");

        }
    }
    /**
     * On the render thread, clears the route and its overlays, resets the controller, and then
     * dispatches start and end phases where they are allowed.
     */
    class ClearRouteClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mapController != null) {
                        mapController.clearRouteState();
                        mapController.refreshNavigationOverlays();
                        mapController.reset();
                        if(mapController.canHandle(TouchHandler.Phase.eStart))
                            mapController.dispatchPhase(TouchHandler.Phase.eStart);

                        if (mapController.canHandle(TouchHandler.Phase.eEnd)) {
                            mapController.dispatchPhase(TouchHandler.Phase.eEnd);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the controller to recompute the route from its current endpoints on the render thread.
     */
    class ComputeRouteClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mapController != null) {
                        mapController.updateRouteEndpoints();
                    }
                }
            });
        }
    }
    /**
     * Routes to the saved parking spot on the render thread.
     */
    class GoToParkingClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {

                    if (mapController != null)
                    {
                        mapController.navigateToParkingSpot();
                    }
                }
            });
        }
    }
    /**
     * Asks the controller, on the render thread, to confirm resetting the parking spot, passing 0.
     */
    class ResetParkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mapController != null)
                    {
                        mapController.confirmResetParkingSpot(0);
                    }
                }
            });
        }
    }


    /**
     * Saves the parking spot on the render thread, passing 0.
     */
    class SetParkPositionClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mapController != null)
                    {
                        mapController.saveParkingSpot(0);
                    }
                }
            });
        }
    }
    /**
     * Marks the panel as active, suppresses the battery warning, resets compass calibration, and
     * opens the legend activity with request code 8. That code ends in onActivityResult's default
     * branch.
     */
    class LegendClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            set_keepRightInterfaceAlive(true);
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {

                    if (mapController != null)
                    {

                        PISMyMapFragment.this.set_warmBleDisplay(false);
                        mapController.setCompassCalibrationDone(false);
                        Intent i = new Intent(getActivity(), PISLegendActivity.class);
                        startActivityForResult(i, 8);

                    }

                }
            });
        }
    }
    /**
     * Marks the panel as active, suppresses both warnings, resets compass calibration, and shows
     * the search window.
     */
    class SearchClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            set_keepRightInterfaceAlive(true);
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mapController != null)
                    {
                        PISMyMapFragment.this.set_warmBleDisplay(false);
                        PISMyMapFragment.this.set_warmBLENotActivatedDisplay(false);
                        mapController.setCompassCalibrationDone(false);
                        showSearchWindow();

                    }
                }
            });
        }
    }
    /**
     * Toggles location following and reports the matching foreground state. When following is
     * turned on, it also moves the camera to the current location.
     */
    class LocateClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            PISMyMapFragment.this.set_keepRightInterfaceAlive(true);
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {

                    if(null != mapController)
                    {

                        if(true == mapController.isLocationEnabled())
                        {
                            if (ForegroundStateManager.getInstance().isReady()){
                                ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.MAPDISPLAYED);
                            }
                            mapController.setLocationEnabled(false);

                        }
                        else
                        {
                            if (ForegroundStateManager.getInstance().isReady()){
                                ForegroundStateManager.getInstance().setState(ForegroundStateManager.AppState.FOCUSONLOCATION);
                            }
                            mapController.setLocationEnabled(true);
                            mapController.updateLocation();

                        }
                    }
                }
            });
        }
    }
    public void set_requestOpenNew(Boolean open, int index) {
        Log.i(LOG_TAG,"test open news");
        requestOpenNew = open;
        requestOpenNewIndex = index;
    }

    /**
     * Cancels any go-to and parking request and stores the place to centre on.
     * applyPendingRequests centres only when the id is non-null.
     */
    public void set_requestCenterToPlaceId(Boolean open, String placeId) {
        this.set_requestGoTo(false, null,false);
        this.set_requestGoToParkingPlace(false, false);

        requestCenterToPlaceId = open;
        this.set_extPlaceId(placeId);
    }

    public void set_requestOpenLegend(boolean open) {
        requestOpenLegend = open;
    }
    /**
     * Stores the route start. Like the finish setter below, it first cancels any go-to and parking
     * request.
     */
    public void set_requestSetStart(Boolean open, String placeId, Boolean backward) {
        this.set_requestGoTo(false, null,false);
        this.set_requestGoToParkingPlace(false, false);

        requestSetStart = open;

        startPlaceId = placeId;
    }
    public void set_requestSetFinish(Boolean open, String placeId, Boolean backward) {
        this.set_requestGoTo(false, null,false);
        this.set_requestGoToParkingPlace(false, false);

        requestSetFinish = open;

        endPlaceId = placeId;
    }

    public void setGotLocationManagerLoaded(boolean gotLocation) {
        this.locationManagerLoaded = gotLocation;
    }
    /**
     * Shows or clears all location markers on the UI thread and records the state. Without a
     * controller, nothing changes.
     */
    public void set_displayAllBeacons(final boolean display) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (display) {
                        if (mapController != null) {
                            mapController.showLocationMarkers();
                            allBeaconsDisplayed = true;
                        }
                    }
                    else if (mapController != null) {
                        mapController.clearLocationMarkers();
                        allBeaconsDisplayed = false;
                    }
                }
            });
        }
    }
    /**
     * Turning this on only sets the flag that notifyNewPosition checks before drawing the beacons
     * used for each fix. Turning it off clears the drawn markers. Both need a controller, so calls
     * before the map loads change nothing.
     */
    public void set_displayAllBeaconsUsed(final boolean display) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (display) {
                        if (mapController != null) {
                            allBeaconsUsedDisplayed = true;
                        }
                    }
                    else if (mapController != null) {
                        mapController.clearDestinationMarkers();
                        allBeaconsUsedDisplayed = false;
                    }
                }
            });
        }
    }
    /**
     * Shows or clears beacon markers on the UI thread and records the state. Without a controller,
     * nothing changes.
     */
    public void set_displayAllKBeacons(final boolean display) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (display) {
                        if (mapController != null) {
                            mapController.showBeaconMarkers();
                            allKBeaconsDisplayed = true;
                        }
                    }
                    else if (mapController != null) {
                        mapController.clearBeaconMarkers();
                        allKBeaconsDisplayed = false;
                    }
                }
            });
        }
    }
    /**
     * Shows or hides the debug text on the UI thread.
     */
    public void set_displayNearestBeacon(final boolean display) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (display) {
                        if (debugLogText != null) {
                            debugLogText.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (debugLogText != null) {
                        debugLogText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * Attaches everything that depends on loaded map data, on the render thread during loadMap.
     * With several layers the fragment observes view changes to follow floor switches; with one
     * layer the floor controls are hidden. Then, for each optional data set that loaded, it adds
     * place overlays, route overlays and navigation overlays, and finally the position tracker
     * with its avatar layers.
     */
    public void setupAppBlocks()
    {
        if (true == mapController.isEngineReady()) {
            VgLayerVector layers = surfaceView.getApplication().editEngine().editLayerManager().editLayers();
            long nbLayers = layers.size();

            if (nbLayers > 0) {

                if (nbLayers > 1) {

                    mapController.addViewObserver(this);
                }
                else{

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchFloorUpButton.setVisibility(View.INVISIBLE);
                                goToFloorDownButton.setVisibility(View.INVISIBLE);
                                goToFloorUpButton.setVisibility(View.INVISIBLE);
                                currentFloorText.setVisibility(View.INVISIBLE);
                                levelContainer.setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                }
                // Create stacked layer controller
                stackedLayerController = new StackedLayerController(surfaceView,mapController,surfaceView.getWidth(),surfaceView.getHeight());
                // The stacked layer controller listens to map view changes and is given its
                // options right away.
                mapController.setMapViewListener(stackedLayerController);

                configureStackedLayerAndCameraHandler();

                mapLayerStore = null;
                mapLayerStore = ExhibitDatabaseHelper.getInstance(this.getActivity().getApplicationContext());

                // Create map Layer objects
                if (true == mapController.isMapLoaded()) {
                    ViewGroup vgOverlayContainer = (ViewGroup) getActivity().findViewById(R.id.SurfaceViewFrame);

                    // The cursor overlay observes view changes and is also handed to the place
                    // launcher.
                    PlaceCursorController cursorOverlay = new PlaceCursorController(this.getActivity(), mapController, surfaceView, vgOverlayContainer);
                    mapController.addViewObserver(cursorOverlay);

                    PlaceLauncher placeLauncher = new PlaceLauncher(this.getActivity(),mapController, surfaceView,vgOverlayContainer, mapLayerStore, cursorOverlay);
                    mapController.setOverlay(placeLauncher);
                    mapController.addViewObserver(placeLauncher);

                    // Place icons are applied once and the updater is released immediately.
                    PlaceIconUpdater placeIconUpdater = new PlaceIconUpdater(surfaceView, routeLayerController, getActivity());
                    placeIconUpdater.applyPlaceIcons();
                    placeIconUpdater.release();
                }

                // Create route objects
                if (true == mapController.isRoutingLoaded()) {
                    RouteOverlayController routeOverlay = new RouteOverlayController(surfaceView,routeLayerController, poiLayerController, mapController.routeCallback,mapController);
                    mapController.setRoutePointHandler(routeOverlay);
                    mapController.addRouteDisplay(routeOverlay);
                    // The fragment is added as a route display, so its createRouteObjects and
                    // clear callbacks drive the route buttons.
                    mapController.addRouteDisplay(this);

                    SharedPreferences preferences = this.getActivity().getSharedPreferences(getActivity().getApplicationInfo().packageName, Context.MODE_PRIVATE);
                    // disabledRoute is loaded here from the package-named preference file; the
                    // controller gets the value later from applyRoutingPreference.
                    set_DisabledRoute(preferences.getBoolean("PISRoutingForHandicappedEnabled", false));


                }
                if (true == mapController.isNavigationLoaded()) {
                    ParkingOverlay parkingOverlay = new ParkingOverlay(surfaceView);
                    mapController.setNavigationRequester(parkingOverlay);

                    FrameLayout vgOverlayContainer = (FrameLayout) getActivity().findViewById(R.id.SurfaceViewFrame);
                    PositionTrackingOverlay positionTrackingOverlay = new PositionTrackingOverlay(this.getActivity(),mapController, surfaceView, vgOverlayContainer);
                    mapController.addNavigationOverlay(positionTrackingOverlay);


                    compassOverlay = new NavigationController();

                    mapController.addNavigationObserver(compassOverlay);


                }
                if (haveGotLocationManagerLoaded()) {
                    // Create location provider
                    currentPositionProvider = new PositionTracker("CurrentPositionProvider",this.getActivity(),surfaceView,mapController);
                    avatarDiscLayer = new AvatarDiscLayer(surfaceView ,routeLayerController,poiLayerController,"AvatarDisc");


                    // Registering the tracker as an event lets the dispatcher start and stop it by
                    // name, which notifyNewPosition relies on. Each avatar layer and the
                    // controller then listen to that event.
                    EventDispatcher eventDispatcher = EventDispatcher.getInstance();
                    eventDispatcher.registerEvent(currentPositionProvider);

                    MapEngineSettings mes = MapEngineSettings.load(getActivity().getApplicationContext());
                    if ((mes!= null)&&(mes.getMapSettings() != null)) {
                        if (mes.getMapSettings().getParkingModuleEnabled()) {
                            mapController.showParkingSpot();
                        }
                    }
                    avatarLayer = new PoiMarker(surfaceView,routeLayerController,poiLayerController,"Avatar",R.drawable.avatar);
                    avatarGpsLayer = new PoiMarker(surfaceView,routeLayerController,poiLayerController,"AvatarGPS",R.drawable.avatar_ontrack);

                    eventDispatcher.addListener(currentPositionProvider.getName(), avatarLayer);
                    eventDispatcher.addListener(currentPositionProvider.getName(), avatarGpsLayer);
                    eventDispatcher.addListener(currentPositionProvider.getName(), avatarDiscLayer);

                    eventDispatcher.addListener(currentPositionProvider.getName(), mapController);

                    // Location following starts on after a load.
                    mapController.setLocationEnabled(true);
                }
            }
        }
    }
    public void setupAppState()
    {
    }
    /**
     * Fills both floor adapters on the UI thread from FloorManager's floors and the engine's
     * layers, then shows the default level in the label and selects it in the list.
     */
    public void setupLayerAdapter() {
        VgLayerVector layers = surfaceView.getApplication().editEngine().editLayerManager().editLayers();
        final int nbLayers = (int) layers.size();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    floorListView.setAdapter(floorListAdapter);

                    if ((floorNamesAdapter != null) && (floorListAdapter!=null)&&(floorNamesAdapter != null)) {
                        int idx = 0;
                        floorNamesAdapter.clear();
                        floorListAdapter.clear();
                        Log.i(LOG_TAG, "nb floor:" + nbLayers);

                        if(FloorManager.getInstance().getFloors()!=null) {


                            int adapterPosition = 0;
                            for (Floor floor: FloorManager.getInstance().getFloors()) {


                                for (int i = 0; i < nbLayers; i++) {

                                    // Each floor joins both adapters at most once, in FloorManager
                                    // order, and floors without a matching layer are left out.
                                    // Example: floors B, G, 1 with layers G and 1 give [G, 1].
                                    if(floor.getAlias().trim().equalsIgnoreCase(layers.get(i).getName())) {
                                        floorListAdapter.add(floor);
                                        floorNamesAdapter.add(layers.get(i).getName());

                                        // idx marks the default level. With a null default level
                                        // it stays 0, the first listed floor.
                                        if (layers.get(i).getName().trim().equals(get_DefaultLevel())) {
                                            idx = adapterPosition;
                                        }
                                        adapterPosition++;
                                        break;
                                    }


                                }

                            }
                            Log.i(LOG_TAG, "imPisLayersAdapter Size:" + floorListAdapter.getCount());

                        }
                        Log.i(LOG_TAG, "idx:" + idx + ":default name floor:" + get_DefaultLevel());
                        if ((floorNamesAdapter != null)&&(floorListAdapter!=null)&&(floorNamesAdapter != null)) {

                            if ((idx > -1) && (idx < floorNamesAdapter.getCount())) {
                                Log.i(LOG_TAG, "idx:" + idx + ":name floor:" + get_DefaultLevel());
                                currentFloorText.setText(floorNamesAdapter.getItem(idx));
                                // The list selection uses findFloorIndex, so it matches on Floor
                                // alias rather than on adapter position.
                                int dx = findFloorIndex(get_DefaultLevel());
                                floorListAdapter.setSelectedPosition(dx);
                                floorListView.setSelection(dx);
                                Floor floor = floorListAdapter.getItem(dx);
                                if (floor != null) {
                                    applyFloorColors(floor);
                                }


                            }
                        }

                    }
                }
            });
        }
    }
    /**
     * Moves the camera to a place's viewpoint on the render thread, after switching off
     * interaction and location following. Needs a non-null mapController with a loaded map.
     * Unknown ids stop at the failed place lookup. The camera altitude is first capped at 28. With
     * valid set, the place is also announced as a named position at altitude 1.0 and the overlay
     * is shown.
     */
    public void setupViewPointFromPlaceId(final String placeId, final boolean valid) {
        // Check if place id is known
        if ((placeId != null)&&(true ==(this.mapController.isMapLoaded()) ))
        {
            surfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    // Get the module manager
                    VgIModuleManager moduleManager = surfaceView.getApplication().editModuleManager();

                    if(null != moduleManager)
                    {
                        // Get map module
                        VgIModule module = moduleManager.queryModule("Map");

                        if(null != module)
                        {
                            // Cast module to map module
                            VgIMapModule mapModule = libVisioMove.castToIMapModule(module);
                            VgPlaceDescriptor placeDesc = new VgPlaceDescriptor();

                            // Get place descriptor from id
                            if (mapModule.queryPlaceDescriptor(placeId, placeDesc) == true) {
                                PISMyMapFragment.this.mapController.setInteractive(false);
                                PISMyMapFragment.this.mapController.setLocationEnabled(false);
                                VgPosition currentPosition = surfaceView.getApplication().editEngine().editCamera().getPosition();
                                if (currentPosition.getMZOrAltitude() > 28) {
                                    currentPosition.setMZOrAltitude(28);
                                    surfaceView.getApplication().editEngine().editCamera().setPosition(currentPosition);

                                }
                                // get position
                                VgPosition pos = new VgPosition(placeDesc.getMViewpoint().getMPosition());
                                pos.setMZOrAltitude(1.0);
                                // The move uses the viewpoint's original position; only the copy
                                // announced below carries altitude 1.0.
                                PISMyMapFragment.this.mapController.moveToPosition(placeDesc.getMViewpoint().getMPosition(), placeDesc.getMLayerName(), false);


                                if (valid) {
                                    PISMyMapFragment.this.mapController.onNamedPositionUpdated(placeId, pos);

                                    PISMyMapFragment.this.mapController.showOverlay();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void release() {

    }

    @Override
    public void viewDidChange(MapScene mapScene, boolean changed) {

    }

    @Override
    public void viewWillChange(MapScene mapScene, boolean changed) {

    }

    /**
     * Shows the search container on the UI thread, if it is bound.
     */
    public void showSearchWindow() {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchToolContainer != null) {
                        searchToolContainer.setVisibility(View.VISIBLE);
                    }
                }

            });
        }

    }
    /**
     * Cancels the current task, creates a new one, and schedules it once on the shared timer after
     * 3 × keepAliveDelay = 3000 ms. The task hands off to keepAliveRightInterfaceAlive. Scheduling
     * errors are logged and not thrown.
     */
    public void startTaskKeepAliveRightInterface() {
        stopCheckKeepInterfaceAlive();
        if (getActivity() != null) {
            try {
                if (keepAliveTask == null) {
                    keepAliveTask = new TimerTask() {
                        @Override
                        public void run() {
                            keepAliveRightInterfaceAlive();

                        }
                    };
                }

                if (keepAliveTask != null) {
                    if (keepAliveTimer == null) {
                        keepAliveTimer = new Timer();
                    }

                    keepAliveTimer.schedule(keepAliveTask, 3L * (long) keepAliveDelay);


                }
            } catch (Exception exception) {
                Log.e("PI (intern)", LOG_TAG + ":error to schedule job:" + exception.getMessage());
            }
        }
    }

    /**
     * Cancels and drops only the task; the timer stays for reuse.
     */
    public void stopCheckKeepInterfaceAlive() {

        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }

    }
    /**
     * Queries every point object and applies mapPointsVisible to each before flipping the flag.
     * Example: the flag starts false, so the first call hides all points and the second shows
     * them.
     */
    public void toggleMapPoints()
    {
        if(surfaceView.getApplication() != null)
        {
            // Create query
            VgQuery query = new VgQuery();

            // Make it a spatial query
            query.where("class", VgQuery.Operator.eEquals, "Vg3DModule::VgPoint");

            VgSpatialList mapPoints = new VgSpatialList();


            // Run the query
            mapPoints  = surfaceView.getApplication().editEngine().execute(query);


            for (int i = 0; i < mapPoints.size(); i++) {
                mapPoints.get(i).asPoint().setVisible(mapPointsVisible);
            }
            mapPointsVisible= !mapPointsVisible;
        }
    }

    /**
     * Clears the forced-redraw flag and the saved bundle, then opens the install activity. Its
     * result reloads the map through onActivityResult.
     */
    public void redrawLocalMap(){
        Log.d("TEST", "reload map");
        // Remove map bundle info from preferences and open the install activity
        AppPreferences settings = AppPreferences.load(getContext());
        settings.setForceRedrawMapEnabled(false);
        settings.save(getContext());
        MapConfig.clear(getActivity());
        Log.i(LOG_TAG, "Simulating restart of the application to see the changes, this code is for development only");
        Intent i = new Intent(getActivity(), InstallActivity.class);
        i.putExtra("preferenceID", "preferenceFile");
        startActivityForResult(i, INSTALL_MAP_BUNDLE_REQUEST);
    }
    /**
     * Pauses and hides the surface, then runs teardown on the render thread while blocking the
     * calling thread until it finishes. Teardown removes listeners from the tracker's event,
     * unregisters the tracker, clears overlays and route state, unloads the configuration, and
     * drops the controllers. It assumes currentPositionProvider exists whenever mapController
     * does. Exceptions while waiting are printed and swallowed.
     */
    public void unloadMap()  {
        if (null != surfaceView)
        {
            // Pause surface view
            surfaceView.pauseRendering();
            surfaceView.onPause();
            surfaceView.setVisibility(View.GONE);
            // Send a blocking task in the view
            final boolean[] status = new boolean[1];
            FutureTask<boolean[]> future = new FutureTask<>(new Runnable()
            {
                @Override
                public void run()
                {
                    if(null != mapController) {

                        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
                        if (mapController.isNavigationLoaded()){
                            eventDispatcher.removeListener(currentPositionProvider.getName(),locationMarkerLayer);

                            compassOverlay = null;
                        }
                        eventDispatcher.removeListener(currentPositionProvider.getName(), avatarLayer);
                        eventDispatcher.removeListener(currentPositionProvider.getName(), avatarGpsLayer);
                        eventDispatcher.removeListener(currentPositionProvider.getName(), avatarDiscLayer);
                        eventDispatcher.removeListener(currentPositionProvider.getName(), mapController);
                        eventDispatcher.unregisterEvent(currentPositionProvider);
                        currentPositionProvider = null;
                        mapController.hideOverlay();

                        mapController.clearRouteState();
                        mapController.refreshNavigationOverlays();
                        // Unload configuration
                        mapController.unloadConfiguration();
                        mapController = null;
                        routeLayerController = null;
                        poiLayerController= null;
                        stackedLayerController= null;


                    }
                    status[0] = true;
                }

            }, status);


            // Queue the task and wait for its completion
            surfaceView.queueEvent(future);

            try {
                future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Checks that a bundle loads by creating a separate surface view, queueing the load on it, and
     * waiting for the answer. On failure, the engine's error string is shown in a toast. If
     * waiting throws, the result array keeps its default of false.
     */
    public boolean verifyMyMap(MapConfig configValues) {

        VgMySurfaceView co = new VgMySurfaceView(getActivity());
        final MapConfig config = configValues;
        final boolean[] result = new boolean[1];
        FutureTask<boolean[]> future = new FutureTask<boolean[]>(new Runnable()
        {

            @Override
            public void run()
            {
                // Try to load configuration
                if(true != co.getApplication().editEngine().editDatabase().loadConfiguration(config.configFile,config.secretCode, config.licenseUrl))
                {

                    VgErrorCode err = co.getApplication().editEngine().getLastError();
                    final String errStr = co.getApplication().editEngine().getErrorString(err);
                    final String myMessage = getActivity().getResources().getString(R.string.messageErrorLoadConfigurationFailed) + ": " + errStr;

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity().getApplicationContext(), myMessage, Toast.LENGTH_LONG).show();
                        }
                    });




                    result[0] = false;
                }
                else result[0] = true;
            }
        }, result);
        co.queueEvent(future);
        boolean[] res = new boolean[1];
        try {
            res = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res[0];
    }

    /**
     * @return An intent filter for the actions handled by the map receiver
     */
    private IntentFilter buildIntentFilter() {
        // The first action goes to the constructor. The receiver's switch has no case for it or
        // for HIGHLIGHT_REQUEST, so those broadcasts are received without any effect.
        IntentFilter filter = new IntentFilter("com.renvotia.pisvisioglobe.PISMyMapFragment.MAP_INTENT");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.HIGHLIGHT_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.HIGHLIGHT_SELECTION_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.UNHIGHLIGHT_SELECTION_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.FOCUSPLACEID_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.SEARCHTOOL_FOCUSPLACEID_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_SEARCHTOOL_HIDEWINDOW_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_GOTOPLACEID_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REDRAW_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.RELOAD_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.PUTMARK_REQUEST");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REMOVEMARK_REQUEST");


        return filter;
    }
    /**
     * Registers the receiver with the activity's LocalBroadcastManager and creates the UI handler.
     */
    private void registerReceivers(Bundle savedInstanceState) {
        // Register as the receiver for the map actions
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(intentReceiver, buildIntentFilter());

        uiHandler = new Handler();
    }

    /**
     * Receiver for the map actions
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        // Translates local broadcasts into map actions: focus on or go to a place id, hide the
        // search window, count highlighted or unhighlighted selections, redraw or reload the
        // bundle, and put or remove a position marker. Place ids arrive under one shared extra
        // key, and selection requests use a separate key.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.FOCUSPLACEID_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) action focus placeid request");

                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId")) {
                            String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId");
                            Log.d(LOG_TAG,"PIS (intern) placeid to focus "+placeId);
                            if (placeId!=null){
                                setupViewPointFromPlaceId(placeId, true);
                            }

                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.SEARCHTOOL_FOCUSPLACEID_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) action focus placeid request");

                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId")) {
                            String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId");
                            Log.d(LOG_TAG,"PIS (intern) from SEARCHTOOL, placeid to focus "+placeId);
                            // The search window is hidden before the camera moves, so the map is
                            // visible when it focuses.
                            hideSearchWindow();
                            if (placeId!=null){
                                setupViewPointFromPlaceId(placeId, true);
                            }

                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_SEARCHTOOL_HIDEWINDOW_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) close");

                        hideSearchWindow();

                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.ACTION_GOTOPLACEID_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) action focus placeid request");

                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId")) {
                            String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.placeId");
                            Log.d(LOG_TAG,"PIS (intern) go to "+placeId);

                            if (placeId!=null)
                                set_requestGoTo(true, placeId, false);

                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.HIGHLIGHT_SELECTION_REQUEST":

                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.selection")) {
                            String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.selection");
                            Log.d(LOG_TAG,"PIS (intern) placeid to focus "+placeId);

                            if ((mapController!=null))
                                mapController.countSelectedPlaces(placeId);
                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.UNHIGHLIGHT_SELECTION_REQUEST":

                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.selection")) {
                            String placeId = intent.getExtras().getString("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.selection");
                            Log.d(LOG_TAG,"PIS (intern) placeid to focus "+placeId);

                            if ((mapController!=null))
                                mapController.countPlaceIds(placeId);

                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REDRAW_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) Redraw request ");

                        redrawLocalMap();
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.RELOAD_REQUEST":
                        Log.d(LOG_TAG,"PIS (intern) Reload request ");

                        // Reload reads the file name the installer stored, then verifies, saves
                        // and loads it the same way as onActivityResult's install branch.
                        SharedPreferences preferences = getActivity().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
                        mapConfig.configFile   = preferences.getString("vg_config_xml", "vg_config.xml");
                        if (true == verifyMyMap(mapConfig))
                        {
                            mapConfig.save(getActivity());


                            // Load the map
                            PISMyMapFragment.this.loadMap(mapConfig);

                        }
                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.PUTMARK_REQUEST":
                        //Put the marker on the map, according to the position stored in the extra information

                        LocationFix currentPosition = intent.getExtras().getParcelable("com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.extra.position");

                        // The marker uses the fix's geo coordinates at altitude 1.0 on the floor
                        // shown in the label, not the fix's own floor.
                        if((currentPosition != null)&&(mapController!= null)){

                            VgPosition geoPosition = new VgPosition(currentPosition.get_geox(), currentPosition.get_geoy(), 1.0, VgSRSConstRefPtr.getNull());
                            mapController.showPositionMarker(geoPosition,currentFloorText.getText().toString());
                        }

                        break;
                    case "com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment.REMOVEMARK_REQUEST":
                        if(mapController!= null){
                            mapController.clearPositionMarker();
                        }

                        break;
                }
            }
        }
    };
    /**
     * Copies the floor and, on the UI thread, paints the selected-floor box and its two labels.
     * Colours are stored as hex without the '#', so "1E88E5" becomes "#1E88E5"; a value that
     * Color.parseColor cannot read throws IllegalArgumentException. A blank display name makes the
     * main label INVISIBLE, keeping its space, while a blank second name makes its label GONE.
     */
    private void applyFloorColors(final Floor floor) {
        selectedFloor=null;
        if (floor != null) {
            selectedFloor = new Floor(floor);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (floorSelectedContainer != null)
                        {


                            if((floorNameText!=null)&&(floorNameBisText!=null)){
                                floorSelectedContainer.setBackgroundColor(Color.parseColor("#"+selectedFloor.getColorBackground()));
                                floorNameText.setBackgroundColor(Color.parseColor("#"+selectedFloor.getColorBackground()));
                                floorNameBisText.setBackgroundColor(Color.parseColor("#"+selectedFloor.getColorBackground()));
                                floorNameText.setTextColor(Color.parseColor("#"+selectedFloor.getColorText()));
                                floorNameBisText.setTextColor(Color.parseColor("#"+selectedFloor.getColorText()));
                                if (selectedFloor.getDisplayName()!= null) {
                                    if (!selectedFloor.getDisplayName().isEmpty() && !selectedFloor.getDisplayName().trim().equalsIgnoreCase("")) {
                                        floorNameText.setVisibility(View.VISIBLE);

                                        floorNameText.setText(selectedFloor.getDisplayName());
                                    }
                                    else{
                                        floorNameText.setVisibility(View.INVISIBLE);
                                    }
                                }
                                else{
                                    floorNameText.setVisibility(View.INVISIBLE);
                                }
                                if (selectedFloor.getDisplayNameBis()!= null) {
                                    if (!selectedFloor.getDisplayNameBis().isEmpty() && (selectedFloor.getDisplayNameBis().trim().length()>0)) {
                                        floorNameBisText.setVisibility(View.VISIBLE);

                                        floorNameBisText.setText(selectedFloor.getDisplayNameBis());
                                    }
                                    else{
                                        floorNameBisText.setVisibility(View.GONE);
                                    }
                                }
                                else{
                                    floorNameBisText.setVisibility(View.GONE);
                                }
                            }


                        }

                    }
                });
            }
        }
    }

    /**
     * Tapping the compact panel expands the floor list, starts the keep-alive timer, and selects
     * the row for the floor named in the label.
     */
    class AccuracyToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(getActivity() !=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (level3Container!=null) {
                            if (level3Container.getVisibility() == View.VISIBLE) {
                                level3Container.setVisibility(View.GONE);
                                if (level1Container != null) {
                                    level1Container.setVisibility(View.VISIBLE);
                                    set_keepRightInterfaceAlive(false);
                                    startTaskKeepAliveRightInterface();
                                    if (currentFloorText != null) {
                                        int idx = -1;
                                        // An unmatched label gives 0 from findFloorIndex, so the
                                        // first row is selected.
                                        idx = findFloorIndex(currentFloorText.getText().toString().trim());
                                        if (floorListAdapter != null)
                                            floorListAdapter.setSelectedPosition(idx);

                                        if (floorListView!=null)
                                            floorListView.setSelection(idx);
                                    }

                                }

                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Only the first value is kept.
     */
    private void setScanQuality(final int val, int nb) {
        this.beaconQuality = val;
    }

    /**
     * Turns a tap into map coordinates. The camera picks the ground point under the tap ratios
     * recorded by the detector, the point is converted to the map's reference system, and a
     * LocationFix with its x, y and the current layer is sent to MapEngineController. Taps that do
     * not hit the map produce nothing.
     */
    class MapTapClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VgIApplication app = surfaceView.getApplication();

            if (app != null && mapController != null && null != currentFloorText) {
                VgICamera cam = app.editEngine().editCamera();
                VgPosition pos = new VgPosition();

                if (cam.pickGeographicPoint(tapDetector.downXRatio, tapDetector.downYRatio, pos) == true) {
                    // Convert the result to the local SRS
                    surfaceView.getApplication().editEngine().getPositionToolbox().convert(pos, VgSRSConstRefPtr.getNull());

                    pos.setMZOrAltitude(1.0);
                    // Update reference system so its the SRS of the map
                    pos.setMSRS(VgSRSConstRefPtr.getNull());
                    // Get current layer
                    String currentLayerName = mapController.getCurrentLayer();

                    LocationFix positionClicked = new LocationFix();
                    positionClicked.set_geox(pos.getMXOrLongitude());
                    positionClicked.set_geoy(pos.getMYOrLatitude());
                    positionClicked.set_aliasfloor(currentLayerName);

                    if(MapEngineController.getInstance()!=null) {
                        Log.i(LOG_TAG, "PIS (intern) notify click on map:" + positionClicked.toString());

                       MapEngineController.getInstance().notifyMapClick(positionClicked);
                    }
                }
            }
        }
    }

    /**
     * Moves one floor up on the render thread, using the label's position in floorNamesAdapter.
     * With a single floor the index goes past the end and wraps to layer 0; with more floors the
     * top floor does nothing. Example: with 4 floors and the label at index 3, the next index is
     * 4, which is out of range, so nothing happens.
     */
    class NextFloorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    if (mapController != null) {
                        if ((floorNamesAdapter != null) && (floorNamesAdapter.getCount() > 0)) {
                            if (floorNamesAdapter.getCount() < 2) {
                                int currentFloor = floorNamesAdapter.getPosition(currentFloorText.getText().toString());

                                if ((currentFloor>=0)&&(currentFloor < floorNamesAdapter.getCount())) {
                                    currentFloor++;
                                    if ((currentFloor >= 0) && (currentFloor < floorNamesAdapter.getCount())) {
                                        mapController.showLayer(currentFloor, true);
                                    } else {
                                        mapController.showLayer(0L, true);

                                    }
                                }
                            } else {
                                int currentFloor = floorNamesAdapter.getPosition(currentFloorText.getText().toString());
                                if ((currentFloor>=0)&&(currentFloor < floorNamesAdapter.getCount())) {
                                    currentFloor++;
                                    if ((currentFloor >= 0) && (currentFloor < floorNamesAdapter.getCount())) {
                                        Log.i(LOG_TAG, "currentFloor6:" + currentFloor);
                                        mapController.showLayer(currentFloor, true);
                                    }

                                }
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Moves one floor down on the render thread. At floor 0, or with an unknown label (-1),
     * nothing happens.
     */
    class PreviousFloorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mapController != null) {
                        if ((floorNamesAdapter != null) && (floorNamesAdapter.getCount() > 0)) {
                            int currentFloor = floorNamesAdapter.getPosition(currentFloorText.getText().toString());
                            if ((currentFloor>=0)&&(currentFloor < floorNamesAdapter.getCount())) {
                                currentFloor--;
                                if ((currentFloor>=0)&&(currentFloor<floorNamesAdapter.getCount())){
                                    mapController.showLayer(currentFloor, true);
                                }
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Shows the stored version data plus the SDK version string in a toast. Nothing happens when
     * no version data is saved.
     */
    class VersionInfoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            VersionDataStore versionDataStore =  VersionDataStore.load(getActivity().getApplicationContext());

            if(null != versionDataStore)
            {
                String versionInfo  = versionDataStore.toString() + "\nSDK:602.7.0.60b";

                Toast.makeText(getActivity().getApplicationContext(), versionInfo, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves a go-to stored while the controller was missing into the controller and clears the
     * pending fields, so it is applied once. notifyNewPosition then runs it when the next fix
     * arrives.
     */
    public void warmPositionWaiting() {
        if ((mapController != null) && (pendingGoTo)) {
            mapController.goToRequested = pendingGoToFlag;
            mapController.goToName = pendingGoToPlaceId;
            if (mapController.goToRequested)
                goToApplied = true;

            pendingGoToFlag = false;
            pendingGoToPlaceId = null;
            pendingGoTo = false;
        }
    }
}
