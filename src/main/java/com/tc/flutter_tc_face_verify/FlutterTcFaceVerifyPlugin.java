/*
 * Connects a Flutter method channel named "flutter_tc_face_verify" to a face-verify SDK and
 * reports the outcome back to Dart. For "startWbFaceVerifySdk", eight string arguments and the
 * currently attached activity go to WbCloudFaceVerifyUtils.start, which initializes the SDK with a
 * login listener. A successful login starts verification, and when it finishes the call is
 * answered with the agreement number. A failed login is answered with null. The activity comes
 * from the ActivityAware callbacks, so a call made while no activity is attached hands the SDK a
 * null activity.
 */
package com.tc.flutter_tc_face_verify;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterTcFaceVerifyPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private static String TAG = FlutterTcFaceVerifyPlugin.class.getSimpleName();
    /**
     * Also acts as a guard: only the first onAttachedToEngine for this instance creates the
     * channel, and later attachments are ignored.
     */
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine only removes its handler.
     */
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        if (mContext == null) {
            mContext = flutterPluginBinding.getApplicationContext();
            // This name must match the channel name used on the Dart side.
            channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_tc_face_verify");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Replies with, for example, "Android 13".
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("startWbFaceVerifySdk")) {
            // Each value is read by key; a missing key gives null, which is passed on to the SDK
            // unchanged.
            final String faceId = call.<String>argument("faceId");
            final String agreementNo = call.<String>argument("agreementNo");
            final String WBappid = call.<String>argument("WBappid");
            final String version = call.<String>argument("version");
            final String openApiNonce = call.<String>argument("openApiNonce");
            final String userId = call.<String>argument("userId");
            final String userSign = call.<String>argument("userSign");
            final String keyLicence = call.<String>argument("keyLicence");
            // mActivity serves as the Context for SDK initialization and is null between detach
            // and reattach.
            WbCloudFaceVerifyUtils.start(mActivity, faceId, agreementNo, WBappid, version, openApiNonce, userId, userSign, keyLicence, new WbCloudFaceVerifyLoginListener() {
                @Override
                public void onLoginSuccess() {

                    // Verification starts only after a successful login, using the same activity
                    // field.
                    WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(mActivity, new WbCloudFaceVerifyResultListener() {
                        @Override
                        public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {

                            // All three branches reply with the agreement number, so the Dart side
                            // gets the same reply for success, failure and a null result; only the
                            // log shows which one happened.
                            if (wbFaceVerifyResult != null) {
                                boolean isSuccess = wbFaceVerifyResult.isSuccess();
                                if (isSuccess) {
                                    // 认证成功
                                    Log.d(TAG, "刷脸成功！");
                                    result.success(agreementNo);

                                } else {
                                    Log.d(TAG, "刷脸失败！");
                                    result.success(agreementNo);
                                }
                            } else {
                                result.success(agreementNo);
                            }
                            // Frees the SDK once verification has finished, just as onLoginFailed
                            // does on the login path.
                            WbCloudFaceVerifySdk.getInstance().release();

                        }
                    });
                }

                @Override
                public void onLoginFailed(WbFaceError error) {
                    Log.d(TAG, "登录失败：" + error.getCode());
                    WbCloudFaceVerifySdk.getInstance().release();
                    // A null reply tells the caller that login failed, as opposed to a finished
                    // verification, which replies with the agreement number.
                    result.success(null);
                }
            });

        } else {
            // Any other method name falls through to here.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // After this the channel no longer dispatches calls to this instance.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared while the activity is recreated, so calls made before reattachment pass null to
        // the SDK.
        mActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Picks up the recreated activity.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }
}
