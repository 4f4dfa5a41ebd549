// Stand-in for the face verification SDK's error: its code.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceError {
    private final String code;

    public WbFaceError(String code) { this.code = code; }

    public String getCode() { return code; }
}
