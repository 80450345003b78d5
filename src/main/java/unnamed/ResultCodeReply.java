/*
 * Gson target for a reply carrying a numeric "code" and an "err" text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ResultCodeReply {
    @SerializedName("code")
    public int errorCode;

    @SerializedName("err")
    public String errorMessage;
}
