/*
 * Takes the face photo as one still picture from whatever camera app handles ACTION_IMAGE_CAPTURE.
 * Every path ends in finishWithResult: no camera, cancelled, no picture, or success. The caller
 * therefore tells the outcomes apart by the code extra, not by the activity result code.
 */
package com.dorlanix.LibFaceRecognition;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 活体检测界面: takes the face picture with the device camera and returns, always with RESULT_OK,
 * the extras LivenessLoadingActivity reads: code, result, delta, images, cameraPictureString,
 * cameraVedioString.
 */
public class LivenessActivity extends Activity {
    private static final int PAGE_INTO_CAMERA = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching only on first creation stops a recreated activity from opening a second camera
        // while the first camera's result is still due.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PAGE_INTO_CAMERA);
            } catch (ActivityNotFoundException e) {
                finishWithResult("1", "没有可用的相机", null);//1-检测失败
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left alone and do not finish the activity.
        if (requestCode != PAGE_INTO_CAMERA) {
            return;
        }
        // Without EXTRA_OUTPUT the camera returns the picture as a small bitmap in "data".
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // A non-OK camera result counts as cancelled even if a bitmap came back.
        if (resultCode != RESULT_OK) {
            finishWithResult("3", getString(R.string.cancel), null);//3-取消
        } else if (bitmap == null) {
            finishWithResult("1", "未拍到照片", null);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 90, so the bytes in images and the Base64 string are the same
            // compressed picture.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWithResult("0", getString(R.string.success), out.toByteArray());//0-成功
        }
    }

    /**
     * On failure picture is null, which leaves images empty and puts an empty string in
     * cameraPictureString.
     */
    private void finishWithResult(String code, String result, byte[] picture) {
        HashMap<String, byte[]> images = new HashMap<>();
        if (picture != null) {
            images.put("image_best", picture);
        }
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("result", result);
        intent.putExtra("delta", "");
        intent.putExtra("images", images);
        intent.putExtra("cameraPictureString", picture == null ? "" : Base64.encodeToString(picture, Base64.NO_WRAP));
        intent.putExtra("cameraVedioString", "");//没有录像
        setResult(RESULT_OK, intent);
        finish();
    }
}
