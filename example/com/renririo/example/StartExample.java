package com.renririo.example;

import android.content.Intent;
import android.net.Uri;

import com.renririo.mlinks.MLinksPlugin;
import com.renririo.platformutils.NovaPlatformActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The start example: plays Unity's part under Robolectric. The app starts from the manifest
 * (NovaPlatformApplication, then NovaPlatformActivity with the listeners named in its meta-data),
 * Unity sets the MLinks data callback as the game does, and what the plugins hand to Unity is printed.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MLinksPlugin.SetDataCallback((source, data) -> System.out.println("Unity <- MLinks data (" + source + "): " + data));
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("slotsera://bonus/daily"));
        NovaPlatformActivity activity = Robolectric.buildActivity(NovaPlatformActivity.class, launch).setup().get();
        System.out.println("Started " + activity.getClass().getName() + " (current Unity activity: " + (UnityPlayer.currentActivity == activity) + ")");
        Field field = NovaPlatformActivity.class.getDeclaredField("listeners");
        field.setAccessible(true);
        for (Object listener : (List<?>) field.get(activity)) {
            System.out.println("  listener created from meta-data: " + listener.getClass().getName());
        }
        MLinksPlugin.Start(true);
        ShadowLooper.idleMainLooper();
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("Unity <- " + String.join(" / ", message));
        }
    }
}
