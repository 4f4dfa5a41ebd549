// Stand-in for the face verification SDK's result.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;

    public WbFaceVerifyResult(boolean success) { this.success = success; }

    public boolean isSuccess() { return success; }
}
