/*
 * Runs the SDK's map-data update work on a background worker and reports each outcome to the app
 * through local broadcasts. The static helpers start the service with one of four actions, and
 * onHandleIntent dispatches each action to a file download, an update check, or the startup
 * deployment. The startup deployment copies bundled asset archives into an inbox folder when
 * needed. It then extracts or moves them into the core-engine, exhibit and map folders and saves
 * the inbox version as the stored version. Internal helpers return -1 for success and 0 for
 * failure, while the broadcast replies use 1 for success and -1 for failure.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.Update;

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
import java.util.Locale;

import unnamed.AssetLoader;
import unnamed.AppPreferences;
import unnamed.FileManager;
import unnamed.FileTransfer;
import unnamed.ForegroundStateManager;
import unnamed.StoragePaths;
import unnamed.VersionDataStore;

/**
 * As an IntentService, it queues the started intents and handles them one at a time on a single
 * worker thread; the public methods can also be called directly through the binder.
 */
public class PISDataUpdatesMapEngineIService extends IntentService {

    /**
     * Returned from onBind, so a client bound in the same process gets this service instance
     * itself.
     */
    private final IBinder binder = new LocalBinder();
    private static String logTag = PISDataUpdatesMapEngineIService.class.getSimpleName();
    /**
     * Set only by checkMapEngineUpdates: it is cleared at the start of a version comparison and
     * then replaced by a copy of the package list built there.
     */
    ArrayList<PISPackageDetails> updatedPackages ;
    /**
     * Stays null until onCreate runs, so every reply path depends on onCreate having been called
     * first.
     */
    private ReplySender replySender = null;


    /**
     * Binder for in-process clients; it only hands back the enclosing service instance.
     */
    public class LocalBinder extends Binder {
        public PISDataUpdatesMapEngineIService getService() {
            return PISDataUpdatesMapEngineIService.this;
        }
    }

    /**
     * Wraps LocalBroadcastManager, so replies reach receivers inside the app process only. Every
     * reply carries CATEGORY_DEFAULT and the same REPLY_RESULT extra key, and receivers tell the
     * replies apart by their action.
     */
    public class ReplySender
    {
        private LocalBroadcastManager broadcastManager;

