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
        public final String faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, keyLicence;
        public final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    /** Checks the parameters, then signs in: the sign-in is always refused, on the main thread. */
    public void initSdk(Context context, Bundle options, WbCloudFaceVerifyLoginListener listener) {
        Serializable data = options == null ? null : options.getSerializable("inputData");
        final WbFaceError error;
        if (!(data instanceof InputData)) {
            error = new WbFaceError(WbFaceError.PARAMS_ERROR, "inputData missing");
        } else if (isEmpty(((InputData) data).faceId) || isEmpty(((InputData) data).keyLicence)) {
            error = new WbFaceError(WbFaceError.PARAMS_ERROR, "faceId or keyLicence empty");
        } else {
            error = new WbFaceError(WbFaceError.LOGIN_REFUSED, "login refused: no licence service");
        }
        main.post(() -> listener.onLoginFailed(error));
    }

    /** Without a signed-in session the verification finishes at once, unsuccessful. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        main.post(() -> listener.onFinish(new WbFaceVerifyResult(false)));
    }

    /** Nothing to free: no session is ever signed in. */
    public void release() {
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
