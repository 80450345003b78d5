/*
 * Builds and drives an indoor map screen on top of the VisioMove engine. It pulls the engine,
 * database and modules out of the surface view, and it forwards camera, layer and touch calls to
 * delegates plugged in through setters. It also runs the chain from route to navigation. A touch
 * or a pending go-to reaches the route point handler. When the engine computes a route,
 * RouteCallback fills the route displays and asks the navigation requester for navigation.
 * NavigationCallback then hands the result to the navigation observers, and instructions reach the
 * overlays through InstructionListener. Position and floor events keep currentPosition and
 * currentFloor, which the parking, location and routing code read, and compass broadcasts turn the
 * camera.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface.PISKontaktBeaconRow;
import com.renvotia.renvotia_android_sdk.MapEngine.KontaktInterface.PISKontaktInterfaceSingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.Models.bo.PISFavoriteSpot;
import com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway.PISThemePathwaySingleton;
import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.renvotia.renvotia_android_sdk.R;
import com.visioglobe.libVisioMove.VgErrorCode;
import com.visioglobe.libVisioMove.VgI3DModule;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIDatabase;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgINavigationCallback;
import com.visioglobe.libVisioMove.VgINavigationCallbackRefPtr;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationListener;
import com.visioglobe.libVisioMove.VgINavigationListenerRefPtr;
import com.visioglobe.libVisioMove.VgINavigationModule;
import com.visioglobe.libVisioMove.VgINavigationRefPtr;
import com.visioglobe.libVisioMove.VgINavigationRequestParameters;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteDestinationsOrder;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRouteRequestType;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIntVector;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgModalityParameterType;
import com.visioglobe.libVisioMove.VgNavigationModalityParametersMap;
import com.visioglobe.libVisioMove.VgNavigationRequestStatus;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSRSConstRefPtr;
import com.visioglobe.libVisioMove.libVisioMove;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The class acts as each of these interfaces and also as the hub behind them. Most overridden
 * methods pass the call to one delegate set through a setter, or loop over one of the observer
 * lists, and do nothing while no delegate is set.
 */
