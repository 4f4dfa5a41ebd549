/*
 * Tests LivenessLoadingActivity's showPage flow. LoadingPages.open launches the page through
 * showPage with a callback that records the six arguments of each call in results, and returns the
 * started page. Opening the page alone reports code "2" with grant_fail. A camera denial reports
 * "4", and a granted request starts LivenessActivity. The picture test runs LivenessActivity by
 * itself, then feeds its result into a fresh page's onActivityResult, which reports "0".
 */
package com.dorlanix.LibFaceRecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.dorlanix.LoadingPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivenessLoadingActivityTest {
    /**
     * Each entry holds the arguments of one callback call, oldest first; last() reads the newest,
     * and entries from every page opened in a test are kept together.
     */
    private final List<Object[]> results = new ArrayList<>();

    private LivenessLoadingActivity showPage() throws InterruptedException {
        return LoadingPages.open(caller -> LivenessLoadingActivity.showPage(caller,
                (code, result, delta, images, picture, video) -> results.add(new Object[]{code, result, delta, images, picture, video})),
                LivenessLoadingActivity.class, results);
    }

    private Object[] last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void showPage_licenceRefused_reportsGrantFail() throws InterruptedException {
        LivenessLoadingActivity page = showPage();
        // Opening the page already reports exactly once, and the page then finishes.
        assertEquals(1, results.size());
        assertEquals("2", last()[0]);
        assertEquals(page.getString(R.string.grant_fail), last()[1]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void cameraPermission_deniedReports4_grantedOpensLiveness() throws InterruptedException {
        LivenessLoadingActivity denied = showPage();
        // The page is opened with the refusal already recorded, so the denial adds a second entry
        // with code "4".
        denied.onRequestPermissionsResult(LivenessLoadingActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("4", last()[0]);

        LivenessLoadingActivity granted = showPage();
        granted.onRequestPermissionsResult(LivenessLoadingActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted camera permission starts LivenessActivity for a result.
        assertEquals(LivenessActivity.class.getName(),
                shadowOf(granted).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void livenessPicture_reachesCallback() throws InterruptedException {
        LivenessActivity liveness = Robolectric.buildActivity(LivenessActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(liveness);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // Built alone, LivenessActivity at once starts an image capture for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertTrue(liveness.isFinishing());

        // Request code 100 passes the liveness activity's result code and intent to the page,
        // whose callback then reports success.
        showPage().onActivityResult(100, shadow.getResultCode(), shadow.getResultIntent());
        Object[] result = last();
        assertEquals("0", result[0]);
        assertEquals(liveness.getString(R.string.success), result[1]);
        byte[] picture = ((java.util.Map<String, byte[]>) result[3]).get("image_best");
        assertTrue(picture.length > 0);
        // result[3] maps "image_best" to the picture bytes, and result[4] is the same bytes as
        // Base64 without line wraps.
        assertArrayEquals(picture, Base64.decode((String) result[4], Base64.NO_WRAP));
    }
}
