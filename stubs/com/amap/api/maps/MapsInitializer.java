// Stand-in for AMap's map SDK MapsInitializer (native, Android devices only): keeps the API key.
package com.amap.api.maps;

public final class MapsInitializer {
    private static volatile String apiKey;

    private MapsInitializer() {}

    public static void setApiKey(String key) { apiKey = key; }
}
