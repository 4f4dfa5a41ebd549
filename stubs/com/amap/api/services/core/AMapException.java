// Stand-in for AMap's search error (com.amap.api.services.core): thrown when a search is refused.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
