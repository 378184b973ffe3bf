// Stand-in for the Facebook SDK: the result of a successful login; no login succeeds here. Not the vendor's code.
package com.facebook.login;

public final class LoginResult {

    private LoginResult() {
    }
}
