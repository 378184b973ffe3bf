// Stand-in for the Facebook SDK: receives activity results; no Facebook screen ever answers, so it handles none. Not the vendor's code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
