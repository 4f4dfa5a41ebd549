// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the map's day/night style.
package com.amap.api.navi.enums;

public enum MapStyle { AUTO, DAY, NIGHT }
