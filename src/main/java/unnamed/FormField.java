/*
 * Represents one input field of a form row: key name, icon, placeholder, type and a required flag.
 * The JsonReader constructor calls parseFields, which consumes one JSON object from a reader
 * positioned on it, and toJson writes the values back with the type upper-cased through
 * getUpperType. FormRow creates these while reading its fields array.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class FormField {
    protected static String TAG = FormField.class.getSimpleName();

    private String keyName="";
    private String icon="";
    private String placeholder="";
    private String type="";
    private boolean required=false;

    public FormField(){
        reset();
    }

    /**
     * After reset every string is null and required is false; an IOException is logged and leaves
     * whatever was parsed up to then.
     */
    public FormField(JsonReader reader){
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
        setKeyName((String)null);
        setPlaceholder((String)null);
        setRequired(false);
        setType((String)null);
        setIcon((String)null);
    }

    /**
     * Null strings are left out and entries after the first get a leading comma. required is
     * written in every case, since String.valueOf on a boolean gives "true" or "false". type
     * appears upper-cased, e.g. "email" becomes "EMAIL".
     */
    public String toJson(){
        String json="";
        String sep = System.getProperty("line.separator");
        String sub_sep="";

        json ="{"+sep;
        if(getKeyName()!=null){
            json+=sep+"\"keyName\": \""+getKeyName()+"\"";
            sub_sep=",";
        }
        if(getIcon()!=null){
            json+=sub_sep+sep+"\"icon\": \""+getIcon()+"\"";
            sub_sep=",";
        }
        if(getPlaceholder()!=null){
            json+=sub_sep+sep+"\"placeholder\": \""+getPlaceholder()+"\"";
            sub_sep=",";
        }
        if(getUpperType()!=null){
            json+=sub_sep+sep+"\"type\": \""+getUpperType()+"\"";
            sub_sep=",";
        }
        if(String.valueOf(isRequired())!=null){
            json+=sub_sep+sep+"\"required\": "+String.valueOf(isRequired());
            sub_sep=",";
        }
        json+=sep+"}"+sep;
        return json;
    }

    /**
     * Key names are compared ignoring case, unknown keys are skipped with skipValue, and endObject
     * leaves the reader just past this object so the caller can read the next array element.
     */
    public void parseFields(JsonReader inputJson) throws IOException {
        String name;
        inputJson.beginObject();
        // loop over the entries of the object
        while (inputJson.hasNext()) {
            name=inputJson.nextName();
            if(name.equalsIgnoreCase("keyName")){
                setKeyName(inputJson.nextString());
            } else if(name.equalsIgnoreCase("icon")){
                setIcon(inputJson.nextString());
            } else if(name.equalsIgnoreCase("type")){
                setType(inputJson.nextString());
            } else if(name.equalsIgnoreCase("required")){
                setRequired(inputJson.nextBoolean());
            } else if(name.equalsIgnoreCase("placeholder")){
                setPlaceholder(inputJson.nextString());
            }else {
                inputJson.skipValue();
            }
        }
        inputJson.endObject();
    }

    public void setKeyName(String keyName){
        this.keyName=keyName;
    }

    public void setRequired(boolean required){
        this.required=required;
    }


    public String getKeyName(){
        return keyName;
    }

    public void setIcon(String icon){
        this.icon=icon;
    }

    public String getIcon(){
        return icon;
    }

    public void setPlaceholder(String placeholder){
        this.placeholder=placeholder;
    }

    public void setType(String type){
        this.type=type;
    }


    public boolean isRequired(){
        return required;
    }

    public String getPlaceholder(){
        return placeholder;
    }

    /**
     * Returns null when type is unset instead of calling toUpperCase on null; the stored type
     * keeps its original case.
     */
    public String getUpperType(){
        return type == null ? null : type.toUpperCase();
    }


    @Override
    public String toString(){
        // Debug text only; it prints the raw type, not the upper-cased one.
        String toStr="\nPISFieldRow{";
        toStr+="\n    _keyName='"+keyName+"',";
        toStr+="\n     _icon='"+icon+"',";
        toStr+="\n     _type='"+type+"',";
        toStr+="\n     _required="+required+",";
        toStr+="\n     _placeHolder='"+placeholder+"'}\n";
        return toStr;
    }
}
