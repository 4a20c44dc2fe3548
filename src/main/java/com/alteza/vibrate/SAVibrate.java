/*
 * Keeps a single shared VibrateThread, reusing it while it is alive or else starting a new one.
 * stop shuts the thread down so the next vibrate call starts fresh.
 */
package com.alteza.vibrate;

public class SAVibrate {

    public static VibrateThread vt;

    public static void vibrate(long time, int amplitude){

        if( vt != null && vt.isAlive()){
            vt.vibrate(time, amplitude);
            return;
        }

        vt = new VibrateThread();
        // The request is queued before start, so the thread's first loop pass plays it.
        vt.vibrate(time, amplitude);
        vt.start();
    }

    public static void stop(){

        if(vt != null) {
            vt.shutdown();
            vt = null;
        }
    }
}
