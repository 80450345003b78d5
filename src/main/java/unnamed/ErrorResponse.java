/*
 * Gson maps an error body's code and err fields onto these members.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {


    @SerializedName("code")
    public int code;

    @SerializedName("err")
    public String err;

}
