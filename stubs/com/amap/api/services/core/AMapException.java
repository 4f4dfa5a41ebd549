// Stand-in for AMap's search error (com.amap.api.services.core): thrown when a search is refused.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The code a search listener is given for a search that succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
