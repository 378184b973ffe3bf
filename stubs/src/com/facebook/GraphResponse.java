// Stand-in for the Facebook SDK: the response that comes with a Graph request's answer; the code reads only the
// answered object. Not the vendor's code.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
