/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.amap.flutter.amap_flutter_map;

public class MyFlutterPlugin {}
