// Stand-in for AMap's navigation SDK (a native engine for Android devices only): a value handed to listeners; the stand-in has no content for it.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
