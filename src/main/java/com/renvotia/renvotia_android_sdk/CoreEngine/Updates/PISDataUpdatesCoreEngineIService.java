/*
 * Runs the SDK's data-update work on the IntentService worker thread. Static starters queue an
 * Intent carrying one of three action strings, and onHandleIntent dispatches it to a single-file
 * download, a version check against the remote bundle, or the startup load. The startup load
 * compares version files from the settings' bundle URL, from the inbox folder under external files
 * and from preferences. It stages the inbox by download or by copying assets, then deployInboxData
 * unzips the archive, moves its db folder, stores the inbox version and empties the inbox. The
 * private helpers return -1 for success and 0 for failure. Results reach listeners as local
 * broadcasts sent through ReplyBroadcaster, which is created in onCreate.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.Updates;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;
import com.renvotia.renvotia_android_sdk.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.FileManager;
import unnamed.VersionStore;
import unnamed.ForegroundStateManager;
import unnamed.StoragePaths;
import unnamed.FileTransfer;
import unnamed.AssetLoader;

public class PISDataUpdatesCoreEngineIService extends IntentService {

    /**
     * Static so the static starter methods can log with the same tag as the instance methods.
     */
    private static String logTag = PISDataUpdatesCoreEngineIService.class.getSimpleName();
    /**
     * Returned from onBind, so a bound client in this process can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Stays null until checkDataUpdates finds local data outdated against the server. It is then
     * reset and refilled with a copy of the package list that was broadcast, and it is left as it
     * was when the versions match.
     */
    ArrayList<PISPackageDetails> updatedPackages = null;
    /**
     * Set in onCreate and dereferenced on every reply path, so no method that broadcasts may run
     * before the service is created.
     */
    private ReplyBroadcaster replyBroadcaster = null;

    /**
     * Read version file from server, this operation is cause UI blocking
     *
     * @param serverurl
     * @return the server version, or null
     */
    private VersionStore readServerVersion(String serverurl) {
        InputStream serverVersionStream = null;
        VersionStore serverVersion = null;
        // With no context or no URL the method returns null, which callers treat the same as an
        // unreachable server.
        if ((getApplicationContext() != null) && (serverurl != null)) {
            try {
                //get current version from server;
                FileTransfer fileTransfer = FileTransfer.getInstance(getApplicationContext());

                // The version file sits directly under the bundle base URL, as base + "/" +
                // VERSION_FILE, the same layout downloadRemoteData uses for the archive.
                serverVersionStream = fileTransfer.openUrlStream(serverurl + "/" + StoragePaths.VERSION_FILE);
                if (serverVersionStream != null)
                    serverVersion = new VersionStore(serverVersionStream);
            } catch (IOException ex) {
                // The IOException is logged and swallowed, so a read or parse failure gives the
                // caller the same null as a missing stream.
                Log.e("PI (intern)", logTag + ": error extract version from server, " + ex.getMessage());
            }
        }
        return serverVersion;
    }

    /**
     * start the load of the data at startup in non Block Thread
     *
     * @param context
     */
    public static void startLoadDataInStartup(Context context) {
        Log.i("PI (intern)", logTag + ":try to load data in startup:");

        // With a null context nothing is queued and no REPLY_DATA_LOADED_IN_STARTUP broadcast will
        // ever follow.
        if (context != null) {
            Intent intentdownload = new Intent(context, PISDataUpdatesCoreEngineIService.class);
            intentdownload.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_LOAD_DATA_IN_STARTUP");

            // startService only queues the intent and returns at once; IntentService handles
            // queued intents one at a time on its worker thread.
            context.startService(intentdownload);
        }
    }

    /**
     * download single file from remote server in non Block Thread
     *
     * @param context
     * @param url
     * @param destination
     */
    public static void startFileDownload(Context context, String url, String destination) {
        Log.i("PI (intern)", logTag + ":try to download file:" + url);

        // A null, empty or whitespace-only url or destination returns silently, with no service
        // start and no reply broadcast.
        if ((url == null) || (destination == null) || url.isEmpty() || url.trim().equals("")
                || destination.isEmpty() || destination.trim().equals(""))
            return;

        Intent intentdownload = new Intent(context, PISDataUpdatesCoreEngineIService.class);
        intentdownload.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_DOWNLOAD_FILE");
        // onHandleIntent reads these two extras back under the same keys and checks them again.
        intentdownload.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.DOWNLOAD_URL", url);
        intentdownload.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.DOWNLOAD_DESTINATION", destination);
        context.startService(intentdownload);
    }

    /**
     * copy the Asset to Inbox
     *
     * @return -1 on success, 0 on error
     */
    private int copyAssetToInbox(String filename) {
        int result = 0;
        if (getApplicationContext() != null) {
            //copy the file to the inbox
            String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            // The target is external files dir + ROOT_DIR + INBOX_DIR + "/" + filename, so the
            // asset keeps its name inside the inbox.
            String destpath = rootpath + StoragePaths.INBOX_DIR + "/" + filename;
            AssetLoader al = AssetLoader.getInstance(getApplicationContext());
            // A copyAsset result of -1 counts as success; any other value is logged and leaves
            // result at 0.
            if (al.copyAsset(filename, destpath) == -1)
                result = -1;
            else
                Log.e("PI (intern)", logTag + ": error get file " + filename + " from asset.");
        }
        return result;
    }

    /**
     * check the data updates in non Block Thread
     *
     * @param context
     */
    public static void startCheckUpdate(Context context) {
        Log.i("PI (intern)", logTag + ":try to check data updates:");

        if (context != null) {
            Intent intentdownload = new Intent(context, PISDataUpdatesCoreEngineIService.class);
            intentdownload.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_CHECK_UPDATE");

            // The outcome comes back later as a REPLY_CHECK_UPDATE broadcast, not as a return
            // value.
            context.startService(intentdownload);
        }
    }

    /**
     * Read version file from /inbox, this operation is cause UI blocking
     *
     * @return the inbox version, or null
     */
    private VersionStore readInboxVersion() {
        InputStream serverVersionStream = null;
        VersionStore inboxVersion = null;
        // Reads the version file that copyVersionAssetToInbox or downloadRemoteData left in the
        // inbox.
        if ((getApplicationContext() != null)) {
            try {
                //get version from the inbox
                String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
                String filepath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;
                FileTransfer fileTransfer = FileTransfer.getInstance(getApplicationContext());

                // Returns null when openFileStream yields null, for example when nothing is
                // staged, or when opening or parsing throws IOException.
                serverVersionStream = fileTransfer.openFileStream(filepath);
                if (serverVersionStream != null)
                    inboxVersion = new VersionStore(serverVersionStream);
            } catch (IOException ex) {
                Log.e("PI (intern)", logTag + ": error extract version from server, " + ex.getMessage());
            }
        }
        return inboxVersion;
    }

    /**
     * load the data at startup, from the server when possible, else from the assets
     */
    private void loadDataOnStartup() {
        // When this is true, stored data from preferences is not trusted and the bundled asset is
        // staged again in every branch below.
        boolean isAppUpdated = ForegroundStateManager.getInstance().isVersionChanged();
        //local data version
        VersionStore localVersion = VersionStore.loadFromPreferences(getApplicationContext());
        VersionStore serverVersion = null;
        VersionStore inboxVersion = null;

        if (getApplicationContext() != null) {
            //bypass update cycle check
            int byPassUpdateCycle = getApplicationContext().getResources().getInteger(R.integer.PISByPassUpdateCycle);
            if (byPassUpdateCycle == 1) {
                PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

                // The URL must be non-null and non-blank; otherwise serverVersion stays null and
                // the flow takes the unreachable-server branch.
                if ((settings != null) && (settings.get_updateSettings() != null) &&
                        (settings.get_updateSettings().getBundleUpdateUrl() != null) &&
                        (!settings.get_updateSettings().getBundleUpdateUrl().isEmpty()) &&
                        (!settings.get_updateSettings().getBundleUpdateUrl().trim().equals(""))) {
                    serverVersion = this.readServerVersion(settings.get_updateSettings().getBundleUpdateUrl());
                }

                if (serverVersion != null) {
                    // After an app update the asset archive and version are staged first, so the
                    // comparison below runs against the bundled version and not a stale inbox.
                    // Each step runs only if the step before it returned -1.
                    if (isAppUpdated) {
                        if (cleanInbox() == -1) {
                            if (copyAssetToInbox(StoragePaths.CORE_ENGINE_ARCHIVE) == -1) {
                                if (copyVersionAssetToInbox() == -1)
                                    Log.i("PI (intern)", logTag + ": ready to deploy the asset");
                                else
                                    Log.e("PI (intern)", logTag + ": error to deploy asset to inbox");
                            } else
                                Log.e("PI (intern)", logTag + ": error to deploy asset map to inbox");
                        }
                    }

                    // This is the version of whatever is now staged. If it is older than the
                    // server's, downloadRemoteData clears the inbox and replaces it with the
                    // server bundle.
                    inboxVersion = this.readInboxVersion();
                    if (inboxVersion != null) {
                        if (inboxVersion.isOutdatedAgainst(serverVersion)) {
                            if (downloadRemoteData() == -1)
                                Log.i("PI (intern)", logTag + ": ready to deploy the remote data");
                            else
                                Log.e("PI (intern)", logTag + ": error to deploy remote data to inbox");
                        }
                    } else {
                        // With nothing staged, the stored version decides. If it is not outdated,
                        // the inbox stays empty and deployInboxData only reports the stored state.
                        if (localVersion != null) {
                            if (localVersion.isOutdatedAgainst(serverVersion)) {
                                if (downloadRemoteData() == -1)
                                    Log.i("PI (intern)", logTag + ": ready to deploy the remote data");
                                else
                                    Log.e("PI (intern)", logTag + ": error to deploy remote data to inbox");
                            }
                        } else {
                            //without local data
                            Log.i("PI (intern)", logTag + ":no local data, try to download data:");
                            // With no stored version at all, the server bundle is downloaded
                            // without any comparison.
                            if (downloadRemoteData() == -1)
                                Log.i("PI (intern)", logTag + ": ready to deploy the remote data");
                            else
                                Log.e("PI (intern)", logTag + ": error to deploy remote data to inbox");
                        }
                    }
                } else {
                    //without remote data
                    //could not read the server version, check if we have some local data before add asset
                    if ((!isAppUpdated) && (localVersion != null)) {
                        Log.i("PI (intern)", logTag + ": use local data");
                    } else {
                        //check what asset we should deploy
                        if (cleanInbox() == -1) {
                            if (copyAssetToInbox(StoragePaths.CORE_ENGINE_ARCHIVE) == -1) {
                                if (copyVersionAssetToInbox() == -1)
                                    Log.i("PI (intern)", logTag + ": ready to deploy the asset");
                                else
                                    Log.e("PI (intern)", logTag + ": error to deploy asset to inbox");
                            } else
                                Log.e("PI (intern)", logTag + ": error to deploy asset map to inbox");
                        }
                    }
                }
                //we can forward try to deploy the inbox data
                deployInboxData();
            } else {
                // Same keep-or-stage rule as the unreachable-server case, applied without
                // contacting the server.
                if ((!isAppUpdated) && (localVersion != null)) {
                    Log.i("PI (intern)", logTag + ": use local data");

                } else {
                    //check what asset we should deploy
                    if (cleanInbox() == -1) {
                        if (copyAssetToInbox(StoragePaths.CORE_ENGINE_ARCHIVE) == -1) {
                            if (copyVersionAssetToInbox() == -1)
                                Log.i("PI (intern)", logTag + ": ready to deploy the asset");
                            else
                                Log.e("PI (intern)", logTag + ": error to deploy asset to inbox");
                        } else
                            Log.e("PI (intern)", logTag + ": error to deploy asset map to inbox");
                    }
                }
                //bypass the check update, deploy the inbox data
                deployInboxData();
            }
        }
    }

    /**
     * clean the inbox
     *
     * @return -1 when the inbox is clean, 0 on error
     */
    private int cleanInbox() {
        // Stays 0 unless both deletions succeed. Callers gate asset staging and downloads on -1,
        // so a failed clean blocks both.
        int result = 0;
        if (getApplicationContext() != null) {
            String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            String filepath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;
            String sourcepath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;

            FileManager cfm = FileManager.getInstance(getApplicationContext());
            // The archive is deleted first and the version file only if that worked. Whether an
            // absent file counts as deleted is decided by FileManager.deleteFile.
            if (cfm.deleteFile(sourcepath)) {
                if (cfm.deleteFile(filepath)) {
                    Log.i("PI (intern)", logTag + ": inbox folder clean.");
                    result = -1;
                } else
                    Log.e("PI (intern)", logTag + ": error delete file " + filepath);
            } else
                Log.e("PI (intern)", logTag + ": error get file " + sourcepath);
        }
        return result;
    }

    /**
     * download all remote data
     *
     * @return -1 on success, 0 on error
     */
    private int downloadRemoteData() {
        // Returns 0 without touching the inbox when settings, update settings or a non-blank
        // bundle URL are missing.
        int result = 0;
        PISCoreEngineSettings settings = null;
        if (getApplicationContext() != null) {
            settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

            if ((settings != null) && (settings.get_updateSettings() != null)
                    && (settings.get_updateSettings().getBundleUpdateUrl() != null)
                    && (!settings.get_updateSettings().getBundleUpdateUrl().isEmpty())
                    && (!settings.get_updateSettings().getBundleUpdateUrl().trim().equals(""))) {
                //clean the inbox folder before the download
                if (this.cleanInbox() == -1) {
                    String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
                    // With base URL B, B + "/" + CORE_ENGINE_ARCHIVE goes to
                    // inbox/CORE_ENGINE_ARCHIVE and B + "/" + VERSION_FILE goes to
                    // inbox/VERSION_FILE.
                    String url = settings.get_updateSettings().getBundleUpdateUrl() + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;
                    String dest = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;
                    String urlversion = settings.get_updateSettings().getBundleUpdateUrl() + "/" + StoragePaths.VERSION_FILE;
                    String destversion = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;

                    //download the CoreEngine
                    if (FileTransfer.getInstance(getApplicationContext()).downloadFile(url, dest) == -1) {
                        //download the version file
                        if (FileTransfer.getInstance(getApplicationContext()).downloadFile(urlversion, destversion) == -1)
                            result = -1;
                        else
                            Log.e("PI (intern)", logTag + ": error to download version to inbox");
                    } else {
                        //download error
                        Log.e("PI (intern)", logTag + ": error to download coreengine to inbox");
                    }
                }
            }
        }
        return result;
    }

    /**
     * copy the version asset to inbox
     *
     * @return -1 on success, 0 on error
     */
    private int copyVersionAssetToInbox() {
        int result = 0;
        if (getApplicationContext() != null) {
            //copy the version file to the inbox
            String src = StoragePaths.VERSION_FILE;
            String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            String destpath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;
            AssetLoader al = AssetLoader.getInstance(getApplicationContext());
            if (al.copyAsset(src, destpath) == -1)
                result = -1;
            else
                Log.e("PI (intern)", logTag + ": error get file " + src + " from asset.");
        }
        return result;
    }

    /**
     * copy the Database Asset to the user databases
     *
     * @return -1 when copied, 0 when it already exists or on error
     */
    private int copyDatabaseAsset() {
        int result = 0;
        if (getApplicationContext() != null) {
            String filename = StoragePaths.USER_DB_FILE;
            //check if already exist some data on internal storage
            String dbpath = getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getParent();
            File dbfile = new File(dbpath + "/databases/" + StoragePaths.USER_DB_FILE);
            //test if already exist on user database
            if (!dbfile.exists()) {
                //copy the asset db on internal path
                String destpath = dbpath + "/databases/" + StoragePaths.USER_DB_FILE;
                AssetLoader al = AssetLoader.getInstance(getApplicationContext());

                if (al.copyAsset(filename, destpath) == -1)
                    result = -1;
                else
                    Log.e("PI (intern)", logTag + ": error get file " + filename + " from asset.");
            }
        }
        return result;
    }

    /**
     * check if some updates are available on server
     */
    public void checkDataUpdates() {
        Log.i("PI (intern)", logTag + ":Check Map engine data updates");
        // Always broadcast, even on every error path; it stays empty unless the core engine
        // version differs.
        ArrayList<PISPackageDetails> packages = new ArrayList<PISPackageDetails>();
        VersionStore localversion = VersionStore.loadFromPreferences(getApplicationContext());


        // Every failure along this chain of checks (no context, settings, update settings or
        // non-blank URL) replies -1 with the empty list.
        if (getApplicationContext() != null) {
            //get server update settings
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
            if (settings != null) {
                if (settings.get_updateSettings() != null) {
                    if (settings.get_updateSettings().getBundleUpdateUrl() != null) {
                        if (!settings.get_updateSettings().getBundleUpdateUrl().isEmpty() && !settings.get_updateSettings().getBundleUpdateUrl().trim().equals("")) {
                            VersionStore serverversion = this.readServerVersion(settings.get_updateSettings().getBundleUpdateUrl());
                            if (serverversion != null) {
                                if (localversion != null) {
                                    // Example: stored core version 3 and server core version 4.
                                    // When isOutdatedAgainst is true and the two numbers differ,
                                    // one package is added with the archive name, its remote size
                                    // in KB and version 4.
                                    if (localversion.isOutdatedAgainst(serverversion)) {
                                        Log.i("PI (intern)", logTag + ":some Core data updates:" + serverversion.toString());
                                        //build a new packagelist to check which pacakges needed updates
                                        updatedPackages = null;

                                        String url = settings.get_updateSettings().getBundleUpdateUrl() + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;
                                        //check which package is updated
                                        if (localversion.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY) != serverversion.getVersionNumber
                                                (StoragePaths.CORE_ENGINE_VERSION_KEY)) {
                                            // getRemoteFileSizeKb makes a further network call to
                                            // the archive URL, on this worker thread.
                                            packages.add(new PISPackageDetails(StoragePaths.CORE_ENGINE_ARCHIVE, FileTransfer.getInstance
                                                    (getApplicationContext()).getRemoteFileSizeKb(url), serverversion.getVersionNumber
                                                    (StoragePaths.CORE_ENGINE_VERSION_KEY)));
                                        }

                                        // A separate copy, so later changes to the broadcast list
                                        // do not alter the stored one.
                                        updatedPackages = new ArrayList<PISPackageDetails>(packages);
                                    }
                                    // Replies 1 whenever both versions were read, whether or not
                                    // anything is outdated; the list tells the two cases apart.
                                    replyBroadcaster.sendCheckUpdateReply(packages, 1);
                                } else
                                    //no local data
                                    replyBroadcaster.sendCheckUpdateReply(packages, -1);
                            } else
                                //sever not found
                                replyBroadcaster.sendCheckUpdateReply(packages, 1);
                        } else
                            replyBroadcaster.sendCheckUpdateReply(packages, -1);
                    } else
                        replyBroadcaster.sendCheckUpdateReply(packages, -1);
                } else
                    replyBroadcaster.sendCheckUpdateReply(packages, -1);
            } else
                replyBroadcaster.sendCheckUpdateReply(packages, -1);
        } else
            replyBroadcaster.sendCheckUpdateReply(packages, -1);

    }

    /**
     * When the /Inbox contain update data deploy it
     */
    public void deployInboxData() {
        // Stays 0 unless extraction and the db move both succeed, or no archive is staged; it
        // selects the reply code below.
        int goondeploy = 0;
        if (getApplicationContext() != null) {
            //copy the Database asset if needed and not exist already on user_databases
            copyDatabaseAsset();

            String rootpath = getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;
            String versionpath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;
            String datapath = rootpath + StoragePaths.INBOX_DIR + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;
            String localEnginePath = rootpath + StoragePaths.CORE_ENGINE_DIR;

            final File extractedDir = new File(localEnginePath);
            //local inbox
            final File inboxVersionFile = new File(versionpath);
            final File inboxDataFile = new File(datapath);

            //check if we download some data and reduce call on readInboxVersion
            if (inboxVersionFile.exists()) {
                if (inboxDataFile.exists()) {
                    FileManager cfm = FileManager.getInstance(getApplicationContext());
                    // Extracts into CORE_ENGINE_DIR. The archive must contain a db folder, which
                    // moveDatabases must move (returning -1); if extraction fails, goondeploy
                    // stays 0 with no log here.
                    if (cfm.extractZip(inboxDataFile, extractedDir) == -1) {
                        //move the extracted database folder
                        File extractedDbDir = new File(localEnginePath + "/db");
                        if (extractedDbDir.exists()) {
                            if (cfm.moveDatabases(extractedDbDir) == -1) {
                                Log.i("PI (intern)", logTag + ": move DB from " + extractedDbDir.getAbsolutePath());
                                goondeploy = 1;
                            } else
                                Log.e("PI (intern)", logTag + ": error to move DB from " + extractedDbDir.getAbsolutePath());
                        } else
                            Log.e("PI (intern)", logTag + ": error to move DB from " + extractedDbDir.getAbsolutePath());
                    }
                } else
                    goondeploy = 1; // in this case we have nothing to deploy

                //if is the first data version or if the data is prepared
                if (goondeploy != 0) {
                    //save the inbox version in the info
                    VersionStore inboxVersion = null;
                    // The inbox version reaches preferences only on success. It then becomes the
                    // stored version read by the next startup and by checkDataUpdates; on failure
                    // the previous stored version remains.
                    inboxVersion = this.readInboxVersion();
                    if (inboxVersion != null) {
                        inboxVersion.saveToPreferences(getApplicationContext());
                        Log.i("PI (intern)", logTag + ":" + inboxVersion.toString());
                    }
                    // The reply is 1 when data is ready and -1 when deployment failed.
                    replyBroadcaster.sendDataLoadedReply(1);
                } else {
                    replyBroadcaster.sendDataLoadedReply(-1);
                }
                //clean inbox
                if (cleanInbox() == -1) {
                    Log.i("PI (intern)", logTag + ": Data deployed and ready to use");
                }
            } else {
                //just clean the inbox
                this.cleanInbox();
                //check if some local data is already available
                VersionStore localVersion = VersionStore.loadFromPreferences(getApplicationContext());
                if (localVersion != null) {
                    Log.i("PI (intern)", logTag + ": Data ready to use");
                    Log.i("PI (intern)", logTag + localVersion.toString());
                    // Data stored by an earlier deployment counts as loaded, so this replies 1
                    // even though nothing new was deployed.
                    replyBroadcaster.sendDataLoadedReply(1);
                } else replyBroadcaster.sendDataLoadedReply(-1);

                Log.i("PI (intern)", logTag + ": nothing to deploy");
            }
        }
    }

    public PISDataUpdatesCoreEngineIService() {
        // IntentService needs a name for its worker thread, and the system needs this public
        // no-argument constructor to create the service.
        super("PISDataUpdatesCoreEngineIService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding only hands out LocalBinder; work queued with startService still goes through
        // onHandleIntent.
        return binder;
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate so it exists before any queued intent reaches
        // onHandleIntent.
        replyBroadcaster = new ReplyBroadcaster(this);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileTransfer fileTransfer = null;
        int res = 0;
        if (intent != null) {

            final String action = intent.getAction();

            // The three action strings match those set by the static starters; any other action is
            // ignored without a reply.
            if (action.equals("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_DOWNLOAD_FILE")) {
                Log.i("PI (intern)", logTag + ":Action download:");

                //extract parameters for the download
                final String url = intent.getStringExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.DOWNLOAD_URL");
                final String destination = intent.getStringExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.DOWNLOAD_DESTINATION");

                // Same validation as startFileDownload; invalid extras end the intent with no
                // reply broadcast.
                if ((url == null) || (destination == null) || url.isEmpty() || url.trim().equals("") || destination.isEmpty() || destination.trim().equals(""))
                    return;

                //handle action download
                fileTransfer = FileTransfer.getInstance(getApplicationContext());
                // The FileTransfer result goes into the reply unchanged; elsewhere in this class
                // -1 from downloadFile is treated as success.
                res = fileTransfer.downloadFile(url, destination);

                replyBroadcaster.sendFileDownloadReply(url, destination, res);

            } else if (action.equals("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_CHECK_UPDATE")) {
                Log.i("PI (intern)", logTag + ":Action check data update:");
                // Runs synchronously here, so its blocking network reads stay off the UI thread.
                checkDataUpdates();
            } else if (action.equals("com.renvotia.renvotia_android_sdk.CoreEngine.Update.ACTION_LOAD_DATA_IN_STARTUP")) {
                Log.i("PI (intern)", logTag + ":Action load data in startup:");

                // Every path through it that has a context ends in deployInboxData, which sends
                // REPLY_DATA_LOADED_IN_STARTUP.
                this.loadDataOnStartup();
            }
        }
    }

    /**
     * Inner class used for all replies. Each intent carries CATEGORY_DEFAULT and a result under
     * REPLY_RESULT, and LocalBroadcastManager delivers it only to receivers registered in this app
     * process.
     */
    public class ReplyBroadcaster {

        private LocalBroadcastManager localBroadcastManager;

        public ReplyBroadcaster(Context context) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }

        /**
         * Carries 1 when deployed or stored data is usable, and -1 when no data could be loaded.
         */
        public void sendDataLoadedReply(int res) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_DATA_LOADED_IN_STARTUP");
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", res);
            Log.d("PI (intern)", logTag + ":Reply data loaded in startup:");
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * Echoes the requested url and destination, so a receiver can match the reply to its
         * request.
         */
        public void sendFileDownloadReply(String url, String dest, int result) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_FILEDOWNLOAD");
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_URL", url);
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_DESTINATION", dest);
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", result);
            Log.d("PI (intern)", logTag + ":Reply file downloaded:");
            localBroadcastManager.sendBroadcast(intent);
        }

        /**
         * The package list goes in as an ArrayList extra, so the receiver gets the core engine
         * entry when one was found.
         */
        public void sendCheckUpdateReply(ArrayList<PISPackageDetails> packages, int result) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_CHECK_UPDATE");
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.PARAM_REPLY_LISTPACKAGE", packages);
            intent.putExtra("com.renvotia.renvotia_android_sdk.CoreEngine.Update.REPLY_RESULT", result);
            Log.d("PI (intern)", logTag + ":Reply check data updates:");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the outer service instance; this works only for clients in the same process.
         */
        public PISDataUpdatesCoreEngineIService getService() {
            return PISDataUpdatesCoreEngineIService.this;
        }
    }
}
