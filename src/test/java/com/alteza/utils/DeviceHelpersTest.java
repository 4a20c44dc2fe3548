package com.alteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Vibrator;
import android.view.Display;

import com.alteza.vibrate.SAVibrate;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

/** The device helpers the game calls, on the activity the engine runs in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void refreshRateIsReadAndTheClosestModeIsApplied() {
        assertEquals(60f, AndroidSetDisplayRefreshRate.GetDisplayRefreshRate(), 0.01f);

        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1080, 1920, 60f), new Display.Mode(2, 1080, 1920, 90f),
                new Display.Mode(3, 1080, 1920, 120f));
        assertEquals(90f, AndroidSetDisplayRefreshRate.SetToPreferredRefreshRate(95f), 0.01f);
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
        // A tie keeps the earlier mode.
        assertEquals(60f, AndroidSetDisplayRefreshRate.SetToPreferredRefreshRate(75f), 0.01f);
    }

    @Test
    public void lastExitReasonIsNullUntilOneIsRecorded() {
        assertNull(CheckApplicationExitReason.GetExitReason());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).addApplicationExitInfo("game", 7, ApplicationExitInfo.REASON_LOW_MEMORY, 9);
        ApplicationExitReasonEncapsulation reason = CheckApplicationExitReason.GetExitReason();
        assertEquals(ApplicationExitInfo.REASON_LOW_MEMORY, reason.reasonCode);
        assertEquals(9, reason.status);
        assertEquals("game", reason.process);
        assertNull(reason.details);

        // An ANR whose trace the platform no longer holds comes back without details.
        shadowOf(am).addApplicationExitInfo("game", 8, ApplicationExitInfo.REASON_ANR, 0);
        reason = CheckApplicationExitReason.GetExitReason();
        assertEquals(ApplicationExitInfo.REASON_ANR, reason.reasonCode);
        assertNull(reason.details);
    }

    @Test
    public void vibrationPlaysOnItsThreadUntilStopped() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        SAVibrate.vibrate(250, 128);
        Thread thread = SAVibrate.vt;
        for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(250, shadowOf(vibrator).getMilliseconds());

        SAVibrate.stop();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(SAVibrate.vt);
    }

    @Test
    public void gamepadHapticsWithNoControllerDoNothing() {
        GamePadAndroid.TriggerHaptics(100, 255);
    }
}
