/*
 * Loads the theme pathway list in a background IntentService and hands it to
 * PISThemePathwaySingleton. A GET_THEMEPATHWAYS intent first refreshes the local
 * ThematicPathways.json from the app assets when the app version changed, parses that file, then
 * tries to replace the result with the same file downloaded from the bundle update URL. Parsing
 * walks a JSON array of pathway objects, each with a MARKS array of markers, and keeps only
 * entries that pass field checks. The final list is stored in the singleton, and a
 * THEMEPATHWAYS_LOADED local broadcast tells the singleton's receiver that it is ready.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.ThemePathway;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import lombok.SneakyThrows;
import unnamed.AssetLoader;
import unnamed.FileManager;
import unnamed.ForegroundStateManager;
import unnamed.MapMarker;
import unnamed.ThematicPathway;

public class PISThemePathwayIService extends IntentService {
    private static final String LOG_TAG = PISThemePathwayIService.class.getSimpleName();
    /**
     * Working list filled by parseAll, reset at the start of each intent and passed by reference
     * to the singleton at the end, so the singleton then holds this same list object.
     */
    private ArrayList<ThematicPathway> pathways = null;
    private String basePath;

    public PISThemePathwayIService() { super(LOG_TAG); }
    public PISThemePathwayIService(String name) {
        super(name);
    }

    /**
     * Covers both the request action and the completion action; the singleton registers its local
     * receiver with this filter, and that receiver acts only on THEMEPATHWAYS_LOADED.
     */
    public static IntentFilter createActionFilter()
    {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvotia.CoreEngine.GeoCoreNotification.GET_THEMEPATHWAYS");
        filter.addAction("com.renvotia.CoreEngine.GeoCoreNotification.THEMEPATHWAYS_LOADED");


        return filter;
    }

    public static void requestPathways(Context context) {

        Log.d(LOG_TAG, "PIS (intern) start Get Theme Pathways");
        Intent intent = new Intent(context, PISThemePathwayIService.class);
        intent.setAction("com.renvotia.CoreEngine.GeoCoreNotification.GET_THEMEPATHWAYS");
        // The service handles the intent on its worker thread, so this returns before any loading
        // happens; completion is signalled by the THEMEPATHWAYS_LOADED broadcast.
        context.startService(intent);

    }

        /**
         * Returns false only on IOException. A null stream still returns true. A parse error
         * partway through keeps the list that was loaded before the download.
         */
        private boolean downloadFile(String url)
        {
        boolean res;
        // Keeps a reference to the list parsed from the local file so that a failed download can
        // restore it.
        ArrayList<ThematicPathway> previous = pathways;
        try {
            URL u = new URL(url);
            URLConnection urlConnection = u.openConnection();
            // Fifteen-second limits on connecting and on each read; a timeout surfaces as an
            // IOException and takes the failure path below.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null)
            {
               // Replaces the list loaded from the local file only once the whole stream parses.
               pathways = null;
               // Because pathways was just set to null, parseAll allocates a fresh list rather
               // than clearing the one held in previous, which the catch below restores.
               parseStream(inputStream);
            }
            res = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            pathways = previous;
            res = false;
        }
        return res;
    }

    private void parsePathway(JsonReader reader)
            throws IOException {
        ThematicPathway pathway = new ThematicPathway();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys match without regard to case; unknown keys are skipped so that extra fields do
            // not stop parsing.
            if (name.equalsIgnoreCase("ID_PATH"))
                pathway.setId(reader.nextInt());
            else if (name.equalsIgnoreCase("NAME_PATH"))
                pathway.setName(reader.nextString());
            else if (name.equalsIgnoreCase("DATEHH_START"))
                pathway.setStartDate(reader.nextString());
            else if (name.equalsIgnoreCase("DATEHH_END"))
                pathway.setEndDate(reader.nextString());
            else if (name.equalsIgnoreCase("DEFAULT_DISPLAY"))
                pathway.setDefaultDisplay(reader.nextBoolean());
            else if (name.equalsIgnoreCase("MARKER")) {
               // The marker is the file name of a picture under renvotia/exhibit/pictures in the
               // app's external files directory; when that file is missing the marker stays unset.
               String marker = reader.nextString();
                /* keep the marker only if its picture exists */
                File f = new File(getApplicationContext().getExternalFilesDir(null) + "/renvotia/exhibit/pictures/"+marker);
                if (f.exists()) {
                    pathway.setMarker(marker);
                }

            }
            else if (name.equalsIgnoreCase("MARKS"))
                pathway.setMarks(parseMarkers(reader));

            else { // skip the value
                reader.skipValue();
            }
        }
        // A pathway is kept only with an id other than -1, a non-empty name and at least one valid
        // mark; because parseMarkers returns null when no mark passes, a pathway whose marks all
        // fail is dropped.
        if(pathway != null && pathway.getId() != -1 && pathway.getName() != null
                        && pathway.getMarks() != null && pathway.getMarks().length > 0
                        && !pathway.getName().isEmpty()){
            Log.i(LOG_TAG, "Pathway:add");
            pathways.add(pathway);
        }
        reader.endObject();
    }

    /**
     * Returns true only when the file exists and parses; an IOException while opening or parsing,
     * including one rethrown by parseStream, is caught here and yields false, leaving pathways
     * holding whatever was parsed before the error.
     */
    private boolean loadFromFile(String filepath) throws IOException {
        boolean res = false;

        File f = new File(filepath);

        try {
            if(f.exists()){
                InputStream inputStream = new FileInputStream(f);
                parseStream(inputStream);
                res = true;
            } else {
                Log.e(LOG_TAG, "file doesn't exist:"+f.getAbsolutePath() );
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns null rather than an empty array when no marker passes parseMarker's checks.
     */
    private MapMarker[] parseMarkers(JsonReader reader)
            throws IOException {
        MapMarker[] markers = null;

        ArrayList<MapMarker> markerList = new ArrayList<MapMarker>();
        reader.beginArray();
        while (reader.hasNext()) {
            MapMarker marker = parseMarker(reader);
            if (marker != null)
                markerList.add(marker);

        }
        reader.endArray();
        if(markerList.size() > 0) {
            markers = new MapMarker[markerList.size()];
            for(int i = 0 ;i < markerList.size(); i++) {
                markers[i] = markerList.get(i);
            }
        }
        return markers;
    }

    private MapMarker parseMarker(JsonReader reader)
            throws IOException {
        MapMarker marker = new MapMarker();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equalsIgnoreCase("ID_MARK"))
                marker.setId(reader.nextInt());
            else if (name.equalsIgnoreCase("NAME_MARK"))
                marker.setName(reader.nextString());
            else if (name.equalsIgnoreCase("LAT"))
                marker.setLat(reader.nextDouble());
            else if (name.equalsIgnoreCase("LONG"))
                marker.setLon(reader.nextDouble());
            else if (name.equalsIgnoreCase("FLOOR_ALIAS"))
                marker.setFloorAlias(reader.nextString());
            else { // skip the value
                reader.skipValue();
            }
        }
        reader.endObject();

        // A mark needs an id other than -1, a non-empty name and a position off the origin: LAT 0
        // with LONG 2.35 is kept, while LAT 0 with LONG 0 is rejected.
        if(marker.getId() != -1 && marker.getName() != null
                && (marker.getLat() != 0d || marker.getLon() != 0d)
                && !marker.getName().isEmpty()){
            return marker;
        }


        return null;
    }

    /**
     * SneakyThrows lets an IOException from reading or parsing escape although the signature
     * declares none, so callers catching IOException still receive it. The result is 1 whenever no
     * exception escapes.
     */
    @SneakyThrows
    public int parseStream(InputStream in) {
        // Closing the reader in the finally block also closes the given stream.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            parseAll(reader);
        } finally {
            reader.close();
        }

        return 1;
    }

    public void parseAll(JsonReader reader)
            throws IOException {

        // An existing list is emptied in place rather than replaced, so anyone holding that same
        // object sees it cleared.
        if(pathways == null ){
            pathways = new ArrayList<ThematicPathway>();
        }else
        {
            pathways.clear();
        }
        reader.beginArray();
        while (reader.hasNext()) {
            parsePathway(reader);
        }
        reader.endArray();
    }

    public void notifyLoaded(Context context) {
        Log.d(LOG_TAG, "PIS (intern) Theme Pathways downloaded");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.renvotia.CoreEngine.GeoCoreNotification.THEMEPATHWAYS_LOADED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // clear() also empties the list object the singleton received on the previous run, so its
        // getPathways returns an empty list until setPathways runs again below.
        if(pathways != null) {
            pathways.clear();
            pathways = null;
        }
        if(intent != null) {
            basePath = getExternalFilesDir(null)+"/renvotia";
            String action = intent.getAction();
            Log.d(LOG_TAG, "PIS (intern) intent Theme Pathway:"+action);
            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

            if (settings != null && "com.renvotia.CoreEngine.GeoCoreNotification.GET_THEMEPATHWAYS".equals(action) && settings.get_updateSettings() != null) {
                try {
                    // When the app version changed, the bundled asset overwrites the local file
                    // before it is read, so a file saved under the earlier version is not used.
                    if (ForegroundStateManager.getInstance().isVersionChanged()) {
                        /* delete the previous file*/
                        FileManager.getInstance(getApplicationContext()).deleteFile(basePath+"/ThematicPathways.json");

                        /* copy the new file*/
                        AssetLoader.getInstance(getApplicationContext()).copyAsset("ThematicPathways.json", basePath+"/ThematicPathways.json");
                    }
                    // A missing or unparsable local file leaves an empty list and the ready flag
                    // unset here; the singleton's receiver sets it after the broadcast.
                    if(!loadFromFile(basePath+"/ThematicPathways.json")){

                        pathways = new ArrayList<ThematicPathway>();
                    } else {
                        PISThemePathwaySingleton.getInstance().setPathwaysReady(true);
                    }
                    Log.i(LOG_TAG, "PIS (intern) get file from "+settings.get_updateSettings().getBundleUpdateUrl()+"/ThematicPathways.json");
                    // The download result is ignored. On failure the list keeps whatever the local
                    // file left.
                    downloadFile(settings.get_updateSettings().getBundleUpdateUrl()+"/ThematicPathways.json");


                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "PIS (intern) network:"+e.toString());
                    /* fall back to the local file */
                    try {
                        // Reached when a step above throws IOException: the local file is read
                        // once more, and an empty list is used if that fails too.
                        if(!loadFromFile(basePath+"/ThematicPathways.json")){
                            pathways = new ArrayList<ThematicPathway>();
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Log.e(LOG_TAG, "PIS (intern) file:"+e1.toString());
                        pathways = new ArrayList<ThematicPathway>();
                    }

                } finally {

                    // The list is published to the singleton before the broadcast below, so the
                    // receiver sees the new list when it reacts.
                    Log.d(LOG_TAG, "PIS (intern) number of Pathways "+pathways.size());
                    PISThemePathwaySingleton.getInstance().setPathways(pathways);
                }


                // Sent only for GET_THEMEPATHWAYS with settings and update settings present; any
                // other intent broadcasts nothing.
                notifyLoaded(getApplicationContext());

            }
        }

    }


}
