// Stand-in for AMap's map SDK MapsInitializer (native, Android devices only): the key is for AMap's
// servers, which the stand-ins do not reach, so setting it changes nothing.
package com.amap.api.maps;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static void setApiKey(String key) {}
}