        public ReplySender(Context context){
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        /**
         * The result is forwarded unchanged from FileTransfer.downloadFile, so it keeps that
         * method's convention, where -1 means success, rather than the 1/-1 convention of the
         * other replies.
         */
        public void sendFileDownloadReply(String url, String path, int result)
        {
            Intent replyIntent = new Intent();
            replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            replyIntent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_FILEDOWNLOAD");
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_URL", url);
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DESTINATION", path);
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", result);
            Log.d("PI (intern)", logTag+":Reply file downloaded:");
            broadcastManager.sendBroadcast(replyIntent);
        }

        /**
         * The package list is sent whole as an extra. When the check fails or finds nothing, it is
         * an empty list, never null.
         */
        public void sendCheckUpdateReply(ArrayList<PISPackageDetails> packageList, int result)
        {
            Intent replyIntent = new Intent();
            replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Log.e("TEST", "DATA CHECKED 2");
            replyIntent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_CHECK_UPDATE");
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_LISTPACKAGE", packageList);
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", result);

            Log.d("PI (intern)", logTag+":Reply check data updates:");
            broadcastManager.sendBroadcast(replyIntent);
        }

        /**
         * The two flags report whether a new map or exhibit archive was actually deployed in this
         * run, not whether one was present.
         */
        public void sendDataLoadedReply(boolean newMapDeployed, boolean newExhibitDeployed, int result)
        {

            Intent replyIntent = new Intent();
            replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            replyIntent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DATA_LOADED_IN_STARTUP");
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_NEWMAP", newMapDeployed);
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_NEWEXHIBIT", newExhibitDeployed);
            replyIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", result);

            Log.d("PI (intern)", logTag+":Reply data loaded in startup:");
            broadcastManager.sendBroadcast(replyIntent);
        }
    }



    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public PISDataUpdatesMapEngineIService() {
        super("PISDataUpdatesMapEngineIService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The reply sender must exist before any intent reaches onHandleIntent, which uses it without
     * a null check.
     */
    @Override
    public void onCreate() {
        replySender = new ReplySender(this);
        super.onCreate();
    }

    /**
     * Runs on the worker thread. Only the three package-download, update-check and startup-load
     * actions are chained with else-if; the plain file download is a separate if, so after it the
     * remaining action comparisons still run and simply fail to match.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            //perform actions asynchronously here, which have to be performed in background
            if (action.equals("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_DOWNLOAD_FILE")) {
                Log.i("PI (intern)", logTag+":Action download:");
                String remoteURL = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_URL");
                String targetPath = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_DESTINATION");

                // A missing or blank URL or destination ends the request silently, so no download
                // reply is broadcast for it.
                if(remoteURL==null||targetPath==null||remoteURL.isEmpty()||remoteURL.trim().equals("")||targetPath.isEmpty()||targetPath.trim().equals("")){
                    return;
                }
                // The download blocks the worker thread until FileTransfer returns, and the next
                // queued intent waits behind it.
                int res = FileTransfer.getInstance(this.getApplicationContext()).downloadFile(remoteURL, targetPath);
                replySender.sendFileDownloadReply(remoteURL, targetPath, res);
            }

            if (action.equals("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_DOWNLOAD_PACKAGE_FILE")) {
                Log.i("PI (intern)", logTag+":Action download Package file:");
                // The DOWNLOAD_URL extra carries only a file name here; the full URL is built from
                // the bundle update URL in the saved settings.
                String fileName = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_URL");
                String targetPath = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_DESTINATION");
                if(fileName==null||targetPath==null||fileName.isEmpty()||fileName.trim().equals("")||targetPath.isEmpty()||targetPath.trim().equals("")){
                    return;
                }
                PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(this.getApplicationContext());
                // Without a usable bundle update URL the request also ends with no reply.
                if(pisCoreEngineSettings==null||pisCoreEngineSettings.get_updateSettings()==null||pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()==null||pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl().isEmpty()||pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl().trim().equals("")){
                    return;
                }

                // The device language picks a language-specific server folder, for example base
                // URL B, language "de" and file "map.zip" give B/de/map.zip.
                String lang = Locale.getDefault().getLanguage();
                String remoteURL = pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()+"/"+lang+"/"+fileName;

                int res = FileTransfer.getInstance(this.getApplicationContext()).downloadFile(remoteURL, targetPath);
                // Following the -1-means-success convention, any other result triggers a second
                // attempt at B/map.zip, and that second result is the one reported.
                if(res!=-1){//try to get default archive
                    remoteURL = pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()+ "/" + fileName;
                    res = FileTransfer.getInstance(this.getApplicationContext()).downloadFile(remoteURL, targetPath);
                }
                // The reply's URL extra holds the requested file name, not the URL that was
                // actually fetched.
                replySender.sendFileDownloadReply(fileName, targetPath, res);
            }else if (action.equals("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_CHECK_UPDATE")) {
                Log.i("PI (intern)", logTag+":Action check data update:");
                checkMapEngineUpdates();
            }else if (action.equals("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_LOAD_DATA_IN_STARTUP")) {
                Log.i("PI (intern)", logTag+":Action load data in startup:");
                deployAssetData();
            }
        }
    }

    /**
     * Queues the startup-load action; the reply comes later as the data-loaded broadcast, or never
     * if the bypass resource is set.
     */
    public static void loadDataInStartup(Context context)
    {
        Log.i("PI (intern)", logTag+":try to load data in startup:");
        if(context==null)
        {
            return;
        }
        final Intent cueSync = new Intent(context, PISDataUpdatesMapEngineIService.class);
        cueSync.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_LOAD_DATA_IN_STARTUP");
        context.startService(cueSync);
    }

    /**
     * Queues the update-check action; the result arrives as the check-update broadcast with the
     * package list.
     */
    public static void checkDataUpdates(Context context)
    {

        Log.i("PI (intern)", logTag+":try to check data updates:");
        if(context ==null)
        {
            return;
        }
        final Intent cueSync = new Intent(context, PISDataUpdatesMapEngineIService.class);
        cueSync.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_CHECK_UPDATE");

        context.startService(cueSync);


    }

    /**
     * Blank arguments are dropped here before any intent is sent; onHandleIntent repeats the same
     * checks for intents built elsewhere.
     */
    public static void downloadPackageFile(Context context, String fileName, String targetFolder)
    {
        Log.i("PI (intern)", logTag+":try to download file:"+fileName);
        if(fileName==null||targetFolder==null||fileName.isEmpty()||fileName.trim().equals("")||targetFolder.isEmpty()||targetFolder.trim().equals("")){
            return;
        }

        final Intent cueSync = new Intent(context, PISDataUpdatesMapEngineIService.class);
        cueSync.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.ACTION_DOWNLOAD_PACKAGE_FILE");
        cueSync.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_URL", fileName);
        cueSync.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.DOWNLOAD_DESTINATION", targetFolder);
        context.startService(cueSync);
    }

    /**
     * method used to load the startup package file from asset to the inbox folder
     */
    private int copyAssetFile(String fileName){

        // Copies one bundled asset into the inbox folder, under external files dir + ROOT_DIR +
        // INBOX_DIR, keeping its file name. It returns -1 when AssetLoader reports success and 0
        // when there is no context or the copy fails; only the failure is logged.
        if(this.getApplicationContext()==null){
            return 0;
        }

        final String mainDirPath = this.getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

        String destinationPath = mainDirPath+ StoragePaths.INBOX_DIR+"/";
        String path = destinationPath+fileName;
        if(AssetLoader.getInstance(this.getApplicationContext()).copyAsset(fileName, path)==-1){
            return -1;
        }
        Log.e("PI (intern)", logTag+": error get file "+fileName+" from asset.");

        return 0;
    }




    /**
     * method called to read the version file from asset
     */
    private VersionDataStore readAssetVersion( ){

        // Parses the bundled version file into a VersionDataStore; the result is null when there
        // is no context, the asset stream is null, or parsing throws IOException.
        VersionDataStore assetVersion = null;
        if(this.getApplicationContext()==null){
            return assetVersion;
        }

        String versionFileName = StoragePaths.VERSION_FILE;

        try{
            InputStream versionStream = AssetLoader.getInstance(this.getApplicationContext()).openAsset(versionFileName);
            if(versionStream!=null){
                assetVersion = new VersionDataStore(versionStream);
            }
        }catch(IOException e){
            Log.e("PI (intern)", logTag+": error extract version from asset, "+e.getMessage());
        }

        return assetVersion;
    }

    /**
     * method called to read the version file from the inbox folder
     */
    private VersionDataStore readInboxVersion(){

        // Same parsing as readAssetVersion but reads the version file that was copied or
        // downloaded into the inbox folder; moveAndDeployData uses it to replace the stored
        // version after a full deployment.
        VersionDataStore inboxVersion = null;
        if(this.getApplicationContext()==null){
            return inboxVersion;
        }

        InputStream versionStream = null;
        try {
            final String mainDirPath = this.getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

            String targetPath = mainDirPath+ StoragePaths.INBOX_DIR+"/"+StoragePaths.VERSION_FILE;
            versionStream = FileTransfer.getInstance(this.getApplicationContext()).openFileStream(targetPath);
            if(versionStream!=null){
                inboxVersion = new VersionDataStore(versionStream);
            }
        }catch(IOException e){
            Log.e("PI (intern)", logTag+": error extract version from server, "+e.getMessage());
        }

        return inboxVersion;
    }

    /**
     * method used to load assets data to the inbox folder of the app
     */
    private void deployAssetData( )
    {
        // The copy from assets happens only when the version-changed flag is set or there is no
        // stored version yet; otherwise whatever is already in the inbox is deployed.
        boolean versionChanged = ForegroundStateManager.getInstance().isVersionChanged();
        VersionDataStore assetVersion = readAssetVersion();
        VersionDataStore storedVersion = VersionDataStore.load(this.getApplicationContext());


        // With the PISByPassUpdateCycle resource set to 1, the method returns before
        // moveAndDeployData, so no data-loaded reply is sent at all.
        if(this.getApplicationContext()==null||this.getApplicationContext().getResources().getInteger(R.integer.PISByPassUpdateCycle)==1){
            return;
        }else  if(versionChanged || storedVersion==null){
            // Each step runs only if the previous one returned -1: clean the inbox, then copy the
            // core, exhibit and map archives, then the version file. A failure stops the chain and
            // leaves the remaining files uncopied.
            if(cleanInbox()==-1){
                if(copyAssetFile(StoragePaths.CORE_ENGINE_ARCHIVE)==-1){
                    if(copyAssetFile(StoragePaths.EXHIBIT_ARCHIVE)==-1){
                        if(copyAssetFile(StoragePaths.MAP_ARCHIVE)==-1){
                            // The version file is copied last on purpose. moveAndDeployData treats
                            // its presence in the inbox as the sign that there is something to
                            // deploy, so if an archive copy fails, the version file is absent and
                            // that method only cleans the inbox.
                            if(copyVersionFileFromAsset() ==-1){
                                Log.i("PI (intern)", logTag+": ready to deploy the asset");
                            }else{
                                Log.e("PI (intern)", logTag+": error to deploy asset to inbox");
                            }
                        }else{
                            Log.e("PI (intern)", logTag+": error to deploy asset map to inbox");
                        }
                    }else{
                        Log.e("PI (intern)", logTag+": error to deploy asset Exhibit to inbox");
                    }
                }else{
                    Log.e("PI (intern)", logTag+": error to deploy asset Map to inbox");
                }
            }
        }else{//use local store data
            Log.i("PI (intern)", logTag+": use local data");
        }
        // Reached in both the copy and the local-data cases, so deployment of the inbox and the
        // data-loaded reply always follow unless the bypass applies.
        moveAndDeployData();
    }

    /**
     * method used to clean inbox
     */
    private int cleanInbox()
    {
        // Returns 0 when there is no context, matching the failure value.
        if(this.getApplicationContext()==null){
            return 0;
        }
        int result = 0;
        final String mainDirPath = this.getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

        String versionFile = mainDirPath+ StoragePaths.INBOX_DIR+"/"+StoragePaths.VERSION_FILE;
        String coreArchiveFile = mainDirPath+ StoragePaths.INBOX_DIR+"/"+StoragePaths.CORE_ENGINE_ARCHIVE;
        String exhibitArchiveFile = mainDirPath+ StoragePaths.INBOX_DIR+"/"+StoragePaths.EXHIBIT_ARCHIVE;
        String mapArchiveFile = mainDirPath+ StoragePaths.INBOX_DIR+"/"+StoragePaths.MAP_ARCHIVE;

        // Deletes the core, exhibit and map archives and the version file in that order, stopping
        // at the first deletion that reports false. The result is -1 only when all four report
        // true, and 0 otherwise.
        boolean outcome = FileManager.getInstance(this.getApplicationContext()).deleteFile(coreArchiveFile);
        if(outcome){
            outcome = FileManager.getInstance(this.getApplicationContext()).deleteFile(exhibitArchiveFile);
            if(outcome){
                outcome = FileManager.getInstance(this.getApplicationContext()).deleteFile(mapArchiveFile);
                if(outcome){
                    outcome = FileManager.getInstance(this.getApplicationContext()).deleteFile(versionFile);
                    if(outcome){
                        Log.i("PI (intern)", logTag+": inbox folder clean.");
                        result =-1;
                    }else{
                        Log.e("PI (intern)", logTag+": error delete file "+versionFile+" from asset.");
                    }
                }else{
                    Log.e("PI (intern)", logTag+": error delete file "+mapArchiveFile+" from asset.");
                }
            }else{
                Log.e("PI (intern)", logTag+": error delete file "+exhibitArchiveFile+" from asset.");
            }
        }else{
            Log.e("PI (intern)", logTag+": error get file "+coreArchiveFile+" from asset.");
        }

        return result;
    }

    /**
     * method used to load the version file from asset and copy it to the inbox folder of the app
     */
    private int copyVersionFileFromAsset( ){


        // Copies the bundled version file into the inbox under the same name; like copyAssetFile
        // it returns -1 on success and 0 on failure or missing context.
        if(this.getApplicationContext()==null){
            return 0;
        }


        final String mainDirPath = this.getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

        String fileName =StoragePaths.VERSION_FILE;
        String destinationPath = mainDirPath+ StoragePaths.INBOX_DIR+"/";
        String target = destinationPath+StoragePaths.VERSION_FILE;
        if(AssetLoader.getInstance(this.getApplicationContext()).copyAsset(fileName, target)==-1){
            return -1;
        }
        Log.e("PI (intern)", logTag+": error get file "+fileName+" from asset.");

        return 0;
    }

    /**
     * Installs the bundled user database on first run only. The target path is the parent of the
     * directory from getDir("databases") plus "/databases/". An existing file is never
     * overwritten, and a file that is already present returns 0, the same value as a failed copy;
     * the caller ignores the result.
     */
    private int copyDatabaseFromAsset(){
        if(this.getApplicationContext()==null){
            return 0;
        }

        String fileName =StoragePaths.USER_DB_FILE;
        File dbFolderPath = this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE);
        String destinationPath = dbFolderPath.getParent()+ "/databases/";
        String target = destinationPath+StoragePaths.USER_DB_FILE;
        File targetFile = new File(target);

        if(!targetFile.exists()) {

            if (AssetLoader.getInstance(this.getApplicationContext()).copyAsset(fileName, target) == -1) {
                return -1;
            }
            Log.e("PI (intern)", logTag + ": error get file " + fileName + " from asset.");
        }
        return 0;
    }

    /**
     * compares the stored version with the server version and replies with the packages to update
     */
    public void checkMapEngineUpdates() {
        // Reply codes: -1 for a missing context, missing or blank update settings, or no stored
        // version; 1 otherwise, even when the server version could not be read, in which case the
        // list is empty.
        Log.i("PI (intern)", logTag+":Check Map engine data updates");
        ArrayList<PISPackageDetails> listPackageDetails = new ArrayList<PISPackageDetails>();
        VersionDataStore storedVersion = VersionDataStore.load(this.getApplicationContext());
        String lang = Locale.getDefault().getLanguage();
        if(this.getApplicationContext()==null){
            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }
        PISCoreEngineSettings pisCoreEngineSettings = PISCoreEngineSettings.getFromPreferences(this.getApplicationContext());
        if(pisCoreEngineSettings ==null){
            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }else if(pisCoreEngineSettings.get_updateSettings()==null){
            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }else if(pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()==null){
            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }else if(pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl().isEmpty() || pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl().trim().equals("")){
            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }

        // The server is queried before the stored version is checked for null, so a device without
        // stored data still makes the network request and may update the saved language.
        VersionDataStore remoteVersion = fetchServerVersion(pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl() );
        if(remoteVersion==null){
            replySender.sendCheckUpdateReply(listPackageDetails, 1);
            return;
        }

        if(storedVersion==null){

            replySender.sendCheckUpdateReply(listPackageDetails, -1);
            return;
        }

        // Packages are listed only when storedVersion.isNewerThan(remoteVersion) holds. Each of
        // the core, exhibit and map entries is added when its stored and remote version numbers
        // differ, and it carries the remote size in KB and the remote version. For example, with
        // stored core 3 and remote core 4 and the other two equal, the list holds only the core
        // archive.
        if(storedVersion.isNewerThan(remoteVersion)){
            Log.i("PI (intern)", logTag+":some Map data updates:"+remoteVersion.toString());
            updatedPackages = null;
            // The size queries use the default server folder, without the language segment used
            // for the version file and for package downloads.
            String urlMapEngine = pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()+"/"+StoragePaths.CORE_ENGINE_ARCHIVE;
            String urlExhibit = pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()+"/"+StoragePaths.EXHIBIT_ARCHIVE;
            String urlMap = pisCoreEngineSettings.get_updateSettings().getBundleUpdateUrl()+"/"+StoragePaths.MAP_ARCHIVE;
            if(storedVersion.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY)!=remoteVersion.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY)){
                listPackageDetails.add(new PISPackageDetails(StoragePaths.CORE_ENGINE_ARCHIVE, FileTransfer.getInstance(this.getApplicationContext()).getRemoteFileSizeKb(urlMapEngine), remoteVersion.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY)));
            }

