/*
 * Robolectric tests of MainActivity's start: the application class, the plugins on its Flutter
 * engine, the webview helper bound to the activity, and the task moved back when
 * show_in_foreground is false. They also check which engine is picked from a cached_engine_id
 * extra or the push flag, and how activity and permission results reach the helper's listener
 * lists. The helper and the push flag are static state shared between tests.
 */
package com.tc.travel.mada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.dranonor.plugin.WsOriginArgPlugin;
import com.elroro.flutter_tc_mada_webview.TcFlutterWebviewHelp;
import com.example.flutter_tc_plugin.FlutterTcPlugin;
import com.example.flutter_tc_plugin.plugin.LBSPlugin;
import com.example.flutter_tc_plugin.plugin.ShortcutPlugin;
import com.tencent.chat.flutter.push.tencent_cloud_chat_push.application.TencentCloudChatPushApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The helper is one shared instance, so listeners a test adds stay in its lists for later
     * tests unless tearDown clears them.
     */
    private final TcFlutterWebviewHelp help = TcFlutterWebviewHelp.getInstance();

    @After
    public void tearDown() {
        help.activityResultListeners.clear();
        help.permissionsResultListeners.clear();
        // cachedEngineIdPicksTheCachedEngine turns this flag on; resetting it here stops it
        // leaking into other tests if an assertion fails before that test turns it off.
        TencentCloudChatPushApplication.useCustomFlutterEngine = false;
    }

    @Test
    public void startJoinsEnginePluginsAndHelper() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        assertTrue(activity.getApplication() instanceof AppApplication);
        assertTrue(engine.getPlugins().has(FlutterTcPlugin.class));
        assertTrue(engine.getPlugins().has(WsOriginArgPlugin.class));
        assertTrue(engine.getPlugins().has(LBSPlugin.class));
        assertTrue(engine.getPlugins().has(ShortcutPlugin.class));
        assertSame(activity, help.webViewDelegate.getActivity());
        assertTrue(TencentCloudChatPushApplication.hadLaunchedMainActivity);
        // With no show_in_foreground extra, the activity stays in front.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void showInForegroundFalseMovesTaskBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("show_in_foreground", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void cachedEngineIdPicksTheCachedEngine() {
        FlutterEngine cached = new FlutterEngine(RuntimeEnvironment.getApplication());
        // The activity should take this engine from the cache by the id given in the intent extra.
        FlutterEngineCache.getInstance().put("e1", cached);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cached_engine_id", "e1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertSame(cached, activity.getFlutterEngine());
        assertEquals("e1", activity.getCachedEngineId());
        TencentCloudChatPushApplication.useCustomFlutterEngine = true;
        // With the push flag on, the cached id is the push engine's fixed id, whatever the extra
        // says.
        assertEquals("tencent_cloud_chat_push_flutter_engine", activity.getCachedEngineId());
        TencentCloudChatPushApplication.useCustomFlutterEngine = false;
        FlutterEngineCache.getInstance().remove("e1");
        // Once e1 is out of the cache and no extra is given, a new activity must end up with some
        // other engine.
        assertNotSame(cached, Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
    }

    @Test
    public void resultsReachEveryListenerAndPermissionsStopAtTheConsumer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        help.activityResultListeners.add((req, res, data) -> seen.add("a" + req) );
        help.activityResultListeners.add((req, res, data) -> seen.add("b" + req) );
        // Every activity-result listener is called: request code 7 yields a7 and b7.
        activity.onActivityResult(7, 0, null);
        // ArrayList.add returns true, so this listener records p1 and returns false (not
        // consumed). p2 records and returns true, which consumes the result, so p3 is never
        // reached.
        help.permissionsResultListeners.add((req, p, g) -> !seen.add("p1"));
        help.permissionsResultListeners.add((req, p, g) -> seen.add("p2"));
        help.permissionsResultListeners.add((req, p, g) -> seen.add("p3"));
        // Empty permission and grant arrays are enough, since the listeners ignore them.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(seen.containsAll(List.of("a7", "b7", "p1", "p2")));
        assertFalse(seen.contains("p3"));
    }
}
