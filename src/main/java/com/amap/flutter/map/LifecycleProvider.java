package com.amap.flutter.map;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/**
 * Gives a platform view the lifecycle of the activity it is shown in, or null when no activity is
 * attached.
 */
public interface LifecycleProvider {
    @Nullable
    Lifecycle getLifecycle();
}
