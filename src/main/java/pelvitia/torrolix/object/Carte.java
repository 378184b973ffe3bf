/*
 * Holds one Carte entry parsed from a row of strings, and lets it travel between Android
 * components as a Parcelable. Carte(String[]) decodes positional slots, while writeToParcel and
 * Carte(Parcel) must write and read the same fields in the same order.
 */
package pelvitia.torrolix.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Carte implements Parcelable {

    public int ID;
    public String name;
    public int type;
    public Date dateAdd;
    public float price;
    public int weight;
    public String fileName;
    public String fileNameBig;
    public boolean useMMS;
    /**
     * Static parser shared by every instance, for eight-digit strings in year, month, day order,
     * used by the array constructor.
     */
    public static SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMdd");
    public String customCardVideoId;
    public String customCardServerId;

    public String getCustomCardServerId() {
        return customCardServerId;
    }

    public void setCustomCardServerId(String customCardServerId) {
        this.customCardServerId = customCardServerId;
    }

    public String getCustomCardVideoId() {
        return customCardVideoId;
    }

    public void setCustomCardVideoId(String customCardVideoId) {
        this.customCardVideoId = customCardVideoId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getWeight() {
        return weight;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Expects at least eight slots: id, name, type, date, an MMS flag, price, weight and file
     * name. Any parse error is caught and printed, so the fields assigned before the failing slot
     * keep their values and the rest stay at their defaults.
     */
    public Carte(String[] args) {
        try {
            // Integer.decode also accepts hex and octal forms: "0x1F" gives 31 and "010" gives 8.
            this.ID = Integer.decode(args[0]);
            this.name = args[1];
            this.type = Integer.decode(args[2]);
            this.dateAdd = dateParser.parse(args[3]);
            // Any nonzero value, such as "2", sets useMMS to true; only zero gives false.
            if (Integer.decode(args[4]) == 0) {
                this.useMMS = false;
            } else {
                this.useMMS = true;
            }
            this.price = Float.parseFloat(args[5]);
            this.weight = Integer.decode(args[6]);
            this.fileName = args[7];
        } catch (Exception e) {
            System.out.println("Exception in carte creation");
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // A null dateAdd is written as -1, which the parcel constructor turns back into null.
        dest.writeLong(this.dateAdd != null ? this.dateAdd.getTime() : -1);
        dest.writeByte(this.useMMS ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.price);
        dest.writeInt(this.weight);
        dest.writeString(this.fileName);
        dest.writeString(this.fileNameBig);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every later
     * field into the wrong place.
     */
    protected Carte(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        long tmpDateAdd = in.readLong();
        this.dateAdd = tmpDateAdd == -1 ? null : new Date(tmpDateAdd);
        this.useMMS = in.readByte() != 0;
        this.price = in.readFloat();
        this.weight = in.readInt();
        this.fileName = in.readString();
        this.fileNameBig = in.readString();
    }

    /**
     * Used by Android to rebuild Carte objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Carte> CREATOR = new Parcelable.Creator<Carte>() {
        @Override
        public Carte createFromParcel(Parcel source) {
            return new Carte(source);
        }

        @Override
        public Carte[] newArray(int size) {
            return new Carte[size];
        }
    };
}
