package com.dorlanix.LibFaceRecognition;

import java.util.Map;

/**
 * 活体检测结果回调: receives the single result of LivenessLoadingActivity. code "0" success,
 * "1" detection failed, "2" licence refused, "3" cancelled, "4" camera permission denied.
 */
public interface FaceRecognitionCallBack {
    void onDetectResult(String code, String result, String delta, Map<String, byte[]> images, String cameraPictureString, String cameraVedioString);
}
