// Stand-in for the Facebook SDK: the result of a successful login; the token is AccessToken's current one. Not the
// vendor's code.
package com.facebook.login;

public final class LoginResult {

    LoginResult() {
    }
}