            if(storedVersion.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY)!=remoteVersion.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY)){
                listPackageDetails.add(new PISPackageDetails(StoragePaths.EXHIBIT_ARCHIVE, FileTransfer.getInstance(this.getApplicationContext()).getRemoteFileSizeKb(urlExhibit), remoteVersion.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY)));
            }

            if(storedVersion.getVersionNumber(StoragePaths.MAP_VERSION_KEY)!=remoteVersion.getVersionNumber(StoragePaths.MAP_VERSION_KEY)){
                listPackageDetails.add(new PISPackageDetails(StoragePaths.MAP_ARCHIVE, FileTransfer.getInstance(this.getApplicationContext()).getRemoteFileSizeKb(urlMap), remoteVersion.getVersionNumber(StoragePaths.MAP_VERSION_KEY)));
            }
            updatedPackages = new ArrayList<>(listPackageDetails);
        }
        Log.e("TEST", "DATA CHECKED 1");
        replySender.sendCheckUpdateReply(listPackageDetails, 1);
    }

    /**
     * try to load the version file from the language specific server folder and, on error, from the default server folder
     */
    private VersionDataStore fetchServerVersion( String targetPath){
        // Returns null when there is no context or base URL, or when neither version file can be
        // read.
        VersionDataStore serverVersion = null;
        if(this.getApplicationContext()==null||targetPath==null){
            return serverVersion;
        }
        String langSuffix = Locale.getDefault().getLanguage();
        InputStream versionStream = null;
        try{
            Log.i("PI (intern)", logTag+": check, "+targetPath + "/"+langSuffix+"/" + StoragePaths.VERSION_FILE);
            // First tries B/<language>/VERSION_FILE. Only an IOException leads to the fallback, so
            // a null stream with no exception returns null without trying the default folder.
            versionStream = FileTransfer.getInstance(this.getApplicationContext()).openUrlStream(targetPath + "/"+langSuffix+"/" + StoragePaths.VERSION_FILE);

            if(versionStream!=null){
                serverVersion = new VersionDataStore(versionStream);
                AppPreferences appPreferences = AppPreferences.load(this.getApplicationContext());
                if(appPreferences !=null){
                    String currentLangs = appPreferences.getCurrentLangs();
                    // When the device language differs from the saved one, the stored version ids
                    // are reset and the new language is saved. This happens only on the
                    // language-specific path, not after the fallback.
                    if(!currentLangs.equals(langSuffix)){
                        //reset stored version ids
                        VersionDataStore versionDataStore = VersionDataStore.load(this.getApplicationContext());
                        if(versionDataStore!=null){
                            versionDataStore.resetVersions(this.getApplicationContext());
                        }
                        //save new app settings
                        appPreferences.setCurrentLangs(langSuffix);
                        appPreferences.save(this.getApplicationContext());
                    }
                }

            }
        }catch(IOException e){
            Log.i("PI (intern)", logTag+": error extract target lang version from server, "+e.getMessage());
            try{
                // Fallback to B/VERSION_FILE, the default folder, when the language-specific file
                // cannot be opened.
                versionStream = FileTransfer.getInstance(this.getApplicationContext()).openUrlStream(targetPath + "/" + StoragePaths.VERSION_FILE);
                serverVersion = versionStream!=null?new VersionDataStore(versionStream ):serverVersion;
            }catch(IOException exception){
                Log.e("PI (intern)", logTag+": error extract version from server, "+exception.getMessage());
            }

        }
        return serverVersion;
    }

    /**
     * extracts the inbox archives into the data folders and replies when the data is ready
     */
    public void moveAndDeployData(){
        // Can be reached from deployAssetData on the worker thread or called directly through the
        // binder; each path ends in exactly one data-loaded reply unless the context is missing.
        boolean newMapDeployed = false;
        boolean newExhibitDeployed = false;
        if(this.getApplicationContext()==null){
            return;
        }
        // Runs before anything else, so the user database is in place even when the inbox holds
        // nothing to deploy.
        copyDatabaseFromAsset();

        final String mainDirPath = this.getApplicationContext().getExternalFilesDir(null) + StoragePaths.ROOT_DIR;

        String versionFile = mainDirPath + StoragePaths.INBOX_DIR + "/" + StoragePaths.VERSION_FILE;
        String coreArchiveFile = mainDirPath + StoragePaths.INBOX_DIR + "/" + StoragePaths.CORE_ENGINE_ARCHIVE;
        String exhibitArchiveFile = mainDirPath + StoragePaths.INBOX_DIR + "/" + StoragePaths.EXHIBIT_ARCHIVE;
        String mapArchiveFile = mainDirPath + StoragePaths.INBOX_DIR + "/" + StoragePaths.MAP_ARCHIVE;
        String coreEnginePath = mainDirPath + StoragePaths.CORE_ENGINE_DIR;
        String exhibitPath = mainDirPath + StoragePaths.EXHIBIT_DIR;
        String mapPath = mainDirPath + StoragePaths.MAP_DIR;
        File versionFileObj = new File(versionFile);
        File coreArchiveObj = new File(coreArchiveFile);
        File exhibitArchiveObj = new File(exhibitArchiveFile);
        File mapArchiveObj = new File(mapArchiveFile);
        File coreEngineFolderObj = new File(coreEnginePath);
        File mapFolderObj = new File(mapPath);
        File exhibitFolderObj = new File(exhibitPath);
        File dbFolder = null;
        int coreArchiveProcessed = 0;
        int exhibitArchiveProcessed = 0;
        int mapArchiveProcessed = 0;
        int outcome = -1;
        // The inbox version file decides the branch: present means deploy the inbox archives,
        // absent means keep the stored data.
        if (versionFileObj!=null&&versionFileObj.exists()) {
            // A missing archive counts as processed, because only the packages present in the
            // inbox need deploying.
            if (!coreArchiveObj.exists() ) {
                coreArchiveProcessed = 1;
            }else{
                // The core archive counts as processed only if extraction returns -1, its db
                // subfolder exists, and moving those databases returns -1. A failed extraction
                // leaves the flag at 0 without logging. Unlike the exhibit and map, it sets no
                // flag in the reply.
                if(FileManager.getInstance(this.getApplicationContext()).extractZip(coreArchiveObj, coreEngineFolderObj)==-1){
                    dbFolder = new File(coreEnginePath+"/db");
                    if(dbFolder!=null&&dbFolder.exists()){
                        outcome = FileManager.getInstance(this.getApplicationContext()).moveDatabases(dbFolder);
                        if(outcome==-1){
                            coreArchiveProcessed = 1;
                            Log.i("PI (intern)", logTag+": move DB from "+dbFolder.getAbsolutePath());
                        }else{
                            Log.e("PI (intern)", logTag+": error to move DB from "+dbFolder.getAbsolutePath());
                        }
                    }else{
                        Log.e("PI (intern)", logTag+": error to move DB from "+dbFolder.getAbsolutePath());
                    }
                }
            }
            if (!exhibitArchiveObj.exists() ) {
                exhibitArchiveProcessed = 1;
            }else{
                // Same extract-then-move-databases sequence as the core archive, applied to the
                // exhibit folder; success also sets newExhibitDeployed.
                if(FileManager.getInstance(this.getApplicationContext()).extractZip(exhibitArchiveObj, exhibitFolderObj)==-1){

                    dbFolder = new File(exhibitPath+"/db");
                    if(dbFolder!=null&&dbFolder.exists()){
                        outcome = FileManager.getInstance(this.getApplicationContext()).moveDatabases(dbFolder);
                        if(outcome==-1){
                            exhibitArchiveProcessed = 1;
                            newExhibitDeployed = true;
                            Log.i("PI (intern)", logTag+": move DB from "+dbFolder.getAbsolutePath());
                        }else{
                            Log.e("PI (intern)", logTag+": error to move DB from "+dbFolder.getAbsolutePath());
                        }
                    }else{
                        Log.e("PI (intern)", logTag+": error to move DB from "+dbFolder.getAbsolutePath());
                    }
                }
            }
            if (!mapArchiveObj.exists() ) {
                mapArchiveProcessed = 1;
            }else{
                // The map archive is moved as it is into the map folder, not extracted.
                if(FileManager.getInstance(this.getApplicationContext()).moveFile(mapArchiveObj, mapFolderObj)==-1){
                    mapArchiveProcessed = 1;
                    newMapDeployed = true;
                }else{
                    Log.e("PI (intern)", logTag+": error to move map from "+mapArchiveObj.getAbsolutePath());
                }
            }

            // If any present archive failed, the reply is -1 and the inbox version is not saved,
            // so the stored version keeps describing the old data.
            if(coreArchiveProcessed==0||exhibitArchiveProcessed==0||mapArchiveProcessed==0){

                replySender.sendDataLoadedReply(newMapDeployed, newExhibitDeployed, -1);
            }else{

                // After a full success, the inbox version becomes the stored version. For example,
                // with only the exhibit archive present and deployed, the reply is newMap false,
                // newExhibit true, result 1.
                VersionDataStore inboxVersion = readInboxVersion();
                if(inboxVersion!=null){
                    inboxVersion.save(this.getApplicationContext());
                    Log.i("PI (intern)", logTag+inboxVersion.toString());
                }
                replySender.sendDataLoadedReply(newMapDeployed, newExhibitDeployed, 1);
            }

            // The inbox is cleaned after both success and failure.
            if(cleanInbox()==-1){

                Log.i("PI (intern)", logTag+": Data deployed and ready to use");
            }

        }else{

            // With no inbox version file, any leftover archives are deleted. The reply is 1 only
            // if a stored version exists, meaning earlier deployed data is usable.
            cleanInbox();
            VersionDataStore storedVersion = VersionDataStore.load(this.getApplicationContext());
            if(storedVersion!=null){

                Log.i("PI (intern)", logTag+": Data ready to use");
                Log.i("PI (intern)", logTag+storedVersion.toString());
                replySender.sendDataLoadedReply(false, false, 1);
            }else replySender.sendDataLoadedReply(false, false, -1);
            Log.i("PI (intern)", logTag+": nothing to deploy");
        }
    }



}
