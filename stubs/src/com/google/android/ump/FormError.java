// Stand-in for the User Messaging Platform (ad consent) SDK: an error with a message. Not the vendor's code.
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
