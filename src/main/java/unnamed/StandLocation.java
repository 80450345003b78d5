package unnamed;

/**
 * Location of a stand, lounge, infrastructure or service. An empty instance has id -1 and all
 * fields null.
 */
public class StandLocation {

    private String label;
    private String aisle;
    private String zone;
    private String name;
    private int id;
    private String tableType;
    private String extraInfo;

    /**
     * Creating an empty Location object
     */
    public StandLocation()
    {
        this.reset();
    }

    /**
     * Creating a Location object with arguments.
     *
     * @param label The label of exhibit position.
     * @param aisle The aisle name.
     * @param zone The zone name.
     * @param name The stand, room, infrastructure or service name.
     * @param id The stand, room, infrastructure or service id.
     * @param tableType The table where this location has been found: stands, salles, infrastructures or services. If null, tableType will be guessed using the value of name.
     */
    public StandLocation(String label, String aisle, String zone, String name, int id, String tableType)
    {
        // When tableType is null, it is guessed from the name prefix; for example, "SAL-" gives
        // "salles". In that case name must be non-null, and an unknown prefix leaves tableType
        // null.
        this.reset();

        // Guessing every arguments are valid...
        if (tableType == null)
        {
            if (name.startsWith("STA-"))
                tableType = "stands";
            else if (name.startsWith("SAL-"))
                tableType = "salles";
            else if (name.startsWith("INF-"))
                tableType = "infrastructures";
            else if (name.startsWith("SER-"))
                tableType = "services";
            else
                tableType = null;
        }

        this.label = label;
        this.aisle = aisle;
        this.zone = zone;
        this.name = name;
        this.id = id;
        this.tableType = tableType;
    }

    private void reset()
    {
        this.label = null;
        this.aisle = null;
        this.zone = null;
        this.name = null;
        this.id = -1;
        this.tableType = null;
        this.extraInfo = null;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * extraInfo is never set by a constructor, only by this setter. reset clears it.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAisle()
    {
        return aisle;
    }

    public String getZone()
    {
        return zone;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return this.id;
    }

    public String getTableType()
    {
        return tableType;
    }

    public String getExtraInfo()
    {
        return extraInfo;
    }
}
