/*
 * Captures one side of the card as a still photo through the system camera intent and reports it
 * through finishWithResult, where every path ends. The side that is reported is read from
 * Configuration at finish time rather than passed in, so it is whatever was last stored there.
 */
package com.dorlanix.libidcardrecognition.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.dorlanix.libidcardrecognition.IDCardConstant;
import com.dorlanix.libidcardrecognition.util.Configuration;

import java.io.ByteArrayOutputStream;

/**
 * Takes the picture of the card side chosen in Configuration with the device camera and returns,
 * always with RESULT_OK, the extras IDCardLoadingActivity reads: code, side, idcardImg,
 * cameraPictureString, cameraVedioString.
 */
public class IDCardDetectActivity extends Activity {
    private static final int INTO_CAMERA_PAGE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the screen is landscape, and the orientation is set before the
        // camera starts.
        boolean isVertical = getIntent().getBooleanExtra("is_vertical", false);
        setRequestedOrientation(isVertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The camera starts only on first creation, so a recreation, which an orientation change
        // can cause, does not open a second camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), INTO_CAMERA_PAGE);
            } catch (ActivityNotFoundException e) {
                // No camera app is available, so this is reported as a failure with no image.
                finishWithResult(IDCardConstant.FACE_FAIL, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != INTO_CAMERA_PAGE) {
            return;
        }
        // Without EXTRA_OUTPUT the camera returns the picture as a small bitmap in "data".
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // Cancel is checked first, so a non-OK result that still carries a bitmap counts as
        // cancelled.
        if (resultCode != RESULT_OK) {
            finishWithResult(IDCardConstant.CANCEL, null);
        } else if (bitmap == null) {
            finishWithResult(IDCardConstant.FACE_FAIL, null);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWithResult(IDCardConstant.SUCCESS, out.toByteArray());
        }
    }

    private void finishWithResult(String code, byte[] idcardImg) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        // With nothing stored, this is IDCardLoadingActivity.SIDE_FRONT, the default in
        // Configuration.
        intent.putExtra("side", Configuration.getCardType(this));
        intent.putExtra("idcardImg", idcardImg);
        // Single-line Base64 of the same JPEG bytes, or an empty string on failure.
        intent.putExtra("cameraPictureString", idcardImg == null ? "" : Base64.encodeToString(idcardImg, Base64.NO_WRAP));
        intent.putExtra("cameraVedioString", "");//没有录像
        setResult(RESULT_OK, intent);
        finish();
    }
}
