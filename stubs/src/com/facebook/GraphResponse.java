// Stand-in for the Facebook SDK: the response of a Graph request; none is ever made here. Not the vendor's code.
package com.facebook;

public final class GraphResponse {

    private GraphResponse() {
    }
}
