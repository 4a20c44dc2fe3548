package com.alteza.otter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import uk.ixtevio.util.OverlayPermissionActivity;

/** The launcher: the engine's command line and the overlay permission activity it starts. */
@RunWith(RobolectricTestRunner.class)
public class FrontlinesUnityPlayerActivityTest {

    private static FrontlinesUnityPlayerActivity launch(String commandLine) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("unity", commandLine);
        return Robolectric.buildActivity(FrontlinesUnityPlayerActivity.class, intent).setup().get();
    }

    private static String commandLine(FrontlinesUnityPlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "commandLine");
    }

    @Test
    public void startPassesTheCommandLineAndStartsTheOverlayPermissionActivity() {
        FrontlinesUnityPlayerActivity activity = launch("-logFile log.txt");

        assertEquals("-logFile log.txt", commandLine(activity));
        assertEquals(OverlayPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lollipopMr1OrOlderForcesGles20AheadOfHuawei() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        ShadowBuild.setManufacturer("HUAWEI");

        assertEquals("-logFile log.txt -force-gles20", commandLine(launch("-logFile log.txt")));
    }

    @Test
    public void huaweiForcesGles30OnAnEmptyCommandLine() {
        ShadowBuild.setManufacturer("HUAWEI");

        assertEquals("-force-gles30", commandLine(launch(null)));
    }
}
