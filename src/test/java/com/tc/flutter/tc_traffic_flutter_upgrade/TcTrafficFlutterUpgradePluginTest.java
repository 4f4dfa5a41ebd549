/*
 * Tests the APK install channel. method_install_apk opens the unknown-sources settings screen for
 * this app. When that screen returns, the plugin either starts the installer through a
 * FileProvider URI or reports an error. Outcomes do not come back in the method's reply; they
 * arrive as method_install_info and method_install_error calls sent to Dart, which messages
 * collects in order. answerSettings plays the user on the settings screen.
 */
package com.tc.flutter.tc_traffic_flutter_upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.tc.travel.mada.MainActivity;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TcTrafficFlutterUpgradePluginTest {
    private static final String CHANNEL = "tc_traffic_flutter_upgrade";
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
        // Robolectric keeps this across tests.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private List<String> messages() {
        List<String> list = new ArrayList<>();
        // Each call sent to Dart on this channel becomes "method: arguments", in arrival order.
        for (Object o : dart.received(CHANNEL)) list.add(((MethodCall) o).method + ": " + ((MethodCall) o).arguments);
        return list;
    }

    /** The unknown-sources settings screen opened for this app, answered after setting the permission. */
    private void answerSettings(boolean allowed) {
        // If the plugin started nothing, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        // The permission is set before the result is delivered, since the outcome reported depends
        // on its value when the result arrives.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void installAsksForThePermissionThenInstallsThroughTheFileProvider() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        // Two bytes are enough, because the test checks only the intent and never the package
        // contents.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // The reply is true at once; the outcome arrives later as messages.
        assertEquals(true, dart.invokeMethod(CHANNEL, "method_install_apk", apk.getPath()).result());
        answerSettings(true);

        assertEquals(List.of("method_install_info: 安装权限获取成功", "method_install_info: 原生开始安装 apkFilePath： " + apk.getPath()), messages());
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The installer gets a content URI from the app's FileProvider authority, not a file path,
        // typed as a package archive.
        assertEquals("com.tc.travel.mada.utilcode.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void deniedPermissionAndEmptyPathAreReportedAsErrors() {
        // The file does not exist, yet settings still open, so the path is not checked before the
        // permission request.
        dart.invokeMethod(CHANNEL, "method_install_apk", "/nowhere/update.apk");
        answerSettings(false);
        assertEquals("method_install_error: 安装权限被拒绝", messages().get(0));

        // received returns the list the messages are kept in, so clearing it leaves only later
        // messages.
        dart.received(CHANNEL).clear();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        dart.invokeMethod(CHANNEL, "method_install_apk", "");
        // With an empty path nothing is started even though install permission is granted; only
        // the error message is sent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("method_install_error: 安装路径为空 apkFilePath "), messages());
    }

    @Test
    public void aDetachedActivityIsNotUsed() {
        // After detaching, the plugin holds no activity: it still answers true but opens no
        // settings screen.
        activity.getFlutterEngine().getActivityControlSurface().detachFromActivity();
        assertEquals(true, dart.invokeMethod(CHANNEL, "method_install_apk", "/nowhere/update.apk").result());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
