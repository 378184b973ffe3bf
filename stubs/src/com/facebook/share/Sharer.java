// Stand-in for the Facebook SDK: the result type of a share. Not the vendor's code.
package com.facebook.share;

public interface Sharer {

    final class Result {

        public Result() {
        }
    }
}
