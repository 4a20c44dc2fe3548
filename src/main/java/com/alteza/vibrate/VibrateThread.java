/*
 * Runs a background thread that plays vibrations requested from other threads through the system
 * vibrator. vibrate stores the duration and amplitude, sets a flag and notifies the monitor. run
 * wakes, plays the pending request and waits again until shutdown sets its own flag and notifies.
 */
package com.alteza.vibrate;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class VibrateThread extends Thread {

    /**
     * Guards the vibrate and shutdown flags and is the object the worker thread waits on.
     */
    private Object monitor = new Object();
    private boolean vibrate;
    private boolean shutdown;

    private long cacheMillis;
    private int cacheAmplitude;

    private Vibrator vibrator;

    private VibrationEffect cachedVibration;
    private AudioAttributes cachedAudioAttribute;

    public VibrateThread(){
        vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

        if(Build.VERSION.SDK_INT >= 26) {
            cachedAudioAttribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
        }
    }

    public void shutdown() {
        synchronized (monitor) {
            shutdown = true;
            monitor.notify();
        }
    }

    public void vibrate( long time, int amplitude ){
        Log.d("haptics", "Vibrate " + time + " " + amplitude);

        // The effect is rebuilt only when time or amplitude differs from the last request, so
        // repeated identical calls reuse the cached one.
        if( cacheMillis != time || cacheAmplitude != amplitude ) {
            cacheMillis = time;
            cacheAmplitude = amplitude;

            if(Build.VERSION.SDK_INT >= 26) {
                cachedVibration = VibrationEffect.createOneShot(time, amplitude);
            }
        }

        synchronized (monitor) {
            vibrate = true;
            monitor.notify();
        }
    }

    @Override
    public void run() {

        try {
            Log.d("haptics", "Haptics thread started");

            while( !shutdown ){
                // Requests made before the worker wakes collapse into one play of the latest
                // cached values.
                if( vibrate ){
                    vibrate =false;

                    if(Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(cachedVibration, cachedAudioAttribute);
                    }else{
                        vibrator.vibrate(cacheMillis);
                    }
                }

                // Both flags are rechecked under the lock before waiting, so a notify sent while
                // the previous vibration was playing is not lost; an interrupt ends the loop.
                try { synchronized (monitor){ if( !vibrate && !shutdown ) monitor.wait();}} catch (InterruptedException e) { shutdown = true; }
            }

        } catch ( Throwable e) {
            Log.e("haptics", "Haptics thread failed", e);
        }

        Log.d("haptics", "Haptics thread stopped");
    }
}
