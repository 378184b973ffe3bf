package pelvitia.torrolix.object;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the answer of synchronisation.php: a status and, when it is "ok", the uid.
 */
public class UidModel {

    @SerializedName("status")
    public String status;
    @SerializedName("UID")
    public String UID;

    public String getStatus() {
        return status;
    }

    public String getUID() {
        return UID;
    }
}
