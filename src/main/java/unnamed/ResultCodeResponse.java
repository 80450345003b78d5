/*
 * Gson target for the notification callback reply's "code" and "err" fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ResultCodeResponse {
    @SerializedName("code")
    public int errorCode;

    @SerializedName("err")
    public String errorMessage;
}
