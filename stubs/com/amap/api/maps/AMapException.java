// Stand-in for AMap's map SDK AMapException (the SDK renders maps natively on Android devices only):
// the checked error the SDK's entry points declare.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
