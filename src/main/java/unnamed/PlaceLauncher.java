package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceIDExchangeRow;
import com.renvotia.renvotia_android_sdk.MapEngine.Interface.PISInterfaceSingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIEngineContext;
import com.visioglobe.libVisioMove.VgIEnginePostDrawCallback;
import com.visioglobe.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgIPlaceListener;
import com.visioglobe.libVisioMove.VgIPlaceListenerRefPtr;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.libVisioMove;

import unnamed.TouchHandler.Phase;

import java.util.ArrayList;
import java.util.List;

/**
 * Mini-launcher for the selected map place. selectPlace loads the place data and builds the draw
 * callback, show registers that callback, postDraw makes the view visible, hide unregisters it and
 * hides the view, and release drops everything.
 */
public class PlaceLauncher implements MapEventListener, MapLayerListener {

	public static final String TAG = PlaceLauncher.class.getSimpleName();
	
	
	/**
	 * Vue contenant les 2 parties de base du mini-launcher (colonne des actions et colonne des exposants)
	 */
	protected FrameLayout launcherView = null;
	
	/**
	 * Activité principale
	 */
	protected Activity activity = null;
	
	/**
	 * Contrôleur
	 */
	protected NavigationMapController controller = null;
	
	/**
	 * Application Visio Move
	 */
	protected VgIApplication application = null;
	
	/**
	 * Module de carte
	 */
	protected VgIMapModule mapModule = null;
	
	/**
	 * Callback de mise à jour du mini-launcher
	 */
	protected VgIEnginePostDrawCallbackRefPtr postDrawCallbackRef = null;
	
	/**
	 * Vue principale
	 */
	protected VgMySurfaceView surfaceView = null;
	
	/**
	 * Position du lieu sélectionnée
	 */
	protected VgPosition position = null;
	
	/**
	 * Nom du layer contenant le lieu sélectionné
	 */
	protected String layerName = null;
	
	/**
	 * Identifiant du lieu sélectionné
	 */
	protected String placeId = null;
	
	/**
	 * Lieu sélectionné
	 */
	protected StandLocation place = null;
	
	/**
	 * Liste des exposants appartenant au stand sélectionné
	 */
	protected ArrayList<StandExhibitor> exhibitors = null;
	
	/**
	 * Écouteur de sélection de lieu
	 */
	protected VgIPlaceListenerRefPtr placeListener;
	
	/**
	 * Conteneur d'overlays
	 */
	protected ViewGroup container;
	
	/**
	 * Surcouche active lors de la sélection d'un lieu
	 */
	protected PlaceCursorController overlay = null;
	
	/**
	 * Accès à la base de données des lieux
	 */
	protected StandDao placeStore = null;
	
	/**
	 * Référence sur le mini-launcher
	 */
	protected PlaceLauncher host = null;
	
	/**
	 * Accès à la base de données des POI
	 */
	protected SearchIndexManager poiStore = null;
	
	/**
	 * Collection de POI associés au lieu sélectionné
	 */
	protected ArrayList<NotificationModel> pois = null;
	
	
	/**
	 * Constructeur
	 * @param anActivity
	 * @param aController
	 * @param aSurfaceView
	 * @param aContainer
	 * @param aPlaceStore
	 * @param anOverlay
	 */
	public PlaceLauncher(Activity anActivity, NavigationMapController aController, VgMySurfaceView aSurfaceView, ViewGroup aContainer, ExhibitDatabaseHelper aPlaceStore, PlaceCursorController anOverlay) {
		super();
		
		controller = aController;
		surfaceView = aSurfaceView;
		activity = anActivity;
		container = aContainer;
		
		// On récupère l'application courante, le module de carte et on crée un écouteur de sélection de lieu
		application = surfaceView.getApplication();
		// The map module is looked up by the name "Map" and cast with the engine's own cast
		// helper.
		mapModule = libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map"));
		// The listener is only created here. It is registered in viewDidChange and removed in
		// viewWillChange and release.
		placeListener = new  VgIPlaceListenerRefPtr(new PlaceSelectionListener());
		
		// On crée l'accès à la base de données
		placeStore = new StandDao(ExhibitDatabaseHelper.getInstance(anActivity.getApplicationContext()));
		
		overlay = anOverlay;
		
		// host gives the list adapters this launcher from inside anonymous listeners, where "this"
		// is the listener.
		host = this;
		
		poiStore = SearchIndexManager.getInstance();
		// The POI store is initialised with the application context, not the activity.
		poiStore.init(anActivity.getApplicationContext());
	}

