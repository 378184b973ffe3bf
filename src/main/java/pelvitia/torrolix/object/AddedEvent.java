/*
 * Plain holder for one event's type, name, date, repeat value, facebook_event flag, server id and
 * contact id, with no logic beyond field access. Five of the fields have two getters in different
 * naming styles that read the same field, for example getId_of_event and getID both return
 * id_of_event, so either may be used.
 */
package pelvitia.torrolix.object;

public class AddedEvent {
    /**
     * Not set by any constructor; stays 0 until setID is called.
     */
    int id_of_event;
   String type_of_event;
    String name_of_event;
    String date_of_event;
    int repeated_event;
    boolean facebook_event;
    String id_of_Servevent;

    public int getId_of_event() {
        return id_of_event;
    }

    public String getType_of_event() {
        return type_of_event;
    }

    public String getName_of_event() {
        return name_of_event;
    }

    public String getDate_of_event() {
        return date_of_event;
    }

    public int getRepeated_event() {
        return repeated_event;
    }

    /**
     * Leaves every field at its default (0, false or null) for filling through setters.
     */
    public AddedEvent(){

    }
    String id_contact;
    public String getId_contact() {
        return id_contact;
  }

    public void setId_contact(String id_contact) {
        this.id_contact = id_contact;
    }

    /**
     * Sets every field except id_of_event, which stays 0 until setID; the id_of_Serv argument is
     * stored in id_of_Servevent.
     */
    public AddedEvent(String type_of_event, String name_of_event, String date_of_event, int repeated_event, boolean facebook_event, String id_of_Serv, String id_contact){
        this.type_of_event=type_of_event;
        this.name_of_event=name_of_event;
        this.date_of_event=date_of_event;
        this.repeated_event=repeated_event;
        this.facebook_event=facebook_event;
        this.id_of_Servevent=id_of_Serv;
        this.id_contact=id_contact;
    }

    /**
     * Sets only type, name and date; repeated_event stays 0, facebook_event false and the id
     * fields null.
     */
    public AddedEvent(String type_of_event, String name_of_event, String date_of_event){
        this.type_of_event=type_of_event;
        this.name_of_event=name_of_event;
        this.date_of_event=date_of_event;
    }

    public int getID(){
        return this.id_of_event;
    }

    public void setID(int id){
        this.id_of_event=id;
    }

    public String getEventType(){
        return this.type_of_event;
    }

    public void setEventType(String type_of_event){
        this.type_of_event=type_of_event;
    }

    public String getEventName(){
        return this.name_of_event;
    }

    public void setEventName(String name_of_event){
        this.name_of_event=name_of_event;
    }

    public String getEventDate(){
        return this.date_of_event;
    }

    public void setEventDate(String date_of_event){
        this.date_of_event=date_of_event;
    }

    /**
     * Reads repeated_event, the same value getRepeated_event returns.
     */
    public int statusRepeatedFlag(){
        return this.repeated_event;
    }

    public void setRepeatedFlag(int repeated_event){
        this.repeated_event=repeated_event;
    }

    public boolean isFacebook_event() {
        return facebook_event;
    }

    public void setFacebook_event(boolean facebook_event) {
        this.facebook_event = facebook_event;
    }
    public String getId_of_Servevent() {
        return id_of_Servevent;
    }

    public void setId_of_Servevent(String id_of_Servevent) {
        this.id_of_Servevent = id_of_Servevent;
    }
}
