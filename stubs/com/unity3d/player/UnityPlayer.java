// Stand-in for the Unity engine's player (engine): holds the current game activity and takes the
// messages the plugins send to C# game objects.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Set by the player activities in onCreate. */
    public static Activity currentActivity;

    /** Every UnitySendMessage as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
