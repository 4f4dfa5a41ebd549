// Stand-in for the face verification SDK's error: a code and a description.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceError {
    public static final String PARAMS_ERROR = "params_error";
    public static final String LOGIN_REFUSED = "login_refused";

    private final String code;
    private final String desc;

    public WbFaceError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() { return code; }

    @Override
    public String toString() { return code + ": " + desc; }
}
