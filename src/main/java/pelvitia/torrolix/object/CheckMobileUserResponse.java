package pelvitia.torrolix.object;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the answer of checkMobileUser.php: a status and, on error, the reason.
 */
public class CheckMobileUserResponse {

    @SerializedName("status")
    public String status;
    @SerializedName("reason")
    public String reason;

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
