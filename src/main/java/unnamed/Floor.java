package unnamed;

/**
 * Floor description read through the static key strings. Colors are stored as hex digits without a
 * leading '#'; FloorsAdapter adds it before parsing.
 */
public class Floor {

    //keys

    /**
     * uniq id to know if 2 floors are the same (just take care of sensitive case)
     */
    public static String keyId = "ID_FLOOR";
    /**
     * alias in the livemap engin for a specific floor
     */
    public static String keyFloorAlias = "FloorAlias";
    /**
     * name of the floor for display
     */
    public static String keyDisplayName = "DisplayName";
    /**
     * order in which the floor is displayed (if there is an indoor map displayed)
     */
    public static String keyViewOrder = "ViewOrder";
    /**
     * second floor name
     */
    public static String keyDisplayNameBis = "DisplayNameBis";
    /**
     * background color of the floor for display in floor picker
     */
    public static String keyColorBackground = "ColorBackGround";
    /**
     * text color of the floor for display in floor picker
     */
    public static String keyColorText = "ColorTxt";
    /**
     * Keys for the floor's latitude and longitude.
     */
    public static String keyLat = "lat";
    public static String keyLong = "long";

    //attributes
    private int floorId;
    private String alias;
    private String displayName;
    private int viewOrder;
    private String displayNameBis;
    private String colorBackground;
    private String colorText;

    private double lat;
    private double lng;

    //constructor

    public Floor(){
        initDefaults();
    }

    /**
     * used to clone a floor
     * @param floor
     */
    public Floor(Floor floor){
        // Copies every field; strings are immutable, so sharing them with the source floor is
        // enough.
        initDefaults();
        setId(floor.getId());
        setAlias(floor.getAlias());
        setDisplayName(floor.getDisplayName());
        setViewOrder(floor.getViewOrder());
        setDisplayNameBis(floor.getDisplayNameBis());
        setColorBackground(floor.getColorBackground());
        setColorText(floor.getColorText());
        setLat(floor.getLat());
        setLng(floor.getLng());
    }

    /**
     * Defaults: id and view order -1 mean unset, lat and lng NaN mean no coordinates, and both
     * names are null. The two colors are the default floor picker colors.
     */
    private void initDefaults(){
        setId(-1);
        setAlias(null);
        setDisplayName(null);
        setViewOrder(-1);
        setDisplayNameBis(null);
        setColorBackground("fafafa");
        setColorText("444444");
        setLat(Double.NaN);
        setLng(Double.NaN);

    }

    //getters

    /**
     * get the internal uniq id for floor
     * @return
     */
    public int getId(){
        return floorId;
    }

    /**
     * get the alias in live map for floor
     * @return
     */
    public String getAlias(){
        return alias;
    }

    /**
     * get display name for floor
     * @return
     */
    public String getDisplayName(){
        return displayName;
    }

    public String getDisplayNameBis(){
        return displayNameBis;
    }

    public int getViewOrder(){
        return viewOrder;
    }

    public String getColorBackground(){
        return colorBackground;
    }

    public String getColorText(){
        return colorText;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    //setters
    public void setId(int id){
        this.floorId = id;
    }

    public void setAlias(String alias){
        this.alias = alias;
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    public void setDisplayNameBis(String displayNameBis){
        this.displayNameBis = displayNameBis;
    }

    public void setViewOrder(int viewOrder){
        this.viewOrder = viewOrder;
    }

    public void setColorBackground(String colorBackground) {
        this.colorBackground = colorBackground;
    }

    public void setColorText(String colorText) {
        this.colorText = colorText;
    }

    public void setLat(double lat){
        this.lat = lat;
    }

    public void setLng(double lng){
        this.lng = lng;
    }
}
