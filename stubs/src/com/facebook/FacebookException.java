// Stand-in for the Facebook SDK: an error of a Facebook operation. Not the vendor's code.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
