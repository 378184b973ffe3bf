// Stand-in for the Facebook SDK: receives activity results; the stand-in login and share answer their callbacks directly, so it handles none. Not the vendor's code.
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
