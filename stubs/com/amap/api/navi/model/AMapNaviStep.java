// Stand-in for AMap's navigation SDK (a native engine for Android devices only): one step of a route (here: one straight segment), made of links.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {
    private final List<AMapNaviLink> links;

    public AMapNaviStep(List<AMapNaviLink> links) { this.links = links; }

    public List<AMapNaviLink> getLinks() { return links; }
}
