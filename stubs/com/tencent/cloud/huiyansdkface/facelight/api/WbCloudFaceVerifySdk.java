// Stand-in for Tencent Cloud's face verification SDK (WbCloudFaceVerifySdk): a sign-in and licence
// service, so the login is always refused and no verification is ever started.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() { return INSTANCE; }

    /** The sign-in parameters the caller puts into the options under "inputData". */
    public static class InputData implements Serializable {
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
        }
    }

    /** The sign-in is always refused, on the main thread. */
    public void initSdk(Context context, Bundle options, WbCloudFaceVerifyLoginListener listener) {
        main.post(() -> listener.onLoginFailed(new WbFaceError("login_refused")));
    }

    /** Without a signed-in session the verification finishes at once, unsuccessful. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        main.post(() -> listener.onFinish(new WbFaceVerifyResult(false)));
    }

    public void release() {
    }
}
