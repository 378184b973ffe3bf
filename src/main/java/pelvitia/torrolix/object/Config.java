/*
 * Gson maps the JSON keys PUB, BG_IMG, VER, MSG and MAJ_T onto this object's fields; the getters
 * and setters only read and write them.
 */
package pelvitia.torrolix.object;

import com.google.gson.annotations.SerializedName;

public class Config {

    @SerializedName("PUB")
    public String PUB;
    @SerializedName("BG_IMG")
    public String BG_IMG;
    @SerializedName("VER")
    public String version;
    @SerializedName("MSG")
    public String MSG;
    @SerializedName("MAJ_T")
    public String MAJ_T;
    public String getMAJ_T() {
        return MAJ_T;
    }

    public void setMAJ_T(String MAJ_T) {
        this.MAJ_T = MAJ_T;
    }

    public String getBG_IMG() {
        return BG_IMG;
    }

    public void setBG_IMG(String BG_IMG) {
        this.BG_IMG = BG_IMG;
    }

    public String getPUB() {
        return PUB;
    }

    public void setPUB(String PUB) {
        this.PUB = PUB;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * getMessage and setMessage work on the field filled from the MSG key.
     */
    public String getMessage() {
        return MSG;
    }

    public void setMessage(String msg) {
        this.MSG = msg;
    }
    /**
     * Arguments come in the order MAJ_T, BG_IMG, pub, version, msg, which differs from the field
     * declaration order.
     */
    public Config(String MAJ_T,String BG_IMG,String pub, String version, String msg) {
        this.MSG = msg;
        this.version = version;
        this.PUB = pub;
        this.BG_IMG = BG_IMG;
        this.MAJ_T = MAJ_T;
    }


}
