/*
 * Mutable value object for a landmark's numeric id, name and description; both constructors first
 * call initDefaults, so any field the caller leaves unset reads as -1 or null.
 */
package unnamed;

public class Landmark {
    private int id;
    private String name;
    private String description;

    public Landmark(){
        initDefaults();
    }

    public Landmark(int id, String name, String description){
        initDefaults();
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * The three-argument constructor overwrites these defaults right after this call.
     */
    private void initDefaults() {
        this.id = -1;
        this.name = null;
        this.description = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String n){
        this.name = n;
    }


    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
