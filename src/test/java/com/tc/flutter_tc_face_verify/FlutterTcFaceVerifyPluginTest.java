/*
 * Checks the face verification channel on a booted app. getPlatformVersion answers with the string
 * asserted here. startWbFaceVerifySdk, with each of the eight keys filled, ends with a done reply
 * of null once the main looper has run.
 */
package com.tc.flutter_tc_face_verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterTcFaceVerifyPluginTest {
    private static final String CHANNEL = "flutter_tc_face_verify";

    @Test
    public void versionAnswersAndVerificationEndsNullSinceTheLoginIsRefused() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = activity.getFlutterEngine().getDartSide();

        assertEquals("Android 15", dart.invokeMethod(CHANNEL, "getPlatformVersion", null).result());

        Map<String, Object> args = new HashMap<>();
        // Each key gets its own name plus -1, so none is missing or empty.
        for (String key : new String[]{"faceId", "agreementNo", "WBappid", "version", "openApiNonce", "userId", "userSign", "keyLicence"}) {
            args.put(key, key + "-1");
        }
        DartSide.Reply reply = dart.invokeMethod(CHANNEL, "startWbFaceVerifySdk", args);
        // Idling runs the work queued on the main looper; only then is the reply checked, and it
        // is done with null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply.isDone());
        assertNull(reply.result());
    }
}
