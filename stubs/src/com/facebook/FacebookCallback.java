// Stand-in for the Facebook SDK: how a login or share ends. Not the vendor's code.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
