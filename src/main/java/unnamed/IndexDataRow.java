/*
 * Holds one search-index row: a searchable value, a geocode, floor and type ordering numbers,
 * several display names and two six-character colour strings, plus a RowType that decides how
 * SearchResultAdapter draws it. Both constructors start from reset, which puts every field at a
 * sentinel or default; the copy constructor then overwrites each field through the setters.
 * toContentValues turns the row into an INDEXDATA insert map and leaves out each column whose
 * field still holds its -1 or null sentinel.
 */
package unnamed;

import android.content.ContentValues;

public class IndexDataRow{
    private int _id;
    private String _value;
    private String _geocode;
    private String _floorAlias;
    /**
     * -1 means unset, and toContentValues then leaves the column out; search sorts by this value
     * second and can filter on it.
     */
    private int _criteriaToOrderByType;
    private String _displayNameType;
    private String _displayName;
    private String _displayNameFloor;
    /**
     * -1 means unset; search sorts results by this value before anything else.
     */
    private int _criteriaToOrderByFloor;
    private String _displayNameZone;
    /**
     * Six hex digits with no '#'; SearchResultAdapter adds the '#' before parsing, so "ffffff"
     * becomes "#ffffff".
     */
    private String _colorBackground;
    private String _colorTxt;

    /**
     * Not written by toContentValues; it only decides whether the adapter draws a header (FLOOR)
     * or a clickable result (RESULT).
     */
    private RowType _type;

    public static enum RowType {
        FLOOR,
        RESULT
    }

    public IndexDataRow() {
        this.reset();
    }

    /**
     * Every field is a String, an int or an enum constant, so the new row shares no mutable state
     * with copyfrom.
     */
    public IndexDataRow(IndexDataRow copyfrom) {
        this.reset();

        this.setId(copyfrom.getId());
        this.setValue(copyfrom.getValue());
        this.setGeocode(copyfrom.getGeocode());
        this.setFloorAlias(copyfrom.getFloorAlias());
        this.setCriteriaToOrderByType(copyfrom.getCriteriaToOrderByType());
        this.setDisplayNameType(copyfrom.getDisplayNameType());
        this.setDisplayName(copyfrom.getDisplayName());
        this.setDisplayNameFloor(copyfrom.getDisplayNameFloor());
        this.setCriteriaToOrderByFloor(copyfrom.getCriteriaToOrderByFloor());
        this.setDisplayNameZone(copyfrom.getDisplayNameZone());
        this.setColorBackground(copyfrom.getColorBackground());
        this.setColorTxt(copyfrom.getColorTxt());
        this.setType(copyfrom.getType());
    }

