/*
 * Holds one Theme parsed from a string array and passes it between components as a Parcelable,
 * with a static slot holding one shared selection.
 */
package pelvitia.torrolix.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Theme implements Parcelable {

    /**
     * Static and shared by every caller in the process; getThemeSelectione only reads it and
     * nothing in this class assigns it.
     */
    public static Theme themeSelectione;
    public int ID;
    public String name;
    public int nbrCard;
    public String description;

    // args: 0 id, 1 title, 2 nbrcartes, 3 description
    public Theme(String[] args) {
        // parseInt is not wrapped in a try, so a non-numeric slot 0 or 2 throws
        // NumberFormatException out of the constructor.
        this.name = args[1];
        this.ID = Integer.parseInt(args[0]);
        this.nbrCard = Integer.parseInt(args[2]);
        this.description = args[3];
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public int getNbrCard() {
        return nbrCard;
    }

    public String getDescription() {
        return description;
    }


    public static Theme getThemeSelectione() {
        return themeSelectione;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order Theme(Parcel) reads back: ID, name, nbrCard, description.
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.nbrCard);
        dest.writeString(this.description);
    }

    protected Theme(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.nbrCard = in.readInt();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
