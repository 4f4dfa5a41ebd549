/*
 * Exercises the payment channel. aliPayWithOrderStr runs a payment and answers a map whose action
 * is done and whose response carries the payment's status. A missing orderStr, or a second payment
 * while one is running, is answered with an error. Replies.await waits up to the given
 * milliseconds for replies that arrive later.
 */
package com.tc.pay.flutter_tc_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.tc.travel.mada.MainActivity;
import com.tc.travel.mada.Replies;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterTcPayPluginTest {
    private static final String CHANNEL = "com.ly.mada/pay";
    private DartSide dart;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
    }


    @Test
    public void payingAnOrderAnswersTheUnpaidResultAsDone() throws Exception {
        // The order string is sent unchanged; the test checks only the shape of the answer.
        DartSide.Reply reply = dart.invokeMethod(CHANNEL, "aliPayWithOrderStr", Collections.singletonMap("orderStr", "app_id=1&biz_content={}&sign=x"));
        Replies.await(reply, 10_000);
        Map<?, ?> result = (Map<?, ?>) reply.result();
        // A payment that was not completed still finishes with action done, and its resultStatus
        // is a non-empty value other than 9000.
        assertEquals("done", result.get("action"));
        Map<?, ?> response = (Map<?, ?>) result.get("response");
        assertNotEquals("9000", response.get("resultStatus"));
        assertFalse(((String) response.get("resultStatus")).isEmpty());
    }

    @Test
    public void missingOrderStrAndASecondPaymentWhileOneRunsAreErrors() throws Exception {
        // Without an orderStr key the call fails at once, before any payment starts.
        Envelope missing = dart.invokeMethod(CHANNEL, "aliPayWithOrderStr", Collections.emptyMap()).envelope();
        assertEquals(Envelope.Kind.ERROR, missing.kind);
        assertEquals("orderStr 不能为空", missing.errorMessage);

        DartSide.Reply first;
        Envelope second;
        // Holding the main queue's lock keeps the first payment from posting its answer, so it still runs.
        synchronized (Looper.getMainLooper().getQueue()) {
            // Both calls are made while the lock is held, so the second finds the first still
            // running and is refused.
            first = dart.invokeMethod(CHANNEL, "aliPayWithOrderStr", Collections.singletonMap("orderStr", "a=1"));
            second = dart.invokeMethod(CHANNEL, "aliPayWithOrderStr", Collections.singletonMap("orderStr", "a=2")).envelope();
        }
        assertEquals(Envelope.Kind.ERROR, second.kind);
        assertEquals("支付线程运行中", second.errorMessage);
        // Once the lock is released, the first payment can post its answer, which is done.
        Replies.await(first, 10_000);
        assertEquals("done", ((Map<?, ?>) first.result()).get("action"));
    }

    @Test
    public void theInterceptorAndUnknownMethodsAreAnswered() {
        // aliPayInterceptor answers null, and an unknown method gets a NOT_IMPLEMENTED envelope.
        assertNull(dart.invokeMethod(CHANNEL, "aliPayInterceptor", null).result());
        assertEquals(Envelope.Kind.NOT_IMPLEMENTED, dart.invokeMethod(CHANNEL, "unknown", null).envelope().kind);
    }
}
