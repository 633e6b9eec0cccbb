// Stand-in for the Facebook SDK's HttpMethod (the SDK talks to Facebook's Graph servers).
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
