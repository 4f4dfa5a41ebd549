package com.dorlanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tc.travel.mada.MainActivity;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.Consumer;

public final class LoadingPages {
    /**
     * A face or ID-card loading page started by showPage from the running app, once the licence
     * answer (always refused) has reached the reports; the paths behind it are then driven directly.
     */
    public static <T extends Activity> T open(Consumer<Activity> showPage, Class<T> page, List<?> reports)
            throws InterruptedException {
        Activity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        showPage.accept(caller);
        T opened = Robolectric.buildActivity(page, shadowOf(caller).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 500 && reports.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return opened;
    }
}
