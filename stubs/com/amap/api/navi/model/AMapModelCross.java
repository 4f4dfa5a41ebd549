// Stand-in for AMap's navigation SDK (a native engine for Android devices only): the modelled junction image ahead, as encoded image bytes.
package com.amap.api.navi.model;

public class AMapModelCross {
    private final byte[] picBuf1;

    public AMapModelCross(byte[] picBuf1) { this.picBuf1 = picBuf1; }

    public byte[] getPicBuf1() { return picBuf1; }
}