	/**
	 * Création du mini-launcher à partir de la vue pismyminilauncherview.xml
	 * @param aPlaceId : identifiant du lieu sélectionné
	 */
	protected void setupLauncher(final String aPlaceId) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The view is inflated and its listeners attached only once. Later calls only
				// refresh its contents. The listeners read placeId, place, exhibitors and pois
				// when they fire, so they always act on the latest selection.
				if(launcherView == null) {
					
					/*
					 * Chargement de la vue
					 */
					launcherView = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.pismyminilauncherview, null);
					
					/*
					 * On associe un écouteur d'appui au bouton de fermeture du mini-launcher
					 */
					((ImageButton)launcherView.findViewById(R.id.PISLauncherActionClose)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Button actions are queued on the surface view instead of running on
							// the UI thread. hide() then posts the view change back to the UI
							// thread itself.
							surfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									hide();
								}
							});
						}
					});
					
					/*
					 * On associe un écouteur d'appui au bouton de définition d'un point d'arrivée du mini-launcher
					 */
					((ImageView) launcherView.findViewById(R.id.PISLauncherActionEnd)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							surfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									if(controller != null) {
										controller.goToName = null;
										controller.goToRequested = false;
										controller.onTouchLayer(Phase.eEnd, placeId);
									}
									
									hide();
								}
							});
						}
					});
					
					/*
					 * On associe un écouteur d'appui au bouton d'action de navigation du mini-launcher
					 */
					((ImageView) launcherView.findViewById(R.id.PISLauncherActionGoTo)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							surfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									if(controller != null) {																				
										if(activity != null && place != null && SignActifNavigator.getInstance().isReady()){
											PISInterfaceSingleton Interfacer = PISInterfaceSingleton.getInstance();
											Interfacer.initialize(activity.getApplicationContext());
											PISInterfaceIDExchangeRow.PISObj_Type objType = PISInterfaceIDExchangeRow.PISObj_Type.UNDEFINED;
											// getTableType() must not be null, because a switch on
											// a null String throws NullPointerException. Any table
											// type not listed stays UNDEFINED.
											switch (place.getTableType()){
												case "stands" : objType = PISInterfaceIDExchangeRow.PISObj_Type.BOOTH;
																break;
												case "salles" : objType = PISInterfaceIDExchangeRow.PISObj_Type.ROOM;
																break;
												case "infrastructures" : objType = PISInterfaceIDExchangeRow.PISObj_Type.INFRASTRUCTURE;
																		break;
												case "services" : objType = PISInterfaceIDExchangeRow.PISObj_Type.SERVICE;
																	break;
												case "zones" : objType = PISInterfaceIDExchangeRow.PISObj_Type.ZONE;
																break;
											}
											// When linked, the external id is preferred, and the
											// internal place id is the fallback if no mapping
											// exists.
											if(Interfacer.isLinked()){
												String idext = Interfacer.get_id_ext(String.valueOf(place.getId()), objType);									
												if(idext != null){
													SignActifNavigator.getInstance().sendSignActifInstruction(idext, objType);
												}else{
													SignActifNavigator.getInstance().sendSignActifInstruction(String.valueOf(place.getId()), objType);
												}
											}else{
												SignActifNavigator.getInstance().sendSignActifInstruction(String.valueOf(place.getId()), objType);
											}
										}
										
										
										// goToName and goToRequested are cleared before the
										// endpoint is handed to the controller, in the same way as
										// for the start and end buttons.
										controller.goToName = null;
										controller.goToRequested = false;
										controller.computeRouteEndpoint(Phase.eEnd, placeId);
									}
									
									hide();
								}
							});
						}
					});
					
					/*
					 * On associe un écouteur d'appui au bouton de définition d'un point de départ du mini-launcher
					 */
					((ImageView) launcherView.findViewById(R.id.PISLauncherActionStart)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							surfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									if(controller != null) {
										controller.goToName = null;
										controller.goToRequested = false;
										controller.onTouchLayer(Phase.eStart, placeId);
									}
									
									hide();
								}
							});
						}
					});
					
					/*
					 * On associe un écouteur d'appui au bouton de sélection de l'exposant
					 */
					((ImageView) launcherView.findViewById(R.id.pisexhibitor)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// On récupère les différentes couches composant les différentes parties du mini-launcher
							LinearLayout exhibitorLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherListExhibitors);
							LinearLayout actionMenu1Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu1);
							LinearLayout actionMenu2Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu2);
								
							if(exhibitors != null) {
								
								// On met à jour la liste des exposants du lieu sélectionné et on l'affiche
								ListView lv = (ListView) launcherView.findViewById(R.id.pislistexhibitors);
								
								lv.setVisibility(View.VISIBLE);
								
								ExhibitorListAdapter exhibitorsAdapter = new ExhibitorListAdapter(activity.getApplicationContext(), R.layout.pisexhibitoritemview, exhibitors, activity, host);
								
								exhibitorsAdapter.sortByName();
								
								//!\ à optimiser.
								//pour ne pas recréer un adapter sur chaque instance, il suffirait de vérifier
								//que les éléments contenus dans l'instance précédente
								//sont différents de ceux de l'instance courante.
								lv.setAdapter(exhibitorsAdapter);
								
								// Plusieurs exposants sont associés au lieu sélectionné (couche liste d'exposants puis menu d'actions)
								if(exhibitors.size() > 0) {
									// With several exhibitors, the list replaces both action
									// menus. With exactly one, its page is opened directly. With
									// none, or a null list, the action menus stay visible.
									if(exhibitors.size() > 1) {
										exhibitorLayer.setVisibility(View.VISIBLE);
										actionMenu1Layer.setVisibility(View.GONE);
										actionMenu2Layer.setVisibility(View.GONE);
									}
									else { // Un exposant est associé au lieu sélectionné (menu d'actions puis page Web de l'exposant)
										exhibitorLayer.setVisibility(View.GONE);
										actionMenu1Layer.setVisibility(View.VISIBLE);
										actionMenu2Layer.setVisibility(View.VISIBLE);
										
										surfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												// exhibitors is read when the queued task runs, not
												// when the click happened.
												Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitors.get(0).buildUrl(surfaceView.getContext())));
												// NEW_TASK is needed when the context used to start
												// the activity is not an Activity.
												urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		
												if(MapEngineController.getInstance() != null) {
													MapEngineController.getInstance().notifyObjectSelected(exhibitors.get(0).getIdString(activity.getApplicationContext()), PISInterfaceIDExchangeRow.PISObj_Type.EXHIBITOR);
												}
												
												// The page is opened only if at least one activity
												// resolves the intent. With no handler,
												// startActivity would throw
												// ActivityNotFoundException.
												List<ResolveInfo> res = surfaceView.getContext().getPackageManager().queryIntentActivities(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
												Log.i(TAG, "PIS urlscheme:" + exhibitors.get(0).buildUrl(surfaceView.getContext()));
												//Request a tracking of the click
												PISCollectTrackingFactory.getInstance().initialize(activity.getApplicationContext());
												PISCollectTrackingFactory.getInstance().track(PISCollectTrackingFactory.PISAction.PISActionClick, PISCollectTrackingFactory.PISObject.PISObjectExhibitor, String.valueOf(exhibitors.get(0).getId()), PISCollectTrackingFactory.PISTarget.PISTargetMap,"");
												if (res.size() > 0) {
													surfaceView.getContext().startActivity(urlIntent);
												}
												
												// The launcher is closed once the page has been
												// requested.
												hide();
											}
										});
									}
								}
								else {
									exhibitorLayer.setVisibility(View.GONE);
									actionMenu1Layer.setVisibility(View.VISIBLE);
									actionMenu2Layer.setVisibility(View.VISIBLE);
								}
							}
							else {
								exhibitorLayer.setVisibility(View.GONE);
								actionMenu1Layer.setVisibility(View.VISIBLE);
								actionMenu2Layer.setVisibility(View.VISIBLE);
							}
						}
					});
					
					/*
					 * On associe un écouteur d'appui au bouton de sélection du POI
					 */
					((ImageView) launcherView.findViewById(R.id.pispoi)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// On récupère les différentes couches composant les différentes parties du mini-launcher
							LinearLayout exhibitorLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherListExhibitors);
							LinearLayout actionMenu1Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu1);
							LinearLayout actionMenu2Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu2);
								
							if(pois != null) {
								
								// On met à jour la liste des POI du lieu sélectionné et on l'affiche
								ListView lv = (ListView) launcherView.findViewById(R.id.pislistexhibitors);
								
								lv.setVisibility(View.VISIBLE);
								
								// POIs reuse the exhibitor ListView and layer. Unlike exhibitors,
								// they are not sorted.
								PoiListAdapter poisAdapter = new PoiListAdapter(activity.getApplicationContext(), R.layout.pispoiitemview, pois, activity, host);
								
								//!\ à optimiser.
								//pour ne pas recréer un adapter sur chaque instance, il suffirait de vérifier
								//que les éléments contenus dans l'instance précédente
								//sont différents de ceux de l'instance courante.
								lv.setAdapter(poisAdapter);
								
								// Plusieurs POI sont associés au lieu sélectionné (couche liste de POI puis menu d'actions)
								if(pois.size() > 0) {
									if(pois.size() > 1) {
										exhibitorLayer.setVisibility(View.VISIBLE);
										actionMenu1Layer.setVisibility(View.GONE);
										actionMenu2Layer.setVisibility(View.GONE);
									}
									else { // Un POI est associé au lieu sélectionné (menu d'actions puis page Web du POI)
										exhibitorLayer.setVisibility(View.GONE);
										actionMenu1Layer.setVisibility(View.VISIBLE);
										actionMenu2Layer.setVisibility(View.VISIBLE);
										
										surfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pois.get(0).getLocalUrl()));
												urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		
												List<ResolveInfo> res = surfaceView.getContext().getPackageManager().queryIntentActivities(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
												Log.i(TAG, "PIS urlscheme:" + pois.get(0).getLocalUrl());
												//Request a tracking of the click
												PISCollectTrackingFactory.getInstance().initialize(activity.getApplicationContext());
												// POI clicks are tracked with a null object and
												// empty object id, and the POI id is passed as the
												// last argument, unlike exhibitor clicks.
												PISCollectTrackingFactory.getInstance().track(PISCollectTrackingFactory.PISAction.PISActionClick, PISCollectTrackingFactory.PISObject.PISObjectNull, "", PISCollectTrackingFactory.PISTarget.PISTargetPOI,pois.get(0).getId());
												if (res.size() > 0) {
													surfaceView.getContext().startActivity(urlIntent);
												}
												
												hide();
											}
										});
									}
								}
								else {
									exhibitorLayer.setVisibility(View.GONE);
									actionMenu1Layer.setVisibility(View.VISIBLE);
									actionMenu2Layer.setVisibility(View.VISIBLE);
								}
							}
							else {
								exhibitorLayer.setVisibility(View.GONE);
								actionMenu1Layer.setVisibility(View.VISIBLE);
								actionMenu2Layer.setVisibility(View.VISIBLE);
							}
						}
					});
					
					/*
					 * On associe un écouteur d'appui au champ texte contenant le nom du lieu sélectionné
					 */
					((TextView) launcherView.findViewById(R.id.pisplacename)).setOnClickListener(new OnClickListener() {
						// This behaves like the exhibitor button, except that in the
						// single-exhibitor case it does not notify MapEngineController of the
						// selection.
						@Override
						public void onClick(View v) {
							
							// On récupère les différentes couches composant les différentes parties du mini-launcher
							LinearLayout exhibitorLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherListExhibitors);
							LinearLayout actionMenu1Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu1);
							LinearLayout actionMenu2Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu2);
								
							if(exhibitors != null) {
								
								// On met à jour la liste des exposants du lieu sélectionné et on l'affiche
								ListView lv = (ListView) launcherView.findViewById(R.id.pislistexhibitors);
								
								lv.setVisibility(View.VISIBLE);
								
								ExhibitorListAdapter exhibitorsAdapter = new ExhibitorListAdapter(activity.getApplicationContext(), R.layout.pisexhibitoritemview, exhibitors, activity, host);
								
								exhibitorsAdapter.sortByName();
								
								//!\ à optimiser.
								//pour ne pas recréer un adapter sur chaque instance, il suffirait de vérifier
								//que les éléments contenus dans l'instance précédente
								//sont différents de ceux de l'instance courante.
								lv.setAdapter(exhibitorsAdapter);;
								
								// Plusieurs exposants sont associés au lieu sélectionné (couche liste d'exposants puis menu d'actions)
								if(exhibitors.size() > 0) {
									if(exhibitors.size() > 1) {
										exhibitorLayer.setVisibility(View.VISIBLE);
										actionMenu1Layer.setVisibility(View.GONE);
										actionMenu2Layer.setVisibility(View.GONE);
									}
									else { // Un exposant est associé au lieu sélectionné (menu d'actions puis page Web de l'exposant)
										exhibitorLayer.setVisibility(View.GONE);
										actionMenu1Layer.setVisibility(View.VISIBLE);
										actionMenu2Layer.setVisibility(View.VISIBLE);
										
										surfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibitors.get(0).buildUrl(surfaceView.getContext())));
												urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		
												List<ResolveInfo> res = surfaceView.getContext().getPackageManager().queryIntentActivities(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
												Log.i(TAG, "PIS urlscheme:" + exhibitors.get(0).buildUrl(surfaceView.getContext()));
												//Request a tracking of the click
												PISCollectTrackingFactory.getInstance().initialize(activity.getApplicationContext());
												PISCollectTrackingFactory.getInstance().track(PISCollectTrackingFactory.PISAction.PISActionClick, PISCollectTrackingFactory.PISObject.PISObjectExhibitor, String.valueOf(exhibitors.get(0).getId()), PISCollectTrackingFactory.PISTarget.PISTargetMap, "");
												if (res.size() > 0) {
													surfaceView.getContext().startActivity(urlIntent);
												}
												
												hide();
											}
										});
									}
								}
								else {
									exhibitorLayer.setVisibility(View.GONE);
									actionMenu1Layer.setVisibility(View.VISIBLE);
									actionMenu2Layer.setVisibility(View.VISIBLE);
								}
							}
							else {
								exhibitorLayer.setVisibility(View.GONE);
								actionMenu1Layer.setVisibility(View.VISIBLE);
								actionMenu2Layer.setVisibility(View.VISIBLE);
							}
						}
					});
					
					// The launcher starts hidden. It becomes visible only through
					// LauncherPositionCallback.postDraw.
					launcherView.setVisibility(View.GONE);
					
					ImageView startDestination = (ImageView)launcherView.findViewById(R.id.PISLauncherActionStart);
					ImageView endDestination = (ImageView) launcherView.findViewById(R.id.PISLauncherActionEnd);
					ImageView goToDestination = (ImageView) launcherView.findViewById(R.id.PISLauncherActionGoTo);
					
					// The three routing buttons stay disabled unless a "Routing" module is
					// present.
					startDestination.setEnabled(false);
					endDestination.setEnabled(false);
					goToDestination.setEnabled(false);
					
					VgIModuleManager moduleManager = surfaceView.getApplication().editModuleManager();
					if(moduleManager != null) {
						VgIModule sm = moduleManager.queryModule("Routing");
						
						if(sm != null) {
							startDestination.setEnabled(true);
							endDestination.setEnabled(true);
							goToDestination.setEnabled(true);
						}
					}
					
					// The width is taken from the container at creation. postDraw updates it
					// later.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(container.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT);
					
					container.addView(launcherView, lp);
				}
				
				// On récupère les différentes couches composant les différentes parties du mini-launcher : la liste des exposants est masquée, les autres couches sont affichées
				LinearLayout exhibitorLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherListExhibitors);
				LinearLayout descLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherDescLayout);
				RelativeLayout actionLayer = (RelativeLayout) launcherView.findViewById(R.id.PISLauncherActionLayout);
				LinearLayout actionMenu1Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu1);
				LinearLayout actionMenu2Layer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherActionMenu2);
				
				// Each setup resets the layers: the exhibitor list is hidden and the description
				// and action menus are shown.
				exhibitorLayer.setVisibility(View.GONE);
				descLayer.setVisibility(View.VISIBLE);
				actionLayer.setVisibility(View.VISIBLE);
				actionMenu1Layer.setVisibility(View.VISIBLE);
				actionMenu2Layer.setVisibility(View.VISIBLE);
				
				// Mise à jour du nom du lieu si le lieu sélectionné est valide
				if (place != null && place.getId() > 0) {
					
					TextView tv = (TextView)launcherView.findViewById(R.id.pisplacename);
					tv.setText(place.getLabel());
					// Affichage ou non du nom de la zone si cette dernière est non initialisée ou initialisée
					TextView tvZoneName = (TextView)launcherView.findViewById(R.id.piszonename);
					TextView tvLabelZoneName = (TextView)launcherView.findViewById(R.id.pislabelzonename);
					
					// The zone value and its label are hidden together when the zone is null or
					// empty. The aisle below follows the same rule.
					if(place.getZone() != null) {
						if(place.getZone().length() > 0) {
							tvZoneName.setVisibility(View.VISIBLE);
							tvLabelZoneName.setVisibility(View.VISIBLE);
							tvZoneName.setText(place.getZone());
						}
						else {
							tvZoneName.setVisibility(View.GONE);
							tvLabelZoneName.setVisibility(View.GONE);
						}
					}
					else {
						tvZoneName.setVisibility(View.GONE);
						tvLabelZoneName.setVisibility(View.GONE);
					}
					// Affichage ou non du nom de l'allée si cette dernière est non initialisée ou initialisée
					TextView tvAisleName = (TextView)launcherView.findViewById(R.id.pisaislename);
					TextView tvLabelAisleName = (TextView)launcherView.findViewById(R.id.pislabelaislename);
					
					if(place.getAisle() != null) {
						if(place.getAisle().length() > 0) {
							tvAisleName.setVisibility(View.VISIBLE);
							tvLabelAisleName.setVisibility(View.VISIBLE);
							tvAisleName.setText(place.getAisle());
						}
						else {
							tvAisleName.setVisibility(View.GONE);
							tvLabelAisleName.setVisibility(View.GONE);
						}
					}
					else {
						tvAisleName.setVisibility(View.GONE);
						tvLabelAisleName.setVisibility(View.GONE);
					}
				}
				
				LinearLayout poisLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherPOIsLL);
				
				// selectPlace never leaves an empty POI list, but both null and empty hide the POI
				// row here.
				if(pois != null) {
					if(pois.size() > 0) {
						poisLayer.setVisibility(View.VISIBLE);
					}
					else {
						poisLayer.setVisibility(View.GONE);
					}
				}
				else {
					poisLayer.setVisibility(View.GONE);
				}
				
				LinearLayout exhibitorsLayer = (LinearLayout) launcherView.findViewById(R.id.PISLauncherExhibitorsLL);
				
				if(exhibitors != null) {
					if(exhibitors.size() > 0) {
						exhibitorsLayer.setVisibility(View.VISIBLE);
					}
					else {
						exhibitorsLayer.setVisibility(View.GONE);
					}
				}
				else {
					exhibitorsLayer.setVisibility(View.GONE);
				}
				
				// Mise à jour des boutons par le contrôleur
				controller.refreshLocationButtons();
			}
		});
		
	}

	/**
	 * Prise en compte de l'évènement (écouteur) de sélection d'un lieu
	 */
	class PlaceSelectionListener extends VgIPlaceListener {
		public PlaceSelectionListener() {
			super();
		}

		@Override
		public void notifyMapDatabaseLoaded(VgIApplication aIApplication) {
			
		}

		/**
		 * Prise en compte de l'évènement de sélection d'un lieu
		 */
		@Override
		public void notifyPlaceSelected(VgIApplication anApplication, String placeId, VgPosition placePosition) {
			
			// When placeStore is null, place keeps the previous selection and the checks below
			// apply to it.
			if(placeStore != null) {
				place = placeStore.findLocation(placeId);
			}
			if(place != null) {
				// An id of 0 passes this test, but selectPlace and show both require a positive
				// id, so nothing on screen changes for it.
				if(place.getId() >= 0) {
					
					onNamedPositionUpdated(placeId, placePosition);
					
					show();
				}
				else {
					
					hide();
				}
			}
			else {
				hide();
			}
		}
	}
	
	/**
	 * Sélection d'un lieu
	 * @param aPlaceId : identifiant du lieu
	 * @param aPosition : position du lieu
	 */
	@Override
	public void onNamedPositionUpdated(String aPlaceId, VgPosition aPosition) {
		
		if(placeStore != null) {
			place = placeStore.findLocation(aPlaceId);
		}
		
		// Only places with a positive id are selected. Otherwise all previous state is kept,
		// except for place itself.
		if(place != null && place.getId() > 0) {
			
			placeId = aPlaceId;
			// A copy of the engine's argument is kept.
			position = new VgPosition(aPosition);
			
			VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
			mapModule.queryPlaceDescriptor(aPlaceId, descriptor);
			// layerName is what viewWillChange compares against to hide the launcher when the
			// displayed layer changes.
			layerName = descriptor.getMLayerName();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(MapEngineController.getInstance() != null && place != null) {
						PISInterfaceIDExchangeRow.PISObj_Type objType = PISInterfaceIDExchangeRow.PISObj_Type.UNDEFINED;
						switch (place.getTableType()){
							case "stands" : objType = PISInterfaceIDExchangeRow.PISObj_Type.BOOTH;
											break;
							case "salles" : objType = PISInterfaceIDExchangeRow.PISObj_Type.ROOM;
											break;
							case "infrastructures" : objType = PISInterfaceIDExchangeRow.PISObj_Type.INFRASTRUCTURE;
														break;
							case "services" : objType = PISInterfaceIDExchangeRow.PISObj_Type.SERVICE;
												break;
							case "zones" : objType = PISInterfaceIDExchangeRow.PISObj_Type.ZONE;
											break;
						}
						if(MapEngineController.getInstance() != null) {
							MapEngineController.getInstance().notifyObjectSelected(place.getName(), objType);
						}
					}
				}
			});
			
			// Only "stands" places have exhibitors. For any other type the list is null, which
			// hides the exhibitor row.
			if("stands".equals(place.getTableType())){			
				exhibitors = new ArrayList<StandExhibitor>(placeStore.getExhibitorsByStand(place.getId()));
			}else {
				exhibitors = null;
			}
			
			if(place.getName() != null) {
				// ArrayList(Collection) throws NullPointerException on a null argument, so search
				// must return a collection.
				ArrayList<NotificationModel> tempPois = new ArrayList<NotificationModel>(poiStore.search(place.getName()));
				
				if(tempPois != null) {
					pois = new ArrayList<NotificationModel>();
					int size = tempPois.size();
					for(int i=0; i<size; i++) {
						// Only POIs active at this moment are kept. An empty result becomes null,
						// so null means "no POIs" everywhere else.
						if(tempPois.get(i).isActiveNow(activity) == true) {
							pois.add(tempPois.get(i));
						}
					}
					
					if(pois.size() == 0) {
						pois = null;
					}
				}
				else {
					pois = null;
				}
			}
			else {
				pois = null;
			}
			
			// setupLauncher posts its work to the UI thread, so exhibitors, pois and place must
			// already be set before this call. The view is updated after this method returns.
			setupLauncher(placeId);
			
			if(overlay != null){
				overlay.showPlace(aPlaceId,aPosition);
			}
			
			// Création d'un callback d'affichage du mini-launcher
			if(postDrawCallbackRef != null) {
				// The previous callback is removed from the engine and its pointer cleared before
				// it is replaced.
				if(postDrawCallbackRef.isValid() == true) {
					application.editEngine().removePostDrawCallback(postDrawCallbackRef);
					postDrawCallbackRef.set(null);
				}
				postDrawCallbackRef = null;
			}
				
			// The new callback is not registered with the engine here. show() adds it, and its
			// postDraw is what makes the launcher visible, so selectPlace alone never puts the
			// launcher on screen.
			postDrawCallbackRef = new VgIEnginePostDrawCallbackRefPtr(new LauncherPositionCallback(position));
		}
	}
	
	/**
	 * Callback utilisé pour afficher la vue du mini-launcher et l'ajuster à la largeur du conteneur
	 */
	public class LauncherPositionCallback extends VgIEnginePostDrawCallback {
	
		private VgPosition position;
	
		public LauncherPositionCallback(VgPosition aPosition) {
			super();
			
			position = new VgPosition(aPosition);
		}
	
		/**
		 * Affichage du mini-launcher et mise à jour de sa largeur
		 * @param paramVgIEngineContext
		 */
		@Override
		public void postDraw(VgIEngineContext paramVgIEngineContext) {
			// The engine calls postDraw after each drawn frame while the callback is registered.
			// The view changes are posted to the UI thread, and the width is reapplied each time
			// so the launcher follows container resizes.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// launcherView is null after release.
					if(launcherView != null) {
						launcherView.setVisibility(View.VISIBLE);
						
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)launcherView.getLayoutParams();
						lp.width = container.getWidth();
						container.updateViewLayout(launcherView, lp);
					}
				}
			});
		}
	};

	/**
	 * Masque le mini-launcher du lieu sélectionné
	 */
	@Override
	public void hide() {
		if(launcherView != null) {
			// Suppression du callback de mise à jour du mini-launcher
			if(postDrawCallbackRef != null) {
				// The callback is removed from the engine but the reference is kept, so a later
				// show() can register the same callback again without a new selectPlace.
				application.editEngine().removePostDrawCallback(postDrawCallbackRef);
			}
			
			// Masquage du mini-launcher
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					launcherView.setVisibility(View.GONE);
					
					if(MapEngineController.getInstance() != null) {
						MapEngineController.getInstance().notifyMiniLauncherClosed();
					}
				}
			});
		}
		
		// The overlay is hidden even if the launcher view was never built.
		if(overlay != null){
			overlay.hide();
		}
	}

	/**
	 * Retourne vrai si le mini-launcher est visible, faux sinon
	 */
	@Override
	public boolean isVisible() {
		// Visibility is only set on the UI thread, so this stays false right after show() until
		// postDraw has run.
		return (launcherView != null && launcherView.getVisibility() == View.VISIBLE);
	}

	@Override
	public void layerWillChangeFrom(MapScene paramMapScene, String paramString1, String paramString2) {
		if(paramMapScene.isInteractive() == false) {
			
		}
	}

	/**
	 * Libération des ressources allouées par le mini-launcher
	 */
	@Override
	public void release() {
		
		if(postDrawCallbackRef != null) {
			application.editEngine().removePostDrawCallback(postDrawCallbackRef);
		}
		
		postDrawCallbackRef = null;
		
		// The listener is removed from the map module before its pointer is cleared.
		if(mapModule != null) {
			if(placeListener != null) {
				if(placeListener.isValid() == true) {
					mapModule.removeListener(placeListener);
					placeListener.set(null);
				}
				
				placeListener = null;
			}
			
			mapModule = null;
		}
		
		placeStore = null;
		
		if(overlay != null){
			overlay.release();
		}
		
		// After release, show, selectPlace and setupLauncher dereference these null fields, so
		// they must not be called. hide() then only reaches the overlay.
		activity = null;
		controller = null;
		application = null;
		position = null;
		container = null;
		surfaceView = null;
		launcherView = null;
	}

	/**
	 * Affichage du mini-launcher
	 */
	@Override
	public void show() {
		// Only a positive id shows the launcher. The launcher appears on the next drawn frame
		// after the callback is registered.
		if(place != null) {
			if (place.getId() > 0) {
				// On enregistre de nouveau le callback de dessin
				if(postDrawCallbackRef != null) {
					application.editEngine().addPostDrawCallback(postDrawCallbackRef);
				}
				if(overlay != null){
					overlay.show();
				}
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(MapEngineController.getInstance() != null) {
							MapEngineController.getInstance().notifyMiniLauncherOpened();
						}
					}
				});
			}
		}
	}

	@Override
	public void viewDidChange(MapScene paramMapScene, boolean paramBoolean) {
		// The place listener is attached here when the flag is true, and detached in
		// viewWillChange when it is false.
		if(paramBoolean == true) {
			// On associe l'écouteur de sélection de lieu au module de carte
			mapModule.addListener(placeListener);
		}
	}

	@Override
	public void viewWillChange(MapScene paramMapScene, boolean paramBoolean) {
		// The launcher is hidden when the scene moves to a layer other than the one holding the
		// selected place.
		if(layerName != null && paramBoolean == true && (layerName.contentEquals(paramMapScene.getCurrentLayer()) == false)) {
			hide();
		}
		
		if(paramBoolean == false) {
			// On supprime l'écouteur de sélection de lieu du module de carte
			mapModule.removeListener(placeListener);
		}
	}
}
