/*
 * Sets up the app process and acts as the listener for the renvotia SDK's data callbacks. At
 * startup, onCreate prepares preferences, the lifecycle handler, the image loader, the media
 * folder, the SDK and analytics, in that order. When the SDK reports ready data, a delayed
 * main-thread task opens the user and exhibit databases, clears image caches, resets banners and
 * posts EventDataLoaded. Update callbacks show a size-confirm dialog and later deploy the update
 * and restart HomeActivity. Both need an activity registered through setForegroundActivity;
 * otherwise they do nothing. Static fields hold the context, the foreground activity, the selected
 * database and the data-loaded flags.
 */
package com.renvotia.palexpo.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.activities.news.newsReceiver;
import com.renvotia.palexpo.events.EventDataLoaded;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.renvotia_android_sdk.External.Interfaces.PISMyPISServicesExtInterface;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISBeaconExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISNotificationExt;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPositionExt;
import com.renvotia.renvotia_android_sdk.External.MyPISServicesExtFactory;
import com.renvotia.renvotia_android_sdk.PISApplicationLifeCycleHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import se.emilsjolander.sprinkles.Sprinkles;

/**
 * Application containing methods related on SDK initialization.
 */
public class MyApplication extends MultiDexApplication implements PISMyPISServicesExtInterface {
  private static final String LOG_TAG = MyApplication.class.getSimpleName();

  /**
   * Result code the SDK callbacks compare against; any other value skips loading, dialogs and
   * deployment.
   */
  private static final int DATA_OK = 1;

  /**
   * Selectors for chooseDB; any value other than DB_USER opens the exhibit database.
   */
  public static final int DB_EXHIBIT = 0;
  public static final int DB_USER = 1;
  /**
   * Reset to Float.NaN in onCreate, so NaN means no caller has stored a position yet.
   */
  public static float posMenuButtonY; //position du menu bouton correspondant à la configuration de ce device
  public static Tracker tracker;
  public static GoogleAnalytics analytics;
  /**
   * Assigned in onCreate; chooseDB and the static path helpers dereference it, so calling them
   * before onCreate throws a NullPointerException.
   */
  public static Context mApplicationContext;
  private static String currentMenuTitle;
  /**
   * Starts equal to DB_EXHIBIT, so chooseDB(DB_EXHIBIT) is a no-op until another database has been
   * chosen; setUpDatabase picks DB_USER first, which is what first initializes Sprinkles.
   */
  private static int mSelectedDB = 0;
  private static boolean mDataLoaded;
  private static Activity mForegroundActivity;
  private static boolean firstDisplayAfterDataLoaded;
  /**
   * Dialog text built in notifyExtDataAvailableToDownload and read later by the delayed dialog
   * runnable.
   */
  String mTitle = "";

  public static void setForegroundActivity(Activity activity) {
    MyApplication.mForegroundActivity = activity;
  }

