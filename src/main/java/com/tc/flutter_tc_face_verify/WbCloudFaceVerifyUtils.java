/*
 * Builds the option Bundle for face-verify SDK initialization and then starts initialization with
 * the caller's login listener. The authentication values are packed into an InputData in GRADE
 * mode and stored under "inputData". The other entries set the SDK's Chinese interface, white
 * colour mode, upload tip, identity-card comparison, video settings and voice prompts. The outcome
 * reaches the caller only through the listener, because the method returns nothing.
 */
package com.tc.flutter_tc_face_verify;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

class WbCloudFaceVerifyUtils {

    private static String TAG = WbCloudFaceVerifyUtils.class.getSimpleName();

    /**
     * The plugin passes its agreementNo as orderNo.
     */
    public static void start(Context context, String faceId, String orderNo, String appId, String apiVersion, String openApiNonce, String openApiUserId,
                             String openApiSign, String licence, WbCloudFaceVerifyLoginListener listener) {
        //定义传入更多参数，可以为activity,可以为Bundle
        Bundle options = new Bundle();
        //传入必要参数
        //1.------传入鉴权参数---必须item
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId, apiVersion, openApiNonce, openApiUserId, openApiSign,
                FaceVerifyStatus.Mode.GRADE, licence);
        // These key strings have to be the ones the SDK reads; a misspelt key is simply not picked
        // up.
        options.putSerializable("inputData", inputData);
        //2.--------- 界面样式参数---------非必须item
        options.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        options.putString("colorMode", "white");
        //--------------非必须---------------
        //4.--------上传时的自定义提示信息---------
        options.putString("customerTipsInUpload", "扫描人脸以验证您的身份信息");
        options.putInt("uiType", 1);
        options.putString("compareType", "idCard");  //姓名身份证号刷脸
        //关闭视频上传与视频检测
        options.putBoolean("videoUpload", false);
        // Video upload and video checking are both switched off.
        options.putBoolean("videoCheck", false);
        //语音播报开关
        options.putBoolean("playVoice", true);

        WbCloudFaceVerifySdk.getInstance().initSdk(context, options, listener);
    }
}
