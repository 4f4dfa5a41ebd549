/*
 * Starts the app's main activity under Robolectric and calls the plugin's channels from its Dart
 * side. The tests check push and SDK flags, product flavor info, device ids, utility queries, GPS
 * state and dynamic shortcuts. setUp resets the static state in DeviceIdUtils, because static
 * fields outlive one test's application while each test gets a new one. The privacy agreement is
 * read from Flutter shared preferences when start() runs, so tests that need it write it first. A
 * content provider defined here serves a settable OAID for the device-id order checks.
 */
package com.example.flutter_tc_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import cn.jiguang.api.utils.JCollectionAuth;
import com.example.flutter_tc_plugin.util.DeviceIdUtils;
import com.tc.travel.mada.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.Envelope;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flutter_tc_plugin channels, called from the Dart side of the started app. */
@RunWith(RobolectricTestRunner.class)
public class FlutterTcPluginTest {
    /**
     * The application Robolectric creates for this test; the plugin sees its package manager,
     * preferences and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so that OaidProvider, which the framework instantiates, can read the value the test
     * sets, and each later query sees the current value.
     */
    static String oaid;

    /** The OAID as a system provider publishes it. */
    public static class OaidProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One row in a single column named value, holding the current oaid; a null oaid gives
            // a null cell.
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {oaid});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues v) { return null; }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The preferences are kept per process; each test runs a new application.
        Field preferences = DeviceIdUtils.class.getDeclaredField("preferences");
        // The field is private, so it is opened by reflection before being cleared.
        preferences.setAccessible(true);
        // The field is static, so the receiver is null.
        preferences.set(null, null);
        // Reset so each test sees only whether its own start set the flag.
        DeviceIdUtils.isInitTalkingDataSDK = false;
    }

    private DartSide start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartSide();
    }

    private void agreePrivacy() {
        // The file name and the flutter. key prefix match how Flutter's shared_preferences stores
        // a Dart bool. commit writes synchronously, so start() reads the agreement right after.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.sp_agree_privacy", true).commit();
    }

    @Test
    public void initPluginWithPrivacyAgreedTurnsPushOnAndCreatesOppoChannels() {
        PackageInfo push = new PackageInfo();
        push.packageName = "com.heytap.mcs";
        // Installing a package with this name is the condition under which notification channel
        // 101 is expected to be created.
        shadowOf(app.getPackageManager()).installPackage(push);
        agreePrivacy();
        start();
        // Push auth and auto wake-up are both turned on, and the SDK init flag is set.
        assertTrue(JCollectionAuth.getAuth(app));
        assertTrue(JCollectionAuth.isAutoWakeupEnabled(app));
        assertTrue(DeviceIdUtils.isInitTalkingDataSDK);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("101"));
    }

    @Test
    public void initPluginWithoutPrivacyTurnsPushOff() {
        // Both start on, so the false results show that start turned them off and did not just
        // leave defaults.
        JCollectionAuth.setAuth(app, true);
        JCollectionAuth.enableAutoWakeup(app, true);
        start();
        assertFalse(JCollectionAuth.getAuth(app));
        assertFalse(JCollectionAuth.isAutoWakeupEnabled(app));
        assertFalse(DeviceIdUtils.isInitTalkingDataSDK);
    }

    private Map<?, ?> flavors() {
        // Each call starts a new activity and engine, so the flavor info is read fresh every time.
        return (Map<?, ?>) start().invokeMethod("flutter_product_flavors_plugin", "product_flavors_info", null).result();
    }

    @Test
    public void flavorsComeFromTheApkChannelThenMetaData() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("channelName", "OPPO");
        // The meta-data goes into the package info that the shadow package manager serves for this
        // app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals(Map.of("channelName", "OPPO", "channelNumber", "3"), flavors());
        // This edits the same Bundle the package info holds, so the next call sees it. A name with
        // no known number yields the string "null".
        metaData.putString("channelName", "SHOP");
        assertEquals(Map.of("channelName", "SHOP", "channelNumber", "null"), flavors());

        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The zip archive comment carries a channel name, read from the file at sourceDir. The
            // expected result shows it wins over the meta-data value.
            zip.setComment("HUAWEI");
        }
        // Points the app's source path at the temporary archive.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(Map.of("channelName", "HUAWEI", "channelNumber", "1"), flavors());
    }

    private Object deviceIdAndType() {
        DartSide dart = start();
        DartSide.Reply reply = dart.invokeMethod("origin_arg_plugin", "device_id_and_type", null);
        // Advances the main looper by 600 ms so that an answer posted within that time has arrived
        // before result() is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return reply.result();
    }

    @Test
    public void deviceIdPrefersOaidThenAndroidIdThenNothing() {
        // With no provider and no ANDROID_ID, both fields are empty strings, and the call still
        // marks the SDK initialised.
        assertEquals(Map.of("deviceId", "", "deviceIdType", ""), deviceIdAndType());
        assertTrue(DeviceIdUtils.isInitTalkingDataSDK);

        // Registers OaidProvider under this authority so that queries to it return the test's
        // value.
        Robolectric.setupContentProvider(OaidProvider.class, "com.vivo.vms.IdProvider");
        oaid = "00000000-0000-0000-0000-000000000000";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(Map.of("deviceId", "a1b2c3", "deviceIdType", "androidId"), deviceIdAndType());

        oaid = "5fe2a8c1-7d3b-4e21-9a0f-1b2c3d4e5f60";
        // With this OAID served, it is preferred over ANDROID_ID and reported with type oaid.
        assertEquals(Map.of("deviceId", oaid, "deviceIdType", "oaid"), deviceIdAndType());
    }

    @Test
    public void deviceIdAndTypeOnABackgroundEngineIsEmpty() {
        // An engine with no activity attached; device_id_and_type still answers, with empty
        // strings.
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(FlutterTcPlugin.Companion.getPlugins());
        assertEquals(Map.of("deviceId", "", "deviceIdType", ""),
                engine.getDartSide().invokeMethod("origin_arg_plugin", "device_id_and_type", null).result());
    }

    @Test
    public void deviceIdsAnswer() {
        DartSide dart = start();
        String id = (String) dart.invokeMethod("origin_arg_plugin", "device_id", null).result();
        assertFalse(id.isEmpty());
        // Both channels must report the same non-empty id.
        assertEquals(id, dart.invokeMethod("ws_origin_arg_plugin", "ws_device_id", null).result());
    }

    @Test
    public void utilsAnswer() {
        DartSide dart = start();
        // Root is reported as "0", and reset time and IP as empty strings.
        assertEquals("0", dart.invokeMethod("com.ly.mada/utils", "driverIsRoot", null).result());
        assertEquals("", dart.invokeMethod("com.ly.mada/utils", "getSystemResetTime", null).result());
        assertTrue(((String) dart.invokeMethod("com.ly.mada/utils", "getBootTime", null).result())
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", dart.invokeMethod("com.ly.mada/utils", "getIP", null).result());
        // With no battery broadcast seen yet, the level is -1.
        assertEquals(-1, dart.invokeMethod("com.ly.mada/utils", "getBattery", null).result());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // The sticky broadcast gives level 45 of scale 50, which is reported as 45 * 100 / 50 =
        // 90.
        assertEquals(90, dart.invokeMethod("com.ly.mada/utils", "getBattery", null).result());
        assertNotNull(dart.invokeMethod("com.ly.mada/utils", "getNetworkType", null).result());
        // Only checks that the call completes; its value is not asserted.
        dart.invokeMethod("com.ly.mada/utils", "getBSSID", null).result();
        assertEquals("-1", dart.invokeMethod("com.ly.mada/utils", "harmonyOsVersion", null).result());
        assertNull(dart.invokeMethod("com.ly.mada/utils", "setUpCrashSdk", null).result());
        // getWifiName is not handled on this channel, so the reply is not-implemented rather than
        // a result or an error.
        assertEquals(Envelope.Kind.NOT_IMPLEMENTED, dart.invokeMethod("com.ly.mada/utils", "getWifiName", null).envelope().kind);
    }

    @Test
    public void gpsStateAndSettings() {
        DartSide dart = start();
        // With location off in the shadow manager, isGpsEnabled answers false.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setLocationEnabled(false);
        assertEquals(false, dart.invokeMethod("com.ly.mada/gps", "isGpsEnabled", null).result());
        assertEquals(true, dart.invokeMethod("com.ly.mada/gps", "openLocationSettings", null).result());
        // openLocationSettings starts the system location settings screen from the application
        // context and answers true.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void shortcutsAreSetAndCleared() {
        DartSide dart = start();
        List<Map<String, Object>> items = List.of(Map.of("id", "taxi", "label", "Taxi"), Map.of("id", "train", "label", "Train"));
        // Each map gives a shortcut id and label, and the call answers true.
        assertEquals(true, dart.invokeMethod("com.ly.mada/shortcut", "setShortcuts", items).result());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Shortcuts keep the list order, so Taxi comes first of the two.
        assertEquals("Taxi", shortcuts.getDynamicShortcuts().get(0).getShortLabel());
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        assertEquals(true, dart.invokeMethod("com.ly.mada/shortcut", "clearShortcuts", null).result());
        // clearShortcuts removes every dynamic shortcut.
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }
}
