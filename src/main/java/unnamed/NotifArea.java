/*
 * Reads a GeoJSON-style object from an Android JsonReader and keeps only the bounding box of its
 * coordinates, then tests locations against that box or writes the box back out as a rectangle.
 * The JsonReader constructor calls parseObject, which reads the type and passes the coordinates
 * array to parseCoordinates; that method widens minX, maxX, minY and maxY as each position
 * arrives. reset puts the bounds at opposite extremes, and contains and toGeoJson both treat those
 * extreme values as meaning no box was read.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;

public class NotifArea {

    private static String tag = NotifArea.class.getSimpleName();
    private String type;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public NotifArea() {
        reset();
    }

    /**
     * An IOException is logged and not rethrown, so a failed parse still yields an object; the
     * bounds then hold whatever was read before the failure, since the type check at the end of
     * parseObject is not reached.
     */
    public NotifArea(JsonReader js) {
        reset();
        Log.d("TEST", this.tag + ": try parse Notif Area:");
        try {
            if (js != null) {
                this.parseObject(js);
            }
        } catch (IOException e) {
            Log.e("PI (intern)", this.tag + ":error parse Notif Area:" + e.getMessage());
        }
        Log.d("TEST", this.tag + ": END parse Notif Area:");

    }

    private void parseObject(JsonReader js) throws IOException {
        Log.d("TEST", this.tag + ": begin parse object:");
        js.beginObject();
        while (js.hasNext()) {
            String n = js.nextName();
            Log.d("TEST", this.tag + ": begin parse :" + n);
            if (n.equalsIgnoreCase("TYPE")) {
                this.setType(js.nextString());
            } else if (n.equalsIgnoreCase("COORDINATES")) {
                this.parseCoordinates(js);
            } else {
                js.skipValue();
            }
            Log.d("TEST", this.tag + ": end parse :" + n);
        }
        js.endObject();
        Log.d("TEST", this.tag + ": end parse object:");
        // The type test runs after the whole object is read, so TYPE may come before or after
        // COORDINATES; a missing type, or any type other than Polygon compared ignoring case,
        // clears the box.
        if (!"Polygon".equalsIgnoreCase(getType())) {
            this.reset();
        }
    }

    /**
     * Expects three levels of arrays, as in [[[x,y],[x,y]]]; in each innermost array the first
     * number is x, the second is y, and any later ones are read and ignored. Example:
     * [[[2,5],[4,1]]] gives minX 2, maxX 4, minY 1, maxY 5.
     */
    private void parseCoordinates(JsonReader js) throws IOException {

        if (js != null) {
            double y;
            double x;
            Log.d("TEST", this.tag + ": first array");
            js.beginArray();// (premier niveau)
            while (js.hasNext()) {
                Log.d("TEST", this.tag + ": second array");
                js.beginArray();// (deuxieme niveau)
                while (js.hasNext()) {
                    Log.d("TEST", this.tag + ": third array");
                    js.beginArray();// (troisieme niveau)
                    // k counts numbers within one position and restarts at zero for each innermost
                    // array.
                    int k = 0;
                    while (js.hasNext()) {
                        double d = js.nextDouble();
                        if (k == 0) {
                            x = d;
                            if (x > this.getMaxX()) {

                                this.setMaxX(x);
                            }
                            if (x < this.getMinX()) {

                                this.setMinX(x);
                            }
                        } else if (k == 1) {
                            y = d;
                            if (y > this.getMaxY()) {

                                this.setMaxY(y);
                            }
                            if (y < this.getMinY()) {

                                this.setMinY(y);
                            }
                        }
                        k++;
                    }
                    js.endArray();// (troisieme)
                    Log.d("TEST", this.tag + ": END third array");

                }
                js.endArray();// (deuxieme)
                Log.d("TEST", this.tag + ": END second array");
            }
            js.endArray();// (premier)
            Log.d("TEST", this.tag + ": END first array");
        }

    }

    /**
     * Max starts at -Double.MAX_VALUE and min at Double.MAX_VALUE, so the first coordinate read
     * replaces both bounds on its axis.
     */
    private void reset() {
        this.setMaxX(-Double.MAX_VALUE);
        this.setMaxY(-Double.MAX_VALUE);
        this.setMinX(Double.MAX_VALUE);
        this.setMinY(Double.MAX_VALUE);
        this.setType(null);
    }

    /**
     * Returns null unless the type is Polygon, ignoring case, and all four bounds were set;
     * otherwise returns the box as a closed ring of five corners that starts and ends at (minX,
     * minY), with the type written as POLYGON.
     */
    public String toGeoJson() {
        String s = null;
        if (("POLYGON".equalsIgnoreCase(getType())) && (getMaxX() != -Double.MAX_VALUE) && (getMinX() != Double.MAX_VALUE) && (getMaxY() != -Double.MAX_VALUE) && (getMinY() != Double.MAX_VALUE)) {
            String ls = System.getProperty("line.separator");
            String r = "{" + ls;
            r = r + "\"type\": \"POLYGON\"," + ls;
            r = r + "\"coordinates\": [" + ls;
            r = r + "[" + ls;

            r = r + "[" + getMinX() + "," + getMinY() + "]," + ls;
            r = r + "[" + getMinX() + "," + getMaxY() + "]," + ls;
            r = r + "[" + getMaxX() + "," + getMaxY() + "]," + ls;
            r = r + "[" + getMaxX() + "," + getMinY() + "]," + ls;
            r = r + "[" + getMinX() + "," + getMinY() + "]" + ls;
            r = r + ls + "]" + ls;
            r = r + "]";

            s = r + "}" + ls;


        }
        return s;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns false for a null, empty, NaN or infinite location and when no box was read;
     * otherwise true when geox lies in [minX, maxX] and geoy in [minY, maxY], edges included.
     */
    public boolean contains(LocationFix loc) {
        boolean res = false;
        if ((loc != null) && !loc.isEmpty() && !Double.isNaN(loc.get_geox()) && !Double.isNaN(loc.get_geoy()) && !Double.isInfinite(loc.get_geox()) && !Double.isInfinite(loc.get_geoy()) && (this.getMaxX() != -Double.MAX_VALUE) && (this.getMinX() != Double.MAX_VALUE) && (this.getMaxY() != -Double.MAX_VALUE) && (this.getMinY() != Double.MAX_VALUE)) {
            if ((loc.get_geox() >= this.getMinX()) && (loc.get_geox() <= this.getMaxX()) && (loc.get_geoy() >= this.getMinY()) && (loc.get_geoy() <= this.getMaxY())) {
                res = true;
            }

        }
        return res;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMinY() {
        return minY;
    }

    public String getType() {
        return type;
    }

}
