/*
 * Vibrates each input device whose controller number is 1 for the given duration. On API 30 and
 * below it uses a one-shot timing pattern; above that it uses a VibrationEffect that also applies
 * the given amplitude.
 */
package com.alteza.utils;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.InputDevice;

public class GamePadAndroid
{
    public static void TriggerHaptics(long millis, int amplitude)
    {
        final long[] mVibratePattern = new long[]{0, millis};
        final int repeat = -1;

        // This path ignores amplitude; the leading 0 in the pattern starts vibration at once, and
        // repeat -1 plays it a single time.
        if (Build.VERSION.SDK_INT <= 30)
        {
            int[] m = InputDevice.getDeviceIds();
            for (int id : m)
            {
                InputDevice device = InputDevice.getDevice(id);

                // Devices that are not game controllers report controller number 0 and are
                // skipped.
                if (device.getControllerNumber() == 1)
                {
                    Vibrator v = device.getVibrator();

                    if (v != null)
                        v.vibrate(mVibratePattern, repeat);
                }
            }
        }
        else
        {
            int[] m = InputDevice.getDeviceIds();
            for (int id : m)
            {
                InputDevice device = InputDevice.getDevice(id);
                if (device.getControllerNumber() == 1)
                {
                    Vibrator v = device.getVibrator();
                    if (v != null)
                        v.vibrate(VibrationEffect.createOneShot(millis, amplitude));
                }
            }
        }
    }
}
