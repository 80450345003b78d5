/*
 * Tracks whether the app is in the foreground or background and whether an engine has reported
 * ready, through one eagerly built instance. initialize stores the context, resets readiness, and
 * loads AppPreferences to compare the saved app version with the installed one. It then starts the
 * core engine or the map engine according to an integer resource and saves the preferences. The
 * engine's ready callback sets ready and clears the version flag. Only after that does a move from
 * BACKGROUND to FOREGROUND restart beacon scanning and ControlManager listening.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconFactory;
import com.renvotia.renvotia_android_sdk.CoreEngine.ScanBeacon.PISScanBeaconIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.PISSettingsCoreEngineFactory;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.MapEngine.Settings.PISSettingsMapEngineFactory;
import com.renvotia.renvotia_android_sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ForegroundStateManager implements CoreEngineListener, MapEngineListener{
	/**
	 * setState treats FOCUSONLOCATION and MAPDISPLAYED like FOREGROUND: a FOREGROUND request
	 * leaves any of the three unchanged.
	 */
	public enum AppState {
	    FOCUSONLOCATION,
	    MAPDISPLAYED,
	    FOREGROUND,
	    BACKGROUND
	}

	private static String TAG = ForegroundStateManager.class.getSimpleName();

	private Context context;
	private AppState state;
	/**
	 * Set true only by a ready callback with result 1; initialize resets it to false.
	 */
	private boolean ready = false;
	/**
	 * True from an initialize that found a new version name until the next ready callback; its
	 * value is passed to the engine start.
	 */
	private boolean versionChanged = false;

	/**
	 * Built at class load, so getInstance never returns null; the context stays null until
	 * initialize or setContext.
	 */
	private static ForegroundStateManager instance = new ForegroundStateManager();

	public static ForegroundStateManager getInstance() {
		return instance;
	}
	private ForegroundStateManager() {
		setReady(false);
	}

	/**
	 * Returns true only when the top task's activity belongs to another package; an empty task
	 * list counts as foreground.
	 */
	private boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// The first in the list of RunningTasks is always the foreground task.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		if (!runningTasks.isEmpty()) {
			ComponentName topActivity = runningTasks.get(0).topActivity;
			Log.i(TAG, "Top Application package name:" + topActivity.getPackageName());
			Log.i(TAG, "    Application package name:" + context.getApplicationInfo().packageName);
			Log.i(TAG, "    Context     package name:" + context.getPackageName());
			if (!topActivity.getPackageName().equals(context.getApplicationInfo().packageName)) {
				return true;
			}
		}

		return false;
	}

	public void initialize(Context context) {
		setContext(context);

		setReady(false);

		setVersionChanged(false);

		// ready has just been reset to false, so this call cannot restart scanning or listening
		// even when the previous state was BACKGROUND.
		setState(AppState.FOREGROUND);

		if(context !=null)
		{
			AppPreferences settings = AppPreferences.load(context);
			if (isAppInBackground(context)) {
				setState(AppState.BACKGROUND);
			}

			// startup by checking last app version
			String versionName = "";
			// If the package lookup throws, the empty string is compared instead.
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception ignored) {

			}
			// Case-insensitive; on a first run the stored "NOT DEFINED" differs from the installed
			// name, so that run counts as a version change, and the new name is saved below so the
			// next start sees none.
			if (!settings.getLastAppVersion().equalsIgnoreCase(versionName)) {
				settings.setLastAppVersion(versionName);
				setVersionChanged(true);
			} else {
				setVersionChanged(false);
			}
			// 1 starts the core engine with this object added as its listener, 2 starts the map
			// engine with this object as engine listener, and any other value starts the core
			// engine without adding this object.
			int typeSDK = context.getResources().getInteger(R.integer.type_SDK);

			switch (typeSDK) {
				case 1: {
					CoreEngineManager.getInstance().addListener(this);
					CoreEngineManager.getInstance().start(context, isVersionChanged());
					break;
				}
				case 2: {
					MapEngineController.getInstance().addEngineListener(this);
					MapEngineController.getInstance().startEngines(context, isVersionChanged());
					break;
				}
				default:
					CoreEngineManager.getInstance().start(context, isVersionChanged());
					break;
			}
			// Persists the possibly updated last version name together with the loaded flags.
			if (settings != null)
				settings.save(context);
		}
	}

	/**
	 * Requests other than FOREGROUND are stored as given, and FOREGROUND from a null state is
	 * stored. FOREGROUND from BACKGROUND is stored and, when a context is set and ready is true,
	 * starts a first beacon scan if scanning is enabled, then ControlManager listening.
	 */
	public void setState(AppState state) {
		if (state == AppState.FOREGROUND) {
			if ((getState() != null)) {
				switch (getState()) {
					case BACKGROUND:
						this.state = state;
						if (getContext() != null) {
							if (isReady()) {
								if (PISScanBeaconFactory.getInstance().isScanEnabled()) {
									PISScanBeaconIService.startFirstScan(getContext());
								}
							}
						}
						if (getContext() != null) {
							if (isReady()) {
								ControlManager.getInstance().startListening(getContext());
							}
						}

						break;
					case FOCUSONLOCATION:
						break;
					case MAPDISPLAYED:
						break;
					case FOREGROUND:
						break;
					default:
						this.state = state;
						break;
				}
			} else {
				this.state = state;
			}
		} else {
			this.state = state;
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isReady() {
		return ready;
	}

	private void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isVersionChanged() {
		return versionChanged;
	}

	private void setVersionChanged(boolean changed) {
		versionChanged = changed;
	}

	public AppState getState() {
		return state;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void notifyMyCoreEngineReady(int typeIn) {
		if (typeIn == 1) {
			if ((PISSettingsCoreEngineFactory.getInstance().isSettingsLoaded()) &&  PISSettingsCoreEngineFactory.getInstance().getSettings() != null) {
				Log.i("PI (intern)", TAG + ":Settings used:\n" + PISSettingsCoreEngineFactory.getInstance().getSettings().toString());
			}
			setReady(true);
			setVersionChanged(false);
		}

	}

	/**
	 * Update notifications from either engine are accepted and ignored.
	 */
	@Override
	public void notifyCoreEngineDataUpdateAvailable(ArrayList<PISPackageDetails> pISPackagesDetail) {

	}

	@Override
	public void notifyCoreEngineDataUpdateDownloaded(int typeIn) {

	}

	@Override
	public void notifyMyMapEngineReady(int result) {
		// Only 1 counts as ready; the settings log needs both the cached map settings and the core
		// settings to be non-null.
		if (result == 1) {
			if (PISSettingsMapEngineFactory.getInstance().isSettingsLoaded()) {
				Log.i("PI (intern)", TAG + ":NotifyMap Engine ready");
			}
			if ((PISSettingsMapEngineFactory.getInstance().getCachedSettings() != null) && (PISSettingsMapEngineFactory.getInstance().getSettings() != null)) {
				Log.i("PI (intern)", TAG + ":Map Settings used:\n" + PISSettingsMapEngineFactory.getInstance().getCachedSettings().toString());
				Log.i("PI (intern)", TAG + ":Core Settings used:\n" + PISSettingsMapEngineFactory.getInstance().getSettings().toString());
			}
			setReady(true);
			setVersionChanged(false);
		}

	}

	@Override
	public void notifyMapEngineDataUpdateAvailable(ArrayList<PISPackageDetails> pISPackagesDetail) {

	}

	@Override
	public void notifyLocationRequirementsReady(boolean isTrue) {

	}

	@Override
	public void notifyMapRequirementsReady(boolean isTrue) {

	}

	@Override
	public void notifyMapEngineDataUpdateDownloaded(int typeIn) {

	}

}
