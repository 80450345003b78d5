package com.renvotia.renvotia_android_sdk.CoreEngine.Updates;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AssetLoader;
import unnamed.FileManager;
import unnamed.FileTransfer;
import unnamed.PackageCallback;
import unnamed.StoragePaths;
import unnamed.VersionStore;

/**
 * provides ready made methods like deploy, downloadUpdate, checkUpdate
 */
public class PISDataUpdatesCoreEngineFactory {
	/**
	 * instance of the factory
	 */
	private static final PISDataUpdatesCoreEngineFactory instance = new PISDataUpdatesCoreEngineFactory();
	/**
	 * the context of the used app
	 */
	private Context context;
	/**
	 * state is true if everything is finished
	 */
	private boolean ready;
	/**
	 * listener for callbacks
	 */
	private PackageCallback updateListener;
	/**
	 * version store for versioning
	 */
	private VersionStore version;
	/**
	 * extracted packagedetails
	 */
	ArrayList<PISPackageDetails> packageDetails;
	/**
	 * current state of the core engine updater
	 */
	private EngineState state;
	/**
	 * pending flag
	 */
	private boolean pending;
	/**
	 * receiver for the replies of the update service
	 */
	private PISDataUpdatesMapEngineIServiceReceiver receiver;
	/**
	 * flag for package download
	 */
	private boolean packageDownloaded;
	/**
	 * flag for data download
	 */
	private boolean dataDownloaded;
	/**
	 * the bound update service
	 */
	private PISDataUpdatesCoreEngineIService service;
	/**
	 * true while the update service is bound
	 */
	private boolean bound = false;
	/**
	 * tag for error logging
	 */
	private static String logTag = PISDataUpdatesCoreEngineFactory.class.getSimpleName();

	/**
	 * connection to the update service
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			PISDataUpdatesCoreEngineIService.LocalBinder binder = (PISDataUpdatesCoreEngineIService.LocalBinder) service;
			PISDataUpdatesCoreEngineFactory.this.service = binder.getService();
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			bound = false;
		}
	};

	/**
	 * private constructor to make class singleton
	 */
	private PISDataUpdatesCoreEngineFactory() {
		setReady(false);
		setContext(null);
	}

	/**
	 * @return static instance
	 */
	public static PISDataUpdatesCoreEngineFactory getInstance() {
		return instance;
	}

	/**
	 * sets the ready flag and switches the state to PISReady when ready
	 *
	 * @param ready the new ready flag
	 */
	private void setReady(boolean ready) {
		if (ready) {
			setState(EngineState.PISReady);
		}
		this.ready = ready;
	}

	/**
	 * method to clear the inbox destination after use
	 *
	 * @return -1 if the inbox was cleaned up, 0 otherwise
	 */
	private int cleanInbox() {
		int ret = 0;
		if (context != null) {

			String rootPath = getContext().getExternalFilesDir(null)
					+ StoragePaths.ROOT_DIR;
			String versionPath = rootPath + StoragePaths.INBOX_DIR + "/"
					+ StoragePaths.VERSION_FILE;
			String zippath = rootPath + StoragePaths.INBOX_DIR + "/"
					+ StoragePaths.CORE_ENGINE_ARCHIVE;
			if (FileManager.getInstance(getContext()).deleteFile(zippath)) {
				if (FileManager.getInstance(getContext())
						.deleteFile(versionPath)) {
					Log.i("PI (intern)", logTag + ": "
							+ "inbox folder clean.");
					ret = -1;
				} else {
					Log.e("PI (intern)", logTag + ": "
							+ "error delete file " + versionPath + " from asset.");

				}


			} else {
				Log.e("PI (intern)", logTag + ": "
						+ "error get file " + zippath + " from asset.");
			}

		}
		return ret;
	}

	/**
	 * reads the version file from the inbox
	 *
	 * @return the read version, or null if it is not available
	 */
	private VersionStore extractVersion() {
		VersionStore ret = null;
		InputStream input;
		if (getContext() != null) {
			try {
				String rootPath = getContext().getExternalFilesDir(null)
						+ StoragePaths.ROOT_DIR;
				String versionPath = rootPath + StoragePaths.INBOX_DIR + "/"
						+ StoragePaths.VERSION_FILE;
				FileTransfer.getInstance(getContext());
				input = FileTransfer.openFileStream(versionPath);

				if (input != null) {
					ret = new VersionStore(input);
				}

			} catch (IOException e) {
				Log.e("PI (intern)", logTag + ": "
						+ "error extract version from server, " + e.getMessage());
			}

		}
		return ret;
	}

	/**
	 * copy the user database from asset
	 *
	 * @return -1 if the database was copied from asset, 0 otherwise
	 */
	private int copyDatabase() {
		int ret = (-1);
		if (context != null) {
			String dbFilename = StoragePaths.USER_DB_FILE;
			String dbFilePath = context.getDir("databases", Context.MODE_PRIVATE)
					.getParent() + "/databases/" + StoragePaths.USER_DB_FILE;

			File dbFile = new File(dbFilePath);

			if (!dbFile.exists()) {
				int msg = AssetLoader.getInstance(getContext()).copyAsset(dbFilename,
						dbFilePath);

				if (msg == -1) {
					return ret;
				}
				Log.e("PI (intern)", logTag + ": "
						+ "error get file " + dbFilename + " from asset.");
			}
		}
		return 0;
	}