  /**
   * Clears only when the given activity is the registered one, so a newer activity that registered
   * before the old one's cleanup stays set.
   */
  public static void cleanForegroundActivityIfNecessary(Activity activity) {
    if (MyApplication.mForegroundActivity == activity) {
      MyApplication.mForegroundActivity = null;
  	}
	}

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(LOG_TAG, "onCreate");
    // Set first because setUpMediaDirectory and setUpRenvoTiaSDK both read this static context.
    mApplicationContext = this;
    // Prefs must be initialized before the putInt below; the banner position is reset to -1 on
    // every process start.
    Prefs.initPrefs(this);
    Prefs.putInt("PREF_BANNER_POSITION", -1);
    PISApplicationLifeCycleHandler life_cycle_handler = new PISApplicationLifeCycleHandler();
    setFirstDisplayAfterDataLoaded(false);
    setPosMenuButtonY(Float.NaN);
    registerActivityLifecycleCallbacks(life_cycle_handler);
    registerComponentCallbacks(life_cycle_handler);
    setUpImageLoader();
    setUpMediaDirectory();
    setUpRenvoTiaSDK();
    setUpGoogleAnalytics();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs secondary dex files before onCreate runs, so classes outside the main dex can be
    // loaded during startup.
    MultiDex.install(this);
  }

  private void setUpMediaDirectory() {
    // An empty name gives the ".../media/" folder itself; mkdir creates only that last level and
    // its result is ignored.
    File lMediaDirectory = new File(getResourcesPathForMedia(""));
    if (!lMediaDirectory.exists()) {
      lMediaDirectory.mkdir();
    }
  }

  private void setUpRenvoTiaSDK() {
    Log.d(LOG_TAG, "setUpRenvoTiaSDK");

    // Registers this object as the SDK listener, which is how the notify* callbacks below get
    // called.
    MyPISServicesExtFactory.getInstance().initialize(mApplicationContext, this);
  }

  /**
   * Sprinkles holds one database at a time, so User is initialized against the user DB, then the
   * switch to the exhibit DB serves Congress and the notes. The exhibit DB is left selected, and
   * orderNotes runs only after the notes are loaded.
   */
  private void setUpDatabase() {
    chooseDB(MyApplication.DB_USER);
    User.getInstance().initialize();

    chooseDB(MyApplication.DB_EXHIBIT);
    Congress.getInstance().initialize();
    NotesManager.getInstance().load(getApplicationContext());

    User.getInstance().orderNotes();
  }

  private void setUpGoogleAnalytics() {
    analytics = GoogleAnalytics.getInstance(this);
    // The period is in seconds, so hits are dispatched every 30 minutes.
    analytics.setLocalDispatchPeriod(1800);
    tracker = analytics.newTracker(getString(R.string.google_analytics_id));
    tracker.enableExceptionReporting(true);
    tracker.enableAdvertisingIdCollection(false);
    tracker.enableAutoActivityTracking(false);
  }

  /**
   * Reopens Sprinkles only when the selection changes: existing instances are dropped, then the
   * chosen file is opened at schema version 1.
   */
  public static void chooseDB(int databaseToUse) {
    if (databaseToUse != mSelectedDB) {
      mSelectedDB = databaseToUse;
      Sprinkles.dropInstances();
      switch (databaseToUse) {
        case DB_USER:
          Sprinkles.init(mApplicationContext, "PISUserDB.sqlite", 1);
          break;
        case DB_EXHIBIT:
        default:
          Sprinkles.init(mApplicationContext, "PISExhibitDB.sqlite", 1);
          break;
      }
    }
  }

  private void setUpImageLoader() {
    // The transparent pixel covers loading, failure and empty URIs; loaded images fade in over
    // 1000 ms, and images are cached in memory and on disk.
    DisplayImageOptions lDio = new DisplayImageOptions.Builder().cacheInMemory(true)
      .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(1000, true, true, true))
      .showImageOnFail(R.drawable.transparent_pixel)
      .showImageForEmptyUri(R.drawable.transparent_pixel)
      .showImageOnLoading(R.drawable.transparent_pixel).build();
    ImageLoaderConfiguration lConfig =
      new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(lDio).build();
    ImageLoader.getInstance().init(lConfig);
  }

  public void setDatLoaded(boolean loaded) {
    mDataLoaded = loaded;
  }

  public boolean isDataLoaded() {
    return mDataLoaded;
  }

  public boolean isFirstDisplayAfterDataLoaded() {
    return firstDisplayAfterDataLoaded;
  }

  public void setFirstDisplayAfterDataLoaded(boolean firstDisplayAfterDataLoaded) {
    MyApplication.firstDisplayAfterDataLoaded = firstDisplayAfterDataLoaded;
  }

  public static String getResourcesPathForRenvoTiaSDK(String resource_name, String resource_type) {
    return (mApplicationContext.getExternalFilesDir(null) + "/renvotia/exhibit/" + resource_type + "/" + resource_name);
  }

  public static String getCurrentMenuTitle() {
    return currentMenuTitle;
  }

  public static void setCurrentMenuTitle(String currentMenuTitle) {
    MyApplication.currentMenuTitle = currentMenuTitle;
  }

  public float getPosMenuButtonY() {
    return posMenuButtonY;
  }

  public void setPosMenuButtonY(float posMenuButtonY) {
    MyApplication.posMenuButtonY = posMenuButtonY;
  }

  /**
   * Example: ("a.png", "images") gives the SDK update base URL followed by
   * "/exhibit/images/a.png"; null or empty input gives "".
   */
  public static String getWebResourcesPathForRenvoTiaSDK(String resource_url, String resource_type) {
    if (resource_url == null) {
      return "";
    }
    if (resource_url.isEmpty() && resource_url.trim().length() <= 0) {
      return "";
    }
    return (MyPISServicesExtFactory.getInstance().get_Update_base_url() + "/exhibit/" + resource_type + "/" + resource_url);
  }

  public static String getResourcesPathForMedia(String resource_name) {
    return (mApplicationContext.getExternalFilesDir(null) + "/media/" + resource_name);
  }

  private void notifyUploadManagerFinish() {
    //TODO notify upload manager
  }

  private void notifyUploadManagerCheck() {
    //TODO notify upload manager
  }

  private void notifyUploadManagerDownloaded() {
    //TODO notify upload manager
  }

  @Override
  public void notifyExtServicesReady(int pResult) {
    Log.d(LOG_TAG, "notifyDataInstalled: " + pResult);
    setFirstDisplayAfterDataLoaded(false);
    if (pResult == DATA_OK) {
      notifyUploadManagerFinish();

      if (MyPISServicesExtFactory.getInstance() != null) {
        // Both backup URLs take the SDK value when it is non-null, otherwise a fixed fallback.
        String backurl = MyPISServicesExtFactory.getInstance().get_Backup_base_url();
        if (backurl != null) {
          Constant.BACKUP_URL = backurl;
        }
        else {
          Constant.BACKUP_URL = "http://203.0.113.10:81";
        }

        if (backurl != null) {
          Constant.BACKUP_URL2 = backurl;
        }
        else {
          Constant.BACKUP_URL2 = "http://203.0.113.10:81";
        }
      }

      // Runs on the main thread after 2000 ms. mDataLoaded and the first-display flag are set
      // before EventDataLoaded is posted, so subscribers already see isDataLoaded() as true. Image
      // caches are cleared so images from replaced data are not reused.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          setUpDatabase();
          cleanImageLoaderCache();
          BannerView.resetBanner();
          com.renvotia.palexpo.views.BannerMenuView.resetBanner();
          mDataLoaded = true;
          setFirstDisplayAfterDataLoaded(true);
          EventBus.getDefault().post(new EventDataLoaded());
        }
      }, 2000);
    }
  }

  private void cleanImageLoaderCache() {
    // Both caches are cleared; clearing only memory would let the disk cache serve images from the
    // old data.
    ImageLoader.getInstance().clearDiskCache();
    ImageLoader.getInstance().clearMemoryCache();
  }

  @Override
  public void notifyExtNotification(PISNotificationExt pisNotificationExt) {
    Log.d(LOG_TAG, "notifyNewNotificationAvailable");
    // The notification object is not read; receivers only get the intent from
    // newsReceiver.getIntentNewsNotify().
    LocalBroadcastManager.getInstance(this).sendBroadcast(newsReceiver.getIntentNewsNotify());
  }

  @Override
  public void notifyExtPIDataUpdateChecked(int i) {

  }

  @Override
  public void notifyExtDataAvailableToDownload(int pResult, ArrayList<PISPackageDetails> pPackages) {
    Log.d(LOG_TAG, "notifyDataAvailableToDownload: " + pResult);
    if (pResult == DATA_OK) {
      if (mForegroundActivity != null) {
        notifyUploadManagerCheck();
        if (pPackages != null) {
          if (pPackages.size() > 0) {
            int lMaxSize = 0;
            mTitle = getResources().getString(R.string.dialog_data_download) + "\n";
            for (PISPackageDetails Package : pPackages) {
              if (Package != null) {
                try {
                  // Each size is cast to int before it is added.
                  lMaxSize += (int) Package.getSize();
                }
                catch (Exception pE) {
                  lMaxSize += 0;
                }
              }
            }
            mTitle += "(" + lMaxSize + " ko)";
            if (getResources() != null) {
              // The dialog appears after 2000 ms and cannot be cancelled, so the user must answer.
              // Yes asks the SDK to download; cancel declines and calls notifyUploadManagerFinish.
              new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                  new MaterialDialog.Builder(mForegroundActivity).content(mTitle)
                    .positiveText(R.string.dialog_yes).negativeText(R.string.dialog_cancel)
                    .cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                      super.onPositive(dialog);
                      Log.d(LOG_TAG, "Click on Yes");
                      MyPISServicesExtFactory.getInstance().requestDownloadDataUpdate(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                      super.onNegative(dialog);
                      MyPISServicesExtFactory.getInstance().requestDownloadDataUpdate(false);
                      notifyUploadManagerFinish();
                    }
                  }).show();
                }
              }, 2000);
            }
            else {
              notifyUploadManagerFinish();
            }
          }
          else {
            notifyUploadManagerFinish();
          }
        }
        else {
          notifyUploadManagerFinish();
        }
      }
    }
  }

  @Override
  public void notifyExtDataAvailableToDeploy(int pResult) {
    Log.d(LOG_TAG, "notifyDataAvailableToInstall: " + pResult);
    if (pResult == DATA_OK) {
      notifyUploadManagerDownloaded();
      if (mForegroundActivity != null) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Log.d(LOG_TAG, "Click on Yes");
            MyPISServicesExtFactory.getInstance().requestDeployDataUpdate(true);

            MyApplication.this.setDatLoaded(false);

            // Restart on the home screen once the new data is deployed
            Intent i = new Intent(mForegroundActivity, HomeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
            // Application context; CLEAR_TOP removes activities above an existing HomeActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MyApplication.this.startActivity(i);
          }
        }, 2000);
      }
    }
    else {
      notifyUploadManagerFinish();
    }
  }

  @Override
  public void notifyExtNewLocation(PISPositionExt pisPositionExt) {

  }

  @Override
  public void notifyExtNewMasterBeacon(PISBeaconExt pisBeaconExt) {

  }

  @Override
  public void notifyAzimuthChanged(double v) {

  }

  @Override
  public void notifyAzimuthSensorsAccuracyChanged(String s, String s1) {

  }
}
