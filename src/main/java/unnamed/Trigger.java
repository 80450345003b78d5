/*
 * Holds the fields of one trigger as a plain mutable record with a setter for each field and a
 * single getter, getName; the constructor marks the values unset through reset.
 */
package unnamed;

public class Trigger {

    private String name;
    private String label;
    private String imageUrl;
    private String url;
    private int level;
    private int code;
    private int count;
    private int order;
    private double distance;
    private double x;
    private double y;
    public Trigger() {
        this.reset();
    }

    /**
     * Unset ints are -1 and unset doubles NaN, so test the doubles with Double.isNaN. label and
     * imageUrl are not touched here and stay at Java's default of null on a new object.
     */
    private void reset(){
        this.setName(null);
        this.setUrl(null);
        this.setCode(-1);
        this.setCount(-1);
        this.setLevel(-1);
        this.setOrder(-1);
        this.setDistance(Double.NaN);
        this.setX(Double.NaN);
        this.setY(Double.NaN);
    }

    public String getName() {
        return name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
