/*
 * Gson target for the tracking reply's "insert_db" flag.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TrackingResponse {
    @SerializedName("insert_db")
    public boolean insertDb;
}
