/*
 * Represents one form in a forms descriptor: id, type, icon, header, a privacy-link flag and a
 * list of FormField entries. The JsonReader constructor runs parseFields, which reads one object
 * and passes the fields array to parseFormFields. There each element becomes a FormField read from
 * the same reader. toJson writes the row back, embedding each field's own toJson, and DynamicForms
 * uses both while handling its desc array.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class FormRow {
    private static String TAG = FormRow.class.getSimpleName();

    // JSON keys
    protected static String KEY_ID = "id";
    protected static String KEY_TYPE = "type";
    protected static String KEY_ICON = "icon";
    protected static String KEY_HEADER = "header";
    protected static String KEY_DISPLAY_PRIVACY_LINK = "displayPrivacyLink";
    protected static String KEY_FIELDS = "fields";

    /**
     * -1 marks an unset id; toJson writes id only when it is 0 or more.
     */
    private int id=-1;
    private String icon="";
    private String header="";
    /**
     * reset leaves type alone, so it stays null only until a type is parsed or set.
     */
    private String type=null;
    /**
     * title has a setter and getter, but parseFields never fills it and toJson never writes it.
     */
    private String title="";
    private boolean displayPrivacyLink=false;
    private ArrayList<FormField> fields=null;

    public FormRow(){
        reset();
    }

    /**
     * reset first gives id -1, null strings, a false flag and null fields. An IOException is
     * logged, and the row keeps what was parsed up to then.
     */
    public FormRow(JsonReader reader){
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
        setId(-1);
        setIcon((String)null);
        setDisplayPrivacyLink(false);
        setFields((ArrayList<FormField>)null);
        setHeader((String)null);
        setTitle((String)null);
    }

    /**
     * Every included entry after the first is prefixed by a comma. displayPrivacyLink is always
     * written, since String.valueOf on a boolean is never null, and icon is never written. For id
     * 3, type "x", null header, false flag and no fields, the output holds "id": 3, "type": "x",
     * "displayPrivacyLink": false.
     */
    public String toJson(){
        String json="";
        String sep = System.getProperty("line.separator");
        String sub_sep="";

        json ="{"+sep;
        if(getId()>-1){
            json+=sep+"\"" + KEY_ID +"\": "+getId();
            sub_sep=",";
        }
        if(getType()!=null){
            json+=sub_sep+sep+"\"" + KEY_TYPE +"\": \""+getType()+"\"";
            sub_sep=",";
        }
        if(getHeader()!=null){
            json+=sub_sep+sep+"\"" + KEY_HEADER +"\": \""+getHeader()+"\"";
            sub_sep=",";
        }
        if(String.valueOf(isDisplayPrivacyLink())!=null){
            json+=sub_sep+sep+"\"" + KEY_DISPLAY_PRIVACY_LINK +"\": "+String.valueOf(isDisplayPrivacyLink());
            sub_sep=",";
        }
        if(getFields()!=null && getFields().size()>0){
            String sub_json_l="["+sep;
            String item_sep="";
            for(FormField field:getFields()){
                sub_json_l+=item_sep+sep+field.toJson();
                item_sep=",";
            }
            sub_json_l+=sep+"]"+sep;
            json+=sub_sep+sep+"\"" + KEY_FIELDS +"\": "+sub_json_l;

        }
        json+=sep+"}"+sep;
        return json;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Names match ignoring case; unrecognised keys are skipped so the reader stays aligned, and a
     * repeated key replaces the earlier value.
     */
    public void parseFields(JsonReader inputJson) throws IOException {
        String name;
        inputJson.beginObject();
        // loop over the entries of the object
        while (inputJson.hasNext()) {
            name=inputJson.nextName();
            if(name.equalsIgnoreCase(KEY_ID)){
                setId(inputJson.nextInt());
            } else if(name.equalsIgnoreCase(KEY_ICON)){
                setIcon(inputJson.nextString());
            } else if(name.equalsIgnoreCase(KEY_TYPE)){
                setType(inputJson.nextString());
            } else if(name.equalsIgnoreCase(KEY_HEADER)){
                setHeader(inputJson.nextString());
            } else if(name.equalsIgnoreCase(KEY_DISPLAY_PRIVACY_LINK)){
                setDisplayPrivacyLink(inputJson.nextBoolean());
            } else if(name.equalsIgnoreCase(KEY_FIELDS)){
                parseFormFields(inputJson);
            }else {
                inputJson.skipValue();
            }
        }
        inputJson.endObject();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFields(ArrayList<FormField> fields){
        this.fields=fields;
    }

    public void setDisplayPrivacyLink(boolean displayPrivacyLink){
        this.displayPrivacyLink=displayPrivacyLink;
    }

    public int getId(){
        return id;
    }

    /**
     * Clears an existing list instead of replacing it, so a list obtained earlier from getFields
     * is emptied and refilled. The loop reads array elements until hasNext is false.
     */
    public void parseFormFields(JsonReader inputJson) throws IOException {
        FormField field;
        if(fields==null) {
            fields = new ArrayList<>();
        }else{
            fields.clear();
        }
        inputJson.beginArray();
        while (inputJson.hasNext()) {
            field=new FormField(inputJson);
            fields.add(field);
        }
        inputJson.endArray();
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getType(){
        return type;
    }

    public void setIcon(String icon){
        this.icon=icon;
    }

    public String getTitle(){
        return title;
    }

    public void setHeader(String header){
        this.header=header;
    }

    public String getIcon(){
        return icon;
    }

    public String getHeader(){
        return header;
    }

    public boolean isDisplayPrivacyLink(){
        return displayPrivacyLink;
    }

    /**
     * Returns the internal list itself, which parseFormFields clears and refills.
     */
    public ArrayList<FormField> getFields(){
        return fields;
    }


    @Override
    public String toString(){
        String toStr="PISFormRow{";
        toStr+="\n   _id="+id+",";
        toStr+="\n    _type='"+type+"',";
        toStr+="\n    _title='"+title+"',";
        toStr+="\n    _icon='"+icon+"',";
        toStr+="\n    _header='"+header+"',";
        toStr+="\n    _displayPrivacyLink="+displayPrivacyLink+",";
        toStr+="\n    _fields=";
        if(fields!=null){
            for(FormField field:fields){
                toStr +=field.toString();
            }
        }
        toStr +="}\n";
        return toStr;
    }
}
