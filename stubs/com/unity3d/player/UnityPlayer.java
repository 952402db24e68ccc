// Stand-in for Unity's com.unity3d.player.UnityPlayer (engine classes.jar): only the activity the plug-ins run on.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** Set by {@link UnityPlayerActivity} when it is created. */
    public static Activity currentActivity;
}
