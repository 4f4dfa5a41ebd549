/*
 * Single-method callback taking request code, result code and intent, returning a boolean.
 */
package com.elroro.flutter_tc_mada_webview;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