public class NavigationMapController implements VgMySurfaceView.SurfaceListener, MapScene,
		MapEventListener, TouchHandler, MapLayerListener, NavigationOverlay,
		MapHost, EventListener {

	public static final String TAG = NavigationMapController.class.getSimpleName();
	
	// Visioglobe data
	protected VgIApplication application;
	/**
	 * Engine references are filled by acquireEngine and loadModules. release and
	 * unloadConfiguration set them all back to null, and the isMapLoaded, isRoutingLoaded and
	 * isNavigationLoaded checks test them.
	 */
	protected VgIEngine engine;
	protected VgIDatabase database;
	protected VgIMapModule mapModule;
	protected VgI3DModule module3D;
	protected VgIRoutingModule routingModule;
	protected VgINavigationModule navigationModule;

	// Navigation data
	protected VgINavigationRefPtr navigation;
	/**
	 * RouteCallback sets this on every route result, whatever the status; clearRouteState and
	 * release clear it.
	 */
	protected VgIRouteRefPtr route;

	// Controller components
	protected MapScene mapViewListener;
	/**
	 * Receives touches and phase commands. All route computation in this class starts with this
	 * handler accepting a touch, and canHandle answers false while it is null.
	 */
	protected TouchHandler routePointHandler;
	protected MapLayerListener overlay;
	/**
	 * Used by RouteCallback through requestNavigation; while it is null, a computed route gets no
	 * navigation.
	 */
	protected NavigationRequester navigationRequester;
	/**
	 * Observer lists. release clears routeDisplays and then sets it to null, while the other lists
	 * are only emptied.
	 */
	protected LinkedList<RouteDisplay> routeDisplays = new LinkedList<RouteDisplay>();
	protected LinkedList<MapEventListener> viewObservers = new LinkedList<MapEventListener>();
	protected LinkedList<NavigationOverlay> navigationOverlays = new LinkedList<NavigationOverlay>();
	protected LinkedList<NavigationListener> navigationObservers = new LinkedList<NavigationListener>();

	// Engine Startup
	private String configurationName = "";
	/**
	 * loadConfiguration passes path, id and name to the database as they stand, so their setters
	 * must be called before it; the id stays -1 until setConfigurationId is called.
	 */
	private String configurationPath = "";
	private long configurationId = -1;
	/**
	 * Reference-wrapped engine callbacks, built once in the constructor. release sets all three to
	 * null.
	 */
	public VgIRouteCallbackRefPtr routeCallback;
	public VgINavigationCallbackRefPtr navigationCallback;
	public VgINavigationListenerRefPtr navigationListener;
	/**
	 * A pending go-to: requestGoTo sets both fields, and startRouteIfRequested uses them on the
	 * next position update that arrives while no navigation exists.
	 */
	public String goToName = null;
	public Boolean goToRequested = false;

	// Other
	String currentFloor="";
	/**
	 * An empty currentFloor means no floor is known yet. A currentPosition whose X and Y both
	 * differ from those of a default VgPosition counts as known; if either equals the default, the
	 * checks in this class treat the position as unknown, and onEventEnd resets it to that
	 * default.
	 */
	VgPosition currentPosition=new VgPosition(); 
	/**
	 * Target of the last go-to-parking request, handed to onTouchAt as the end point.
	 */
	VgPosition goToPosition=new VgPosition(); 
	  
	/**
	 * Wires the surface listener and the engine callbacks first. Compass following is set up only
	 * when the compass button exists, the device reports an accelerometer, and both a magnetometer
	 * and a rotation-vector sensor are present. When the button exists but any of these checks
	 * fails, the button is hidden; when there is no button, nothing is registered.
	 */
	public NavigationMapController(Activity activity, VgMySurfaceView surfaceView) {
		this.activity = activity;
		this.surfaceView = surfaceView;
		this.surfaceView.addSurfaceListener(this);
		this.routeCallback = new VgIRouteCallbackRefPtr(new RouteCallback());
		this.navigationCallback = new VgINavigationCallbackRefPtr(new NavigationCallback());
		this.navigationListener = new VgINavigationListenerRefPtr(new InstructionListener());
		this.broadcastManager = LocalBroadcastManager.getInstance(this.activity);

		compassButton = this.activity.findViewById(R.id.PISCompassButton);
		PackageManager pckManager = this.activity.getPackageManager();

		if (this.compassButton != null) {
	        //do we have accelerometer?
	        if(pckManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && this.activity!=null) {
	            //get access to the sensor manager
	            SensorManager sensorManager = (SensorManager) this.activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	            
	            if (sensorManager != null) {
	            	//do we have magnetometer?
	            	Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	            	Sensor rotation = 
	            			sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	            	if (magnetometer != null && rotation != null) {
	            		this.compassSensor = new CompassSensor(activity);

						// The three receivers are field initializers, and Java runs those before
						// any constructor body, so they already exist when registered here.
						this.broadcastManager.registerReceiver(
								compassDataReceiver,
                                new IntentFilter("compassData"));
	            		this.broadcastManager.registerReceiver(
	            				this.compassSignalReceiver,
                                new IntentFilter("compassSignal"));
        		    	this.broadcastManager.registerReceiver(
        		    			this.mapInteractionReceiver,
								new IntentFilter("mapInteraction"));


						// runOnUiThread runs the task at once when called on the UI thread and
						// posts it otherwise, so the visibility change always happens on the UI
						// thread.
						this.activity.runOnUiThread(new Runnable() {
	        	    		public void run() {
	        	    			if(NavigationMapController.this.compassButton != null) {
	        	    				NavigationMapController.this.compassButton.setVisibility(View.VISIBLE);
	        	    			}
	        	    		}
	        	    	});

	        	    	// Each click sends a compassRequest broadcast asking for the opposite of
	        	    	// the sensor's current state. The icon and follow mode change only when
	        	    	// compassSignalReceiver later receives a compassSignal broadcast.
	        	    	this.compassButton.setOnClickListener(new View.OnClickListener() {
							// on clickListener
							@Override
							public void onClick(View view) {

								// The calibration toast comes first, and only when
								// needsCompassCalibration reports that calibration is needed.
								showCompassCalibration();
								Intent shareIntent = new Intent("compassRequest");
								shareIntent.putExtra("enable",
										!compassSensor.isCompassEnabled());
								broadcastManager.sendBroadcast(shareIntent);
							}
						});
	        	    } else {
						this.activity.runOnUiThread(new Runnable() {
	        	    		public void run() {
	        	    			if(NavigationMapController.this.compassButton != null) {
	        	    				NavigationMapController.this.compassButton.setVisibility(View.INVISIBLE);
	        	    			}
	        	    		}
	        	    	});
	        	    }
	        	} else {
					this.activity.runOnUiThread(new Runnable() {
	        	    	public void run() {
	        	    		if(NavigationMapController.this.compassButton != null) {
	        	    			NavigationMapController.this.compassButton.setVisibility(View.INVISIBLE);
	        	    		}
	        	    	}
	        	    });
	        	}
	        } else {
				this.activity.runOnUiThread(new Runnable() {
        	    	public void run() {
        	    		if(NavigationMapController.this.compassButton != null) {
        	    			NavigationMapController.this.compassButton.setVisibility(View.INVISIBLE);
        	    		}
        	    	}
        	    });
	        }
		}
	}


	/**
	 * Rotate the compass button icon according to the camera heading
	 */
	private void updateCompassRotation() {
		// The icon turns by the negated camera heading, folded into 0..360. A heading of 30 gives
		// -30 and then 330; a heading of -400 gives 400 and then 40. The pivot is the centre of
		// the drawable's intrinsic size, so a 48 by 48 icon turns about (24, 24). The MATRIX scale
		// type is needed for setImageMatrix to take effect.
		if(this.activity != null && this.surfaceView != null) {
			// Restore Compass button icon rotation according to the map
			ImageView compassButton = (ImageView)this.activity.findViewById(R.id.PISCompassButton);
			if(compassButton != null) {
				compassButton.setScaleType(ImageView.ScaleType.MATRIX);
				VgIEngine engine = this.surfaceView.getApplication().editEngine();
				float rotation = (float)engine.editCamera().getHeading();
				rotation = -rotation;
				while(rotation < 0) {
					rotation += 360;
				}
				while(rotation > 360) {
					rotation -= 360;
				}
				Matrix matrix = new Matrix();
				float m11 = 0.5f;
				float m22 = 0.5f;
				matrix.postRotate(rotation, compassButton.getDrawable().getIntrinsicWidth()*m11, compassButton.getDrawable().getIntrinsicHeight()*m22);
				compassButton.setImageMatrix(matrix);
			}
		}
	}

	/**
	 * Start the requested go-to route, if any
	 */
	private void startRouteIfRequested() {
		// This runs from onEventPosition while no navigation exists. goToRequested stays set
		// until the end layer is accepted, and then it is cleared so the go-to is started only
		// once. goToRequested is a Boolean and must not be null here, because the && unboxes it.
		if (goToRequested&&goToName!=null) {
			// Before the go-to layer is touched, the old route is dropped, follow mode is turned
			// on and both endpoints are reset through dispatchPhase, so onTouchLayer can route
			// from the current position. requestGoTo(false, null, false) runs only when
			// onTouchLayer reports a route attempt; otherwise the request stays pending and is
			// tried again on the next position update.
			clearRouteState();
	        refreshNavigationOverlays();
			setLocationEnabled(true);
			if (canHandle(TouchHandler.Phase.eStart)) {
				dispatchPhase(TouchHandler.Phase.eStart);
			}
			if (canHandle(TouchHandler.Phase.eEnd)) {
				dispatchPhase(TouchHandler.Phase.eEnd);
			}
			if (onTouchLayer(TouchHandler.Phase.eEnd, goToName)) {
				requestGoTo(false, null, false);
			}
		}
	}
	
	/**
	 * Routes from the current position to parking spot 0. When no position is known or no spot is
	 * stored, a toast is shown and nothing else happens. The position check needs both X and Y to
	 * differ from the defaults, as elsewhere in the class.
	 */
	public void navigateToParkingSpot() {
		ParkingSpotManager spotManager=ParkingSpotManager.getInstance();
		spotManager.init(activity.getApplicationContext());
		PISFavoriteSpot spot=spotManager.getParkingSpot(0);
		if (currentPosition!=null) {
			VgPosition defPos = new VgPosition();
			if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
					currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {	
				if (spot!=null) {
					VgPosition position=new VgPosition();
					VgPosition goal = new VgPosition();
					// The spot's geographic coordinates are used, with a null SRS, only when all
					// three are finite. Otherwise its local x and y are used, which is the case
					// for spots saved by saveParkingSpot from a position that had an SRS. In both
					// branches Z is the spot's own z, not its geographic altitude.
					if (Double.isNaN(spot.get_geox())==false && Double.isNaN(spot.get_geoy())==false 
							&& Double.isNaN(spot.get_geoz())==false 
							&& Double.isInfinite(spot.get_geox())==false && Double.isInfinite(spot.get_geoy())==false 
							&& Double.isInfinite(spot.get_geoz())==false) { 
						goal.setMXOrLongitude(spot.get_geox());
						goal.setMYOrLatitude(spot.get_geoy());
						goal.setMZOrAltitude(spot.get_z());
						goal.setMSRS(VgSRSConstRefPtr.getNull());
					} else {
						goal.setMXOrLongitude(spot.get_x());
						goal.setMYOrLatitude(spot.get_y());
						goal.setMZOrAltitude(spot.get_z());
					}
				    goToPosition=new VgPosition(goal);
					// This is the same reset as startRouteIfRequested. The goal is then touched as
					// the end point, and onTouchAt decides whether a route can start from the
					// stored endpoints or from the current position.
					clearRouteState();
			        refreshNavigationOverlays();
					setLocationEnabled(true);
					if (canHandle(TouchHandler.Phase.eStart)) {
						dispatchPhase(TouchHandler.Phase.eStart);
					}
					if (canHandle(TouchHandler.Phase.eEnd)) {
						dispatchPhase(TouchHandler.Phase.eEnd);
					}
					onTouchAt(TouchHandler.Phase.eEnd, goToPosition);
				} else {
					this.activity.runOnUiThread(new Runnable() { 			 
						@Override						
						public void run() {
							CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageGotoParkNoParkingPlacePlaceVP);
							Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				this.activity.runOnUiThread(new Runnable() { 			 
					@Override						
					public void run() {
						CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageGotoParkNoPositionAvailablePlaceVP);
						Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			this.activity.runOnUiThread(new Runnable() { 			 
				@Override						
				public void run() {
					CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageGotoParkNoPositionAvailablePlaceVP);
					Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			});
		}

	}    

	/**
	 * Load a configuration
	 * 
	 * @return false if the configuration could not be loaded
	 */
	public boolean loadConfiguration() {

		// acquireEngine must leave the engine ready for anything to load; when it does not, the
		// method returns true without loading. A failed load shows the engine's last error string
		// in an alert whose Close button only dismisses it, and returns false. A successful load
		// fetches the modules and gives the place selection manager the map module.
		boolean ok=true;
		
		acquireEngine();
				
		if(this.isEngineReady() == false) {		
			return true;
		}
		
		if (!this.loadConfigurationAndDataset(this.configurationPath, this.configurationId, this.configurationName, 0 )) {
			VgErrorCode errorCode = engine.getLastError();
			final String message = "loadConfiguration failed: "
					+ engine.getErrorString(errorCode);
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage(message);
					builder.setNeutralButton("Close",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();

				}
			});
			ok=false;
		} else {			
			this.loadModules();
			
			if (PlaceSelectionManager.getInstance()!= null) {
				PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
			}
		}
		return ok;

	}

	/**
	 * Show the overlay
	 */
	public void showOverlay() {
		if(this.overlay != null) {
			Log.i(TAG, "show...");
			this.overlay.show();
		}
	}

	/**
	 * Hide the overlay
	 */
	public void hideOverlay() {
		if(this.overlay != null) {
			this.overlay.hide();
		}
	}

	/**
	 * Show all navigation overlays
	 */
	public void showNavigationOverlays() {
		// Only overlays not yet in the target state are toggled, so show and hide are never sent
		// twice in a row from here.
		for(NavigationOverlay overlay : this.navigationOverlays) {
			if(overlay.isVisible() == false) {
				overlay.show();
			}
		}
	}

	/**
	 * Hide all navigation overlays
	 */
	public void hideNavigationOverlays() {
		for(NavigationOverlay overlay : this.navigationOverlays) {
			if(overlay.isVisible() == true) {
				overlay.hide();
			}
		}
	}

	/**
	 * Refresh all navigation overlays
	 */
	public void refreshNavigationOverlays() {
		for(NavigationOverlay overlay : this.navigationOverlays) {			
			overlay.onRefresh();
		}		
	}
	
	/**
	 * The controller is itself a NavigationOverlay, but its own refresh, show, hide and visibility
	 * methods do nothing, and isVisible is always false.
	 */
	@Override
	public void onRefresh() {
		
	}
	
	public void updateLocation() {
		
		// Runs on the surface view's queue. It moves the camera instantly only when a floor is
		// known, follow mode is on and the position is known; otherwise it does nothing.
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				VgPosition defPos = new VgPosition();
				
				if(!currentFloor.contentEquals("") && isLocationEnabled()) {
					
					
					if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
							currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
						
						moveToPosition(currentPosition, currentFloor, true);
					}
				}
			};
		});
	}
	
		
	/**
	 * @return whether the locate button is enabled
	 */
	public boolean isLocationEnabled() {
		return locationEnabled;
	}
	
	/**
	 * Update the location buttons according to the current position
	 */
	public void refreshLocationButtons() {
		
		if(this.activity != null) {
			// Runs on the UI thread because it touches views; callers such as onEventPosition run
			// on the surface view's queue.
			this.activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	// Show or hide the location button according to the current location
	    			ImageView locateButton = (ImageView)activity.findViewById(R.id.PISSwitchFocusLocButton);
	    			LinearLayout moveButton = (LinearLayout) activity.findViewById(R.id.PISLauncherGoThereLayout);
	    			LinearLayout startButton = (LinearLayout) activity.findViewById(R.id.PISLauncherActionStartEndLayout);
	    			// With a known position, the locate and go-there controls show and the
	    			// start/end control is removed from the layout (GONE). Without one, the locate
	    			// button is only made INVISIBLE and still takes space, go-there is GONE and
	    			// start/end shows. The locate icon reflects follow mode. Nothing changes when
	    			// the layout has no locate button.
	    			if(locateButton != null) {
	    	    		VgPosition defPos = new VgPosition();
	    				if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
						    currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
	    					locateButton.setVisibility(View.VISIBLE);
	    					if (moveButton!=null) {
	    						moveButton.setVisibility(View.VISIBLE);
	    					} 
	    					if (startButton!=null) {
		    					startButton.setVisibility(View.GONE);
	    					}
	    				} else {
	    					locateButton.setVisibility(View.INVISIBLE);
	    					if (moveButton!=null) {
	    						moveButton.setVisibility(View.GONE);
	    					}
	    					if (startButton!=null) {
		    					startButton.setVisibility(View.VISIBLE);
	    					}
	    				}
	    				if(isLocationEnabled() == true) {
	    					locateButton.setImageResource(R.drawable.pis_map_control_locationon);
	    				} else {
	    					locateButton.setImageResource(R.drawable.pis_map_control_locationoff);
	    				}
	    			}
                };
            });
		}			
		
	}
	
	public void showSelectionIds() {
		
		// Colors are applied only when the map settings exist and are enabled; otherwise
		// logSelectionCount resets every color. The map module is handed to the selection manager
		// before either branch.
		MapEngineSettings mapSettings=MapEngineSettings.load(activity);
		if (PlaceSelectionManager.getInstance()!= null) {
			PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
		}
		Log.i("PI (intern)", TAG+": displayPalceIds");
		if(PlaceSelectionManager.getInstance() != null && 
		   this.surfaceView != null &&
		   activity != null && 
		   mapSettings != null) {
			Log.i("PI (intern)", TAG+":mySelectionManager!=null && mSurfaceView!=null");
			if (mapSettings.getMapSettings()!=null&&mapSettings.getMapSettings().isEnabled()) {
				int nbSel=PlaceSelectionManager.getInstance().applyColors(activity); 
				Log.i(TAG, "Nb Selection display "+nbSel);
			} else {
				logSelectionCount();
			}
		}
	}

	/**
	 * Reset the selection colors
	 */
	public void logSelectionCount() {
		// The queued task resets all selection colors and logs the count that resetAllColors
		// returns.
		Log.i(TAG, "displayPalceIds");
		if (PlaceSelectionManager.getInstance()!= null && this.surfaceView != null) {
			PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
			Log.i(TAG, "mySelectionManager!=null && mSurfaceView!=null");
			
			this.surfaceView.queueEvent(new Runnable() {
				public void run() {
					int nbSel=0;
					nbSel=PlaceSelectionManager.getInstance().resetAllColors();
					Log.i(TAG, "Nb Selection display "+nbSel);
				};
			});
		}
	}

	@Override
	public void cancel() {
		// routeFromBothEndpoints calls this once the handler can handle both phases.
		if(this.routePointHandler != null) {
			this.routePointHandler.cancel();
		}
	}

	public void setDefaultPitch(double defaultPitch) {
		this.defaultPitch = defaultPitch;
	}

	
	/**
	 * Receives route results from the engine. For any status other than success or error, the only
	 * effect is storing the route.
	 */
	class RouteCallback extends VgIRouteCallback {
		public RouteCallback() {
			super();
		}

		@SuppressLint("NewApi")
		@Override
		public void notifyRouteComputed(VgRouteRequestStatus status, VgIRouteRefPtr route) {
			// The route is stored before the status is checked, so a failed request also replaces
			// the previous route.
			NavigationMapController.this.route = route;
			if(status.swigValue() == VgRouteRequestStatus.eSuccess.swigValue()) {
				// invalidateOptionsMenu exists from API level 11, which is why the version check
				// and the NewApi suppression are here.
				if(Build.VERSION.SDK_INT >= 11) {
					NavigationMapController.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Invalidate controller actions
							activity.invalidateOptionsMenu();
					    }
					});
				}

				// Call route display observers
				for(RouteDisplay display : NavigationMapController.this.routeDisplays) {
					// Each display gets its own const wrapper of the route, and a display is shown
					// only when it reports that its route objects were created.
					if(display.createRouteObjects(new VgIRouteConstRefPtr(route.get())) == true) {
						display.show();
					}
				}
	
	            // Request navigation
	            VgINavigationRequestParameters parameters = new VgINavigationRequestParameters(0, navigationCallback, route);
	            VgNavigationModalityParametersMap params = new VgNavigationModalityParametersMap();
	            double StraightAngleThreshold = 180.;
	            double DistanceFromCouloirThreshold = 1e3;
	            params.set(VgModalityParameterType.eStraightAngleThreshold, StraightAngleThreshold);
	            params.set(VgModalityParameterType.eDistanceFromCouloirThreshold, DistanceFromCouloirThreshold);
	            parameters.getMModalityParameters().set("shuttle", params);
	            parameters.setMMergeFloorChangeInstructions(false);

	            NavigationMapController.this.requestNavigation(parameters);
			} else if(status.swigValue() == VgRouteRequestStatus.eError.swigValue()) {
				NavigationMapController.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Update route request message
						Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.messageErrorRouting), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * On success, the result is kept in a new reference, the instruction listener is attached and
	 * each navigation observer is told. On error, a toast is posted to the UI thread. It returns
	 * true in every case.
	 */
	class NavigationCallback extends VgINavigationCallback {
		public NavigationCallback() {
			super();
		}

		@Override
		public boolean notifyNavigationComputed(VgNavigationRequestStatus status, VgINavigationRefPtr result) {
			if(status.swigValue() == VgNavigationRequestStatus.eSuccess.swigValue()) {
				NavigationMapController.this.navigation = new VgINavigationRefPtr(result);
				NavigationMapController.this.navigation.addListener(NavigationMapController.this.navigationListener);
				for(NavigationListener observer : NavigationMapController.this.navigationObservers) {
					observer.onNavigationComputed(NavigationMapController.this.navigation);
				}
			} else if(status.swigValue() == VgNavigationRequestStatus.eError.swigValue()) {
				NavigationMapController.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.messageErrorNavigation), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return true;
		}
	}

	/**
	 * Each new instruction goes to every navigation overlay through the controller, and hidden
	 * overlays are then shown. Position updates from the engine are ignored here.
	 */
	class InstructionListener extends VgINavigationListener {
		public InstructionListener() {
			super();
		}

		@Override
		public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
			NavigationMapController.this.notifyNewInstruction(navigation, instructionIndex);
			NavigationMapController.this.showNavigationOverlays();
		}

		@Override
		public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double time) {
		}
	}

	
	/**
	 * Save the current position as parking spot
	 */
	public void saveParkingSpot(int id) {
		// Stores the current position as the parking spot with the given id. With a null SRS, the
		// position is taken as geographic and copied into the geo fields. With any other SRS the
		// geo fields become NaN, which later makes showParkingSpot and navigateToParkingSpot fall
		// back to the local x and y.
		ParkingSpotManager spotManager=ParkingSpotManager.getInstance();
		spotManager.init(activity.getApplicationContext());
		LocationFix fix=new LocationFix(); 

		if (currentPosition!=null) {
			VgPosition defPos = new VgPosition();
			if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
					currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
				if (currentPosition.getMSRS()== VgSRSConstRefPtr.getNull()) {
					fix.set_3Dpt(currentPosition.getMXOrLongitude(), currentPosition.getMYOrLatitude(), currentPosition.getMZOrAltitude());
					fix.set_geox(currentPosition.getMXOrLongitude());
					fix.set_geoy(currentPosition.getMYOrLatitude());
					fix.set_geoz(currentPosition.getMZOrAltitude());
				} else {
					fix.set_3Dpt(currentPosition.getMXOrLongitude(), currentPosition.getMYOrLatitude(), currentPosition.getMZOrAltitude());
					fix.set_geox(Double.NaN);
					fix.set_geoy(Double.NaN);
					fix.set_geoz(Double.NaN);
				}
				fix.set_aliasfloor(currentFloor);
				Log.i(TAG, "avant:"+fix.toString()+":"+fix.get_z());
				// Z becomes the middle of the floor's height range: a floor of 0 and a roof of 4
				// give 2, and a failed lookup gives 0. When no floor is known, the fix keeps the z
				// it already has.
				if(!currentFloor.contentEquals("")) {
					float[] floorLimits = new float[1];
					float[] roofLimits = new float[1];
					boolean success = mapModule.getHeightRangeForLayer(currentFloor, floorLimits, roofLimits);
					
					fix.set_z(success ? (floorLimits[0] + roofLimits[0]) / 2.0f : 0);
				}
				Log.i(TAG, "après:"+fix.toString()+":"+fix.get_z());
				// A return of 0 means saved: a toast is shown and the marker is drawn. A return of
				// 1 means a spot already exists. Any other value produces no message.
				int ret=spotManager.saveParkingSpot(id, fix, null);
				if (ret==0) { 
					this.activity.runOnUiThread(new Runnable() {			 
						@Override						
						public void run() {
							CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageSetParkParkingSpaceRegisteredVP);
							Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
						}
					});
					showParkingSpot();
				} else if (ret==1) {
					this.activity.runOnUiThread(new Runnable() {			 
						@Override						
						public void run() {
							CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageSetParkParkingSpaceAlreadyExistVP);
							Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				this.activity.runOnUiThread(new Runnable() {			 
					@Override						
					public void run() {
						CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageSetParkNoPositionAvailableVP);
						Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			this.activity.runOnUiThread(new Runnable() {			 
				@Override						
				public void run() {
					CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageSetParkNoPositionAvailableVP);
					Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			});
		}

	}


	public void setConfigurationId(long configurationId) {
		this.configurationId = configurationId;
	}

	@Override
	public void setTimeout(long delay, boolean forceTransition) {
		if(this.mapViewListener != null) {
			this.mapViewListener.setTimeout(delay, forceTransition);
		}
	}

	/**
	 * Reached through InstructionListener and through showNavigationInstruction; it hands the
	 * instruction to every navigation overlay.
	 */
	@Override
	public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
		for(NavigationOverlay navigationOverlay : this.navigationOverlays) {
			navigationOverlay.notifyNewInstruction(navigation, instructionIndex);
		}
	}

	public void requestNavigation(VgINavigationRequestParameters parameters) {
		if(this.navigationRequester != null) {
			this.navigationRequester.requestNavigation(parameters);
		}
	}

	/**
	 * Camera moves are forwarded to the map view listener and are dropped without notice while
	 * none is set.
	 */
	@Override
	public void moveToViewpoint(VgIViewPoint viewPoint, String layerName, boolean instant) {
		if(this.mapViewListener != null) {
			this.mapViewListener.moveToViewpoint(viewPoint, layerName, instant);
		}
	}

	@Override
	public void flyTo(VgPosition start, VgPosition dest, double fromAlt, String layerName,
			boolean instant) {
		if(this.mapViewListener != null) {
			this.mapViewListener.flyTo(start, dest, fromAlt, layerName, instant);
		}
	}

	@Override
	public void moveToPosition(VgPosition position, String layerName, boolean instant) {
		if(this.mapViewListener != null) {
			this.mapViewListener.moveToPosition(position, layerName, instant);
		}
	}


	private double defaultPitch = 45.0;
	/**
	 * Names of the layers last touched as start and end. An empty string means none, and
	 * dispatchPhase and clearRouteState reset them to that.
	 */
	public String startPointName;
	public String endPointName;
	/**
	 * Follow mode: when true, position updates move the camera. Set it through setLocationEnabled
	 * so the buttons refresh.
	 */
	public boolean locationEnabled;
	private boolean accessibleRouting = false;
	/**
	 * Updates the compass icon from the enabled extra, where a missing extra counts as false.
	 * Enabling the compass also turns follow mode on; disabling it leaves follow mode as it is.
	 */
	private BroadcastReceiver compassSignalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

			ImageView compassButton = (ImageView)activity.findViewById(R.id.PISCompassButton);
			boolean enabled = intent.getBooleanExtra("enabled", false);
			if(enabled == true) {				
				compassButton.setImageResource(R.drawable.pis_map_control_compass_on);
				setLocationEnabled(true);
			} else {
				compassButton.setImageResource(R.drawable.pis_map_control_compass_off);
			}
        }
	};

	/**
	 * Turns the camera to the compass heading taken from the first euler value, while keeping the
	 * camera's pitch and the point it looks at.
	 */
	private BroadcastReceiver compassDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			surfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					float[] euler = intent.getFloatArrayExtra("euler");
					float compassHeading= euler[0];
					float compassPitch = -euler[1];

					VgIEngine engine = surfaceView.getApplication().editEngine();
					VgICamera engineCamera = engine.editCamera();
					VgPosition camPosition = new VgPosition(engineCamera.getPosition());
					double lookAtHeading = engineCamera.getHeading();
					double lookAtPitch = engineCamera.getPitch();
					// The camera keeps its own pitch, only the heading follows the compass
					float cameraPitch = (float) lookAtPitch;
					// This is the distance from the camera to the ground point it looks at:
					// altitude divided by the sine of the pitch. For example, an altitude of 50 at
					// a pitch of 30 degrees gives 100.
					double lookAtDist = camPosition.getMZOrAltitude()
							/Math.abs(Math.sin(cameraPitch*Math.PI/180.0));
					// The first offset walks that distance along the current heading and pitch to
					// reach the target. The second walks back the same distance along the compass
					// heading, so the camera circles around the same target.
					VgPositionToolbox toolbox = engine.getPositionToolbox();
					VgPosition targetVec = toolbox.offsetPosition(camPosition, lookAtHeading,
							lookAtPitch, lookAtDist);
					targetVec = toolbox.offsetPosition(targetVec, compassHeading,
							cameraPitch, -lookAtDist);
					VgIViewPoint viewpoint = new VgIViewPoint();
					viewpoint.setMPosition(targetVec);
					viewpoint.setMHeading(compassHeading);
					viewpoint.setMPitch(cameraPitch);
					engineCamera.setViewpoint(viewpoint);

				}
			});
			updateCompassRotation();
		}
	};

	/**
	 * Every map interaction broadcast brings the icon back in line with the camera heading.
	 */
	private BroadcastReceiver mapInteractionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCompassRotation();
		}
	};


	public void setMapViewListener(MapScene mapViewListener) {
		this.mapViewListener = mapViewListener;
	}

	public void addViewObserver(MapEventListener listener) {
		this.viewObservers.add(listener);
	}

	/**
	 * The stored point name for the phase is cleared only when a handler exists.
	 */
	@Override
	public void dispatchPhase(TouchHandler.Phase phase) {
		if(this.routePointHandler != null) {
			this.routePointHandler.dispatchPhase(phase);
			if (phase==TouchHandler.Phase.eStart) {
				this.startPointName = "";
			} else if (phase==TouchHandler.Phase.eEnd) {
				this.endPointName = "";
			}
		}
	}

	public void setRoutePointHandler(TouchHandler routePointHandler) {
		this.routePointHandler = routePointHandler;
	}

	public void setOverlay(MapLayerListener overlay) {
		this.overlay = overlay;
	}

	public void addNavigationOverlay(NavigationOverlay navigationOverlay) {
		this.navigationOverlays.add(navigationOverlay);
	}

	public void setNavigationRequester(NavigationRequester navigationRequester) {
		this.navigationRequester = navigationRequester;
	}

	public void addNavigationObserver(NavigationListener listener) {
		this.navigationObservers.add(listener);
	}

	public void addRouteDisplay(RouteDisplay routeDisplay) {
		this.routeDisplays.add(routeDisplay);
	}
	/**
	 * Stores the pending go-to that startRouteIfRequested uses; passing false and null clears it.
	 */
	public void requestGoTo(Boolean goToRequested, String name, Boolean goToRoute) {
		Log.i(TAG, "PIS (intern) set_requestGoTo:"+name);
		
		this.goToRequested = goToRequested;
		this.goToName = name;
	}

	/**
	 * Every generic event re-evaluates the location buttons, and the value itself is not read.
	 */
	@Override
	public void onEvent(String value) {
		refreshLocationButtons();
	}
	@Override
	public void onEventValue(String field, double value) {
		
	}
	
	@Override
	public void onEventPosition(String layerName, final VgPosition position) {
		
		// Position updates are applied on the GL thread. They are ignored until onEventText
		// has supplied a floor.
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				
				if (!currentFloor.contentEquals("")) {
					float[] floorLimits = new float[1];
					float[] roofLimits = new float[1];
					boolean success = mapModule.getHeightRangeForLayer(currentFloor, floorLimits, roofLimits);

					// Z becomes the middle of the current floor's height range, or 0 when the
					// lookup fails; a floor of 2 and a roof of 6 give 4.
					double floorHeight = success ? (floorLimits[0] + roofLimits[0]) / 2.0f : 0;

					VgPosition normalizedPosition = new VgPosition(position);
					normalizedPosition.setMZOrAltitude(floorHeight);
					currentPosition=new VgPosition(normalizedPosition); 
					Log.i(TAG, "mCurrentPhysicalPosition updated");
					
					// With navigation running, the position goes straight to it; only without
					// navigation can a pending go-to start.
					if(navigation != null) {
						Log.i("PI (intern)", TAG+":"+"navigation Current Physical Position updated");
						navigation.updateCurrentPosition(normalizedPosition, 0.);
					} else {
						// The update is done before the route exists
						startRouteIfRequested();
					}
					
					// In follow mode, every accepted position also moves the camera instantly to
					// the current floor.
					if(isLocationEnabled() == true) {
						
						moveToPosition(normalizedPosition, currentFloor, true);
					}
					refreshLocationButtons();
					
				}
			};
		});
		
	}

	
	@Override
	public void onEventText(String aliasFloor, String layerName) {
		// The layer name becomes currentFloor, not the alias; it feeds the height lookups and the
		// camera moves.
		currentFloor=new String(layerName); 
	}
	
	@Override
	public void setLayerVisible(String layerName, boolean visible) {
		if(this.mapViewListener != null) {
			this.mapViewListener.setLayerVisible(layerName, visible);
		}
	}
	
	/**
	 * Marker lists are created lazily by their show methods, and each show method first removes
	 * whatever its list already holds.
	 */
	private ArrayList<PictureMarkerOverlay> placeMarkers = null;
	private ArrayList<PlaceMarkerManager> locationMarkers = null;
	private ArrayList<PlaceMarkerManager> destinationMarkers = null;
	private ArrayList<PlaceMarkerManager> beaconMarkers = null;
    private ArrayList<MapMarkerHelper> pathwayMarkers = null;

	/**
	 * The single accuracy marker for the current position, replaced by each call to
	 * showPositionMarker.
	 */
	private AccuracyMarkerManager positionMarker = null;

	/**
	 * Replaces the waypoint markers. Each pair's name is looked up as a place id, and its value is
	 * passed to createPictureIcon. Unknown places are skipped, and a null or empty list only
	 * clears the markers. Markers sit at altitude 3 on the place's layer and pulse. This runs on
	 * the calling thread, while clearPlaceMarkers queues its work on the surface view.
	 */
	public void showWaypoints(ArrayList<NameValuePair> values) {
		if(placeMarkers == null) {
			placeMarkers = new ArrayList<PictureMarkerOverlay>();
		}

		// Remove existing markers
		if(placeMarkers != null) {
			for(int i = 0; i < placeMarkers.size(); i++) {
				placeMarkers.get(i).removeMarker();
			}
			placeMarkers.clear();
		}

		// Do we have something to display?
		if(values == null || values.size() <= 0) {
			return;
		}

		// Get the POIs from database
		for(int i = 0; i < values.size(); i++) {
			// The Map module is looked up again from the surface view's application for each
			// value, rather than taken from the mapModule field.
			VgIModuleManager moduleManager = surfaceView.getApplication().editModuleManager();
			if(moduleManager != null) {
				VgIModule module = moduleManager.queryModule("Map");
				if(module != null) {
					VgIMapModule mapModule = libVisioMove.castToIMapModule(module);
					// Create place descriptor
					VgPlaceDescriptor placeDescriptor = new VgPlaceDescriptor();
					// Get place from its ID
					if(mapModule.queryPlaceDescriptor(values.get(i).getName(), placeDescriptor) == true) {
						VgPosition position = new VgPosition(placeDescriptor.getMViewpoint().getMPosition());
						position.setMZOrAltitude(3);
						// Create basic overlay
						PictureMarkerOverlay basicOverlay = new PictureMarkerOverlay(activity, surfaceView);
						// Create icon
						VgIconMarkerDescriptorRefPtr icon = basicOverlay.createPictureIcon(surfaceView, values.get(i).getValue());
						// Create descriptor
						VgPointDescriptorRefPtr descriptor = basicOverlay.createPointDescriptor(icon, position);
						// Add simple icon overlay
						basicOverlay.addMarker(surfaceView, descriptor, placeDescriptor.getMLayerName());
						basicOverlay.startPulseAnimation(surfaceView);
						// Add to the POIs list
						placeMarkers.add(basicOverlay);
					}
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(this.routePointHandler != null) {
			this.routePointHandler.setEnabled(enabled);
		}
	}

	/**
	 * Only a touch the handler accepts can lead to routing. Routing from both endpoints is tried
	 * first, then routing from the current position, and true means either reported success.
	 */
	@Override
	public boolean onTouchAt(TouchHandler.Phase phase, VgPosition position) {
		boolean changed = false;
        if(this.routePointHandler != null) {
        	if(this.routePointHandler.onTouchAt(phase,  position)) {
        	    Log.i("PI (intern)", TAG+": COMPUTE START AND END WITH POINT");
        		if(routeFromBothEndpoints() == true) {
        	    	changed = true;
        	    }
        	    if (changed == false) {
        	    	Log.i("PI (intern)", TAG+": COMPUTE FROM CURRENT POSITION WITH POINT");
        	    	if(routeFromCurrentPosition() == true) {
            	    	changed = true;
            	    }
        	    }
        	}
        }
        return changed;
	}

	/**
	 * The touched layer name is recorded for its phase whenever a handler exists, even when the
	 * handler rejects the touch. Routing is tried only after acceptance, in the same order as
	 * onTouchAt. With no handler the result is false.
	 */
	@Override
	public boolean onTouchLayer(TouchHandler.Phase phase, String layerName) {
		boolean computed = false;
        Log.i("PI (intern)", TAG+":COMPUTE ROUTE "+layerName);
        if(this.routePointHandler != null) {
        	if(this.routePointHandler.onTouchLayer(phase,  layerName) == true) {
        		computed = true;
        	}
        	if (phase==TouchHandler.Phase.eStart) {
        		this.startPointName = layerName;
        		Log.i("PI (intern)", TAG+":COMPUTE ROUTE FROM START POINT "+layerName);
        	} else
        	if (phase==TouchHandler.Phase.eEnd) {
        		Log.i("PI (intern)", TAG+":COMPUTE ROUTE FROM END POINT "+layerName);
        		this.endPointName = layerName;
        	}
        }
        if(computed) {
        	 computed = false;
	         Log.i("PI (intern)", TAG+":COMPUTE ROUTE FROM START AND END POINTS");
	         computed = routeFromBothEndpoints();
	         if (!computed) {
	        	 Log.i("PI (intern)", TAG+":COMPUTE ROUTE FROM CURRENT POSITION TO "+layerName);
	        	 computed=routeFromCurrentPosition();
	         }
        }
        return computed;
	}
 
	/**
	 * Loads the configuration and then selects the dataset typeId, narrowed to int; both must
	 * succeed for true. After success, the compass icon is brought back in line with the camera on
	 * the UI thread.
	 */
	public boolean loadConfigurationAndDataset(String path, long configurationId, String name, long typeId) {
		boolean result = false;
		

		if (isEngineReady() &&
				database.loadConfiguration(path, configurationId, name)){
			if (database.selectDataset((int)typeId)) {
				
				this.activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	// Restore Compass button icon
		        		updateCompassRotation();
		            }
		        });
				result = true;
			}
		}
		return result;
	}



	@Override
	public void reset() {
		if(this.routePointHandler != null) {
			this.routePointHandler.reset();
		}
	}

	@Override
	public void onNamedPositionUpdated(String layerName, VgPosition position) {
		if(this.overlay != null) {
			this.overlay.onNamedPositionUpdated(layerName, position);
		}
	}

	/**
	 * Asks for confirmation only when spot 0 exists. Yes clears stored spot 0 and removes its
	 * marker, and No does nothing. Without a spot, a toast is shown instead.
	 */
	public void confirmResetParkingSpot(int id) {
		ParkingSpotManager spotManager=ParkingSpotManager.getInstance();
		spotManager.init(activity.getApplicationContext());
		PISFavoriteSpot spot=spotManager.getParkingSpot(0);
		if (spot!=null) {
			this.activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	new AlertDialog.Builder(activity)
	            	    .setTitle(R.string.PISMessageResetParkRequestMessageVP)
	            	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            	        public void onClick(DialogInterface dialog, int which) { 
	            	        	ParkingSpotManager spotManager=ParkingSpotManager.getInstance();
	            	            spotManager.init(activity.getApplicationContext());
	            	            spotManager.clearParkingSpot(0);
	            	            clearParkingSpot();
	            	        }
	            	    })
	            	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            	        public void onClick(DialogInterface dialog, int which) {
	            	        }
	            	     })
	            	    .show();
	            }
		    });
		} else {
			this.activity.runOnUiThread(new Runnable() {			 
				@Override						
				public void run() {
					CharSequence text = activity.getApplicationContext().getText(R.string.PISMessageResetParkNoParkingPlaceVP);
					Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * When the position source ends, currentPosition goes back to the default. Every
	 * known-position check then fails until the next position event.
	 */
	@Override
	public void onEventEnd(String layerName) {
		this.currentPosition=new VgPosition(); 
		refreshLocationButtons();
	}

	/**
	 * Replaces the destination markers on the surface view's queue. Beacons with NaN calibrated
	 * coordinates, or with no app settings, are skipped. Calibrated A and B are taken as UTM x and
	 * y and converted in the map zone from the settings. The result is used with a null SRS at
	 * altitude 1, and the beacon id is passed as the marker's layer.
	 */
	public void showExhibitRoutes(final ArrayList<Beacon> targetBeacons) {
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				// Remove existing markers
				if(destinationMarkers == null) {
					destinationMarkers = new ArrayList<PlaceMarkerManager>();
				}

				if(destinationMarkers != null) {
					for(PlaceMarkerManager pin : destinationMarkers) {
						if(pin != null) {
							pin.clearLayer();
						}
					}
					destinationMarkers.clear();
				}

				if(targetBeacons != null && targetBeacons.size() > 0) {
					// k counts every beacon, skipped ones included, so if the first beacon is
					// skipped no marker gets the focused icon.
					int k=-1;
					for(Beacon targetBeacon : targetBeacons) {
						k++;
						if(surfaceView != null) {
							// Get settings
							PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(activity.getApplicationContext());
							if(settings != null && settings.get_appSettings() != null &&
									!Double.isNaN(targetBeacon.getCalibratedA()) && !Double.isNaN(targetBeacon.getCalibratedB())) {
								LocationFix fix = new LocationFix();
								fix.set_x(targetBeacon.getCalibratedA());
								fix.set_y(targetBeacon.getCalibratedB());
								UtmConverter.convertUtmToGeo(settings.get_appSettings().getMapZone() * 1.0, fix);
								VgPosition position = new VgPosition();
								position.setMXOrLongitude(fix.get_geox());
								position.setMYOrLatitude(fix.get_geoy());
								position.setMZOrAltitude(1);
								position.setMSRS(VgSRSConstRefPtr.getNull());
								// Create basic overlay
								PlaceMarkerManager basicOverlay = new PlaceMarkerManager(activity, surfaceView);
								// Create icon, the first beacon gets the focused one
				 				if (k==0) { 
				 					basicOverlay.addToLayer(surfaceView,  basicOverlay.createIconPoint(basicOverlay.loadBuildingFocusedIcon(surfaceView), position), basicOverlay.createTextPoint(basicOverlay.createTextMarker(targetBeacon.getLabel()), position), targetBeacon.getBeaconId());
				 				} else {
				 					basicOverlay.addToLayer(surfaceView,  basicOverlay.createIconPoint(basicOverlay.loadBuildingIcon(surfaceView), position), basicOverlay.createTextPoint(basicOverlay.createTextMarker(targetBeacon.getLabel()), position), targetBeacon.getBeaconId());
				 				}
								
								// Add to the POIs list
								destinationMarkers.add(basicOverlay);
							}
						}
					}
				}
			}
		});
	}


	@Override
	public void setInteractive(boolean interactive) {
		if(this.mapViewListener != null) {
			this.mapViewListener.setInteractive(interactive);
		}	
	}


	
	/**
	 * Reports false while no map view listener is set.
	 */
	@Override
	public boolean isInteractive() {
		boolean interactive = false;
		if(this.mapViewListener != null) {
			interactive = this.mapViewListener.isInteractive();
		}	
		return interactive;
	}

	@Override
	public boolean canHandle(TouchHandler.Phase phase) {
	     if(this.routePointHandler != null) {
	    	 return this.routePointHandler.canHandle(phase); 
	     }
		return false;
	}
	
	/**
	 * Acts only for the end phase. The handler is given the layer, the end name is recorded, and
	 * only an accepted touch leads to routing from the current position. Any other phase returns
	 * false without reaching the handler.
	 */
	public boolean computeRouteEndpoint(TouchHandler.Phase phase, String layerName) {
		boolean changed = false;
		Log.i(TAG, "COMPUTE ROUTE "+layerName);
		if(this.routePointHandler != null) {
			if (phase== TouchHandler.Phase.eEnd) {

				if(this.routePointHandler.onTouchLayer(phase,  layerName) == true) {
					changed = true;
				}

				if (phase==TouchHandler.Phase.eStart) {
					this.startPointName = layerName;
					Log.i(TAG, "COMPUTE ROUTE FROM START POINT "+layerName);
				} else
				if (phase==TouchHandler.Phase.eEnd) {
					Log.i(TAG, "COMPUTE ROUTE FROM END POINT "+layerName);
					this.endPointName = layerName;
				}
				if(changed == true) {
					changed = routeFromCurrentPosition();
				}
			}
		}
		return changed;
	}

	/**
	 * Returns an empty string while no map view listener is set.
	 */
	@Override  
	public String getCurrentLayer() {
		String ret="";
		if(this.mapViewListener != null) {
			ret = this.mapViewListener.getCurrentLayer();
		}
		return ret;
	}	

	/**
	 * Returns the POI id of whichever named destination the shortest route reaches first from the
	 * current position. The result is null when the routing module, a known position or the names
	 * are missing, when no valid route comes back, or when the chosen node has no POI id. Names
	 * without a routing node are left out of the request.
	 */
	public String findClosestDestinationPoi(ArrayList<String> destinationNames) {
         if(this.routingModule != null && currentPosition != null && destinationNames != null) {
                 VgPosition defPos = new VgPosition();
                if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
						currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {	
                	
                         if(destinationNames.size() > 0) {
                                 // Create RoutingRequestParameters
                                 VgIRouteRequestParameters routeParams = new VgIRouteRequestParameters();
                                  
                                 // Compute shortest destination
                                 routeParams.setMDestinationsOrder(VgIRouteDestinationsOrder.eClosest);
                                 routeParams.setMOrigin(this.routingModule.getRoutingSolver().getRoutingNode(currentPosition));
                                 routeParams.setMRequestType(VgIRouteRequestType.eShortest);   
                                   
                                 for(String destinationName : destinationNames) {
                                         if(this.routingModule.getRoutingSolver().getRoutingNode(destinationName) != null) {
                                                 routeParams.getMDestinations().add(this.routingModule.getRoutingSolver().getRoutingNode(destinationName));
                                         }
                                 }
                                  
                                 // Compute the route
                                 VgIRouteRefPtr clostestDestinationRoute = this.routingModule.getRoutingSolver().computeRouteDirect(routeParams);
                                 if(clostestDestinationRoute != null && clostestDestinationRoute.isValid() == true) {
                                         // Get destination Poi IDs from routes requests parameters
                                         VgIntVector destinationIndices = clostestDestinationRoute.getDestinationIndices();
                                         VgIRoutingNodeRefPtr lastRoutingNodePtr = clostestDestinationRoute.getRequestParameters().getMDestinations().get(destinationIndices.get(0));
                                         if(lastRoutingNodePtr != null && lastRoutingNodePtr.isValid() == true && lastRoutingNodePtr.hasPoiID() == true) {
                                                 return lastRoutingNodePtr.getPoiID();
                                         }
                                 }
                         }
                 }
         }
         return null;
	}

	/**
	 * Picks a pair of instructions around index for the camera flight. With 5 instructions, index
	 * 2 gives 2 to 3, index 4 (the last) gives 3 to 4, and index 0 gives 0 to 1. Whenever previous
	 * would fall below 0, the pair is set to 0 and 1.
	 */
	@Override  
	public void showNavigationInstruction(int index) {
		double maxAltitude = 25.0;
		int next = index + 1;
		int previous;
		if (this.navigation != null && next >= (int) this.navigation.getNumInstructions())
		{
			previous = index - 1;
			next = index;
		}
		else
		{
			previous = index;
		}
		if (previous < 0)
		{
			previous = 0;
			next = 1;
		}
	 
		// Does nothing for an index out of range or without valid navigation. The listener call
		// sends the instruction to the overlays just as an engine announcement would.
		if (this.navigation != null && 
			this.navigation.isValid() && 
			index < this.navigation.getNumInstructions() && index >= 0)
		{
			this.navigationListener.notifyNewInstruction(new VgINavigationConstRefPtr(this.navigation.get()), index);
			
			VgINavigationInstructionConstRefPtr prevInstruction = this.navigation.getInstruction(previous);
			VgINavigationInstructionConstRefPtr nextInstruction = this.navigation.getInstruction(next);
		    // When either instruction of the pair is missing, the camera jumps to the instruction
		    // itself, keeping its pitch and heading and capping altitude at 25. A camera at 40
		    // moves down to 25, and one at 10 stays at 10.
		    if (prevInstruction != null && nextInstruction != null) {
				double defaultPitch= 25;
				this.flyTo(prevInstruction.getPosition(), nextInstruction.getPosition(), defaultPitch, prevInstruction.getLayer(), true);
			} else {
				// Zoom on step instead of destination, keeping the current camera pitch/heading.
				VgINavigationInstructionConstRefPtr instruction = this.navigation.getInstruction(index);
				VgPosition instructionPosition = instruction.getPosition();
				VgIViewPoint instructionViewPoint = new VgIViewPoint();
				instructionPosition.setMZOrAltitude((this.engine.editCamera().getPosition().getMZOrAltitude()>maxAltitude) ? maxAltitude : this.engine.editCamera().getPosition().getMZOrAltitude());
				instructionViewPoint.setMPosition(instructionPosition);
				instructionViewPoint.setMPitch(this.engine.editCamera().getPitch());
				instructionViewPoint.setMHeading(this.engine.editCamera().getHeading());
				this.moveToViewpoint(instructionViewPoint, instruction.getLayer(), true);
			}
		}
	}
	
	
	public void setConfigurationName(String configurationName) {
		this.configurationName = configurationName;
	}


	/**
	 * The flag is passed straight to setSensorUnreliable on the engine controller singleton.
	 */
	public void setCompassCalibrationDone(boolean done) {
		MapEngineController.getInstance().setSensorUnreliable(done);
	}

	public void setConfigurationPath(String configurationPath) {
	 this.configurationPath = configurationPath;		
	}

	/**
	 * Always refreshes the buttons afterwards, so the locate icon matches the new mode.
	 */
	public void setLocationEnabled(boolean activate) {
	   this.locationEnabled=activate;	
	   refreshLocationButtons();
	}
	/**
	 * Routes computed after this call avoid stairs and escalators when enabled.
	 */
	public void setAccessibleRouting(boolean accessible) {
		this.accessibleRouting = accessible;
	}

	public boolean isAccessibleRouting() {
		return accessibleRouting;
	}

	/**
	 * Shows the layer at the given rank, counted from the lowest floor (layers ordered by the
	 * height of their floor), like the floor list of the map screen.
	 */
	public void showLayer(long index, boolean removeZonesBelow) {
		if (this.engine == null) {
			return;
		}
		VgLayerVector layers = this.engine.editLayerManager().editLayers();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Float> heights = new ArrayList<Float>();
		for (int i = 0; i < layers.size(); i++) {
			// The floor height starts as the engine index i, so with no map module the layers sort
			// in engine order. For example, floors at 4, 0 and 8 read in that order become 0, 4,
			// 8, and index 1 then selects the layer at 4.
			float[] floor = new float[] {i};
			float[] roof = new float[1];
			if (this.mapModule != null) {
				this.mapModule.getHeightRangeForLayer(layers.get(i).getName(), floor, roof);
			}
			// Insertion keeps names sorted by floor height; equal heights keep the engine order.
			int pos = 0;
			while (pos < heights.size() && heights.get(pos) <= floor[0]) {
				pos++;
			}
			heights.add(pos, floor[0]);
			names.add(pos, layers.get(i).getName());
		}
		// An index outside 0 to count minus 1 does nothing.
		if (index >= 0 && index < names.size()) {
			setLayerVisible(names.get((int) index), removeZonesBelow);
		}
	}

	public boolean needsCompassCalibration() {
		return MapEngineController.getInstance().checkSensorStatus();
	}

	/**
	 * Shows the calibration layout as a centred long toast when the engine controller reports the
	 * sensor needs it, then passes false to setSensorUnreliable.
	 */
	public void showCompassCalibration() {

		if(activity != null && needsCompassCalibration() == true) {
			LayoutInflater inflater = activity.getLayoutInflater();
		    View settings = inflater.inflate(R.layout.piscalibrate_compass, (ViewGroup) this.activity.findViewById(R.id.pis_warm_calibrate_compass));
			Toast toast = new Toast(activity.getApplicationContext());
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(settings);
			toast.show();

			MapEngineController.getInstance().setSensorUnreliable(false);
		}
	}

    /**
     * Highlights the named selection set and returns the count from highlightSelection, or 0 when
     * there is no selection manager.
     */
    public int countSelectedPlaces(String selectionSet) {
		int nbSel = 0;
		if(PlaceSelectionManager.getInstance()!= null) {
			PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
			nbSel = PlaceSelectionManager.getInstance().highlightSelection(selectionSet, activity);
		}
		return nbSel;
	}

	/**
	 * Unloads the database and nulls the engine references before calling release, so release
	 * skips its own unload. It then clears the delegates and lists, most of which release has
	 * already dropped. database must be non-null when this runs.
	 */
	public void unloadConfiguration() {
		this.database.unloadConfiguration();
		this.application = null;
		this.engine = null;
		this.database = null;
		this.mapModule = null;
		this.module3D = null;
		this.routingModule = null;
		this.navigationModule = null;

		release();
		this.navigation = null;
		this.mapViewListener = null;
		this.routePointHandler = null;
		if(this.routeDisplays != null) {
			this.routeDisplays.clear();
		}
		this.overlay = null;
		this.navigationRequester = null;
		this.viewObservers.clear();
		this.navigationOverlays.clear();
		this.navigationObservers.clear();
	}

	/**
	 * Tears down in this order. First it hides the overlays, drops the route and tells the
	 * observers. Then it detaches the compass click, releases each delegate and list member, and
	 * detaches the instruction listener from a valid navigation. Last, it unloads the database and
	 * unregisters the three receivers. The activity reference is null afterwards.
	 */
	@Override
	public void release() {
		hideOverlay();
		hideNavigationOverlays();
		// clearRouteState must run before routeDisplays is set to null below, because it loops
		// over that list.
		clearRouteState();
		refreshNavigationOverlays();
		if(this.activity != null) {
			View button = this.activity.findViewById(R.id.PISCompassButton);
			if(button != null) {
				button.setOnClickListener(null);
			}
		}
		if(this.compassSensor != null) {
			this.compassSensor.release();
			this.compassSensor = null;
		}
		if(this.routePointHandler != null) {
			this.routePointHandler.release();
			this.routePointHandler = null;
		}
		if(this.routeDisplays != null) {
			for(RouteDisplay routeDisplay : this.routeDisplays) {
				routeDisplay.release();
			}
			this.routeDisplays.clear();
			this.routeDisplays = null;
		}
		if(this.overlay != null) {
			this.overlay.release();
			this.overlay = null;
		}
		if(this.navigationRequester != null) {
			this.navigationRequester.cancelRequests();
			this.navigationRequester = null;
		}
		if(this.mapViewListener != null) {
			this.mapViewListener.release();
			this.mapViewListener = null;
		}
		if(this.navigationOverlays != null) {
			for(NavigationOverlay navigationOverlay : this.navigationOverlays) {
				navigationOverlay.release();
			}
			this.navigationOverlays.clear();
		}
		if(this.viewObservers != null) {
			this.viewObservers.clear();
		}
		// The listener is removed only from a navigation that is still valid; either way the
		// reference is dropped.
		if(this.navigation != null) {
			if(this.navigation.isValid()) {
				this.navigation.removeListener(this.navigationListener);
			}
			this.navigation = null;
		}
		this.navigationListener = null;
		this.navigationCallback = null;
		this.route = null;
		this.routeCallback = null;
		if(this.database != null) {
			this.database.unloadConfiguration();
		}
		this.application = null;
		this.engine = null;
		this.database = null;
		this.mapModule = null;
		this.module3D = null;
		this.routingModule = null;
		this.navigationModule = null;
		this.activity = null;
		if(this.broadcastManager != null) {
			this.broadcastManager.unregisterReceiver(this.compassDataReceiver);
			this.broadcastManager.unregisterReceiver(this.compassSignalReceiver);
			this.broadcastManager.unregisterReceiver(this.mapInteractionReceiver);
			this.compassDataReceiver = null;
			this.compassSignalReceiver = null;
			this.mapInteractionReceiver = null;
		}
	}

	
	/**
	 * Unhighlights the named selection set and returns the count from unhighlightSelection; the
	 * result is 0 with no selection manager or no activity.
	 */
	public int countPlaceIds(String selectionSet) {
		
		int nbSel = 0;
		if(PlaceSelectionManager.getInstance()!= null) {
			if (this.activity!=null) {
				PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
				nbSel = PlaceSelectionManager.getInstance().unhighlightSelection(selectionSet, activity);
			}
		}
		return nbSel;
	}
	
	/**
	 * These checks report whether loadModules found each module; release and unloadConfiguration
	 * make them false again.
	 */
	public boolean isMapLoaded() {
		if (this.mapModule!=null) return true;
		return false;
	}

	/**
	 * Asks the selection manager whether the set is shown; the result is false with no manager or
	 * no activity.
	 */
	public boolean isPlaceSelected(String shortestset) {
		boolean ret = false;
		if(PlaceSelectionManager.getInstance()!= null) {
			if (this.activity!=null) {
				PlaceSelectionManager.getInstance().setMapModule(this.mapModule);
				ret = PlaceSelectionManager.getInstance().isSelectionShown(shortestset, activity);
			}
		}
		return ret;
	}

	public boolean isRoutingLoaded() {
		if (this.routingModule!=null) return true;
		return false;
	}

	
	@Override
	public void show() {
		
	}
	
	@Override
	public void hide() {
		
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}
	
	public boolean isNavigationLoaded() {
		if (this.navigationModule!=null) return true;
		return false;
	}


	// UI Activity
	protected Activity activity;
	protected VgMySurfaceView surfaceView;

	// Location
	protected CompassSensor compassSensor;

	// Broadcast manager
	protected final LocalBroadcastManager broadcastManager;

	// Android buttons
	protected View compassButton;


		/**
		 * Acquire visioglobe engine application
		 */
	protected void acquireEngine() {
		// Get application 
		if(this.surfaceView != null) {
			// Each step runs only if the one before produced a value. A step that is skipped
			// leaves the later fields as they were, and isEngineReady is false only if one of the
			// four is null.
			this.application = this.surfaceView.getApplication();
		}
		// Get engine
		if(this.application != null) {
			this.engine = this.application.editEngine();
		}
		// Get database
		if(this.engine != null) {
			this.database = this.engine.editDatabase();
		}
	}

	/**
	 * Load engine module (call this method only after a successful configuration loading)
	 */
	protected void loadModules() {
		// Modules are looked up by name, and a missing one leaves its field unchanged. The
		// Navigation module is taken only when an activity exists and the PISHideNavigation
		// integer resource is not 1.
		if(this.isEngineReady() == false) {		
			return;
		}
		VgIModuleManager moduleManager = this.application.editModuleManager();
	   	if(moduleManager != null) {
	   		// Get engine map module
	   		VgIModule mapIModule = moduleManager.queryModule("Map");
	   		if(mapIModule != null) {
	   			this.mapModule = libVisioMove.castToIMapModule(mapIModule);
	   		}
	   		// Get engine 3D module
	   		VgIModule module3dIModule = moduleManager.queryModule("3D");
	   		if(module3dIModule != null) {
	   			this.module3D = libVisioMove.castToI3DModule(module3dIModule);
	   		}
	   		// Get engine routing module
	   		VgIModule routingIModule = moduleManager.queryModule("Routing");
	   		if(routingIModule != null) {
	   			this.routingModule = libVisioMove.castToIRoutingModule(routingIModule);
	   		}
	   		// Get engine navigation module
	   		VgIModule navigationIModule = moduleManager.queryModule("Navigation");
	   		if((navigationIModule != null) && (this.activity != null) && (this.activity.getResources().getInteger(R.integer.PISHideNavigation) != 1))
	   		{
	   			this.navigationModule = libVisioMove.castToINavigationModule(navigationIModule);
	   		}
	   	}
	}



	/**
	 * @return application ready to run
	 */
	public boolean isEngineReady() {
		return this.surfaceView != null && 
				this.application != null &&
				this.engine != null &&
				this.database != null;
	}

	@Override
	public void layerWillChangeFrom(MapScene sender, String oldLayerName,
			String nextLayerName) {
		for(MapEventListener observer : this.viewObservers) {
			observer.layerWillChangeFrom(sender, oldLayerName, nextLayerName);
		}
	}

	/**
	 * When the handler can handle both phases, it is cancelled and true is returned; no route is
	 * requested here.
	 */
	public boolean routeFromBothEndpoints() {
		boolean computed = false;
        if((canHandle(Phase.eStart) && canHandle(Phase.eEnd))) {
        	this.cancel();
        	computed = true;
        }
        return computed;
	}
	/**
	 * Applies only when an end can be handled, a start cannot, and the position is known. It
	 * returns true at once. The start touch is queued on the surface view and reads
	 * currentPosition when it runs, not when it is queued.
	 */
	public boolean routeFromCurrentPosition() {
		boolean computed = false;
		if((canHandle(Phase.eEnd) && !canHandle(Phase.eStart))) { 
			VgPosition defPos = new VgPosition();
			if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
					    currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
				
				computed = true;
				surfaceView.queueEvent(new Runnable() {
					public void run() {
						Log.i("PI (intern)", TAG+":set navigation from current position");
						if(currentPosition != null) {
							Log.i("PI (intern)", TAG+":current position:"+currentPosition.getMYOrLatitude()+":"+currentPosition.getMXOrLongitude()+":"+currentPosition.toString());
							// Slightly shift the start so it never matches the exact current position
							VgPosition nextPosition = new VgPosition(currentPosition);
							// Math.random is in [0, 1), so each coordinate gains a value in [0,
							// 2e-6).
							nextPosition.setMXOrLongitude(currentPosition.getMXOrLongitude() + 2e-6 * Math.random());
							nextPosition.setMYOrLatitude(currentPosition.getMYOrLatitude() + 2e-6 * Math.random());
							onTouchAt(Phase.eStart, nextPosition);
						}
					};
				});
			}
		}
		return computed;
	}
		
	/**
	 * When an end can be handled, the current position is queued as the start touch, with no
	 * shift. Otherwise the stored end layer name is touched again. Both branches need a known
	 * position. The queued tasks read currentPosition and endPointName when they run.
	 */
	public boolean updateRouteEndpoints() {
		boolean computed = false;
        if(canHandle(Phase.eEnd)) {
        	VgPosition defPos = new VgPosition();
			if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
					    currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
				surfaceView.queueEvent(new Runnable() {
					public void run() { onTouchAt(Phase.eStart, currentPosition); };
				});
				computed = true;
			} else { computed = false;}
        } else if(endPointName != null && !endPointName.contentEquals("")) {
        	VgPosition defPos = new VgPosition();
			if (currentPosition.getMXOrLongitude()!=defPos.getMXOrLongitude() && 
					    currentPosition.getMYOrLatitude()!=defPos.getMYOrLatitude()) {
        		surfaceView.queueEvent(new Runnable() {
					public void run() { onTouchLayer(Phase.eEnd, endPointName); };
				});
        		computed = true;
        	}
        }
        return computed;
	}

	/**
	 * Observers get the old navigation, which may be null, before it is dropped. Route displays
	 * are cleared but stay in the list.
	 */
	public void clearRouteState() {
		for(RouteDisplay routeDisplay : routeDisplays) {
			routeDisplay.clear();
		}
		for(NavigationListener observer : this.navigationObservers) {
			observer.onNavigationReset(navigation);
		}
		this.startPointName = "";
		this.endPointName = "";
		this.route = null;
		this.navigation = null;
	}

	/**
	 * Removal runs on the surface view's queue, and the list is kept for reuse by showWaypoints.
	 */
	public void clearPlaceMarkers() {
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				if(placeMarkers != null) {
					for(int i = 0; i < placeMarkers.size(); i++) {
						placeMarkers.get(i).removeMarker();
					}
					placeMarkers.clear();
				}
			};
		});	
	}
	

	/**
	 * Surface size changes and destruction need no work here.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {}
	@Override
	public void onSurfaceDestroyed() {}

	/**
	 * Replaces the location markers with one per stored record and runs on the calling thread. A
	 * record needs app settings and non-NaN calibrated coordinates, which are converted from UTM
	 * as in showExhibitRoutes. The label joins map name and label with a dash, and the beacon id
	 * is passed as the layer.
	 */
	public void showLocationMarkers() {
		if(locationMarkers == null) {
			locationMarkers = new ArrayList<PlaceMarkerManager>();
		}

		// Remove existing markers
		if(locationMarkers != null) {
			for(int i = 0; i < locationMarkers.size(); i++) {
				locationMarkers.get(i).clearLayer();
			}
			locationMarkers.clear();
		}

		// Retrieve record 
		RecordProvider recordProvider = RecordProvider.getInstance();
		recordProvider.initialize(activity.getApplicationContext());
		ArrayList<Beacon> recordList=recordProvider.getRecords();
		
		// Do we have something to display?
		if(recordList == null || recordList.size() <= 0) {
			return;
		}

		for(int i = 0; i < recordList.size(); i++) {
			if(this.surfaceView != null) {
				// Get settings
					PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(activity.getApplicationContext());
					if(settings != null && settings.get_appSettings() != null &&
						!Double.isNaN(recordList.get(i).getCalibratedA()) && !Double.isNaN(recordList.get(i).getCalibratedB())) {
					LocationFix fix = new LocationFix();
					fix.set_x(recordList.get(i).getCalibratedA());
					fix.set_y(recordList.get(i).getCalibratedB());
					UtmConverter.convertUtmToGeo(settings.get_appSettings().getMapZone() * 1.0, fix);
					VgPosition position = new VgPosition();
					position.setMXOrLongitude(fix.get_geox());
					position.setMYOrLatitude(fix.get_geoy());
					position.setMZOrAltitude(1);
					position.setMSRS(VgSRSConstRefPtr.getNull());

					PlaceMarkerManager pinOverLay = new PlaceMarkerManager(activity, surfaceView);
					
					// Create icon
	 				pinOverLay.addToLayer(surfaceView,  pinOverLay.createIconPoint(pinOverLay.loadLogoIcon(surfaceView), position), pinOverLay.createTextPoint(pinOverLay.createTextMarker(recordList.get(i).getMapName()+"-"+recordList.get(i).getLabel()), position), recordList.get(i).getBeaconId());
					
					// Add to the POIs list
					locationMarkers.add(pinOverLay);
				}
			}
		}
	}
	
	public void clearLocationMarkers() {
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				if(locationMarkers != null) {
					for(int i = 0; i < locationMarkers.size(); i++) {
						locationMarkers.get(i).clearLayer();
					}
					locationMarkers.clear();
				}
			};
		});
	}
	public void clearDestinationMarkers() {
		surfaceView.queueEvent(new Runnable() {
			public void run() {

				if(destinationMarkers != null) {
					for(PlaceMarkerManager pin : destinationMarkers) {
						if(pin != null) {
							pin.clearLayer();
						}
					}
					destinationMarkers.clear();
				}
			};
		});	
	}
	
	/**
	 * Replaces the beacon markers with one per beacon that the beacon interface singleton lists
	 * for display. Longitude is passed as x and latitude as y into the UTM conversion. A beacon
	 * needs app settings, non-NaN values and a floor alias, and the floor alias is the marker's
	 * layer. The label joins beacon id and battery power.
	 */
	public void showBeaconMarkers() {
		if(beaconMarkers == null) {
			beaconMarkers = new ArrayList<PlaceMarkerManager>();
		}

		// Remove existing markers
		if(beaconMarkers != null) {
			for(int i = 0; i < beaconMarkers.size(); i++) {
				beaconMarkers.get(i).clearLayer();
			}
			beaconMarkers.clear();
		}

		PISKontaktInterfaceSingleton kitSingleton=PISKontaktInterfaceSingleton.getInstance();
		kitSingleton.initialize(activity.getApplicationContext());
		ArrayList<PISKontaktBeaconRow> kBeaconList=kitSingleton.get_ListKBeaconDisplay();
		Log.i(TAG, "PIS (intern) kBeacon nb to display:"+kBeaconList.size());

		// Do we have something to display?
		if(kBeaconList == null || kBeaconList.size() <= 0) {
			return;
		}

		for(int i = 0; i < kBeaconList.size(); i++) {
			if(this.surfaceView != null ) {
				// Get settings
					PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(activity.getApplicationContext());
					if(settings != null ) {
						Log.i(TAG, "PIS (intern) kBeacon Lat/long:"+kBeaconList.get(i).get_lat()+"/"+kBeaconList.get(i).get_long()+":"+kBeaconList.get(i).get_aliasFloor());
						if(settings.get_appSettings() != null &&
							!Double.isNaN(kBeaconList.get(i).get_long()) && !Double.isNaN(kBeaconList.get(i).get_lat()) 
							&& kBeaconList.get(i).get_aliasFloor() != null){
						LocationFix fix = new LocationFix();
						fix.set_x(kBeaconList.get(i).get_long());
						fix.set_y(kBeaconList.get(i).get_lat());
						UtmConverter.convertUtmToGeo(settings.get_appSettings().getMapZone() * 1.0, fix);
						Log.i(TAG, "PIS (intern) kBeacon:"+fix.toString());
						VgPosition position = new VgPosition();
						position.setMXOrLongitude(fix.get_geox());
						position.setMYOrLatitude(fix.get_geoy());
						position.setMZOrAltitude(1);
						position.setMSRS(VgSRSConstRefPtr.getNull());
						
						PlaceMarkerManager pinOverLay = new PlaceMarkerManager(activity, surfaceView);
						
						// Create icon
		 				pinOverLay.addToLayer(surfaceView,  pinOverLay.createIconPoint(pinOverLay.loadLogoIcon(surfaceView), position), pinOverLay.createTextPoint(pinOverLay.createTextMarker(kBeaconList.get(i).get_beaconid()+"-"+kBeaconList.get(i).get_batteryPower()), position), kBeaconList.get(i).get_aliasFloor());
						
						// Add to the POIs list
						beaconMarkers.add(pinOverLay);
					}
				}
			}
		}
	}
	
	public void clearBeaconMarkers() {
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				if(beaconMarkers != null) {
					for(int i = 0; i < beaconMarkers.size(); i++) {
						beaconMarkers.get(i).clearLayer();
					}
					beaconMarkers.clear();
				}
			};
		});
	}
	
	/**
	 * View change events are passed on to every registered view observer, in the order they were
	 * added.
	 */
	@Override
	public void viewDidChange(MapScene sender, boolean touched) {
		for(MapEventListener observer : this.viewObservers) {
			observer.viewDidChange(sender, touched);
		}
	}
	
	@Override
	public void viewWillChange(MapScene sender, boolean touched) {
		for(MapEventListener observer : this.viewObservers) {
			observer.viewWillChange(sender, touched);
		}
	}
	
	/**
	 * Display a pathway on the map
	 * Parse the list of pathway and its steps and display it as pins on the map
	 */
	public void showThematicPathway() {
		// Remove existing markers
		
		if(pathwayMarkers == null) {
			pathwayMarkers = new ArrayList<MapMarkerHelper>();
		}
		if(pathwayMarkers != null) {
			for(int i = 0; i < pathwayMarkers.size(); i++) {
				pathwayMarkers.get(i).removePoints();
			}
			pathwayMarkers.clear();
		}

		Log.d(TAG, "PIS (intern) display Thematic Pathway");
		
		// Pathways are drawn only when core and map settings exist, the map settings are enabled,
		// and the pathway singleton reports it is ready.
		MapEngineSettings mapSettings=MapEngineSettings.load(activity.getApplicationContext());
		PISCoreEngineSettings coreSettings=PISCoreEngineSettings.getFromPreferences(activity.getApplicationContext());
		if (coreSettings!=null && mapSettings!=null && coreSettings.get_appSettings()!=null &&
				mapSettings.getMapSettings()!=null && mapSettings.getMapSettings().isEnabled()) {

			Log.d(TAG, "PIS (intern) display Thematic Pathway is enabled");
			if(PISThemePathwaySingleton.getInstance().isPathwaysReady() == true) {
				Log.i(TAG, "PIS (intern) display Thematic Pathway is Initialized");
				for (int i=0;i<PISThemePathwaySingleton.getInstance().getPathways().size();i++) {
	
					ThematicPathway therPath=(ThematicPathway)PISThemePathwaySingleton.getInstance().getPathways().get(i);
					Log.d(TAG, "PIS (intern) try display Thematic Pathway:"+therPath.getName());
					Date currentDate=DateTimeUtils.currentDateIn(coreSettings.get_appSettings().getAppGMT());
					// A pathway is shown only while the current time, taken in the app's GMT
					// setting, is strictly between its start and end dates. getDisplayed must also
					// return true for it, and it needs marks and a surface view.
					if (therPath!=null&&
						therPath.getStartDate()!=null&&therPath.getEndDate()!=null&&
						therPath.getStartDate().before(currentDate)&&therPath.getEndDate().after(currentDate)&&
						PISThemePathwaySingleton.getDisplayed(activity, therPath.getId(),therPath.getDefaultDisplay())
						&&(therPath.getMarks()!=null) && (surfaceView!=null)) {
						
						Log.i(TAG, "PIS (intern) display Thematic Pathway:"+therPath.getName());
						
						// Get current marker files
						VgIconMarkerDescriptorRefPtr currentIcon = null;
						// The marker picture is read from a pictures folder under the app's
						// external files directory. When that file is missing or the marker name
						// is blank, nothing is drawn for the pathway.
						if(therPath.getMarker() != null && !therPath.getMarker().isEmpty() && !therPath.getMarker().trim().equalsIgnoreCase("")) {
							String mMarker=activity.getApplicationContext().getExternalFilesDir(null)+
							"/renvotia/exhibit/pictures/"+therPath.getMarker();
							if(new File(mMarker).exists() == true) {
								currentIcon = MapMarkerHelper.loadIconMarker(surfaceView, mMarker);
							}
						}
						if(currentIcon != null) {
							// Add the marks
							for(int j = 0; j < therPath.getMarks().length; j++) {
								// Marks without coordinates or without a floor alias are skipped.
								// The text label is added only for a non-blank name; otherwise a
								// null text descriptor goes to addToLayer.
								if(therPath.getMarks()[j] == null || Double.isNaN(therPath.getMarks()[j].getLat()) ||
									Double.isNaN(therPath.getMarks()[j].getLon()) || therPath.getMarks()[j].getFloorAlias() == null) {
									continue;
								}
								VgPosition position = new VgPosition();
								position.setMXOrLongitude(therPath.getMarks()[j].getLon());
								position.setMYOrLatitude(therPath.getMarks()[j].getLat());
								position.setMZOrAltitude(1);
								position.setMSRS(VgSRSConstRefPtr.getNull());
								Log.i(TAG, "PIS (intern) display Thematic Pathway mark:"+therPath.getMarks()[j].getName()+":"+therPath.getMarks()[j].getFloorAlias());
								// Create basic overlay
								MapMarkerHelper basicOverlay = new MapMarkerHelper(activity, surfaceView);
								
								// Create texts point
								VgPointDescriptorRefPtr textOverlayPtr = null;
								if(therPath.getMarks()[j].getName() != null && 
									!therPath.getMarks()[j].getName().isEmpty() && 
									!therPath.getMarks()[j].getName().trim().equalsIgnoreCase("")) {
									textOverlayPtr = basicOverlay.createTextPointDescriptor(basicOverlay.createTextMarker(therPath.getMarks()[j].getName()), position);
								}
								basicOverlay.addToLayer(surfaceView, basicOverlay.createIconPointDescriptor(currentIcon, position), textOverlayPtr, therPath.getMarks()[j].getFloorAlias());
								pathwayMarkers.add(basicOverlay);
							}
						}
	 				}
				}
				if((activity != null) && (PISThemePathwaySingleton.getInstance().hasActivePathway()==true)){
					
		 		}
			}
		}
	}

	/**
	 * Show a single position marker, replacing the previous one
	 */
	public void showPositionMarker(VgPosition position, String layerName) {
		// Runs on the calling thread and replaces the single accuracy marker; a null position or
		// layer only removes it.
		if(positionMarker != null) {
			positionMarker.clearLayer();
			positionMarker = null;
		}
		if(position != null && layerName != null) {
			Log.i("test svo", "on mark"+layerName);
			positionMarker = new AccuracyMarkerManager(activity, surfaceView);
			positionMarker.addToLayer(surfaceView, positionMarker.createIconPoint(positionMarker.loadAccuracyIcon(surfaceView), position), layerName);
		}
	}
	
	/**
	 * Remove the position marker from the map
	 */
	public void clearPositionMarker() {
		surfaceView.queueEvent(new Runnable() {
			public void run() {
				if(positionMarker != null) {
					positionMarker.clearLayer();
					positionMarker = null;
				}
			};
		});
	}
	
	/**
	 * The last parking marker drawn; clearParkingSpot removes it from the map but keeps the
	 * reference.
	 */
	private ParkingMarkerOverlay spotMarker=null;

	/**
	 * Draws spot 0 on the surface view's queue. It uses the same choice between geographic and
	 * local coordinates as navigateToParkingSpot, places the marker on the spot's floor alias and
	 * starts its pulse.
	 */
	public void showParkingSpot() {
		 surfaceView.queueEvent(new Runnable() {
				public void run() {
					
					ParkingSpotManager spotManager=ParkingSpotManager.getInstance();
					spotManager.init(activity.getApplicationContext());
					PISFavoriteSpot spot=spotManager.getParkingSpot(0);
					if (spot!=null) {
						VgPosition position=new VgPosition();
						if (Double.isNaN(spot.get_geox())==false && Double.isNaN(spot.get_geoy())==false 
								&& Double.isNaN(spot.get_geoz())==false 
								&& Double.isInfinite(spot.get_geox())==false && Double.isInfinite(spot.get_geoy())==false 
								&& Double.isInfinite(spot.get_geoz())==false) { 
							position.setMXOrLongitude(spot.get_geox());
							position.setMYOrLatitude(spot.get_geoy());
							position.setMZOrAltitude(spot.get_z());
							position.setMSRS(VgSRSConstRefPtr.getNull());
						} else {
							position.setMXOrLongitude(spot.get_x());
							position.setMYOrLatitude(spot.get_y());
							position.setMZOrAltitude(spot.get_z());
						}
						
						// Create basic overlay
						spotMarker = new ParkingMarkerOverlay(activity, surfaceView);
						// Create icon marker descriptor
						VgIconMarkerDescriptorRefPtr icon = spotMarker.createIconMarker(surfaceView); 
						// Create point descriptor
						VgPointDescriptorRefPtr descriptor = spotMarker.createPointDescriptor(icon, position);
						
										// Add the parking spot marker to the map
										spotMarker.addMarker(surfaceView, descriptor, spot.get_aliasfloor());
										spotMarker.startPulseAnimation(surfaceView);
									} 
					}
				}
			);
	}

	/**
	 * Removal is queued on the surface view and does nothing when no marker has been drawn.
	 */
	public void clearParkingSpot() {
		 surfaceView.queueEvent(new Runnable() {
			public void run() {
				if (spotMarker != null) {
					spotMarker.removeMarker();
				}
			}
		}
		);
	}

	

}
