// Stand-in for the Unity engine's activity: it passes the engine's command line through
// updateUnityCommandLineArguments as the engine does at start, and shows a plain view in place
// of the game's surface. No engine runs here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    /** The command line the engine would start with, after updateUnityCommandLineArguments. */
    protected String commandLine;

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        commandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        TextView view = new TextView(this);
        view.setText("Unity player stand-in");
        setContentView(view);
    }
}
