/*
 * Holds one map marker's id, name, coordinates and floor alias, and writes them by hand as JSON
 * object text with the platform line separator after each entry.
 */
package unnamed;

public class MapMarker {
    private int id;
    private String name;
    private Double lat;
    private Double lon;
    private String floorAlias;

    public String getFloorAlias() {
        return floorAlias;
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

    public int getId() {
        return id;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    /**
     * NAME_MARK is written only when the name is non-null and non-empty, so a name of "  " is
     * still written; FLOOR_ALIAS is handled the same way.
     */
    public String toJson()
    {
        String linesep = System.getProperty("line.separator");
        String j = "{"+linesep;
        j = j + "\"ID_MARK\": "+this.getId()+","+linesep;
        if (this.getName() != null && !(this.getName().isEmpty() && this.getName().trim().equalsIgnoreCase("")))
            j = j + "\"NAME_MARK\": \""+this.getName()+"\","+linesep;
        j = j + "\"LAT\": "+this.getLat()+","+linesep;
        // LONG has no trailing comma because it may be the last entry; the optional FLOOR_ALIAS
        // entry brings its own leading comma instead.
        j = j + "\"LONG\": "+this.getLon()+linesep;
        if (this.getFloorAlias() != null && !(this.getFloorAlias().isEmpty() && this.getFloorAlias().trim().equalsIgnoreCase("")))
            j = j + ",\"FLOOR_ALIAS\": \""+this.getFloorAlias()+"\""+linesep;

        j = j + "}" + linesep;

        return j;
    }
}
