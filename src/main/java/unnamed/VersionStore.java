/*
 * Maps data names to integer version numbers, kept as two parallel string lists whose indexes
 * match. Versions are read from a JSON stream's "dataVersion" object or from SharedPreferences,
 * where each pair is stored as a "name:number" string in a string set. saveToPreferences writes
 * them back in that form. isOutdatedAgainst compares versions name by name, and getVersionNumber
 * returns -1 when a name is missing or the lists differ in length.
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
import java.util.Set;

public class VersionStore {
    protected static String tag = VersionStore.class.getSimpleName();
    /**
     * Parallel to versionNumbers; numbers are stored as strings and parsed on lookup.
     */
    ArrayList<String> versionNames;
    ArrayList<String> versionNumbers;
    /**
     * The preferences file name is the package name, a dot, and this key.
     */
    protected static String dataVersionPrefsKey = "pisCoreEngineDataVersionPreferencesKey";
    /**
     * Set only by saveToPreferences; it tells "never saved" apart from a saved empty set.
     */
    protected static String settingsSavedKey = "pisIsSettingsSavedKey";
    protected static String dataVersionKey = "pisdataVersionKey";
    public VersionStore(){
        this.initLists();
    }

    public VersionStore(InputStream is) throws UnsupportedEncodingException {
        this.initLists();
        versionNames = new ArrayList<>();
        versionNumbers = new ArrayList<>();
        if (is != null) {
            // Read as UTF-8. If parsing fails, the pairs read before the error stay in the lists.
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            try {
                parseVersions(reader);
            } catch (IOException e) {
                Log.e("PI (intern)",tag+": error load version.json:"+e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    /**
     * Returns null when ctx is null or nothing has been saved; otherwise returns a store that may
     * be empty.
     */
    public static VersionStore loadFromPreferences(Context ctx){

        VersionStore versionInfo = null;
        if(ctx != null){

            SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + dataVersionPrefsKey,
                    Context.MODE_PRIVATE);
            boolean isSaved = sharedPreferences.getBoolean(settingsSavedKey, false);
            if (isSaved) {
                versionInfo = new VersionStore();
                // A copy of the stored set; being a HashSet, its order is unspecified, so list
                // order can differ from the saved order, which name lookup does not depend on.
                Set<String> test = new HashSet<>(sharedPreferences.getStringSet(dataVersionKey, new HashSet<String>()));
                if(test.size()>0){
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<String> numbers = new ArrayList<>();
                    for(String item : test){
                        Log.i("PI (intern)",tag+":load version name: "+item);
                        // Entries that do not split into exactly two parts are skipped: "maps:3"
                        // is kept, but "a:b:3" is dropped.
                        String[] parts = item.split("\\:");
                        if(parts.length==2){
                            names.add(parts[0]);
                            numbers.add(parts[1]);
                        }

                    }
                    versionInfo.setVersionNames(names);
                    versionInfo.setVersionNumbers(numbers);
                }
                else{
                    // A saved but empty set leaves both lists empty.
                    Log.i("PI (intern)",tag+": versions saved unsynchronized :"+test.size());
                }
            }else{
                Log.i("PI (intern)",tag+": no versions saved in local");
            }


        }else{
            Log.e("PI (intern)",tag+": Context is null");
        }

        return versionInfo;
    }

    private void initLists() {
        versionNames = new ArrayList<>();
        versionNumbers = new ArrayList<>();

    }

    public int getVersionNumber(String name){
        int ver = -1;
        if(this.getVersionNames()!= null && this.getVersionNumbers()!=null){
            if(this.getVersionNames().size()==this.getVersionNumbers().size()){
                // indexOf finds the first occurrence, so if a name appeared twice, its first
                // number would be used.
                int index = this.getVersionNames().indexOf(name);
                if(index>-1){
                    // The stored string is parsed here; "3" gives 3, and text that is not a number
                    // makes Integer.valueOf throw.
                    ver = Integer.valueOf(this.getVersionNumbers().get(index));
                }else{
                    Log.i("PI (intern)",tag+": num version of "+name+" doesn't exist");
                }


            }else{
                Log.i("PI (intern)",tag+": versions unsynchronized");
            }
        }

        return ver;
    }

    public ArrayList<String> getVersionNames() {
        return versionNames;
    }

    public void parseVersions(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            // Example: {"dataVersion":{"maps":3,"poi":7},"x":1} gives names [maps, poi] and
            // numbers ["3","7"]; the other keys are skipped.
            if (key.equals("dataVersion")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String aKey = reader.nextName();
                    // The value is read before the key check, so a blank key is dropped while the
                    // reader still moves past its value.
                    int value = reader.nextInt();
                    if(aKey!=null && !aKey.isEmpty() && !aKey.trim().equalsIgnoreCase("")){
                        versionNames.add(aKey);
                        versionNumbers.add(String.valueOf(value));
                    }

                }
                reader.endObject();
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();


    }

    public void setVersionNames(ArrayList<String> versionNames) {
        this.versionNames = versionNames;
    }

    /**
     * Only names in this store are checked. Example: this maps=3 and other maps=4 returns true; a
     * name the other store lacks gives -1, which never counts as newer.
     */
    public boolean isOutdatedAgainst(VersionStore ver){
        if(ver != null){
            for (String name: versionNames) {
                int otherVersion = ver.getVersionNumber(name);
                int currentVers = this.getVersionNumber(name);
                if(otherVersion>currentVers){
                    return true;
                }
            }

        }
        return false;
    }

    public ArrayList<String> getVersionNumbers() {
        return versionNumbers;
    }

    /**
     * Writes only when both lists have the same length, replacing any saved set and setting the
     * saved flag. apply writes in the background, and identical name:number pairs collapse into
     * one set entry.
     */
    public void saveToPreferences(Context ctx){

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName + "." + dataVersionPrefsKey,
                Context.MODE_PRIVATE);
        if(this.getVersionNumbers()!= null && this.getVersionNames()!=null && ctx != null && this.getVersionNumbers().size()==this.getVersionNames().size()){
            Set<String> test = new HashSet<>(this.getVersionNumbers().size());
            for(int i=0;i<this.getVersionNames().size();i++){
                Log.i("PI (intern)",tag+"name: "+this.getVersionNames().get(i)+":"+this.getVersionNumbers().get(i));
                test.add(this.getVersionNames().get(i)+":"+ this.getVersionNumbers().get(i));
            }
            sharedPreferences
                    .edit()
                    .putStringSet(dataVersionKey, test)

                    .putBoolean(settingsSavedKey, true)
                    .apply();
            Log.i("PI (intern)",tag+": save version data "+test.size()+":"+this.toString());
        }

    }

    public void setVersionNumbers(ArrayList<String> versionNumbers) {
        this.versionNumbers = versionNumbers;
    }
    @Override
    public String toString(){
        // Begins with the default Object string, followed by one name:number line per pair when
        // the lists match.
        String out = super.toString()+":Version Data Core Engine:";
        if(this.getVersionNumbers()!= null && this.getVersionNames()!=null && this.getVersionNumbers().size()==this.getVersionNames().size()){
            for(int i=0;i<this.getVersionNames().size();i++){
                out += "\n"+this.getVersionNames().get(i)+":"+this.getVersionNumbers().get(i);
            }
        }
        return out;

    }
}
