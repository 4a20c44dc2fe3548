// Stand-in for the Unity engine's player: not the engine, only the member that this project calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity the engine runs in; set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;
}
