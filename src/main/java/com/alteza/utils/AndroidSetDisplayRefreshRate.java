/*
 * Reads the default display's refresh rate and switches the current Unity activity's window to the
 * supported display mode whose rate is nearest a requested value. SetToPreferredRefreshRate scans
 * the modes, picks the closest one and passes its mode id to SetToPreferredRefreshModeId. That
 * method posts the window change to the UI thread, so the rate it returns is reported before the
 * change takes effect.
 */
package com.alteza.utils;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class AndroidSetDisplayRefreshRate
{
    public static float GetDisplayRefreshRate()
    {
        WindowManager windowManager = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display currentDisplay = windowManager.getDefaultDisplay();
        // A null default display yields 0 rather than a rate.
        if (currentDisplay != null) {
            return currentDisplay.getRefreshRate();
        }
        return 0f;
    }

    /**
     * Picks the supported display mode whose refresh rate is closest to the requested one and applies it.
     * Returns the chosen refresh rate, or -1 if no mode could be selected.
     */
    public static float SetToPreferredRefreshRate(float refreshRate)
    {
        // Display modes need API 23, so on older versions nothing is changed and -1 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            WindowManager windowManager = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
            Display currentDisplay = windowManager.getDefaultDisplay();

            Display.Mode[] modes = currentDisplay.getSupportedModes();
            if (modes.length > 0)
            {
                // The search starts from the first mode and only a strictly closer rate replaces
                // it, so ties keep the earlier mode; for example, asking for 90 with modes at 60
                // and 120 gives distances of 30 and 30, and 60 is kept.
                Display.Mode currentBestMode = modes[0];
                float currentBestRefreshRate = currentBestMode.getRefreshRate();
                for (Display.Mode mode: modes)
                {
                    float refreshRateTemp = mode.getRefreshRate();
                    if (Math.abs(refreshRateTemp - refreshRate) < Math.abs(currentBestRefreshRate - refreshRate))
                    {
                        currentBestMode = mode;
                        currentBestRefreshRate = refreshRateTemp;
                    }
                }
                SetToPreferredRefreshModeId(currentBestMode.getModeId());
                return currentBestRefreshRate;
            }
        }
        return -1;
    }

    public static void SetToPreferredRefreshModeId(int modeId)
    {
        class SetDisplayModeRunnable implements Runnable
        {
            int modeId;
            public SetDisplayModeRunnable(int modeId)
            {
                this.modeId = modeId;
            }

            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = UnityPlayer.currentActivity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.preferredDisplayModeId = modeId;
                    window.setAttributes(lp);
                }
            }
        }

        // The window attributes are changed on the activity's UI thread, and this call returns
        // before that update has run.
        UnityPlayer.currentActivity.runOnUiThread(new SetDisplayModeRunnable(modeId));
    }
}
