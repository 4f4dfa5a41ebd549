// Stand-in for AMap's DistanceResponse (com.amap.api.track.query.model): only named by OnTrackListener; the
// stand-in service never sends one.
package com.amap.api.track.query.model;

public class DistanceResponse {
}
