/*
 * A singleton that holds the default and current-language forms and stores the user's answers in
 * one private SharedPreferences file as "TYPE:value" strings. The same file also holds a submitted
 * flag. initialize stores the context, registers the inner receiver once with
 * LocalBroadcastManager, and asks PISDynamicFormsIService to load forms. That service calls
 * set_forms and set_langForms, then broadcasts ACTION_FORMS_LOADED. The receiver then writes both
 * form sets to files, marks the factory initialized, and starts an upload when unsubmitted answers
 * exist. Every preference method goes through get_context(), so initialize or set_context must run
 * before any of them.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.MapEngine.Collect.PISMapCollectExchangeIService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DynamicForms;
import unnamed.StoragePaths;

public class PISDynamicFormsFactory {

    private static final String logTag = PISDynamicFormsFactory.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PISDynamicFormsFactory instance = new PISDynamicFormsFactory();
    /**
     * The preferences file name is the app package name, a dot, and this key; every read and write
     * below builds that same name.
     */
    protected static String preferencesKey = "pisDynamicFormsDataPreferencesKey";
    /**
     * A boolean kept in the same file as the answers. is_dataToSend skips it because it only
     * inspects String values.
     */
    protected static String submittedKey = "pisSubmittedKey";

    /**
     * The type prefix is stored before the first ':' of each saved answer, e.g. "BOOLEAN:true" or
     * "TEXT:hello".
     */
    public static String TYPE_TEXT = "TEXT";
    public static String TYPE_BOOLEAN = "BOOLEAN";
    public static String TYPE_NUMERIC = "NUMERIC";

    /**
     * Stays false until the receiver handles ACTION_FORMS_LOADED, so it turns true some time after
     * initialize returns. sendData and is_dataToSend both return early while it is false.
     */
    private boolean initialized;
    /**
     * Created and registered only on the first initialize call, using the context passed at that
     * time.
     */
    private PISDynamicFormsIServiceReceiver receiver;
    private Intent sendIntent = null;
    /**
     * Set by the service after loading; null when every source failed.
     */
    private DynamicForms forms = null;
    private DynamicForms langForms = null;
    private Context context = null;

    private PISDynamicFormsFactory() {
        set_initialized(false);
    }

    private void setReceiver(PISDynamicFormsIServiceReceiver r) {
        receiver = r;
    }

    private PISDynamicFormsIServiceReceiver getReceiver() {
        return receiver;
    }

    /**
     * Writes forms to <external files dir>/<APP_DIR_NAME>/forms.json and langForms to
     * forms-<lang>.json. These are the same paths the service reads in its offline fallback. Each
     * set is written only when it has at least one form and a non-null URL. The language file sits
     * inside the outer check, so it is written only when default forms is also non-null.
     */
    private void saveFormsToFile(){
        if (context != null && get_forms() != null) {
            if (get_forms().getNbForms() > 0 && get_forms().getUrl() != null) {
                String externalDir = context.getExternalFilesDir(null) + "/" + StoragePaths.APP_DIR_NAME;
                File f = new File(externalDir + "/forms.json");
                try {
                    // The old file is removed first so createNewFile returns true. If it still
                    // returns false, nothing is written and nothing is logged.
                    if (f.exists()) {
                        f.delete();
                    }
                    boolean newFile = f.createNewFile();
                    if (newFile) {
                        //write the bytes in file
                        OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));
                        try {
                            //getBytes() to convert json in string to array of byte[]
                            fo.write(PISDynamicFormsFactory.getInstance().get_forms().toJson().getBytes());
                        } finally {
                            fo.close();
                        }
                        Log.d(logTag,"PIS (intern) Default forms saved");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PIS (intern)", logTag + ": Error saving default Forms");
                }
            }
            if (get_langForms() != null && get_langForms().getNbForms() > 0 && get_langForms().getUrl() !=null) {
                String externalDir = context.getExternalFilesDir(null) + "/" + StoragePaths.APP_DIR_NAME;
                File f = new File(externalDir + "/forms-" + Locale.getDefault().getLanguage() + ".json");
                try {
                    if (f.exists()) {
                        f.delete();
                    }
                    boolean newFile = f.createNewFile();
                    if (newFile) {
                        OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));
                        try {
                            //getBytes() to convert json in string to array of byte[]
                            fo.write(PISDynamicFormsFactory.getInstance().get_langForms().toJson().getBytes());
                        } finally {
                            fo.close();
                        }
                        Log.d(logTag,"PIS (intern) lang forms saved");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("PIS (intern)", logTag + ": Error saving lang Forms");
                }
            }
        }
    }



    public static PISDynamicFormsFactory getInstance() {
        return instance;
    }


    /**
     * Returns true only for a stored "BOOLEAN:true" (case-insensitive). A null or blank key, a
     * missing entry, another type prefix, or a value with more than one ':' all give false. For
     * example, "TEXT:yes" gives false.
     */
    public boolean get_BooleanValue(String key) {
        boolean value = false;
        if (key != null && key.trim().length() > 0) {
            SharedPreferences preferences = get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE);
            String v = preferences.getString(key, null);
            if (v != null) {
                String[] a = v.split(":");
                if (a != null && a.length == 2) {
                    if (a[0].equalsIgnoreCase(TYPE_BOOLEAN)) {
                        value = Boolean.valueOf(a[1]);
                    }
                }
            }
        }
        return value;
    }

    /**
     * NaN is returned for a missing, mistyped or malformed entry, so callers must test with
     * Double.isNaN. split has no limit, so "NUMERIC:1:2" yields three parts and gives NaN. A
     * non-numeric part after "NUMERIC:" makes Double.valueOf throw NumberFormatException.
     */
    public double get_NumericValue(String key) {
        double value = Double.NaN;
        if (key != null && key.trim().length() > 0) {
            SharedPreferences preferences = get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE);
            String v = preferences.getString(key, null);
            if (v != null) {
                String[] a = v.split(":");
                if (a != null && a.length == 2) {
                    if (a[0].equalsIgnoreCase(TYPE_NUMERIC)) {
                        value = Double.valueOf(a[1]);
                    }
                }
            }
        }
        return value;
    }


    public String get_TextValue(String key) {
        String value = null;
        if (key != null && key.trim().length() > 0) {
            SharedPreferences preferences = get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE);
            String v = preferences.getString(key, null);
            if (v != null) {
                // the text itself may contain ':'
                String[] a = v.split(":", 2);
                if (a != null && a.length == 2) {
                    if (a[0].equalsIgnoreCase(TYPE_TEXT)) {
                        value = a[1];
                    }
                }
            }
        }
        return value;
    }

    public Context get_context() {
        return context;
    }

    public DynamicForms get_forms() {
        return forms;
    }

    public DynamicForms get_langForms() {
        return langForms;
    }

    /**
     * The map includes the boolean submitted flag alongside the "TYPE:value" answer strings.
     */
    public Map<String, ?> get_values() {
        SharedPreferences preferences = get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE);
        return preferences.getAll();
    }


    /**
     * Resets initialized to false before requesting a reload, so nothing is sent until the new
     * ACTION_FORMS_LOADED arrives. It returns true even when the service could not be started.
     */
    public boolean initialize(Context context) {
        this.context = context;
        set_initialized(false);
        if (receiver == null) {
            PISDynamicFormsFactory.getInstance().setReceiver(new PISDynamicFormsIServiceReceiver());
            LocalBroadcastManager.getInstance(context).registerReceiver(PISDynamicFormsFactory.getInstance().getReceiver(), PISDynamicFormsIService.createIntentFilter());
        }
        loadForms();
        return true;
    }

    /**
     * True when any stored String answer has a TEXT or BOOLEAN prefix; NUMERIC-only answers do not
     * count. For example, {q1:"NUMERIC:3", pisSubmittedKey:false} gives false, while adding
     * q2:"BOOLEAN:false" gives true. It always returns false before initialization.
     */
    public boolean is_dataToSend() {
        Boolean result = false;
        if (getInstance().is_initialized()) {
            List<String> res = new ArrayList<String>();
            Map<String, ?> all = getInstance().get_values();
            Object key;
            String v;
            String[] a;
            for (String k : all.keySet()) {
                key = all.get(k);
                if (key instanceof String) {
                    v = (String) all.get(k);
                    if (v != null && v.trim().length() > 0) {
                        // the text itself may contain ':'
                        a = v.split(":", 2);
                        if (a != null && a.length == 2) {
                            if (a[0].equalsIgnoreCase(TYPE_TEXT)) {
                                result = true;
                                break;
                            } else if (a[0].equalsIgnoreCase(TYPE_BOOLEAN) && a[1] != null) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean is_initialized() {
        return initialized;
    }


    /**
     * Defaults to false when the flag was never written, so answers saved before the first forms
     * load count as unsubmitted.
     */
    public boolean is_submitted() {
        SharedPreferences preferences = get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE);
        return preferences.getBoolean(submittedKey, false);
    }

    /**
     * true means the service was asked to load, not that forms are loaded; completion is signalled
     * only by the broadcast.
     */
    public boolean loadForms() {
        boolean result = false;
        if (context != null) {
            PISDynamicFormsIService.requestFormsUpdate(context);
            result = true;
        }
        return result;
    }

    /**
     * Marks the data unsubmitted even when the key was not stored.
     */
    public void resetValueKey(String k) {
        get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE)
                .edit()
                .remove(k)
                .apply();
        set_data_unsubmitted();
    }

    /**
     * A null or blank key is ignored, with no write and no flag change.
     */
    public void saveBoolean(String k, boolean v) {
        if (k != null && k.trim().length() > 0) {
            get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE)
                    .edit()
                    .putString(k, TYPE_BOOLEAN + ":" + v)
                    .apply();
            set_data_unsubmitted();
        }
    }

    /**
     * Text that is empty or only whitespace removes the answer instead of storing it. For example,
     * saveText("q1", "  ") calls resetValueKey("q1"). A null key or null text changes nothing.
     */
    public void saveText(String k, String v) {
        if (v != null && k != null) {
            if (v.trim().length() > 0 && k.trim().length() > 0) {
                get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE)
                        .edit()
                        .putString(k, TYPE_TEXT + ":" + v)
                        .apply();
                set_data_unsubmitted();
            } else if (k.trim().length() > 0) {
                resetValueKey(k);
            }
        }
    }


    /**
     * Requires initialization and a forms URL that starts with "HTTP" after trimming and
     * upper-casing, so both http and https URLs pass. The untrimmed URL is passed as the upload
     * address, and the submitted flag is left unchanged.
     */
    public void sendData() {
        if (this.is_initialized() && this.get_forms() != null && this.get_forms().getUrl() != null &&
                this.get_forms().getUrl().trim().length() > 0 && this.get_forms().getUrl().trim().toUpperCase().startsWith("HTTP")) {
            Log.i("PI (intern)", logTag + ":send intent Forms Data");
            sendIntent = new Intent(get_context(), PISMapCollectExchangeIService.class);
            sendIntent.setAction("com.renvotia.renvotia_android_sdk.MapEngine.Collect.ACTION_FORMS_DATA_SEND");
            sendIntent.putExtra("com.renvotia.renvotia_android_sdk.MapEngine.Collect.UPLOAD_URL", this.get_forms().getUrl());
            get_context().startService(sendIntent);
        }
    }

    public void set_context(Context c) {
        context = c;
    }

    public void set_data_submitted() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(submittedKey, true)
                .apply();
    }

    public void set_data_unsubmitted() {
        get_context().getSharedPreferences(get_context().getApplicationInfo().packageName + "." + preferencesKey, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(submittedKey, false)
                .apply();
    }

    public void set_forms(DynamicForms forms) {
        this.forms = forms;
    }

    public void set_initialized(boolean isInitialized) {
        this.initialized = isInitialized;
        if(is_initialized()){
            Log.d("TEST1", "test d'envoie");

        }
    }

    public void set_langForms(DynamicForms langForms) {
        this.langForms = langForms;
    }

    /**
     * Same effect as sendData, including its initialization and URL checks.
     */
    public void submit() {
        sendData();
    }

    /**
     * An inner class, so each instance is tied to the factory instance that created it; only the
     * singleton creates one. The filter also includes ACTION_GET_FORMS, but only
     * ACTION_FORMS_LOADED is acted on here.
     */
    public class PISDynamicFormsIServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PISDynamicFormsConstants.ACTION_FORMS_LOADED.equals(action)) {
                if (PISDynamicFormsFactory.getInstance().get_forms() != null) {
                    Log.d("PIS (intern)", logTag + ": number of default forms:" + PISDynamicFormsFactory.getInstance().get_forms().getNbForms());
                } else {
                    Log.d("PIS (intern)", logTag + ": no default forms");
                }

                String lang = Locale.getDefault().getLanguage();
                if (PISDynamicFormsFactory.getInstance().get_langForms() != null) {
                    Log.d("PIS (intern)", logTag + ": number of " + lang + " forms:" + PISDynamicFormsFactory.getInstance().get_langForms().getNbForms());
                } else {
                    Log.d("PIS (intern)", logTag + ": no default forms");
                }


                //save forms and langForms to file
                saveFormsToFile();
                // Set after saving and before the checks below, because is_dataToSend and sendData
                // both return nothing or do nothing while initialized is false.
                PISDynamicFormsFactory.getInstance().set_initialized(true);

                if(!PISDynamicFormsFactory.getInstance().is_submitted()){
                    if(PISDynamicFormsFactory.getInstance().is_dataToSend()){
                        PISDynamicFormsFactory.getInstance().sendData();
                    }
                }

            }
        }

        @Override
        public IBinder peekService(Context myContext, Intent service) {
            return super.peekService(myContext, service);
        }

    }

}
