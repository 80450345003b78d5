/*
 * Holds package names and their version numbers as text in two parallel lists, where the version
 * at index i belongs to the name at index i. A store is filled from a JSON stream's "dataVersion"
 * object, or by load from a SharedPreferences string set of "name:version" entries plus a saved
 * flag. save and resetVersions write that set and flag back. Methods that pair the lists first
 * check that their sizes match, and return -1 or skip their work when they differ. isNewerThan
 * compares two stores name by name through getVersionNumber.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class VersionDataStore {
    protected static String TAG = VersionDataStore.class.getSimpleName();

    /**
     * The preferences file name is this key prefixed with the app's package name and a dot.
     */
    protected static String PREFERENCES_KEY = "pisMapEngineDataVersionPreferencesKey";
    /**
     * Distinguishes a store never saved, for which load returns null, from one saved with an empty
     * set.
     */
    protected static String SETTINGS_SAVED_KEY = "pisIsSettingsSavedKey";
    protected static String DATA_VERSION_KEY = "pisdataVersionKey";

    // Package names
    ArrayList<String> names;
    // Version numbers as strings, in the same order as the names
    ArrayList<String> versions;


    public VersionDataStore(){
        initLists();
    }

    private void initLists(){
        names = new ArrayList<String>();
        versions = new ArrayList<String>();
    }

    /**
     * A null stream gives an empty store. On an IOException the error is logged and entries read
     * before the failure are kept, because readVersions appends as it goes. The reader is closed
     * in every case.
     */
    public VersionDataStore(InputStream is) throws UnsupportedEncodingException {
        initLists();
        names = new ArrayList<String>();
        versions = new ArrayList<String>();
        if (is != null) {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            try {
                readVersions(reader);
            }
            catch(IOException e){
                Log.e("PI (intern)", TAG + ": error load version.json:"+e.getMessage());
                e.printStackTrace();
            }
            finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /***
     * Get version number of a package from its name
     * @param name name of a package
     * @return num version, -1 if doesn't exist
     */
    public int getVersionNumber(String name){
        int numVersion = -1;
        if ( getNames() == null || getVersions() == null ){
            return numVersion;
        }
        if ( getNames().size() != getVersions().size() ){
            Log.i("PI (intern)", TAG + ": versions unsynchronized" );
            return numVersion;
        }
        // For example, with names [maps, poi] and versions ["3", "5"], "poi" is at index 1 and
        // gives 5, while an unknown name gives -1. A duplicated name resolves to its first index.
        // A version that is not integer text makes Integer.valueOf throw NumberFormatException.
        int index = getNames().indexOf(name);
        if ( index > -1 ) {
            numVersion = Integer.valueOf(getVersions().get(index));
        }
        else {
            Log.i("PI (intern)", TAG + ": num version of " + name + " doesn't exist");
        }
        return numVersion;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    /**
     * Expects one top-level object and reads only its "dataVersion" member, skipping others. For
     * {"dataVersion":{"maps":3,"":2},"x":1} it appends maps with "3" and drops the blank key,
     * whose value nextInt still consumes so the reader stays in step. Entries are appended to the
     * current lists, and a non-integer value makes nextInt throw.
     */
    public void readVersions(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("dataVersion")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String n = reader.nextName();
                    int v = reader.nextInt();
                    if (n != null && !n.isEmpty() && !n.trim().equalsIgnoreCase("")) {
                        names.add(n);
                        versions.add(String.valueOf(v));
                    }
                }
                reader.endObject();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }


    /**
     * Replaces the list reference, so callers must keep it the same length as the versions list.
     */
    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    /**
     * Returns true when the other store holds a higher version for some name in this store; for
     * example, this {maps:3} and other {maps:4} give true. Names known only to the other store are
     * never checked, and a null other gives false.
     */
    public boolean isNewerThan( VersionDataStore other ){
        if ( other != null ){
            for (String name:names) {
                if ( other.getVersionNumber(name) > getVersionNumber(name)){
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<String> getVersions() {
        return versions;
    }

    public void setVersions(ArrayList<String> versions) {
        this.versions = versions;
    }

    /**
     * load versions saved
     * @return a VersionDataStore object
     */
    public static VersionDataStore load( Context context ){
        VersionDataStore data = null;
        if ( context != null ){
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getApplicationInfo().packageName+"."+PREFERENCES_KEY,
                    Context.MODE_PRIVATE );
            if( preferences.getBoolean(SETTINGS_SAVED_KEY, false)) {
                data = new VersionDataStore();
                // The set from getStringSet is copied, because the instance it returns must not be
                // modified.
                HashSet<String> saved = new HashSet(preferences.getStringSet(DATA_VERSION_KEY, new HashSet<String>() ));
                if ( saved.size() > 0){
                    ArrayList<String> names = new ArrayList<String>();
                    ArrayList<String> versions = new ArrayList<String>();
                    for (String str:saved) {
                        Log.i("PI (intern)", TAG + "load version name: " + str);
                        String[] split = str.split("\\:" );
                        // Entries that do not split into exactly two parts are dropped: "a:b:3"
                        // gives three and is skipped, so names containing ':' do not survive a
                        // save and load. Set order is unspecified, but both lists grow together,
                        // so pairs stay aligned.
                        if (split.length ==2) {
                            names.add(split[0]);
                            versions.add(split[1]);
                        }
                    }
                    data.setNames( names );
                    data.setVersions( versions );
                }
                else{
                    Log.i("PI (intern)", TAG + ": versions saved unsynchronized :"+saved.size());
                }
            }
            else{
                Log.i("PI (intern)", TAG + ": no versions saved in local");
            }
        }
        else{
            Log.e("PI (intern)", TAG + ": Context is null");
        }
        return data;
    }

    /**
     * save versions
     */
    public void save( Context context ) {
        // context must be non-null, since it is used here before the check below.
        SharedPreferences preferences = context.getSharedPreferences(
                context.getApplicationInfo().packageName+"."+PREFERENCES_KEY,
                Context.MODE_PRIVATE );
        if ( getVersions() != null && getNames() != null && context != null) {
            if( getVersions().size() == getNames().size() ){
                // On mismatched sizes nothing is written. Equal sizes give one "name:version"
                // entry per pair, and identical entries merge in the set.
                HashSet<String> hs = new HashSet<String>(getVersions().size());

                for ( int i = 0 ; i < getNames().size() ; i++ ){
                    Log.i("PI (intern)", TAG + "name: " + getNames().get(i)+":"+getVersions().get(i));
                    hs.add( getNames().get(i)+":"+getVersions().get(i) );
                }
                preferences
                        .edit()
                        .putStringSet( DATA_VERSION_KEY, hs)
                        .putBoolean(SETTINGS_SAVED_KEY, true)
                        .apply();
                Log.i("PI (intern)", TAG + ": save version data " + hs.size() + ":" + toString());
            }
        }
    }

    /**
     * reset version number
     */
    public void resetVersions( Context context ) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getApplicationInfo().packageName+"."+PREFERENCES_KEY,
                Context.MODE_PRIVATE );
        if ( getVersions() != null && getNames() != null && context != null) {
            if( getVersions().size() == getNames().size() ){
                HashSet<String> hs = new HashSet<String>(getVersions().size());
                // Versions are cleared and refilled with "-1" for each name, keeping the lists
                // parallel. The saved flag stays true, so a later load returns these names with
                // -1, and any real version compares as higher in isNewerThan.
                getVersions().clear();

                for ( String s : getNames() ){
                    Log.i("PI (intern)", TAG + "name: " + s + ":-1");
                    hs.add(s+ ":-1" );
                    getVersions().add("-1");
                }
                preferences
                        .edit()
                        .putStringSet( DATA_VERSION_KEY, hs)
                        .putBoolean(SETTINGS_SAVED_KEY, true)
                        .apply();
                Log.i("PI (intern)", TAG + ": save version data " + hs.size() + ":" + toString());
            }
        }
    }

    @Override
    public String toString(){
        // Lists each pair on its own line after a header; nothing is listed when sizes differ.
        String s = super.toString() + ":Version Data Core Engine:";
        if ( getVersions() != null && getNames() != null ){
            if( getVersions().size() == getNames().size() ){
                for ( int i = 0 ; i < getNames().size() ; i++ ){
                    s += "\n";
                    s += getNames().get(i)+":"+getVersions().get(i);
                }
            }
        }
        return s;
    }
}
