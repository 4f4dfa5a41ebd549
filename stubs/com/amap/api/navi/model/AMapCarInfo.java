// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the car's details for route planning; the plain engine takes none.
package com.amap.api.navi.model;

public class AMapCarInfo {
}
