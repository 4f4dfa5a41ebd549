/*
 * Checks that the OperatorStack singleton passes cleanStack to the last registered listener, and
 * that with a null listener it calls nothing and writes one log line under the cleanStack tag.
 */
package com.tc.router.flutter_tc_router;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OperatorStackTest {
    @Test
    public void cleanStack_reachesRegisteredListener_elseLogs() {
        int[] cleaned = {0};
        OperatorStack.getInstance().registerCleanStack(() -> cleaned[0]++);
        OperatorStack.getInstance().cleanStack();
        assertEquals(1, cleaned[0]);

        // Registering null replaces the earlier listener, so the count stays at 1.
        OperatorStack.getInstance().registerCleanStack(null);
        OperatorStack.getInstance().cleanStack();
        assertEquals(1, cleaned[0]);
        assertEquals(1, ShadowLog.getLogsForTag("cleanStack").size());
    }
}
