/*
 * Subclass of Unity's player activity that picks a graphics flag for the Unity command line and
 * calls OverlayPermissionActivity.start before the normal create. The ES 2.0 check runs first, so
 * a Huawei device on API 22 or lower gets "-force-gles20", not "-force-gles30".
 */
package com.alteza.otter;

import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import uk.ixtevio.util.OverlayPermissionActivity;

public class FrontlinesUnityPlayerActivity extends UnityPlayerActivity {

    private boolean preferOpenGLES() {
        // Huawei devices get forced onto OpenGL ES 3.0
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            return true;
        }
        return false;
    }

    /**
     * True for API level 22 (Lollipop MR1) and every lower level.
     */
    private boolean preferES2() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Empty parts are never joined with a space: ("", "-force-gles30") gives "-force-gles30", and
     * ("-a", "-b") gives "-a -b".
     */
    private String appendCommandLineArgument(String commandLine, String arg) {
        if (arg == null || arg.isEmpty()) {
            return commandLine;
        }

        if (commandLine == null || commandLine.isEmpty()) {
            return arg;
        }
        return commandLine + " " + arg;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        // This order decides which flag wins when both checks are true.
        if (preferES2()) {
            return appendCommandLineArgument(cmdLine, "-force-gles20");
        }

        if (preferOpenGLES()) {
            return appendCommandLineArgument(cmdLine, "-force-gles30");
        }

        return cmdLine;
    }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Runs before super.onCreate, so it happens before the Unity player is set up.
    OverlayPermissionActivity.start(this);

    super.onCreate(savedInstanceState);
  }
}
