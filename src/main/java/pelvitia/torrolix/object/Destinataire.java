/*
 * Holds a prenom, email, phone, pays and int id, and implements Parcelable so the object can be
 * put into an Intent or Bundle. The constructors fill progressively more of the String fields,
 * none of them sets id, and writeToParcel must stay in step with Destinataire(Parcel).
 */
package pelvitia.torrolix.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Destinataire implements Parcelable {

    private String prenom ;
    private String email ;
    private String phone ;
    private String pays ;
    /**
     * No constructor sets this; it stays 0 until setId.
     */
    private int id ;
    public Destinataire(){

    }
    /**
     * Leaves phone and pays null.
     */
    public Destinataire(String prenom , String email ){
        this.prenom = prenom ;
        this.email = email ;
    }

    /**
     * Leaves pays null.
     */
    public Destinataire (String prenom , String email , String phone ){
        this.prenom = prenom ;
        this.email= email ;
        this.phone= phone ;
    }
    public Destinataire (String prenom , String email , String phone ,String pays  ){
        this.prenom = prenom ;
        this.email= email ;
        this.phone= phone ;
        this.pays=pays ;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, prenom, email, phone, pays must match the reads in Destinataire(Parcel); a
        // mismatch puts values into the wrong fields.
        dest.writeInt(this.id);
        dest.writeString(this.prenom);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.pays);
    }

    protected Destinataire(Parcel in) {
        this.id = in.readInt();
        this.prenom = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.pays = in.readString();
    }

    /**
     * Lets Android rebuild Destinataire objects and arrays from a Parcel; a Parcelable class needs
     * this public static CREATOR field.
     */
    public static final Parcelable.Creator<Destinataire> CREATOR = new Parcelable.Creator<Destinataire>() {
        @Override
        public Destinataire createFromParcel(Parcel source) {
            return new Destinataire(source);
        }

        @Override
        public Destinataire[] newArray(int size) {
            return new Destinataire[size];
        }
    };
}
