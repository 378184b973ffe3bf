/*
 * Holds one country row in String fields, plus a separate int id that no constructor sets.
 */
package pelvitia.torrolix.object;

public class Country {


    public String ID, pays, regexp, code, flag, Short;
    /**
     * Independent of the String ID: getid and setid use this one, getID and setID the other, so
     * setting one leaves the other unchanged.
     */
    private int id;


    /**
     * Fills every String field; the int id stays 0.
     */
    public Country(String id, String pays, String regexp, String code, String flag, String Short) {
        this.ID = id;
        this.pays = pays;
        this.regexp = regexp;
        this.code = code;
        this.flag = flag;
        this.Short = Short;

    }

    public String getShort() {
        return Short;
    }

    public void setShort(String aShort) {
        Short = aShort;
    }

    /**
     * Leaves every String field null and id at 0 for filling through setters.
     */
    public Country() {

    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String name) {
        this.pays = name;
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


    public int getid() {
        return this.id;
    }

    public void setid(int id) {
        this.id = id;
    }
}
