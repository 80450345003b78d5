/*
 * Shows the venue map from the Renvotia SDK inside this screen's container and steers it to a
 * requested action. Callers use either startActivity overload, which packs an action code with a
 * place id, or with an object id and type, into the intent extras. onCreate or onNewIntent then
 * hands those extras to instantiateMapFragment. That method either asks the SDK factory for a new
 * map fragment already set up for the action and swaps it into the container, or forwards the
 * request to the fragment it already holds. Before this, manageMyVisitDisplay sends the booths of
 * unchecked favourite exhibitors and associations to the factory as a highlight group named
 * "Favoris".
 */
package com.renvotia.palexpo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseMenuActivity;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.views.BackButton;
import com.renvotia.palexpo.views.BannerMenuView;
import com.renvotia.palexpo.views.MenuButton;
import com.renvotia.palexpo.views.MyDrawerLayout;
import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISMapServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.bo.PISExhibitionSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.pisvisioglobe.PISMyMapFragment;

import java.util.ArrayList;

/**
 * Activity displaying the map.
 */

public class MapActivity
        extends BaseMenuActivity
        implements PISMyPISMapServicesExtInterface {
    /*TAGFORLOG*/
    private static final String LOG_TAG = MapActivity.class.getSimpleName();

/*args & constants to manage what MapActivity should do*/
    public static final int MAP_ACTION_NONE = 0;
    /**
     * Action codes stored under ARGS_MAP_ACTION and switched on in instantiateMapFragment; any
     * value outside 0 to 5 falls into the default branch and behaves like MAP_ACTION_NONE.
     */
    public static final int MAP_ACTION_LOCATE = 1;
    public static final int MAP_ACTION_GOTO = 2;
    public static final int MAP_ACTION_START = 3;
    public static final int MAP_ACTION_FINISH = 4;
    public static final int MAP_ACTION_THEMA = 5;

    /**
     * Extra keys shared by the startActivity overloads and instantiateMapFragment; an absent
     * string key reads back as "-1", and an absent action reads back as MAP_ACTION_NONE.
     */
    private static final String ARGS_PLACE_ID = "ARGS_PLACE_ID";
    private static final String ARGS_MAP_ACTION = "ARGS_MAP_ACTION";
    private static final String ARGS_TYPE_OBJ = "ARGS_TYPE_OBJ";
    private static final String ARGS_ID_OBJ = "ARGS_ID_OBJ";


    /*CLASSMEMBERS*/
    private PISMyMapFragment mapFragment;

    /*METHODS*/
    public static void startActivity(Context context, boolean newTask, int mapAction, String placeId) {
        // Place-based entry point. The action is stored only together with a non-null placeId;
        // with a null placeId the bundle stays empty and the map opens with MAP_ACTION_NONE.
        // Example: (ctx, true, MAP_ACTION_LOCATE, "A12") stores action 1 and "A12", which
        // instantiateMapFragment turns into a centre-on-place request.
        Intent intent = new Intent(context, MapActivity.class);
        // With newTask, an existing MapActivity in the task is brought back with the activities
        // above it cleared, and it receives the extras through onNewIntent instead of being
        // created again.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | /*efface les activites tant que n'est pas arriver*/
                            Intent.FLAG_ACTIVITY_SINGLE_TOP /*si en haut de la stack appel onNewIntent() plus
                        * que de la recre sauf si instance existe pas cree une nouvelle*/
            );
        }

        Bundle args = new Bundle();
        if (placeId != null) {
            args.putInt(ARGS_MAP_ACTION, mapAction);
            args.putString(ARGS_PLACE_ID, placeId);
        }
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Object-based entry point: typeObj is later compared, ignoring case, with the SDK object type
     * names, so it has to be one of those names for a GOTO to target an exhibitor or a session.
     */
    public static void startActivity(Context context, boolean newTask, int mapAction, String idObj, String typeObj) {
        Intent intent = new Intent(context, MapActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | /*efface les activites tant que n'est pas arriver*/
                            Intent.FLAG_ACTIVITY_SINGLE_TOP /*si en haut de la stack appel onNewIntent() plus
                        * que de la recre sauf si instance existe pas cree une nouvelle*/
            );
        }

        Bundle args = new Bundle();
        // Both idObj and typeObj must be non-null, or the action is dropped. This overload
        // never stores a place id, so a GOTO with an unknown type falls back to a place GoTo with
        // "-1".
        if (idObj != null && typeObj != null) {
            args.putInt(ARGS_MAP_ACTION, mapAction);
            args.putString(ARGS_ID_OBJ, idObj);
            args.putString(ARGS_TYPE_OBJ, typeObj);
        }
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /*********************************************************************************************\
     *********************************  ANDROID LIFE CYCLE METHODS  ******************************
     *********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_map);

        setBannerMenuView((BannerMenuView) findViewById(R.id.banner));

        MyApplication application = (MyApplication)getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_map));

        // Highlights are handed to the factory before any map fragment is requested below.
        manageMyVisitDisplay();

        // Registers this activity for the PISMyPISMapServicesExtInterface callbacks implemented at
        // the end of the class.
        MyPISServicesExtFactory.getInstance().add_MyMapListener(this);

        // After a recreation the fragment manager restores the previous map fragment itself, so
        // adding one here would stack a second map. The mapFragment field is still null in that
        // case, so the next onNewIntent takes the first-load branch.
        if (savedInstanceState == null) {
            //instanciation carte seulement si necessaire ie si onCreate sans instanceState
            instantiateMapFragment(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(LOG_TAG, "onNewIntent");
        // Each new intent refreshes the favourite highlights first. It then applies the new extras
        // to the map already held, or loads one if none is held.
        manageMyVisitDisplay();
        instantiateMapFragment(intent.getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getMenuDrawer() != null) {
            // Locking closed stops the side drawer from being opened by a swipe while the map is
            // shown; code can still open it.
            getMenuDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); /*enleve le lateral*/
        }

        Log.d(LOG_TAG, "onStart");
    }

    /*********************************************************************************************\
     *******************************  MAP MANAGEMENT METHODS  ************************************
     *********************************************************************************************/
    private void instantiateMapFragment(Bundle args) {
        Log.d(LOG_TAG, "instantiateMapFragment");
        if (args == null) args = new Bundle(); // started without extras (e.g. by its class name)

        // Missing strings default to "-1", which matches no object type name, so a GOTO without a
        // type falls through to the place branch.
        String placeId = args.getString(ARGS_PLACE_ID, String.valueOf(-1));
        String idObj = args.getString(ARGS_ID_OBJ, String.valueOf(-1));
        String typeObj = args.getString(ARGS_TYPE_OBJ, String.valueOf(-1));
        int mapAction = args.getInt(ARGS_MAP_ACTION, MAP_ACTION_NONE);
        Log.d(LOG_TAG, "instantiateMapFragment: action: " + mapAction + " placeId: " + placeId + " idObj:" +
                idObj + " type_session obj:" + typeObj);
        // A held fragment is already in the container, so LOCATE, GOTO, START and FINISH are sent
        // to it as requests instead of building a new map. NONE, unknown codes and THEMA only
        // fetch the field again from the factory.
        if (mapFragment != null) {
            Log.i(LOG_TAG, "mapFragment != null");
            /*mapFragment n'est pas null donc j'appelle direct la lib*/
            switch (mapAction) {
                case MAP_ACTION_NONE:
                default:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragment();
                    break;
                case MAP_ACTION_LOCATE:
                    mapFragment.set_requestCenterToPlaceId(true, placeId);
                    break;
                case MAP_ACTION_GOTO:
                    // Type names are compared ignoring case, so "exhibitor" and "Exhibitor" both
                    // send an exhibitor request with idObj. Any other type, including the "-1"
                    // default, uses placeId.
                    if (typeObj.equalsIgnoreCase(PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR.name()) && !typeObj.equalsIgnoreCase(String.valueOf(-1))) {

                        mapFragment.set_requestGoToExhibitor(true, idObj);
                    } else if (typeObj.equalsIgnoreCase(PISInterfaceIDExchangeRow.PISObj_Type.SESSION.name()) && !typeObj.equalsIgnoreCase(String.valueOf(-1))) {

                        mapFragment.set_requestGoToSession(true, idObj);
                    } else {
                        mapFragment.set_requestGoTo(true, placeId, false);
                    }
                    break;
                case MAP_ACTION_START:
                    mapFragment.set_requestSetStart(true, placeId, false);
                    break;
                case MAP_ACTION_FINISH:
                    mapFragment.set_requestSetFinish(true, placeId, false);
                    break;
                case MAP_ACTION_THEMA:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentOpenLegend();
                    break;
            }
        } else {
            /*une carte n'a pas encore ete chargee (null) donc je demande le mapFragment*/
            Log.i(LOG_TAG, "mapFragment == null");
            // First load: each action maps to a factory method that returns a fragment already set
            // up for that action, so no separate request call is needed.
            switch (mapAction) {
                case MAP_ACTION_NONE:
                default:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragment();
                    break;
                case MAP_ACTION_LOCATE:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentCenterToPlace(placeId);
                    break;
                case MAP_ACTION_GOTO:
                    if (typeObj.equalsIgnoreCase(PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR.name()) && !typeObj.equalsIgnoreCase(String.valueOf(-1))) {
                        Log.i(LOG_TAG, "Go to Exhibitor:" + idObj);
                        mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentGoToExhibititor(idObj);
                    } else if (typeObj.equalsIgnoreCase(PISInterfaceIDExchangeRow.PISObj_Type.SESSION.name()) && !typeObj.equalsIgnoreCase(String.valueOf(-1))) {
                        Log.i(LOG_TAG, "Go to Session:" + idObj);
                        mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentGoToSession(idObj);
                    } else {
                        mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentGoToPlace(placeId);
                    }
                    break;
                case MAP_ACTION_START:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentSetStart(placeId);
                    break;
                case MAP_ACTION_FINISH:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentSetFinish(placeId);
                    break;
                case MAP_ACTION_THEMA:
                    mapFragment = MyPISServicesExtFactory.getInstance().get_MapFragmentOpenLegend();
                    break;
            }
            Log.i(LOG_TAG, (mapFragment != null ? "map is not null" : "map is null again"));
            // The factory may return null. In that case nothing is placed in the container and
            // mapFragment stays null, so the next intent tries a first load again.
            if (mapFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                Fragment map = mapFragment;
                // replace removes any fragment already in the container, such as one restored
                // after recreation, before adding the new map.
                fragmentTransaction.replace(R.id.container, map)
                                   .commit();
            }
        }
    }

    /**
     * Builds a list of booth names for favourites that NotesManager does not report as checked,
     * from both favourite categories, and sends it to the factory or clears the group.
     */
    private void manageMyVisitDisplay() {

        ArrayList<String> lCodeStands = new ArrayList<String>();
        // Example: exhibitor favourites 12 and 40, with 40 checked and exhibitor 12 on booth "B7",
        // give ["B7"]. Ids with no matching exhibitor or with an empty booth name are skipped.
        for (Integer exposantId : NotesManager.getInstance().getFavorites("EXPOSANTS.EXHIBITOR")) {
            if (!NotesManager.getInstance().isChecked("EXPOSANTS.EXHIBITOR", exposantId)) {
                //recup infos favori
                Exhibitor tmpExh = Congress.getInstance().getExhibitorById(exposantId);
                if (tmpExh != null && !"".equals(tmpExh.getBoothInternalName()))
                    lCodeStands.add(tmpExh.getBoothInternalName());
            }
        }

        // Associations are looked up through the same exhibitor lookup and appended to the same
        // list, which never checks for duplicates, so a booth found in both loops appears twice.
        for (Integer exposantId : NotesManager.getInstance().getFavorites("EXPOSANTS.ASSOCIATION")) {
            if (!NotesManager.getInstance().isChecked("EXPOSANTS.ASSOCIATION", exposantId)) {
                //recup infos favori
                Exhibitor tmpExh = Congress.getInstance().getExhibitorById(exposantId);
                if (tmpExh != null && !"".equals(tmpExh.getBoothInternalName()))
                    lCodeStands.add(tmpExh.getBoothInternalName());
            }
        }


        Log.i(LOG_TAG, "Manage My Visit Display");

        if (lCodeStands != null) {
            Log.i(LOG_TAG, "nb exhibit " + lCodeStands.size());

            // With at least one booth, the highlight colours come from the exhibition settings
            // saved in preferences. If there are no settings, no visit section or no highlight
            // colour, the SDK call without colours is used instead.
            if (lCodeStands.size() > 0) {
                PISExhibitionSettings lSettings = PISExhibitionSettings.getFromPreferences(getApplicationContext());

                if (lSettings != null)
                {
                    if (lSettings.get_myVisit() != null)
{
                    if (lSettings.get_myVisit() != null)
                    {
                        Log.i(LOG_TAG, "1 nb favoris ids " + lCodeStands.size());
                        // Top and bottom colours of the visit highlight are passed as ints, so
                        // get_top() and get_bottom() must both return non-null values here.
                        if (lSettings.get_myVisit().get_highLightColor() != null)
                            MyPISServicesExtFactory.getInstance().set_placeIdsToHightLight("Favoris", lCodeStands, lSettings.get_myVisit().get_highLightColor().get_top().get_intColor(), lSettings.get_myVisit().get_highLightColor().get_bottom().get_intColor());

                        else
                            MyPISServicesExtFactory.getInstance().set_placeIdsToHightLight("Favoris", lCodeStands);

                    }

                    else {
                        Log.i(LOG_TAG, "4 nb favoris ids " + lCodeStands.size());
                        MyPISServicesExtFactory.getInstance().set_placeIdsToHightLight("Favoris", lCodeStands);
                    }
                }
                else {
                    Log.i(LOG_TAG, "2 nb favoris ids " + lCodeStands.size());
                    MyPISServicesExtFactory.getInstance().set_placeIdsToHightLight("Favoris", lCodeStands);
                }
            }
                    else
                    {
                        Log.i(LOG_TAG, "3 nb favoris ids " + lCodeStands.size());
                        MyPISServicesExtFactory.getInstance().set_placeIdsToHightLight("Favoris", lCodeStands);
                    }
        }
            else{
                MyPISServicesExtFactory.getInstance().delete_placeIds("Favoris");
            }
    }
    }

    @Override
    public MenuButton getMenuButton() {
        // Looked up on every call; findViewById returns null when the layout has no view with this
        // id.
        return (MenuButton) findViewById(R.id.parkings_menu_button);
    }

    /**
     * This method return the back button of the activity.
     *
     * @return The back button.
     */
    @Override
    public BackButton getBackButton() {
        return (BackButton) findViewById(R.id.parkings_back_button);
    }

    /**
     * This method return the drawer layout.
     *
     * @return The drawer layout.
     */
    @Override
    public MyDrawerLayout getMenuDrawer() {
        return (MyDrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * This method return the layout containing the list of menu items.
     *
     * @return The layout of the menu items.
     */
    @Override
    public RecyclerView getMenuDrawerList() {
        return (RecyclerView) findViewById(R.id.left_drawer);
    }

    @Override
    public int getPositionMenu() {
        // Fixed position this screen reports to BaseMenuActivity.
        return 0;
    }

    /**
     * Mini-launcher open and close notifications from the SDK are not acted on here.
     */
    @Override
    public void notifyMiniLauncherOpened() {

    }

    @Override
    public void notifyMiniLauncherClosed() {

    }

    @Override
    protected void onResume() {
        // Set on every resume as well as in onCreate, so the shared menu title names the map
        // whenever this screen returns to the front.
        MyApplication application = (MyApplication)getApplication();
        application.setCurrentMenuTitle(getString(R.string.item_menu_map));
        super.onResume();
    }

    /**
     * This method is called by the map when an objet is selected or unselected.
     *
     * @param s Id of the selected/unselected objet.
     * @param pis_obj_type Type of the objet.
     *
     */
    @Override
    public void notifyObjectSelected(String s, PISInterfaceIDExchangeRow.PISObj_Type pis_obj_type) {

    }

    /**
     * Taps on the map, like the selection callback above, produce no action on this screen.
     */
    @Override
    public void notifyClickOnMap(PISPositionExt pisPositionExt) {
    }

    /**
     * On back pressed the current activity is finished, otherwise we call the super method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and returns true, so the key event goes no further.
        // Other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
