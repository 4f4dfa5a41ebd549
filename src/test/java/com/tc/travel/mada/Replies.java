package com.tc.travel.mada;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.dart.DartSide;

/** Test helper: waits for a reply that a worker thread sends, running the main looper meanwhile. */
public final class Replies {
    private Replies() {}

    public static Object await(DartSide.Reply reply, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !reply.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no reply", reply.isDone());
        return reply.result();
    }
}
