package com.renvotia.renvotia_android_sdk.MapEngine.AccuracyToolsManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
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

import unnamed.PlaceModel;

/**
 * This class implements a service which download referenced Points on first call
 * If the Internet network is not accessible, the classe use local file to extract them
 */
public class PISAccuracyIService extends IntentService {
    private static final String TAG = PISAccuracyIService.class.getSimpleName();

    private String dataDirectory; // local data directory

    /**
     * Rebuilt on every intent: cleared at the start of onHandleIntent, refilled by readPointArray,
     * or set to an empty list when no source succeeds.
     */
    ArrayList<PlaceModel> referencePoints;

    /**************************************************************************
     *
     * BUSINESS METHODS
     *
     **************************************************************************/

    /**
     * Reads file points from Internet network by calling a constructed IRI (Path: File directory in internet)
     * @param filePath: path (/folda1/folder2/file.json)
     * @return success of process (points loaded)
     */
    private boolean downloadPoints(String filePath) throws IOException {
        boolean res = true;
        try {
            // [1] ask to a web server a remote file
            URL url = new URL(filePath);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            if (connection.getInputStream() != null) {
                // [2] parse the received file
                parseStream(connection.getInputStream());
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "PIS (intern) Error network:" + ex.toString());
             res = false;
        }

        return res;
    }

    /**
     * Loads file points from internal storage and parses it
     * @param pathToFile: from internal storage
     * @return success of process (points loaded)
     */
    private boolean loadPointsFromFile(String pathToFile) throws IOException {
        // False when the file is missing or fails to read or parse.
        boolean res = false;
        File file = new File(pathToFile);

        try {
            if (file.exists()) {
                parseStream(new FileInputStream(file));
                res = true;
            }
            else
            {
                Log.e(TAG, "file doesn't exist:" + file.getName());
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "PIS (intern) Error File:" + ex.toString());
        }

        return res;
    }

    /**************************************************************************
     *
     * PARSING METHODS
     *
     **************************************************************************/

    /**
     * Reads file with using JSON Reader
     * @param is: The input stream of a file
     * @return  1 if parsing is OK
     * @throws IOException
     */
    public int parseStream(InputStream is) throws IOException {
        // Returns 1 on success. Any read or JSON error propagates as IOException after the reader,
        // and with it the stream, has been closed.
        int res = 0;
        JsonReader reader = null;
        reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
        	readPointArray(reader);
        } finally {
            reader.close();
        }
        res = 1;
        return res;
    }

    /**
     * The context argument is not used; the broadcast goes through this service's local broadcast
     * manager, so only receivers in the same process get it.
     */
    public void notifyPointsDownloaded(Context context) {
        Log.d(TAG, "PIS (intern) Referenced points downloaded");

        // if users have to open accuracy Toolbar menu
        final Intent intent = new Intent();
        intent.setAction("com.renvotia.AccuracyToolsManager.PISAccuracyIService.ACTION_REF_POINTS_DOWNLOADED");
        LocalBroadcastManager.getInstance(PISAccuracyIService.this).sendBroadcast(intent);
    }

    /**
     * Reads an array of points from the JSON file
     * @param reader
     * @throws IOException
     */
    public void readPointArray(JsonReader reader) throws IOException {

        // Each read replaces the earlier content, so parsing the file after a failed download does
        // not append to a partial download.
        if(referencePoints==null){
            referencePoints = new ArrayList<PlaceModel>();
        }
        else{
            referencePoints.clear();
        }

        // Expects a top-level JSON array of point objects.
        reader.beginArray();
        while (reader.hasNext()) {
            readPoint(reader);
        }
        reader.endArray();
    }

    /**
     * Reads one point from the JSON file
     * @param reader
     * @throws IOException
     */
    public void readPoint(JsonReader reader) throws IOException {
        // Keys match case-insensitively, and unknown keys are skipped so extra fields do not break
        // parsing. A missing key leaves that PlaceModel field at its default.
        PlaceModel referencePoint = new PlaceModel();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equalsIgnoreCase("ID")) {
                referencePoint.setId(reader.nextInt());
            } else if (name.equalsIgnoreCase("NAME")) {
                referencePoint.setName(reader.nextString());
            } else if (name.equalsIgnoreCase("LAT")) {
                referencePoint.setLat(reader.nextDouble());
            } else if (name.equalsIgnoreCase("LONG")) {
                referencePoint.setLng(reader.nextDouble());
            }else if (name.equalsIgnoreCase("FLOOR_ALIAS")) {
                referencePoint.setFloorAlias(reader.nextString());
            } else {
                reader.skipValue();
            }
        }

        referencePoints.add(referencePoint);
        reader.endObject();
    }

    /**************************************************************************
     *
     * LIFE CYCLES
     *
     **************************************************************************/

    public PISAccuracyIService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Drops points from any earlier request so a failed run cannot publish old data.
        if(referencePoints!=null) {
            referencePoints.clear();
            referencePoints = null;
        }

        if (intent != null) {
                // The local fallback file is <external files
                // dir>/renvotia/referencedpoints.json.
                dataDirectory = getExternalFilesDir(null) + "/renvotia";

                final String action = intent.getAction();
                Log.d(TAG, "PIS (intern) intent Notifications:" + action);
                boolean res = true;
                PISCoreEngineSettings coreEngineSettings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());

                // Download the referenced points on request
                if ( (coreEngineSettings != null)&& (coreEngineSettings.get_updateSettings() != null)
                        && "com.renvotia.AccuracyToolsManager.PISAccuracyIService.DOWNLOAD_REF_POINTS_REQUEST".equals(action)) {
                    try {
                        res = downloadPoints(coreEngineSettings.get_updateSettings().getBundleUpdateUrl() + "/referencedpoints.json");

                        // Fallback order is server, then local file, then an empty list. Points
                        // parsed before a failure are discarded when the file also fails.
                        if (!res) {
                            // fall back on the local file
                            if (!loadPointsFromFile(dataDirectory + "/referencedpoints.json")) {
                                referencePoints = new ArrayList<PlaceModel>();
                            }
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "PIS (intern) network:" + ex.toString());

                        try {
                            if (!loadPointsFromFile(dataDirectory + "/referencedpoints.json")) {
                                referencePoints = new ArrayList<PlaceModel>();
                            }
                        } catch (IOException ex2) {
                            ex2.printStackTrace();
                            Log.e(TAG, "PIS (intern) file:" + ex2.toString());
                            referencePoints = new ArrayList<PlaceModel>();
                        }

                    } finally {
                        // Runs whatever the outcome, so the singleton is updated even after an
                        // exception.
                        Log.d(TAG, "PIS (intern) number of referenced points" + referencePoints.size());
                        PISAccuracyToolsSingleton.getInstance().setReferencePoints(referencePoints);
                    }

                    // Sent after the singleton is updated, so receivers can read the new list.
                    notifyPointsDownloaded(this.getApplicationContext());
                }

        }
    }

}
