// Stand-in for the Unity engine's UnityPlayer: Unity sets currentActivity to its activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Stays null until a caller sets it; Unity's player sets it itself.
     */
    public static Activity currentActivity;
}
