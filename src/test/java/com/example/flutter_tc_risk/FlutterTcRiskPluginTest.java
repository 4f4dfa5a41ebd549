/*
 * Drives the captcha channel of the app's Flutter engine from the Dart side under Robolectric.
 * Each test boots MainActivity, sends setConfig and then getCaptcha, and checks the dialog and
 * WebView that getCaptcha shows. The bridge helper plays the page's script by calling the Java
 * object registered on that WebView from a separate thread. Pending replies are checked only after
 * the main looper runs. A success call answers with the token and type and closes the dialog,
 * while a fail call or a user cancel answers null.
 */
package com.example.flutter_tc_risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.blankj.utilcode.util.SizeUtils;

import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlutterTcRiskPluginTest {
    private static final String CH = "flutter_tc_risk";
    private DartSide dart;

    @Before
    public void start() {
        // Each test gets its own activity and engine, and the Dart side of that engine is the only
        // way the tests talk to the plugin.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartSide();
    }

    /**
     * setConfig must answer true before the captcha opens, and getCaptcha must stay pending while
     * its dialog shows, because only the page answers it; the failure message carries the envelope
     * so an early error is visible.
     */
    private DartSide.Reply captcha(Map<String, Object> config) {
        assertEquals(true, dart.invokeMethod(CH, "setConfig", config).result());
        DartSide.Reply reply = dart.invokeMethod(CH, "getCaptcha", null);
        assertFalse(String.valueOf(reply.envelope()), reply.isDone());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return reply;
    }

    private static WebView web(Dialog dialog) { return dialog.findViewById(R.id.webview); }

    /** What the page's script calls on the AndroidRiskBridge object, on a bridge thread as in a WebView. */
    private static void bridge(Dialog dialog, String name, Object... args) throws Exception {
        // The object registered under that name is found through the WebView shadow, and methods
        // are matched by name only, so the first declared method with that name is called whatever
        // its parameters.
        Object bridge = shadowOf(web(dialog)).getJavascriptInterface("AndroidRiskBridge");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                // The one-slot array lets the lambda hand an exception back, and join makes the
                // call synchronous so the rethrow below sees it.
                Exception[] thrown = new Exception[1];
                Thread t = new Thread(() -> {
                    try { m.invoke(bridge, args); } catch (Exception e) { thrown[0] = e; }
                }, "JavaBridge");
                t.start();
                t.join();
                // Reflection wraps anything the bridge method throws in InvocationTargetException,
                // so that wrapper is what reaches the test.
                if (thrown[0] != null) throw thrown[0];
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    @Test
    public void captchaAnswersTheBridgesResult() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("projectId", "p42");
        config.put("width", 300.0);
        config.put("height", 200.0);
        config.put("dismissOnTap", true);
        DartSide.Reply ok = captcha(config);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = web(dialog);
        // The project id is written as a script variable into the HTML the WebView loads.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("var projectId = 'p42';"));
        // Sizes in the config are dp and are converted to pixels, here 300 by 200 dp.
        assertEquals(SizeUtils.dp2px(300f), web.getLayoutParams().width);
        assertEquals(SizeUtils.dp2px(200f), web.getLayoutParams().height);

        bridge(dialog, "getCaptchaSuccess", "tok-1", "slide");
        assertFalse(ok.isDone()); // answered on the main thread, not the bridge thread
        // Running the main looper delivers the answer the bridge call posted there.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> answer = new HashMap<>();
        answer.put("response", "tok-1");
        answer.put("type", "slide");
        assertEquals(answer, ok.result());
        assertFalse(dialog.isShowing());

        // No setConfig is sent here: the config set earlier still serves this second captcha.
        DartSide.Reply fail = dart.invokeMethod(CH, "getCaptcha", null);
        dialog = ShadowDialog.getLatestDialog();
        bridge(dialog, "getCaptchaFail");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fail.isDone());
        assertNull(fail.result());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissOnTapAndDefaultSize() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("projectId", "p1");
        config.put("dismissOnTap", false);
        DartSide.Reply reply = captcha(config);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // With no width or height in the config, the WebView defaults to 260 dp wide.
        assertEquals(SizeUtils.dp2px(260f), web(dialog).getLayoutParams().width);
        // Back does nothing on a dialog that is not cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // the page asks to resize: always 320 x 270 dp
        bridge(dialog, "resize", 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SizeUtils.dp2px(320f), web(dialog).getLayoutParams().width);
        assertEquals(SizeUtils.dp2px(270f), web(dialog).getLayoutParams().height);
        // Resizing neither answers nor closes the captcha.
        assertFalse(reply.isDone());

        // The same map is reused with only dismissOnTap flipped, so projectId p1 stays.
        config.put("dismissOnTap", true);
        DartSide.Reply closed = captcha(config);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        // On a cancelable dialog, back closes it, and the pending reply is answered once the
        // looper runs.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(closed.result()); // closed by the user: answered like a failed captcha
    }
}
