/*
 * Plain holder for one contact that is filled field by field through setters and read back through
 * getters. SelectContactDialog builds one per address-book entry and leaves the phone null when no
 * home or mobile number is found.
 */
package pelvitia.torrolix;

import android.graphics.Bitmap;

/**
 * An address-book contact: name, phone, email and photo. Fields left unset stay null.
 */
public class Person {

    private String name;
    private String phone;
    private String email;
    private Bitmap image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
