// Stand-in for the Facebook SDK: an authorization error. Not the vendor's code.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
