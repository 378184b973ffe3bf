// Stand-in for the Facebook SDK: a batch of Graph requests; executing it only logs, nothing is sent or answered. Not the vendor's code.
package com.facebook;

import android.util.Log;

public class GraphRequestBatch {

    private final int size;

    public GraphRequestBatch(GraphRequest... requests) {
        this.size = requests.length;
    }

    public void executeAsync() {
        Log.d("GraphRequestBatch", "not sent (" + size + " request(s)): no Facebook service on this build");
    }
}
