/*
 * Fetches the app's most recent recorded process exit from ActivityManager. It copies the reason
 * code, description, importance, status, process name and timestamp into an
 * ApplicationExitReasonEncapsulation. For ANR exits it also reads the platform's trace stream into
 * the details text. It returns null below API 30 or when no exit is recorded.
 */
package com.alteza.utils;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CheckApplicationExitReason
{

    public static ApplicationExitReasonEncapsulation GetExitReason()
    {
        if (Build.VERSION.SDK_INT >= 30)
        {
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // A null package means this app's own package, pid 0 matches any process, and maxNum 1
            // limits the list to the newest entry.
            List<ApplicationExitInfo> exitReasons = activityManager.getHistoricalProcessExitReasons(null, 0, 1);

            if ((exitReasons == null || exitReasons.size() == 0))
                return null;

            ApplicationExitReasonEncapsulation exitReason = null;
            // With at most one entry the loop runs once; if more were returned, only the last
            // would be kept.
            for (ApplicationExitInfo reason : exitReasons)
            {
                exitReason = new ApplicationExitReasonEncapsulation();
                exitReason.reasonCode = reason.getReason();
                exitReason.reasonReadable = reason.getDescription();
                exitReason.importance = reason.getImportance();
                exitReason.status = reason.getStatus();
                exitReason.process = reason.getProcessName();
                exitReason.timeStamp = reason.getTimestamp();
                if (reason.getReason() == ApplicationExitInfo.REASON_ANR)
                {
                    // The try-with-resources block closes the trace stream even when reading it
                    // throws.
                    try (InputStream trace = reason.getTraceInputStream())
                    {
                        // The platform may no longer hold the trace; the entry then stays without
                        // details.
                        if (trace != null)
                        {
                            // Copies the trace 1 KB at a time until read returns -1, then decodes
                            // all collected bytes at once as UTF-8, so multi-byte characters split
                            // across reads stay intact.
                            ByteArrayOutputStream result = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = trace.read(buffer)) != -1)
                            {
                                result.write(buffer, 0, length);
                            }
                            exitReason.details = result.toString("UTF-8");
                        }
                    }
                    catch (IOException e)
                    {
                        // Trace not readable; keep the entry without details.
                    }
                }
            }
            return exitReason;
        }
        else
            return null;
    }
}
