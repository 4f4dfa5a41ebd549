/*
 * Callback receiving one scan outcome: code, display text, side, image bytes and two camera
 * strings.
 */
package com.dorlanix.libidcardrecognition;

public interface IDCardCallBack {
    void onIDCardResult(String code, String resultString, int side, byte[] idcardImg, String cameraPicture, String cameraVedio);
}
