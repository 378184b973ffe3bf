/*
 * Carries a country's ID, name, regexp, code and flag, filled either by Gson from JSON or from a
 * string array.
 */
package pelvitia.torrolix.object;

import com.google.gson.annotations.SerializedName;

public class CountryDetails {

    @SerializedName("ID")
    public String ID;
    @SerializedName("name")
    public String pays;
    @SerializedName("regexp")
    public String regexp;

    @SerializedName("code")
    public String code;
    @SerializedName("flag")
    public String flag;
    /**
     * Needs at least five slots in the order ID, name, regexp, code, flag; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public CountryDetails(String[] args){
        this.ID = args[0];
        this.pays = args[1];
        this.regexp = args[2];
        this.code = args[3];
        this.flag = args[4];
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
