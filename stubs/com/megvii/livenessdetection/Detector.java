// Stand-in for Megvii's liveness Detector (com.megvii.livenessdetection): only its version is read.
package com.megvii.livenessdetection;

public class Detector {
    private static final String VERSION = "stand-in 1.0 (no licence)";

    public static String getVersion() {
        return VERSION;
    }
}
