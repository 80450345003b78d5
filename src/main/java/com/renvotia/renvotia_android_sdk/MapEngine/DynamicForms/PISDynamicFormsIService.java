/*
 * An IntentService that handles ACTION_GET_FORMS on its worker thread. When core settings carry a
 * bundle update URL, it loads the default forms and the current-language forms, each from the
 * network first, then from the file the factory saved, then from a bundled asset. Results,
 * including nulls, are handed to the factory singleton before ACTION_FORMS_LOADED is broadcast
 * locally for the factory's receiver. Without that setting no broadcast is sent, so the factory
 * stays uninitialized.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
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
import java.util.Locale;

import unnamed.AssetLoader;
import unnamed.DynamicForms;
import unnamed.StoragePaths;

public class PISDynamicFormsIService extends IntentService {

    private final static String logTag = PISDynamicFormsIService.class.getSimpleName();
    /**
     * Per-request results, overwritten on each load before being passed to the factory.
     */
    private DynamicForms defaultForms;
    private DynamicForms langForms;
    /**
     * Recomputed at the start of every onHandleIntent, before any file fallback reads from it.
     */
    private String externalDir;


    public PISDynamicFormsIService() {
        super(PISDynamicFormsIService.class.getSimpleName());
    }


    public PISDynamicFormsIService(String name) {
        super(name);
    }

    /**
     * Used by the factory to register its receiver.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PISDynamicFormsConstants.ACTION_GET_FORMS);
        intentFilter.addAction(PISDynamicFormsConstants.ACTION_FORMS_LOADED);
        return intentFilter;
    }

    /**
     * Uses 15-second connect and read timeouts. An IOException, including one rethrown by
     * parseForms, is logged and gives null, so the caller moves on to the file. Other parse
     * exceptions propagate to loadAllForms' catch blocks.
     */
    private DynamicForms loadFormsFromUrl(String urlParam){
        DynamicForms result = null;
        try {
            URL url = new URL(urlParam);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();

            if(urlConnection.getInputStream() != null){
                result = parseForms(urlConnection.getInputStream());
            }


        } catch (IOException e) {
            Log.e("PI (intern)", logTag + ":Error network:" + e.toString());
        }


        return result;
    }


    /**
     * Starts the service with ACTION_GET_FORMS; onHandleIntent then runs loadAllForms off the
     * caller's thread.
     */
    public static void requestFormsUpdate(Context context) {
        Log.d(logTag,"PIS (intern) start Get Forms");
        Intent intent = new Intent(context, PISDynamicFormsIService.class);
        intent.setAction(PISDynamicFormsConstants.ACTION_GET_FORMS);
        context.startService(intent);
    }

    /**
     * A missing file gives null without an exception; an existing but unparsable file can still
     * throw from parseForms.
     */
    private DynamicForms loadFormsFromFile(String filePath){
        DynamicForms result = null;
        File f = new File(filePath);
        try {

            if(f.exists()){
                result = parseForms(new FileInputStream(f));
            }else{
                Log.e(logTag, "file doesn't exist:" + f.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PI (intern)", logTag + ":Error File:"  + e.getMessage());
        }


        return result;
    }

    /**
     * Each forms set follows the chain URL, file, asset. If a step throws, the catch blocks resume
     * the chain from the file and then from the asset, and a final failure leaves null. For
     * example, malformed JSON at the URL throws into the first catch, which then tries
     * externalDir/forms.json. This method returns false on every path.
     */
    private boolean loadAllForms() {
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(this.getApplicationContext());
        if((settings != null) && (settings.get_updateSettings().getBundleUpdateUrl() != null)){

            //test online
            defaultForms = null;
            try{
                Log.i("PIS (intern)", logTag + ": read default forms online");
                defaultForms = loadFormsFromUrl(settings.get_updateSettings().getBundleUpdateUrl() + "/" + PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);

                //test offline
                if(defaultForms == null) {
                    Log.i("PIS (intern)", logTag + ": read default forms offline");
                    defaultForms = loadFormsFromFile(externalDir + "/" + PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);

                    //test assets
                    if(defaultForms == null) {
                        Log.i("PIS (intern)", logTag + ": read default forms asset");
                        defaultForms = loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);
                    }
                }
            }catch(Exception e1){
                try{
                    //test offline
                    if(defaultForms == null) {
                        Log.i("PIS (intern)", logTag + ": read default forms offline");
                        defaultForms =  loadFormsFromFile(externalDir + "/" + PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);

                        //test assets
                        if(defaultForms == null) {
                            Log.i("PIS (intern)", logTag + ": read default forms asset");
                            defaultForms =  loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);
                        }
                    }
                }catch(Exception e2){
                    try{
                    //test assets
                    if(defaultForms == null) {
                        Log.i("PIS (intern)", logTag + ": read default forms asset");
                        defaultForms =  loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS + PISDynamicFormsConstants.EXTNAME_FORMS);
                    }
                    }catch(Exception e3){
                        defaultForms = null;
                    }

                }

            }


            //test online
            langForms = null;
            // The language URL becomes <bundle url>/forms-<lang>.json, e.g. forms-fr.json for fr.
            // With an empty language, langForms stays null.
            String lang = Locale.getDefault().getLanguage();
            if(lang != null && ! lang.isEmpty() && !lang.trim().equals("")){
                try{
                    Log.i("PIS (intern)", logTag + ": read lang forms online");
                    langForms = loadFormsFromUrl(settings.get_updateSettings().getBundleUpdateUrl() + "/" +PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);

                    //test offline
                    if(langForms == null) {
                        Log.i("PIS (intern)", logTag + ": read lang forms offline");
                        langForms =  loadFormsFromFile(externalDir + "/" + PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);

                        //test assets
                        if(langForms == null) {
                            Log.i("PIS (intern)", logTag + ": read lang forms asset");
                            langForms =  loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);
                        }
                    }
                }catch(Exception e1){
                    try{

                        //test offline
                        if(langForms == null) {
                            Log.i("PIS (intern)", logTag + ": read lang forms offline");
                            langForms =  loadFormsFromFile(externalDir + "/" + PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);

                            //test assets
                            if(langForms == null) {
                                Log.i("PIS (intern)", logTag + ": read lang forms asset");
                                langForms =  loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);
                            }
                        }
                    }catch(Exception e2){

                        try{
                        //test assets
                        if(langForms == null) {
                            Log.i("PIS (intern)", logTag + ": read lang forms asset");
                            langForms =  loadFormsFromAsset(PISDynamicFormsConstants.FILENAME_FORMS+"-"+ lang + PISDynamicFormsConstants.EXTNAME_FORMS);
                        }
                        }catch(Exception e3){
                            langForms = null;
                        }
                    }
                }
            }

            // The factory's previous forms are replaced even by null. Both setters run before the
            // broadcast so the receiver sees the new values.
            PISDynamicFormsFactory.getInstance().set_forms(defaultForms);
            PISDynamicFormsFactory.getInstance().set_langForms(langForms);

            broadcastFormsLoaded(this.getApplicationContext());
        }
        return false;
    }

    /**
     * A null asset stream is logged and gives null rather than throwing.
     */
    private DynamicForms loadFormsFromAsset(String filePath){
        DynamicForms result = null;
        try {
            InputStream inputStream = AssetLoader.getInstance(this.getApplicationContext()).openAsset(filePath);

            if(inputStream != null){
                result = parseForms(inputStream);
            }else{
                Log.e("PI (intern)", logTag + ":Error Asset File");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("PI (intern)", logTag + ":Error Asset File:" +  e.getMessage());
        }


        return result;
    }


    /**
     * Decodes the stream as UTF-8 JSON and builds DynamicForms from the reader. Closing the reader
     * also closes the stream. Any Throwable is rethrown as the original exception without
     * wrapping, so callers' IOException catches still match I/O errors.
     */
    public DynamicForms parseForms(InputStream inputStream) {

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream,"UTF-8"));
            try {
                return new DynamicForms(reader);
            } finally {
                reader.close();
            }
        }catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Sent through LocalBroadcastManager with the service as context, so only receivers registered
     * with this process's local manager, such as the factory's, get it.
     */
    public void broadcastFormsLoaded(Context context) {
        Log.d(logTag,"PIS (intern) Forms downloaded");
        Intent intent = new Intent();
        intent.setAction(PISDynamicFormsConstants.ACTION_FORMS_LOADED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            //init
            externalDir = this.getExternalFilesDir(null) + "/" + StoragePaths.APP_DIR_NAME;

            final String action = intent.getAction();
            Log.d(logTag,"PIS (intern) intent Foms:"+action);



            PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(this.getApplicationContext());
            // Also guards get_updateSettings() against null, which loadAllForms itself does not
            // check.
            if((settings!= null) && (settings.get_updateSettings() != null) && (settings.get_updateSettings().getBundleUpdateUrl() != null)){

                // The action is matched case-insensitively; any other action does nothing.
                if (PISDynamicFormsConstants.ACTION_GET_FORMS.equalsIgnoreCase(action)) {
                    //execute
                    loadAllForms();
                }
            }


        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so the cast is unchecked and the original throwable is thrown
        // as-is; the declared return type only lets callers write "throw sneakyThrow(ex)".
        throw (T) thrown;
    }

}
