/*
 * Models a themed route with an id, name, opening and closing times, a default-visibility flag, a
 * marker image path and an array of MapMarker points, and writes it out as JSON-style text. Dates
 * are held as Date objects but set from strings, and written back as strings, in the dd/MM/yyyy
 * HH:mm:ss pattern through parseDate and formatDate. The no-argument constructor fills in defaults
 * through the same setters. toJson builds its output by string concatenation and hands each mark
 * to that mark's own toJson.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ThematicPathway{
    private int id;
    private String name;

    private Date startDate; // Date d'ouverture
    private Date endDate; // Date de fermeture
    /**
     * Returns null for a null date; otherwise the text uses the default locale and time zone.
     */
    private String formatDate(Date d){
        String dateFormatee = null;

        if (d==null){
            dateFormatee = null;
        }
        else {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date today = new Date();
            dateFormatee = df.format(d);
        }
        return dateFormatee;
    }

    /**
     * Null or empty input yields null, with no parse attempted.
     */
    private Date parseDate(String strDate){
        Date today = new Date();
        Date dateParsee = null;

        if (strDate==null){
            dateParsee = null;
        } else if (strDate.contentEquals("") || strDate.length() == 0){
            dateParsee = null;
        } else {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            try {
                dateParsee = df.parse(strDate);
            } catch (ParseException e) {
                // A string that doesn't match the pattern is not rethrown; the stack trace is
                // printed and null is returned, so the date field ends up null.
                e.printStackTrace();
            }
        }
        return dateParsee;
    }

    private boolean defaultDisplay; // Booléen pour le sens de visibilité à l'ouverture

    private String marker;
    private MapMarker[] marks; // Array de Points de la thématique
	
	public ThematicPathway(){
        initDefaults();
    }

    /**
     * The dates go through the string setters, so "10/06/1978 08:00:00" is parsed in the default
     * time zone into a start exactly one hour before the end.
     */
    private void initDefaults() {
        this.id = -1;
        this.name = null;
        this.setStartDate("10/06/1978 08:00:00");
        this.setEndDate("10/06/1978 09:00:00");
        this.defaultDisplay = false;
        this.marker = "/thematicpathways/default_marker.png";
        this.marks = null;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEndDate(String endDate) {
        this.endDate = parseDate(endDate);
    }

    public void setDefaultDisplay(boolean defaultDisplay) {
        this.defaultDisplay = defaultDisplay;
    }

    public void setMarks(MapMarker[] marks) {
        this.marks = marks;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = parseDate(startDate);
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public boolean getDefaultDisplay() {
        return this.defaultDisplay;
    }

    public int getId() {
        return this.id;
    }

    public void setName(String n){
        this.name = n;
    }

    public String getMarker() {
        return this.marker;
    }

    public MapMarker[] getMarks() {
        return this.marks;
    }

    public String getName() {
        return this.name;
    }

    public String toJson(){
        String CRLF = System.getProperty("line.separator");
        String model_json ="{";
        model_json+=CRLF;
        model_json+="\"ID_PATH\": "+ getId() +",";
        model_json+=CRLF;
        // Effectively non-null and non-empty; a whitespace-only name such as "  " is not empty, so
        // it is still written.
        if (getName() != null && (!getName().isEmpty() || !getName().trim().equalsIgnoreCase(""))){
            model_json+="\"NAME_PATH\": \""+ getName() +"\",";
            model_json+=CRLF;
        }
        // A null date makes formatDate return null, and concatenation then writes the quoted text
        // "null".
        model_json+="\"DATEHH_START\": \""+ formatDate(getStartDate()) +"\",";
        model_json+=CRLF;
        model_json+="\"DATEHH_END\": \""+ formatDate(getEndDate()) +"\",";
        model_json+=CRLF;
        model_json+="\"DEFAULT_DISPLAY\": "+ String.valueOf(getDefaultDisplay()) +",";
        model_json+=CRLF;
        model_json+="\"MARKER\": \""+ getMarker() +"\"";

        // The comma after MARKER is added only here, so with no marks the object ends right after
        // MARKER without a trailing comma.
        if(marks != null && marks.length > 0){
            model_json+=",";
            model_json+=CRLF;
            model_json+="\"MARKS\": [";

            for (int i = 0; i < marks.length; i++){
                model_json+= marks[i].toJson();
                // The separator is skipped after the last element; for three marks, commas follow
                // only indices 0 and 1.
                if(i < marks.length - 1){
                    model_json+=",";
                    model_json+=CRLF;
                }
            }
            model_json+="]";
        }

        model_json+="}";

        model_json+=CRLF;

        return model_json;


    }
}
