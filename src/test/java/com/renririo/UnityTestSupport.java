/*
 * Helpers shared by tests: a new Robolectric activity is made Unity's current activity with the
 * log of sent messages cleared, a Play services package is installed into the activity's package
 * manager, and waits poll a condition while draining the main looper.
 */
package com.renririo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Unity's current activity; a bounded wait that runs the main looper. */
public final class UnityTestSupport {
    public static Activity unityActivity() {
        UnityPlayer.sentMessages.clear();
        return UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void installPlayServices(Activity activity) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, 5 ms apart, which is about five seconds, and idles the main
        // looper each round so that posted callbacks can make the condition true. If it is still
        // false, the test fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The messages sent to Unity, once there are n of them. */
    public static List<String> messages(int n) throws InterruptedException {
        until(() -> UnityPlayer.sentMessages.size() >= n);
        List<String> out = new ArrayList<>();
        // Keeps the third field of each message, the argument after the receiver and method names.
        for (String[] m : UnityPlayer.sentMessages) out.add(m[2]);
        return out;
    }
}
