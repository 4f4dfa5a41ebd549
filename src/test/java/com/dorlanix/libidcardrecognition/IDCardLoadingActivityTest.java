/*
 * Drives the ID-card loading page under Robolectric from the app's main activity, and records
 * every callback answer as a six-element array in results. The tests follow a refused licence, a
 * camera permission answer, a restored page, and a picture or cancel from the detect page through
 * to what the callback receives. The detect helper runs the detect page first and then passes its
 * result to a newly shown loading page. The card side stored through Configuration links the two
 * pages.
 */
package com.dorlanix.libidcardrecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import com.dorlanix.LoadingPages;
import com.dorlanix.libidcardrecognition.activity.IDCardDetectActivity;
import com.dorlanix.libidcardrecognition.util.Configuration;
import com.tc.travel.mada.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IDCardLoadingActivityTest {
    /**
     * The page's callback fills this list in call order, and last() reads the newest entry. The
     * list is never cleared within a test, so a second page shown in the same test adds to the
     * earlier answers.
     */
    private final List<Object[]> results = new ArrayList<>();

    private IDCardLoadingActivity showPage(boolean hasFront) throws InterruptedException {
        // LoadingPages.open waits until results is non-empty, which here means the refused licence
        // answer has arrived. On a second call within one test the list is already non-empty, so
        // open returns without waiting.
        return LoadingPages.open(caller -> IDCardLoadingActivity.showPage(caller, hasFront,
                (code, resultString, side, img, picture, video) -> results.add(new Object[]{code, resultString, side, img, picture, video})),
                IDCardLoadingActivity.class, results);
    }

    private Object[] last() {
        // Throws if no answer has been recorded yet.
        return results.get(results.size() - 1);
    }

    @Test
    public void showPage_licenceRefused_reportsGrantFail() throws InterruptedException {
        IDCardLoadingActivity page = showPage(false);
        // Exactly one callback, the licence refusal, and the page is expected to finish right
        // after it.
        assertEquals(1, results.size());
        assertEquals(IDCardConstant.GRANT_FAIL, last()[0]);
        assertEquals(page.getString(R.string.grant_fail), last()[1]);
        assertEquals(IDCardLoadingActivity.SIDE_BACK, last()[2]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void cameraPermission_deniedReportsReject_grantedOpensDetect() throws InterruptedException {
        IDCardLoadingActivity denied = showPage(true);
        // The permission answer is handed to the page directly under its request code.
        denied.onRequestPermissionsResult(IDCardLoadingActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(IDCardConstant.REJECT, last()[0]);
        // With hasFront true the rejection names the front side, where the licence refusal with
        // hasFront false named the back.
        assertEquals(IDCardLoadingActivity.SIDE_FRONT, last()[2]);

        IDCardLoadingActivity granted = showPage(false);
        granted.onRequestPermissionsResult(IDCardLoadingActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Advances the main looper by 200 ms so that work posted within that time runs before the
        // detect intent is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent detect = shadowOf(granted).getNextStartedActivityForResult().intent;
        assertEquals(IDCardDetectActivity.class.getName(), detect.getComponent().getClassName());
        // The lookup defaults to true, so reading false shows the extra was set explicitly to
        // false.
        assertFalse(detect.getBooleanExtra("is_vertical", true));
        // The page must store the side before the detect page starts, and the detect helper relies
        // on that same store.
        assertEquals(IDCardLoadingActivity.SIDE_BACK, Configuration.getCardType(granted));
    }

    @Test
    public void restoredPage_setsUpAgainAndReportsTheScan() {
        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        IDCardLoadingActivity.showPage(caller, true, (code, resultString, side, img, picture, video) -> results.add(new Object[]{code}));
        // setup(new Bundle()) passes a saved state, as when the page is recreated, instead of
        // starting it for the first time.
        IDCardLoadingActivity page = Robolectric.buildActivity(IDCardLoadingActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup(new Bundle()).get();
        assertEquals("horizontal", ((Button) page.findViewById(R.id.loading_layout_isVerticalBtn)).getText());
        // The result arrives under request code 100 with SUCCESS in its code extra, and the
        // callback receives that code before the page finishes.
        page.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("code", IDCardConstant.SUCCESS));
        assertEquals(IDCardConstant.SUCCESS, last()[0]);
        assertTrue(page.isFinishing());
    }

    /** The detect page's answer for one camera result, as the loading page's callback sees it. */
    private Object[] detect(int cameraResult, Intent cameraData) throws InterruptedException {
        // Stored before the detect page starts, because the side that reaches the callback later
        // is read from here.
        Configuration.setCardType(RuntimeEnvironment.getApplication(), IDCardLoadingActivity.SIDE_BACK);
        // is_vertical true is expected to lock the detect page to portrait.
        IDCardDetectActivity detect = Robolectric.buildActivity(IDCardDetectActivity.class,
                new Intent().putExtra("is_vertical", true)).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detect.getRequestedOrientation());
        ShadowActivity shadow = shadowOf(detect);
        // The detect page starts a camera request for a result, and handing that same intent back
        // plays the user taking or cancelling a picture.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, cameraResult, cameraData);
        assertTrue(detect.isFinishing());
        // The detect page's own result code and intent become the loading page's onActivityResult
        // input, which completes the round trip.
        showPage(true).onActivityResult(100, shadow.getResultCode(), shadow.getResultIntent());
        return last();
    }

    @Test
    public void detectResult_pictureOrCancel_reachesCallback() throws InterruptedException {
        Object[] ok = detect(Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(IDCardConstant.SUCCESS, ok[0]);
        assertEquals(IDCardLoadingActivity.SIDE_BACK, ok[2]);
        byte[] img = (byte[]) ok[3];
        assertTrue(img.length > 0);
        // The picture argument holds the same bytes as img, Base64 encoded without line breaks.
        assertArrayEquals(img, Base64.decode((String) ok[4], Base64.NO_WRAP));

        // A cancelled camera result with no data is reported as CANCEL together with the cancel
        // string.
        Object[] cancelled = detect(Activity.RESULT_CANCELED, null);
        assertEquals(IDCardConstant.CANCEL, cancelled[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel), cancelled[1]);
    }
}
