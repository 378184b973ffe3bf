// Stand-in for the Facebook SDK: a batch of Graph requests; executeAsync answers each one, later on the main looper.
// Not the vendor's code.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestBatch {

    private final GraphRequest[] requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        for (GraphRequest request : requests) {
            main.post(request::complete);
        }
    }
}