    /**
     * The -1 and null values are the "unset" markers that toContentValues checks. floorAlias gets
     * a non-null placeholder, so that column is written unless a caller later sets it to null. The
     * colours default to a white background and black text.
     */
    void reset() {
        this.setId(-1);
        this.setValue(null);
        this.setGeocode(null);
        this.setFloorAlias("NOT DEFINED");
        this.setCriteriaToOrderByType(-1);
        this.setDisplayNameType(null);
        this.setDisplayName(null);
        this.setDisplayNameFloor(null);
        this.setCriteriaToOrderByFloor(-1);
        this.setDisplayNameZone(null);
        this.setColorBackground("ffffff");
        this.setColorTxt("000000");
        this.setType(RowType.RESULT);
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setType(RowType type) {
        this._type = type;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public int getId() {
        return _id;
    }

    public void setCriteriaToOrderByType(int criteriaToOrderByType) {
        this._criteriaToOrderByType = criteriaToOrderByType;
    }

    public void setGeocode(String geocode) {
        this._geocode = geocode;
    }

    public String getValue() {
        return _value;
    }

    public void setCriteriaToOrderByFloor(int criteriaToOrderByFloor) {
        this._criteriaToOrderByFloor = criteriaToOrderByFloor;
    }

    public void setFloorAlias(String floorAlias) {
        this._floorAlias = floorAlias;
    }

    public String getGeocode() {
        return _geocode;
    }

    public void setDisplayNameType(String displayNameType) {
        this._displayNameType = displayNameType;
    }

    public String getFloorAlias() {
        return _floorAlias;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public int getCriteriaToOrderByType() {
        return _criteriaToOrderByType;
    }

    public void setDisplayNameFloor(String displayNameFloor) {
        this._displayNameFloor = displayNameFloor;
    }

    public String getDisplayNameType() {
        return _displayNameType;
    }

    public void setDisplayNameZone(String displayNameZone) {
        this._displayNameZone = displayNameZone;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Accepts only non-null strings of exactly six characters and silently keeps the previous
     * colour otherwise. For example, "#ff0000" has seven characters, so the colour stays "ffffff".
     * Length is the only check made.
     */
    public void setColorBackground(String colorBackground) {
        if(colorBackground != null && colorBackground.length() == 6){
            this._colorBackground = colorBackground;
        }
    }

    public String getDisplayNameFloor() {
        return _displayNameFloor;
    }

    /**
     * Same rule as setColorBackground: a null or wrong-length value leaves the current text
     * colour, "000000" after reset.
     */
    public void setColorTxt(String colorTxt) {
        if(colorTxt != null && colorTxt.length() == 6){
            this._colorTxt = colorTxt;
        }
    }

    public int getCriteriaToOrderByFloor() {
        return _criteriaToOrderByFloor;
    }

    public String getDisplayNameZone() {
        return _displayNameZone;
    }

    public String getColorBackground() {
        return _colorBackground;
    }

    public String getColorTxt() {
        return _colorTxt;
    }

    public RowType getType() {
        return _type;
    }

    /**
     * Example: a row fresh from reset with only value set yields four keys (value, floorAlias,
     * ColorBackground, ColorTxt). Because id is left out, the AUTOINCREMENT key assigns one on
     * insert. Because -1 is the sentinel, a real ordering value of -1 can never be stored.
     */
    public ContentValues toContentValues() {
        ContentValues row = new ContentValues();

        if (-1 != this.getId()) {
            row.put("id", this.getId());// primary key
        }
        if (null != this.getValue()) {
            row.put("value", this.getValue());
        }
        if (null != this.getGeocode()) {
            row.put("geocode", this.getGeocode());
        }
        if (null != this.getFloorAlias()) {
            row.put("floorAlias", this.getFloorAlias());
        }
        if (-1 != this.getCriteriaToOrderByType()) {
            row.put("CriteriaToOrderByType", this.getCriteriaToOrderByType());
        }
        if (null != this.getDisplayNameType()) {
            row.put("DisplayNameType", this.getDisplayNameType());
        }
        if (null != this.getDisplayName()) {
            row.put("DisplayName", this.getDisplayName());
        }
        if (-1 != this.getCriteriaToOrderByFloor()) {
            row.put("CriteriaToOrderByFloor", this.getCriteriaToOrderByFloor());
        }
        if (null != this.getDisplayNameFloor()) {
            row.put("DisplayNameFloor", this.getDisplayNameFloor());
        }
        if (null != this.getDisplayNameZone()) {
            row.put("DisplayNameZone", this.getDisplayNameZone());
        }
        if (null != this.getColorBackground()) {
            row.put("ColorBackground", this.getColorBackground());
        }
        if (null != this.getColorTxt()) {
            row.put("ColorTxt", this.getColorTxt());
        }
        return row;
    }

    @Override
    public String toString() {
        // Covers every field except _type, and labels the floor ordering value
        // _criteriaOrderByFloor.
        return "IndexDataRow{" +
                "_id=" + _id +
                ", _value='" + _value + '\'' +
                ", _geocode='" + _geocode + '\'' +
                ", _floorAlias='" + _floorAlias + '\'' +
                ", _criteriaToOrderByType=" + _criteriaToOrderByType +
                ", _displayNameType='" + _displayNameType + '\'' +
                ", _displayName='" + _displayName + '\'' +
                ", _displayNameFloor='" + _displayNameFloor + '\'' +
                ", _criteriaOrderByFloor=" + _criteriaToOrderByFloor +
                ", _displayNameZone='" + _displayNameZone + '\'' +
                ", _colorBackground='" + _colorBackground + '\'' +
                ", _colorTxt='" + _colorTxt + '\'' +
                '}';
    }
}
