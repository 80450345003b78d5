/*
 * Holds a forms descriptor read from JSON: a url, an nbForms count and a list of FormRow entries.
 * nbForms is taken as given and is not computed from the list. The JsonReader constructor runs
 * parseFields, which hands the desc array to parseForms, where each element becomes a FormRow read
 * from the same reader. toJson writes the values back, embedding each row's own toJson.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class DynamicForms {
    private static String TAG = DynamicForms.class.getSimpleName();

    // JSON keys
    protected static String KEY_URL = "url";
    protected static String KEY_NB_FORMS = "nbForms";
    protected static String KEY_DESC = "desc";


    private String url="";
    private int nbForms=0;
    private ArrayList<FormRow> forms=null;

    public DynamicForms(){
        reset();
    }

    /**
     * Starts from reset values, so a key missing from the JSON leaves url null, nbForms 0 and
     * forms null. Only IOException is caught and logged, and the object keeps what was parsed
     * before the failure.
     */
    public DynamicForms(JsonReader reader){
        reset();
        if(reader!=null){
            try {
                parseFields(reader);
            }catch (IOException e){
                Log.e("PI (intern", TAG + ":error parse fields values:" +e.getMessage());
            }
        }
    }

    private void reset(){
        setForms((ArrayList<FormRow>)null);
        setNbForms(0);
        setUrl((String)null);
    }

    /**
     * Every entry after the first gets a leading comma; e.g. url "u", nbForms 2 and no forms give
     * {, "url": "u", then ,"nbForms": 2, then }. url is left out when null, nbForms when negative,
     * and desc when the list is null or empty.
     */
    public String toJson(){
        String json="";
        String sep = System.getProperty("line.separator");
        String sub_sep="";

        json ="{"+sep;
        if(getUrl()!=null){
            json+=sep+"\"" + KEY_URL +"\": \""+getUrl()+"\"";
            sub_sep=",";
        }
        if(getNbForms()>-1){
            json+=sub_sep+sep+"\"" + KEY_NB_FORMS +"\": "+getNbForms();
            sub_sep=",";
        }
        if(getForms()!=null && getForms().size()>0){
            String sub_json_2="["+sep;
            String item_sep="";
            for(FormRow form:getForms()){
                sub_json_2+=item_sep+sep+form.toJson();
                item_sep=",";
            }
            sub_json_2+=sep+"]"+sep;
            json+=sub_sep+sep+"\"" + KEY_DESC +"\": "+sub_json_2;
        }

        json+=sep+"}"+sep;
        return json;
    }

    public void setNbForms(int nb_Forms){
        nbForms=nb_Forms;
    }

    /**
     * Consumes the whole object; unknown keys are skipped with skipValue, and a repeated key
     * overwrites the earlier value.
     */
    public void parseFields(JsonReader inputJson) throws IOException {
        String name;
        inputJson.beginObject();
        // loop over the entries of the object
        while (inputJson.hasNext()) {
            name=inputJson.nextName();
            if(name.equalsIgnoreCase(KEY_URL)){
                setUrl(inputJson.nextString());
            } else if(name.equalsIgnoreCase(KEY_NB_FORMS)) {
                setNbForms(inputJson.nextInt());
            } else if(name.equalsIgnoreCase(KEY_DESC)) {
                parseForms(inputJson);
            }else {
                inputJson.skipValue();
            }
        }
        inputJson.endObject();
    }

    public void setUrl(String url){
        this.url=url;
    }

    public void setForms(ArrayList<FormRow> forms){
        this.forms=forms;
    }

    public String getUrl(){
        return url;
    }

    /**
     * Clears an existing list instead of replacing it, so a second desc key replaces the rows
     * rather than appending.
     */
    public void parseForms(JsonReader inputJson) throws IOException {
        FormRow row;
        if(forms==null) {
            forms = new ArrayList<>();
        }else{
            forms.clear();
        }
        inputJson.beginArray();
        while (inputJson.hasNext()) {
            row=new FormRow(inputJson);
            forms.add(row);
        }
        inputJson.endArray();
    }

    public int getNbForms(){
        return nbForms;
    }

    public ArrayList<FormRow> getForms(){
        return forms;
    }

    @Override
    public String toString(){
        String toStr="PISDynamicFormsRow{";
        toStr+="\n   _url='"+url+"',";
        toStr+="\n    _nbForm="+nbForms+",";
        toStr+="\n    _Forms=[";
        if(forms!=null) for(FormRow form:forms){
            toStr+=form.toString();
        }
        toStr +="]}\n";
        return toStr;
    }
}
