package com.qr.plugin;

public final class R {

    /**
     * Private constructor, this class should never be constructed.
     */
    private R() {
    }

    public static final class id {

        private id() {
        }

        public static int ivFlashlight = 0x7f09011e;
        public static int previewView = 0x7f0901d2;
        public static int root_view = 0x7f0901f1;
        public static int viewfinderView = 0x7f09028d;
    }


    public static final class layout {

        private layout() {
        }

        public static int custom_camera_scan = 0x7f0c0029;
        public static int test = 0x7f0c00a2;
        public static int zxl_camera_scan = 0x7f0c00b1;
    }

}
