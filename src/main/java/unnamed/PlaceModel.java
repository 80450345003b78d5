/*
 * Plain holder for a place's id, name, coordinates and floor alias, with a static key string for
 * each value. The constructor marks unset values with -1 for the id and NaN for the coordinates.
 */
package unnamed;

public class PlaceModel {

    /**
     * The key constants are public and not final, so any code can reassign them.
     */
    public static String idKey = "id";
    public static String nameKey = "name";
    public static String latKey = "lat";
    public static String longKey = "long";
    public static String floorAliasKey = "floor_alias";


    private int id;
    private String name;
    private Double lat;
    private Double lng;
    private String floorAlias;

    public PlaceModel() {
        this.id = -1;
        this.name = null;
        this.lat = Double.NaN;
        this.lng = Double.NaN;
        this. floorAlias = null;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setFloorAlias(String floorAlias) {
        this.floorAlias = floorAlias;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }
}