	/**
	 * Creates a filter to register to all broadcast actions
	 *
	 * @return filter to register for broadcasts
	 */
	private static IntentFilter createReceiverFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		intentFilter
				.addAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_FILEDOWNLOAD");
		intentFilter
				.addAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_DATA_LOADED_IN_STARTUP");
		intentFilter
				.addAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_CHECK_UPDATE");
		return intentFilter;

	}

	/**
	 * initializes the update PIS engine by registering the receiver, binding
	 * the update service and starting the data load at startup
	 */

	public void initialize(Context context) {

		setReady(false);
		setState(EngineState.PISInit);

		if (context != null) {
			setContext(context);
			PISCoreEngineSettings settings = PISCoreEngineSettings
					.getFromPreferences(context);

			// register the receiver only once
			if (receiver == null) {
				receiver = new PISDataUpdatesMapEngineIServiceReceiver();
				LocalBroadcastManager.getInstance(getContext())
						.registerReceiver(receiver, createReceiverFilter());
			}

			if (!bound) {
				Intent intent = new Intent(getContext(),
						PISDataUpdatesCoreEngineIService.class);
				getContext().bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			}

			if (settings != null) {
				PISDataUpdatesCoreEngineIService.startLoadDataInStartup(getContext());
			} else {
				setReady(true);
				Log.e("PI (intern)", logTag + ": "
						+ "error to deploy data");
			}
		} else {
			setReady(true);
			Log.e("PI (intern)", logTag + ": "
					+ "error to deploy data");
		}
	}

	/**
	 * set a listener, to get current progress information about updates
	 *
	 * @param updateListener
	 */
	public void setUpdateListener(PackageCallback updateListener) {
		this.updateListener = updateListener;
	}

	public void setVersion(VersionStore v1) {
		this.version = v1;
	}

	public void setState(EngineState state) {
		this.state = state;
	}

	/**
	 * allows setting of the pending flag
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	/**
	 * 1. set the pending result to default 2. copy the user database from the
	 * assets 3. define the set of core engine related storage paths and check
	 * if both files exist; write log messages 4. try unzip the file and write
	 * log information 5. try move the databases to the actual data space of
	 * your App 6. try clean up the inbox
	 */

	public void deploy() {
		int msg = 0;

		setPending(false);

		if (getContext() != null && getState() == EngineState.PISReady) {
			setReady(false);
			setState(EngineState.PISDeploy);
            /*deploy PIS engine*/

			copyDatabase();

			String rootPath = getContext().getExternalFilesDir(null)
					+ StoragePaths.ROOT_DIR;
			String versionPath = rootPath + StoragePaths.INBOX_DIR + "/"
					+ StoragePaths.VERSION_FILE;
			String inboxZipPath = rootPath + StoragePaths.INBOX_DIR + "/"
					+ StoragePaths.CORE_ENGINE_ARCHIVE;
			String coreenginePath = rootPath+StoragePaths.CORE_ENGINE_DIR;

			File v1 = new File(versionPath);
			File f1 = new File(inboxZipPath);
			File coreengineFile = new File(coreenginePath);
            /* make sure that we have some files, save to move them */
			if (v1.exists()) {
				if (f1.exists()) {
					if (FileManager.getInstance(context).extractZip(f1,coreengineFile) == -1) {
						File dbFile = new File(coreenginePath + "/db");
						if (dbFile.exists()) {
							if (FileManager.getInstance(context).moveDatabases(dbFile) == -1) {
								Log.i("PI (intern)", logTag + ": "
										+ "move DB from " + dbFile.getAbsolutePath());
								msg = 1;
							} else {
								Log.e("PI (intern)", logTag + ": "
										+ "error to move DB from " + dbFile.getAbsolutePath());
							}

						} else {
							Log.e("PI (intern)", logTag + ": "
									+ "error to move DB from " + dbFile.getAbsolutePath());
						}
					}
				} else {
					msg = 1;
				}

				if (msg != 0) {
					VersionStore extracted = extractVersion();
					if (extracted != null) {
						setVersion(extracted);
						getVersion().saveToPreferences(getContext());
						Log.i("PI (intern)", logTag + getVersion().toString());
					}
				}

				if (cleanInbox() == -1) {
					Log.i("PI (intern)", logTag + ": "
							+ "Data deployed and ready to use");
				}
				setReady(true);
			} else {
				cleanInbox();
				if (getVersion() != null) {
					Log.i("PI (intern)", logTag + ": "
							+ "Data ready to use");
					Log.i("PI (intern)", logTag + getVersion().toString());
					setReady(true);
				} else {
					setState(EngineState.PISReady);
				}
				Log.i("PI (intern)", logTag + ": "
						+ "nothing to deploy");
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}




	/**
	 * 1. fire intent to load via file download the version file and update file
	 * 2. write log file
	 *
	 * @param versionChanged Update to new version or not.
	 */
	public void downloadUpdates(boolean versionChanged) {

		if (getContext() != null && versionChanged && getState() == EngineState.PISReady) {
			PISCoreEngineSettings settings = PISCoreEngineSettings
					.getFromPreferences(getContext());
			if (settings == null || packageDetails == null
					|| settings.get_updateSettings() == null
					|| settings.get_updateSettings().getBundleUpdateUrl() == null
					|| settings.get_updateSettings().getBundleUpdateUrl().isEmpty()
					|| settings.get_updateSettings().getBundleUpdateUrl().trim().equals("")) {
				return;
			}
            /*clean up the inbox/ return true if folder empty*/
			if (cleanInbox() == -1) {
                /* set up state download. It will be set to PISReady if
                * background downloader finished*/
				setState(EngineState.PISDownload);

				final String rootPath = getContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

                /* prepare url and paths to archive*/
				String url_archive = settings.get_updateSettings().getBundleUpdateUrl() + "/"
						+ StoragePaths.CORE_ENGINE_ARCHIVE;
				String dest_archive = rootPath + StoragePaths.INBOX_DIR + "/"
						+ StoragePaths.CORE_ENGINE_ARCHIVE;

                /* prepare url and paths to versionfile*/
				String url_version_file = settings.get_updateSettings().getBundleUpdateUrl()
						+ "/" + StoragePaths.VERSION_FILE;
				String dest_version_file = rootPath + StoragePaths.INBOX_DIR + "/"
						+ StoragePaths.VERSION_FILE;

				packageDownloaded = true;
				for (PISPackageDetails pack : packageDetails) {
					if (pack.getName().equals(StoragePaths.CORE_ENGINE_ARCHIVE)) {
						packageDownloaded = false;
						Log.i("PI (intern)", logTag + ":launch Download coreengine:");
						PISDataUpdatesCoreEngineIService.startFileDownload(getContext(), url_archive, dest_archive);
					}
				}

				dataDownloaded = false;
				PISDataUpdatesCoreEngineIService.startFileDownload(getContext(), url_version_file, dest_version_file);
			}
		}
	}

	/**
	 * @return the context of the app
	 */

	public Context getContext() {
		return this.context;
	}

	/**
	 * @return the ready state of the updater, used to display the status
	 */

	public boolean isReady() {
		return this.ready;
	}

	/**
	 * @return the version file which is stored in app preferences
	 */

	public VersionStore getVersion() {
		return version;
	}
	/**
	 * @return state
	 */

	public EngineState getState() {
		return state;
	}

	/**
	 * 1. set the state to PISCheckUpdate
	 * 2. send an intent to the service for checking updates
     */
	public void checkUpdate() {
		if (getState() == EngineState.PISReady) {
			setState(EngineState.PISCheckUpdate);
			PISDataUpdatesCoreEngineIService.startCheckUpdate(getContext());
		}

	}

	public enum EngineState {
		PISCheckUpdate, PISDownload, PISDeploy, PISInit, PISReady
	}

	public class PISDataUpdatesMapEngineIServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("test", "action:" + action);

			if ("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_FILEDOWNLOAD"
					.equals(action)) {

				final String url = intent
						.getStringExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_URL");

				final String destination = intent
						.getStringExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_DESTINATION");
				final int result = intent.getIntExtra(
						"com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", -1);

				if (url.contains(StoragePaths.CORE_ENGINE_ARCHIVE)
						&& destination.contains(StoragePaths.CORE_ENGINE_ARCHIVE)) {
					if (result == -1) {
						packageDownloaded = true;

					} else {
						setState(EngineState.PISReady);
						if (updateListener != null) {
							updateListener.onProgress(-1);
						}
					}
				}
				if (url.contains(StoragePaths.VERSION_FILE)
						&& destination.contains(StoragePaths.VERSION_FILE)) {
					if (result == -1) {
						dataDownloaded = true;
					} else {
						setState(EngineState.PISReady);
						if (updateListener != null) {
							updateListener.onProgress(-1);
						}
					}
				}
				if (packageDownloaded && dataDownloaded) {
					setState(EngineState.PISReady);
					if (updateListener != null) {
						updateListener.onProgress(1);
					}
				}

			} else if ("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_CHECK_UPDATE"
					.equals(action)) {

				intent.getIntExtra(
						"com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", -1);

				packageDetails = intent
						.getParcelableArrayListExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.PARAM_REPLY_LISTPACKAGE");

				setState(EngineState.PISReady);
				if (updateListener != null) {
					updateListener.onPackagesLoaded(packageDetails);
				}


			} else if ("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_DATA_LOADED_IN_STARTUP"
					.equals(action)) {
				final int result = intent.getIntExtra(
						"com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", -1);

				setReady(true);
				setState(EngineState.PISReady);

				if (updateListener != null) {
					updateListener.onError(result);
				}
			}

		}
	}
}
