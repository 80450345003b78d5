/*
 * Gson target for a reply whose "insert_db" flag maps to insertDb.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class InsertDbResponse {
    @SerializedName("insert_db")
    public boolean insertDb;
}
